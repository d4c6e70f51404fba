package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.LevelPlayTest.approach;
import static unnamed.LevelPlayTest.hud;
import static unnamed.LevelPlayTest.player;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnemiesTest {

    @BeforeClass
    public static void start() {
        LevelPlayTest.startAtMenu();
    }

    static GameScreen level(int stage) {
        GameScreen level = Game.level(190, stage);
        player.attack = 100;
        player.exp = 0;
        return level;
    }

    static J2ME.Actor first(GameScreen level, String kind, int placed) {
        J2ME.Actor[] all = (J2ME.Actor[]) Game.field(level, kind);
        assertEquals(placed, all.length);
        return all[0];
    }

    /** Walks up to the enemy, which strikes (the hero's hurt pose), then fights it to its death. */
    static void fight(J2ME.Actor enemy, int bar, int reward) {
        java.util.function.BooleanSupplier hurt = () -> GameScreen.playerHit || player.playerSprite.getAnimation() == 10;
        approach(enemy, dx -> Math.abs(dx) < 30);
        // its HP bar over it, in the bar's yellow
        boolean shown = false;
        for (int i = 0; i < 20 && !shown; i++) {
            shown = barShown(enemy, bar);
        }
        assertTrue(shown);
        boolean struck = Game.seenWithin(9000, hurt);
        int exp = player.exp;
        for (int i = 0; i < 60 && enemy.status == 0; i++) {
            approach(enemy, dx -> Math.abs(dx) < 30 || enemy.status != 0);
            Game.key(Game.FIRE);
            struck |= Game.seenWithin(180, hurt);
        }
        assertTrue(struck);
        assertEquals(1, enemy.status);
        if (reward > 0) {
            Game.waitFor(() -> player.exp == exp + reward);
        }
    }

    /** Whether the bar's yellow shows about bar pixels above the enemy's feet. */
    static boolean barShown(J2ME.Actor enemy, int bar) {
        int x = enemy.sprite.getX(), y = enemy.sprite.getY() - bar;
        javax.microedition.lcdui.Image shown = Game.screen();
        for (int dy = -16; dy <= 16; dy++) {
            for (int dx = -30; dx <= 30; dx++) {
                if (y + dy >= 0 && y + dy < 240 && x + dx >= 0 && x + dx < 320 && Game.pixel(shown, x + dx, y + dy) == 0xfff000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void mutantsTerroristsAndBombersFightAndDieForExperience() {
        GameScreen level = level(3);
        fight(first(level, "walkingEnemies", 2), 71, 300);
        fight(first(level, "enemies", 1), 71, 100);
        // one short of the next level: the bomb thrower's reward levels the hero up
        player.exp = player.expToNext - 1;
        int next = player.level + 1;
        fight(first(level, "monsters", 1), 71, 0);
        assertEquals(next, player.level);
    }

    @Test
    public void theWeaponsShotsAndASkillTakeAnEnemysHealth() {
        GameScreen level = level(3);
        J2ME.Actor enemy = first(level, "walkingEnemies", 2);
        // a little way off, facing it, a shot
        approach(enemy, dx -> Math.abs(dx) < 100);
        player.bullets = 10;
        int hp = enemy.health;
        LevelPlayTest.press(LevelPlayTest.WEAPON, () -> enemy.health < hp);
        // the first skill, cast toward it
        hud.equipSlots[0] = 10;
        player.mp = player.maxMp;
        int left = enemy.health;
        approach(enemy, dx -> Math.abs(dx) < 60);
        LevelPlayTest.press(LevelPlayTest.SKILL1, () -> enemy.health < left);
        // the skill's 49-frame follow-up ends before the next test enters a level
        Game.waitFor(LevelPlayTest::idle);
    }

    @Test
    public void fireCombosLiftAndCarryAnEnemy() {
        GameScreen level = level(3);
        ChasingEnemy enemy = (ChasingEnemy) first(level, "enemies", 1);
        player.attack = 1;
        approach(enemy, dx -> Math.abs(dx) < 30);
        int y = enemy.y;
        boolean lifted = false;
        for (int i = 0; i < 30 && !lifted; i++) {
            int x = enemy.x;
            Game.key(Game.FIRE);
            lifted = Game.seenWithin(200, () -> enemy.y < y && enemy.x != x && (Integer) Game.field(level, "aimY") == 2);
        }
        assertTrue(lifted);
    }

    @Test
    public void aLethalBlowThatLeavesATerroristOnTheGroundKillsIt() {
        ChasingEnemy enemy = (ChasingEnemy) first(level(3), "enemies", 1);
        // a blow without lift that takes all its health: it lands in animation 4 still owing it
        Game.serially(() -> {
            enemy.damage = enemy.health;
            enemy.onHit(0, 0, false, 0);
        });
        Game.waitFor(() -> enemy.status == 1);
    }

    @Test
    public void copiersFightAndTrackersAndMinesBlowUpOnTheHero() {
        GameScreen level = level(4);
        fight(first(level, "actors", 2), 71, 200);
        blowUp(first(level, "trackers", 1));
        blowUp(first(level, "mines", 1));
    }

    /**
     * Keeps under it until it goes off and is gone; its blast catching him sets the hit effect 1
     * (a copier's blow sets 0), which stays after his one-frame hurt pose.
     */
    static void blowUp(J2ME.Actor enemy) {
        GameScreen.hitEffect = 0;
        for (int round = 0; round < 60 && enemy.status == 0; round++) {
            approach(enemy, dx -> Math.abs(dx) < 16 || enemy.status != 0);
            Game.frames(10);
        }
        assertEquals(1, enemy.status);
        assertEquals(1, GameScreen.hitEffect);
    }
}
