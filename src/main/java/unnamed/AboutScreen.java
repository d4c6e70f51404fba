/*
 * Shows the MIDlet's vendor and version, read from its manifest properties, over the shared scroll
 * background, effect and player sprite. The sliders and title slide in from 60 px out. The text
 * appears only once they are fully in. Key code -7 sets menuOpen to false, which slides them back
 * out. Once the Hud reports its panel slide ended, the screen switches to id 3, a MenuScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu's about entry (screen 5): the maker and the version, as the MIDlet's manifest
 * gives them, over the help screen's background and sliding panels.
 */
public final class AboutScreen implements J2ME.GameScreen {

    private boolean menuOpen = true;
    /**
     * How far the sliders and title sit from their resting place: 60 is fully out and 0 is fully
     * in, so sliding in takes six paints of 10 px.
     */
    private byte slideOffset = 60;
    private Image titleImage;

    public AboutScreen() {
        // The shared player sprite runs animation 1 here, and update advances it one frame per
        // call.
        GameMain.instance.hud.player.playerSprite.setAnimation(1);
        try {
            titleImage = Image.createImage("/menu/wenzi5.png");
        } catch (Exception e) {
        }
    }

    public final void handleKey(int keyCode) {
        if (keyCode == -7) {
            menuOpen = false;
        }
    }

    public final void update() {
        GameMain.instance.hud.player.playerSprite.nextFrame();
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(Fonts.font);
        GameMain.instance.hud.drawScrollBackground(graphics);
        // For example, a cellHeight of 20 gives y = 240 - 80 + 30 = 190.
        GameMain.instance.hud.player.playerSprite.setPosition(160, 240 - 4 * GameMain.instance.hud.player.cellHeight + 30);
        GameMain.instance.hud.startEffect(false);
        GameMain.instance.hud.paintEffect(graphics);
        GameMain.instance.hud.player.handleAction(3);
        GameMain.instance.hud.player.playerSprite.paint(graphics);
        // The left sliders start 60 px further left and the right ones 60 px further right; both
        // close in as slideOffset falls.
        Hud.drawSlider(graphics, 18 - slideOffset, 51, 97, 1);
        Hud.drawSlider(graphics, 18 - slideOffset, 66, 97, 1);
        Hud.drawSlider(graphics, 302 + slideOffset, 51, 96, 2);
        Hud.drawSlider(graphics, 302 + slideOffset, 66, 96, 2);
        graphics.drawImage(GameMain.instance.hud.uiImages[10], 160, 45 - slideOffset, 17);
        graphics.drawImage(titleImage, 160, 52 - slideOffset, 17);
        // The text is drawn only at offset 0, never over moving panels.
        if (slideOffset == 0) {
            graphics.setColor(0xffffff);
            graphics.drawString(GameMain.instance.midlet.getAppProperty("MIDlet-Vendor"), 160, 150, 17);
            // The second line sits one font height plus 2 px below the first.
            graphics.drawString(GameMain.instance.midlet.getAppProperty("MIDlet-Version"), 160, 150 + Fonts.font.getHeight() + 2, 17);
        }
        GameMain.instance.hud.drawPanel(graphics, menuOpen, -1, 3, -1);
        // The offset moves after drawing, so each paint shows the previous value. Because 60 and
        // every step are multiples of 10, it lands exactly on 0 and 60.
        if (menuOpen) {
            if (slideOffset > 0) {
                slideOffset -= 10;
            }
        } else if (slideOffset < 60) {
            slideOffset += 10;
        }
        // Leaving needs both the closed state and the end of the Hud's panel slide.
        if (Hud.panelSlideEnded && !menuOpen) {
            GameMain.instance.switchScreen(3);
        }
    }

    public final void pause() {
    }
}
