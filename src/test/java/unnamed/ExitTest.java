/*
 * Checks the exit screen: the left soft key on page 0 returns to the menu, while the right soft
 * key turns to page 1, where the left soft key opens a URL and quits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void firstPageGoesBackSecondPageOpensTheUrlAndQuits() {
        ExitScreen exit = (ExitScreen) Game.menu(5);
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
        exit = (ExitScreen) Game.menu(5);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(1, Game.field(exit, "page"));
        // Turning the page alone does not quit.
        assertFalse(Game.quit());
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(Game::quit);
        Game.waitFor(() -> Game.urls.stream().anyMatch(u -> u.contains("http://portal.example/gamecms/go/jpgd")));
    }
}
