package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;

/**
 * The game's main object: it owns the canvas, the music, the save records and the shared Hud, and
 * puts the screen of an id on the canvas. Records: 1 unused, 2 the saved game, 3 the settings;
 * a record holding "0" is empty.
 */
public final class GameMain {

    public static GameMain instance;
    public MyMIDlet midlet;
    public GameCanvas canvas;
    public MusicPlayer music;
    public RecordStorage storage;
    public Hud hud;
    /** The level screen while one is shown. */
    public GameScreen levelScreen;
    public PlayScreen playScreen;
    /** Where help and sound return to: 0 main menu, 1 the hub, 2 the level. */
    public int openedFrom;
    public boolean musicOn;

    public GameMain(MyMIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        music = MusicPlayer.getInstance();
        storage = new RecordStorage("save");
        if (storage.readRecord(1) == null) {
            for (int i = 0; i < 3; i++) {
                storage.addRecord("0".getBytes(), 0, 1);
            }
        }
        hud = new Hud();
        hud.loadHudImages();
        hud.loadMenuImages();
        canvas = new GameCanvas();
        canvas.setScreen(new SplashScreen());
        midlet.m_display.setCurrent(canvas);
        new Thread(canvas).start();
    }

    public final void switchScreen(int id) {
        switch (id) {
        case 2:
        case 3:
            canvas.setScreen(new MenuScreen());
            break;
        case 4:
            canvas.setScreen(new HelpScreen());
            break;
        case 5:
            canvas.setScreen(new AboutScreen());
            break;
        case 6:
            canvas.setScreen(new OptionScreen());
            break;
        case 7:
            canvas.setScreen(playScreen);
            break;
        case 9:
            // Help and sound opened from the level's pause menu (openedFrom 2) return to that
            // level; every other call starts a new level screen.
            if (openedFrom != 2 || levelScreen == null) {
                levelScreen = new GameScreen();
            }
            canvas.setScreen(levelScreen);
            break;
        case 8:
            canvas.setScreen(new MapScreen());
            break;
        case 10:
            playScreen = new PlayScreen(true);
            canvas.setScreen(playScreen);
            break;
        case 11:
            canvas.setScreen(new ExitScreen());
            break;
        default:
            break;
        }
    }

    /** Whether record 2 holds a saved game, so that the main menu offers Continue. */
    public final boolean isFullVersion() {
        byte[] saved = storage.readRecord(2);
        return saved != null && !new String(saved).equals("0");
    }

    /** Record 3: music on, a second boolean nothing reads, then the Hud's seven saved flags. */
    public final void saveMusicSetting() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(musicOn);
            out.writeBoolean(false);
            out.writeBoolean(hud.visible);
            out.writeBoolean(hud.enabled);
            out.writeBoolean(hud.dirty);
            out.writeBoolean(hud.active);
            out.writeBoolean(hud.enabled2);
            out.writeBoolean(hud.changed);
            out.writeBoolean(hud.soundEnabled);
            storage.writeRecord(3, bytes.toByteArray(), 0, bytes.size());
        } catch (Exception e) {
        }
    }
}
