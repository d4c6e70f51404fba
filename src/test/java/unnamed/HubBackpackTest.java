package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HubBackpackTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    /** Uses item id from the backpack on the game's thread. */
    private static void use(int id) {
        Game.serially(() -> GameMain.instance.hud.player.applyItemEffect(id, true));
    }

    @Test
    public void autoUseDrinksTheSecondPotionOnlyIfTheFirstFallsShort() {
        Hud hud = GameMain.instance.hud;
        GameModel player = hud.player;
        Game.pack(0, 1);
        Game.pack(1, 1);
        hud.autoUseItems = true;
        // a blow leaves 5 hp: the small potion's 30% lifts it past 30%
        Game.serially(() -> {
            player.hp = player.maxHp / 2;
            player.takeDamage(player.hp - 5);
        });
        hud.autoUseItems = false;
        assertEquals(1, player.items.size());
        assertEquals(1, ((Reward) player.items.elementAt(0)).id);
        Game.emptyBags();
    }

    @Test
    public void switchingBuffsTakesBackEachLevelOfTheOldOne() {
        GameModel player = GameMain.instance.hud.player;
        Game.pack(26, 1);
        Game.pack(40, 1);
        Game.pack(23, 1);
        int exp = player.exp = 100;
        // the exp buff (10% of the next level's need a level), its crystal the last one it needs
        use(26);
        player.buffTimer = player.buffThreshold - 10;
        use(40);
        assertEquals(2, player.buffLevel);
        assertEquals(exp + 2 * (player.expToNext / 10), player.exp);
        use(23);
        assertEquals(exp, player.exp);
        assertEquals(0, player.activeBuff);
        Game.emptyBags();
    }

    @Test
    public void usesEquipsBindsAndMovesFromTheQuickMenu() {
        PlayScreen hub = Game.hub();
        Hud hud = GameMain.instance.hud;
        GameModel player = hud.player;
        hud.storyStep = 100;
        player.activeBuff = 0;
        Game.pack(37, 2);
        Game.pack(27, 1);
        Game.pack(0, 3);

        // Quick menu entry 6 (one row up from entry 0) opens the backpack.
        Game.key(Game.SOFT_RIGHT);
        Game.frames(6);
        Game.key(Game.UP);
        Game.waitFor(() -> hud.selectedMenu == 6);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(6));
        Game.frames(6);

        // Use: a crystal feeds the active buff 0 and is spent.
        Game.key(Game.LEFT);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("1", player.counts.elementAt(0));
        assertEquals(10, player.buffTimer);

        // Equip: the weapon (equip kind 3) becomes zone 1.
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(1, player.weapon);
        assertTrue(hud.dialogOpen);
        Game.key(Game.FIRE);

        // Quick bar: the potion goes to the second slot.
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals(0, hud.quickItems[1]);
        assertEquals(0, hud.quickIcons[1]);

        // Move: the weapon goes one row down and stays equipped.
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertTrue(hud.gridMode);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("[0, 4, 5]", player.cells.toString());
        assertEquals(27, ((Reward) player.items.elementAt(2)).id);
        assertEquals(1, player.weapon);

        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(3));
    }
}
