/*
 * Declines sound at the start prompt with the right soft key and checks that music stays off: flag
 * false, volume 0, false stored in record 3, and no player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundOffTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void rightSoftKeyTurnsMusicOff() throws Exception {
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
        assertFalse(GameMain.instance.musicOn);
        assertEquals(0, MusicPlayer.volume);
        assertFalse(Game.record(3).readBoolean());
        assertTrue(Game.current() instanceof MenuScreen);
        // Some frames pass before the last check so a player created late would still be caught.
        Game.frames(5);
        assertNull(Game.field(MusicPlayer.getInstance(), "player"));
    }
}
