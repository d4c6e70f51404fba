/*
 * Checks that the first screen is the sound prompt, with the corner colour at (2,2) and other
 * content at five sample points. Accepting sound with the left soft key must then reach the menu
 * with music on, true saved in record 3, and track 0 playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundPromptTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void promptThenMusicOn() throws Exception {
        assertTrue(Game.current() instanceof SplashScreen);
        Image shown = Game.screen();
        // The corner must have colour 0x2b1e31 while each sampled point further in must differ
        // from it.
        assertEquals(0x2b1e31, Game.pixel(shown, 2, 2));
        assertNotEquals(0x2b1e31, Game.pixel(shown, 160, 60));
        assertNotEquals(0x2b1e31, Game.pixel(shown, 160, 110));
        assertNotEquals(0x2b1e31, Game.pixel(shown, 160, 130));
        assertNotEquals(0x2b1e31, Game.pixel(shown, 10, 230));
        assertNotEquals(0x2b1e31, Game.pixel(shown, 310, 230));

        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
        assertTrue(GameMain.instance.musicOn);
        assertTrue(Game.record(3).readBoolean());
        Game.waitFor(() -> Game.field(MusicPlayer.getInstance(), "player") != null);
        assertEquals(0, MusicPlayer.currentTrack);
    }
}
