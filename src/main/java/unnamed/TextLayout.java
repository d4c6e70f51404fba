package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The dialogue text: layout wraps a line to a width, paint reveals it a few characters a frame in
 * a two-line window (animState 1, then 2 once all of it shows), and update, called on a key, shows
 * the rest at once or, when all of it already shows, reports scrollFinished.
 */
public final class TextLayout {

    public static boolean layoutDone;
    public static boolean scrollFinished;
    public static int animState;
    private static Vector lines = new Vector();
    private static int left;
    private static int top;
    private static int lineGap;
    private static int speed;
    private static int shown;
    private static int total;

    public static void layout(int width, int y, int lineGap, int speed, String text) {
        lines = TextUtil.wrapText(text, Fonts.font, width, "~");
        left = (320 - width) / 2;
        top = y;
        TextLayout.lineGap = lineGap;
        TextLayout.speed = speed;
        shown = 0;
        total = 0;
        for (int i = 0; i < lines.size(); i++) {
            total += ((String) lines.elementAt(i)).length();
        }
        animState = 1;
        scrollFinished = false;
    }

    public static void paint(Graphics g) {
        if (animState == 1 && (shown += speed) >= total) {
            shown = total;
            animState = 2;
        }
        // The line being revealed is the window's lower line once there is one above it.
        int line = 0;
        int before = 0;
        while (line < lines.size() - 1 && before + ((String) lines.elementAt(line)).length() < shown) {
            before += ((String) lines.elementAt(line)).length();
            line++;
        }
        g.setColor(0xffffff);
        int y = top;
        for (int i = Math.max(0, line - 1); i <= line && i < lines.size(); i++) {
            String text = (String) lines.elementAt(i);
            int start = 0;
            for (int k = 0; k < i; k++) {
                start += ((String) lines.elementAt(k)).length();
            }
            g.drawString(text.substring(0, Math.max(0, Math.min(text.length(), shown - start))), left, y, 20);
            y += Fonts.font.getHeight() + lineGap;
        }
    }

    public static void update(int key) {
        if (animState != 2) {
            shown = total;
            animState = 2;
        } else {
            scrollFinished = true;
        }
    }
}
