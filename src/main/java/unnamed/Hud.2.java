/*
 * Holds the on-screen state of the game's heads-up layer: the player and its sprites, a two-sided
 * dust effect, menu and hint texts, skill and equipment slots, and the backpack grid. The
 * constructor sets defaults and then calls initSprites, which creates a new player. resetState
 * does the same and then rebuilds the backpack grid from the new player's stage, so those two
 * calls must stay in that order. startEffect arms a short countdown that paintEffect uses up, one
 * step per paint call. upgradeBackpack grows the grid by one stage and rewrites the player's
 * stored cell indices to fit the new column count.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
   public boolean visible;
   public boolean enabled;
   public boolean dirty;
   public Player2 player;
   private Sprite cursorSprite;


   private Image[] frameImages;
   private Sprite[] chentuSprites;// 角色两侧的尘土特效
   /**
    * Number of paint calls the dust effect has left; startEffect sets it and each paintEffect call
    * while it is positive lowers it by one.
    */
   private int effectTimer;
   /**
    * When true, paintEffect draws both dust sprites whatever the player's state is.
    */
   private boolean assetsReady;
   /**
    * Rows and columns of the backpack grid for stages 1 to 3; a stage's size is read at index
    * stage - 1.
    */
   public int[][] gridSizes = {{4, 4}, {5, 5}, {6, 6}};
   /**
    * Starts at the stage-1 size; this only works because gridSizes is declared, and so
    * initialised, above it.
    */
   int[][] boardGrid = new int[this.gridSizes[0][0]][this.gridSizes[0][1]];
   boolean finished;
   public boolean dialogOpen;
   Vector cachedItems;
   boolean confirmed = false;
   public boolean active3;
   public boolean closing;
   public int currentStep = 0;
   public int scrollOffset;
   public int footerY;
   public int isFalling;
   public int blinkState;
   public int maxRows;
   public int holdTicks;
   public Vector itemList;
   Image[] avatarImages;
   boolean hidden;
   byte phase;
   public boolean compactLayout;
   public int pageSize;
   public int pageIndex;

   Image avatar;
   MessageBox currentEntry;
   
   private String[] entryParts;
   public int[] counts;
   private int panelOffset;
   private int startX;
   public Hashtable entryTable;
   public Hashtable itemTable;
   private Image[] characterIcons;
   private int tabIndex;
   private int itemX;
   private int itemY;
   private int animTick;
   private int itemHeight;
   int selectedRow;
   private Image[] skillNameImages;
   /**
    * These three defaults are assigned again in resetState, so any change here must be repeated
    * there.
    */
   int[] skillReady = {1, 1, 0, 0, 0};
   int[] equipSlots = {-1, -1, -1};
   int[] levelThresholds = {20, 25, 30, 35, 40};
   public int[] equipped;
   public int[] learned;
   private int hoverRow;
   private int hoverCol;
   private int animTick2;
   private int[] iconBobOffsets;
   private int rowHeight;
   private int pressX;
   private int pressY;
   int lastAction;
   int lastTab;
   
   

   private Image[] loadingImages;
   private int frameIndex;
   private String[] hintMessages;
   private Vector loadingLines;
   private Random random;
   public Sprite[] effectSprites;
   public boolean effectPlaying;
   public boolean bubblePlaying;
   /**
    * Ten slots of five ints each, allocated in the constructor.
    */
   private int[][] floatingNumbers;
   private Image[] damageDigits;
   private Image[] critDigits;
   private int floatIndex;
   public Sprite activeSprite;
   public boolean hasNewItem;
   private Sprite effectPlayer;
   private String[] menuDescriptions;

   
   public Hud() {
      this.selectedRow = 0;
      this.lastAction = -1;
      this.lastTab = 2;
      // Places the footer one font line plus 4 pixels down; Fonts.font must already be set up
      // before a Hud is built.
      this.footerY = Fonts.font.getHeight() + 4;
      this.maxRows = 50;
      this.pageSize = 10;
      this.pageIndex = 0;
      // 24 counters, all starting at zero.
      this.counts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      this.panelOffset = 45;
      this.startX = 40;
      this.itemX = 40;
      this.itemY = 45;
      this.equipped = new int[]{-1, -1};
      this.learned = new int[]{-1, -1};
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
    * Creates a fresh Player2 on every call, dropping any earlier player, and loads the character,
    * info and dust sprites.
    */
   private void initSprites() {
	   this.player = new Player2();
	      this.player.playerSprite = new Sprite("/sprite/zhujiao.sprite", "/sprite/zhujiao.png");
	      this.player.playerSprite.setLooping(true);
	
	      this.player.playerSprite.setPosition(this.player.speedCap, this.player.groundY);
	      this.cursorSprite = new Sprite("/sprite/jiaosexinxi.sprite", "/sprite/jiaosexinxi.png");
	      this.cursorSprite.setLooping(true);

	      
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
    * effect lasts a single paint and only shows the side that matches the player's state.
    */
   public final void startEffect(boolean enable) {
      this.effectTimer = 4;
      this.assetsReady = enable;
      if (enable) {

         chentuSprites[0].setFrame(0);
         chentuSprites[1].setFrame(0);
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


         if (this.player.state == 2 || this.assetsReady) {
            this.chentuSprites[1].paint(graphics, this.player.playerSprite.getX() + 17, this.player.playerSprite.getY() - 2);
            this.chentuSprites[1].nextFrame();
         }

         if (this.player.state == 3 || this.assetsReady) {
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
      this.hasNewItem = false;
      this.confirmed = false;
      this.active3 = false;
      this.pageIndex = 0;
      this.currentStep = 0;
      this.cachedItems = null;
      this.itemList = null;
      this.initSprites();
      this.upgradeBackpack(true);
      this.skillReady = new int[]{1, 1, 0, 0, 0};
      this.equipSlots = new int[]{-1, -1, -1};
      this.levelThresholds = new int[]{20, 25, 30, 35, 40};
      this.equipped = new int[]{-1, -1};
      this.learned = new int[]{-1, -1};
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
	 * Any tabIndex other than 1 becomes 1, and 1 becomes 0.
	 */
	public final void toggleMode() {
		if (this.tabIndex == 1) {
			this.tabIndex = 0;
		} else {
			this.tabIndex = 1;
		}

	}

	/**
	 * Does exactly what toggleMode does.
	 */
	public final void toggleAlt() {
		if (this.tabIndex == 1) {
			this.tabIndex = 0;
		} else {
			this.tabIndex = 1;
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
	         for(int row = 0; row < this.player.prices.size(); ++row) {
	            // Each entry holds a cell index stored as text, row * columns + col. It is
	            // converted to the new width; for example, 9 in a 4-column grid (row 2, col 1)
	            // becomes 2*5+1 = 11 in a 5-column grid. Row-0 entries keep their index, so they
	            // are skipped. An entry that is not an integer makes parseInt throw.
	            int price;
	            if((price = Integer.parseInt(new StringBuffer().append("").append(this.player.prices.elementAt(row)).toString())) / this.gridSizes[oldStage - 1][1] > 0) {
	               this.player.prices.setElementAt(new StringBuffer().append("").append(price / this.gridSizes[oldStage - 1][1] * this.gridSizes[this.player.stage - 1][1] + price % this.gridSizes[oldStage - 1][1]).toString(), row);
	            }
	         }

	         // Raises the game's message box to tell the player that the backpack level went up.
	         Game.instance.messageBox.entity = true;
	         Game.instance.messageBox.message = "背包等级提升！";
	      }

	   }
 
}
