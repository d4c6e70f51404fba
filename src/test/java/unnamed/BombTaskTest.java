/*
 * Plays main task 14 end to end. The hero walks right to tile 33 of level 124, defuses the bomb
 * with BombTest's steps, then presses fire through the crew's lines until the hub's PlayScreen
 * returns. At a station the left soft key turns the task in, and the test checks the reward and
 * that the story moves past step 127.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.LevelPlayTest.hud;
import static unnamed.LevelPlayTest.level;
import static unnamed.LevelPlayTest.player;

import org.junit.BeforeClass;
import org.junit.Test;

public class BombTaskTest {

    @BeforeClass
    public static void start() {
        LevelPlayTest.startAtMenu();
        // The task is taken before the level loads, so it is already active there.
        player.taskProgress = 1;
        player.acceptTask(14);
        Game.level(124, 1);
    }

    @Test
    public void theDefusedBombFinishesMainTask14WhichTurnsInAtTheHubAndTheStoryGoesOn() {
        LevelPlayTest.walk(() -> Game.RIGHT, () -> (Byte) Game.field(level, "currentTile") == 33);
        Game.waitFor(LevelPlayTest::idle);
        BombTest.defuse();
        // State "2" for the only task marks it done once the bomb is gone.
        assertEquals("2", player.taskStates.elementAt(0));

        // the crew talks, the plane takes the hero back to the hub at step 127
        for (int i = 0; i < 80 && !(Game.current() instanceof PlayScreen); i++) {
            Game.key(Game.FIRE);
            Game.frames(4);
        }
        PlayScreen hub = Game.arrive(GameMain.instance.playScreen);
        assertEquals(127, hud.storyStep);
        Game.station(hub, 5, 9);
        Game.key(Game.SOFT_LEFT);
        // Turning in gives reward item 37 and empties the active tasks.
        assertEquals(37, ((Reward) player.items.lastElement()).id);
        assertEquals(0, player.activeTasks.size());
        Game.waitFor(() -> hud.dialogueShown);
        // Up to 10 fire presses should carry the story past step 127.
        for (int i = 0; i < 10 && hud.storyStep == 127; i++) {
            Game.key(Game.FIRE);
            Game.frames(2);
        }
        assertTrue(hud.storyStep > 127);
    }
}
