/*
 * Draws a grid backpack and a scrolling stash list onto a 320 by 240 Graphics, and turns cursor
 * input into changes of placement state. Shared fields tie the paths together: cellHeight is a
 * slide-in offset that each paint call steps, bubbleCount selects a placed item, cursorY selects a
 * stash row, gridMode means a cell is being chosen, finished means the action menu is open, and
 * hoverCol opens the quick-bar picker. confirm moves between these states. Its move action removes
 * an item and enters gridMode, and a later confirm calls placeItem, which checks canPlace and then
 * writes into boardGrid and the player's parallel vectors. Paint methods must run every frame
 * because they also advance the slide and arrow animations.
 */
package unnamed;
import java.util.Hashtable;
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
    private boolean assetsReady;
    /**
     * Rows and columns of the backpack board for each stage, indexed by player.stage - 1: stage 1
     * is 4 by 4 and stage 3 is 6 by 6, so stage must be 1 to 3.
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
     * Occupancy of the board, sized from the stage-1 entry as 4 by 4; zero is free, and placeItem
     * writes an item's kind + 1 into each cell its shape fills.
     */
    int[][] boardGrid = new int[gridSizes[0][0]][gridSizes[0][1]];
    /**
     * Used throughout as the side length in pixels of a backpack cell, 25, rather than as an
     * offset.
     */
    private int boardOffsetX = 25;
    /**
     * Board top before sliding; paintBackpack resets it to 110 or 100 depending on mode.
     */
    private int boardOffsetY = 110;
    Image[] boxImages;
    /**
     * Index into player.items of the selected placed item; placeItem sets it to the old size so
     * the new item becomes selected.
     */
    int bubbleCount;
    int offsetX = 0;
    int deadCount = 0;
    /**
     * True while an existing item is being moved (confirm action 3), so placeItem does not set
     * deadCount for that placement.
     */
    boolean active2;

    private Image[] actionIcons;
    /**
     * With 0 all five actions are listed; with 1 the first is hidden and visible row i maps to
     * action i + 1.
     */
    private int menuOffset;
    /**
     * Visible stash rows and cells per row.
     */
    int[] gridDims = {
        4, 4
    };
    private int cellSpan = 24;
    /**
     * Slide offset stepped by 20 per frame toward 0 when shown and back to 60 when hidden; boards
     * are drawn 3 times this far up, so 60 puts them 180 pixels above their resting y.
     */
    private int cellHeight = 60;
    /**
     * First stash row shown; cursorY is the selected stash row and indexes player.itemTypes and
     * player.values.
     */
    int cursorX;
    int cursorY;
    boolean gridMode;
    int fireCooldown = 0;
    private Sprite boss;
    Sprite dialogBox;
    /**
     * Only element 4 is read here, giving a fixed 2-pixel shift.
     */
    private int[] bobOffsets = {
        0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1
    };
    public boolean canEquip;
    public boolean dirty2;

    /**
     * Board cell index row * columns + column used as the top-left of the held item's shape.
     */
    public int gridCursor;
    /**
     * Count passed to placeItem when a placement is confirmed.
     */
    public int amount = 1;
    boolean finished;
    /**
     * Highlighted menu row, counted from the first visible action.
     */
    private int actionIndex = -1;

    public boolean dialogOpen;
    public String message;
    boolean confirmed = false;

    public static Image[] iconImages;
    public Image[] floorImages;
    Image[] buffIcons;
    Image[] debuffIcons;

    private Image[] bulletImages;
    public boolean active3;
    public int currentStep = 0;
    public Hashtable itemTable;
    private int animTick;
    /**
     * Two quick-bar slots; equipped holds an item kind and learned its quickIcon, which picks the
     * bullet image drawn in the slot; -1 marks an empty slot.
     */
    public int[] equipped = {
        -1, -1
    };
    public int[] learned = {
        -1, -1
    };
    /**
     * hoverCol 1 means the quick-bar slot picker is open, and hoverRow picks slot 0 or 1 within
     * it.
     */
    private int hoverRow;
    private int hoverCol;
    private int animTick2;
    private int[] iconBobOffsets = {
        0, 0, 1, 1, 2, 2, 1, 1
    };
    int lastAction = -1;

    /**
     * Draws the backpack: the side sliders and title slide in with cellHeight, then the board
     * grid, the placed items with counts, the held item's outline while gridMode is on, the action
     * menu while finished is set, the scrolling name and description of the selection, and the
     * quick-bar picker when it is open. mode 0 shows all five actions with the board at y 110; any
     * other mode hides the first action and lifts the board to 100.
     */
    public final void paintBackpack(Graphics graphics, int mode, boolean show) {
        if (boxImages == null) {
            loadBoxImages();
        }
        drawBackground(graphics, show, 5, 3, -1);
        drawSlider(graphics, 18 - cellHeight, 51, 97, 1);
        drawSlider(graphics, 18 - cellHeight, 66, 97, 1);
        drawSlider(graphics, 302 + cellHeight, 51, 96, 2);
        drawSlider(graphics, 302 + cellHeight, 66, 96, 2);
        for (int i = 0; i < 2; i++) {
            // Slider length shrinks by 13 per stage: 85 at stage 1, 72 at stage 2, 59 at stage 3.
            drawSlider(graphics, 18 - cellHeight - offsetX, 121 + i * 60, 85 - 13 * (player.stage - 1), 1);
            drawSlider(graphics, 18 - cellHeight - offsetX, 136 + i * 60, 85 - 13 * (player.stage - 1), 1);
            drawSlider(graphics, 302 + cellHeight + offsetX, 121 + i * 60, 85 - 13 * (player.stage - 1), 2);
            drawSlider(graphics, 302 + cellHeight + offsetX, 136 + i * 60, 85 - 13 * (player.stage - 1), 2);
        }
        graphics.drawImage(boxImages[11], 160, 45 - cellHeight, 17);
        graphics.drawImage(boxImages[0], 160, 52 - cellHeight, 17);
        if (mode == 0) {
            boardOffsetY = 110;
            menuOffset = 0;
            graphics.drawImage(boxImages[12], 160 + bobOffsets[4 % bobOffsets.length], boardOffsetY - 19, 17);
        } else {
            menuOffset = 1;
            boardOffsetY = 100;
        }
        // Clip to x 25..295 so the board and items do not draw over the side frames while sliding.
        graphics.setClip(25, 0, 270, 240);
        drawGrid(graphics, 0, boardOffsetY - cellHeight * 3, gridSizes[player.stage - 1][0],
                gridSizes[player.stage - 1][1], offsetX);
        graphics.setClip(25, 0, 270, 240);
        drawBorder(graphics, 0, boardOffsetY - cellHeight * 3, gridSizes[player.stage - 1][1] * boardOffsetX,
                gridSizes[player.stage - 1][0] * boardOffsetX, offsetX);
        // The step happens after drawing, so the frame just painted still uses the previous
        // offset; 60 becomes 40, 20 and then 0 over three shown frames.
        if (show) {
            if (cellHeight > 0) {
                cellHeight -= 20;
            }
        } else if (cellHeight < 60) {
            cellHeight += 20;
        }
        for (int i = 0; i < player.items.size(); i++) {
            // The highlight is drawn before the icon so the icon sits on top; it is skipped while
            // placing so only the held item is marked.
            if (bubbleCount == i && !gridMode) {
                drawHighlight(player.items, player.positions, graphics, i);
            }
            Item item = (Item) player.items.elementAt(i);
            int columns = gridSizes[player.stage - 1][0];
            // Positions and counts are kept as strings in the vectors and parsed back here.
            int position = Integer.parseInt("" + player.positions.elementAt(i));
            // With 4 columns the board starts at (320 - 100) / 2 = 110; position 6 is column 2,
            // row 1, giving x 160 and y board top + 25, before the per-kind offset.
            int x = (320 - columns * boardOffsetX) / 2 + boardOffsetX * (position % columns) + offsetX
                    + kindOffsets[item.kind][0];
            int y = boardOffsetY - cellHeight * 3 + boardOffsetX * (position / columns) + kindOffsets[item.kind][1];
            graphics.drawImage(buffIcons[item.iconIndex], x, y, 20);
            drawCount(graphics, Integer.parseInt("" + player.counts.elementAt(i)),
                    x + buffIcons[item.iconIndex].getWidth() - 10,
                    y + buffIcons[item.iconIndex].getHeight() - 10);
        }
        if (gridMode) {
            drawHighlight(player.itemTypes, null, graphics, cursorY);
            Item item = (Item) player.itemTypes.elementAt(cursorY);
            int columns = gridSizes[player.stage - 1][0];
            graphics.drawImage(buffIcons[item.iconIndex],
                    (320 - columns * boardOffsetX) / 2 + boardOffsetX * (gridCursor % columns) + offsetX
                    + offsetX + kindOffsets[item.kind][0],
                    boardOffsetY - cellHeight * 3 + boardOffsetX * (gridCursor / columns) + kindOffsets[item.kind][1],
                    20);
        }
        if (finished) {
            // Icons load once; if loading fails the trace is printed and later entries may stay
            // null.
            if (actionIcons == null) {
                // action menu: put in, use, equip, move, cancel
                try {
                    actionIcons = new Image[5];
                    actionIcons[0] = Image.createImage("/box/fangru.png");
                    actionIcons[3] = Image.createImage("/box/yidong.png");
                    actionIcons[2] = Image.createImage("/box/zhuangbei.png");
                    actionIcons[1] = Image.createImage("/box/shiyong.png");
                    actionIcons[4] = Image.createImage("/box/quxiao.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            graphics.setColor(31, 25, 42);
            // Rows are 25 pixels apart from y 80, and the icon index i + menuOffset keeps each
            // row's picture matched to its action number.
            for (int i = 0; i < actionIcons.length - menuOffset; i++) {
                graphics.fillRect(125, 80 + i * 25, 75, 18);
                drawBorder(graphics, 0, 80 + i * 25, 70, 16, 0);
                if (actionIndex == i) {
                    // Only the highlighted row gets the two arrows, which wobble outward by
                    // iconBobOffsets as animTick2 cycles through 0..7.
                    graphics.drawImage(iconImages[17], 130 - iconBobOffsets[animTick2], 80 + i * 25 + 3, 17);
                    graphics.drawImage(iconImages[16], 190 + iconBobOffsets[animTick2], 80 + i * 25 + 3, 17);
                    if (animTick2 < iconBobOffsets.length - 1) {
                        animTick2++;
                    } else {
                        animTick2 = 0;
                    }
                }
                graphics.drawImage(actionIcons[i + menuOffset], 160, 80 + i * 25 + 3, 17);
            }
        }
        graphics.setClip(0, 0, 320, 240);
        // Guard against an empty list or a stale selection before reading the selected item's
        // text.
        if (player.items.size() > 0 && bubbleCount < player.items.size()) {
            drawScrollingText(graphics,
                    ((Item) player.items.elementAt(bubbleCount)).name + ":"
                    + ((Item) player.items.elementAt(bubbleCount)).description, 58, 238, 116);
        }
        // quick-bar slot picker
        if (hoverCol == 1) {
            // Two slot frames at x 90 and 114; the dialogBox sprite marks the slot chosen by
            // hoverRow, and a filled slot shows its bullet image.
            graphics.drawImage(iconImages[13], 90, 90, 20);
            if (hoverRow == 0) {
                GameApp.game.hud.dialogBox.paint(graphics, 102, 102);
                GameApp.game.hud.dialogBox.update();
            }
            if (learned[0] >= 0) {
                graphics.drawImage(bulletImages[learned[0]], 94, 94, 20);
            }
            graphics.drawImage(iconImages[1], 105, 104, 20);
            graphics.drawImage(iconImages[13], 114, 90, 20);
            if (hoverRow == 1) {
                GameApp.game.hud.dialogBox.paint(graphics, 126, 102);
                GameApp.game.hud.dialogBox.update();
            }
            if (learned[1] >= 0) {
                graphics.drawImage(bulletImages[learned[1]], 118, 94, 20);
            }
            graphics.drawImage(iconImages[3], 129, 104, 20);
        }
    }

    /**
     * Draws the stash as a scrolling list of gridDims[0] rows starting at cursorX, each row of
     * gridDims[1] cells carrying an item icon and its remaining count from player.values, plus a
     * selected/total counter and the boss sprite as the row cursor. It slides with cellHeight the
     * same way as the backpack and shows the selected entry's text underneath.
     */
    public final void paintStash(Graphics graphics, boolean show) {
        if (boxImages == null) {
            loadBoxImages();
        }
        drawBackground(graphics, show, 5, 3, -1);
        boardOffsetY = 110;
        drawSlider(graphics, 18 - cellHeight, 51, 97, 1);
        drawSlider(graphics, 18 - cellHeight, 66, 97, 1);
        drawSlider(graphics, 302 + cellHeight, 51, 96, 2);
        drawSlider(graphics, 302 + cellHeight, 66, 96, 2);
        for (int i = 0; i < 2; i++) {
            drawSlider(graphics, 18 - cellHeight + fireCooldown, 121 + i * 60, 82, 1);
            drawSlider(graphics, 18 - cellHeight + fireCooldown, 136 + i * 60, 82, 1);
            drawSlider(graphics, 302 + cellHeight - fireCooldown, 121 + i * 60, 82, 2);
            drawSlider(graphics, 302 + cellHeight - fireCooldown, 136 + i * 60, 82, 2);
        }
        graphics.drawImage(floorImages[10], 160, 45 - cellHeight, 17);
        graphics.drawImage(boxImages[1], 160, 52 - cellHeight, 17);
        graphics.drawImage(boxImages[12], 160 + bobOffsets[4 % bobOffsets.length], boardOffsetY - 19, 17);
        drawLeftAlignedNumber(graphics, 164, 72 - cellHeight, player.itemTypes.size());
        // Shows cursorY + 1 right-aligned and the list size left-aligned around a separator icon
        // at x 157, so row 0 of 7 reads as 1 and 7.
        drawRightAlignedNumber(graphics, 157, 72 - cellHeight, cursorY + 1);
        graphics.drawImage(iconImages[10], 157, 72 - cellHeight, 20);
        graphics.setColor(16777215);
        graphics.setClip(25, 0, 270, 240);
        for (int row = cursorX; row < cursorX + gridDims[0]; row++) {
            for (int col = 0; col < gridDims[1]; col++) {
                graphics.drawImage(boxImages[8], (320 - gridDims[1] * cellSpan) / 2 + cellSpan * col + fireCooldown,
                        boardOffsetY - cellHeight * 3 + cellSpan * (row - cursorX), 20);
                graphics.drawLine((320 - gridDims[1] * cellSpan) / 2 - 3 + cellSpan * col + fireCooldown,
                        boardOffsetY - cellHeight * 3 + cellSpan * (row - cursorX),
                        (320 - gridDims[1] * cellSpan) / 2 + cellSpan * col + cellSpan + fireCooldown + 6,
                        boardOffsetY - cellHeight * 3 + cellSpan * (row - cursorX));
            }
            // Rows past the end of the list draw only empty cells.
            if (player.itemTypes.size() > row) {
                graphics.drawImage(debuffIcons[((Item) player.itemTypes.elementAt(row)).iconIndex],
                        69 + fireCooldown + 40, boardOffsetY - cellHeight * 3 + cellSpan * (row - cursorX) + 5, 20);
                drawCount(graphics, Integer.parseInt(player.values.elementAt(row) + ""),
                        70 + fireCooldown + debuffIcons[((Item) player.itemTypes.elementAt(row)).iconIndex].getWidth()
                        + 40,
                        boardOffsetY - cellHeight * 3 + cellSpan * (row - cursorX) + 7);
            }
        }
        drawBorder(graphics, 0, boardOffsetY - cellHeight * 3, gridDims[1] * cellSpan + 6, gridDims[0] * cellSpan,
                fireCooldown);
        // The cursor's row on screen is cursorY - cursorX; with cursorY 5, cursorX 3 and the panel
        // slid in, y = 110 + 13 + 48 = 171.
        boss.paint(graphics, (320 - gridDims[1] * cellSpan) / 2 + fireCooldown + 49,
                boardOffsetY + 13 - cellHeight * 3 + cellSpan * (cursorY - cursorX));
        boss.update();
        if (show) {
            if (cellHeight > 0) {
                cellHeight -= 20;
            }
        } else if (cellHeight < 60) {
            cellHeight += 20;
        }
        graphics.setClip(0, 0, 320, 240);
        if (player.itemTypes.size() > 0) {
            drawScrollingText(graphics,
                    ((Item) player.itemTypes.elementAt(cursorY)).name + ":"
                    + ((Item) player.itemTypes.elementAt(cursorY)).description, 58, 238, 116);
        }
    }

    /**
     * Frames a width-by-height box centered horizontally, with its left edge at (320 - width) / 2
     * + dx + shift. Side and top/bottom strips are tiled every 10 pixels under clips that cut off
     * the last tile's overhang, then the clip is reset and the four corner images go on top. For
     * the menu width of 70 the left edge is 125, which lines up with the menu's fillRect.
     */
    public final void drawBorder(Graphics graphics, int dx, int y, int width, int height, int shift) {
        if (boxImages == null) {
            loadBoxImages();
        }
        graphics.setClip((320 - width) / 2 - 5 + dx + shift, y - 5, width + 10, height + 5);
        for (int i = 0; i < height; i += 10) {
            graphics.drawImage(boxImages[2], (320 - width) / 2 - 5 + shift + dx, y + i, 20);
            graphics.drawImage(boxImages[2], (320 - width) / 2 + width + 1 + shift + dx, y + i, 20);
        }
        graphics.setClip((320 - width) / 2 + dx + shift, 0, width, 240);
        for (int i = 0; i < width; i += 10) {
            graphics.drawImage(boxImages[3], (320 - width) / 2 + i + shift + dx, y - 5, 20);
            graphics.drawImage(boxImages[3], (320 - width) / 2 + i + shift + dx, y + height + 1, 20);
        }
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(boxImages[7], (320 - width) / 2 - 5 + shift + dx, y - 5, 20);
        graphics.drawImage(boxImages[6], (320 - width) / 2 + width + shift + dx, y - 5, 20);
        graphics.drawImage(boxImages[4], (320 - width) / 2 - 5 + shift + dx, y + height, 20);
        graphics.drawImage(boxImages[5], (320 - width) / 2 + width + shift + dx, y + height, 20);
    }

    /**
     * Draws a rows by cols block of cell tiles, each boardOffsetX pixels square with an outline,
     * centered from rows * boardOffsetX; the backpack boards are square, so rows equals cols
     * there.
     */
    public final void drawGrid(Graphics graphics, int dx, int y, int rows, int cols, int shift) {
        graphics.setColor(197, 192, 202);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.drawImage(boxImages[8], (320 - rows * boardOffsetX) / 2 + boardOffsetX * col + shift + dx,
                        y + boardOffsetX * row, 20);
                graphics.drawRect((320 - rows * boardOffsetX) / 2 + boardOffsetX * col + shift + dx,
                        y + boardOffsetX * row, boardOffsetX, boardOffsetX);
            }
        }
    }

    /**
     * In gridMode, moves the held item up one row unless it is already in the top row: with 4
     * columns, cell 5 becomes 1 and cell 2 stays. With the menu open, steps up and wraps to the
     * last visible action. Otherwise selects the previous placed item, wrapping to the last; with
     * no items this sets bubbleCount to -1. Changing the selection clears lastAction.
     */
    public final void moveUp() {
        if (gridMode) {
            if (gridCursor >= gridSizes[player.stage - 1][0]) {
                gridCursor -= gridSizes[player.stage - 1][0];
            }
        } else {
            if (finished) {
                if (actionIndex > 0) {
                    actionIndex--;
                    return;
                }
                actionIndex = 4 - menuOffset;
                return;
            }
            if (bubbleCount > 0) {
                bubbleCount--;
            } else {
                bubbleCount = player.items.size() - 1;
            }
            lastAction = -1;
        }
    }

    /**
     * In gridMode a move down is allowed only while the current row plus the item's height (shape
     * value 0) stays below the column count. On a 4 by 4 board a 2-high item at row 1 moves to row
     * 2 (1 + 2 < 4) and stops there, covering rows 2 and 3. The menu and selection paths mirror
     * moveUp, wrapping the other way.
     */
    public final void moveDown() {
        if (gridMode) {
            if (gridCursor / gridSizes[player.stage - 1][0] + shapeValue(player.itemTypes, cursorY, 0)
                    < gridSizes[player.stage - 1][0]) {
                gridCursor += gridSizes[player.stage - 1][0];
            }
        } else {
            if (finished) {
                if (actionIndex < 4 - menuOffset) {
                    actionIndex++;
                    return;
                }
                actionIndex = 0;
                return;
            }
            if (bubbleCount < player.items.size() - 1) {
                bubbleCount++;
            } else {
                bubbleCount = 0;
            }
            lastAction = -1;
        }
    }

    /**
     * Ignored while the action menu is open. In the quick-bar picker it toggles between the two
     * slots. In gridMode it steps left unless the cursor is in column 0; otherwise it selects the
     * previous item with wraparound.
     */
    public final void moveLeft() {
        if (finished) {
            return;
        }
        if (hoverCol == 1) {
            if (hoverRow > 0) {
                hoverRow--;
                return;
            }
            hoverRow = 1;
            return;
        }
        if (gridMode) {
            if (gridCursor % gridSizes[player.stage - 1][1] != 0) {
                gridCursor--;
            }
        } else {
            if (bubbleCount > 0) {
                bubbleCount--;
            } else {
                bubbleCount = player.items.size() - 1;
            }
            lastAction = -1;
        }
    }

    /**
     * The gridMode step is allowed while column + item width (shape value 1) stays below the board
     * width: a 3-wide item on a 4-wide board moves from column 0 to 1 and stops, covering columns
     * 1 to 3.
     */
    public final void moveRight() {
        if (finished) {
            return;
        }
        if (hoverCol == 1) {
            if (hoverRow < 1) {
                hoverRow++;
                return;
            }
            hoverRow = 0;
            return;
        }
        if (gridMode) {
            if (gridCursor % gridSizes[player.stage - 1][1] + shapeValue(player.itemTypes, cursorY, 1)
                    < gridSizes[player.stage - 1][1]) {
                gridCursor++;
            }
        } else {
            if (bubbleCount < player.items.size() - 1) {
                bubbleCount++;
            } else {
                bubbleCount = 0;
            }
            lastAction = -1;
        }
    }

    /**
     * Places the selected stash entry with its top-left at cell and returns true only if canPlace
     * accepts it. The shape is read through shapeValue: index 0 is height, 1 is width, and from 2
     * a row-major mask of width * height. On success it marks boardGrid, appends the item, count
     * and cell to the player's parallel vectors, and takes count from the stash.
     */
    public final boolean placeItem(int cell, int count) {
        boolean placed = false;
        hoverCol = 0;
        if (canPlace(player.itemTypes, cursorY, cell)) {
            gridMode = false;
            int width = shapeValue(player.itemTypes, cursorY, 1);
            int height = shapeValue(player.itemTypes, cursorY, 0);
            int mark = ((Item) player.itemTypes.elementAt(cursorY)).kind + 1;
            bubbleCount = player.items.size();
            for (int col = 0; col < width; col++) {
                for (int row = 0; row < height; row++) {
                    if (shapeValue(player.itemTypes, cursorY, 2 + row * width + col) != 0) {
                        // Only mask cells that are non-zero are marked; on a 4-wide board cell 5
                        // anchors at row 1, column 1, so a full 2 by 2 shape fills rows 1-2,
                        // columns 1-2.
                        boardGrid[row + cell / gridSizes[player.stage - 1][0]]
                                [col + cell % gridSizes[player.stage - 1][0]] = mark;
                    }
                }
            }
            GameModel model = player;
            int index = cursorY;
            // With an empty stash list the entry comes from itemTable, keyed by cursorY as an
            // Integer.
            if (model.itemTypes.size() == 0) {
                BaseItem entry = (BaseItem) GameApp.game.hud.itemTable.get(Integer.valueOf("" + index));
                model.items.addElement(entry);
                model.counts.addElement("" + count);
                model.positions.addElement("" + cell);
            } else {
                BaseItem entry = (BaseItem) model.itemTypes.elementAt(index);
                model.items.addElement(entry);
                model.counts.addElement("" + count);
                model.positions.addElement("" + cell);
                int stock = Integer.parseInt("" + model.values.elementAt(index));
                // Stock 3 with count 1 leaves "2"; when count covers the stock the entry and its
                // value are removed together so both vectors stay aligned.
                if (stock <= count) {
                    model.itemTypes.removeElementAt(index);
                    model.values.removeElementAt(index);
                } else {
                    model.values.setElementAt("" + (stock - count), index);
                }
            }
            if (!active2) {
                deadCount = 1;
            }
            placed = true;
            active2 = false;
            // Moving the stash selection and scroll up by one keeps them in range after the
            // removal of an entry.
            if (cursorY > 0) {
                cursorY--;
                if (cursorX > 0) {
                    cursorX--;
                }
            }
        }
        return placed;
    }

    /**
     * Handles the confirm key by state in priority order: quick-bar slot choice, placement in
     * gridMode, opening the action menu, then running the chosen action. Results are reported by
     * setting dialogOpen with either a message or a gameScreen.endReason code.
     */
    public final void confirm() {
        if (hoverCol == 1) {
            int icon = ((Item) player.items.elementAt(bubbleCount)).quickIcon;
            boolean taken = false;
            // The same quickIcon may not sit in the other slot; assigning it again to the slot it
            // already occupies is allowed.
            for (int i = 0; i < learned.length; i++) {
                if (i != hoverRow && learned[i] == icon) {
                    taken = true;
                }
            }
            if (taken) {
                dialogOpen = true;
                message = "\u8be5\u9053\u5177\u5df2\u5728\u5feb\u6377\u680f\uff01";
            } else {
                learned[hoverRow] = icon;
                equipped[hoverRow] = ((Item) player.items.elementAt(bubbleCount)).kind;
            }
            hoverCol = 0;
            return;
        }
        if (gridMode) {
            placeItem(gridCursor, amount);
            return;
        }
        // The menu opens only if at least one item is placed, and it starts on the first visible
        // row.
        if (!finished && player.positions.size() > 0) {
            finished = true;
            actionIndex = 0;
            return;
        }
        if (finished) {
            // Adding menuOffset turns the visible row into the action number, so cases follow the
            // icon order: 0 put in, 1 use, 2 equip, 3 move, 4 cancel. At currentStep 30 every
            // action except equip stops and sets endReason 9.
            switch (actionIndex + menuOffset) {
                case 0:
                    if (currentStep == 30) {
                        dialogOpen = true;
                        GameApp.game.gameScreen.endReason = 9;
                        break;
                    }
                    // Cells are cleared before removePlaced runs, while the entry at bubbleCount
                    // still exists.
                    clearItemCells(bubbleCount);
                    player.removePlaced(bubbleCount);
                    break;
                case 1:
                    {
                        if (currentStep == 30) {
                            dialogOpen = true;
                            GameApp.game.gameScreen.endReason = 9;
                            break;
                        }
                        // Kind 5 is used only when canEquip is set, and its use also hides the
                        // game screen menu; other kinds are used at once and the selection returns
                        // to 0.
                        if (((Item) player.items.elementAt(bubbleCount)).kind == 5) {
                            if (canEquip) {
                                dirty2 = true;
                                confirmed = false;
                                GameApp.game.gameScreen.menuVisible = false;
                                player.useItem(((Item) player.items.elementAt(bubbleCount)).kind, true);
                            }
                            break;
                        }
                        player.useItem(((Item) player.items.elementAt(bubbleCount)).kind, true);
                        bubbleCount = 0;
                        break;
                    }
                case 2:
                    {
                        // 1 marks a quick-bar item, 2 and up a weapon
                        int equipType = ((Item) player.items.elementAt(bubbleCount)).equipType;
                        if (equipType > 0) {
                            if (equipType == 1) {
                                hoverCol = 1;
                                break;
                            }
                            // Weapon equipType values start at 2, so equipType 3 is weapon 1;
                            // choosing the weapon already held only reports it, and before step 33
                            // both paths set endReason 13 in place of a message.
                            if (equipType == player.weaponIndex + 2) {
                                dialogOpen = true;
                                if (currentStep < 33) {
                                    GameApp.game.gameScreen.endReason = 13;
                                    break;
                                }
                                message = "\u8be5\u6b66\u5668\u5df2\u88c5\u5907\uff01";
                                break;
                            }
                            dialogOpen = true;
                            player.weaponIndex = equipType - 2;
                            // The new weapon's current and maximum value both come from column 1
                            // of its weaponStats row.
                            player.weaponValue = player.weaponStats[player.weaponIndex][1];
                            player.weaponMaxValue = player.weaponValue;
                            if (currentStep < 33) {
                                GameApp.game.gameScreen.endReason = 13;
                                break;
                            }
                            message = "\u8be5\u6b66\u5668\u88c5\u5907\u6210\u529f";
                            break;
                        }
                        dialogOpen = true;
                        message = "\u8be5\u9053\u5177\u4e0d\u80fd\u88c5\u5907\u5728\u5feb\u6377\u680f\uff01";
                        break;
                    }
                case 3:
                    if (currentStep == 30) {
                        dialogOpen = true;
                        GameApp.game.gameScreen.endReason = 9;
                        break;
                    }
                    // The cursor starts at the item's old cell, so the held outline appears where
                    // the item was.
                    gridCursor = Integer.parseInt("" + player.positions.elementAt(GameApp.game.hud.bubbleCount));
                    clearItemCells(bubbleCount);
                    player.removePlaced(bubbleCount);
                    active2 = true;
                    gridMode = true;
                    break;
                case 4:
                    if (currentStep == 30) {
                        dialogOpen = true;
                        GameApp.game.gameScreen.endReason = 9;
                    }
                    break;
                default:
                    break;
            }
            // The menu closes after any action, including one blocked by the step 30 check.
            finished = false;
        }
    }

    /**
     * Returns false if any filled mask cell of the shape, anchored at cell, lands on a non-zero
     * board cell, or if a board index leaves the array, which throws and is caught. Mask cells
     * that are zero are never tested, so empty corners of a shape may overlap other items or hang
     * past the edge.
     */
    private boolean canPlace(Vector items, int index, int cell) {
        int width = shapeValue(items, index, 1);
        int height = shapeValue(items, index, 0);
        for (int col = 0; col < width; col++) {
            for (int row = 0; row < height; row++) {
                int filled = shapeValue(items, index, 2 + row * width + col);
                // cells outside the board count as blocked
                try {
                    if (filled == 0 || boardGrid[row + cell / gridSizes[player.stage - 1][0]]
                            [col + cell % gridSizes[player.stage - 1][0]] == 0) {
                        continue;
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }
}
