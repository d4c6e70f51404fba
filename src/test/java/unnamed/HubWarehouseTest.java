/*
 * Moves items between the warehouse list (sceneState 7) and the backpack (sceneState 6) with keys,
 * and checks the counts, cells and stacks that result. Game.store seeds the warehouse first.
 * backpackShown and listShown wait for the panel's slide offset to reach 0 before any key is sent,
 * because keys pressed mid-slide would be lost or misread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class HubWarehouseTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void takesACountFromTheListAndPlacesItInTheBackpack() {
        PlayScreen hub = Game.hub();
        Hud hud = GameMain.instance.hud;
        GameModel player = hud.player;
        // The warehouse holds three of item 6 and one of item 0; after two are taken, stashCounts
        // reads [1, 1].
        Game.store(6, 3);
        Game.store(0, 1);
        Game.station(hub, 0, 7);

        // Two of the three 2x2 items 6 go to the top-left of the backpack; the list slides back.
        Game.key(Game.FIRE);
        // Raises the count to take from 1 to 2.
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        backpackShown(hub);
        Game.key(Game.FIRE);
        assertEquals("[2]", player.counts.toString());
        assertEquals("[0]", player.cells.toString());
        assertEquals("[1, 1]", player.stashCounts.toString());
        listShown(hub);

        // Item 0 held over the taken cell 0: red, refused; two cells right: green, placed.
        Game.holdUntil(Game.DOWN, () -> hud.stashRow == 1);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        backpackShown(hub);
        int red = Game.colour("/box/kuangzi3.png"), green = Game.colour("/box/kuangzi2.png");
        // The frame drawn at (113, 113) lies over cell 0, which item 6 already holds.
        assertEquals(red, Game.pixel(Game.screen(), 113, 113));
        Game.key(Game.FIRE);
        // FIRE on a red frame places nothing, so the backpack still has one entry.
        assertEquals(1, player.items.size());
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        assertEquals(green, Game.pixel(Game.screen(), 163, 113));
        Game.key(Game.FIRE);
        assertEquals("[2, 1]", player.counts.toString());
        // Item 0 went to cell 2, two cells to the right of cell 0.
        assertEquals("[0, 2]", player.cells.toString());
        assertEquals("[1]", player.stashCounts.toString());
        listShown(hub);

        // m opens the backpack; its first action puts the selected item back; m returns.
        Game.key(109);
        backpackShown(hub);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("[2]", player.counts.toString());
        assertEquals("[1, 1]", player.stashCounts.toString());
        // The returned item 0 is appended to the warehouse list at index 1.
        assertEquals(0, ((Reward) player.stashItems.elementAt(1)).id);
        Game.key(109);
        listShown(hub);
    }

    private static void backpackShown(PlayScreen hub) {
        // Both the scene change and the slide ending are needed; four extra frames let the panel
        // be drawn.
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(6) && GameMain.instance.hud.backpackShiftX == 0);
        Game.frames(4);
    }

    private static void listShown(PlayScreen hub) {
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(7) && GameMain.instance.hud.stashShiftX == 0);
        Game.frames(2);
    }
}
