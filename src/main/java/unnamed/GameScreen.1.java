package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements J2ME.Screen {

	private Graphics graphics;
	/**
	 * Field initializers run in textual order, so this must stay above introPaths and outroPaths,
	 * which read player.tileHeight while the object is being built.
	 */
	private Player2 player = GameMain.instance.entities.playerSprite;
	byte phase = 0;
	private int frameCount;
	boolean cleared;
	private Vector messages;
	private byte mode;
	private String[] storyTexts = new String[] {
	"据总部了解，在南边的一个山区工厂内有恶势力在进行军火交易，走私的军火数量相当庞大。一旦这批军火交易成功，对城市治安将受到严重的威胁。你需要去阻止他们的交易，将走私的军火全部销毁...",
	"克里斯，执政党中一名三等级雇佣兵。以保护城市安全，消除危险因素为主要职责。克里斯第一次实战任务告终，出色的表现令总部非常满意，正当考虑要授予克里斯三等级雇佣兵荣誉时，却发生了意外事件...",
	"贝尔格雷夫事件终于平息，一切不安因素的实验也都被瓦解。城市又恢复了平静的气息，好象什么事情都没有发生过一样。但事情终究是发生了，在这个事件中，我们的主人公克里斯无疑是最大的英雄。他也是执政党的英雄！他将继续捍卫这座城市，继续将正义主持到底！！！",
	};
	/**
	 * -1 lies outside hintTexts' range of 0 to 19, so it can never select a hint string.
	 */
	public byte hintIndex = -1;
	/**
	 * Each path row holds four ints, and the second is derived from tile height: with tileHeight
	 * 16, 240 - 2 * 16 = 208 and 240 - 6 * 16 = 144. Changing tile height shifts every row.
	 */
	private int[][][] introPaths = {{{-32, 240 - 2 * player.tileHeight, 32, 220}, {48, 240 - 3 * player.tileHeight, 0, 400}},
			{{0, 240 - 2 * player.tileHeight, -180, 400}}, {{32, 240 - 2 * player.tileHeight, 0, 400}}, {{32, 240 - 3 * player.tileHeight, 0, 400}},
			{{32, 240 - 3 * player.tileHeight, 0, 400}}, {{32, 240 - 6 * player.tileHeight, 0, 400}}, {{0, 240 - 2 * player.tileHeight, -180, 400}},
			{{32, 240 - 6 * player.tileHeight, 0, 400}}};
	/**
	 * The second outro entry is an empty array, so any loop over it runs zero times.
	 */
	private int[][][] outroPaths = {{{272, 240 - 2 * player.tileHeight, 15 * player.tileHeight - 320, 320}, {0, 0, 0, 0}}, new int[0][]};
	private int viewX = 0;
	private int viewWidth = 240;
	private int viewY;
	private int scrollOffset;
	private int viewHeight = 320;
	private int scrollTarget;
	private byte itemIndex;
	private byte pushDir;
	private byte bagIndex;
	private byte hotbarIndex;
	private byte hotbarStart;
	private byte menuIndex;
	private byte subMenuIndex;
	private int knockLeft;
	private int knockback;
	private int attackMode = 2;
	byte stage = 0;
	byte cutscene;
	private byte nextScene;
	private byte animFrame2;
	private boolean bombPlanted;
	private boolean bombTriggered;
	private boolean finished;
	private boolean gameOver;
	private byte dirX;
	private byte dirY;
	private boolean loaded;
	private int comboCount = 0;
	private int hitsThisTurn = 0;
	private int elapsed = 0;
	private boolean attacking;
	private boolean wasAttacking;
	/**
	 * These are eleven non-decreasing steps: three zeros, then 1 and odd numbers up to 15. Index
	 * reads past 10 would throw.
	 */
	private int jumpTable[] = {0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15};
	private int playerY;
	private int speedY;
	private int effectX;
	private int effectStep = 8;
	private int effectY;
	private int effectType;
	private int attackCooldown;
	private int shakeTimer;
	private int shakeAmount;
	boolean fadeActive;
	private int fadeStep;
	private Image bgImage;
	private int[] bgOffsets;
	private int limitX = 340;
	/**
	 * Each group of three is repeated at a 320 stride: 125, 445, 765, 1085 and likewise 160, 480,
	 * 800, 1120.
	 */
	private int[] columnXs = {125, 160, 195, 445, 480, 515, 765, 800, 835, 1085, 1120, 1155};
	private int[] sectionXs = {54, 300, 540, 780};
	private int bossX;
	private int bossLimit = 320;
	private boolean shooting;
	boolean hasShop = true;
	private boolean bridgeOpen;
	private int bridgeOffset = 0;
	private int cameraY = 0;
	private int tileSize = 16;
	private int birdX;
	private int birdY = 190;
	private int[][] enemySpawns;
	private Sprite cursorSprite;
	private Image heroImage;
	private Image shadowImage;
	private int posX;
	private int panelX = 320;
	private int panelY = -120;
	private int panelWidth;
	private boolean bagOpen;
	private int menuHeight = 64;
	private boolean closing;
	private boolean fadeOut;
	private int menuTimer;
	private int menuTimer2;
	private int itemY;
	private byte slideDir;
	private Sprite controlSprite;
	public boolean started;
	private Sprite fontSprite;
	private boolean targetSet;
	private int[] keyHoldTimes;
	private int[] keyHoldLimits;
	private int actionTimer;
	private Image navImage1;
	private Image navImage2;
	private Image navImage3;
	private Sprite alertSprite;
	private Image alertImage;
	private Image bombImage;
	private Image gateBackground;
	private byte actionIndex;
	private byte actionTimes;
	private boolean invincible;
	private int invincibleTimer;
	boolean tutorialDone;
	int cooldown;
	int regenDelay = 30;
	int regenCount = 0;
	private boolean canAct;
	private int offsetX = -70;
	private int offsetY;
	private byte[][] groundMap;
	private byte[][] wallMap;
	private byte[][] objectMap;
	private byte[][] decorMap;
	private byte[][] triggerMap;
	private byte[][] collisionMap;
	private Image[] tileImages;
	private Image bulletImage;
	private Image bagImage;
	private Image comboIcon;
	private Image shengyuImage;
	private Image arrowImage;
	private Image gunImage;
	private Image panelImage;
	private Image frameImage;
	private Image buttonImage;
	private byte direction;
	private int target;
	private Sprite frontSprite;
	private Soldier[] soldiers;
	private Turret[] turrets;
	private Trap[] traps;
	private Crate[] crates;
	private Bullet[] bullets;
	private Explosion[] explosions;
	Door[] doors;
	Boss boss;
	Vehicle vehicle;
	Helicopter helicopter;
	private Cannon cannon;
	private Sprite helperSprite;
	private Sprite effectSprite;
	private Sprite hitSprite;
	private int[] spawnTimes;
	private int[][] winCondFilters;
	private int[] enemyCounts;
	private int keyHoldTime1 = 0;
	private int keyHoldTime2 = 0;
	private int attackTimer2 = 0;
	private int jumpTimer = 0;
	private int counterA = 0;
	private int counterC = 0;
	private int counterV = 0;
	private int bonusTotal = 0;
	private int phaseTotal = 0;
	private int spawnPos = 0;
	private int unitCount = 0;
	private Effect effects;
	private Image doorImage;
	private Image lockImage;
	private byte[][] bombGrid;
	private Sprite bombSprite;
	private Sprite wireSprite;
	private Sprite timerSprite;
	private Image[] digitImages;
	private Image[] iconImages;
	private Image boxImage;
	private Image markImage;
	private Image lineImage;
	private int addX;
	private int addY;
	private boolean canMove = true;
	private boolean dropsOnFail;
	private boolean gameOver3;
	private int countdown = 60;
	private boolean gameOver4;
	private boolean startedHere;
	private byte dirX2;
	private int moveSpeed = 8;
	private Image smokeImage;
	private Sprite dropSprite;
	private Sprite crateSprite;
	private boolean hitTarget;
	private int effectIndex;
	private int selectedItem = -1;
	private int bgOffset;
	private int backgroundOffset;
	private int selectedSkill = -1;
	private int btnY;
	private int lineY;
	private Sprite[] bossSprites;
	private Image[] bossImages;
	private int fadeWidth;
	private int territoryCount;
	private boolean firstFrame = true;
	private Random random = new Random();
	private int nextSpawn;
	/**
	 * Every third component starts at 0; only the first two vary between clouds.
	 */
	private int[][] cloudPositions = {{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0}, {0, 0, 0},
			{220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0}, {310, -20, 0}};
	private int cloudOffset = 0;
	private long startTime;
	private long lastTime;
	private boolean timeUp;
	private boolean timerRunning;
	private boolean showTimer = true;
	private boolean timeWarning;
	private int remainingTime;
	/**
	 * There are seven entries, one per index 0 to 6, so an index of 7 or more would throw.
	 */
	private int[] stageTargets = {2, 7, 7, 5, 3, 5, 1};
	/**
	 * These thirteen values ascend strictly from 1 to 48, so a search can stop at the first one
	 * that is larger.
	 */
	private int[] levelThresholds = {1, 3, 7, 10, 14, 18, 22, 26, 30, 35, 40, 45, 48};
	private boolean levelUp;
	private int levelCount = 1;
	private int expGained;
	private int goldGained;
	private int resultY;
	private int resultStep;
	private int resultTimer = 0;
	private int resultIndex = 0;
	private int shakeX;
	private int shakeY;
	boolean resultShown;
	private int tipTimer;
	private int tipIndex;

	/**
	 * Entity state and the player state are reset before handleKey2(-4) runs. nextScene and
	 * animFrame2 are then cleared after that call, so whatever the call set in them does not
	 * survive construction.
	 */
	public GameScreen() {
		GameMain.instance.entities.velocityX = 0;
		GameMain.instance.entities.flagT = false;
		paused = false;
		player.state = 3;
		handleKey2(-4);
		this.nextScene = 0;
		this.animFrame2 = (byte) 0;
		// When progress is above 10, phase becomes 2 and the starter-item block below is skipped.
		// stage is still 0 from its initializer here, so this inner branch always runs, and it
		// sets cutscene 1 and ammo 16.
		if (GameMain.instance.entities.progress > 10) {
			this.phase = 2;
			if (this.stage == 0) {
				this.cutscene = 1;
				ammo = 16;
			}
		}
		// hasShop starts true and is only cleared here, so the shop exists only from progress 22
		// upward.
		if (GameMain.instance.entities.progress < 22) {
			this.hasShop = false;
		}
		// fresh game: hand out the starting items and put them into the quick slots
		if (this.phase == 0) {
			GameMain.instance.inventory.showPanel(1);
			ItemInfo item1 = (ItemInfo) GameMain.instance.entities.itemMap.get(Integer.valueOf("1"));
			GameMain.instance.entities.playerSprite.findOrAddItem(item1, 3);
			// maxHp is zeroed before every placeItem call rather than once, so each placement
			// starts from the same value. The count given to placeItem matches the count just
			// passed to findOrAddItem.
			GameMain.instance.entities.maxHp = 0;
			// The quick slots filled are 0, 1, 8 and 9. The item ids are looked up as Integer keys
			// parsed from strings, so the itemMap keys must be Integer.
			GameMain.instance.entities.placeItem(0, 3);
			ItemInfo item2 = (ItemInfo) GameMain.instance.entities.itemMap.get(Integer.valueOf("32"));
			GameMain.instance.entities.playerSprite.findOrAddItem(item2, 1);
			GameMain.instance.entities.maxHp = 0;
			GameMain.instance.entities.placeItem(1, 1);
			ItemInfo item3 = (ItemInfo) GameMain.instance.entities.itemMap.get(Integer.valueOf("3"));
			GameMain.instance.entities.playerSprite.findOrAddItem(item3, 3);
			GameMain.instance.entities.maxHp = 0;
			GameMain.instance.entities.placeItem(8, 3);
			ItemInfo item4 = (ItemInfo) GameMain.instance.entities.itemMap.get(Integer.valueOf("21"));
			GameMain.instance.entities.playerSprite.findOrAddItem(item4, 2);
			GameMain.instance.entities.maxHp = 0;
			GameMain.instance.entities.placeItem(9, 2);
			// The slot selection goes back to the first slot only after all four placements, so
			// placeItem calls do not see it reset.
			GameMain.instance.entities.slotIndex = 0;
		}
	}

}
