package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.LevelPlayTest.approach;
import static unnamed.LevelPlayTest.hud;
import static unnamed.LevelPlayTest.player;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTaskTest {

    @BeforeClass
    public static void start() {
        LevelPlayTest.startAtMenu();
    }

    static String state() {
        return "" + player.taskStates.elementAt(0);
    }

    @Test
    public void killsInTheTrainingLevelMeetTheSideTaskWhichTheHubPaysFor() {
        // a main task with no kill goal is not done by entering its level
        player.acceptTask(13);
        GameScreen level = Game.level(130, 1);
        Game.frames(10);
        assertEquals("1", state());
        player.activeTasks.removeAllElements();
        player.taskStates.removeAllElements();

        // side task 0 from the hub's board: kill 20 in the training level
        player.taskProgress = 1;
        PlayScreen hub = Game.hub();
        Game.station(hub, 3, 10);
        Game.key(Game.SOFT_LEFT);
        assertEquals(0, ((ItemData) player.activeTasks.elementAt(0)).id);
        assertEquals(20, hud.questGoal);
        Game.walk(hub);

        GameScreen training = Game.level(130, 12);
        player.attack = 1000;
        ChasingEnemy[] wave = (ChasingEnemy[]) Game.field(training, "enemies");
        ChasingEnemy enemy = wave[0];
        approach(enemy, dx -> Math.abs(dx) < 30);
        hud.questCount = 18;
        for (int i = 0; i < 40 && enemy.status == 0; i++) {
            Game.key(Game.FIRE);
            Game.frames(4);
        }
        // a combo that carries the enemy can take the next one down with it
        assertTrue(hud.questCount >= 19);
        if (hud.questCount == 19) {
            assertEquals("1", state());
            ChasingEnemy next = wave[1].status == 0 ? wave[1] : wave[2];
            approach(next, dx -> Math.abs(dx) < 30);
            for (int i = 0; i < 40 && next.status == 0; i++) {
                Game.key(Game.FIRE);
                Game.frames(4);
            }
        }
        Game.waitFor(() -> "2".equals(state()));

        // turned in at the hub: the reward, two of item 33
        hub = Game.hub();
        Game.station(hub, 3, 10);
        Game.key(Game.SOFT_LEFT);
        Game.message();
        assertEquals(0, player.activeTasks.size());
        assertEquals(33, ((Reward) player.items.lastElement()).id);
        assertEquals("2", player.counts.lastElement());
    }
}
