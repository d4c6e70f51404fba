/*
 * Kills the hero by taking damage equal to his hp, then waits for death animation 8, the dialog
 * and hint 18's text. It checks that the message box is drawn and that FIRE leaves the level for
 * the hub's PlayScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelDeathTest {

    /**
     * Kept static so the test can read the level's hint index and texts.
     */
    static GameScreen level;

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
        level = Game.level(130, 0);
    }

    @Test
    public void theHeroDiesTheHintSaysSoAndFireGoesBackToTheHub() {
        Hud hud = GameMain.instance.hud;
        GameModel player = hud.player;
        player.takeDamage(player.hp);
        Game.waitFor(() -> player.playerSprite.getAnimation() == 8);
        Game.waitFor(() -> hud.dialogOpen);
        assertEquals(18, level.hintIndex);
        Game.waitFor(() -> level.hintTexts[18].equals(hud.message));
        // the message box is drawn
        Game.waitFor(() -> Game.pixel(Game.screen(), 16, 120) == 0xe8e5ee);
        // With the death hint showing, FIRE leaves the level.
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof PlayScreen);
    }
}
