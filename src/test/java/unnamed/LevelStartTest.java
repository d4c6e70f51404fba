package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelStartTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void newGameTellsTheStoryFliesInLoadsAndStartsTheFirstLevel() {
        GameScreen level = (GameScreen) Game.menu(0);
        assertSame(GameMain.instance.levelScreen, level);
        Hud hud = GameMain.instance.hud;
        assertEquals(0, level.phase);
        Game.waitFor(() -> Game.field(level, "lines") != null);
        int scrolled = (Integer) Game.field(level, "storyTextY");
        Game.frames(5);
        assertTrue((Integer) Game.field(level, "storyTextY") < scrolled);

        // the right soft key skips the pages; the plane flies in and the crew talks
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> level.phase == 1);
        Game.waitFor(() -> hud.dialogueShown);
        for (int i = 0; i < 40 && hud.storyStep < 5; i++) {
            Game.key(Game.FIRE);
            Game.frames(2);
        }
        assertEquals(5, hud.storyStep);

        // the plane flies off, the screen wipes to the loading screen, fire starts the level
        Game.waitFor(() -> level.phase == 2);
        Game.waitFor(() -> (Integer) Game.field(level, "loadProgress") == 100);
        Game.key(Game.FIRE);
        Game.waitFor(() -> level.phase == 3);
        assertEquals(0, level.stage);
        assertEquals(0, level.area);
        assertNotNull(Game.field(level, "tileMap"));

        // the opening: the camera comes down and the hero walks in, then the crew talks again
        GameModel player = hud.player;
        Game.waitFor(() -> (Integer) Game.field(level, "cameraY") == 400);
        Game.waitFor(() -> player.screenX >= 90 && hud.dialogueShown);
        assertEquals(18 * 32, (Integer) Game.field(level, "cameraY") + player.screenY);
    }
}
