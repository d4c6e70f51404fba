/*
 * Singleton MIDI player for the game's music, selected by index into trackPaths. playTrack
 * releases any current player, loads and prefetches the new track, applies the shared static
 * volume and starts it; stopTrack frees the player and the cached VolumeControl, so the next load
 * fetches a fresh control. A volume of 0 skips playback entirely, and IO or media errors are
 * ignored, leaving the player unchanged or null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    private static MusicPlayer instance = null;
    private static VolumeControl volumeControl = null;
    /**
     * Static level passed to VolumeControl.setLevel; playTrack only plays when it is above 0.
     */
    public static byte volume = 60;
    private Player player = null;
    private String trackPaths[] = {
        "/music/menu.mid", "/music/zimu.mid", "/music/cg.mid", "/music/zd1.mid", "/music/zd2.mid", "/music/boss.mid", "/music/logo.mid"
    };
    /**
     * playTrack records currentTrack even when nothing plays, while lastTrack only changes when a
     * load succeeds.
     */
    public static int currentTrack;
    public static int lastTrack;

    private void loadTrack(int i) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(trackPaths[i]), "audio/midi");
            player.prefetch();
            // Every track except index 6 loops without end, since a loop count of -1 means repeat
            // forever; index 6 plays once.
            if (i != 6) player.setLoopCount(-1);
            applyVolume();
            currentTrack = i;
            lastTrack = i;
        } catch (IOException ioexception) {
        } catch (MediaException mediaexception) {
        }
    }

    public static MusicPlayer getInstance() {
        if (instance == null) instance = new MusicPlayer();
        return instance;
    }

    public final void playTrack(int i) {
        if (volume > 0) {
            try {
                if (player == null) loadTrack(i);
                else {
                    // The old player is stopped and closed before the new one is created, so only
                    // one player holds the audio at a time.
                    stopTrack();
                    loadTrack(i);
                }
                player.start();
            } catch (Exception e) {
            }
        }
        currentTrack = i;
    }

    public final void stopTrack() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                // The control belongs to the closed player, so it is dropped and refetched by
                // applyVolume on the next load.
                volumeControl = null;
            }
        } catch (Exception exception) {
        }
    }

    public final void applyVolume() {
        // The control is fetched from the current player only once and reused until stopTrack
        // clears it.
        if (player != null) if (volumeControl == null) {
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(volume);
        } else {
            volumeControl.setLevel(volume);
        }
    }
}
