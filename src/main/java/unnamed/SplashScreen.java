/*
 * Shows the opening sound prompt. paint draws two prompt images and an animated sprite on a flat
 * background, and on its third call loads the map data through the Hud. handleKey waits for one of
 * two soft keys, stores the music choice and moves on to screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

// 开屏/提示界面
public final class SplashScreen implements GameScreen {

    // 字体对象
    private Font font;

    // 精灵对象，用于显示动画
    private Sprite sprite;

    // 帧计数，用于控制界面显示
    private int frameCount;

    // 声音图标数组
    private Image[] soundIcons;

    public SplashScreen() {
        font = Fonts.font;
        font.getHeight();
        frameCount = 0;
        try {
            soundIcons = new Image[3];
            soundIcons[0] = Image
                    .createImage("/sound/shengyin1.png");
            soundIcons[1] = Image
                    .createImage("/sound/shengyin2.png");
            soundIcons[2] = Image
                    .createImage("/sound/shengyin3.png");
            sprite = new Sprite(
                    "/sprite/tishixinxi.sprite",
                    "/sprite/tishixinxi.png");
            sprite.setVisible(true);
        } catch (Exception e) {
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
        // Sound off: volume is zeroed on the player from MusicPlayer.getInstance before the
        // setting is saved.
        case -7:
            GameMain.instance.musicOn = false;
            GameMain.instance.music = MusicPlayer
                    .getInstance();
            MusicPlayer.volume = 0;
            GameMain.instance.saveMusicSetting();
            GameMain.instance.switchScreen(2);
            break;

        case -6:
            GameMain.instance.musicOn = true;
            GameMain.instance.saveMusicSetting();
            GameMain.instance.music = MusicPlayer
                    .getInstance();
            GameMain.instance.music.playTrack(0);
            GameMain.instance.switchScreen(2);
            break;

        default:
            break;
        }
    }

    public final void update() {
        sprite.nextFrame();
    }

    public final void paint(Graphics g) {
        // frameCount is 2 only on the third paint, so the map data loads once, after two frames of
        // the prompt have been shown.
        if (frameCount == 2) {
            GameMain.instance.hud
                    .loadMapData();
        }
        g.setColor(43, 30, 49);
        g.fillRect(0, 0, 320,
                240);
        // Anchor 17 centres each image horizontally on x 160, with its top edge at the given y.
        g.drawImage(soundIcons[0],
                160, 55,
                17);
        g.drawImage(soundIcons[1],
                160, 105,
                17);
        sprite.setPosition(160, 135);
        sprite.paint(g);
        Hud.drawSlots(g, 0, 1, 20);
        frameCount += 1;
    }

    public final void pause() {
    }
}
