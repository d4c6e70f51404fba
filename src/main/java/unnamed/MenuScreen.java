/*
 * Runs the title menu. The constructor restores settings flags from storage record 3, loads the
 * item images and starts track 0. handleKey moves selectedIndex around the item list with
 * wrap-around; on confirm it only clears menuOpen. paint draws the scene and drives all menu
 * motion: while menuOpen is false, slideOffset carries the panels and title out of view, and once
 * Hud.panelSlideEnded is also set the chosen item runs and menuOpen is reset. That item may load
 * the saved game from record 2. update only advances the player sprite and the one-shot selection
 * sprite. isFullVersion selects a menu with an extra item 0, which shifts every other item by one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

// 主菜单界面
public final class MenuScreen implements GameScreen {  

    /**
     * Index into menuTextImages. handleKey keeps it between 0 and the last item, and paint uses it
     * both for the label and for the action it runs.
     */
    int selectedIndex;            
    private Font font;            
    private GameModel player;   
    private Graphics graphics; 
    /**
     * True while the menu is shown or sliding in; false from a confirm key until paint has run the
     * chosen action.
     */
    private boolean menuOpen;     
    private Sprite sprite;       
    /**
     * True while the selection sprite plays after a left or right key; update clears it after
     * frame 5.
     */
    private boolean animating;    
    /**
     * How far the panels are pushed off-screen: 60 is fully out and 0 fully in. paint moves it 10
     * per frame, so a slide takes 6 frames.
     */
    private int slideOffset;      
    /**
     * Twelve vertical offsets the title steps through, one per paint, rising to 3 pixels and back.
     */
    private int[] titleBobOffsets;
    private int titleBobIndex;    
    /**
     * 0 while bobAmount grows, 1 while it shrinks.
     */
    private int bobDirection;     
    /**
     * Pixels by which the two slot icons spread apart, swinging between 0 and 4.
     */
    private int bobAmount;        
    private Image[] titleImages;  
    Image[] menuTextImages;               
    /**
     * Selects the seven-item menu with item 0 over the six-item one; set in loadMenuText.
     */
    private boolean isFullVersion;       

    public MenuScreen() {
        font = Fonts.font;
        font.getHeight();
        menuOpen = true;
        slideOffset = 60;
        titleBobOffsets = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 };
        player = GameMain.instance.hud.player;
        try {
            // 读取存档
            byte[] data = GameMain.instance.storage.readRecord(3);
            if (new String(data, 0, data.length)
                    .equals("0")) {
                ;
            } else {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                // The first two stored booleans are read and dropped so the following seven land
                // on the right fields; this order must match how the record is written.
                dis.readBoolean();
                dis.readBoolean();
                GameMain.instance.hud.visible = dis.readBoolean();
                GameMain.instance.hud.enabled = dis.readBoolean();
                GameMain.instance.hud.dirty = dis.readBoolean();
                GameMain.instance.hud.active = dis.readBoolean();
                GameMain.instance.hud.enabled2 = dis.readBoolean();
                GameMain.instance.hud.changed = dis.readBoolean();
                GameMain.instance.hud.soundEnabled = dis
                        .readBoolean();
            }
        } catch (Exception e) {
            ;
        }
        player.setSpriteSize();
        try {
            loadMenuText();
            titleImages = new Image[3];
            titleImages[0] = Image
                    .createImage("/guanka1/beijing.png");
            titleImages[2] = Image
                    .createImage("/menu/biaoti.png");
            sprite = new Sprite(
                    "/sprite/caidanxiaoguo.sprite",
                    "/sprite/caidanxiaoguo.png");
            // The selection sprite stays fixed at 156,190 and is shown only while animating.
            sprite.setPosition(156, 190);
        } catch (Exception e) {
        }
        GameMain.instance.music.playTrack(0); // 播放背景音乐
    }

    // 处理按键事件：左/右/确认
    public final void handleKey(int keyCode) {
        switch (keyCode) {
        default:
            break;
        case -3: // 左
        case 102:
            // Left wraps from the first item to the last (6 on the seven-item menu), and right
            // wraps from the last item to 0.
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = menuTextImages.length - 1;
            }
            // Only a sprite that is not already playing is started, so quick presses let a running
            // one finish from its current frame.
            if (!animating) {
                animating = true;
                sprite.setVisible(animating);
            }
            break;

        case -4: // 右
        case 104:
            if (selectedIndex < menuTextImages.length - 1) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }
            if (!animating) {
                animating = true;
                sprite.setVisible(animating);
            }
            break;

        case -5: // 确认
        case -6:
        case 103:
            // Only flags the choice; the action runs in paint once Hud.panelSlideEnded is set.
            menuOpen = false;
            break;
        }
    }

    public final void update() {
        // handleAction(3) runs on every update and again in paint, keeping the player figure
        // behind the menu in the same action.
        player.handleAction(3);
        player.playerSprite.nextFrame();
        if (animating) {
            sprite.nextFrame();
            // The selection sprite plays frames 0 to 4 once, then is rewound and hidden.
            if (sprite.getFrame() >= 5) {
                animating = false;
                sprite.setFrame(0);
                sprite.setVisible(animating);
            }
        }
    }

    // 注意：menuOpen=false 表示选择已确认完成
    public final void paint(Graphics g) {
        graphics = g;
        GameMain.instance.hud.drawScrollBackground(graphics);
        // Clips to the 320 by 240 screen after the scrolling background is drawn.
        graphics.setClip(0, 0, 320, 240);
        // The player stands at x 160, at a height set by 4 cells above the bottom edge plus 30; a
        // cellHeight of 40 would give y 110.
        player.playerSprite.setPosition(160,
                240
                        - 4
                        * player.cellHeight + 30);
        player.handleAction(3);
        GameMain.instance.hud.startEffect(false);
        GameMain.instance.hud.paintEffect(graphics);
        player.playerSprite.paint(graphics);
        // With slideOffset at 0 the left sliders sit at x 18 and the right ones at 302; at 60 they
        // are at -42 and 362, outside the 320-pixel screen.
        Hud.drawSlider(g, 18 - slideOffset, 248, 57, 1);
        Hud.drawSlider(g, 18 - slideOffset, 263, 57, 1);
        Hud.drawSlider(g, 302 + slideOffset, 248, 56, 2);
        Hud.drawSlider(g, 302 + slideOffset, 263, 56, 2);
        graphics
                .drawImage(
                        GameMain.instance.hud.uiImages[10],
                        160,
                        200 + slideOffset, 33);
        // The counter shows selectedIndex + 1 right-aligned and the item total left-aligned on
        // either side of an icon at x 157, for example 3 and 7 on the third of seven items. All of
        // it drops with slideOffset.
        Hud.drawLeftAlignedNumber(graphics, 164,
                191 + slideOffset,
                menuTextImages.length);
        Hud.drawRightAlignedNumber(graphics, 157,
                191 + slideOffset,
                selectedIndex + 1);
        graphics
                .drawImage(
                        Hud.iconImages[10],
                        157,
                        191 + slideOffset,
                        20);
        graphics.drawImage(menuTextImages[selectedIndex],
                160,
                184 + slideOffset, 33);
        if (animating) {
            sprite.paint(graphics);
        }
        // The slot icons move out twice as fast as slideOffset, 120 pixels at 60, and are spread
        // by bobAmount.
        GameMain.instance.hud.drawSlotIcon(graphics, 1, 110
                - bobAmount - (slideOffset << 1), 188);
        GameMain.instance.hud.drawSlotIcon(graphics, 2, 209
                + bobAmount + (slideOffset << 1), 188);
        // bobAmount runs 1, 2, 3, 4, holds at 4 for the frame in which the direction flips, then
        // 3, 2, 1, 0, and holds at 0: a ten-frame cycle.
        if (bobDirection == 0) {
            if (bobAmount < 4) {
                bobAmount++;
            } else {
                bobDirection = 1;
            }
        } else if (bobDirection == 1) {
            if (bobAmount > 0) {
                bobAmount--;
            } else {
                bobDirection = 0;
            }
        }
        // The hint index follows the item order, which differs between the menus with and without
        // a saved game because the one with a saved game has an extra item at 0.
        if (isFullVersion) {
            // With isFullVersion, items 0, 1 and 2 get hints 1, 0 and 36, and item n from 3 on
            // gets n-1. Without it, item 0 gets 0, item 1 gets 36 and item n gets n. Both give
            // each image the same hint; for example wenzi3 is item 3 or item 2 and gets hint 2
            // either way.
            if (selectedIndex == 0) {
                GameMain.instance.hud
                        .drawPanel(graphics, menuOpen, 0,
                                -1, 1);
            } else if (selectedIndex == 1) {
                GameMain.instance.hud
                        .drawPanel(graphics, menuOpen, 0,
                                -1, 0);
            } else if (selectedIndex == 2) {
                GameMain.instance.hud
                        .drawPanel(graphics, menuOpen, 0,
                                -1, 36);
            } else {
                GameMain.instance.hud
                        .drawPanel(graphics, menuOpen, 0,
                                -1,
                                selectedIndex - 1);
            }
        } else if (selectedIndex == 0) {
            GameMain.instance.hud.drawPanel(graphics, menuOpen, 0,
                    -1, selectedIndex);
        } else if (selectedIndex == 1) {
            GameMain.instance.hud
                    .drawPanel(graphics, menuOpen, 0, -1, 36);
        } else {
            GameMain.instance.hud.drawPanel(graphics, menuOpen, 0,
                    -1, selectedIndex);
        }
        // The title is drawn top-centred (anchor 17) at y 20 plus its bob offset, lifted by twice
        // slideOffset, so at 60 it sits at -100.
        graphics.drawImage(titleImages[2],
                160,
                20 - (slideOffset << 1)
                        + titleBobOffsets[titleBobIndex],
                17);
        if (titleBobIndex < titleBobOffsets.length - 1) {
            titleBobIndex++;
        } else {
            titleBobIndex = 0;
        }
        // Steps of 10 from the starting 60 land exactly on 0 and 60, so both bounds are reached.
        if (menuOpen) {
            if (slideOffset > 0) {
                slideOffset -= 10;
            }
        } else {
            if (slideOffset < 60) {
                slideOffset += 10;
            }
        }
        // Waiting for Hud.panelSlideEnded lets the panel finish before the screen changes; the
        // action runs in the first paint that sees both conditions.
        if (Hud.panelSlideEnded && !menuOpen) {
            if (isFullVersion) {
                switch (selectedIndex) {
                default:
                    break;

                // The record is loaded before switchScreen(10), so the hub is built with the saved
                // state.
                case 0:
                    GameMain.instance.music.stopTrack();
                    try {
                        // Record 2 holds the saved game. As with the settings, "0" bytes mean no
                        // save and any read failure is swallowed, so the hub still opens with
                        // whatever state is already in place.
                        byte[] b = GameMain.instance.storage
                                .readRecord(2);
                        if (new String(b, 0,
                                b.length)
                                .equals("0")) {
                            ;
                        } else {
                            DataInputStream inp = new DataInputStream(
                                    new ByteArrayInputStream(b));
                            // Fields are read in a fixed order that must match the writer: story
                            // step; the Hud arrays; board size and values; quest goal; the
                            // player's lists; the player's stats.
                            GameMain.instance.hud.storyStep = inp
                                    .readInt();
                            // These arrays are filled up to their current lengths, so the record
                            // must hold exactly that many ints for each.
                            for (int i = 0; i < GameMain.instance.hud.taskStateById.length; i++) {
                                GameMain.instance.hud.taskStateById[i] = inp
                                        .readInt();
                            }
                            for (int i = 0; i < GameMain.instance.hud.skillReady.length; i++) {
                                GameMain.instance.hud.skillReady[i] = inp
                                        .readInt();
                            }
                            for (int j = 0; j < GameMain.instance.hud.equipSlots.length; j++) {
                                GameMain.instance.hud.equipSlots[j] = inp
                                        .readInt();
                            }
                            for (int j = 0; j < GameMain.instance.hud.quickItems.length; j++) {
                                GameMain.instance.hud.quickItems[j] = inp
                                        .readInt();
                            }
                            for (int j = 0; j < GameMain.instance.hud.quickIcons.length; j++) {
                                GameMain.instance.hud.quickIcons[j] = inp
                                        .readInt();
                            }
                            int length;
                            // boardGrid is rebuilt from two stored dimensions, rows then columns,
                            // before its values.
                            int k = length = inp.readInt();
                            int m = inp.readInt();
                            GameMain.instance.hud.boardGrid = new int[k][m];
                            for (k = 0; k < length; k++) {
                                for (int j = 0; j < m; j++) {
                                    GameMain.instance.hud.boardGrid[k][j] = inp
                                            .readInt();
                                }
                            }
                            GameMain.instance.hud.questGoal = inp
                                    .readInt();
                            int temp;
                            // Each player list is stored as a count followed by that many ints,
                            // and its entries are appended to what the list already holds.
                            k = (temp = (length = inp
                                    .readInt()));
                            for (m = 0; m < k; m++) {
                                length = inp.readInt();
                                // Stored ints are keys into itemTable; a key that is not there adds
                                // null to items.
                                Reward r = (Reward) GameMain.instance.hud.itemTable
                                        .get(Integer
                                                .valueOf("" + length));
                                player.items
                                        .addElement(r);
                            }
                            k = (length = inp.readInt());
                            for (m = 0; m < k; m++) {
                                temp = inp.readInt();
                                // Counts, cells, stash counts and task states are kept as strings of
                                // the ints.
                                player.counts
                                        .addElement("" + temp);
                            }
                            k = (temp = inp.readInt());
                            for (m = 0; m < k; m++) {
                                length = inp.readInt();
                                player.cells
                                        .addElement("" + length);
                            }
                            k = (length = inp.readInt());
                            for (m = 0; m < k; m++) {
                                temp = inp.readInt();
                                Reward r = (Reward) GameMain.instance.hud.itemTable
                                        .get(Integer
                                                .valueOf("" + temp));
                                player.stashItems
                                        .addElement(r);
                            }
                            k = (temp = inp.readInt());
                            for (m = 0; m < k; m++) {
                                length = inp.readInt();
                                player.stashCounts
                                        .addElement("" + length);
                            }
                            k = (length = inp.readInt());
                            for (m = 0; m < k; m++) {
                                temp = inp.readInt();
                                ItemData e = (ItemData) GameMain.instance.hud.entryTable
                                        .get(Integer
                                                .valueOf("" + temp));
                                player.activeTasks
                                        .addElement(e);
                            }
                            k = (temp = inp.readInt());
                            for (m = 0; m < k; m++) {
                                length = inp.readInt();
                                player.taskStates
                                        .addElement("" + length);
                            }
                            // After the lists come 22 stat ints, read in this order.
                            player.taskProgress = inp
                                    .readInt();
                            player.money = inp
                                    .readInt();
                            player.hp = inp
                                    .readInt();
                            player.mp = inp
                                    .readInt();
                            player.maxHp = inp
                                    .readInt();
                            player.maxMp = inp
                                    .readInt();
                            player.exp = inp
                                    .readInt();
                            player.level = inp
                                    .readInt();
                            player.stage = inp
                                    .readInt();
                            player.expToNext = inp
                                    .readInt();
                            player.attack = inp
                                    .readInt();
                            player.critChance = inp
                                    .readInt();
                            player.weapon = inp
                                    .readInt();
                            player.bullets = inp
                                    .readInt();
                            player.maxBullets = inp
                                    .readInt();
                            player.shieldTime = inp
                                    .readInt();
                            player.bonusTime = inp
                                    .readInt();
                            player.barrier = inp
                                    .readInt();
                            player.activeBuff = inp
                                    .readInt();
                            player.buffLevel = inp
                                    .readInt();
                            player.buffTimer = inp
                                    .readInt();
                            player.buffThreshold = inp
                                    .readInt();
                        }
                    } catch (Exception e) {
                    }
                    // Runs whether or not the load succeeded.
                    GameMain.instance.switchScreen(10);
                    break;

                case 1:
                    // A new game accepts task 13 and clears loadedGame before switching to screen
                    // 9.
                    player.acceptTask(13);
                    GameMain.instance.music.stopTrack();
                    GameMain.instance.hud.loadedGame = false;
                    GameMain.instance.switchScreen(9);
                    break;

                case 2:
                    try {
                        // A failed platform request is ignored; music stops and the MIDlet ends
                        // either way.
                        GameMain.instance.midlet
                                .platformRequest("http://games.example/more");
                    } catch (Exception e) {
                        ;
                    }
                    GameMain.instance.music.stopTrack();
                    GameMain.instance.midlet.notifyDestroyed();
                    break;

                case 3:
                    // Items 3 to 6 open screens 6, 4, 5 and 11.
                    GameMain.instance.switchScreen(6);
                    break;

                case 4:
                    GameMain.instance.switchScreen(4);
                    break;

                case 5:
                    GameMain.instance.switchScreen(5);
                    break;

                case 6:
                    GameMain.instance.switchScreen(11);
                    break;
                }
            } else {
                // Without isFullVersion the same actions sit one index lower and there is no load
                // item.
                switch (selectedIndex) {
                default:
                    break;

                case 0:
                    player.acceptTask(13);
                    GameMain.instance.music.stopTrack();
                    GameMain.instance.hud.loadedGame = false;
                    GameMain.instance.switchScreen(9);
                    break;

                case 1:
                    try {
                        GameMain.instance.midlet
                                .platformRequest("http://games.example/more");
                    } catch (Exception e) {
                        ;
                    }
                    GameMain.instance.music.stopTrack();
                    GameMain.instance.midlet.notifyDestroyed();
                    break;

                case 2:
                    GameMain.instance.switchScreen(6);
                    break;

                case 3:
                    GameMain.instance.switchScreen(4);
                    break;

                case 4:
                    GameMain.instance.switchScreen(5);
                    break;

                case 5:
                    GameMain.instance.switchScreen(11);
                    break;
                }
            }
            // Reopening the menu makes paint slide it back in and stops the action from firing
            // again on the next frame.
            menuOpen = true;
        }
    }

    /**
     * Builds the item images; GameMain.isFullVersion decides whether there are seven or six.
     */
    private void loadMenuText() {
        try {
            isFullVersion = GameMain.instance
                    .isFullVersion();
            if (isFullVersion) {
                // With a saved game the menu shows wenzi0 to wenzi6; without one it shows wenzi1
                // to wenzi6 and drops item 0.
                menuTextImages = new Image[7];
                for (int i = 0; i < menuTextImages.length;) {
                    menuTextImages[i] = Image
                            .createImage("/menu/wenzi"
                                    + i + ".png");
                    i++;
                }
            } else {
                menuTextImages = new Image[6];
                for (int i = 0; i < menuTextImages.length;) {
                    menuTextImages[i] = Image
                            .createImage("/menu/wenzi"
                                    + (i + 1) + ".png");
                    i++;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public final void pause() {
    }
}
