/*
 * Opens the hub as screen 10, waits for loading, confirms with FIRE, then walks right and left
 * along the strip. It checks that walking right scrolls the strip, that the hovered station's hint
 * text is shown, and that the hero stands still once back at the left end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HubWalkTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void loadsThenWalksTheScrollingStripToTheStations() {
        GameMain.instance.switchScreen(10);
        PlayScreen hub = GameMain.instance.playScreen;
        assertEquals(0, Game.field(hub, "sceneState"));
        Game.waitFor(() -> (Integer) Game.field(hub, "loadProgress") >= 100);
        Game.key(Game.FIRE);
        // sceneState 2 with liftPhase 0 is when walking starts to take effect.
        Game.waitFor(() -> (Integer) Game.field(hub, "sceneState") == 2 && (Integer) Game.field(hub, "liftPhase") == 0);
        GameModel player = GameMain.instance.hud.player;
        int scroll = player.hubScrollX;

        Game.holdUntil(Game.RIGHT, () -> Game.field(hub, "hoverSlot").equals(4));
        assertTrue(player.hubScrollX > scroll);
        Game.frames(3);
        // Three frames let the hover hint update: slot 4 shows text 12 and slot 0 shows text 10.
        assertEquals(12, Game.field(GameMain.instance.hud, "lastTextIndex"));

        Game.holdUntil(Game.LEFT, () -> Game.field(hub, "hoverSlot").equals(0));
        assertEquals(0, player.hubScrollX);
        Game.frames(3);
        assertEquals(10, Game.field(GameMain.instance.hud, "lastTextIndex"));
        // Back at slot 0 with the scroll at 0, the hero must not keep drifting after the key is
        // released.
        int x = player.screenX;
        Game.frames(5);
        assertEquals(x, player.screenX);
    }
}
