/*
 * Checks the main menu's entries: six without a save, each with its own hint text, wrapping at
 * both ends. It also checks that a seventh entry, continue, appears when save record 2 holds "1".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        Game.frames(8);
    }

    @Test
    public void sixEntriesWrapAroundWithTheirHints() {
        MenuScreen menu = (MenuScreen) Game.current();
        assertEquals(6, menu.menuTextImages.length);
        // Entry 1's hint is text 36; the others show their own index.
        int[] hints = {0, 36, 2, 3, 4, 5};
        for (int i = 0; i < 6; i++) {
            assertEquals(i, Game.field(menu, "selectedIndex"));
            assertEquals(hints[i], Game.field(GameMain.instance.hud, "lastTextIndex"));
            Game.key(Game.RIGHT);
        }
        // RIGHT from the last entry wraps to 0, and LEFT from 0 wraps to 5.
        assertEquals(0, Game.field(menu, "selectedIndex"));
        Game.key(Game.LEFT);
        assertEquals(5, Game.field(menu, "selectedIndex"));
    }

    @Test
    public void continueIsOfferedOnceAGameIsSaved() {
        GameMain.instance.storage.writeRecord(2, "1".getBytes(), 0, 1);
        // Switching to screen 3 again rebuilds the menu, so it reads the record just written.
        GameMain.instance.switchScreen(3);
        assertEquals(7, ((MenuScreen) Game.current()).menuTextImages.length);
        // Writes "0" back so the menu shows six entries again for the rest of the class.
        GameMain.instance.storage.writeRecord(2, "0".getBytes(), 0, 1);
        GameMain.instance.switchScreen(3);
        assertEquals(6, ((MenuScreen) Game.current()).menuTextImages.length);
    }
}
