/*
 * Draws a 320x240 MIDP heads-up layer: sliding frame panels with blinking lights, HP/MP/experience
 * bars, numbers built from digit images, a scrolling two-layer background, a bouncing text dialog,
 * an eight-entry menu and a board of item shapes. Most draw methods are meant to run once per
 * frame, and each one also advances its own animation counters, so calling one twice in a frame
 * doubles its speed. Images load lazily on first use or through the load methods, and load
 * failures are swallowed, which leaves null entries behind. Item shapes are read from
 * comma-separated strings in player.items and mapped onto boardGrid, using the row width from
 * gridSizes for player.stage.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {

    public boolean visible;
    public boolean enabled;
    public boolean dirty;
    public boolean active;
    public boolean enabled2;
    public boolean changed;
    public static int frameCounter;
    public GameModel player;
    private Sprite cursorSprite;
    private Image[] frameImages;
    private boolean assetsReady;
    /**
     * Pending menu move read by drawMenu: 0 and 1 move a row back or forward, 2 and 3 move one
     * entry back or forward. -1 means no move is pending, and drawMenu resets it to -1 after
     * applying a move.
     */
    int lastIndex = -1;
    /**
     * Board sizes per stage, indexed by player.stage - 1. Element [0] is the row width used to
     * turn a linear cell index into a row and a column.
     */
    public int[][] gridSizes = {
                                   {
                                       4, 4
                                   }, {
                                       5, 5
                                   }, {
                                       6, 6
                                   }
                               };
    /**
     * Allocated at the first stage's 4x4 size.
     */
    int[][] boardGrid = new int[gridSizes[0][0]][gridSizes[0][1]];
    private int boardOffsetX = 25;
    private int boardOffsetY = 110;
    Image[] boxImages;
    int offsetX = 0;
    private Image[] actionIcons;
    /**
     * Used to centre the board horizontally: (320 - 4 * 24) / 2 = 112.
     */
    int[] gridDims = {
                         4, 4
                     };
    private int cellSpan = 24;
    private int cellHeight = 60;
    boolean gridMode;
    private Sprite boss;
    Sprite dialogBox;
    public boolean dirty2;
    public int gridCursor;
    /**
     * Extra leftward shift of the board for each stage, indexed by player.stage - 1.
     */
    private int[] columnOffsets = {
                                     0, 13, 26
                                 };
    private int panelInset;
    private int panelDrop;
    static boolean debugMode;
    private Sprite[] blinkSprites;
    /**
     * Light positions for drawPanel. Entries 0-4 run along the top edge and follow panelDrop.
     * Entries 5-7 sit on the left edge and 8-10 on the right edge, and both follow panelInset.
     */
    private int hitBoxes[][] = {
                                   { 53, 9 }, { 100, 9 }, { 151, 9 }, { 198, 9 }, { 249, 9 }, { 9, 23 }, { 9, 146
                                           }, { 9, 170 }, { 317, 23 }, { 317, 146 }, { 317, 170 }
                               };
    private int lastSelection = -1;
    private int comboCount;
    /**
     * Together with comboCount, these two fields act as the x positions of the three lower
     * background copies, starting 160 px apart at 0, 160 and 320.
     */
    private int screenHeight = 160;
    private int screenWidth = 320;
    /**
     * x positions of the two upper background copies, which start 320 px apart.
     */
    private int skyX1;
    private int skyX2 = 320;
    Image[] backgroundImages;
    public boolean dialogOpen;
    Vector cachedItems;
    int lineHeight = Fonts.font.getHeight();
    private int dialogHeight;
    private int bounceDir;
    private int dialogShift;
    public String message;
    boolean confirmed;
    boolean isLoaded;
    /**
     * Horizontal slide of the menu columns. At 60 they are pushed off to the sides, at 0 they are
     * in place, and the value moves by 10 each frame.
     */
    int menuSlide = 60;
    private int columnCount;
    private int margin = 14;
    int selectedMenu;
    private int blinkPhase;
    private int blinkStep;
    private int expandSteps;
    private int menuOffsetX = 40;
    private int menuOffsetY = 45;
    private static Image[] commandImages;
    private static Image[] arrowIcons;
    public static Image[] iconImages;
    private Image[] doorImages;
    public Image[] floorImages;
    Image[] buffIcons;
    private Image[] bulletImages;
    private Sprite[] particles;
    public boolean active3;
    public boolean compactLayout;
    /**
     * -1 marks an empty slot; any other value indexes bulletImages in drawBottomIcons.
     */
    int[] equipSlots = {
                           -1, -1, -1
                       };
    public int[] learned = {
                               -1, -1
                           };
    private int animTick2;
    int lastAction = -1;
    public boolean hasNewItem;

    /**
     * Field 0 of the item string is the row count and field 1 the column count. The row-major cell
     * flags start at field 2. The anchor cell comes from player.prices. For example, with width 4
     * and anchor 6 the origin is row 1, column 2, so a full 2x2 shape clears cells (1,2), (1,3),
     * (2,2) and (2,3).
     */
    public final void clearOccupied(int index) {
        int cols = parseCell(player.items, index, 1);
        int rows = parseCell(player.items, index, 0);
        // The element is turned into text and then parsed, so it must print as a plain integer or
        // parseInt throws NumberFormatException.
        int cellIndex = Integer.parseInt(new StringBuffer().append("").append(player.prices.elementAt(index)).toString());
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                if (parseCell(player.items, index, 2 + row * cols + col) != 0) {
                    try {
                        // Any write that falls outside boardGrid throws, and the empty catch skips
                        // that cell without stopping the loop.
                        boardGrid[row + cellIndex / gridSizes[player.stage - 1][0]][col + cellIndex % gridSizes[player.stage - 1][0]] = 0;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Returns the pos-th comma-separated integer of the Reward's playerName. For example,
     * "2,3,1,0,1,1,1,0" with pos 1 gives 3.
     */
    private int parseCell(Vector vector, int index, int pos) {
        String cell = ((Reward) vector.elementAt(index)).playerName;
        String text = cell;
        int part = pos;
        String separator = ",";
        String unused = cell;
        String parts[];
        // A non-numeric field throws NumberFormatException, and a pos past the last field throws
        // an array index exception.
        return Integer.parseInt((parts = TextUtil.split(cell, separator))[part]);
    }

    /**
     * Draws each set cell of item index at board coordinates, using boardOffsetX (25) as the cell
     * pitch. For stage 1, anchor 0, column 0 and offsetX 0, x is 112 - 0 + 25 - 2 + 0 - 24 = 111,
     * and y is 110 - 180 = -70, with each further row or column adding 25.
     */
    private void drawBoxCells(Vector vector, Vector vector1, Graphics graphics, int index) {
        int cols = parseCell(vector, index, 1);
        int rows = parseCell(vector, index, 0);
        // The anchor is gridCursor unless vector1 supplies a stored anchor for this item.
        int cursor = gridCursor;
        if (vector1 != null) {
            cursor = Integer.parseInt(new StringBuffer().append("").append(vector1.elementAt(index)).toString());
        }
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                if (parseCell(vector, index, 2 + row * cols + col) != 0) {
                    // Image 10 is drawn when gridMode is on and the board cell at gridCursor plus
                    // this cell's offset is already non-zero. Otherwise image 9 is drawn.
                    if (gridMode &&
                            boardGrid[row + gridCursor / gridSizes[player.stage - 1][0]][col + gridCursor % gridSizes[player.stage - 1][0]] != 0) {
                        graphics.drawImage(boxImages[10],
                                        (320 - gridDims[0] * cellSpan) / 2
                                        - columnOffsets[player.stage - 1] + boardOffsetX *
                                        (cursor % gridSizes[player.stage - 1][0] + col + 1) - 2 + offsetX - 24,
                                        boardOffsetY - cellHeight * 3 + boardOffsetX *
                                        (cursor / gridSizes[player.stage - 1][0] + row), 20);
                    } else {
                        graphics.drawImage(boxImages[9],
                                        (320 - gridDims[0] * cellSpan) / 2
                                        - columnOffsets[player.stage - 1] + boardOffsetX *
                                        (cursor % gridSizes[player.stage - 1][0] + col + 1) - 2 + offsetX - 24,
                                        boardOffsetY - cellHeight * 3 + boardOffsetX *
                                        (cursor / gridSizes[player.stage - 1][0] + row), 20);
                    }
                }
            }
        }
    }

    /**
     * Animates the frame panel open or closed by one step per call and then draws it. panelInset
     * moves 4 px per step up to 20, which takes 5 steps. panelDrop moves 7 px per step up to 36
     * (0, 7, ..., 35, then clamped to 36), which takes 6 steps.
     */
    public final void drawPanel(Graphics graphics, boolean open, int leftSlot, int rightSlot, int textIndex) {
        // A change of textIndex forgets lastAction.
        if (lastSelection != textIndex) {
            lastSelection = textIndex;
            lastAction = -1;
        }
        // debugMode becomes true only on the single call in which panelDrop reaches 36 or 0, so
        // callers can read it as an end-of-slide signal.
        debugMode = false;
        if (frameImages == null) {
            loadPanelImages();
        }
        if (boxImages == null) {
            loadBoxImages();
        }
        if (open) {
            if (panelInset < 20) {
                panelInset += 4;
            } else {
                panelInset = 20;
            }
            if (panelDrop < 36) {
                panelDrop += 7;
                if (panelDrop >= 36) {
                    panelDrop = 36;
                    debugMode = true;
                }
            }
        } else {
            if (panelInset > 0) {
                panelInset -= 4;
            } else {
                panelInset = 0;
            }
            if (panelDrop > 0) {
                panelDrop -= 7;
                if (panelDrop <= 0) {
                    panelDrop = 0;
                    debugMode = true;
                }
            }
        }
        // Top and bottom bars use TOP|HCENTER anchoring. They sit fully off-screen at drop 0 and
        // touch the screen edges at drop 36. Side bars move with panelInset the same way.
        graphics.drawImage(frameImages[0], 160, panelDrop - 36, 17);
        graphics.drawImage(frameImages[1], 160, 240 - panelDrop, 17);
        graphics.drawImage(frameImages[2], panelInset - 20, 26, 20);
        graphics.drawImage(frameImages[3], 320 - panelInset + 20, 26, 24);
        // The bottom corners move 3 px per inset unit, from x = -59 when closed to 1 when fully
        // open, mirrored on the right from 379 to 319.
        graphics.drawImage(frameImages[4],
                        -59 + panelInset * 3, 240, 36);
        graphics.drawImage(frameImages[5],
                        379 - panelInset * 3, 240, 40);
        drawSlots(graphics, leftSlot, rightSlot, panelInset);
        // The lights are drawn only while both slides are partly or fully open, and their
        // animation advances only on those calls.
        if (panelInset != 0 && panelDrop != 0) {
            for (int i4 = 0; i4 < 5; i4++) {
                blinkSprites[0].setPosition(hitBoxes[i4][0], hitBoxes[i4][1] + panelDrop - 36);
                blinkSprites[0].paint(graphics);
            }
            for (int i4 = 5; i4 < 8; i4++) {
                blinkSprites[1].setPosition(hitBoxes[i4][0] + panelInset - 20, hitBoxes[i4][1]);
                blinkSprites[1].paint(graphics);
            }
            for (int i4 = 8; i4 < 11; i4++) {
                blinkSprites[1].setPosition(hitBoxes[i4][0] - panelInset + 20, hitBoxes[i4][1]);
                blinkSprites[1].paint(graphics);
            }
            blinkSprites[0].nextFrame();
            blinkSprites[1].nextFrame();
        }
        // The scrolling text appears only once the panel is fully open horizontally.
        if (textIndex >= 0 && panelInset == 20) {
            drawScrollingText(graphics, menuDescriptions[textIndex], 60, 238, 120);
        }
    }

    /**
     * iconImages is shared with the number drawers, which use entries 0-9 as digits. Each filled
     * slot draws its bulletImages entry centred (anchor 3) just up and left of its label icon.
     */
    public final void drawBottomIcons(Graphics graphics) {
        graphics.drawImage(iconImages[18], 0, 240, 36);
        graphics.drawImage(iconImages[19], 320, 45, 24);
        particles[0].paint(graphics);
        particles[1].paint(graphics);
        particles[0].nextFrame();
        particles[1].nextFrame();
        // Equipped slots are checked before their label images are drawn, so the label is painted
        // over the bullet image.
        if (equipSlots[0] >= 0) {
            graphics.drawImage(bulletImages[equipSlots[0]], 12, 198, 3);
        }
        graphics.drawImage(iconImages[7], 16, 200, 20);
        if (equipSlots[1] >= 0) {
            graphics.drawImage(bulletImages[equipSlots[1]], 32, 213, 3);
        }
        graphics.drawImage(iconImages[14], 33, 215, 20);
        if (equipSlots[2] >= 0) {
            graphics.drawImage(bulletImages[equipSlots[2]], 52, 228, 3);
        }
        graphics.drawImage(iconImages[9], 56, 230, 20);
        if (learned[1] >= 0) {
            graphics.drawImage(bulletImages[learned[1]], 309, 72, 3);
        }
        graphics.drawImage(iconImages[3], 312, 74, 20);
        if (learned[0] >= 0) {
            graphics.drawImage(bulletImages[learned[0]], 288, 57, 3);
        }
        graphics.drawImage(iconImages[1], 291, 58, 20);
    }

    /**
     * If either image fails with IOException, the array keeps its null entries and the error is
     * ignored.
     */
    public final void loadBackground() {
        try {
            backgroundImages = new Image[2];
            backgroundImages[0] = Image.createImage("/guanka1/beijing.png");
            backgroundImages[1] = Image.createImage("/back/menu.png");
        } catch (IOException e) {
        }
    }

    /**
     * Scrolls two layers leftwards each call. The upper layer is two 320-px copies moving 4 px per
     * call. The lower layer is three copies 160 px apart moving 8 px per call.
     */
    public final void drawScrollBackground(Graphics graphics) {
        if (backgroundImages == null) {
            loadBackground();
        }
        // The wrap test runs before the move. A copy drawn at -320 jumps 640 ahead on the next
        // call, to 320, and then moves to 316, which keeps it 320 px behind the other copy.
        if (skyX1 <= -320) {
            skyX1 += 640;
        }
        if (skyX2 <= -320) {
            skyX2 += 640;
        }
        skyX1 -= 4;
        skyX2 -= 4;
        // The lower copies wrap by 480 (three copies times 160) once a copy is fully off the left
        // edge at -160.
        if (comboCount <= -160) {
            comboCount += 480;
        }
        if (screenHeight <= -160) {
            screenHeight += 480;
        }
        if (screenWidth <= -160) {
            screenWidth += 480;
        }
        comboCount -= 8;
        screenHeight -= 8;
        screenWidth -= 8;
        graphics.drawImage(backgroundImages[0], skyX1, 0, 20);
        graphics.drawImage(backgroundImages[0], skyX2, 0, 20);
        graphics.drawImage(backgroundImages[1],
                        comboCount, 122, 20);
        graphics.drawImage(backgroundImages[1],
                        screenHeight, 122, 20);
        graphics.drawImage(backgroundImages[1],
                        screenWidth, 122, 20);
    }

    /**
     * Each bar is 116 px wide when full and its width is 116 * value / max, so HP 30 of 120 gives
     * 29 px. maxMp, expToNext and maxHp must be non-zero or the integer division throws. In each
     * row the current value is right-aligned to end at x = 180, iconImages[10] sits at 180, and
     * the maximum is left-aligned from 187.
     */
    public final void drawStatusBars(Graphics graphics) {
        cursorSprite.paintAt(graphics, 0, 0);
        cursorSprite.nextFrame();
        graphics.setColor(0, 204, 255);
        // MP is the middle row at y 17, experience the lowest at 27, and HP the top at 7.
        graphics.fillRect(31, 17, 116 *
                        player.mp / player.maxMp, 3);
        drawLeftAlignedNumber(graphics, 187, 15, player.maxMp);
        drawRightAlignedNumber(graphics, 180, 15, player.mp);
        graphics.drawImage(iconImages[10], 180, 15, 20);
        graphics.setColor(255, 240, 0);
        graphics.fillRect(31, 27, 116 *
                        player.exp / player.expToNext, 3);
        drawLeftAlignedNumber(graphics, 187, 25, player.expToNext);
        drawRightAlignedNumber(graphics, 180, 25, player.exp);
        graphics.drawImage(iconImages[10], 180, 25, 20);
        graphics.setColor(0, 255, 66);
        graphics.fillRect(31, 7, 116 *
                        player.hp / player.maxHp, 3);
        drawLeftAlignedNumber(graphics, 187, 5, player.maxHp);
        drawRightAlignedNumber(graphics, 180, 5, player.hp);
        graphics.drawImage(iconImages[10], 180, 5, 20);
        // A negative currentZone hides the zone icon and the energy numbers. Otherwise buffIcons
        // is indexed from 35.
        if (player.currentZone >= 0) {
            graphics.drawImage(buffIcons[35 + player.currentZone], 272, 20, 3);
            drawRightAlignedNumber(graphics, 295, 31, player.energy);
            graphics.drawImage(iconImages[10],
                            296, 31, 20);
            drawLeftAlignedNumber(graphics, 303, 31, player.maxEnergy);
        }
        drawLeftAlignedNumber(graphics, 13, 24, player.level);
        // The slowTime bar is 50 px wide at 200, so slowTime 100 gives 25 px. compactLayout moves
        // the icon and bar 33 px lower.
        if (player.slowTime > 0) {
            if (compactLayout) {
                graphics.drawImage(floorImages[23], 0, 75, 20);
                graphics.setColor(0, 255, 66);
                graphics.fillRect(25, 95, 50 * player.slowTime / 200, 3);
            } else {
                graphics.drawImage(floorImages[23], 0, 42, 20);
                graphics.setColor(0, 255, 66);
                graphics.fillRect(25, 62, 50 * player.slowTime / 200, 3);
            }
        }
    }

    /**
     * offset is a panel inset of 0-20 and is doubled. The left command slides from x = -38 to 2
     * with BOTTOM|LEFT anchoring, and the right from 358 to 318 with BOTTOM|RIGHT anchoring. A
     * negative slot draws nothing, and commandImages must already be loaded.
     */
    public static void drawSlots(Graphics graphics, int leftSlot, int rightSlot, int offset) {
        if (leftSlot >= 0) {
            graphics.drawImage(commandImages[leftSlot], 2 + (offset << 1) - 40, 238, 36);
        }
        if (rightSlot >= 0) {
            graphics.drawImage(commandImages[rightSlot], 358 - (offset << 1), 238, 40);
        }
    }

    /**
     * Mode 1 grows right from x and mode 2 grows left. Any other mode draws nothing.
     */
    public static void drawSlider(Graphics graphics, int x, int y, int length, int mode) {
        if (mode == 1) {
            graphics.setClip(x, 0, length, 240);
            // length / 18 + 1 tiles always cover at least length, and the clip trims the overhang.
            // Length 40 draws 3 tiles (54 px) cut to 40, and then the end cap sits 3 px higher at
            // x + length. The clip is reset to the full 320x240 screen afterwards.
            for (int i5 = 0; i5 < length / 18 + 1; i5++) {
                graphics.drawImage(arrowIcons[0], x + i5 * 18, y, 20);
            }
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(arrowIcons[1], x + length, y - 3, 20);
        } else if (mode == 2) {
            // Mirrored case: tiles use TOP|RIGHT anchoring and step left from x, and the cap
            // arrowIcons[2] goes at x - length.
            graphics.setClip(x - length, 0, x, 240);
            for (int i5 = 0; i5 < length / 18 + 1; i5++) {
                graphics.drawImage(arrowIcons[0], x - i5 * 18, y, 24);
            }
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(arrowIcons[2], x - length, y - 3, 24);
        }
    }

    /**
     * Entries 2-7 load numbered files 1-6, and entries 8-10 load numbered files 1-3. Any failure
     * aborts the rest silently, leaving later images and both sprites unset.
     */
    public final void loadBoxImages() {
        try {
            boxImages = new Image[13];
            boxImages[0] = Image.createImage("/box/beibao.png");
            boxImages[1] = Image.createImage("/box/cangku.png");
            for (int index = 2; index < 8; index++) {
                boxImages[index] = Image.createImage(new StringBuffer().append("/box/biankuang").append(index - 1
                                                + 0).append(".png").toString());
            }
            for (int index = 8; index < 11; index++) {
                boxImages[index] = Image.createImage(new StringBuffer().append("/box/kuangzi").append(index - 7).append
                                (".png").toString());
            }
            boxImages[11] = Image.createImage("/box/dakuangzi.png");
            boxImages[12] = Image.createImage("/box/qiehuan.png");
            boss = new Sprite("/sprite/xuanze.sprite", "/sprite/xuanze.png");
            boss.setActive(true);
            dialogBox = new Sprite("/sprite/xuanzekuang.sprite",
                            "/sprite/xuanzekuang.png");
            dialogBox.setActive(true);
        } catch (Exception e) {
        }
    }

    /**
     * frameImages load from files numbered 0-5 and match the six pieces drawn by drawPanel.
     */
    public final void loadPanelImages() {
        try {
            frameImages = new Image[6];
            for (int index = 0; index < 6; index++) {
                frameImages[index] = Image.createImage(new StringBuffer().append("/rect/jiemian").append(index +
                                0).append(".png").toString());
            }
            blinkSprites = new Sprite[2];
            blinkSprites[0] = new Sprite("/sprite/shandeng.sprite", "/sprite/shandeng.png");
            blinkSprites[0].setActive(true);
            blinkSprites[0].setAnimation(1);
            // The second light sprite is built from the first and then switched to animation 0, so
            // the top lights and the side lights animate differently.
            blinkSprites[1] = new Sprite(blinkSprites[0]);
            blinkSprites[1].setActive(true);
            blinkSprites[1].setAnimation(0);
        } catch (Exception e) {
        }
    }

    /**
     * Negative values are clamped to 0. Digits are drawn least significant first with TOP|RIGHT
     * anchoring, stepping 5 px left each time. For 345 at x = 180, this draws 5 at 180, 4 at 175
     * and 3 at 170. The string is used only to count the digits.
     */
    public static void drawRightAlignedNumber(Graphics graphics, int x, int y, int value) {
        if (value < 0) {
            value = 0;
        }
        int place = 1;
        String s;
        for (int length = (s = new StringBuffer().append(value).append("").toString()).length(); length > 0; length--) {
            graphics.drawImage(iconImages[value / place %
                            10], x, y, 24);
            place *= 10;
            x -= 5;
        }
    }

    /**
     * Negative values are clamped to 0. Digits are drawn most significant first with TOP|LEFT
     * anchoring, stepping 5 px right each time. For 120 at x = 187, this draws 1 at 187, 2 at 192
     * and 0 at 197.
     */
    public static void drawLeftAlignedNumber(Graphics graphics, int x, int y, int value) {
        if (value < 0) {
            value = 0;
        }
        String digits = new StringBuffer().append(value).append("").toString();
        for (int digit = 0; digit < digits.length(); digit++) {
            graphics.drawImage(iconImages[Integer.parseInt(digits.substring(digit, digit + 1))], x, y, 20);
            x += 5;
        }
    }

    /**
     * Draws a message box centred on y = 120 while dialogOpen is set. The wrapped lines are cached
     * in cachedItems until the dialog closes.
     */
    public final void drawDialog(Graphics graphics) {
        if (dialogOpen) {
            // The first open call only wraps message to 280 px and sizes the box (lines *
            // lineHeight + 10), then returns. The box therefore first appears on the next call.
            if (cachedItems == null) {
                cachedItems = TextUtil.wrapText(message, Fonts.font, 280, "~");
                dialogHeight = cachedItems.size() * lineHeight + 10;
                return;
            }
            // The box is built in layers: a dark outer fill, a light 1-px border, a dark inner
            // fill inset 3 px, and two dark vertical strips near the sides. The text is then drawn
            // in white.
            graphics.setColor(2892596);
            graphics.fillRect(15, 120 - dialogHeight / 2,
                            290, dialogHeight);
            graphics.setColor(15263214);
            graphics.fillRect(16, 120 - dialogHeight / 2 + 1,
                            288, dialogHeight - 2);
            graphics.setColor(2892596);
            graphics.fillRect(18, 120 - dialogHeight / 2 + 3,
                            284, dialogHeight - 6);
            graphics.fillRect(21, 120 - dialogHeight / 2 + 1,
                            2, dialogHeight - 2);
            graphics.fillRect(298, 120 - dialogHeight / 2 + 1,
                            2, dialogHeight - 2);
            graphics.setColor(16777215);
            graphics.drawImage(floorImages[12], 160 + dialogShift,
                            120 + dialogHeight / 2, 17);
            // The marker under the box bounces in a cycle: dialogShift rises to 2, falls to -2,
            // then rises again, one pixel per call.
            if (bounceDir == 0) {
                if (dialogShift < 2) {
                    dialogShift++;
                } else {
                    bounceDir = 1;
                }
            } else if (bounceDir == 1) {
                if (dialogShift > -2) {
                    dialogShift--;
                } else {
                    bounceDir = 0;
                }
            }
            for (int i1 = 0; i1 < cachedItems.size(); i1++) {
                graphics.drawString((String) cachedItems.elementAt(i1),
                                20, 120 - dialogHeight / 2 + i1 * lineHeight + 5, 20);
            }
        } else if (!hasNewItem) {
            // The cache is cleared only while closed and hasNewItem is false, so a new message is
            // not re-wrapped until such a call has happened.
            cachedItems = null;
        }
    }

    /**
     * Draws an eight-entry menu in two columns and four rows, where even indices form the left
     * column. The entry selected by selectedMenu sits columnCount px off its normal position.
     */
    public final void drawMenu(Graphics graphics) {
        // margin is the per-entry text index passed to drawPanel.
        switch (selectedMenu) {
            case 0:
                margin = 14;
                break;

            case 1:
                margin = 18;
                break;

            case 2:
                margin = 15;
                break;

            case 3:
                margin = 3;
                break;

            case 4:
                margin = 16;
                break;

            case 5:
                margin = 2;
                break;

            case 6:
                margin = 18;
                break;

            case 7:
                margin = 21;
                break;
        }
        // The first call only loads the menu images and returns without drawing, including when
        // loading fails. After that failure, doorImages stays non-null with null entries.
        if (doorImages == null) {
            doorImages = new Image[10];
            try {
                doorImages[0]
                                = Image.createImage("/kuaijie/guanlicaidan_03.png");
                doorImages[1]
                                = Image.createImage("/kuaijie/guanlicaidan_07.png");
                doorImages[2]
                                = Image.createImage("/kuaijie/guanlicaidan_09.png");
                doorImages[3]
                                = Image.createImage("/kuaijie/guanlicaidan_14.png");
                doorImages[4]
                                = Image.createImage("/kuaijie/guanlicaidan_16.png");
                doorImages[5]
                                = Image.createImage("/kuaijie/guanlicaidan_20.png");
                doorImages[6]
                                = Image.createImage("/kuaijie/guanlicaidan_22.png");
                doorImages[7]
                                = Image.createImage("/kuaijie/guanlicaidan_26.png");
                doorImages[8]
                                = Image.createImage("/kuaijie/guanlicaidan_29.png");
                doorImages[9] = Image.createImage("/kuaijie/dakuangzi.png");
                return;
            } catch (Exception exception) {
                return;
            }
        }
        // Entry 7 with isLoaded shows a box that drops 20 px per call for 10 calls, reaching y =
        // -75 + 200 - 45 = 80, instead of the grid.
        if (selectedMenu == 7 && isLoaded) {
            if (expandSteps < 10) {
                expandSteps++;
            }
            graphics.setColor(31, 25, 42);
            // The fill is 4 px larger than the 140x50 frame drawn over it.
            graphics.fillRect(90, -75 +
                            expandSteps * 20 - menuOffsetY, 144, 54);
            drawFrame(graphics, 0, -75 +
                            expandSteps * 20 - menuOffsetY, 140, 50, 0);
            graphics.drawImage(floorImages[16], 160, -50 +
                            expandSteps * 20 - menuOffsetY, 3);
            drawPanel(graphics, confirmed, 0, 3, margin);
            return;
        }
        expandSteps = 0;
        // A pending move waits until columnCount has eased back to 0 in steps of 2, and only then
        // changes selectedMenu modulo 8. For example, entry 1 with lastIndex 0 becomes (1 - 2 + 8)
        // % 8 = 7.
        if (lastIndex >= 0) {
            if (columnCount != 0) {
                if (columnCount > 0) {
                    columnCount -= 2;
                } else {
                    columnCount += 2;
                }
            } else {
                // Cases 0 and 1 jump a whole row (two entries), and cases 2 and 3 step a single
                // entry.
                switch (lastIndex) {
                    case 0:
                        selectedMenu = (selectedMenu - 2 +
                                        8) % 8;
                        break;

                    case 1:
                        selectedMenu = (selectedMenu + 2) % 8;
                        break;

                    case 2:
                        selectedMenu = (selectedMenu - 1 +
                                        8) % 8;
                        break;

                    case 3:
                        selectedMenu = (selectedMenu + 1 +
                                        8) % 8;
                        break;
                }
                lastIndex = -1;
            }
        }
        // Entry x is 97 + column * 125 + 2 * menuSlide * (2 * column - 1). At menuSlide 60 the
        // columns sit at -23 and 342, off-screen, and at 0 they sit at 97 and 222. Row y is 48 +
        // row * 44.
        for (int i1 = 0; i1 < 8; i1++) {
            if (selectedMenu != i1) {
                // The background image is drawn 7 px above the entry's own image.
                graphics.drawImage(doorImages[9], 57 +
                                i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 93 + i1 /
                                2 * 44 - menuOffsetY, 17);
                graphics.drawImage(doorImages[i1 + 1], 57 +
                                i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 100 + i1 /
                                2 * 44 - menuOffsetY, 17);
            } else {
                graphics.drawImage(doorImages[9], 57 +
                                columnCount + i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 93 +
                                i1 / 2 * 44 - menuOffsetY, 17);
                graphics.drawImage(doorImages[i1 + 1], 57 +
                                columnCount + i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 100 +
                                i1 / 2 * 44 - menuOffsetY, 17);
            }
        }

        drawPanel(graphics, confirmed, 0, 3, margin);
        // The four pulsing pointers around the selected entry appear only once the columns have
        // fully slid in. blinkStep (0 to 4) pushes each pointer outward.
        if (menuSlide <= 0) {
            drawSlotIcon(graphics, 0, 67 +
                            selectedMenu % 2 * 125 + columnCount - 10 + menuOffsetX, 96 +
                            selectedMenu / 2 * 44 - blinkStep - menuOffsetY);
            drawSlotIcon(graphics, 1, 67 +
                            selectedMenu % 2 * 125 - 48 + columnCount - 10 - blinkStep + menuOffsetX, 115 +
                            selectedMenu / 2 * 44 - menuOffsetY);
            drawSlotIcon(graphics, 2, 67 +
                            selectedMenu % 2 * 125 + 48 + blinkStep + columnCount - 10 + menuOffsetX, 115 +
                            selectedMenu / 2 * 44 - menuOffsetY);
            drawSlotIcon(graphics, 3, 67 +
                            selectedMenu % 2 * 125 + columnCount - 10 + menuOffsetX, 118 +
                            selectedMenu / 2 * 44 + blinkStep + 30 - menuOffsetY);
        }
        // blinkStep ping-pongs between 0 and 4, one step per call.
        if (blinkPhase == 0) {
            if (blinkStep < 4) {
                blinkStep++;
            } else {
                blinkPhase = 1;
            }
        } else if (blinkPhase == 1) {
            if (blinkStep > 0) {
                blinkStep--;
            } else {
                blinkPhase = 0;
            }
        }
        // confirmed slides the columns in, and clearing it slides them back out.
        if (confirmed) {
            if (menuSlide > 0) {
                menuSlide -= 10;
            }
        } else if (menuSlide < 60) {
            menuSlide += 10;
        }
        // While idle, the selected entry drifts toward the centre: left-column entries move to +10
        // and right-column entries to -10, 2 px per call.
        if (lastIndex == -1) {
            if (selectedMenu % 2 == 0) {
                if (columnCount < 10) {
                    columnCount += 2;
                }
            } else if (columnCount > -10) {
                columnCount -= 2;
            }
        }
    }

    /**
     * index 0-3 selects floorImages 6-9, drawn with BOTTOM|HCENTER anchoring at (x, y).
     */
    public final void drawSlotIcon(Graphics graphics, int index, int x, int y) {
        graphics.drawImage(floorImages[index + 6], x, y, 33);
    }

}
