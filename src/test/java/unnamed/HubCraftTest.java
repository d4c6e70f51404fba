package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HubCraftTest {

    private static PlayScreen hub;

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    /** Opens crafting with the given backpack (id, count pairs) and shows recipe index. */
    private static GameModel craft(int recipe, int... backpack) {
        if (hub == null) {
            hub = Game.hub();
        }
        Game.walk(hub);
        Game.emptyBags();
        for (int i = 0; i < backpack.length; i += 2) {
            Game.pack(backpack[i], backpack[i + 1]);
        }
        Game.station(hub, 4, 11);
        while (!Game.field(hub, "recipeIndex").equals(recipe)) {
            Game.key((Integer) Game.field(hub, "recipeIndex") < recipe ? Game.RIGHT : Game.LEFT);
        }
        return GameMain.instance.hud.player;
    }

    private static String ids(java.util.Vector items) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            ids.append(((Reward) items.elementAt(i)).id).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void craftsARecipeFromItsIngredientsAndRefusesItWithoutThem() {
        // Recipe 10 (always succeeds) makes item 27 from one each of 33 and 35.
        GameModel player = craft(10, 33, 1, 35, 1, 0, 2);
        Game.key(Game.SOFT_LEFT);
        assertEquals("0", ids(player.items));
        Game.waitFor(() -> Game.field(hub, "progress").equals(200));
        // the paint that set 200 adds the item just after
        Game.frames(2);
        assertEquals("0 27", ids(player.items));

        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_LEFT);
        assertFalse((Boolean) Game.field(hub, "crafting"));
        assertEquals("0 27", ids(player.items));
    }

    @Test
    public void recipesSixToNineTakeTheThreeOfItem35TheyShow() {
        // Recipe 6 shows 36 x2, 35 x3 and 37 x1; it succeeds seven times in ten.
        GameModel player = craft(6, 36, 2, 35, 3, 37, 1);
        Game.key(Game.SOFT_LEFT);
        assertEquals("", ids(player.items));
        Game.waitFor(() -> Game.field(hub, "progress").equals(200));
        assertTrue(ids(player.items).matches("(23)?"));
    }
}
