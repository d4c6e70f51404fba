/*
 * Reaches a level from the hub after the quick menu has been opened and closed, then checks that
 * walking, attacking and a refused skill still behave. It also checks that the right soft key
 * opens and closes the pause menu without leaving the playing phase.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelFromHubTest {

    @BeforeClass
    public static void start() {
        LevelPlayTest.startAtMenu();
    }

    @Test
    public void aLevelReachedAfterTheQuickMenuPlaysAndPausesAsUsual() {
        Hud hud = GameMain.instance.hud;
        hud.player.acceptTask(13);
        // Task 13 gives the map a destination, and step 97 lets the lift lead to the map.
        hud.storyStep = 97;
        // the quick menu opened and closed
        QuickMenuTest.hub = Game.hub();
        QuickMenuTest.back();

        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof MapScreen);
        MapScreen map = (MapScreen) Game.current();
        Game.frames(8);
        // Two steps right reach location index 2, where FIRE enters a level.
        MapTest.step(map, Game.RIGHT, 1);
        MapTest.step(map, Game.RIGHT, 2);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof GameScreen);
        GameScreen level = Game.play(GameMain.instance.levelScreen);
        // The quick menu used at the hub must not stay open inside the level.
        assertFalse(hud.quickMenuOpen);

        LevelPlayTest.walksOn();
        Game.waitFor(LevelPlayTest::idle);
        // Animation 17 is the first attack.
        LevelPlayTest.press(Game.FIRE, () -> LevelPlayTest.anim() == 17);
        Game.waitFor(LevelPlayTest::idle);
        // With no skill set on the key, SKILL1 is refused with hint 7.
        LevelPlayTest.press(LevelPlayTest.SKILL1, () -> hud.dialogOpen);
        LevelPlayTest.hint(7);

        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> hud.quickMenuOpen);
        Game.frames(10);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> !hud.quickMenuOpen);
        // Phase 3 is the playing phase, kept through the pause.
        assertTrue(level.phase == 3);
    }
}
