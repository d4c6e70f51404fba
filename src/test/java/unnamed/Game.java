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
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240", "J2ME.MyMIDlet",
                "--propertiesjad", "target/game.jad"});
        waitFor(() -> GameMain.instance != null && display() != null && display().getCurrent() == GameMain.instance.canvas);
        try {
            java.lang.reflect.Field context = org.microemu.device.j2se.J2SEDeviceDisplay.class.getDeclaredField("context");
            context.setAccessible(true);
            ((org.microemu.EmulatorContext) context.get(org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay()))
                    .getDisplayComponent().addDisplayRepaintListener(image -> {
                        int[] frame = new int[320 * 240];
                        image.getRGB(frame, 0, 320, 0, 0, 320, 240);
                        lastFrame = frame;
                    });
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        frames(3);
    }

    /** Starts the game with the music off, at the main menu. */
    static void startAtMenu() {
        start();
        key(SOFT_RIGHT);
        waitFor(() -> current() instanceof MenuScreen);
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
        // read once: a quitting MIDlet clears it between two reads
        org.microemu.MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** Presses a key for two frames, as a player does, then releases it and lets a frame run. */
    static void key(int code) {
        display().keyPressed(code);
        frames(2);
        display().keyReleased(code);
        frames(1);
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
        return arrive(GameMain.instance.playScreen);
    }

    /** Waits through the hub's loading and the lift, however the game brought the hero there. */
    static PlayScreen arrive(PlayScreen hub) {
        waitFor(() -> current() == hub && (Integer) field(hub, "loadProgress") >= 100);
        key(FIRE);
        waitFor(() -> (Integer) field(hub, "sceneState") == 2 && (Integer) field(hub, "liftPhase") == 0);
        frames(5);
        return hub;
    }

    /** Walks the hub to station slot (0..5), opens it with fire and waits for its panel state. */
    static void station(PlayScreen hub, int slot, int state) {
        GameModel player = GameMain.instance.hud.player;
        int x = ((int[][]) field(hub, "stationPositions"))[slot][0];
        for (int tries = 0; tries < 4 && !field(hub, "hoverSlot").equals(slot); tries++) {
            holdUntil(player.hubScrollX + player.screenX < x ? RIGHT : LEFT, () -> field(hub, "hoverSlot").equals(slot));
            frames(2);
        }
        key(FIRE);
        waitFor(() -> field(hub, "sceneState").equals(state));
        frames(8);
    }

    /** Closes messages and panels until the hub is back to walking. */
    static void walk(PlayScreen hub) {
        for (int i = 0; i < 8 && !field(hub, "sceneState").equals(2); i++) {
            key(GameMain.instance.hud.dialogOpen ? FIRE : SOFT_RIGHT);
            frames(6);
        }
    }

    /** Empties the backpack (and its board) and the warehouse. */
    static void emptyBags() {
        GameModel player = GameMain.instance.hud.player;
        player.items.removeAllElements();
        player.counts.removeAllElements();
        player.cells.removeAllElements();
        player.stashItems.removeAllElements();
        player.stashCounts.removeAllElements();
        GameMain.instance.hud.boardGrid = new int[4][4];
    }

    /** Puts count of item id into the warehouse, the way a reward or a purchase first does. */
    static void store(int id, int count) {
        Hud hud = GameMain.instance.hud;
        hud.player.addToStash((Reward) hud.itemTable.get(Integer.valueOf(id)), count);
    }

    /** Puts count of item id into the first backpack cell that takes it, as a purchase does. */
    static void pack(int id, int count) {
        Hud hud = GameMain.instance.hud;
        hud.selectStashRow(hud.player.addToStash((Reward) hud.itemTable.get(Integer.valueOf(id)), count));
        for (int cell = 0; cell < 36 && !hud.placeItem(cell, count); cell++) {
        }
    }

    /**
     * Enters the level screen as the world map does (screen 9, then its stage, sub-area 0) at
     * story step step; stage 0 is left as the screen starts it past step 10, in sub-area 1. Waits
     * through the loading screen, starts play with fire and waits out the opening wipe.
     */
    static GameScreen level(int step, int stage) {
        GameMain.instance.hud.storyStep = step;
        GameMain.instance.switchScreen(9);
        GameScreen level = GameMain.instance.levelScreen;
        if (stage != 0) {
            level.phase = 2;
            level.stage = (byte) stage;
            level.area = 0;
        }
        return play(level);
    }

    /** Waits through the level's loading screen, starts play with fire and waits out the wipe. */
    static GameScreen play(GameScreen level) {
        waitFor(() -> (Integer) field(level, "loadProgress") == 100);
        key(FIRE);
        waitFor(() -> level.phase == 3 && !(Boolean) field(level, "wipeActive"));
        LevelPlayTest.level = level;
        return level;
    }

    /** Fire closes the message box the game opened; returns its text. */
    static String message() {
        waitFor(() -> GameMain.instance.hud.dialogOpen);
        String text = GameMain.instance.hud.message;
        key(FIRE);
        return text;
    }

    /** Runs r on the event thread, which paints and so steps the game, between two frames. */
    static void serially(Runnable r) {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        GameMain.instance.midlet.m_display.callSerially(() -> {
            r.run();
            done.countDown();
        });
        waitFor(() -> done.getCount() == 0);
    }

    static void frames(int n) {
        try {
            Thread.sleep(45L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the condition holds at some moment within ms, polled faster than the game's frames. */
    static boolean seenWithin(int ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.yield();
        }
        return false;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            frames(1);
        }
    }

    /** The frame the canvas painted last. */
    private static volatile int[] lastFrame;

    static Image screen() {
        lastFrame = null;
        waitFor(() -> lastFrame != null);
        return Image.createRGBImage(lastFrame, 320, 240, false);
    }

    /** The screen as the device redraws it, for a canvas that does not paint by itself (paused). */
    static Image redrawn() {
        frames(2);
        lastFrame = null;
        display().repaint();
        waitFor(() -> lastFrame != null);
        return Image.createRGBImage(lastFrame, 320, 240, false);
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
