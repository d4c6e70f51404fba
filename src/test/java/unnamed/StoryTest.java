/*
 * Drives the story on the hub by setting hud.storyStep directly and pressing keys. A line must
 * finish its text animation before FIRE advances, step 44 moves the player, step 65 redirects him,
 * and step 74 opens a tip chooser. Several tests end by closing the box and setting a later step,
 * so the shared game is left walking for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {

    static PlayScreen hub;
    static Hud hud;

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        hub = Game.hub();
        hud = GameMain.instance.hud;
    }

    @Before
    public void walking() {
        // Each test begins only when no dialogue, redirect hint or dialog box is showing.
        Game.waitFor(() -> !hud.dialogueShown && !hud.redirectHintShown && !hud.dialogOpen);
        Game.walk(hub);
    }

    /** Fire on a line shown whole goes on to the next one. */
    static void nextLine() {
        int step = hud.storyStep;
        // A line counts as shown whole with the footer at 0, the layout done and animState 2; FIRE
        // must then raise storyStep by exactly one.
        Game.waitFor(() -> hud.footerY == 0 && TextLayout.layoutDone && TextLayout.animState == 2);
        Game.key(Game.FIRE);
        Game.waitFor(() -> hud.storyStep == step + 1);
    }

    @Test
    public void fireFinishesAndAdvancesTheLinesAndAClosingStepClosesTheBox() {
        // Step 30 gets a long line so the first FIRE only finishes the animation (animState 1 to
        // 2) and leaves the step at 30.
        hud.dialogueLines[30] = new String[] {"(30) 0123456789 0123456789 0123456789 0123456789", "-1"};
        // a box closed the frame before keeps its line's layout until the next frame lets it go
        Game.waitFor(() -> !TextLayout.layoutDone);
        hud.storyStep = 30;
        hud.dialogueShown = true;
        Game.waitFor(() -> hud.footerY == 0 && TextLayout.layoutDone);
        assertEquals(1, TextLayout.animState);
        Game.key(Game.FIRE);
        assertEquals(2, TextLayout.animState);
        assertEquals(30, hud.storyStep);
        nextLine();
        assertTrue(hud.dialogueShown);
        nextLine();
        nextLine();
        // Three full lines take the step from 30 to 33, after which the box closes by itself.
        assertEquals(33, hud.storyStep);
        Game.waitFor(() -> !hud.dialogueShown);
    }

    @Test
    public void step44WalksThePlayerToTheSideTaskGiver() {
        hud.storyStep = 44;
        Game.waitFor(() -> hud.dialogueShown && Game.field(hub, "hoverSlot").equals(3));
        hud.dialogueShown = false;
        hud.storyStep = 45;
    }

    @Test
    public void step65SendsThePlayerToEmily() {
        hud.storyStep = 65;
        Game.station(hub, 2, 2);
        assertTrue(hud.redirectHintShown);
        assertEquals(1, hud.redirectHintIndex);
        Game.waitFor(() -> hud.footerY == 0);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitFor(() -> !hud.redirectHintShown);
        int lift = (Integer) Game.field(hub, "liftX");
        GameModel player = hud.player;
        // Holds whichever of RIGHT or LEFT faces the lift from the player's position until
        // hoverSlot 8 is reached.
        Game.holdUntil(player.hubScrollX + player.screenX < lift ? Game.RIGHT : Game.LEFT, () -> Game.field(hub, "hoverSlot").equals(8));
        Game.key(Game.FIRE);
        assertEquals("请先去找艾米丽！", Game.message());
        hud.storyStep = 97;
    }

    @Test
    public void step74OpensTheTipChooser() {
        hud.storyStep = 74;
        hud.dialogueShown = true;
        nextLine();
        Game.waitFor(() -> !hud.dialogueShown);
        assertTrue((Boolean) Game.field(hub, "showTip"));
        // Two DOWNs and FIRE pick the tip that leads to step 77; the second chooser takes two more
        // DOWNs to reach the one leading to 79.
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(77, hud.storyStep);
        assertTrue(hud.dialogueShown);
        nextLine();
        Game.waitFor(() -> !hud.dialogueShown);
        for (int row = 2; row < 4; row++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        assertEquals(79, hud.storyStep);
        assertFalse((Boolean) Game.field(hub, "showTip"));
        nextLine();
        hud.dialogueShown = false;
        hud.storyStep = 97;
    }
}
