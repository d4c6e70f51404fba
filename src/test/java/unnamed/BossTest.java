package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BossTest {

    static Hud hud;
    static GameModel player;

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        hud = GameMain.instance.entities;
        player = hud.player;
        LevelPlayTest.hud = hud;
        LevelPlayTest.player = player;
    }

    @Test
    public void theBrainCannonShowsItsBarAndBeatingItDoesTheMainTask() {
        player.taskProgress = 5;
        player.acceptTask(18);
        GameScreen level = Game.level(234, 5);
        LevelPlayTest.level = level;
        CannonUnit cannon = (CannonUnit) Game.field(level, "cannon");
        assertEquals(768, cannon.x);
        player.attack = 1000;
        LevelPlayTest.walk(() -> cannon.sprite.getX() < player.speedCap ? Game.LEFT : Game.RIGHT,
                () -> Math.abs(cannon.sprite.getX() - player.speedCap) < 30);
        // the boss bar, full, at the top of the screen
        assertEquals(0xfff000, Game.pixel(Game.screen(), 180, 70));
        int level0 = player.level;
        for (int i = 0; i < 40 && cannon.maxHealth > 0; i++) {
            Game.key(Game.FIRE);
            Game.frames(4);
        }
        Game.waitFor(() -> cannon.status == 1);
        Game.waitFor(() -> player.level == level0 + 1);
        // beaten, the level's main task is done and the story goes on
        Game.waitFor(() -> "2".equals("" + player.taskStates.elementAt(0)));
        assertTrue(hud.active3);
    }
}
