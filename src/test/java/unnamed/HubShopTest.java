/*
 * Drives the hub's shop with simulated key presses and checks money, backpack, warehouse and the
 * messages shown. shop() resets the player to 50000 money, level 1 and empty bags, then puts the
 * cursor on the shop's station. buy() runs the count selector for the item under the cursor. The
 * hub screen is kept in a static field and shared by every test in the class, so each test calls
 * shop() first to get a known state. The hub's private fields are read by name through Game.field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class HubShopTest {

    /**
     * Built once, lazily, by the first shop() call; test order is not fixed, so no test may assume
     * it already exists.
     */
    private static PlayScreen hub;
    private static Hud hud() {
        return GameMain.instance.hud;
    }

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    /** Opens the shop with an empty backpack and warehouse, 50000 in money, at level 1. */
    private static GameModel shop() {
        if (hub == null) {
            hub = Game.hub();
        }
        Game.walk(hub);
        GameModel player = hud().player;
        Game.emptyBags();
        player.money = 50000;
        player.level = 1;
        Game.station(hub, 2, 8);
        return player;
    }

    /** Buys (or in the sell panel sells) count of the item under the cursor. */
    private static void buy(int count) {
        Game.key(Game.FIRE);
        // Each RIGHT raises the count by one from 1, so a count of 3 takes two presses. The
        // selector must be open first, or the presses would go elsewhere.
        Game.waitFor(() -> Game.field(hub, "selectingCount").equals(true));
        for (int i = 1; i < count; i++) {
            Game.key(Game.RIGHT);
        }
        // Confirms only after every RIGHT has been applied; confirming early would buy a smaller
        // count.
        Game.waitFor(() -> Game.field(hub, "selectedCount").equals(count));
        Game.key(Game.FIRE);
        // selectingCount turning false marks the sale as done, so the caller's asserts read the
        // updated money and bags.
        Game.waitFor(() -> Game.field(hub, "selectingCount").equals(false));
    }

    @Test
    public void buysACountOfAnItemIntoTheBackpack() {
        GameModel player = shop();
        buy(3);
        // Item 0 costs 40 here, so 3 cost 120 and leave 49880.
        assertEquals(50000 - 3 * 40, player.money);
        assertEquals(0, ((Reward) player.items.elementAt(0)).id);
        assertEquals("[3]", player.counts.toString());
        assertEquals(0, player.stashItems.size());
    }

    @Test
    public void skillBookNeedsItsLevelAndIsLearnedOnce() {
        GameModel player = shop();
        // A fresh all-zero array leaves skill slot 0 unlearned, whatever earlier tests on the
        // shared hud did.
        hud().skillReady = new int[5];
        // Book 15 (level 5, 800) is in column 1 of the last row.
        Game.holdUntil(Game.RIGHT, () -> (Integer) Game.field(hub, "cursorX") > 42);
        // Waits for the cursor to stop sliding before pressing down; otherwise the row would be
        // chosen from a cursor still moving.
        Game.waitFor(() -> Game.field(hub, "cursorMove").equals(0));
        Game.holdUntil(Game.DOWN, () -> (Integer) Game.field(hub, "cursorY") > 206);
        Game.waitFor(() -> Game.field(hub, "cursorMove").equals(0));
        buy(1);
        assertEquals("级别不够,需要升级到5级！", hud().message);
        assertEquals(0, hud().skillReady[0]);
        // Closes the refusal message so the next FIRE opens the count selector again.
        Game.key(Game.FIRE);
        player.level = 5;
        buy(1);
        assertEquals(1, hud().skillReady[0]);
        assertEquals(50000 - 800, player.money);
        // A second copy is refused, and money stays at 49200.
        buy(1);
        assertEquals("技能已经学会！", hud().message);
        assertEquals(50000 - 800, player.money);
    }

    @Test
    public void shortMoneyBuysNothing() {
        GameModel player = shop();
        // 30 is less than item 0's price of 40.
        player.money = 30;
        buy(1);
        assertEquals("金钱不足！", hud().message);
        assertEquals(30, player.money);
        assertEquals(0, player.items.size() + player.stashItems.size());
    }

    @Test
    public void aFullBackpackSendsThePurchaseToTheWarehouse() {
        GameModel player = shop();
        for (int i = 0; i < 4; i++) {
            // Four of the 2x2 item 6 fill the backpack, so the purchase below has no room there.
            Game.pack(6, 1);
        }
        buy(2);
        assertEquals(4, player.items.size());
        assertEquals(0, ((Reward) player.stashItems.elementAt(0)).id);
        // Both bought items land in one warehouse stack.
        assertEquals("[2]", player.stashCounts.toString());
        assertEquals(50000 - 2 * 40, player.money);
    }

    @Test
    public void sellsTheSelectedStackAtHalfPrice() {
        GameModel player = shop();
        Game.pack(13, 1);
        Game.pack(13, 2);
        // Key 109 opens the sell panel (sceneState 6) from the shop.
        Game.key(109);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(6));
        Game.frames(6);
        // The cursor sits on the second stack, the one of two.
        assertEquals(1, hud().selectedPlacedItem);
        buy(2);
        // Item 13 sells for half of 300, so 2 bring 300 and money becomes 50300; the emptied stack
        // and its cell are removed.
        assertEquals(50000 + 2 * 300 / 2, player.money);
        assertEquals("[1]", player.counts.toString());
        assertEquals("[0]", player.cells.toString());
    }

    /** The item table's text (/all.map) is read with its comments left out. */
    @Test(timeout = 5000)
    public void aCommentLeftOpenInTheTableTextRunsToItsEnd() {
        // The closed comment is dropped and the unclosed one runs to the end: "1 " + "2 ". The
        // timeout makes a scan that never ends fail instead of hanging.
        assertEquals("1 2 ", TextUtil.stripComments("1 /* a */2 /* b"));
    }

    @Test
    public void zeroClosesTheCountSelectorBeforeTheSellPanel() {
        GameModel player = shop();
        Game.pack(13, 1);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.field(hub, "selectingCount").equals(true));
        // With the count selector open, 109 only closes it; the shop stays in sceneState 8 and the
        // next buy adds a new stack of 2.
        Game.key(109);
        Game.frames(6);
        assertEquals(false, Game.field(hub, "selectingCount"));
        assertEquals(8, Game.field(hub, "sceneState"));
        buy(2);
        assertEquals(50000 - 2 * 40, player.money);
        assertEquals("[1, 2]", player.counts.toString());
    }
}
