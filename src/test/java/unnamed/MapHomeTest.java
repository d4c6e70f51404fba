/*
 * Rides the lift to the world map, where index 0 is selected, and presses FIRE there. It checks
 * that a new hub screen, distinct from the one before and the one left, is current.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapHomeTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void headquartersLeadsBackToTheHub() {
        PlayScreen before = GameMain.instance.playScreen;
        MapTest.rideTheLift();
        PlayScreen left = GameMain.instance.playScreen;
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof PlayScreen);
        assertTrue(GameMain.instance.playScreen != left && GameMain.instance.playScreen != before);
    }
}
