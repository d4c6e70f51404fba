/*
 * Opens the options screen from menu entry 2 with music off and steps the volume. Each RIGHT adds
 * 20 and the first one turns music on with track 0, LEFT takes off 20, and the left soft key mutes
 * and drops the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundOptionsTest {

    @BeforeClass
    public static void start() {
        Game.startAtMenu();
    }

    @Test
    public void volumeUpStartsMusicDownAndMuteStopIt() {
        assertTrue(Game.menu(2) instanceof OptionScreen);
        assertEquals(0, MusicPlayer.volume);
        Game.key(Game.RIGHT);
        Game.waitFor(() -> MusicPlayer.volume == 20);
        assertTrue(GameMain.instance.musicOn);
        Game.waitFor(() -> Game.field(MusicPlayer.getInstance(), "player") != null);
        assertEquals(0, MusicPlayer.currentTrack);
        // Five more presses from 20 would give 120, so waiting for 100 shows the volume stops at
        // 100.
        for (int i = 0; i < 5; i++) {
            Game.key(Game.RIGHT);
        }
        Game.waitFor(() -> MusicPlayer.volume == 100);
        // From 100, one LEFT must give 80.
        Game.key(Game.LEFT);
        Game.waitFor(() -> MusicPlayer.volume == 80);
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> MusicPlayer.volume == 0);
        assertFalse(GameMain.instance.musicOn);
        assertNull(Game.field(MusicPlayer.getInstance(), "player"));
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.current() instanceof MenuScreen);
    }
}
