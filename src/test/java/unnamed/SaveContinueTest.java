/*
 * Sets the money, level, pack, stash, accepted task, a skill flag and the story step to distinct
 * values and saves at a save point. It then resets and continues from the menu, checking that each
 * of these values comes back from the saved data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveContinueTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void savePointWritesRecord2AndContinueBringsItBack() {
        PlayScreen hub = Game.hub();
        Hud hud = GameMain.instance.hud;
        GameModel player = hud.player;
        player.money = 12345;
        player.level = 7;
        Game.pack(0, 2);
        Game.store(33, 4);
        player.acceptTask(13);
        hud.skillReady[3] = 1;
        hud.storyStep = 97;

        // Progress reaching 200 is taken as the save being done, and record 2 must then hold more
        // than the text "0".
        Game.station(hub, 1, 12);
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.field(hub, "progress").equals(200));
        assertNotEquals("0", new String(GameMain.instance.storage.readRecord(2)));
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(2));

        // After resetState the menu's player has the fresh 50000 money, so the later 12345 can
        // only come from the saved record; the menu then shows seven entries and entry 0
        // continues.
        hud.resetState();
        GameMain.instance.switchScreen(3);
        assertEquals(50000, GameMain.instance.hud.player.money);
        MenuScreen menu = (MenuScreen) Game.current();
        assertEquals(7, menu.menuTextImages.length);
        Game.menu(0);
        assertTrue(Game.current() instanceof PlayScreen);
        player = GameMain.instance.hud.player;
        assertEquals(12345, player.money);
        assertEquals(7, player.level);
        assertEquals(0, ((Reward) player.items.elementAt(0)).id);
        assertEquals("2", player.counts.elementAt(0));
        assertEquals(33, ((Reward) player.stashItems.elementAt(0)).id);
        assertEquals("4", player.stashCounts.elementAt(0));
        assertEquals(13, ((ItemData) player.activeTasks.elementAt(0)).id);
        assertEquals(1, hud.skillReady[3]);
        assertEquals(97, hud.storyStep);
    }
}
