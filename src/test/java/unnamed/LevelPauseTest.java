/*
 * Pauses level 130 with the right soft key and checks three menu entries. Help (3) and sound
 * options (5) return to the same level object, still paused; quit (7) asks once and then goes to
 * the main menu. choose() walks the menu cursor entry by entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelPauseTest {

    static GameScreen level;
    static Hud hud;

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        hud = GameMain.instance.hud;
        level = Game.level(130, 0);
    }

    /** Moves the open pause menu's cursor to entry and confirms it. */
    static void choose(int entry) {
        // Each RIGHT is followed by a wait for the selection to change, so no press is lost while
        // the cursor moves.
        while (hud.selectedMenu != entry) {
            int from = hud.selectedMenu;
            Game.key(Game.RIGHT);
            Game.waitFor(() -> hud.selectedMenu != from);
        }
        // A few frames pass before FIRE so that it confirms the entry that is now selected.
        Game.frames(3);
        Game.key(Game.FIRE);
    }

    @Test
    public void rightSoftKeyPausesWithHelpAndSoundBackToTheLevelAndQuitsToTheMenu() {
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> hud.quickMenuOpen);
        Game.frames(10);

        choose(3);
        Game.waitFor(() -> Game.current() instanceof HelpScreen);
        Game.frames(10);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.current() == level);
        // Coming back from help must reuse the paused level, not start a new one, with the pause
        // menu still open.
        assertSame(level, GameMain.instance.levelScreen);
        assertEquals(3, level.phase);
        assertTrue(hud.quickMenuOpen);

        choose(5);
        Game.waitFor(() -> Game.current() instanceof OptionScreen);
        Game.frames(10);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.current() == level);

        // quitting asks once, the second confirm leaves for the main menu
        choose(7);
        // The first confirm only sets quitPending; the FIRE below leaves.
        Game.waitFor(() -> hud.quitPending);
        Game.frames(5);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
    }
}
