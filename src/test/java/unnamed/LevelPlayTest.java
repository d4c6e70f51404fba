package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelPlayTest {

    static final int WEAPON = 109, SKILL1 = 118, ITEM1 = 114;

    static GameScreen level;
    static GameModel player;
    static Hud hud;

    @BeforeClass
    public static void start() {
        startAtMenu();
        // past the first level's story, back in its second sub-area as the world map enters it
        level = Game.level(130, 0);
    }

    /** A fresh game at the main menu, its hud and player in the statics these helpers read. */
    static void startAtMenu() {
        Game.startAtMenu();
        hud = GameMain.instance.hud;
        player = hud.player;
    }

    /** Walks toward the actor until its screen x less the hero's is near. */
    static void approach(J2ME.Actor actor, java.util.function.IntPredicate near) {
        walk(() -> actor.sprite.getX() > player.screenX ? Game.RIGHT : Game.LEFT,
                () -> near.test(actor.sprite.getX() - player.screenX));
    }

    static int scrollX() {
        return (Integer) Game.field(level, "scrollX");
    }

    static int worldX() {
        return scrollX() + player.screenX;
    }

    /** Walking right still moves the hero. */
    static void walksOn() {
        int x = worldX();
        Game.holdUntil(Game.RIGHT, () -> worldX() > x + 20);
    }

    static int worldY() {
        return (Integer) Game.field(level, "cameraY") + player.screenY;
    }

    static int anim() {
        return player.playerSprite.getAnimation();
    }

    static boolean idle() {
        return anim() == GameScreen.combatAnimOffset && (Byte) Game.field(level, "moveState") == 0
                && !(Boolean) Game.field(level, "playerActing");
    }

    /**
     * Walks with the key direction gives until done; an enemy's blow stops a walk, so the key is
     * pressed again after each stop, as a player does.
     */
    static void walk(java.util.function.IntSupplier direction, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            int key = direction.getAsInt();
            Game.display().keyPressed(key);
            for (int t = 0; t < 10 && !done.getAsBoolean(); t++) {
                Game.frames(1);
            }
            Game.display().keyReleased(key);
            Game.frames(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Presses key from standing until its effect shows; an enemy's blow can take the key away,
     * and a player then presses again.
     */
    static void press(int key, java.util.function.BooleanSupplier effect) {
        boolean seen = false;
        for (int i = 0; i < 10 && !seen; i++) {
            Game.waitFor(LevelPlayTest::idle);
            Game.display().keyPressed(key);
            seen = Game.seenWithin(90, effect);
            Game.display().keyReleased(key);
            seen = seen || Game.seenWithin(450, effect);
        }
        assertTrue(seen);
    }

    /** Closes the message of a refused key with fire. */
    static void hint(int index) {
        Game.waitFor(() -> level.hintTexts[index].equals(hud.message));
        Game.frames(3);
        Game.key(Game.FIRE);
        Game.waitFor(() -> !hud.dialogOpen);
    }

    @Test
    public void keysWalkJumpFightShootUseItemsAndSkillsAndADoorLeadsOn() {
        assertEquals(1, level.area);
        // the HUD bars: full hp, then half
        Image shown = Game.screen();
        assertEquals(0x00ff42, Game.pixel(shown, 140, 8));
        assertEquals(0x00ccff, Game.pixel(shown, 140, 18));
        player.takeDamage(player.maxHp / 2);
        Game.frames(2);
        shown = Game.screen();
        assertEquals(0x00ff42, Game.pixel(shown, 80, 8));
        assertNotEquals(0x00ff42, Game.pixel(shown, 140, 8));

        // walking right moves the hero, then the camera
        int x = player.screenX;
        Game.holdUntil(Game.RIGHT, () -> scrollX() > 40);
        assertTrue(player.screenX > x);
        Game.waitFor(LevelPlayTest::idle);

        // a jump rises and lands back on the ground
        int ground = worldY();
        Game.key(Game.UP);
        Game.waitFor(() -> worldY() < ground - 32);
        Game.waitFor(() -> worldY() == ground && idle());

        // fire attacks, fire again during the attack chains the combo
        Game.key(Game.FIRE);
        assertEquals(17, anim());
        Game.frames(4);
        Game.key(Game.FIRE);
        Game.waitFor(() -> anim() == 18);
        Game.waitFor(LevelPlayTest::idle);

        // blows that land on an enemy count in the combo and take its health
        ChasingEnemy enemy = ((ChasingEnemy[]) Game.field(level, "enemies"))[0];
        approach(enemy, dx -> Math.abs(dx) < 30);
        for (int i = 0; i < 30 && enemy.health == enemy.maxHealth; i++) {
            Game.key(Game.FIRE);
            Game.frames(4);
        }
        assertTrue(enemy.health < enemy.maxHealth);
        assertTrue((Integer) Game.field(level, "comboCount") > 0);
        Game.waitFor(LevelPlayTest::idle);

        // the weapon shoots while it has ammunition; out of it, its hint shows
        player.bullets = 2;
        press(WEAPON, () -> player.bullets < 2);
        Game.waitFor(() -> player.bullets == 0);
        press(WEAPON, () -> hud.dialogOpen);
        Game.waitFor(() -> Game.pixel(Game.screen(), 16, 120) == 0xe8e5ee);
        hint(6);

        // an item on a quick-bar key: nothing bound, nothing happens; a bound potion heals
        Game.key(ITEM1);
        assertEquals(player.maxHp / 2, player.hp);
        Game.pack(1, 2);
        hud.quickItems[0] = 1;
        press(ITEM1, () -> player.hp > player.maxHp / 2);
        Game.waitFor(() -> player.hp == player.maxHp);
        assertEquals("1", player.counts.elementAt(0));

        // a skill key: refused with no skill on it, then with no skill points, then cast (the
        // first skill dashes ahead: facing right, away from the door)
        Game.key(Game.RIGHT);
        press(SKILL1, () -> hud.dialogOpen);
        hint(7);
        hud.equipSlots[0] = 10;
        player.mp = 0;
        press(SKILL1, () -> hud.dialogOpen);
        hint(8);
        player.mp = player.maxMp;
        // shielded, as item 4 makes him, so that the enemies the combos carried along do not cut
        // the cast short
        player.shieldTime = 300;
        // its dash, or its follow-up where the dash touches an enemy at once; the dash can be
        // over in a frame, where the hero drops off a step
        press(SKILL1, () -> anim() == 25 || anim() == 24);
        assertEquals(player.maxMp - hud.skillMpCosts[0], player.mp);
        Game.waitFor(LevelPlayTest::idle);

        // the door at the left end leads back to the first sub-area, entered from its far side,
        // and the door at its right end forward again, entered from the near side
        walk(() -> Game.LEFT, () -> level.area == 0);
        Game.waitFor(() -> !(Boolean) Game.field(level, "changingArea") && !(Boolean) Game.field(level, "wipeActive"));
        assertEquals(160, scrollX());
        assertEquals(272, player.screenX);
        walk(() -> Game.RIGHT, () -> level.area == 1);
        Game.waitFor(() -> !(Boolean) Game.field(level, "changingArea") && !(Boolean) Game.field(level, "wipeActive"));
        assertEquals(0, scrollX());
        assertEquals(48, player.screenX);
        assertEquals(17 * 32, worldY());
    }
}
