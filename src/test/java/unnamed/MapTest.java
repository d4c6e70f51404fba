/*
 * Browses the world map's ten locations and checks the picture, name and "n/10" counter drawn for
 * each. It checks that FIRE on a location other than the accepted task's shows a hint naming the
 * right one, and that FIRE on location 2 enters stage 1. rideTheLift and step are used by other
 * tests too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    /** The hub's lift (the player arrives at it) leads to the map once the story has passed step 96. */
    static MapScreen rideTheLift() {
        // Step 97 is past 96, so the lift leads to the map.
        GameMain.instance.hud.storyStep = 97;
        Game.hub();
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof MapScreen);
        Game.frames(8);
        return (MapScreen) Game.current();
    }

    static void step(MapScreen map, int key, int index) {
        // The wait needs the index reached and the slide stopped; two more frames let the new
        // location be drawn.
        Game.key(key);
        Game.waitFor(() -> Game.field(map, "currentIndex").equals(index) && Game.field(map, "isMoving").equals(false)
                && ((Number) Game.field(map, "slideOffset")).intValue() == 0);
        Game.frames(2);
    }

    @Test
    public void browseTheTenLocationsThenEnterTheTaskDestination() {
        GameMain.instance.hud.player.acceptTask(13);
        MapScreen map = rideTheLift();
        String[] names = (String[]) Game.field(map, "locationNames");
        for (int i = 0; i < 10; i++) {
            Image shown = Game.screen();
            // Location 0 uses the headquarters picture; the others use guanka plus their index.
            assertEquals(Game.colour(i == 0 ? "/smallMap/zongbu.png" : "/smallMap/guanka" + i + ".png"), Game.pixel(shown, 163, 120));
            assertEquals(Game.colour("/smallMap/name" + (i + 1) + ".png"), Game.pixel(shown, 160, 60));
            // "n/10": n ends at x 156, 10 starts at 163.
            assertEquals(Game.colour("/statu/shuzi" + ((i + 1) % 10) + ".png"), Game.pixel(shown, 154, 73));
            // Samples the "1" of "10".
            assertEquals(Game.colour("/statu/shuzi1.png"), Game.pixel(shown, 164, 73));
            // After index 9 the index wraps to 0.
            step(map, Game.RIGHT, (i + 1) % 10);
        }
        // LEFT from index 0 wraps to 9.
        step(map, Game.LEFT, 9);

        step(map, Game.LEFT, 8);
        // Index 8 is not task 13's destination, so FIRE only opens a hint that names location 2.
        Game.key(Game.FIRE);
        assertTrue(GameMain.instance.hud.dialogOpen);
        assertEquals("请选择" + names[2] + "场景进行任务！", GameMain.instance.hud.message);
        Game.key(Game.FIRE);

        // Steps left from 8 down to 2.
        for (int i = 8; i > 2; i--) {
            step(map, Game.LEFT, i - 1);
        }
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current() instanceof GameScreen);
        // Location 2 starts stage 1 in phase 2.
        assertEquals(1, GameMain.instance.levelScreen.stage);
        assertEquals(2, GameMain.instance.levelScreen.phase);
    }
}
