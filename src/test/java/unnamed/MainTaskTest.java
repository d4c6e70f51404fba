/*
 * At the hub's task station, SOFT_LEFT in turn accepts a main task and turns it in. It checks the
 * reward item, its name in the message and the progress count, and that an unmet task is refused
 * until it is marked done.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainTaskTest {

    static PlayScreen hub;
    static Hud hud;
    static GameModel player;

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        hub = Game.hub();
        hud = GameMain.instance.hud;
        player = hud.player;
    }

    @Test
    public void mainTasksAreAcceptedTurnedInAndPaidThenTheNextIsOffered() {
        Game.station(hub, 5, 9);
        Game.key(Game.SOFT_LEFT);
        assertEquals(13, ((ItemData) player.activeTasks.elementAt(0)).id);
        // The second SOFT_LEFT turns task 13 in; it is paid with item 41 and progress rises to 1.
        Game.key(Game.SOFT_LEFT);
        assertTrue(Game.message().contains(((Reward) hud.itemTable.get(Integer.valueOf(41))).name));
        assertEquals(41, ((Reward) player.items.elementAt(0)).id);
        assertEquals(1, player.taskProgress);
        assertEquals(0, player.activeTasks.size());

        // With progress at 1, the next task offered is 14.
        Game.key(Game.SOFT_LEFT);
        assertEquals(14, ((ItemData) player.activeTasks.elementAt(0)).id);
        Game.key(Game.SOFT_LEFT);
        assertEquals("任务未完成！", Game.message());
        // Marks the task met without playing it, so the next turn-in pays item 37.
        player.markTaskDone();
        Game.key(Game.SOFT_LEFT);
        assertTrue(Game.message().contains(((Reward) hud.itemTable.get(Integer.valueOf(37))).name));
        assertEquals(37, ((Reward) player.items.lastElement()).id);
        assertEquals(2, player.taskProgress);
        Game.walk(hub);
    }
}
