package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.LevelPlayTest.approach;
import static unnamed.LevelPlayTest.hud;
import static unnamed.LevelPlayTest.player;

import org.junit.BeforeClass;
import org.junit.Test;

public class BossTest {

    @BeforeClass
    public static void start() {
        LevelPlayTest.startAtMenu();
    }

    static final java.util.function.IntPredicate CLOSE = dx -> Math.abs(dx) < 50;

    /** Takes task id alone (any earlier one dropped), as the hub's board gives it. */
    static void task(int id) {
        player.activeTasks.removeAllElements();
        player.taskStates.removeAllElements();
        player.acceptTask(id);
    }

    /** Keeps as near the boss as near says, at full health, until its attack takes hp from the hero. */
    static void hurtBy(J2ME.Actor boss, java.util.function.IntPredicate near) {
        int hp = player.hp = player.maxHp;
        for (int i = 0; i < 30 && player.hp == hp; i++) {
            approach(boss, near);
            Game.frames(10);
        }
        assertTrue(player.hp < hp);
    }

    /** The boss bar at the top of the screen shows its yellow at its full width. */
    static void barShown() {
        assertEquals(0xfff000, Game.pixel(Game.screen(), 180, 70));
    }

    /** Fights with fire, healed, until the boss's health is gone. */
    static void beat(J2ME.Actor boss) {
        player.attack = 1000;
        for (int i = 0; i < 60 && boss.health > 0; i++) {
            player.hp = player.maxHp;
            approach(boss, dx -> Math.abs(dx) < 40 || boss.health <= 0);
            Game.key(Game.FIRE);
            Game.frames(4);
        }
        assertTrue(boss.health <= 0);
    }

    /** Fire runs the story's lines until their box has closed with the step after step current. */
    static void story(int step) {
        Game.waitFor(() -> hud.dialogueShown);
        for (int i = 0; i < 40 && (hud.storyStep <= step || hud.dialogueShown); i++) {
            if (hud.dialogueShown && hud.footerY == 0 && TextLayout.layoutDone) {
                Game.key(Game.FIRE);
            }
            Game.frames(2);
        }
        assertEquals(step + 1, hud.storyStep);
    }

    @Test
    public void theBrainCannonShowsItsBarAndBeatingItDoesTheMainTask() {
        task(18);
        GameScreen level = Game.level(234, 5);
        CannonUnit cannon = (CannonUnit) Game.field(level, "cannon");
        assertEquals(768, cannon.x);
        player.attack = 1000;
        approach(cannon, dx -> Math.abs(dx) < 30);
        barShown();
        int level0 = player.level;
        beat(cannon);
        Game.waitFor(() -> cannon.status == 1);
        Game.waitFor(() -> player.level == level0 + 1);
        // beaten, the level's main task is done and the story goes on
        Game.waitFor(() -> "2".equals(LevelTaskTest.state()));
        story(236);
        assertTrue(level.planeActive);
    }

    /**
     * Whether one tick of the war machine's blow, facing facing and dx px from the hero on the
     * screen, strikes him; the machine and the hero are put back as they were.
     */
    static boolean blow(MeleeAttacker machine, int facing, int dx) {
        boolean[] struck = new boolean[1];
        Game.serially(() -> {
            int x = machine.x, oldFacing = machine.facing, mode = machine.mode, timer = machine.timer, hp = player.hp;
            int cameraX = LevelPlayTest.scrollX();
            if (machine.facing != facing) {
                machine.turnAround();
            }
            machine.x = cameraX + player.playerSprite.getX() + dx;
            machine.mode = 2;
            machine.update(cameraX, (Integer) Game.field(LevelPlayTest.level, "cameraY"), false);
            struck[0] = GameScreen.playerHit;
            if (machine.facing != oldFacing) {
                machine.turnAround();
            }
            machine.x = x;
            machine.mode = mode;
            machine.timer = timer;
            player.hp = hp;
            GameScreen.playerHit = false;
        });
        return struck[0];
    }

    @Test
    public void theWarMachineWakesAttacksAndBeatingItDoesItsSideTask() {
        task(3);
        MeleeAttacker machine = Game.level(190, 2).meleeAttacker;
        assertFalse(machine.active);
        // it wakes once the hero stands on its ground within 140 to its right
        java.util.function.IntPredicate right = dx -> dx < -60 && dx > -120;
        approach(machine, right);
        Game.waitFor(() -> machine.active);
        barShown();
        hurtBy(machine, right);
        // its blow reaches 100 px on the side it faces, and no further
        assertTrue(blow(machine, 2, 50));
        assertFalse(blow(machine, 3, -150));
        beat(machine);
        Game.waitFor(() -> "2".equals(LevelTaskTest.state()));
    }

    @Test
    public void theGhostWakesAtItsLineAttacksAndBeatingItDoesTheMainTask() {
        task(17);
        GhostEnemy ghost = Game.level(204, 4).ghosts[0];
        assertFalse(ghost.active);
        // the line of step 204 closes and wakes it
        hud.dialogueShown = true;
        story(204);
        assertTrue(ghost.active);
        hurtBy(ghost, CLOSE);
        barShown();
        // the blow that beats it lifts it, so it falls to its defeat
        beat(ghost);
        Game.waitFor(() -> ghost.animation == 3);
        // beaten, its lines run to step 209, which marks the main task done
        story(209);
        assertEquals("2", LevelTaskTest.state());
        // told to walk to where it stands, it has arrived
        assertFalse(ghost.moveTo(ghost.x, 2));
    }

    @Test
    public void theFirstGhostBeatenBringsBoss2InAndBothLeave() {
        task(13);
        GameScreen level = Game.level(114, 1);
        GhostEnemy ghost = level.ghosts[0];
        hurtBy(ghost, CLOSE);
        barShown();
        beat(ghost);
        // the hero is walked back, the ghost comes up to him, then boss2 walks in and talks
        story(115);
        story(122);
        // both leave, and the level goes on to its bomb
        story(123);
        assertTrue(level.ghosts == null && level.boss == null);
    }

    @Test
    public void boss2WakesAtItsLineShootsAndBeatingItDoesTheMainTask() {
        task(19);
        Boss boss = Game.level(255, 6).boss;
        assertFalse(boss.active);
        hud.dialogueShown = true;
        story(255);
        assertTrue(boss.active && boss.shooting);
        hurtBy(boss, CLOSE);
        barShown();
        beat(boss);
        Game.waitFor(() -> boss.status == 1);
        story(258);
        assertEquals("2", LevelTaskTest.state());
    }

    @Test
    public void theFinalBossFightsAndBeatingItEndsTheGameInTheCredits() {
        task(20);
        GameScreen level = Game.level(285, 7);
        FinalBoss boss = level.finalBoss;
        hurtBy(boss, CLOSE);
        assertTrue(boss.active);
        barShown();
        beat(boss);
        // a blow from behind while it dies neither turns it nor ends its dying
        Game.serially(() -> {
            player.facing = boss.facing;
            boss.onHit(0, 0, false, 0);
        });
        Game.waitFor(() -> boss.status == 1);
        // its lines end at the last one, step 287: the credits roll, then the main menu
        story(286);
        Game.waitFor(() -> level.phase == 0);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
    }
}
