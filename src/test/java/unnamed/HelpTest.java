/*
 * Checks the help screen, main-menu entry 3: its twelve pages wrap at both ends, the counter draws
 * the right digits, each hint scrolls its whole width, and the right soft key returns to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void twelvePagesWrapAroundThenBackToTheMenu() {
        HelpScreen help = (HelpScreen) Game.menu(3);
        assertEquals(12, ((Image[]) Game.field(help, "helpImages")).length);
        // Left from page 0 wraps to page 11; two rights then wrap to page 1.
        Game.key(Game.LEFT);
        Game.waitFor(() -> Game.field(help, "selectedIndex").equals(11));
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        Game.waitFor(() -> Game.field(help, "selectedIndex").equals(1));
        // "2/12": the page number ends at x 157, the total starts at 164.
        Image shown = Game.screen();
        // Each digit image is one flat colour, so a single pixel tells which digit is drawn there.
        assertEquals(Game.colour("/statu/shuzi2.png"), Game.pixel(shown, 155, 73));
        assertEquals(Game.colour("/statu/shuzi1.png"), Game.pixel(shown, 165, 73));
        assertEquals(Game.colour("/statu/shuzi2.png"), Game.pixel(shown, 170, 73));
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
    }

    @Test
    public void eachPageScrollsItsWholeHint() {
        HelpScreen help = (HelpScreen) Game.menu(3);
        String[] hints = (String[]) Game.field(help, "helpTexts");
        for (int page = 1; page < 3; page++) {
            Game.key(Game.RIGHT);
            int shown = page;
            Game.waitFor(() -> Game.field(help, "selectedIndex").equals(shown));
            // A few frames let the hud take up the new hint's width.
            Game.frames(4);
            assertEquals(Fonts.font.stringWidth(hints[page]), GameMain.instance.hud.scrollTextWidth);
        }
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
    }
}
