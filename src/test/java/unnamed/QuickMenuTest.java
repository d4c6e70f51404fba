/*
 * Goes through each quick-menu entry from the play hub, reading the private sceneState to tell
 * which panel is up. choose opens the menu and picks an entry, and back returns to walking.
 * Entries 1, 2, 4 and 6 open panels, 3 and 5 leave the hub and must return the player to the same
 * x, and 7 ends at the title menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuickMenuTest {

    static PlayScreen hub;
    static Hud hud;

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        hub = Game.hub();
        hud = GameMain.instance.hud;
    }

    /** Opens the quick menu and chooses entry (0..7) with the right key. */
    static void choose(int entry) {
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(3));
        // The fixed frame waits after state changes and key presses give the game frames to handle
        // a key before the next one is sent.
        Game.frames(10);
        for (int i = 0; i < entry; i++) {
            Game.key(Game.RIGHT);
            Game.frames(4);
        }
        // Checking the highlighted entry before FIRE makes a dropped RIGHT fail here instead of
        // opening the wrong panel.
        Game.waitFor(() -> hud.selectedMenu == entry);
        Game.key(Game.FIRE);
    }

    /** Leaves a panel with the right soft key back to the menu, then the menu back to walking. */
    static void back() {
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(3));
        Game.frames(10);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(2));
        Game.frames(4);
    }

    @Test
    public void panelsOpenAndHelpAndSoundReturnToTheSameSpot() {
        choose(1);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(14));
        back();

        choose(2);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(13));
        Game.frames(8);
        // On the status panel, RIGHT must change the page object and LEFT must restore exactly the
        // earlier one.
        Object page = Game.field(hud, "statusPage");
        Game.key(Game.RIGHT);
        assertNotEquals(page, Game.field(hud, "statusPage"));
        Game.key(Game.LEFT);
        assertEquals(page, Game.field(hud, "statusPage"));
        back();

        choose(4);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(15));
        Game.frames(8);
        // Two FIRE presses on the equip panel must leave 10 in the first equip slot.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(10, hud.equipSlots[0]);
        back();

        choose(6);
        Game.waitFor(() -> Game.field(hub, "sceneState").equals(6));
        back();

        // The player's x is stored so the screens opened by entries 3 and 5 can be checked not to
        // move the player on return.
        int x = hud.player.playerSprite.getX();
        for (int entry : new int[] {3, 5}) {
            choose(entry);
            Game.waitFor(() -> !(Game.current() instanceof PlayScreen));
            Game.frames(8);
            Game.key(Game.SOFT_RIGHT);
            Game.waitFor(() -> Game.current() == hub);
            Game.frames(4);
            assertEquals(x, hud.player.playerSprite.getX());
            // After the return, one more right soft key must take the hub back to walking (state
            // 2) before the next entry is chosen.
            Game.key(Game.SOFT_RIGHT);
            Game.waitFor(() -> Game.field(hub, "sceneState").equals(2));
        }

        // Entry 7 keeps the hub showing until FIRE confirms it, which then leads to the title
        // menu.
        choose(7);
        Game.frames(4);
        assertTrue(Game.current() == hub);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
    }
}
