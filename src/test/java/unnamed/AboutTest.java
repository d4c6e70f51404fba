/*
 * Opens the about screen from the main menu and checks that the vendor and version lines are drawn
 * in white. It then presses the right soft key and waits for the menu to return.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AboutTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void showsVendorAndVersionThenBackToTheMenu() {
        assertTrue(Game.menu(4) instanceof AboutScreen);
        Image shown = Game.screen();
        int line = Fonts.font.getHeight() + 2;
        String[] texts = {GameMain.instance.midlet.getAppProperty("MIDlet-Vendor"), GameMain.instance.midlet.getAppProperty("MIDlet-Version")};
        for (int i = 0; i < 2; i++) {
            int half = Fonts.font.stringWidth(texts[i]) / 2;
            int white = 0;
            // Each text's box is one line high from y 150 (then 150 + height + 2), centred on x
            // 160 as AboutScreen draws it. More than 10 white pixels counts as shown.
            for (int y = 150 + i * line; y < 150 + (i + 1) * line; y++) {
                for (int x = 160 - half; x < 160 + half; x++) {
                    white += Game.pixel(shown, x, y) == 0xffffff ? 1 : 0;
                }
            }
            assertTrue(texts[i], white > 10);
        }
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
    }
}
