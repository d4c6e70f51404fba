/*
 * Declares the mutable state of the heads-up display: display and mode flags, sprite and image
 * arrays, a board grid with its size presets, layout offsets, and fixed lookup tables. The class
 * has no methods, so every read and write of this state goes through its public and
 * package-private fields. Static image arrays and the frame counter are shared by all instances.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Hud {
    public boolean active3;
    private int animTick;
    private int animTick2;
    public boolean visible;
    public boolean enabled;
    public boolean dirty;
    public boolean active;
    public boolean enabled2;
    public boolean changed;
    public boolean soundEnabled;
    /**
     * Static, so one count is shared across every Hud instance.
     */
    public static int frameCounter;
    public Player2 player;
    private Sprite cursorSprite;
    private Image[] frameImages;
    private Sprite[] chentuSprites;
    private int effectTimer;
    private boolean assetsReady;
    /**
     * Starts at -1, which no array index can equal, so it cannot be taken for a real selection.
     */
    int lastIndex = -1;
    /**
     * Three row and column presets: 4 by 4, 5 by 5 and 6 by 6.
     */
    public int[][] gridSizes = {{4, 4}, {5, 5}, {6, 6}};
    /**
     * Sized from the first preset, so it starts 4 by 4. gridSizes must stay declared above this
     * line, since a forward reference in a field initializer does not compile.
     */
    int[][] boardGrid = new int[gridSizes[0][0]][gridSizes[0][1]];
    private int boardOffsetX = 25;
    private int boardOffsetY = 110;
    Image[] boxImages;
    int bubbleCount;
    int offsetX = 0;
    int deadCount = 0;
    boolean active2;
    private Image[] actionIcons;
    private int menuOffset;
    /**
     * Starts equal to the first gridSizes preset.
     */
    int[] gridDims = {4, 4};
    private int cellSpan = 24;
    private int cellHeight = 60;
    int cursorX;
    int cursorY;
    boolean gridMode;
    int fireCooldown = 0;
    int ammo = 0;
    private Sprite boss;
    Sprite dialogBox;
    /**
     * Twelve entries that rise from 0 to 3 and fall back to 1, each value held for two steps, so
     * wrapping to the start returns to 0 smoothly.
     */
    private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    public boolean canEquip;
    public boolean dirty2;
    public int gridCursor;
    public int amount = 1;
    boolean finished;
    private int actionIndex = -1;
    private int[][] animTable = {{7, 2}, {5, 5}, {7, 2}, {3, 5}, {6, 4}, {3, 2}, {5, 6}, {3, 2}, {3, 2}, {3, 2}, {1, 1},
            {1, 1}, {1, 1}, {1, 10}, {1, 1}, {1, 1}, {8, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {7, 1},
            {7, 1}, {7, 1}, {7, 1}, {6, 7}, {6, 7}, {12, 1}, {12, 1}, {1, 11}, {1, 11}, {3, 1}, {2, 1}, {2, 1}, {2, 1},
            {2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 6}, {6, 2}, {2, 6}};
    /**
     * Offsets are spaced 13 apart.
     */
    private int[] columnOffsets = {0, 13, 26};
    private int panelInset;
    private int panelDrop;
    static boolean debugMode;
    private Sprite[] blinkSprites;
    private int[][] hitBoxes = {{53, 9}, {100, 9}, {151, 9}, {198, 9}, {249, 9}, {9, 23}, {9, 146}, {9, 170}, {317, 23},
            {317, 146}, {317, 170}};
    private int lastSelection = -1;
    private int comboCount;
    private int screenHeight = 160;
    private int screenWidth = 320;
    private int skyX1;
    /**
     * A literal 320, not read from screenWidth, so changing screenWidth leaves this value
     * unchanged.
     */
    private int skyX2 = 320;
    Image[] backgroundImages;
    public boolean dialogOpen;
    Vector cachedItems;
    /**
     * Read once at construction, so Fonts.font must be non-null before any Hud is created, or
     * construction throws a NullPointerException.
     */
    int lineHeight = Fonts.font.getHeight();
    private int dialogHeight;
    public String message;
    private int bounceDir;
    private int extraValue;
    boolean confirmed = false;
    boolean isLoaded;
    int menuSlide = 60;
    private int columnCount;
    private int margin = 14;
    int selectedMenu;
    private int blinkPhase;
    private int blinkStep;
    private int expandSteps;
    private int menuOffsetX = 40;
    private int menuOffsetY = 45;
    /**
     * These three arrays are static, so loading them in one instance affects all instances.
     */
    private static Image[] commandImages;
    private static Image[] arrowIcons;
    public static Image[] iconImages;
    private Image[] doorImages;
    Image[] dialogImages;
    public Image[] floorImages;
    private Image[] bigDigitImages;
    private Image[] characterImages;
    Image[] buffIcons;
    Image[] debuffIcons;
    private Image[] bulletImages;
    Image backgroundImage;
    private Sprite[] items;
    private Sprite[] particles;
    // Hint line shown when the player must visit another character first, paired with a character id
    public String[][] redirectHints = {{"\u5965\u5361\u5e0c\u5c14\uff1a\u8bf7\u5148\u53bb\u627e\u827e\u7c73\u4e3d\uff01", "1"},
            {"\u73cd\u59ae\uff1a\u8bf7\u5148\u53bb\u627e\u827e\u7c73\u4e3d\uff01", "8"},
            {"\u6770\u62c9\u5fb7\uff1a\u8bf7\u5148\u53bb\u627e\u827e\u7c73\u4e3d\uff01", "5"},
            {"\u5965\u5361\u5e0c\u5c14\uff1a\u8bf7\u5148\u53bb\u627e\u6770\u62c9\u5fb7\uff01", "1"},
            {"\u73cd\u59ae\uff1a\u8bf7\u5148\u53bb\u627e\u6770\u62c9\u5fb7\uff01", "8"},
            {"\u827e\u7c73\u4e3d\uff1a\u8bf7\u5148\u53bb\u627e\u6770\u62c9\u5fb7\uff01", "2"}};
}
