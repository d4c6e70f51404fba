/*
 * Chooses the sixth main-menu entry and presses the right soft key twice; the MIDlet must quit
 * without opening any http URL.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitQuitTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void secondPageRightSoftKeyQuits() {
        Game.menu(5);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(Game::quit);
        // Leaves a few frames for a late URL request.
        Game.frames(5);
        assertTrue(Game.urls.stream().noneMatch(u -> u.contains("http")));
    }
}
