/*
 * Draws a two-page exit dialog on a fixed 320x240 area and moves through it on key presses. paint
 * picks the layout from page, and handleKey either advances page, returns to another screen, or
 * ends the game through GameMain's shared music player and midlet. page starts at 0 and handleKey
 * only ever raises it to 1, so the prompt is always shown first. pause and update are empty, so
 * the screen changes only when a key arrives.
 */
package unnamed;

import J2ME.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-step exit screen: page 0 is the confirm prompt, 1 is the follow-up page.
 */
public final class ExitScreen
    implements GameScreen {

    /**
     * Stays null if the image fails to load, because the constructor swallows the exception; only
     * page 1 draws it.
     */
    private Image logoImage;
    private int page;
    private int screenWidth;
    private int screenHeight;

    /**
     * Size is fixed here rather than read from a canvas, and all text positions are derived from
     * these two fields; the logo alone uses the literal 160,120, the centre of this size.
     */
    public ExitScreen() {
        screenWidth = 320;
        screenHeight = 240;
        try {
            logoImage = Image.createImage("/logo/tuichu.png");
        }
        catch (Exception exception) {}
    }

    public final void pause() {
    }

    public final void update() {
    }

    public final void paint(Graphics graphics) {
        // Clears the whole area to black first, so page 1 fully covers what the prompt drew.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        if (page == 0) {
            // The prompt sits a quarter down plus 20 px (y = 80 for height 240); the two soft-key
            // labels anchor 2 px in from the bottom corners.
            graphics.drawString("\u786E\u8BA4\u9000\u51FA", screenWidth / 2, screenHeight / 4 + 20, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("\u5426", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("\u662F", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
            // Returning here keeps page 0 from also drawing the page 1 content below.
            return;
        }
        graphics.drawImage(logoImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        // The three page 1 lines are stacked 20 px apart from a quarter down (y = 60, 80, 100 at
        // height 240).
        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6E38\u620F", screenWidth / 2, screenHeight / 4, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("\u5C3D\u5728\u6E38\u620F\u9891\u9053", screenWidth / 2, screenHeight / 4 + 20, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("wap.games.example", screenWidth / 2, screenHeight / 4 + 40, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("\u786E\u8BA4", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("\u9000\u51FA", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Key -7 on the prompt moves to page 1, then stops the music and quits; -6 on the prompt
     * returns to screen 3, on page 1 opens the link, then stops the music and quits.
     */
    public final void handleKey(int key) {
        switch (key) {
            case -7: 
                if (page == 0) {
                    page = 1;
                    return;
                }
                if (page == 1) {
                    // The track is stopped before notifyDestroyed so the player is released while
                    // the midlet still exists.
                    GameMain.instance.music.stopTrack();
                    GameMain.instance.midlet.notifyDestroyed();
                    return;
                }
                break;
            case -6:
                if (page == 0) {
                    // Leaving the prompt hands control to screen 3 and leaves page at 0.
                    GameMain.instance.switchScreen(3);
                    return;
                }
                if (page == 1) {
                    // If platformRequest throws, the app stays open and the music plays on.
                    try {
                        GameMain.instance.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                        GameMain.instance.music.stopTrack();
                        GameMain.instance.midlet.notifyDestroyed();
                        return;
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
                break;
        }
    }
}
