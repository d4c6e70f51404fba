package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The one font every screen draws with; set when the class is first used, before any Hud exists.
 */
public final class Fonts {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
