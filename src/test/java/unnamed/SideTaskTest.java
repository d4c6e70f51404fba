/*
 * Uses the side-task board at station 3. It picks a task locked behind an unfinished main task,
 * takes an open one, is refused a second, hands in too early, and finally hands in after
 * completion for reward 33.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SideTaskTest {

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
    public void sideTasksWaitForTheirMainTaskAndOneTaskAtATime() {
        // With taskProgress 2, task 10 is still locked behind the main task titled by entry 19,
        // while task 0 can be taken.
        player.taskProgress = 2;
        Game.station(hub, 3, 10);
        // Eleven RIGHT presses end on sideTaskId 0 and one LEFT from there gives 10, so the
        // selection wraps around.
        for (int i = 0; i < 11; i++) {
            Game.key(Game.RIGHT);
        }
        assertEquals(0, Game.field(hub, "sideTaskId"));
        Game.key(Game.LEFT);
        assertEquals(10, Game.field(hub, "sideTaskId"));
        Game.key(Game.SOFT_LEFT);
        assertEquals("必须完成" + ((ItemData) hud.entryTable.get(Integer.valueOf(19))).title + "主线任务，才可以领取该任务！", Game.message());
        assertEquals(0, player.activeTasks.size());

        Game.key(Game.RIGHT);
        Game.key(Game.SOFT_LEFT);
        assertEquals(0, ((ItemData) player.activeTasks.elementAt(0)).id);
        assertEquals(20, hud.questGoal);
        Game.key(Game.RIGHT);
        Game.key(Game.SOFT_LEFT);
        assertEquals("有任务在身，不能领取多个任务！", Game.message());
        Game.key(Game.LEFT);
        Game.key(Game.SOFT_LEFT);
        assertEquals("任务未完成！", Game.message());
        // After markTaskDone the hand-in succeeds; its message is read but not checked, then the
        // task list must be empty and reward 33 added last.
        player.markTaskDone();
        Game.key(Game.SOFT_LEFT);
        Game.message();
        assertEquals(0, player.activeTasks.size());
        assertEquals(33, ((Reward) player.items.lastElement()).id);
    }
}
