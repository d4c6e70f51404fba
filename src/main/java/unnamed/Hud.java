/*
 * Declares the mutable state of the heads-up display: display and mode flags, sprite and image
 * arrays, a board grid with its size presets, layout offsets, and fixed lookup tables. The class
 * also holds the methods that load, draw and drive this state; each section below starts with its
 * own summary. Static image arrays and the level width are shared by all instances.
 */
package unnamed;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
    /**
     * While true, drawMessagePanel draws the dialogue. The closing slide sets it back to false.
     */
    public boolean dialogueShown;
    /**
     * Skill cursor row, 0..4, wrapping; it indexes skillReady and selects the skill description
     * shown.
     */
    private int skillCursor;
    private int arrowBobIndex;
    public boolean visible;
    public boolean enabled;
    public boolean dirty;
    public boolean active;
    public boolean enabled2;
    public boolean changed;
    public boolean soundEnabled;
    /** Read by the player model: potions used when hp runs low, doubled experience, set by item 5. */
    public boolean autoUseItems;
    public boolean doubleExp;
    public boolean unlocked;
    /** Kills counted toward the held side task's goal. */
    public int questCount;
    public int questGoal;
    /** Cleared by the main menu's New game. */
    public boolean loadedGame;
    /**
     * Set and read only by the level screen: its start resets velocityX; reviveOnDeath revives a
     * dead player at full hp and mp; timer and inputLocked gate its keys; remainingEnemiesShown shows the
     * remaining-enemies count while a kill task runs; the three cheat flags spare ammunition; fireball
     * is the boss's charge-wave sprite (loaded with the bosses, thrown by GhostEnemy).
     */
    public int velocityX;
    public boolean reviveOnDeath;
    public boolean timer;
    public boolean inputLocked;
    public boolean remainingEnemiesShown;
    public boolean infinitePistolAmmo;
    public boolean infiniteShotgunAmmo;
    public boolean infiniteRifleAmmo;
    public Sprite fireball;
    /**
     * The level's width in pixels, which other classes read as Hud.mapWidth.
     * Static, so one count is shared across every Hud instance.
     */
    public static int mapWidth;
    public GameModel player;
    /**
     * The jiaosexinxi status sprite that drawStatusBars paints at the top left.
     */
    private Sprite statusSprite;
    private Image[] frameImages;
    private Sprite[] chentuSprites;// 角色两侧的尘土特效
    /**
     * Number of paint calls the dust effect has left; startEffect sets it and each paintEffect call
     * while it is positive lowers it by one.
     */
    private int effectTimer;
    /**
     * When true, paintEffect draws both dust sprites whatever way the player faces.
     */
    private boolean dustBothSides;
    /**
     * Pending menu move read by drawMenu: 0 and 1 move a row back or forward, 2 and 3 move one
     * entry back or forward. -1 means no move is pending, and drawMenu resets it to -1 after
     * applying a move.
     * Starts at -1, which no array index can equal, so it cannot be taken for a real selection.
     */
    int pendingMenuMove = -1;
    /**
     * Three row and column presets: 4 by 4, 5 by 5 and 6 by 6.
     * Rows and columns of the backpack grid for stages 1 to 3; a stage's size is read at index
     * stage - 1.
     * Rows and columns of the backpack board for each stage, indexed by player.stage - 1: stage 1
     * is 4 by 4 and stage 3 is 6 by 6, so stage must be 1 to 3.
     * Board sizes per stage, indexed by player.stage - 1. Element [0] is the row width used to
     * turn a linear cell index into a row and a column.
     */
    public int[][] gridSizes = {{4, 4}, {5, 5}, {6, 6}};
    /**
     * Occupancy of the board, sized from the stage-1 entry as 4 by 4; zero is free, and placeItem
     * writes an item's kind + 1 into each cell its shape fills.
     * Sized from the first preset, so it starts 4 by 4. gridSizes must stay declared above this
     * line, since a forward reference in a field initializer does not compile.
     */
    int[][] boardGrid = new int[gridSizes[0][0]][gridSizes[0][1]];
    /**
     * Used throughout as the side length in pixels of a backpack cell, 25, rather than as an
     * offset.
     */
    private int boardCellSize = 25;
    /**
     * Board top before sliding; paintBackpack resets it to 110 or 100 depending on mode.
     */
    private int boardTop = 110;
    Image[] boxImages;
    /**
     * Index into player.items of the selected placed item; placeItem sets it to the old size so
     * the new item becomes selected.
     */
    int selectedPlacedItem;
    int backpackShiftX = 0;
    int backpackSlide = 0;
    /**
     * True while an existing item is being moved (confirm action 3), so placeItem does not set
     * backpackSlide for that placement.
     */
    boolean movingItem;
    /**
     * The five backpack action images (put in, use, equip, move, cancel), loaded on first use.
     */
    private Image[] actionIcons;
    /**
     * With 0 all five actions are listed; with 1 the first is hidden and visible row i maps to
     * action i + 1.
     */
    private int menuOffset;
    /**
     * Starts equal to the first gridSizes preset.
     * Visible stash rows and cells per row.
     * gridDims[0] is the column limit used by selectStashRow to decide when stashTopRow must scroll.
     * Used to centre the board horizontally: (320 - 4 * 24) / 2 = 112.
     */
    int[] gridDims = {4, 4};
    private int cellSpan = 24;
    /**
     * Slide offset stepped by 20 per frame toward 0 when shown and back to 60 when hidden; boards
     * are drawn 3 times this far up, so 60 puts them 180 pixels above their resting y.
     */
    private int panelSlide = 60;
    /**
     * First stash row shown; stashRow is the selected stash row and indexes player.stashItems and
     * player.stashCounts.
     */
    int stashTopRow;
    int stashRow;
    boolean gridMode;
    int stashShiftX = 0;
    int stashSlide = 0;
    private Sprite stashCursor;
    /**
     * The selection box (xuanzekuang) drawn over the chosen quick-bar or skill slot.
     */
    Sprite selectionBox;
    /**
     * Twelve entries that rise from 0 to 3 and fall back to 1, each value held for two steps, so
     * wrapping to the start returns to 0 smoothly.
     * Only element 4 is read here, giving a fixed 2-pixel shift.
     */
    private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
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
    boolean actionMenuOpen;
    /**
     * Highlighted menu row, counted from the first visible action.
     */
    private int actionIndex = -1;
    /**
     * Pixel offsets of a placed item's icon on the board, indexed [item kind][0 = x, 1 = y].
     */
    private int[][] itemIconOffsets = {{7, 2}, {5, 5}, {7, 2}, {3, 5}, {6, 4}, {3, 2}, {5, 6}, {3, 2}, {3, 2}, {3, 2}, {1, 1},
            {1, 1}, {1, 1}, {1, 10}, {1, 1}, {1, 1}, {8, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {7, 1},
            {7, 1}, {7, 1}, {7, 1}, {6, 7}, {6, 7}, {12, 1}, {12, 1}, {1, 11}, {1, 11}, {3, 1}, {2, 1}, {2, 1}, {2, 1},
            {2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 6}, {6, 2}, {2, 6}};
    /**
     * Offsets are spaced 13 apart.
     * Extra leftward shift of the board for each stage, indexed by player.stage - 1.
     */
    private int[] columnOffsets = {0, 13, 26};
    private int panelInset;
    private int panelDrop;
    static boolean panelSlideEnded;
    private Sprite[] blinkSprites;
    /**
     * Light positions for drawPanel. Entries 0-4 run along the top edge and follow panelDrop.
     * Entries 5-7 sit on the left edge and 8-10 on the right edge, and both follow panelInset.
     */
    private int[][] lightPositions = {{53, 9}, {100, 9}, {151, 9}, {198, 9}, {249, 9}, {9, 23}, {9, 146}, {9, 170}, {317, 23},
            {317, 146}, {317, 170}};
    private int lastTextIndex = -1;
    private int lowerX1;
    /**
     * Together with lowerX1, these two fields act as the x positions of the three lower
     * background copies, starting 160 px apart at 0, 160 and 320.
     */
    private int lowerX2 = 160;
    private int lowerX3 = 320;
    /**
     * x positions of the two upper background copies, which start 320 px apart.
     */
    private int skyX1;
    /**
     * A literal 320, not read from lowerX3, so changing lowerX3 leaves this value
     * unchanged.
     */
    private int skyX2 = 320;
    Image[] backgroundImages;
    public boolean dialogOpen;
    Vector messageLines;
    /**
     * Read once at construction, so Fonts.font must be non-null before any Hud is created, or
     * construction throws a NullPointerException.
     * Font height is cached once; the dialogue box is always two text lines tall plus 20 pixels.
     * Fixed when the Hud is constructed, so the message box line spacing follows the font that was
     * set at that moment.
     */
    int lineHeight = Fonts.font.getHeight();
    private int dialogHeight;
    public String message;
    private int bounceDir;
    private int extraValue;
    boolean quickMenuOpen = false;
    boolean quitPending;
    /**
     * Horizontal slide of the menu columns. At 60 they are pushed off to the sides, at 0 they are
     * in place, and the value moves by 10 each frame.
     */
    int menuSlide = 60;
    private int selectedShiftX;
    private int menuTextIndex = 14;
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
    private static Image[] sliderImages;
    public static Image[] iconImages;
    private Image[] quickMenuImages;
    Image[] dialogImages;
    public Image[] uiImages;
    private Image[] bigDigitImages;
    private Image[] characterImages;
    /**
     * The 44 item icons /icon/icon1..44; Reward.iconIndex addresses these slots.
     */
    Image[] itemIcons;
    Image[] itemNameImages;
    private Image[] slotIcons;
    Image continueArrow;
    private Sprite[] taskStateSprites;
    /**
     * Both entries share data through the Sprite copy constructor but differ in action and
     * position.
     */
    private Sprite[] quickBarFrames;
    // Hint line shown when the player must visit another character first, paired with a character id
    public String[][] redirectHints = {{"\u5965\u5361\u5e0c\u5c14\uff1a\u8bf7\u5148\u53bb\u627e\u827e\u7c73\u4e3d\uff01", "1"},
            {"\u73cd\u59ae\uff1a\u8bf7\u5148\u53bb\u627e\u827e\u7c73\u4e3d\uff01", "8"},
            {"\u6770\u62c9\u5fb7\uff1a\u8bf7\u5148\u53bb\u627e\u827e\u7c73\u4e3d\uff01", "5"},
            {"\u5965\u5361\u5e0c\u5c14\uff1a\u8bf7\u5148\u53bb\u627e\u6770\u62c9\u5fb7\uff01", "1"},
            {"\u73cd\u59ae\uff1a\u8bf7\u5148\u53bb\u627e\u6770\u62c9\u5fb7\uff01", "8"},
            {"\u827e\u7c73\u4e3d\uff1a\u8bf7\u5148\u53bb\u627e\u6770\u62c9\u5fb7\uff01", "2"}};
    /**
     * The dialogue script walked by storyStep: each row is {text, portrait index}, where the
     * portrait index is -1 for none or 0..8 for /touxiang/touxiangN.png. The story's lines are not
     * in the project: each of the 288 steps the code reaches (onKeyPressed closes at 287) has a
     * placeholder line naming its step, without a portrait.
     */
    public String[][] dialogueLines = new String[288][];
    /**
     * Set by onKeyPressed on closing steps. While set, footerY grows and key presses are ignored.
     */
    public boolean closing;
    public int storyStep = 0;
    public int lineOffset;
    /**
     * Slide offset of the dialogue box. It starts at one line plus 4 and counts down to 0 while
     * opening. For example, with a 16 px font it starts at 20 and reaches 0 after 10 frames.
     */
    public int footerY = Fonts.font.getHeight() + 4;
    public int isFalling;
    /**
     * Vertical bob of the prompt image, either 0 or 2 pixels.
     */
    public int blinkState;
    /**
     * Reset to 50 each time the dialogue advances a line.
     */
    public int revealWidth = 50;
    public int revealLine;
    public Vector hintLines;
    Image[] avatarImages;
    boolean redirectHintShown;
    byte redirectHintIndex;
    public boolean compactLayout;
    public int pageSize;
    public int pageIndex;

    /**
     * Shared by the player panel, skill panel and loading screen, each of which loads a different
     * image only when this is null; resetLoading clears it so the next screen loads its own.
     */
    Image avatar;
    ItemData currentEntry;
    
    private String[] entryParts;
    /**
     * Indexed by currentCount in drawDetailView. A value of 0, 1 or 2 selects the action of
     * taskStateSprites[0]; any other value draws no sprite.
     */
    public int[] taskStateById = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Subtracted from every vertical position of the detail panel.
     */
    private int panelOffset = 45;
    private int startX = 40;
    /**
     * Maps Integer keys built from currentCount to ItemData entries.
     */
    public Hashtable entryTable;
    /**
     * Maps Integer keys parsed from a reward spec to Reward records.
     */
    public Hashtable itemTable;
    private Image[] characterIcons;
    private int statusPage;
    /**
     * Offsets added to every stat position in the player panel: X shifts numbers right and Y
     * shifts all rows up.
     */
    private int itemX = 40;
    private int itemY = 45;
    /**
     * Slot cursor, 0..2, wrapping; it picks which equipSlots entry confirmSkillBinding writes.
     */
    private int slotCursor;
    /**
     * 0 while a skill is being chosen, 1 while a slot for that skill is being chosen.
     */
    int selectedRow;
    private Image[] skillNameImages;
    /**
     * These three defaults are assigned again in resetState, so any change here must be repeated
     * there.
     * One flag per skill: 1 lets it be picked for binding and selects its second name image.
     */
    int[] skillReady = {1, 1, 0, 0, 0};
    /**
     * -1 marks an empty shortcut slot; otherwise the value is 10 plus a skill row, used as an
     * index into slotIcons.
     * -1 marks an empty slot; any other value indexes slotIcons in drawBottomIcons.
     */
    int[] equipSlots = {-1, -1, -1};
    int[] skillMpCosts = {20, 25, 30, 35, 40};
    /**
     * Two quick-bar slots; quickItems holds an item kind and quickIcons its quickIcon, which picks the
     * slotIcons image drawn in the slot; -1 marks an empty slot.
     */
    public int[] quickItems = {
        -1, -1
    };
    public int[] quickIcons = {
        -1, -1
    };
    /**
     * slotPickerOpen 1 means the quick-bar slot picker is open, and quickSlot picks slot 0 or 1 within
     * it.
     */
    private int quickSlot;
    private int slotPickerOpen;
    /**
     * Pixel offsets for the arrows beside the selected skill, stepped one entry per frame so they
     * drift out and back over 8 frames.
     */
    private int[] iconBobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    private int rowHeight = 45;
    private int scrolledX;
    /**
     * The text's current x is scrollStartX - scrolledX; scrollStartX is the start position and scrolledX is the
     * distance scrolled so far.
     */
    private int scrollStartX;
    /**
     * The width of the scrolling text, measured by drawScrollingText.
     * -1 means "not measured yet"; the width is taken from the first text only, so a different
     * text needs this reset to -1.
     */
    int scrollTextWidth = -1;
    /**
     * Pixels the scrolling text moves per call.
     */
    int scrollSpeed = 2;

    private Image[] loadingImages;
    private int frameIndex;
    private String[] hintMessages;
    private Vector loadingLines;
    private Random random;
    public Sprite[] effectSprites;
    public boolean effectPlaying;
    public boolean playerHitPlaying;
    /**
     * Ten slots of five ints each, allocated in the constructor.
     */
    // Each row: x, y, value, active flag, type (0 = normal, otherwise critical and used as a timer)
    private int[][] floatingNumbers = new int[10][5];
    private Image[] damageDigits;
    private Image[] critDigits;
    private int floatIndex;
    public Sprite activeSprite;
    public boolean hintShown;
    private Sprite levelUpSprite;
    private String[] menuDescriptions;
    private int dialogShift;
    /**
     * Frame counter for the prompt blink. It wraps to 0 after 10,000,000 so the modulo stays well
     * defined.
     */
    public int promptTicks;

    /*
     * Holds the on-screen state of the game's heads-up layer: the player and its sprites, a two-sided
     * dust effect, menu and hint texts, skill and equipment slots, and the backpack grid. The
     * constructor sets defaults and then calls initSprites, which creates a new player. resetState
     * does the same and then rebuilds the backpack grid from the new player's stage, so those two
     * calls must stay in that order. startEffect arms a short countdown that paintEffect uses up, one
     * step per paint call. upgradeBackpack grows the grid by one stage and rewrites the player's
     * stored cell indices to fit the new column count.
     */
   public Hud() {
      for (int step = 0; step < dialogueLines.length; step++) {
         dialogueLines[step] = new String[] {"(" + step + ")", "-1"};
      }
      this.selectedRow = 0;
      this.scrollTextWidth = -1;
      this.scrollSpeed = 2;
      // Places the footer one font line plus 4 pixels down; Fonts.font must already be set up
      // before a Hud is built.
      this.footerY = Fonts.font.getHeight() + 4;
      this.revealWidth = 50;
      this.pageSize = 10;
      this.pageIndex = 0;
      // 24 counters, all starting at zero.
      this.taskStateById = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      this.panelOffset = 45;
      this.startX = 40;
      this.itemX = 40;
      this.itemY = 45;
      this.quickItems = new int[]{-1, -1};
      this.quickIcons = new int[]{-1, -1};
      this.iconBobOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
      this.rowHeight = 45;
      this.menuDescriptions = new String[]{
    		  "开始一段新的故事，您将扮演一名执政党雇佣兵克里斯，一次次击败对手，最终成为特种兵的艰难旅程。",
    		  "进行上次的游戏进度，继续打击反叛军势力。",
    		  "对声音进行调整，可以将声音调整为开启与关闭状态，也可以对声音进行大小的调整。",
    		  "新手上路必读手册，可以帮助新手快速学习游戏基本功能。",
    		  "查看游戏开发商与客服详细信息！",
    		  "游戏时间不要太长哦！现在该休息啦！",
    		  "通过总部电梯，可以移动到大地图中，在大地图中可以选择想去的地点。",
    		  "在奥卡希尔教官处可以领取简单的支线任务，通过完成支线任务可以获得相应的奖励哦！",
    		  "在珍妮处可以进行道具的交易！交易的基本就是要有足够的金钱哦！",
    		  "可以随时来记忆游戏，以便日后继续体验。",
    		  "在这里可以存放您暂时不需要的物品，以及取出您需要的物品。",
    		  "左右移动可以选择想要去的地方，按5键可进入场景，如果您的身上有任务，在地图中将会有“目的地”的提示哦！",
    		  "在艾米丽处可以进行稀有道具的合成与武器的改造哦！进行合成时需要必须的素材哦！",
    		  "在杰拉德处可以进行剧情任务的领取，领取剧情任务可以推动整个游戏向下发展。也会获得相应的特殊奖励哦！",
    		  "直接返回到游戏状态。",
    		  "可以查看到角色当前的状态。",
    		  "可装备目前所拥有的所有技能，最大可同时装备三种技能，对应7，*，9键使用技能。",
    		  "可查看各种道具，或者移动道具，或者装备道具，道具装备上之后可使用快皆栏1，3键对应使用。",
    		  "可查看到当前领取的剧情任务或是支线任务。里面记载着详细的任务信息。",
    		  "新手上路必读手册，可以帮助新手快速学习游戏基本功能。",
    		  "对声音进行调整，可以将声音调整为开启与关闭状态，也可以对声音进行大小的调整。",
    		  "直接返回到主菜单界面。",
    		  "初级技能，5级可以学习。使用一套华丽的连续技击打单体敌人。",
    		  "初级技能，8级可以学习。打出一道杀气，让面前的所有敌人全部倒下。",
    		  "中级技能，12级可以学习。急速向前突击，瞬间疯狂击打对手，可造成严重伤害。",
    		  "高级技能，17级可以学习。蓄力释放出强大的电光波，打中一个敌人之后将会",
    		  "终级技能，22级可以学习。蕴涵宇宙之力，强力一击，让所有敌人瞬间飞灰湮灭。",
    		  "未学习！",
    		  "未学习！",
    		  "未学习！",
    		  "未学习！",
    		  "未学习！",
    		  "增加角色10%体力值。",
    		  "增加角色10%攻击力。",
    		  "增加角色5%暴击率。",
    		  "获得额外10%经验值。",
    		  "访问更多精彩游戏！"};
      this.hintMessages = new String[]{
    		  "适度的游戏可开发您的智力，请勿长时间游戏，请保护您的视力！",
    		  "游戏中有很多很有趣的东西，而这些东西是留给那些愿意探索的人。",
    		  "在合成稀有物品与武器时，需要有合成物品的素材，这些素材可以通过完成任务获得到。",
    		  "在总部中会有很多任务可以选择，做任务不仅能够提升角色等级，还可以获得很多好东西哦！",
    		  "如果您想保存游戏，可在总部中记录板处进行选择。记得在退出游戏前要记录一下哦！",
    		  "在快捷菜单中选择技能装备，可将技能同时装备在7，*，9，三个快捷栏中对应使用。获得技能和等级相关。",
    		  "在快捷菜单中选择背包，可将部分道具装备在1，3，两个快捷栏中对应使用。",
    		  "在快捷菜单中选择背包，选择武器进行装备，装备后按0键可使用武器，但需要有对应的子弹数。",
    		  "游戏中一些特殊物品只要放在背包中，即可起到作用。例如雇佣兵背心，子弹，结晶等等。",
    		  "领取任务后，可在总部中间的升降梯处移动到小地图。"};
      this.floatingNumbers = new int[10][5];
      // Must come last, because it replaces the player field that the other sprites are positioned
      // from.
      this.initSprites();
   }
   
   /**
    * Creates a fresh GameModel on every call, dropping any earlier player, and loads the character,
    * info and dust sprites.
    */
   private void initSprites() {
	   this.player = new GameModel();
	      this.player.playerSprite = new Sprite("/sprite/zhujiao.sprite", "/sprite/zhujiao.png");
	      this.player.playerSprite.setLooping(true);
	
	      this.player.playerSprite.setPosition(this.player.screenX, this.player.screenY);
	      this.statusSprite = new Sprite("/sprite/jiaosexinxi.sprite", "/sprite/jiaosexinxi.png");
	      this.statusSprite.setLooping(true);

	      
	      this.chentuSprites = new Sprite[2];
	      this.chentuSprites[0] = new Sprite("/sprite/chentu.sprite", "/sprite/chentu.png");
	      this.chentuSprites[0].setLooping(true);

	      // The second dust sprite is built from the first, with transform 2 applied, so that the
	      // pair can be drawn one on each side of the character.
	      this.chentuSprites[1] = new Sprite(this.chentuSprites[0]);
	      this.chentuSprites[1].setTransform(2);
	      this.chentuSprites[1].setLooping(true);
   }

   /**
    * With enable true, both dust sprites restart at frame 0 for 4 paints. With enable false, the
    * effect lasts a single paint and only shows the side that matches the player's facing.
    */
   public final void startEffect(boolean enable) {
      this.effectTimer = 4;
      this.dustBothSides = enable;
      if (enable) {

         chentuSprites[0].setAnimation(0);
         chentuSprites[1].setAnimation(0);
      } else {
         this.effectTimer = 1;
      }
   }

   /**
    * Each side advances one frame per call. For example, after startEffect(true), four calls draw
    * both sides; after startEffect(false) with state 2, one call draws only the right-hand sprite,
    * 17 pixels right and 2 pixels up.
    */
   public final void paintEffect(Graphics graphics) {
	   if (effectTimer > 0) {
         this.effectTimer--;


         if (this.player.facing == 2 || this.dustBothSides) {
            this.chentuSprites[1].paint(graphics, this.player.playerSprite.getX() + 17, this.player.playerSprite.getY() - 2);
            this.chentuSprites[1].nextFrame();
         }

         if (this.player.facing == 3 || this.dustBothSides) {
            this.chentuSprites[0].paint(graphics, this.player.playerSprite.getX() - 17, this.player.playerSprite.getY() - 2);
            this.chentuSprites[0].nextFrame();
         }

      }
   }

   /**
    * initSprites runs before upgradeBackpack(true) because the grid size is read from the newly
    * created player's stage.
    */
   public final void resetState() {
      this.dialogOpen = false;
      this.hintShown = false;
      this.quickMenuOpen = false;
      this.dialogueShown = false;
      this.pageIndex = 0;
      this.storyStep = 0;
      this.messageLines = null;
      this.hintLines = null;
      this.initSprites();
      this.upgradeBackpack(true);
      this.skillReady = new int[]{1, 1, 0, 0, 0};
      this.equipSlots = new int[]{-1, -1, -1};
      this.skillMpCosts = new int[]{20, 25, 30, 35, 40};
      this.quickItems = new int[]{-1, -1};
      this.quickIcons = new int[]{-1, -1};
   }


   /**
    * Draws a 100x80 black box with a white border at (110,80). The text is centred at x 160 under
    * its top edge, and red confirm and back labels are anchored bottom-left and bottom-right on y
    * 159, just inside the box.
    */
   public static void drawDialog(Graphics graphics, String text) {
      graphics.setColor(0);
	  graphics.fillRect(110, 80, 100, 80);
      graphics.setColor(16777215);
	  graphics.drawRect(110, 80, 100, 80);
      graphics.drawString(text, 160, 85, 17);
      graphics.setColor(16711680);
      graphics.drawString("确定", 111, 159, 36);
      graphics.drawString("返回", 209, 159, 40);
   }
	
	/**
	 * Any statusPage other than 1 becomes 1, and 1 becomes 0.
	 */
	public final void toggleMode() {
		if (this.statusPage == 1) {
			this.statusPage = 0;
		} else {
			this.statusPage = 1;
		}

	}

	/**
	 * Does exactly what toggleMode does.
	 */
	public final void toggleAlt() {
		if (this.statusPage == 1) {
			this.statusPage = 0;
		} else {
			this.statusPage = 1;
		}

	}
		 /**
		  * player.stage must be between 1 and 3, or gridSizes is indexed out of range. With reset
		  * false at stage 3, the method does nothing and shows no message.
		  */
		 public final void upgradeBackpack(boolean reset) {
	      if(reset) {
	         this.boardGrid = new int[this.gridSizes[this.player.stage - 1][0]][this.gridSizes[this.player.stage - 1][1]];
	      } else if(this.player.stage < 3) {
	         int oldStage = this.player.stage;
	         ++this.player.stage;
	         int[][] oldGrid = this.boardGrid;
	         this.boardGrid = new int[this.gridSizes[this.player.stage - 1][0]][this.gridSizes[this.player.stage - 1][1]];

	         // The new grid is always at least as large as the old one, so the old cells are
	         // copied into its top-left corner unchanged.
	         for(int row = 0; row < oldGrid.length; ++row) {
	            for(int col = 0; col < oldGrid[0].length; ++col) {
	               this.boardGrid[row][col] = oldGrid[row][col];
	            }
	         }

	         // 按新的列数重新计算已存格子的索引
	         for(int row = 0; row < this.player.cells.size(); ++row) {
	            // Each entry holds a cell index stored as text, row * columns + col. It is
	            // converted to the new width; for example, 9 in a 4-column grid (row 2, col 1)
	            // becomes 2*5+1 = 11 in a 5-column grid. Row-0 entries keep their index, so they
	            // are skipped. An entry that is not an integer makes parseInt throw.
	            int price;
	            if((price = Integer.parseInt(new StringBuffer().append("").append(this.player.cells.elementAt(row)).toString())) / this.gridSizes[oldStage - 1][1] > 0) {
	               this.player.cells.setElementAt(new StringBuffer().append("").append(price / this.gridSizes[oldStage - 1][1] * this.gridSizes[this.player.stage - 1][1] + price % this.gridSizes[oldStage - 1][1]).toString(), row);
	            }
	         }

	         // Raises the game's message box to tell the player that the backpack level went up.
	         GameMain.instance.hud.dialogOpen = true;
	         GameMain.instance.hud.message = "背包等级提升！";
	      }

	   }
 

    /*
     * Draws a grid backpack and a scrolling stash list onto a 320 by 240 Graphics, and turns cursor
     * input into changes of placement state. Shared fields tie the paths together: panelSlide is a
     * slide-in offset that each paint call steps, selectedPlacedItem selects a placed item, stashRow selects a
     * stash row, gridMode means a cell is being chosen, actionMenuOpen means the action menu is open, and
     * slotPickerOpen opens the quick-bar picker. confirm moves between these states. Its move action removes
     * an item and enters gridMode, and a later confirm calls placeItem, which checks canPlace and then
     * writes into boardGrid and the player's parallel vectors. Paint methods must run every frame
     * because they also advance the slide and arrow animations.
     */
    /**
     * Draws the backpack: the side sliders and title slide in with panelSlide, then the board
     * grid, the placed items with counts, the held item's outline while gridMode is on, the action
     * menu while actionMenuOpen is set, the scrolling name and description of the selection, and the
     * quick-bar picker when it is open. mode 0 shows all five actions with the board at y 110; any
     * other mode hides the first action and lifts the board to 100.
     */
    public final void paintBackpack(Graphics graphics, int mode, boolean show) {
        if (boxImages == null) {
            loadBoxImages();
        }
        drawPanel(graphics, show, 5, 3, -1);
        drawSlider(graphics, 18 - panelSlide, 51, 97, 1);
        drawSlider(graphics, 18 - panelSlide, 66, 97, 1);
        drawSlider(graphics, 302 + panelSlide, 51, 96, 2);
        drawSlider(graphics, 302 + panelSlide, 66, 96, 2);
        for (int i = 0; i < 2; i++) {
            // Slider length shrinks by 13 per stage: 85 at stage 1, 72 at stage 2, 59 at stage 3.
            drawSlider(graphics, 18 - panelSlide - backpackShiftX, 121 + i * 60, 85 - 13 * (player.stage - 1), 1);
            drawSlider(graphics, 18 - panelSlide - backpackShiftX, 136 + i * 60, 85 - 13 * (player.stage - 1), 1);
            drawSlider(graphics, 302 + panelSlide + backpackShiftX, 121 + i * 60, 85 - 13 * (player.stage - 1), 2);
            drawSlider(graphics, 302 + panelSlide + backpackShiftX, 136 + i * 60, 85 - 13 * (player.stage - 1), 2);
        }
        graphics.drawImage(boxImages[11], 160, 45 - panelSlide, 17);
        graphics.drawImage(boxImages[0], 160, 52 - panelSlide, 17);
        if (mode == 0) {
            boardTop = 110;
            menuOffset = 0;
            graphics.drawImage(boxImages[12], 160 + bobOffsets[4 % bobOffsets.length], boardTop - 19, 17);
        } else {
            menuOffset = 1;
            boardTop = 100;
        }
        // Clip to x 25..295 so the board and items do not draw over the side frames while sliding.
        graphics.setClip(25, 0, 270, 240);
        drawGrid(graphics, 0, boardTop - panelSlide * 3, gridSizes[player.stage - 1][0],
                gridSizes[player.stage - 1][1], backpackShiftX);
        graphics.setClip(25, 0, 270, 240);
        drawBorder(graphics, 0, boardTop - panelSlide * 3, gridSizes[player.stage - 1][1] * boardCellSize,
                gridSizes[player.stage - 1][0] * boardCellSize, backpackShiftX);
        // The step happens after drawing, so the frame just painted still uses the previous
        // offset; 60 becomes 40, 20 and then 0 over three shown frames.
        if (show) {
            if (panelSlide > 0) {
                panelSlide -= 20;
            }
        } else if (panelSlide < 60) {
            panelSlide += 20;
        }
        for (int i = 0; i < player.items.size(); i++) {
            // The highlight is drawn before the icon so the icon sits on top; it is skipped while
            // placing so only the held item is marked.
            if (selectedPlacedItem == i && !gridMode) {
                drawBoxCells(player.items, player.cells, graphics, i);
            }
            ItemInfo item = (ItemInfo) player.items.elementAt(i);
            int columns = gridSizes[player.stage - 1][0];
            // Positions and counts are kept as strings in the vectors and parsed back here.
            int position = Integer.parseInt("" + player.cells.elementAt(i));
            // With 4 columns the board starts at (320 - 100) / 2 = 110; position 6 is column 2,
            // row 1, giving x 160 and y board top + 25, before the per-kind offset.
            int x = (320 - columns * boardCellSize) / 2 + boardCellSize * (position % columns) + backpackShiftX
                    + itemIconOffsets[item.id][0];
            int y = boardTop - panelSlide * 3 + boardCellSize * (position / columns) + itemIconOffsets[item.id][1];
            graphics.drawImage(itemIcons[item.iconIndex], x, y, 20);
            drawLabelWithIcon(graphics, Integer.parseInt("" + player.counts.elementAt(i)),
                    x + itemIcons[item.iconIndex].getWidth() - 10,
                    y + itemIcons[item.iconIndex].getHeight() - 10);
        }
        if (gridMode) {
            drawBoxCells(player.stashItems, null, graphics, stashRow);
            ItemInfo item = (ItemInfo) player.stashItems.elementAt(stashRow);
            int columns = gridSizes[player.stage - 1][0];
            graphics.drawImage(itemIcons[item.iconIndex],
                    (320 - columns * boardCellSize) / 2 + boardCellSize * (gridCursor % columns) + backpackShiftX
                    + backpackShiftX + itemIconOffsets[item.id][0],
                    boardTop - panelSlide * 3 + boardCellSize * (gridCursor / columns) + itemIconOffsets[item.id][1],
                    20);
        }
        if (actionMenuOpen) {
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
                    // iconBobOffsets as arrowBobIndex cycles through 0..7.
                    graphics.drawImage(iconImages[17], 130 - iconBobOffsets[arrowBobIndex], 80 + i * 25 + 3, 17);
                    graphics.drawImage(iconImages[16], 190 + iconBobOffsets[arrowBobIndex], 80 + i * 25 + 3, 17);
                    if (arrowBobIndex < iconBobOffsets.length - 1) {
                        arrowBobIndex++;
                    } else {
                        arrowBobIndex = 0;
                    }
                }
                graphics.drawImage(actionIcons[i + menuOffset], 160, 80 + i * 25 + 3, 17);
            }
        }
        graphics.setClip(0, 0, 320, 240);
        // Guard against an empty list or a stale selection before reading the selected item's
        // text.
        if (player.items.size() > 0 && selectedPlacedItem < player.items.size()) {
            drawScrollingText(graphics,
                    ((Item) player.items.elementAt(selectedPlacedItem)).name + ":"
                    + ((Item) player.items.elementAt(selectedPlacedItem)).description, 58, 238, 116);
        }
        // quick-bar slot picker
        if (slotPickerOpen == 1) {
            // Two slot frames at x 90 and 114; the selectionBox sprite marks the slot chosen by
            // quickSlot, and a filled slot shows its slotIcons image.
            graphics.drawImage(iconImages[13], 90, 90, 20);
            if (quickSlot == 0) {
                GameMain.instance.hud.selectionBox.paint(graphics, 102, 102);
                GameMain.instance.hud.selectionBox.nextFrame();
            }
            if (quickIcons[0] >= 0) {
                graphics.drawImage(slotIcons[quickIcons[0]], 94, 94, 20);
            }
            graphics.drawImage(iconImages[1], 105, 104, 20);
            graphics.drawImage(iconImages[13], 114, 90, 20);
            if (quickSlot == 1) {
                GameMain.instance.hud.selectionBox.paint(graphics, 126, 102);
                GameMain.instance.hud.selectionBox.nextFrame();
            }
            if (quickIcons[1] >= 0) {
                graphics.drawImage(slotIcons[quickIcons[1]], 118, 94, 20);
            }
            graphics.drawImage(iconImages[3], 129, 104, 20);
        }
    }

    /**
     * Draws the stash as a scrolling list of gridDims[0] rows starting at stashTopRow, each row of
     * gridDims[1] cells carrying an item icon and its remaining count from player.stashCounts, plus a
     * selected/total counter and the stashCursor sprite as the row cursor. It slides with panelSlide the
     * same way as the backpack and shows the selected entry's text underneath.
     */
    public final void paintStash(Graphics graphics, boolean show) {
        if (boxImages == null) {
            loadBoxImages();
        }
        drawPanel(graphics, show, 5, 3, -1);
        boardTop = 110;
        drawSlider(graphics, 18 - panelSlide, 51, 97, 1);
        drawSlider(graphics, 18 - panelSlide, 66, 97, 1);
        drawSlider(graphics, 302 + panelSlide, 51, 96, 2);
        drawSlider(graphics, 302 + panelSlide, 66, 96, 2);
        for (int i = 0; i < 2; i++) {
            drawSlider(graphics, 18 - panelSlide + stashShiftX, 121 + i * 60, 82, 1);
            drawSlider(graphics, 18 - panelSlide + stashShiftX, 136 + i * 60, 82, 1);
            drawSlider(graphics, 302 + panelSlide - stashShiftX, 121 + i * 60, 82, 2);
            drawSlider(graphics, 302 + panelSlide - stashShiftX, 136 + i * 60, 82, 2);
        }
        graphics.drawImage(uiImages[10], 160, 45 - panelSlide, 17);
        graphics.drawImage(boxImages[1], 160, 52 - panelSlide, 17);
        graphics.drawImage(boxImages[12], 160 + bobOffsets[4 % bobOffsets.length], boardTop - 19, 17);
        drawLeftAlignedNumber(graphics, 164, 72 - panelSlide, player.stashItems.size());
        // Shows stashRow + 1 right-aligned and the list size left-aligned around a separator icon
        // at x 157, so row 0 of 7 reads as 1 and 7.
        drawRightAlignedNumber(graphics, 157, 72 - panelSlide, stashRow + 1);
        graphics.drawImage(iconImages[10], 157, 72 - panelSlide, 20);
        graphics.setColor(16777215);
        graphics.setClip(25, 0, 270, 240);
        for (int row = stashTopRow; row < stashTopRow + gridDims[0]; row++) {
            for (int col = 0; col < gridDims[1]; col++) {
                graphics.drawImage(boxImages[8], (320 - gridDims[1] * cellSpan) / 2 + cellSpan * col + stashShiftX,
                        boardTop - panelSlide * 3 + cellSpan * (row - stashTopRow), 20);
                graphics.drawLine((320 - gridDims[1] * cellSpan) / 2 - 3 + cellSpan * col + stashShiftX,
                        boardTop - panelSlide * 3 + cellSpan * (row - stashTopRow),
                        (320 - gridDims[1] * cellSpan) / 2 + cellSpan * col + cellSpan + stashShiftX + 6,
                        boardTop - panelSlide * 3 + cellSpan * (row - stashTopRow));
            }
            // Rows past the end of the list draw only empty cells.
            if (player.stashItems.size() > row) {
                graphics.drawImage(itemNameImages[((ItemInfo) player.stashItems.elementAt(row)).iconIndex],
                        69 + stashShiftX + 40, boardTop - panelSlide * 3 + cellSpan * (row - stashTopRow) + 5, 20);
                drawLabelWithIcon(graphics, Integer.parseInt(player.stashCounts.elementAt(row) + ""),
                        70 + stashShiftX + itemNameImages[((ItemInfo) player.stashItems.elementAt(row)).iconIndex].getWidth()
                        + 40,
                        boardTop - panelSlide * 3 + cellSpan * (row - stashTopRow) + 7);
            }
        }
        drawBorder(graphics, 0, boardTop - panelSlide * 3, gridDims[1] * cellSpan + 6, gridDims[0] * cellSpan,
                stashShiftX);
        // The cursor's row on screen is stashRow - stashTopRow; with stashRow 5, stashTopRow 3 and the panel
        // slid in, y = 110 + 13 + 48 = 171.
        stashCursor.paint(graphics, (320 - gridDims[1] * cellSpan) / 2 + stashShiftX + 49,
                boardTop + 13 - panelSlide * 3 + cellSpan * (stashRow - stashTopRow));
        stashCursor.nextFrame();
        if (show) {
            if (panelSlide > 0) {
                panelSlide -= 20;
            }
        } else if (panelSlide < 60) {
            panelSlide += 20;
        }
        graphics.setClip(0, 0, 320, 240);
        if (player.stashItems.size() > 0) {
            drawScrollingText(graphics,
                    ((Item) player.stashItems.elementAt(stashRow)).name + ":"
                    + ((Item) player.stashItems.elementAt(stashRow)).description, 58, 238, 116);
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
     * Draws a rows by cols block of cell tiles, each boardCellSize pixels square with an outline,
     * centered from rows * boardCellSize; the backpack boards are square, so rows equals cols
     * there.
     */
    public final void drawGrid(Graphics graphics, int dx, int y, int rows, int cols, int shift) {
        graphics.setColor(197, 192, 202);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.drawImage(boxImages[8], (320 - rows * boardCellSize) / 2 + boardCellSize * col + shift + dx,
                        y + boardCellSize * row, 20);
                graphics.drawRect((320 - rows * boardCellSize) / 2 + boardCellSize * col + shift + dx,
                        y + boardCellSize * row, boardCellSize, boardCellSize);
            }
        }
    }

    /**
     * In gridMode, moves the held item up one row unless it is already in the top row: with 4
     * columns, cell 5 becomes 1 and cell 2 stays. With the menu open, steps up and wraps to the
     * last visible action. Otherwise selects the previous placed item, wrapping to the last; with
     * no items this sets selectedPlacedItem to -1. Changing the selection clears scrollTextWidth.
     */
    public final void moveUp() {
        if (gridMode) {
            if (gridCursor >= gridSizes[player.stage - 1][0]) {
                gridCursor -= gridSizes[player.stage - 1][0];
            }
        } else {
            if (actionMenuOpen) {
                if (actionIndex > 0) {
                    actionIndex--;
                    return;
                }
                actionIndex = 4 - menuOffset;
                return;
            }
            if (selectedPlacedItem > 0) {
                selectedPlacedItem--;
            } else {
                selectedPlacedItem = player.items.size() - 1;
            }
            scrollTextWidth = -1;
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
            if (gridCursor / gridSizes[player.stage - 1][0] + parseCell(player.stashItems, stashRow, 0)
                    < gridSizes[player.stage - 1][0]) {
                gridCursor += gridSizes[player.stage - 1][0];
            }
        } else {
            if (actionMenuOpen) {
                if (actionIndex < 4 - menuOffset) {
                    actionIndex++;
                    return;
                }
                actionIndex = 0;
                return;
            }
            if (selectedPlacedItem < player.items.size() - 1) {
                selectedPlacedItem++;
            } else {
                selectedPlacedItem = 0;
            }
            scrollTextWidth = -1;
        }
    }

    /**
     * Ignored while the action menu is open. In the quick-bar picker it toggles between the two
     * slots. In gridMode it steps left unless the cursor is in column 0; otherwise it selects the
     * previous item with wraparound.
     */
    public final void moveLeft() {
        if (actionMenuOpen) {
            return;
        }
        if (slotPickerOpen == 1) {
            if (quickSlot > 0) {
                quickSlot--;
                return;
            }
            quickSlot = 1;
            return;
        }
        if (gridMode) {
            if (gridCursor % gridSizes[player.stage - 1][1] != 0) {
                gridCursor--;
            }
        } else {
            if (selectedPlacedItem > 0) {
                selectedPlacedItem--;
            } else {
                selectedPlacedItem = player.items.size() - 1;
            }
            scrollTextWidth = -1;
        }
    }

    /**
     * The gridMode step is allowed while column + item width (shape value 1) stays below the board
     * width: a 3-wide item on a 4-wide board moves from column 0 to 1 and stops, covering columns
     * 1 to 3.
     */
    public final void moveRight() {
        if (actionMenuOpen) {
            return;
        }
        if (slotPickerOpen == 1) {
            if (quickSlot < 1) {
                quickSlot++;
                return;
            }
            quickSlot = 0;
            return;
        }
        if (gridMode) {
            if (gridCursor % gridSizes[player.stage - 1][1] + parseCell(player.stashItems, stashRow, 1)
                    < gridSizes[player.stage - 1][1]) {
                gridCursor++;
            }
        } else {
            if (selectedPlacedItem < player.items.size() - 1) {
                selectedPlacedItem++;
            } else {
                selectedPlacedItem = 0;
            }
            scrollTextWidth = -1;
        }
    }

    /**
     * Places the selected stash entry with its top-left at cell and returns true only if canPlace
     * accepts it. The shape is read through parseCell: index 0 is height, 1 is width, and from 2
     * a row-major mask of width * height. On success it marks boardGrid, appends the item, count
     * and cell to the player's parallel vectors, and takes count from the stash.
     */
    public final boolean placeItem(int cell, int count) {
        boolean placed = false;
        slotPickerOpen = 0;
        if (canPlace(player.stashItems, stashRow, cell)) {
            gridMode = false;
            int width = parseCell(player.stashItems, stashRow, 1);
            int height = parseCell(player.stashItems, stashRow, 0);
            int mark = ((ItemInfo) player.stashItems.elementAt(stashRow)).id + 1;
            selectedPlacedItem = player.items.size();
            for (int col = 0; col < width; col++) {
                for (int row = 0; row < height; row++) {
                    if (parseCell(player.stashItems, stashRow, 2 + row * width + col) != 0) {
                        // Only mask cells that are non-zero are marked; on a 4-wide board cell 5
                        // anchors at row 1, column 1, so a full 2 by 2 shape fills rows 1-2,
                        // columns 1-2.
                        boardGrid[row + cell / gridSizes[player.stage - 1][0]]
                                [col + cell % gridSizes[player.stage - 1][0]] = mark;
                    }
                }
            }
            GameModel model = player;
            int index = stashRow;
            // With an empty stash list the entry comes from itemTable, keyed by stashRow as an
            // Integer.
            if (model.stashItems.size() == 0) {
                ItemInfo entry = (ItemInfo) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + index));
                model.items.addElement(entry);
                model.counts.addElement("" + count);
                model.cells.addElement("" + cell);
            } else {
                ItemInfo entry = (ItemInfo) model.stashItems.elementAt(index);
                model.items.addElement(entry);
                model.counts.addElement("" + count);
                model.cells.addElement("" + cell);
                int stock = Integer.parseInt("" + model.stashCounts.elementAt(index));
                // Stock 3 with count 1 leaves "2"; when count covers the stock the entry and its
                // value are removed together so both vectors stay aligned.
                if (stock <= count) {
                    model.stashItems.removeElementAt(index);
                    model.stashCounts.removeElementAt(index);
                    // Moving the stash selection and scroll up by one keeps them in range after
                    // the removal of an entry.
                    if (stashRow > 0) {
                        stashRow--;
                        if (stashTopRow > 0) {
                            stashTopRow--;
                        }
                    }
                } else {
                    model.stashCounts.setElementAt("" + (stock - count), index);
                }
            }
            if (!movingItem) {
                backpackSlide = 1;
            }
            placed = true;
            movingItem = false;
        }
        return placed;
    }

    /**
     * Handles the confirm key by state in priority order: quick-bar slot choice, placement in
     * gridMode, opening the action menu, then running the chosen action. Results are reported by
     * setting dialogOpen with either a message or a gameScreen.hintIndex code.
     */
    public final void confirm() {
        if (slotPickerOpen == 1) {
            int icon = ((ItemInfo) player.items.elementAt(selectedPlacedItem)).quickIcon;
            boolean taken = false;
            // The same quickIcon may not sit in the other slot; assigning it again to the slot it
            // already occupies is allowed.
            for (int i = 0; i < quickIcons.length; i++) {
                if (i != quickSlot && quickIcons[i] == icon) {
                    taken = true;
                }
            }
            if (taken) {
                dialogOpen = true;
                message = "\u8be5\u9053\u5177\u5df2\u5728\u5feb\u6377\u680f\uff01";
            } else {
                quickIcons[quickSlot] = icon;
                quickItems[quickSlot] = ((ItemInfo) player.items.elementAt(selectedPlacedItem)).id;
            }
            slotPickerOpen = 0;
            return;
        }
        if (gridMode) {
            placeItem(gridCursor, amount);
            return;
        }
        // The menu opens only if at least one item is placed, and it starts on the first visible
        // row.
        if (!actionMenuOpen && player.cells.size() > 0) {
            actionMenuOpen = true;
            actionIndex = 0;
            return;
        }
        if (actionMenuOpen) {
            // Adding menuOffset turns the visible row into the action number, so cases follow the
            // icon order: 0 put in, 1 use, 2 equip, 3 move, 4 cancel. At storyStep 30 every
            // action except equip stops and sets hintIndex 9.
            switch (actionIndex + menuOffset) {
                case 0:
                    if (storyStep == 30) {
                        dialogOpen = true;
                        GameMain.instance.levelScreen.hintIndex = 9;
                        break;
                    }
                    // Cells are cleared before stashItem runs, while the entry at selectedPlacedItem
                    // still exists.
                    clearOccupied(selectedPlacedItem);
                    player.stashItem(selectedPlacedItem);
                    break;
                case 1:
                    {
                        if (storyStep == 30) {
                            dialogOpen = true;
                            GameMain.instance.levelScreen.hintIndex = 9;
                            break;
                        }
                        // Kind 5 is used only when canEquip is set, and its use also hides the
                        // game screen menu; other kinds are used at once and the selection returns
                        // to 0.
                        if (((ItemInfo) player.items.elementAt(selectedPlacedItem)).id == 5) {
                            if (canEquip) {
                                dirty2 = true;
                                quickMenuOpen = false;
                                GameMain.instance.levelScreen.panelOpen = false;
                                player.applyItemEffect(((ItemInfo) player.items.elementAt(selectedPlacedItem)).id, true);
                            }
                            break;
                        }
                        player.applyItemEffect(((ItemInfo) player.items.elementAt(selectedPlacedItem)).id, true);
                        selectedPlacedItem = 0;
                        break;
                    }
                case 2:
                    {
                        // 1 marks a quick-bar item, 2 and up a weapon
                        int equipType = ((ItemInfo) player.items.elementAt(selectedPlacedItem)).equipType;
                        if (equipType > 0) {
                            if (equipType == 1) {
                                slotPickerOpen = 1;
                                break;
                            }
                            // Weapon equipType values start at 2, so equipType 3 is weapon 1;
                            // choosing the weapon already held only reports it, and before step 33
                            // both paths set hintIndex 13 in place of a message.
                            if (equipType == player.weapon + 2) {
                                dialogOpen = true;
                                if (storyStep < 33) {
                                    GameMain.instance.levelScreen.hintIndex = 13;
                                    break;
                                }
                                message = "\u8be5\u6b66\u5668\u5df2\u88c5\u5907\uff01";
                                break;
                            }
                            dialogOpen = true;
                            player.weapon = equipType - 2;
                            // The new weapon's current and maximum value both come from column 1
                            // of its player.weaponStats row.
                            player.bullets = player.weaponStats[player.weapon][1];
                            player.maxBullets = player.bullets;
                            if (storyStep < 33) {
                                GameMain.instance.levelScreen.hintIndex = 13;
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
                    if (storyStep == 30) {
                        dialogOpen = true;
                        GameMain.instance.levelScreen.hintIndex = 9;
                        break;
                    }
                    // The cursor starts at the item's old cell, so the held outline appears where
                    // the item was.
                    gridCursor = Integer.parseInt("" + player.cells.elementAt(GameMain.instance.hud.selectedPlacedItem));
                    clearOccupied(selectedPlacedItem);
                    // stashItem lifts the item off the board as putting it in storage does, which
                    // also unequips its weapon and empties its quick-bar slot; a move keeps both.
                    int weapon = player.weapon;
                    int[] bar = {quickIcons[0], quickIcons[1], quickItems[0], quickItems[1]};
                    player.stashItem(selectedPlacedItem);
                    player.weapon = weapon;
                    quickIcons[0] = bar[0];
                    quickIcons[1] = bar[1];
                    quickItems[0] = bar[2];
                    quickItems[1] = bar[3];
                    movingItem = true;
                    gridMode = true;
                    break;
                case 4:
                    if (storyStep == 30) {
                        dialogOpen = true;
                        GameMain.instance.levelScreen.hintIndex = 9;
                    }
                    break;
                default:
                    break;
            }
            // The menu closes after any action, including one blocked by the step 30 check.
            actionMenuOpen = false;
        }
    }

    /**
     * Returns false if any filled mask cell of the shape, anchored at cell, lands on a non-zero
     * board cell, or if a board index leaves the array, which throws and is caught. Mask cells
     * that are zero are never tested, so empty corners of a shape may overlap other items or hang
     * past the edge.
     */
    private boolean canPlace(Vector items, int index, int cell) {
        int width = parseCell(items, index, 1);
        int height = parseCell(items, index, 0);
        for (int col = 0; col < width; col++) {
            for (int row = 0; row < height; row++) {
                int filled = parseCell(items, index, 2 + row * width + col);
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
    /**
     * Field 0 of the item string is the row count and field 1 the column count. The row-major cell
     * flags start at field 2. The anchor cell comes from player.cells. For example, with width 4
     * and anchor 6 the origin is row 1, column 2, so a full 2x2 shape clears cells (1,2), (1,3),
     * (2,2) and (2,3).
     */
    public final void clearOccupied(int index) {
        int cols = parseCell(player.items, index, 1);
        int rows = parseCell(player.items, index, 0);
        // The element is turned into text and then parsed, so it must print as a plain integer or
        // parseInt throws NumberFormatException.
        int cellIndex = Integer.parseInt(new StringBuffer().append("").append(player.cells.elementAt(index)).toString());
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
     * Returns the pos-th comma-separated integer of the Reward's shape. For example,
     * "2,3,1,0,1,1,1,0" with pos 1 gives 3.
     */
    private int parseCell(Vector vector, int index, int pos) {
        String cell = ((Reward) vector.elementAt(index)).shape;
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
     * Draws each set cell of item index at board coordinates, using boardCellSize (25) as the cell
     * pitch. For stage 1, anchor 0, column 0 and backpackShiftX 0, x is 112 - 0 + 25 - 2 + 0 - 24 = 111,
     * and y is 110 - 180 = -70, with each further row or column adding 25.
     */
    private void drawBoxCells(Vector items, Vector cells, Graphics graphics, int index) {
        int cols = parseCell(items, index, 1);
        int rows = parseCell(items, index, 0);
        // The anchor is gridCursor unless cells supplies a stored anchor for this item.
        int cursor = gridCursor;
        if (cells != null) {
            cursor = Integer.parseInt(new StringBuffer().append("").append(cells.elementAt(index)).toString());
        }
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                if (parseCell(items, index, 2 + row * cols + col) != 0) {
                    // Image 10 is drawn when gridMode is on and the board cell at gridCursor plus
                    // this cell's offset is already non-zero. Otherwise image 9 is drawn.
                    if (gridMode &&
                            boardGrid[row + gridCursor / gridSizes[player.stage - 1][0]][col + gridCursor % gridSizes[player.stage - 1][0]] != 0) {
                        graphics.drawImage(boxImages[10],
                                        (320 - gridDims[0] * cellSpan) / 2
                                        - columnOffsets[player.stage - 1] + boardCellSize *
                                        (cursor % gridSizes[player.stage - 1][0] + col + 1) - 2 + backpackShiftX - 24,
                                        boardTop - panelSlide * 3 + boardCellSize *
                                        (cursor / gridSizes[player.stage - 1][0] + row), 20);
                    } else {
                        graphics.drawImage(boxImages[9],
                                        (320 - gridDims[0] * cellSpan) / 2
                                        - columnOffsets[player.stage - 1] + boardCellSize *
                                        (cursor % gridSizes[player.stage - 1][0] + col + 1) - 2 + backpackShiftX - 24,
                                        boardTop - panelSlide * 3 + boardCellSize *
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
        // A change of textIndex forgets scrollTextWidth.
        if (lastTextIndex != textIndex) {
            lastTextIndex = textIndex;
            scrollTextWidth = -1;
        }
        // panelSlideEnded becomes true only on the single call in which panelDrop reaches 36 or 0, so
        // callers can read it as an end-of-slide signal.
        panelSlideEnded = false;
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
                    panelSlideEnded = true;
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
                    panelSlideEnded = true;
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
                blinkSprites[0].setPosition(lightPositions[i4][0], lightPositions[i4][1] + panelDrop - 36);
                blinkSprites[0].paint(graphics);
            }
            for (int i4 = 5; i4 < 8; i4++) {
                blinkSprites[1].setPosition(lightPositions[i4][0] + panelInset - 20, lightPositions[i4][1]);
                blinkSprites[1].paint(graphics);
            }
            for (int i4 = 8; i4 < 11; i4++) {
                blinkSprites[1].setPosition(lightPositions[i4][0] - panelInset + 20, lightPositions[i4][1]);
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
     * slot draws its slotIcons entry centred (anchor 3) just up and left of its label icon.
     */
    public final void drawBottomIcons(Graphics graphics) {
        graphics.drawImage(iconImages[18], 0, 240, 36);
        graphics.drawImage(iconImages[19], 320, 45, 24);
        quickBarFrames[0].paint(graphics);
        quickBarFrames[1].paint(graphics);
        quickBarFrames[0].nextFrame();
        quickBarFrames[1].nextFrame();
        // Equipped slots are checked before their label images are drawn, so the label is painted
        // over the slotIcons image.
        if (equipSlots[0] >= 0) {
            graphics.drawImage(slotIcons[equipSlots[0]], 12, 198, 3);
        }
        graphics.drawImage(iconImages[7], 16, 200, 20);
        if (equipSlots[1] >= 0) {
            graphics.drawImage(slotIcons[equipSlots[1]], 32, 213, 3);
        }
        graphics.drawImage(iconImages[14], 33, 215, 20);
        if (equipSlots[2] >= 0) {
            graphics.drawImage(slotIcons[equipSlots[2]], 52, 228, 3);
        }
        graphics.drawImage(iconImages[9], 56, 230, 20);
        if (quickIcons[1] >= 0) {
            graphics.drawImage(slotIcons[quickIcons[1]], 309, 72, 3);
        }
        graphics.drawImage(iconImages[3], 312, 74, 20);
        if (quickIcons[0] >= 0) {
            graphics.drawImage(slotIcons[quickIcons[0]], 288, 57, 3);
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
        if (lowerX1 <= -160) {
            lowerX1 += 480;
        }
        if (lowerX2 <= -160) {
            lowerX2 += 480;
        }
        if (lowerX3 <= -160) {
            lowerX3 += 480;
        }
        lowerX1 -= 8;
        lowerX2 -= 8;
        lowerX3 -= 8;
        graphics.drawImage(backgroundImages[0], skyX1, 0, 20);
        graphics.drawImage(backgroundImages[0], skyX2, 0, 20);
        graphics.drawImage(backgroundImages[1],
                        lowerX1, 122, 20);
        graphics.drawImage(backgroundImages[1],
                        lowerX2, 122, 20);
        graphics.drawImage(backgroundImages[1],
                        lowerX3, 122, 20);
    }

    /**
     * Each bar is 116 px wide when full and its width is 116 * value / max, so HP 30 of 120 gives
     * 29 px. maxMp, expToNext and maxHp must be non-zero or the integer division throws. In each
     * row the current value is right-aligned to end at x = 180, iconImages[10] sits at 180, and
     * the maximum is left-aligned from 187.
     */
    public final void drawStatusBars(Graphics graphics) {
        statusSprite.paint(graphics, 0, 0);
        statusSprite.nextFrame();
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
        // A negative weapon hides the weapon icon and the bullet numbers. Otherwise itemIcons
        // is indexed from 35.
        if (player.weapon >= 0) {
            graphics.drawImage(itemIcons[35 + player.weapon], 272, 20, 3);
            drawRightAlignedNumber(graphics, 295, 31, player.bullets);
            graphics.drawImage(iconImages[10],
                            296, 31, 20);
            drawLeftAlignedNumber(graphics, 303, 31, player.maxBullets);
        }
        drawLeftAlignedNumber(graphics, 13, 24, player.level);
        // The barrier bar is 50 px wide at 200, so barrier 100 gives 25 px. compactLayout moves
        // the icon and bar 33 px lower.
        if (player.barrier > 0) {
            if (compactLayout) {
                graphics.drawImage(uiImages[23], 0, 75, 20);
                graphics.setColor(0, 255, 66);
                graphics.fillRect(25, 95, 50 * player.barrier / 200, 3);
            } else {
                graphics.drawImage(uiImages[23], 0, 42, 20);
                graphics.setColor(0, 255, 66);
                graphics.fillRect(25, 62, 50 * player.barrier / 200, 3);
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
                graphics.drawImage(sliderImages[0], x + i5 * 18, y, 20);
            }
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(sliderImages[1], x + length, y - 3, 20);
        } else if (mode == 2) {
            // Mirrored case: tiles use TOP|RIGHT anchoring and step left from x, and the cap
            // sliderImages[2] goes at x - length.
            graphics.setClip(x - length, 0, x, 240);
            for (int i5 = 0; i5 < length / 18 + 1; i5++) {
                graphics.drawImage(sliderImages[0], x - i5 * 18, y, 24);
            }
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(sliderImages[2], x - length, y - 3, 24);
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
            stashCursor = new Sprite("/sprite/xuanze.sprite", "/sprite/xuanze.png");
            stashCursor.setVisible(true);
            selectionBox = new Sprite("/sprite/xuanzekuang.sprite",
                            "/sprite/xuanzekuang.png");
            selectionBox.setVisible(true);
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
            blinkSprites[0].setVisible(true);
            blinkSprites[0].setAnimation(1);
            // The second light sprite is built from the first and then switched to animation 0, so
            // the top lights and the side lights animate differently.
            blinkSprites[1] = new Sprite(blinkSprites[0]);
            blinkSprites[1].setVisible(true);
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
        for (int length = new StringBuffer().append(value).append("").toString().length(); length > 0; length--) {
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
     * in messageLines until the dialog closes.
     */
    public final void drawDialog(Graphics graphics) {
        if (dialogOpen) {
            // The first open call only wraps message to 280 px and sizes the box (lines *
            // lineHeight + 10), then returns. The box therefore first appears on the next call.
            if (messageLines == null) {
                messageLines = TextUtil.wrapText(message, Fonts.font, 280, "~");
                dialogHeight = messageLines.size() * lineHeight + 10;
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
            graphics.drawImage(uiImages[12], 160 + dialogShift,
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
            for (int i1 = 0; i1 < messageLines.size(); i1++) {
                graphics.drawString((String) messageLines.elementAt(i1),
                                20, 120 - dialogHeight / 2 + i1 * lineHeight + 5, 20);
            }
        } else if (!hintShown) {
            // The cache is cleared only while closed and hintShown is false, so a new message is
            // not re-wrapped until such a call has happened.
            messageLines = null;
        }
    }

    /**
     * Draws an eight-entry menu in two columns and four rows, where even indices form the left
     * column. The entry selected by selectedMenu sits selectedShiftX px off its normal position.
     */
    public final void drawMenu(Graphics graphics) {
        // menuTextIndex is the per-entry text index passed to drawPanel.
        switch (selectedMenu) {
            case 0:
                menuTextIndex = 14;
                break;

            case 1:
                menuTextIndex = 18;
                break;

            case 2:
                menuTextIndex = 15;
                break;

            case 3:
                menuTextIndex = 3;
                break;

            case 4:
                menuTextIndex = 16;
                break;

            case 5:
                menuTextIndex = 2;
                break;

            case 6:
                menuTextIndex = 17;
                break;

            case 7:
                menuTextIndex = 21;
                break;
        }
        // The first call only loads the menu images and returns without drawing, including when
        // loading fails. After that failure, quickMenuImages stays non-null with null entries.
        if (quickMenuImages == null) {
            quickMenuImages = new Image[10];
            try {
                quickMenuImages[0]
                                = Image.createImage("/kuaijie/guanlicaidan_03.png");
                quickMenuImages[1]
                                = Image.createImage("/kuaijie/guanlicaidan_07.png");
                quickMenuImages[2]
                                = Image.createImage("/kuaijie/guanlicaidan_09.png");
                quickMenuImages[3]
                                = Image.createImage("/kuaijie/guanlicaidan_14.png");
                quickMenuImages[4]
                                = Image.createImage("/kuaijie/guanlicaidan_16.png");
                quickMenuImages[5]
                                = Image.createImage("/kuaijie/guanlicaidan_20.png");
                quickMenuImages[6]
                                = Image.createImage("/kuaijie/guanlicaidan_22.png");
                quickMenuImages[7]
                                = Image.createImage("/kuaijie/guanlicaidan_26.png");
                quickMenuImages[8]
                                = Image.createImage("/kuaijie/guanlicaidan_29.png");
                quickMenuImages[9] = Image.createImage("/kuaijie/dakuangzi.png");
                return;
            } catch (Exception exception) {
                return;
            }
        }
        // Entry 7 with quitPending shows a box that drops 20 px per call for 10 calls, reaching y =
        // -75 + 200 - 45 = 80, instead of the grid.
        if (selectedMenu == 7 && quitPending) {
            if (expandSteps < 10) {
                expandSteps++;
            }
            graphics.setColor(31, 25, 42);
            // The fill is 4 px larger than the 140x50 frame drawn over it.
            graphics.fillRect(90, -75 +
                            expandSteps * 20 - menuOffsetY, 144, 54);
            drawBorder(graphics, 0, -75 +
                            expandSteps * 20 - menuOffsetY, 140, 50, 0);
            graphics.drawImage(uiImages[16], 160, -50 +
                            expandSteps * 20 - menuOffsetY, 3);
            drawPanel(graphics, quickMenuOpen, 0, 3, menuTextIndex);
            return;
        }
        expandSteps = 0;
        // A pending move waits until selectedShiftX has eased back to 0 in steps of 2, and only then
        // changes selectedMenu modulo 8. For example, entry 1 with pendingMenuMove 0 becomes (1 - 2 + 8)
        // % 8 = 7.
        if (pendingMenuMove >= 0) {
            if (selectedShiftX != 0) {
                if (selectedShiftX > 0) {
                    selectedShiftX -= 2;
                } else {
                    selectedShiftX += 2;
                }
            } else {
                // Cases 0 and 1 jump a whole row (two entries), and cases 2 and 3 step a single
                // entry.
                switch (pendingMenuMove) {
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
                pendingMenuMove = -1;
            }
        }
        // Entry x is 97 + column * 125 + 2 * menuSlide * (2 * column - 1). At menuSlide 60 the
        // columns sit at -23 and 342, off-screen, and at 0 they sit at 97 and 222. Row y is 48 +
        // row * 44.
        for (int i1 = 0; i1 < 8; i1++) {
            if (selectedMenu != i1) {
                // The background image is drawn 7 px above the entry's own image.
                graphics.drawImage(quickMenuImages[9], 57 +
                                i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 93 + i1 /
                                2 * 44 - menuOffsetY, 17);
                graphics.drawImage(quickMenuImages[i1 + 1], 57 +
                                i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 100 + i1 /
                                2 * 44 - menuOffsetY, 17);
            } else {
                graphics.drawImage(quickMenuImages[9], 57 +
                                selectedShiftX + i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 93 +
                                i1 / 2 * 44 - menuOffsetY, 17);
                graphics.drawImage(quickMenuImages[i1 + 1], 57 +
                                selectedShiftX + i1 % 2 * 125 + (menuSlide * ((i1 % 2 << 1) - 1) << 1) + menuOffsetX, 100 +
                                i1 / 2 * 44 - menuOffsetY, 17);
            }
        }

        drawPanel(graphics, quickMenuOpen, 0, 3, menuTextIndex);
        // The four pulsing pointers around the selected entry appear only once the columns have
        // fully slid in. blinkStep (0 to 4) pushes each pointer outward.
        if (menuSlide <= 0) {
            drawSlotIcon(graphics, 0, 67 +
                            selectedMenu % 2 * 125 + selectedShiftX - 10 + menuOffsetX, 96 +
                            selectedMenu / 2 * 44 - blinkStep - menuOffsetY);
            drawSlotIcon(graphics, 1, 67 +
                            selectedMenu % 2 * 125 - 48 + selectedShiftX - 10 - blinkStep + menuOffsetX, 115 +
                            selectedMenu / 2 * 44 - menuOffsetY);
            drawSlotIcon(graphics, 2, 67 +
                            selectedMenu % 2 * 125 + 48 + blinkStep + selectedShiftX - 10 + menuOffsetX, 115 +
                            selectedMenu / 2 * 44 - menuOffsetY);
            drawSlotIcon(graphics, 3, 67 +
                            selectedMenu % 2 * 125 + selectedShiftX - 10 + menuOffsetX, 118 +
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
        // quickMenuOpen slides the columns in, and clearing it slides them back out.
        if (quickMenuOpen) {
            if (menuSlide > 0) {
                menuSlide -= 10;
            }
        } else if (menuSlide < 60) {
            menuSlide += 10;
        }
        // While idle, the selected entry drifts toward the centre: left-column entries move to +10
        // and right-column entries to -10, 2 px per call.
        if (pendingMenuMove == -1) {
            if (selectedMenu % 2 == 0) {
                if (selectedShiftX < 10) {
                    selectedShiftX += 2;
                }
            } else if (selectedShiftX > -10) {
                selectedShiftX -= 2;
            }
        }
    }

    /**
     * index 0-3 selects uiImages 6-9, drawn with BOTTOM|HCENTER anchoring at (x, y).
     */
    public final void drawSlotIcon(Graphics graphics, int index, int x, int y) {
        graphics.drawImage(uiImages[index + 6], x, y, 33);
    }


    /*
     * Loads the HUD's image and sprite sets from resource paths, then draws two screens from them: a
     * dialogue panel that slides in and out, and a detail view for a reward entry. The dialogue panel
     * walks through dialogueLines with storyStep. A fire key press finishes the current line through
     * TextLayout, advances storyStep, and for certain steps starts the closing slide and sets game
     * state on GameMain.instance. loadHudImages and loadMenuImages must run before any drawing,
     * because the draw methods index the arrays they fill without null checks. footerY, closing and
     * dialogueShown are the shared state that ties the slide animation, key handling and panel visibility
     * together.
     */
	/**
	 * Everything loads inside one try block, so the first failed resource stops all later loads
	 * and leaves arrays partly filled; the exception is only printed. Every call rebuilds the
	 * arrays and effect sprites, except levelUpSprite, which is created just once.
	 */
	public final void loadHudImages() {
		try {
			commandImages = new Image[16];
			for(int i = 0; i < commandImages.length; i++) {
				commandImages[i] = Image.createImage(new StringBuffer().append("/app/command").append(i).append(".png").toString());
			}
			sliderImages = new Image[3];
			for(int i = 0; i < sliderImages.length; i++) {
				sliderImages[i] = Image.createImage(new StringBuffer().append("/app/jietou").append(i).append(".png").toString());
			}
			// Slots 0 to 10 come from numbered files and slots 11 to 19 from named files, so
			// callers rely on these fixed slot positions.
			iconImages = new Image[20];
			for(int i = 0; i < 11; i++) {
				iconImages[i] = Image.createImage(new StringBuffer().append("/statu/shuzi").append(i).append(".png").toString());
			}
			iconImages[11] = Image.createImage("/statu/jinqiantubiao.png");
			iconImages[12] = Image.createImage("/statu/chenghao.png");
			iconImages[13] = Image.createImage("/statu/kuaijielan.png");
			iconImages[14] = Image.createImage("/statu/xinghao.png");
			iconImages[15] = Image.createImage("/statu/jinghao.png");
			iconImages[16] = Image.createImage("/statu/xiaojiantou.png");
			iconImages[17] = Image.createImage("/statu/xiaojiantou2.png");
			iconImages[18] = Image.createImage("/statu/kuaijiekuang1.png");
			iconImages[19] = Image.createImage("/statu/kuaijiekuang2.png");
			continueArrow = Image.createImage("/app/xyy.png");
			// The array slots are filled out of load order; callers pick an effect by slot index,
			// not by load order.
			effectSprites = new Sprite[5];
			effectSprites[1] = new Sprite("/skill/jidaxiaoguo.sprite", "/skill/jidaxiaoguo.png");
			effectSprites[1].setVisible(true);
			effectSprites[0] = new Sprite("/skill/beijizhongxiaoguo.sprite", "/skill/beijizhongxiaoguo.png");
			effectSprites[0].setVisible(true);
			effectSprites[2] = new Sprite("/skill/baozha.sprite", "/skill/baozha.png");
			effectSprites[2].setVisible(true);
			effectSprites[3] = new Sprite("/skill/xue.sprite", "/skill/xue.png");
			effectSprites[3].setVisible(true);
			effectSprites[4] = new Sprite("/skill/chufajineng.sprite", "/skill/chufajineng.png");
			effectSprites[4].setVisible(true);
			damageDigits = new Image[10];

			for(int i = 0; i < 10; i++) {
				damageDigits[i] = Image.createImage(new StringBuffer().append("/xScore/shuzi").append(i).append(".png").toString());
			}

			critDigits = new Image[10];

			for(int i = 0; i < 10; i++) {
				critDigits[i] = Image.createImage(new StringBuffer().append("/dScore/piaofen_").append(i).append(".png").toString());
			}
			
			if(levelUpSprite == null) {
				levelUpSprite = new Sprite("/sprite/shengji.sprite", "/sprite/shengji.png");
				levelUpSprite.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same all-or-nothing loading as loadHudImages: a failure leaves later arrays null or partly
	 * filled.
	 */
	public final void loadMenuImages() {
		try {
			dialogImages = new Image[2];

			for(int i = 0; i < dialogImages.length; i++) {
				dialogImages[i] = Image.createImage(new StringBuffer().append("/app/duihuakuang").append(i).append(".png").toString());
			}
			
			uiImages = new Image[26];
			uiImages[0] = Image.createImage("/app/hundongwenzi.png");
			uiImages[1] = Image.createImage("/app/juqingrenwu.png");
			uiImages[2] = Image.createImage("/app/zhixianrenwu.png");
			uiImages[3] = Image.createImage("/app/renwumingcheng.png");
			uiImages[4] = Image.createImage("/app/renwujiangli.png");
			uiImages[5] = Image.createImage("/app/xingxing.png");
			uiImages[6] = Image.createImage("/app/daohang2.png");
			uiImages[7] = Image.createImage("/app/daohang4.png");
			uiImages[8] = Image.createImage("/app/daohang6.png");
			uiImages[9] = Image.createImage("/app/daohang8.png");
			uiImages[10] = Image.createImage("/menu/jiemian9.png");
			uiImages[11] = Image.createImage("/app/wenzi45.png");
			uiImages[12] = Image.createImage("/app/wenzi46.png");
			uiImages[13] = Image.createImage("/app/xuetiao.png");
			uiImages[14] = Image.createImage("/app/qiehuan.png");
			uiImages[15] = Image.createImage("/app/shengji.png");
			uiImages[16] = Image.createImage("/app/fanhuicaidan.png");
			uiImages[17] = Image.createImage("/app/lei0.png");
			uiImages[18] = Image.createImage("/app/xuetiao1.png");
			uiImages[19] = Image.createImage("/app/xuetiao2.png");
			uiImages[20] = Image.createImage("/app/lei1.png");
			uiImages[21] = Image.createImage("/app/lei2.png");
			uiImages[22] = Image.createImage("/app/duihao.png");
			uiImages[23] = Image.createImage("/app/hujia.png");
			uiImages[24] = Image.createImage("/app/kuangbao.png");
			uiImages[25] = Image.createImage("/app/qianghua.png");
			itemIcons = new Image[44];

			// File numbers start at 1, so slot i holds file i + 1; Reward.iconIndex addresses
			// these slots.
			for (int i = 0; i < 44; i++) {
				itemIcons[i] = Image.createImage(new StringBuffer().append("/icon/icon").append(i + 1).append(".png").toString());
			}
			
			bigDigitImages = new Image[11];
			for(int i = 0; i < 11; i++) {
				bigDigitImages[i] = Image.createImage(new StringBuffer().append("/game3/dashuzi/dashuzi").append(i).append(".png").toString());
			}
			
			itemNameImages = new Image[44];
			for(int i = 0; i < 44; i++) {
				itemNameImages[i] = Image.createImage(new StringBuffer().append("/wenzi/wenzi").append(i + 1).append(".png").toString());
			}
			
			taskStateSprites = new Sprite[2];
			taskStateSprites[0] = new Sprite("/sprite/weilingqu.sprite", "/sprite/weilingqu.png");
			taskStateSprites[0].setVisible(true);
			quickBarFrames = new Sprite[2];
			quickBarFrames[0] = new Sprite("/sprite/kuaijiekuang.sprite", "/sprite/kuaijiekuang.png");
			quickBarFrames[0].setVisible(true);
			quickBarFrames[0].setAnimation(0);
			quickBarFrames[0].setPosition(36, 212);
			// The copy shares the first sprite's data, then gets its own action and position, so
			// the two boxes animate independently.
			quickBarFrames[1] = new Sprite(quickBarFrames[0]);
			quickBarFrames[1].setVisible(true);
			quickBarFrames[1].setAnimation(1);
			quickBarFrames[1].setPosition(291, 74);
			
			slotIcons = new Image[15];
			for(int i = 0; i < 15; i++) {
				slotIcons[i] = Image.createImage(new StringBuffer().append("/popIcon/pi").append(i + 1).append(".png").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called every frame. The current line is laid out once, the avatar appears only once the box
	 * is fully open, and the text is clipped to the box. When inactive and redirectHintShown is false, it clears
	 * hintLines and layoutDone so the next opening lays out again.
	 */
	public final void drawMessagePanel(Graphics g) {
		if (dialogueShown) {
			// lay out the current line if not done yet
			if (!TextLayout.layoutDone) {
				TextLayout.layoutDone = true;
				// The text area is 286 wide and starts 10 px below the box top. With a 16 px font,
				// y = 240 - 32 - 10 = 198.
				TextLayout.layout(286, 240 - (lineHeight << 1) - 10, 2, 1, dialogueLines[storyStep][0]);
			}

			if (footerY <= 0 && !closing) {
				// load avatar image if not already loaded
				if (Integer.parseInt(dialogueLines[storyStep][1]) > -1 && (avatarImages == null || avatarImages[Integer.parseInt(dialogueLines[storyStep][1])] == null)) {
					avatarImages = new Image[9];
					try {
						avatarImages[Integer.parseInt(dialogueLines[storyStep][1])] = Image.createImage("/touxiang/touxiang"
								+ Integer.parseInt(dialogueLines[storyStep][1]) + ".png");
					} catch (Exception e) {
					}
				}

				// draw avatar if available
				if (Integer.parseInt(dialogueLines[storyStep][1]) > -1 && avatarImages[Integer.parseInt(dialogueLines[storyStep][1])] != null) {
					// Slot 0 is drawn at the left edge anchored BOTTOM|LEFT (36); every other slot
					// is drawn at x = 340 anchored BOTTOM|RIGHT (40).
					if (Integer.parseInt(dialogueLines[storyStep][1]) == 0) {
						g.drawImage(avatarImages[Integer.parseInt(dialogueLines[storyStep][1])], -20, 240 - (lineHeight << 1) - 20, 36);
					} else {
						g.drawImage(avatarImages[Integer.parseInt(dialogueLines[storyStep][1])], 340, 240 - (lineHeight << 1) - 20, 40);
					}
				}
			}

			// draw dialog frame
			g.setColor(45, 35, 52);
			// The box top is moved down by footerY and the height is reduced by twice footerY, so
			// the bottom edge sits at 240 - footerY. Example with a 16 px font and footerY 20: top
			// is 208, height is 12, bottom is 220.
			g.fillRect(0, 240 - (lineHeight << 1) - 20 + footerY,
					320, (lineHeight << 1) + 20 - (footerY << 1));
			// The top image is anchored TOP|HCENTER at the box top, and the bottom image is
			// anchored BOTTOM|HCENTER at the box bottom, so the two bracket the filled rectangle
			// during the slide.
			g.drawImage(
					dialogImages[0], 160, 240 - (lineHeight << 1) - 20 + footerY, 17);

			g.drawImage(
					dialogImages[1], 160, 240 - footerY, 33);

			if (promptTicks < 10000000) {
				promptTicks++;
			} else {
				promptTicks = 0;
			}

			// slide in/out animation
			if (footerY > 1 && !closing) {
				// Steps of 2 would never land on 0 from an odd start, so a value of 1 is snapped
				// to 0. Example: 21, 19, ..., 3, 1, then 0.
				footerY -= 2;
				if (footerY == 1) {
					footerY = 0;
				}
			} else if (closing) {
				// When closing, the box shrinks until footerY reaches lineHeight + 3, then the
				// panel turns off and the closing flag is cleared.
				if (footerY < lineHeight + 3) {
					footerY += 2;
				} else {
					dialogueShown = false; // finished closing the dialog
					closing = false;
				}
			}

			// draw the text
			if (footerY <= 0) {
				// The prompt image appears only when TextLayout reports animState 2, and it is
				// raised by blinkState.
				if (TextLayout.animState == 2) {
					g.drawImage(continueArrow, 317, 230 - blinkState, 40);
				}

				// simple blink
				if (promptTicks % 6 == 0 && blinkState == 0) {
					blinkState = 2;
				} else if (promptTicks % 6 == 0) {
					blinkState = 0;
				}

				// Text is clipped to the two-line area, then the clip is restored to the full
				// 320x240 screen so later drawing is not cut off.
				g.setClip(0, 240 - (lineHeight << 1) - 10, 320, (lineHeight << 1) + 2);
				TextLayout.paint(g);
				g.setClip(0, 0, 320, 240);
			}
		} else {
			if (!redirectHintShown) {
				hintLines = null;
				TextLayout.layoutDone = false;
			}
		}
	}
	/**
	 * If the index passes the last column, stashTopRow takes the overflow. For example, with
	 * gridDims[0] = 4, index 5 gives stashTopRow = 5 - 3 = 2. Otherwise stashTopRow keeps its previous
	 * value.
	 */
	public final void selectStashRow(int index) {
		stashRow = index;
		if (stashRow > gridDims[0] - 1) {
			stashTopRow = stashRow - (gridDims[0] - 1);
		}
	}

	/**
	 * Only key codes -5 and '5' are handled, and only while the box is fully open and not closing.
	 * TextLayout.update(1) runs first, and the line advances only once TextLayout reports that
	 * scrolling has finished.
	 */
	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case -5:
		case '5':
		if(footerY == 0 && !closing) {
			TextLayout.update(1);
			
			if (message == null) {
				message = "1";
			}
			// The comparison makes this fire only once on step 131; afterwards the message already
			// matches.
			if (storyStep == 131 && message != null && !message.equals("速射枪已放入背包中！")) {
				dialogOpen = true;
				message = "速射枪已放入背包中！";
			}
			if (TextLayout.scrollFinished) {
				// The listed steps start the closing slide, and some also set battle or stage
				// state. Steps not listed advance straight to the next line with the box still
				// open.
				switch (storyStep) {
				case 4:
				case 9:
				case 10:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 28:
				case 29:
				case 32:
				case 41:
				case 64:
				case 74:
				case 75:
				case 76:
				case 77:
				case 78:
				case 86:
				case 94:
				case 95:
				case 100:
				case 105:
				case 107:
				case 108:
				case 113:
				case 115:
				case 122:
				case 123:
				case 126:
				case 138:
				case 142:
				case 144:
				case 146:
				case 158:
				case 163:
				case 166:
				case 181:
				case 184:
				case 186:
				case 194:
				case 196:
				case 204:
				case 209:
				case 229:
				case 232:
				case 233:
				case 236:
				case 243:
				case 244:
				case 252:
				case 255:
				case 258:
				case 275:
				case 278:
				case 284:
				case 287:
					// these steps close the dialog, some also trigger a game event
					closing = true;

					if (storyStep == 10) {
						this.hintShown = true;
						GameMain.instance.levelScreen.hintIndex = 3;
					}
					if (storyStep == 20) {
						this.hintShown = true;
						GameMain.instance.levelScreen.hintIndex = 4;
					}
					if (storyStep == 17 || storyStep == 28) {
						this.hintShown = true;
						GameMain.instance.levelScreen.hintIndex = 0;
					}
					if (storyStep == 21) {
						player.facing = 20;
						this.hintShown = true;
						GameMain.instance.levelScreen.enemiesActive = false;
						GameMain.instance.levelScreen.hintIndex = 5;
					}
					if (storyStep == 32) {
						compactLayout = true;
					}
					if (storyStep == 41) {
						GameMain.instance.levelScreen.timerRunning = true;
						GameMain.instance.levelScreen.showTaskDone = true;
						// Step 41 jumps to 43, and the increment below then moves it to 44, so
						// steps 42 to 43 are skipped.
						storyStep = 43;
					}
					if (storyStep == 64) {
						GameMain.instance.playScreen.showMarker(4);
					}
					if (storyStep == 86) {
						GameMain.instance.playScreen.showMarker(5);
					}
					if (storyStep == 94) {
						GameMain.instance.playScreen.showMarker(5);
					}
					if (storyStep == 74) {
						GameMain.instance.playScreen.showTip = true;
					}
					if (storyStep == 108) {
						GameMain.instance.music.playTrack(5);
					}
					if (storyStep == 126) {
						this.dialogOpen = true;
						GameMain.instance.levelScreen.planeActive = true;
						GameMain.instance.levelScreen.hintIndex = 15;
					}
					if (storyStep == 163) {
						GameMain.instance.levelScreen.finalBoss.active = true;
						GameMain.instance.levelScreen.finalBoss.mode = 2;
						GameMain.instance.levelScreen.finalBoss.animation = 1;
						GameMain.instance.levelScreen.planeActive = true;
					}
					if (storyStep == 204) {
						GameMain.instance.levelScreen.ghosts[0].active = true;
					}
					if (storyStep == 209) {
						GameMain.instance.levelScreen.planeActive = true;
						player.markTaskDone();
						GameMain.instance.levelScreen.showTaskDone = true;
						// ghosts[0] must be changed before the array reference is set to null on
						// the next line.
						GameMain.instance.levelScreen.ghosts[0].status = 1;
						GameMain.instance.levelScreen.ghosts = null;
					}
					if (storyStep == 232) {
						GameMain.instance.levelScreen.timerRunning = true;
						GameMain.instance.levelScreen.timerSeconds = 10;
						GameMain.instance.levelScreen.timerMinutes = 0;
						GameMain.instance.levelScreen.timerSubSeconds = 0;
					}
					if (storyStep == 236) {
						GameMain.instance.levelScreen.planeActive = true;
						player.markTaskDone();
						GameMain.instance.levelScreen.showTaskDone = true;
					}
					if (storyStep == 252) {
						GameMain.instance.levelScreen.finalBoss.active = true;
						GameMain.instance.levelScreen.finalBoss.mode = 2;
						GameMain.instance.levelScreen.finalBoss.animation = 1;
					}
					if (storyStep == 255) {
						GameMain.instance.levelScreen.boss.active = true;
						GameMain.instance.levelScreen.boss.shooting = true;
					}
					if (storyStep == 258) {
						GameMain.instance.levelScreen.planeActive = true;
						player.markTaskDone();
						GameMain.instance.levelScreen.showTaskDone = true;
					}
					if (storyStep == 278) {
						GameMain.instance.levelScreen.fadeActive = true;
					}
					if (storyStep == 284) {
						GameMain.instance.levelScreen.finalBoss.active = true;
					}
				}
				// advance to the next line
				if (storyStep < dialogueLines.length - 1) {
					storyStep++;
					TextLayout.layoutDone = false;
				}
				// Scroll and hold counters restart for every finished line, including the last
				// one.
				lineOffset = 0;
				revealLine = 0;
				revealWidth = 50;
			}
		}
			break;
		}
	}

	/**
	 * The header image is centred at x 137, with the footer image 43 px below it. Each star is
	 * drawn four times: mirrored left and right of centre, on both rows. Example with count 2:
	 * stars at x 108 and 98 on the left, and 166 and 176 on the right.
	 */
	private static void drawCountPanel(Graphics graphics, int x, int y, int count) {
		graphics.drawImage(GameMain.instance.hud.uiImages[3], 137, y, 17);

		for(int i = 0; i < count; i++) {
			graphics.drawImage(GameMain.instance.hud.uiImages[5], 108 - i * 10, y + 3, 17);
			graphics.drawImage(GameMain.instance.hud.uiImages[5], 166 + i * 10, y + 3, 17);
			graphics.drawImage(GameMain.instance.hud.uiImages[5], 108 - i * 10, y + 43 + 3, 17);
			graphics.drawImage(GameMain.instance.hud.uiImages[5], 166 + i * 10, y + 43 + 3, 17);
		}

		graphics.drawImage(GameMain.instance.hud.uiImages[4], 137, y + 43, 17);
	}

	/**
	 * Images are loaded lazily on first draw. Parameter x slides the view: the side sliders move
	 * by x and the main panel by 3x. type selects the header image, with type 1 using
	 * boxImages[11] instead of uiImages[10].
	 */
	public final void drawDetailView(Graphics g, int type, String avatarName, int x, boolean infiniteCount, int currentCount, int totalCount,
			int turnCount, int maxTurnCount) {
		if (boxImages == null) {
			loadBoxImages();
		}
		if (characterImages == null) {
			try {
				characterImages = new Image[24];
				// Files mc1 to mc21 fill slots 0 to 20, which ItemData.imageIndex addresses.
				for(int i = 1; i < 22; i++) {
					characterImages[i - 1] = Image.createImage("/app/mc" + i + ".png");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The avatar is loaded only while null, so a later call with a different avatarName keeps
		// the first image. A failed load is swallowed and retried on the next call.
		if (avatar == null) {
			try {
				avatar = Image.createImage("/touxiang/touxiang" + avatarName + ".png");
			} catch (IOException e) {
			}
		}

		// 画边框
		for (int i = 0; i < 2; i++) {
			drawSlider(g, 18 - x, 101 + i * 115 - panelOffset, 43, 1);
			drawSlider(g, 18 - x, 116 + i * 115 - panelOffset, 43, 1);
			drawSlider(g, 302 + x, 101 + i * 115 - panelOffset, 88, 2);
			drawSlider(g, 302 + x, 116 + i * 115 - panelOffset, 88, 2);
		}
		if(type == 1) {
			g.drawImage(boxImages[11], 253, 45 - x + 60, 17);
		} else {
			g.drawImage(uiImages[10], 253, 45 - x + 60, 17);
		}
		// Draws a page counter for type 2. currentCount + 1 is right-aligned at 251,
		// iconImages[10] sits at 251, and totalCount is left-aligned at 258. Example: currentCount
		// 0 and totalCount 3 show 1, the icon, then 3.
		if (totalCount > 0 && type == 2) {
			drawLeftAlignedNumber(g, 258, 72 - x + 60, totalCount);
			drawRightAlignedNumber(g, 251, 72 - x + 60, currentCount + 1);
			g.drawImage(iconImages[10], 251, 72 - x + 60, 20);
		}
		g.drawImage(GameMain.instance.hud.uiImages[type], 253, 52 - x + 60, 17);
		// 主面版
		g.setClip(0, 0, 320, 240);
		g.setColor(31, 25, 42); // 31 25 42
		g.fillRect(70, 95 - x * 3 - panelOffset, 136, 67);
		g.fillRect(70, 210 - x * 3 - panelOffset, 136, 67);
		g.setColor(197, 192, 202); // 197 192 202
		g.fillRect(70, 117 - x * 3 - panelOffset, 136, 1);
		g.fillRect(70, 137 - x * 3 - panelOffset, 136, 1);
		g.fillRect(70, 232 - x * 3 - panelOffset, 136, 1);
		g.fillRect(70, 252 - x * 3 - panelOffset, 136, 1);
		g.setColor(31, 25, 42); // 31 25 42
		g.fillRect(70, 160 - x * 3 - panelOffset, 5, 64);
		g.fillRect(202, 160 - x * 3 - panelOffset, 5, 64);
		drawBorder(g, -22, 95 - x * 3 - panelOffset, 135, 154, 0);
		drawGrid(g, -60, 160 - x * 3 - panelOffset, 2, 5, 0);
		GameMain.instance.hud.drawPanel(g, infiniteCount, turnCount, 3, -1);

		// 内容
		if (totalCount > 0) {
			// The entry is looked up once and cached. The key string is turned into an Integer to
			// match the table keys, and the cache holds until currentEntry is set back to null.
			if (currentEntry == null) {
				currentEntry = (ItemData)entryTable.get(Integer.valueOf(new StringBuffer().append("").append(currentCount).toString()));
				entryParts = TextUtil.split(currentEntry.name, ",");
				scrollTextWidth = -1;
			}
			g.setColor(16777215);
			g.drawImage(characterImages[currentEntry.imageIndex], 137, 120 - x * 3 - panelOffset, 17);
			// The first field of the reward spec selects the reward kind. -1 draws a fixed label; 0
			// draws a coin amount from field 1; 1 looks up a Reward by field 1 and draws its icon
			// and name with the amount from field 2.
			switch (Integer.parseInt(entryParts[0])) {
			case -1:
				g.drawImage(uiImages[11], 130, 215 - x * 3 - panelOffset, 17);
				break;
			case 0:
				g.drawImage(iconImages[11], 130, 218 - x * 3 - panelOffset, 24);
				drawLabelWithIcon(g, Integer.parseInt(entryParts[1]), 133, 214 - x * 3 - panelOffset);
				break;
			case 1:
				Reward reward = (Reward)itemTable.get(Integer.valueOf(entryParts[1]));
				g.drawImage(itemIcons[reward.iconIndex], 38 + startX, 162 - x * 3 - panelOffset, 20);
				g.drawImage(itemNameImages[reward.iconIndex], 125 + startX, 215 - x * 3 - panelOffset, 17);
				drawLabelWithIcon(g, Integer.parseInt(entryParts[2]), 50 + startX, 172 - x * 3 - panelOffset);
				drawLabelWithIcon(g, Integer.parseInt(entryParts[2]), 160 + startX, 214 - x * 3 - panelOffset);
				break;
			}

			// The sprite is painted before its action is set, so a change in taskStateById shows up from
			// the next frame.
			switch (taskStateById[currentCount]) {
			case 0:
				taskStateSprites[0].paint(g, 132, 205 - x * 3);
				taskStateSprites[0].setAnimation(0);
				taskStateSprites[0].nextFrame();
				break;
			case 1:
				taskStateSprites[0].paint(g, 132, 205 - x * 3);
				taskStateSprites[0].setAnimation(1);
				taskStateSprites[0].nextFrame();
				break;
			case 2:
				taskStateSprites[0].paint(g, 132, 205 - x * 3);
				taskStateSprites[0].setAnimation(2);
				taskStateSprites[0].nextFrame();
				break;
			}

			g.setClip(0, 0, 320, 240);
			// currentEntry.stars sets how many star pairs drawCountPanel draws on each row.
			drawCountPanel(g, 137, 99 - x * 3 - panelOffset, currentEntry.stars);
		}
	}

    /*
     * Draws the character-status and skill-binding panels, the loading screen, effect overlays,
     * floating damage numbers and the centred message box, and also parses map data into two lookup
     * tables. The panels share skill and slot cursors: moveSkillCursorUp/Down move them,
     * confirmSkillBinding writes a slot, and drawSkillPanel reads all three to draw. Several draw
     * methods advance animation counters on each call, so they should be called exactly once per
     * frame. The avatar, messageLines and loadingLines fields are loaded lazily and kept until
     * something nulls them, so whichever screen fills them first decides what is shown.
     */
    // Draws the player and skill panels, the skill binding cursor, the loading screen,
    // floating damage numbers and the message box, and loads map and item data.
	public final void loadMapData() {
		int braceOpen = 0;
		int braceClose = 0;
		// All map data comes from one resource holding two brace-delimited blocks: the first is
		// parsed here, the second by parseItemData.
		String bracketContent = TextUtil.stripComments(TextUtil.readResource("/all.map"));
		braceOpen = bracketContent.indexOf("{");
		braceClose = bracketContent.indexOf("}", braceOpen);
		StringBuffer sb = new StringBuffer();
		sb.append(bracketContent.substring(braceOpen + 1, braceClose));
		// Records are separated by "#" and fields by "|"; a blank record ends the loop, so
		// anything after it is ignored.
		String[] records = TextUtil.split(sb.toString(), "#");
		int record = 0;
		Hashtable itemTable = new Hashtable();
		while (record < records.length) {
			String recordText = records[record++];
			if (recordText.trim().length() == 0) {
				break;
			}
			Reward item = new Reward();
			String[] fields = TextUtil.split(recordText, "|");
			int field = 0;
			// Eleven fields per record; a missing field or a non-numeric value where a number is
			// parsed throws and aborts the load.
			int id = Integer.parseInt(fields[field++].trim());
			item.id = id;
			item.iconIndex = Integer.parseInt(fields[field++].trim());
			item.quickIcon = Integer.parseInt(fields[field++].trim());
			item.shape = fields[field++].trim();
			// Parsed only for validation; the value is discarded, as are the eighth and the last.
			Integer.parseInt(fields[field++].trim());
			item.description = fields[field++].trim();
			item.equipType = Integer.parseInt(fields[field++].trim());
			Integer.parseInt(fields[field++].trim());
			item.name = fields[field++].trim();
			item.price = Integer.parseInt(fields[field++].trim());
			Integer.parseInt(fields[field++].trim());
			// A duplicate id replaces the earlier record.
			itemTable.put(new Integer(id), item);
		}
		// Assigned only after the whole block has parsed, so a failed parse leaves the previous
		// table in place.
		this.itemTable = itemTable;
		// The second block is searched for only after the first closing brace.
		braceOpen = bracketContent.indexOf("{", braceClose + 1);
		braceClose = bracketContent.indexOf("}", braceOpen + 1);
		parseItemData(bracketContent.substring(braceOpen + 1, braceClose));
	}
	/**
	 * Fills entryTable from the second map block in the same way, with eight fields per record.
	 */
	private void parseItemData(String content) {
		String[] records = TextUtil.split(content, "#");
		int record = 0;
		Hashtable table = new Hashtable();
		while (record < records.length) {
			String recordText = records[record++];
			if (recordText.trim().length() == 0) {
				break;
			}
			ItemData entry = new ItemData();
			String[] fields = TextUtil.split(recordText, "|");
			int field = 0;
			int id = Integer.parseInt(fields[field++].trim());
			entry.id = id;
			entry.name = fields[field++].trim();
			entry.description = fields[field++].trim();
			entry.title = fields[field++].trim();
			entry.stars = Integer.parseInt(fields[field++].trim());
			entry.requiredProgress = Integer.parseInt(fields[field++].trim());
			entry.imageIndex = Integer.parseInt(fields[field++].trim());
			entry.stage = Integer.parseInt(fields[field++].trim());
			table.put(new Integer(id), entry);
		}
		this.entryTable = table;
	}
	/**
	 * Parameter y is a slide-in offset: side sliders move horizontally by y while the panel body
	 * moves vertically by three times y, so at y = 0 everything rests in place.
	 */
	public final void drawPlayerPanel(Graphics g, int y, boolean highlight) {
		if (boxImages == null) {
			loadBoxImages();
		}
		if (characterIcons == null) {
			characterIcons = new Image[3];
			try {
				characterIcons[0] = Image.createImage("/ui/jiaosexinxi.png");
				characterIcons[1] = Image.createImage("/ui/jiaosexinxi2.png");
				characterIcons[2] = Image.createImage("/ui/jiaosexinxi3.png");
			} catch (IOException ex) {
			}
		}
		if (avatar == null) {
			try {
				avatar = Image.createImage("/touxiang/touxiang0.png");
			} catch (IOException ex2) {
			}
		}
		for (int i = 0; i < 2; i++) {
			drawSlider(g, 18 - y, 101 + i * 100 - itemY, 43, 1);
			drawSlider(g, 18 - y, 116 + i * 100 - itemY, 43, 1);
			drawSlider(g, 302 + y, 101 + i * 100 - itemY, 128, 2);
			drawSlider(g, 302 + y, 116 + i * 100 - itemY, 128, 2);
		}
		// Anchor 17 is HCENTER|TOP, 20 is LEFT|TOP, 24 is RIGHT|TOP and 33 is HCENTER|BOTTOM in
		// MIDP Graphics.
		g.drawImage(uiImages[10], 213, 45 - y + 70, 17);
		g.drawImage(quickMenuImages[3], 213, 52 - y + 70, 17);
		// Draws a page counter as current page on the left, separator icon, total of 2 on the
		// right; e.g. statusPage 0 gives "1", icon, "2".
		drawLeftAlignedNumber(g, 218, 72 - y + 70, 2);
		drawRightAlignedNumber(g, 211, 72 - y + 70, statusPage + 1);
		g.drawImage(iconImages[10], 211, 72 - y + 72, 20);
		// Ping-pongs blinkStep 0..4..0, one step per call.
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
		g.setClip(0, 0, 320, 240);
		g.setColor(31, 25, 42);
		// Two dark panels with a one-pixel light divider between them, all shifted up by itemY.
		g.fillRect(70, 95 - y * 3 - itemY, 96, 90);
		g.fillRect(70, 185 - y * 3 - itemY, 96, 84);
		g.setColor(197, 192, 202);
		g.fillRect(70, 169 - y * 3 - itemY, 96, 1);
		drawBorder(g, -42, 95 - y * 3 - itemY, 95, 150, 0);
		g.setColor(31, 25, 42);
		g.fillRect(55, 275 - y * 3 - itemY, 68, 8);
		drawBorder(g, -40, 275 - y * 3 - itemY, 50, 6, 0);
		g.drawImage(iconImages[11], 60, 274 - y * 3 - itemY, 20);
		drawLeftAlignedNumber(g, 72, 275 - y * 3 - itemY, player.money);
		if (statusPage == 0) {
			g.drawImage(characterIcons[0], 70, 96 - y * 3 - itemY, 20);
			g.drawImage(characterIcons[1], 70, 236 - y * 3 - itemY - 25, 20);
			// Each stat pair is drawn as current (right-aligned, ending at x+90), separator icon,
			// maximum (left-aligned from x+97).
			drawLeftAlignedNumber(g, 97 + itemX, 101 - y * 3 - itemY, player.maxHp);
			drawRightAlignedNumber(g, 90 + itemX, 101 - y * 3 - itemY, player.hp);
			g.drawImage(iconImages[10], 90 + itemX, 101 - y * 3 - itemY, 20);
			drawLeftAlignedNumber(g, 97 + itemX, 114 - y * 3 - itemY, player.maxMp);
			drawRightAlignedNumber(g, 90 + itemX, 114 - y * 3 - itemY, player.mp);
			g.drawImage(iconImages[10], 90 + itemX, 114 - y * 3 - itemY, 20);
			drawRightAlignedNumber(g, 100 + itemX, 128 - y * 3 - itemY, player.attack);
			drawRightAlignedNumber(g, 100 + itemX, 142 - y * 3 - itemY, player.critChance);
			drawLeftAlignedNumber(g, 97 + itemX, 157 - y * 3 - itemY, player.expToNext);
			drawRightAlignedNumber(g, 90 + itemX, 157 - y * 3 - itemY, player.exp);
			g.drawImage(iconImages[10], 90 + itemX, 157 - y * 3 - itemY, 20);
			// A negative weapon means none is equipped, so its icon and stats are skipped.
			if (player.weapon >= 0) {
				g.drawImage(itemIcons[player.weapon + 35], 122, 206 - y * 3 - itemY, 33);
				drawRightAlignedNumber(g, 95 + itemX, 254 - y * 3 - itemY - 25, player.weaponStats[player.weapon][1]);
				drawRightAlignedNumber(g, 95 + itemX, 240 - y * 3 - itemY - 25, player.weaponStats[player.weapon][0]);
			}
			GameMain.instance.hud.drawPanel(g, highlight, -1, 3, -1);
		} else {
			g.drawImage(characterIcons[2], 70, 200 - y * 3 - itemY, 20);
			if (player.activeBuff >= 0) {
				g.drawImage(itemIcons[player.activeBuff + 23], 98, 100 - y * 3 - itemY, 20);
				g.drawImage(itemNameImages[player.activeBuff + 23], 98, 150 - y * 3 - itemY, 20);
				drawLeftAlignedNumber(g, 97 + itemX, 205 - y * 3 - itemY, 3);
				drawRightAlignedNumber(g, 90 + itemX, 205 - y * 3 - itemY, player.buffLevel);
				g.drawImage(iconImages[10], 90 + itemX, 205 - y * 3 - itemY, 20);
				drawLeftAlignedNumber(g, 97 + itemX, 219 - y * 3 - itemY, player.maxHp);
				drawRightAlignedNumber(g, 90 + itemX, 219 - y * 3 - itemY, player.hp);
				g.drawImage(iconImages[10], 90 + itemX, 219 - y * 3 - itemY, 20);
				drawLeftAlignedNumber(g, 97 + itemX, 233 - y * 3 - itemY, player.buffThreshold);
				drawRightAlignedNumber(g, 90 + itemX, 233 - y * 3 - itemY, player.buffTimer);
				g.drawImage(iconImages[10], 90 + itemX, 233 - y * 3 - itemY, 20);
			}
			if (player.activeBuff >= 0) {
				GameMain.instance.hud.drawPanel(g, highlight, -1, 3, player.activeBuff + 32);
			} else {
				GameMain.instance.hud.drawPanel(g, highlight, -1, 3, -1);
			}
		}
	}
	public final void moveSkillCursorUp() {
		// Row 0 moves the skill cursor through 0..4 and row 1 the slot cursor through 0..2,
		// wrapping at both ends; e.g. moving up from skill 0 lands on skill 4.
		if (selectedRow == 1) {
			if (slotCursor > 0) {
				slotCursor--;
				return;
			}
			slotCursor = 2;
		} else if (skillCursor > 0) {
			skillCursor--;
		} else {
			skillCursor = 4;
		}
	}
	public final void moveSkillCursorDown() {
		if (selectedRow == 1) {
			if (slotCursor < 2) {
				slotCursor++;
				return;
			}
			slotCursor = 0;
		} else if (skillCursor < 4) {
			skillCursor++;
		} else {
			skillCursor = 0;
		}
	}
	public final void confirmSkillBinding() {
		// A skill whose skillReady flag is 0 cannot be picked; the press is ignored.
		if (selectedRow == 0 && skillReady[skillCursor] == 1) {
			selectedRow = 1;
			return;
		}
		if (selectedRow == 1) {
			// E.g. skill row 2 bound to slot 1 stores 12. The same skill may be stored in several
			// slots; nothing checks for duplicates.
			equipSlots[slotCursor] = 10 + skillCursor;
			selectedRow = 0;
			// Tutorial step 19: tell the player which shortcut key the skill was bound to
			if (dialogueShown || storyStep != 19) {
				return;
			}
			if (slotCursor == 0) {
				GameMain.instance.levelScreen.hintTexts[4] = "\u8bf7\u6309\u4e0b\u5df2\u88c5\u5907\u7684\u6280\u80fd\u5feb\u6377\u952e\u201c7\u201d";
			} else if (slotCursor == 1) {
				GameMain.instance.levelScreen.hintTexts[4] = "\u8bf7\u6309\u4e0b\u5df2\u88c5\u5907\u7684\u6280\u80fd\u5feb\u6377\u952e\u201c*\u201d";
			} else if (slotCursor == 2) {
				GameMain.instance.levelScreen.hintTexts[4] = "\u8bf7\u6309\u4e0b\u5df2\u88c5\u5907\u7684\u6280\u80fd\u5feb\u6377\u952e\u201c9\u201d";
			}
			dialogueShown = true;
		}
	}
	public final void drawSkillPanel(Graphics g, int y, boolean highlight) {
		if (boxImages == null) {
			loadBoxImages();
		}
		if (skillNameImages == null) {
			try {
				skillNameImages = new Image[10];
				// Names jn1..jn10 fill indices 0..9; on a load failure the catch leaves later
				// entries null.
				for (int i = 1; i < 11; i++) {
					skillNameImages[i - 1] = Image.createImage("/skillName/jn" + i + ".png");
				}
			} catch (Exception ex) {
			}
		}
		if (avatar == null) {
			try {
				avatar = Image.createImage("/touxiang/touxiang0.png");
			} catch (IOException ex2) {
			}
		}
		for (int i = 0; i < 2; i++) {
			drawSlider(g, 18 - y, 131 + i * 85 - rowHeight, 43, 1);
			drawSlider(g, 18 - y, 146 + i * 85 - rowHeight, 43, 1);
			drawSlider(g, 302 + y, 131 + i * 85 - rowHeight, 128, 2);
			drawSlider(g, 302 + y, 146 + i * 85 - rowHeight, 128, 2);
		}
		g.drawImage(boxImages[11], 213, 45 - y + 70, 17);
		g.drawImage(quickMenuImages[5], 213, 52 - y + 70, 17);
		g.setClip(0, 0, 320, 240);
		g.setColor(31, 25, 42);
		g.fillRect(70, 125 - y * 3 - rowHeight, 96, 115);
		g.setColor(197, 192, 202);
		for (int i = 0; i < 5; i++) {
			// Two name images per skill, chosen by its ready flag; e.g. skill 2 uses index 4 when
			// not ready and 5 when ready.
			g.drawImage(skillNameImages[(i << 1) + skillReady[i]], 118, 129 + i * 22 - y * 3 - rowHeight, 17);
			if (skillCursor == i) {
				g.drawImage(iconImages[17], 85 - iconBobOffsets[arrowBobIndex], 131 + i * 22 - y * 3 - rowHeight, 17);
				g.drawImage(iconImages[16], 151 + iconBobOffsets[arrowBobIndex], 131 + i * 22 - y * 3 - rowHeight, 17);
			}
		}
		// Advanced once per draw, so the arrow bob speed is tied to the frame rate.
		if (arrowBobIndex < iconBobOffsets.length - 1) {
			arrowBobIndex++;
		} else {
			arrowBobIndex = 0;
		}
		for (int i = 0; i < 4; i++) {
			g.fillRect(70, 147 + i * 22 - y * 3 - rowHeight, 96, 1);
		}
		drawBorder(g, -42, 125 - y * 3 - rowHeight, 95, 110, 0);
		g.drawImage(avatar, 320 + y + 30, 225, 40);
		// Description images 22..26 are for ready skills and 27..31 for the rest, one per skill
		// row.
		if (skillReady[skillCursor] != 0) {
			drawPanel(g, highlight, 5, 3, 22 + skillCursor);
		} else {
			drawPanel(g, highlight, 5, 3, 27 + skillCursor);
		}
		// While a slot is being chosen, three slots 24 px apart are drawn with their bound icon, a
		// label below, and the animated cursor on the selected one.
		if (selectedRow == 1) {
			g.drawImage(iconImages[13], 75, 90 - y * 3, 20);
			if (slotCursor == 0) {
				GameMain.instance.hud.selectionBox.paint(g, 87, 102);
				GameMain.instance.hud.selectionBox.nextFrame();
			}
			if (equipSlots[0] >= 0) {
				g.drawImage(slotIcons[equipSlots[0]], 79, 94 - y * 3, 20);
			}
			g.drawImage(iconImages[7], 90, 104 - y * 3, 20);
			g.drawImage(iconImages[13], 99, 90 - y * 3, 20);
			if (slotCursor == 1) {
				GameMain.instance.hud.selectionBox.paint(g, 111, 102);
				GameMain.instance.hud.selectionBox.nextFrame();
			}
			if (equipSlots[1] >= 0) {
				g.drawImage(slotIcons[equipSlots[1]], 103, 94 - y * 3, 20);
			}
			g.drawImage(iconImages[14], 114, 104 - y * 3, 20);
			g.drawImage(iconImages[13], 123, 90 - y * 3, 20);
			if (slotCursor == 2) {
				GameMain.instance.hud.selectionBox.paint(g, 135, 102);
				GameMain.instance.hud.selectionBox.nextFrame();
			}
			if (equipSlots[2] >= 0) {
				g.drawImage(slotIcons[equipSlots[2]], 127, 94 - y * 3, 20);
			}
			g.drawImage(iconImages[9], 138, 104 - y * 3, 20);
		}
	}
	/**
	 * The text starts at x = 160 and moves left by scrollSpeed per call; clipX and clipW limit the
	 * visible strip.
	 */
	public final void drawScrollingText(Graphics g, String text, int clipX, int direction, int clipW) {
		if (scrollTextWidth == -1) {
			scrolledX = 0;
			scrollStartX = 160;
			scrollTextWidth = Fonts.font.stringWidth(text);
		}
		g.setColor(16777215);
		g.setFont(Fonts.font);
		g.setClip(clipX, 200, clipW + 80, 40);
		g.drawString(text, scrollStartX - scrolledX, 238, 36);
		// Once the text has scrolled fully out on the left, restart it from the right edge
		if (scrollStartX - scrolledX > -scrollTextWidth) {
			scrolledX += scrollSpeed;
		} else {
			scrolledX = 0;
			scrollStartX = 320;
		}
		g.setClip(0, 0, 320, 240);
	}
	/**
	 * Digits are drawn from the last one leftwards, 16 px apart, right-anchored at xRight; e.g.
	 * 305 puts 5 at xRight, 0 at xRight-16 and 3 at xRight-32. Negatives are shown as 0.
	 */
	public final void drawNumber(Graphics g, int xRight, int y, int number) {
		if (number < 0) {
			number = 0;
		}
		int scale = 1;
		int digits = (number + "").length();
		for (int d = digits; d > 0; d--) {
			g.drawImage(bigDigitImages[number / scale % 10], xRight, y, 24);
			scale *= 10;
			xRight -= 16;
		}
	}
	/**
	 * The number starts 5 px right of the icon and 2 px higher.
	 */
	public final void drawLabelWithIcon(Graphics g, int num, int x, int y) {
		g.drawImage(iconImages[12], x, y + 6, 20);
		drawLeftAlignedNumber(g, x + 5, y + 4, num);
	}
	public final void drawLoadingScreen(Graphics g, int percent) {
		int i = 0;
		if (loadingImages == null) {
			try {
				loadingImages = new Image[3];
				loadingImages[0] = Image.createImage("/load/xiaotishi.png");
				loadingImages[1] = Image.createImage("/load/beijing.png");
				loadingImages[2] = Image.createImage("/load/renyijian.png");
			} catch (Exception ex) {
			}
		}
		if (avatar == null) {
			try {
				avatar = Image.createImage("/touxiang/touxiang2.png");
			} catch (IOException ex2) {
			}
		}
		i = 0;
		// Ten 36-px tiles start one tile above the screen and move down 1 px per frame; wrapping
		// frameIndex at 36 keeps the tiling seamless.
		while (i < 10) {
			g.drawImage(loadingImages[1], 0, -36 + i * 36 + frameIndex, 20);
			i++;
		}
		frameIndex++;
		if (frameIndex >= 36) {
			frameIndex = 0;
		}
		g.drawImage(loadingImages[0], 160, 30, 17);
		// A hint is chosen once per loading session; abs of nextInt() % 10 gives 0..9. It stays
		// the same until resetLoading clears loadingLines.
		if (loadingLines == null) {
			random = new Random();
			loadingLines = TextUtil.wrapText(hintMessages[Math.abs(random.nextInt() % 10)], Fonts.font, 270, "");
		}
		g.setFont(Fonts.font);
		g.setColor(16777215);
		i = 0;
		while (i < loadingLines.size()) {
			g.drawString((String) loadingLines.elementAt(i), 25, 65 + i * 18, 20);
			i++;
		}
		g.drawImage(avatar, 310, 230, 40);
		drawPanel(g, true, -1, -1, -1);
		// Below 100 the percentage is drawn with digit image 10 after it; at 100 or more image 2
		// blinks, visible during 9 of every 18 frames.
		if (percent < 100) {
			drawNumber(g, 165, 222, percent);
			g.drawImage(bigDigitImages[10], 180, 222, 17);
			return;
		}
		if (frameIndex % 18 < 9) {
			g.drawImage(loadingImages[2], 160, 222, 17);
		}
	}
	/**
	 * Call when loading ends so the next loading screen picks a new hint and the panels reload
	 * their own avatar.
	 */
	public final void resetLoading() {
		loadingLines = null;
		loadingImages = null;
		random = null;
		avatar = null;
	}
	/**
	 * Sprite 3 is drawn flipped by direction, 20 px to one side of the target; the effect sprite
	 * clears effectPlaying when it reaches its last frame. With a negative effectIndex the flag
	 * stays set.
	 */
	public final void drawEffectSprite(Graphics g, int x, int y, int direction, int effectIndex, boolean isCritical) {
		if (!effectPlaying) {
			return;
		}
		if (isCritical) {
			if (direction == 1) {
				effectSprites[3].setAnimation(2);
				effectSprites[3].paint(g, x - 20, y - 40);
			} else {
				effectSprites[3].setAnimation(0);
				effectSprites[3].paint(g, x + 20, y - 40);
			}
			effectSprites[3].nextFrame();
		}
		if (effectIndex >= 0) {
			effectSprites[effectIndex].paint(g, x, y - 20);
			effectSprites[effectIndex].nextFrame();
			if (effectSprites[effectIndex].getFrame() == effectSprites[effectIndex].getFrameCount() - 1) {
				effectPlaying = false;
			}
		}
	}
	/**
	 * Like drawEffectSprite, but sprite 3 is always drawn and nothing is drawn while the player
	 * has no hp.
	 */
	public final void drawPlayerHit(Graphics g, int x, int y, int direction, int effectIndex) {
		if (!playerHitPlaying || player.hp <= 0) {
			return;
		}
		if (direction == 1) {
			effectSprites[3].setAnimation(2);
			effectSprites[3].paint(g, x - 20, y - 40);
		} else {
			effectSprites[3].setAnimation(0);
			effectSprites[3].paint(g, x + 20, y - 40);
		}
		effectSprites[3].nextFrame();
		if (effectIndex >= 0) {
			effectSprites[effectIndex].paint(g, x, y - 20);
			effectSprites[effectIndex].nextFrame();
			if (effectSprites[effectIndex].getFrame() == effectSprites[effectIndex].getFrameCount() - 1) {
				playerHitPlaying = false;
			}
		}
	}
	/**
	 * Ten slots used as a ring: the eleventh number overwrites the oldest even if it is still
	 * showing.
	 */
	public final void addFloatingNumber(int worldX, int worldY, int value, int type) {
		// Spread consecutive numbers sideways so they do not overlap
		if (floatIndex % 3 == 0) {
			floatingNumbers[floatIndex][0] = worldX;
		} else if (floatIndex % 3 == 1) {
			floatingNumbers[floatIndex][0] = worldX - 10;
		} else if (floatIndex % 3 == 2) {
			floatingNumbers[floatIndex][0] = worldX + 10;
		}
		// Critical numbers (type 1) start 20 px higher.
		if (type == 1) {
			floatingNumbers[floatIndex][1] = worldY - 20;
		} else {
			floatingNumbers[floatIndex][1] = worldY;
		}
		floatingNumbers[floatIndex][2] = value;
		floatingNumbers[floatIndex][3] = 1;
		floatingNumbers[floatIndex][4] = type;
		floatIndex++;
		if (floatIndex > floatingNumbers.length - 1) {
			floatIndex = 0;
		}
	}
	/**
	 * Positions are stored in world coordinates and turned into screen positions with the view
	 * offset every frame.
	 */
	public final void drawFloatingNumbers(Graphics g, int viewX, int viewY) {
		for (int slot = 0; slot < floatingNumbers.length; slot++) {
			if (floatingNumbers[slot][3] == 1) {
				int x = floatingNumbers[slot][0] - viewX;
				int y = floatingNumbers[slot][1] - viewY;
				int num = floatingNumbers[slot][2];
				if (num < 0) {
					num = 0;
				}
				int place = 1;
				int numDigits = (num + "").length();
				for (int digit = numDigits; digit > 0; digit--) {
					if (floatingNumbers[slot][4] == 0) {
						// Normal digits are 11 px apart and critical digits 31 px, both drawn
						// right to left.
						g.drawImage(damageDigits[num / place % 10], x, y, 24);
						x -= 11;
					} else {
						g.drawImage(critDigits[num / place % 10], x, y, 24);
						x -= 31;
					}
					place *= 10;
				}
				// Normal numbers rise while below the line; critical ones stay until their timer runs out
				if (floatingNumbers[slot][1] - viewY > 130) {
					if (floatingNumbers[slot][4] == 0) {
						floatingNumbers[slot][1]--;
						continue;
					}
					floatingNumbers[slot][4]++;
					if (floatingNumbers[slot][4] < 30) {
						continue;
					}
				}
				floatingNumbers[slot][3] = 0;
			}
		}
	}
	/**
	 * The first call after hintShown wraps the message and sizes the box but draws nothing;
	 * drawing starts on the next frame.
	 */
	public final void drawMessageBox(Graphics g) {
		if (hintShown) {
			if (messageLines == null) {
				messageLines = TextUtil.wrapText(message, Fonts.font, 280, "~");
				dialogHeight = messageLines.size() * lineHeight + 10;
				return;
			} else {
				// The dark, light and dark rectangles layered inward form a two-tone border, then
				// two narrow bars are drawn over it.
				g.setColor(2892596);
				g.fillRect(15, 120 - dialogHeight / 2, 290, dialogHeight);
				g.setColor(15263214);
				g.fillRect(16, 120 - dialogHeight / 2 + 1, 288, dialogHeight - 2);
				g.setColor(2892596);
				g.fillRect(18, 120 - dialogHeight / 2 + 3, 284, dialogHeight - 6);
				g.fillRect(21, 120 - dialogHeight / 2 + 1, 2, dialogHeight - 2);
				g.fillRect(298, 120 - dialogHeight / 2 + 1, 2, dialogHeight - 2);
				g.setColor(16777215);
				for (int i = 0; i < messageLines.size(); i++) {
					g.drawString((String) messageLines.elementAt(i), 20, 120 - dialogHeight / 2 + i * lineHeight + 5, 20);
				}
				return;
			}
		}
		// The cache is kept while hintShown or dialogOpen is set, so a new message shows only
		// after messageLines has been cleared this way.
		if (!dialogOpen) {
			messageLines = null;
		}
	}
	/**
	 * Blacks the screen each frame and raises an image 3 px per frame from 70 px above screenY;
	 * returns true on the call where effectFrame reaches 14, then resets it to -1.
	 */
	public final boolean drawFadeIntro(Graphics g) {
		boolean done = false;
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		levelUpSprite.paint(g, player.playerSprite.getX(), player.playerSprite.getY());
		levelUpSprite.nextFrame();
		player.effectFrame++;
		g.drawImage(GameMain.instance.hud.uiImages[player.effectImage], player.screenX, player.screenY - 20 - 50 - player.effectFrame * 3, 17);
		if (player.effectFrame >= 14) {
			player.effectFrame = -1;
			done = true;
		}
		return done;
	}
}
