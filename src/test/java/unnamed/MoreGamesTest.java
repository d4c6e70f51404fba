/*
 * Starts at the title menu, moves one entry right and confirms it, then expects the game to quit
 * and to have requested the more-games address.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

public class MoreGamesTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        Game.frames(8);
    }

    @Test
    public void opensTheUrlAndQuits() {
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        Game.waitFor(Game::quit);
        Game.waitFor(() -> Game.urls.stream().anyMatch(u -> u.contains("http://games.example/more")));
    }
}
