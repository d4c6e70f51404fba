package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator without a window (RMS in memory) and plays it by key codes. */
final class Game {

    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A fresh game per test class: surefire forks a JVM per class. */
    static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "J2ME.MyMIDlet", "--propertiesjad", "target/game.jad"});
        waitFor(() -> GameMain.instance != null && display() != null && display().getCurrent() == GameMain.instance.canvas);
        frames(3);
    }

    /** Chooses entry index of the main menu (counted from the first, by right presses). */
    static Object menu(int index) {
        waitFor(() -> current() instanceof MenuScreen);
        Object menu = current();
        frames(8);
        for (int i = 0; i < index; i++) {
            key(RIGHT);
        }
        key(FIRE);
        waitFor(() -> current() != menu);
        frames(8);
        return current();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game run two frames. */
    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        frames(2);
    }

    /** Holds a key down until the condition holds, then releases it. */
    static void holdUntil(int code, BooleanSupplier condition) {
        display().keyPressed(code);
        waitFor(condition);
        display().keyReleased(code);
        frames(2);
    }

    /** Goes to the hub as the program does (screen 10) and waits through its loading and the lift. */
    static PlayScreen hub() {
        GameMain.instance.switchScreen(10);
        PlayScreen hub = GameMain.instance.playScreen;
        waitFor(() -> (Integer) field(hub, "sceneTimer") >= 100);
        key(FIRE);
        waitFor(() -> (Integer) field(hub, "sceneState") == 2 && (Integer) field(hub, "endingPhase") == 0);
        frames(5);
        return hub;
    }

    static void frames(int n) {
        try {
            Thread.sleep(45L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            frames(1);
        }
    }

    /** What the canvas shows now, painted into a 320x240 image. */
    static Image screen() {
        Image image = Image.createImage(320, 240);
        display().paint(image.getGraphics());
        return image;
    }

    /** The screen object the canvas runs now. */
    static Object current() {
        return field(GameMain.instance.canvas, "screen");
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The flat colour of a placeholder image, to tell which one is drawn where. */
    static int colour(String image) {
        try {
            return pixel(Image.createImage(image), 0, 0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the MIDlet has quit: MicroEmulator then shows its launcher instead of the canvas. */
    static boolean quit() {
        return display() == null || display().getCurrent() != GameMain.instance.canvas;
    }

    /** The URLs the MIDlet asked the device to open. */
    static final java.util.List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> urls.add(String.valueOf(text)));
    }

    static DataInputStream record(int id) {
        return new DataInputStream(new ByteArrayInputStream(GameMain.instance.storage.readRecord(id)));
    }
}
