package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelExitTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    /** Walks right until the screen is left; an enemy's blow stops a walk, so right is pressed again. */
    static void walkOut(GameScreen level) {
        for (int i = 0; i < 60 && Game.current() == level; i++) {
            Game.display().keyPressed(Game.RIGHT);
            for (int t = 0; t < 10 && Game.current() == level; t++) {
                Game.frames(1);
            }
            Game.display().keyReleased(Game.RIGHT);
            Game.frames(1);
        }
    }

    @Test
    public void theExitOfTheFirstLevelLeadsToTheHubAndALaterLevelsToTheMap() {
        GameScreen first = Game.level(130, 0);
        walkOut(first);
        Game.waitFor(() -> Game.current() instanceof PlayScreen);
        assertTrue((Boolean) Game.field(first, "exitReached"));

        // level 3's exit asks for the world map (screen 8)
        GameScreen third = Game.level(190, 3);
        walkOut(third);
        assertTrue((Boolean) Game.field(third, "exitReached"));
        assertFalse(Game.current() instanceof GameScreen);
    }
}
