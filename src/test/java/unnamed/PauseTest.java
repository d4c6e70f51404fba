/*
 * Tests pausing. The left soft key first reaches the menu and music starts. A pause and start
 * through the emulator bridge must then blank the frame and drop the music player, and FIRE must
 * be ignored. Only the right soft key brings back track 0 and the very same menu object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void pauseStopsMusicAndRightSoftKeyResumes() throws Exception {
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
        Object menu = Game.current();
        Game.waitFor(() -> Game.field(MusicPlayer.getInstance(), "player") != null);

        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // A zero pixel at (2,2) marks the paused frame; the last check expects a non-zero pixel
        // there once the menu is drawn again.
        assertEquals(0, Game.pixel(Game.redrawn(), 2, 2));
        assertNull(Game.field(MusicPlayer.getInstance(), "player"));
        Game.key(Game.FIRE);
        assertEquals(0, Game.pixel(Game.redrawn(), 2, 2));

        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.field(MusicPlayer.getInstance(), "player") != null);
        assertEquals(0, MusicPlayer.currentTrack);
        assertTrue(Game.current() == menu);
        assertNotEquals(0, Game.pixel(Game.screen(), 2, 2));
    }
}
