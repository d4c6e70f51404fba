/*
 * Runs one playable level of a side-scrolling action game on a 320x240 canvas. paint is called
 * every frame and picks a phase: scrolling story text, a plane cutscene, a staged loader, then the
 * level. In the level, paintGame draws the tile layers and each enemy group and resolves hits
 * against them, while update advances the logic and calls updatePlayer. updatePlayer turns
 * moveState and actionKind into pixel-by-pixel movement, checked against the terrain and marker
 * layers through updateTileFlags. handleKey passes input through story, dialog, bomb-puzzle and
 * menu guards before handleGameKey starts walks, jumps, attacks, shots or skills. Scripted scenes
 * are gated by state shared with GameMain.instance.hud, mainly storyStep, dialogueShown and
 * dialogOpen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level screen (screen 9).
 * <p>
 * 游戏主屏幕：关卡场景，负责处理玩家按键。
 * <p>
 * Game-play screen: routes each key press through a fixed chain of guards (story steps, hints,
 * dialogs, pause menu) before the key reaches normal play handling; earlier checks win and most of
 * them consume the key.
 * <p>
 * Per-frame player controller: reads the attack state, then moveState, then walks the player one
 * pixel at a time against the tile map. All positions split into a scroll part (scrollX, cameraY)
 * and a screen part (player.screenX/screenY); their sum is the world position.
 * <p>
 * Game-play screen. paintGame draws one frame and also advances scrolling, intros, lift, gate,
 * combat and combo state, so every call both renders and steps the game.
 */
public final class GameScreen implements J2ME.GameScreen {

	/**
	 * These statics are shared by every GameScreen. The constructor resets only playerHit, so combatAnimOffset,
	 * hitEffect and hitDirection carry over from earlier screens unless set here.
	 */
	public static boolean playerHit;
	/**
	 * Added to idle animation ids, so 0 + combatAnimOffset is either the plain idle 0 or the
	 * combat idle 16. paintGame zeroes it at the start of its enemy pass every frame. It sets 16
	 * again when a live chasing enemy's sprite lies inside the 320-pixel view and within 50 pixels
	 * of the player's screen row. The constructor also sets 16 when a game starts straight in
	 * loading on stage 0.
	 */
	public static int combatAnimOffset;
	/**
	 * Only passed on, together with hitDirection, to hud.drawPlayerHit, both at the end of
	 * paintGame and again over skill 2's black screen.
	 */
	public static int hitEffect;
	public static int hitDirection;
	/**
	 * Message texts indexed by hintIndex; paint copies the selected entry into hud.message every
	 * frame while hintIndex is at least 0. The indexes used in this class are 1, 2, 9 and 10 by
	 * the menu tutorial guards, 6, 7, 8 and 19 by failed shots and skills, 14 and 16 by the bomb
	 * puzzle, and 18 by death.
	 */
	String[] hintTexts = new String[] {
			"请按右软件打开管理菜单",
			"请选择技能装备菜单",
			"请选择背包菜单",
			"请按“5”键开门",
			"请按下已装备的技能快捷键，“7”“*”“9”",
			"请按下“0”键使用机枪",
			"子弹已用完,请到商店购买补充！",
			"未装备技能！",
			"技力值不足！",
			"请装备道具到快捷栏",
			"请装备技能到快捷栏",
			"该武器已装备！",
			"该武器装备成功",
			"请选择大型体力药剂或大型技力药剂装备到快捷栏！",
			"拆除炸弹小游戏:方向键控制方块移动，进入指定位置后炸弹拆除完成。",
			"请按指示返回总部！",
			"必须解除炸弹才能完成任务",
			"任务完成！",
			"主角死亡！",
			"未装备任何武器！"
	} ;

	/**
	 * Set by paint at the start of every frame and used by paintGame and all the draw helpers, so
	 * it is null until the first paint call and none of those helpers may run before it.
	 */
	private Graphics graphics;

	/** 主角模型 */
	/**
	 * Field initializers run in textual order, so this must stay above introPaths and outroPaths,
	 * which read player.cellHeight while the object is being built.
	 */
	private GameModel player = GameMain.instance.hud.player;

	/** 子阶段: 0=剧情文字 1=过场动画 2=加载资源 3=关卡 */
	byte phase = 0;

	/** 弹出面板的种类 */
	private int panelKind;

	/** 弹出面板是否显示 */
	boolean panelShown;

	/** 剧情文字分行 */
	private Vector lines;

	/** 剧情文本索引, 也决定剧情结束后的去向 */
	private byte storyIndex;
	/**
	 * Story scroll texts selected by storyIndex; the same index decides where paint goes once a
	 * text has scrolled away. Index 0 leads into the cutscene, 1 to screen 10 and 2 back to screen
	 * 3, so adding a text needs a matching branch in paint.
	 */
	private String[] storyTexts = new String[] {
	"据总部了解，在南边的一个山区工厂内有恶势力在进行军火交易，走私的军火数量相当庞大。一旦这批军火交易成功，对城市治安将受到严重的威胁。你需要去阻止他们的交易，将走私的军火全部销毁...",
	"克里斯，执政党中一名三等级雇佣兵。以保护城市安全，消除危险因素为主要职责。克里斯第一次实战任务告终，出色的表现令总部非常满意，正当考虑要授予克里斯三等级雇佣兵荣誉时，却发生了意外事件...",
	"贝尔格雷夫事件终于平息，一切不安因素的实验也都被瓦解。城市又恢复了平静的气息，好象什么事情都没有发生过一样。但事情终究是发生了，在这个事件中，我们的主人公克里斯无疑是最大的英雄。他也是执政党的英雄！他将继续捍卫这座城市，继续将正义主持到底！！！",
	};

	/** 提示文字索引, -1 表示无 */
	/** 结束原因（-1 表示未结束） */
	public byte hintIndex = -1;

	/**
	 * Each path row holds four ints, and the second is derived from tile height: with cellHeight
	 * 32 (GameModel.setSpriteSize), 240 - 2 * 32 = 176 and 240 - 6 * 32 = 48, so with the camera
	 * at 400 the hero stands on map row 18 or 14. Changing tile height shifts every row.
	 */
	private int[][][] introPaths = {{{-32, 240 - 2 * player.cellHeight, 32, 220}, {48, 240 - 3 * player.cellHeight, 0, 400}},
			{{0, 240 - 2 * player.cellHeight, -180, 400}}, {{32, 240 - 2 * player.cellHeight, 0, 400}}, {{32, 240 - 3 * player.cellHeight, 0, 400}},
			{{32, 240 - 3 * player.cellHeight, 0, 400}}, {{32, 240 - 6 * player.cellHeight, 0, 400}}, {{0, 240 - 2 * player.cellHeight, -180, 400}},
			{{32, 240 - 6 * player.cellHeight, 0, 400}}};

	/**
	 * The second outro entry is an empty array, so any loop over it runs zero times.
	 */
	// Entry table used when entering a map from its far side: player x, player y, scroll x, scroll y
	private int[][][] outroPaths = {{{272, 240 - 2 * player.cellHeight, 15 * player.cellHeight - 320, 320}, {0, 0, 0, 0}}, new int[0][]};

	/** 横向卷动位置 */
	private int scrollX = 0;

	/** 纵向卷动位置 */
	private int cameraY = 240;
	/**
	 * World Y of the top of the background images; they are drawn at bgBaseY - cameraY, so the
	 * backdrop moves with the camera vertically. loadArea sets it to cameraY, or to 320 before
	 * story step 10.
	 */
	private int bgBaseY;
	/**
	 * Two copies of the backdrop 320 pixels apart. Walking moves them one pixel for every two
	 * pixels scrolled, and whichever copy passes -320 or +320 jumps by 640 to the other side, so
	 * the pair tiles endlessly.
	 */
	private int bgX;
	private int bgX2 = 320;
	/**
	 * Horizontal scroll still owed to the camera; updatePlayer pays it off 10 pixels per call,
	 * moving scrollX and player.screenX in opposite directions, so the player's world position
	 * does not change while the view catches up.
	 */
	private int pendingShift;

	/** 角色周围的地形图块 */
	private byte tileBelow;
	/**
	 * Each tile flag holds a terrainLayer value read by getTile at an offset from the player's
	 * foot point. tileAbove is 44 pixels up, tileLeft and tileRight 8 pixels aside and 24 up, and
	 * the ledge flags 8 aside and 64 up. Values 1, 5 and 25 block sideways, 1 above ends a rise, 1
	 * or 5 below lands a fall, and 5 at a ledge starts the climb.
	 */
	private byte tileAbove;
	private byte tileLeft;
	private byte tileRight;
	private byte ledgeLeft;
	private byte ledgeRight;

	/** 主角所站位置的地块类型 */
	/** 角色脚下的碰撞层图块 */
	private byte currentTile;
	/**
	 * Screen shake: a hit sets shakeTicks to 6 and an amplitude of 2, or 4 for a critical. Each
	 * update call flips shakeOffsetY between plus and minus the amplitude and ends at 0. paintGame
	 * adds shakeOffsetY to the Y of every background and tile layer.
	 */
	private int shakeTicks;
	private int shakeOffsetY;
	private int shakeAmplitude = 2;

	/** 关卡标识 */
	byte stage = 0;
	/**
	 * Sub-map within the stage. Door tiles 20 and 21 step it up or down, and it selects both the
	 * map files and the row of introPaths or outroPaths used on entry, so each area a door can
	 * reach needs an entry row there.
	 */
	byte area;

	/** 当前移动状态：0=无，1=向上，3/4=左右 */
	// 0 idle, 1 rising, 2 falling, 3 walking left, 4 walking right
	private byte moveState;

	/** 最近按下的方向 */
	private byte pendingMove;
	/**
	 * True for the rise and the fall after a jump. While it is set, the door and exit tiles are
	 * ignored and the step-5 intro waits; the idle branch of updatePlayer clears it.
	 */
	private boolean jumping;
	/**
	 * Runs drawTransition's strip wipe, where wipeDirection 0 covers the screen and 1 uncovers it.
	 * handleKey ignores play input while it is set, and the action for the finished wipe runs only
	 * when it ends.
	 */
	private boolean wipeActive;
	/**
	 * Latched when an exit tile or the arriving plane starts the closing wipe; it keeps the exit
	 * check and the plane alignment from firing again before the screen changes.
	 */
	private boolean exitReached;
	/**
	 * Set on a door tile. While it holds, paint stops drawing the level; once the closing wipe has
	 * finished, each paint calls loadArea, which clears it.
	 */
	private boolean changingArea;
	private byte wipeDirection;
	/**
	 * 0 after a forward door (tile 20) and 1 after a back door (tile 21). loadArea reads it to
	 * take the entry position from introPaths or outroPaths; the field keeps its last value
	 * between loads.
	 */
	private byte doorDirection;
	/**
	 * Set by the first accepted 109 press at story step 22, which also wakes the enemies; until
	 * then handleKey accepts only that key at step 22.
	 */
	private boolean firstShotTaken;
	/**
	 * Number of consecutive landed melee and skill hits. It is cleared when comboTimer passes 50
	 * frames without a hit, or when a second hit frame arrives while hitActive is still set.
	 */
	private int comboCount = 0;
	private int comboTimer = 0;
	/**
	 * Slide of the combo banner: it grows by 10 per frame up to 100 while a combo runs, and
	 * shrinks back by 10 when the count is 0. The banner is drawn at 335 - comboSlide.
	 */
	private int comboSlide = 0;
	/**
	 * True while riding the lift and during scripted walks. It blocks walking, jumping, the pause
	 * menu and the confirm key, so scripts use it to hold the player still while they move it.
	 */
	private boolean onLift;
	private boolean wasAttacking;

	/**
	 * A jump reads this table backwards from the last index, rising 15, 13, 11, 9, 7, 5, 3 and 1
	 * pixels on successive frames, then two frames of 0, then switching to a fall when jumpStep
	 * reaches 0. The rises add up to 64 pixels, exactly two 32-pixel tiles, so changing an entry
	 * changes the jump height.
	 */
	private int[] jumpSpeeds = {0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15};
	private int jumpStep;
	/**
	 * Pixels to move this frame. updatePlayer walks them one pixel at a time and re-reads the
	 * tiles before each pixel. velocityY is 10 for a fall and plus or minus 4 on the lift; it is
	 * negative only on the lift.
	 */
	private int velocityX;
	private int velocityY;
	/**
	 * 8 for normal walking and dashing; drawAfterimages raises it to 12 while a dash trail shows
	 * and sets it back to 8 as the trail fades.
	 */
	private int walkSpeed = 8;
	/**
	 * Camera and screen position recorded when the step-33 quest is met. The step-44 death respawn
	 * in drawTransition puts them back, so a player dying in that scene restarts where the bomb
	 * scene began.
	 */
	private int savedScrollX;
	private int savedScrollY;
	private int savedPlayerX;
	private int savedPlayerY;
	private int shakeAmount;
	/**
	 * While true, drawOverlay shows the task-complete image for 51 frames and then clears this
	 * flag itself.
	 */
	boolean showTaskDone;
	private int taskDoneTicks;
	private Image taskDoneImage;
	/**
	 * X of the twelve rail tiles on stages 1 and 6, built the first time they are needed at 0, 32,
	 * ... 352. Each frame every tile moves 8 left and one at -32 or less jumps to 320.
	 */
	private int[] groundX;
	/**
	 * X of the girder decor on stages 1 and 6. It drifts 8 per frame and wraps from -64 to 340,
	 * and it also moves one pixel left for every pixel the player advances to the right.
	 */
	private int decorX = 340;

	/**
	 * World X of the lane images that stage 12 draws at world Y 202.
	 */
	private int[] laneX = {125, 160, 195, 445, 480, 515, 765, 800, 835, 1085, 1120, 1155};
	/**
	 * World X of the four pillar sprites drawn on stage 12, all sharing one sprite that is moved,
	 * painted and advanced once per frame.
	 */
	private int[] pillarX = {54, 300, 540, 780};
	/**
	 * The two copies of the stage-2 spike strip. They wrap by 640 like the backdrop but move one
	 * pixel per pixel scrolled, so they keep pace with the tiles.
	 */
	private int spikeX;
	private int spikeX2 = 320;
	/**
	 * Set by the first hit frame of an attack and cleared when a landed hit is counted by
	 * countComboHit. A further hit frame arriving while it is still set clears comboCount instead.
	 */
	private boolean hitActive;
	boolean enemiesActive = true;
	/**
	 * Set when the hit box overlaps an enemy on a frame without a landed hit. The dash skills 0
	 * and 2 read it to end the dash early; resetState clears it.
	 */
	private boolean enemyTouched;

	/** 弹出面板开关 */
	private int menuState = 0;
	private int wipeStripWidth = 16;
	/**
	 * Pixels of each 16-pixel strip covered so far, 0 to wipeStripWidth. update also treats 0 at
	 * story step 164 as the moment to wake the stage-2 melee attacker.
	 */
	private int wipeProgress;

	/** 剧情文字滚动的纵坐标 */
	private int storyTextY = 190;

	/** 剧情文字逐行颜色 */
	private int[][] lineColors;

	/** 过场图片: 飞机精灵 */
	private Sprite planeSprite;

	/** 过场图片: 月亮 */
	private Image moonImage;

	/** 过场图片: 远景 beijing */
	private Image bannerImage;

	/** 第一张背景水平偏移 */
	private int bannerX;

	/** 第二张背景水平偏移 */
	private int bannerX2 = 320;

	/** 过场动画飞机水平位置偏移 */
	private int planeX = -120;
	/**
	 * Vertical offset of the pick-up plane from screen y 100, moved by 2 per frame toward 10
	 * pixels above the player.
	 */
	private int planeY;
	/**
	 * Set when the stage's final task completes. The plane then flies in, handleKey drops all
	 * input, and the closing wipe it starts leads to screen 10.
	 */
	boolean planeActive;
	/**
	 * Pixels left in the step-109 camera pan beside the bomb, counting 64 down to 0 in steps of 2.
	 * handleKey drops keys while it is between the two ends.
	 */
	private int scrollRemaining = 64;
	/**
	 * Set when a lift ride stops on a ladder row. paintGame then slides the player and lift back
	 * out of the shaft and clears onLift, liftAction and itself.
	 */
	private boolean liftReturning;
	/**
	 * Set when the player calls the lift from tile 31. paintGame slides it out, moves liftOffset 4
	 * per frame back to 0, slides it back and then clears the flag.
	 */
	private boolean liftMoving;
	private int[] values;
	/**
	 * Offset of 0 to 36 in steps of 2 applied to both the lift and the rider. It slides them
	 * diagonally into the shaft before a ride and back out after it.
	 */
	private int liftShiftX;
	private int liftShiftY;
	/**
	 * Vertical offset of the lift platform from elevatorPos, negative meaning above it. A ride
	 * changes it one per pixel climbed or descended, and empty travel changes it by 4 per frame.
	 */
	private int liftOffset;
	/**
	 * 1 when boarded from tile 30, where paintGame feeds an up key every frame; 2 from tile 32,
	 * where it forces a descent; 0 when not riding. While it is 2 the up key is refused.
	 */
	private byte liftAction;
	private Sprite arrowSprite;
	/**
	 * Besides its other uses, forces the direction markers to draw even when showMarkers is off.
	 */
	public boolean canAdvance;
	/**
	 * One sprite shared by the lift stop lights and the gate switch, painted at each place in
	 * turn. It switches to animation 1 once the gate is open.
	 */
	private Sprite dotSprite;
	/**
	 * Set by the confirm key on switch tile 26. paintGame then raises the gate 5 pixels a frame up
	 * to 60 and clears every terrain cell with value 25, which unblocks the passage.
	 */
	private boolean gateOpening;
	/**
	 * World pixel of the marker-26 switch. loadArea replaces it with a fresh array for every area,
	 * so a map without the switch still draws it at 0, 0.
	 */
	private int[] switchPos;
	private int[] gatePos;
	private int gateLift;

	/** 关口图片 guankou */
	private Image gateHintImage;
	private Image gateImage;
	private Image gateBaseImage;
	/**
	 * Prompt drawn 65 pixels above the player wherever the confirm key would act: the bomb, a lift
	 * call point or a lift boarding point.
	 */
	private Sprite alertSprite;
	private Image arrowUpImage;
	private Image arrowLeftImage;
	private Image arrowRightImage;
	/**
	 * Bounce of the three tutorial arrows: arrowBounce runs 0 to 3 and back, with arrowBounceDir
	 * giving the direction.
	 */
	private byte arrowBounceDir;
	private byte arrowBounce;
	private boolean invincible;
	private int invincibleTimer;
	/**
	 * True while a menu panel slides in; false makes paint slide it out by 20 per frame until
	 * panelOffset reaches 60 and then hide it.
	 */
	boolean panelOpen;
	boolean timerRunning;
	/**
	 * The bomb countdown: minutes, seconds and a sub-count from 60 that drops 3 per frame. paint
	 * draws it at y 60 while timerRunning, and the puzzle board draws it at y 74 instead.
	 */
	int timerSubSeconds;
	int timerSeconds = 30;
	int timerMinutes = 0;
	private boolean alarmActive;
	/**
	 * X of the car on stage 1 or the plane on stage 6 in the level intro. On stage 6, once it
	 * passes 370, the plane is dropped and introX is parked at 2000.
	 */
	private int introX = -70;

	/** 加载进度 */
	private int loadProgress;
	/**
	 * Tile layers drawn back to front: tileMap, layer2 and layer3 before the actors, and
	 * frontLayer after the player. Each cell is an index into tileImages, and 0 means an empty
	 * cell that is never drawn.
	 */
	private byte[][] tileMap;
	private byte[][] layer2;
	private byte[][] layer3;
	private byte[][] frontLayer;
	/** 地形层 */
	private byte[][] terrainLayer;

	/** 碰撞层 */
	private byte[][] markerLayer;

	/** 地形 tile 图片 */
	private Image[] tileImages;

	/** 关卡背景 beijing */
	private Image bgImage;
	private Image decorImage;
	private Image decorFrontImage;
	private Image spikeImage;
	private Image colonImage;

	/** 轨道 guidao */
	private Image groundImage;

	/** 快捷指令框 kuaijie */
	private Image quickAccessImage;
	private Image comboImage;
	private Image comboIcon;
	/**
	 * Frames left of the blinking icon that appears on every seventh combo hit. lastFlashCombo
	 * remembers the count that flashed so the same count does not flash twice.
	 */
	private byte comboFlash;
	private int lastFlashCombo;

	/** 摩托车 */
	private Sprite carSprite;
	/**
	 * One array per enemy kind, filled by the init methods from the marker counts in loadArea.
	 * paintGame reads the chasing enemies by array length and the others by their count fields.
	 */
	private ChasingEnemy[] enemies;
	private Monster[] monsters;
	private TriggerScene[] mines;
	private Tracker[] trackers;

	/** 所有场景元素 */
	private EnemyActor[] actors;
	private WalkingEnemy[] walkingEnemies;
	GhostEnemy[] ghosts;
	Boss boss;
	MeleeAttacker meleeAttacker;
	FinalBoss finalBoss;
	private CannonUnit cannon;
	private Sprite liftSprite;
	private Sprite bombSprite;
	private Sprite pillarSprite;
	/**
	 * World pixel of the marker-30 lift base; the lift sprite is drawn relative to it.
	 */
	private int[] elevatorPos;
	/**
	 * World pixels of the marker-31 lift stops, two slots. Boarding snaps the player 50 pixels
	 * left of the first stop.
	 */
	private int[][] stopPositions;
	/**
	 * World pixel of the bomb: its marker column plus 16 and its marker row. It is null when the
	 * map has no bomb for the current task and after the bomb has been defused.
	 */
	private int[] bombPos;
	/**
	 * Each count first holds the number of markers found on the map. The init method then resets
	 * it to 0, and the second scan of loadArea uses it as the placement cursor, ending at the
	 * number placed. -1 marks a kind that is absent, which makes the second scan skip it.
	 */
	private int enemyCount = 0;
	private int monsterCount = 0;
	private int mineCount = 0;
	private int trackerCount = 0;
	private int actorCount = 0;
	private int walkingEnemyCount = 0;
	private int ghostCount = 0;
	private int bossEnemyCount = 0;
	private int meleeAttackerCount = 0;
	private int finalBossCount = 0;
	private int cannonCount = 0;
	/**
	 * Head of player.activeTasks as last read. Several places set it, and it selects bombs, bosses
	 * and stage-12 waves, so its value depends on which of those reads ran last.
	 */
	private ItemData currentTask;
	private Image background;
	private Image laneImage;
	/**
	 * Bomb puzzle board in 16-pixel cells: 1 is the block's start, 2 stops the block, 3 is the
	 * exit and 4 resets the board.
	 */
	private byte[][] puzzleMap;
	/**
	 * Muzzle flashes, each created on its weapon class's first shot. Turning sets their transform
	 * opposite to the player's.
	 */
	private Sprite pistolFlash;
	private Sprite shotgunFlash;
	private Sprite timerSprite;
	private Image[] digitImages;
	private Image[] iconImages;
	private Image boxImage;
	private Image markImage;
	private Image lineImage;
	/**
	 * Pixel position of the sliding block on the puzzle board, moved one pixel per slide step.
	 */
	private int blockX;
	private int blockY;
	/**
	 * Drives hud.drawPanel for both the story frame and the bomb puzzle: true slides it in and
	 * false slides it out. The end of each slide-out triggers the next step.
	 */
	private boolean framePanelOpen = true;
	private boolean dropsOnFail;
	private boolean gameOver3;

	private int puzzleSlideOffset = 60;
	/**
	 * True while the bomb puzzle is open. update then runs updateSlide instead of updatePlayer,
	 * and handleKey sends the direction keys to the block.
	 */
	private boolean puzzleShown;
	private boolean sliding;
	/**
	 * 1 up, 2 down, 3 left, 4 right, 0 none; the same values select the probe point in
	 * updateSlide.
	 */
	private byte slideDir;

	/**
	 * Pixels the block moves per updateSlide call; it is set back to 8 at the start of every call.
	 */
	private int slideSteps = 8;
	private Image shengyuImage;
	private Sprite dropSprite;
	private Sprite crateSprite;
	private boolean flashVisible;
	private int flashType;
	/**
	 * Skill being cast: the equipped slot's value minus 10, or -1 before any cast. updatePlayer
	 * and updateSkillEffects both switch on it, so a slot value of 10 means skill 0 and 14 means
	 * skill 4.
	 */
	private int skillId = -1;
	/**
	 * Counts 0 to 12 and wraps, pushing hitX out 10 pixels per step ahead of the gun. A shot
	 * therefore sweeps its hit point from the muzzle to 120 pixels out and starts over.
	 */
	private int flashStep;
	/**
	 * Frame counter of the running skill; resetState zeroes it, and each skill reads its own
	 * ranges from it.
	 */
	private int skillTimer;
	private int energy = -1;
	/**
	 * Screen position of the projectile of skills 1 and 3 and of the drop point of skill 4, fixed
	 * when the cast starts.
	 */
	private int skillX;
	private int skillY;

	/** 技能特效精灵 */
	private Sprite[] skillSprites;

	/** 幻影图片 huanying */
	private Image[] afterimageImages;
	private int territoryCount;
	private boolean skillReady = true;
	private Random random = new Random();
	/**
	 * Set to 2 by a landed skill hit. updateSkillEffects then fills the screen white for one frame
	 * and drops it to 1; resetState clears it.
	 */
	private int attackCount;

	/**
	 * Every third component starts at 0; only the first two vary between shots.
	 */
	private int[][] fallingShots = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0}, {0, 0, 0}, {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0}, {310, -20, 0}};
	/**
	 * Position in the melee combo, 0 to 6. It selects animation 17 + hitStreak and its hit frame
	 * in comboHitFrames. A streak of 6 also makes every hit a critical in most enemy checks.
	 */
	private int hitStreak = 0;

	/** 开始动作时的时间戳 */
	private long actionStartTime;
	/**
	 * Time at which the last melee combo ended, read at the next attack's start for the 400 ms
	 * window and then zeroed.
	 */
	private long lastAttackTime;
	/**
	 * True while an attack, shot or skill runs. It blocks the other action keys and the pause
	 * menu.
	 */
	private boolean playerActing;
	/**
	 * True from the press of an action key until the release code 1000. A held key continues the
	 * melee combo and keeps a shot firing.
	 */
	private boolean actionKeyHeld;
	/**
	 * The walk keys need it. Melee clears it for the swing, while dash skills and moveCamera set
	 * it again so the dash can drive the walk keys.
	 */
	private boolean canAct = true;
	/**
	 * Set by a confirm press during an attack, so the next combo step starts when the current
	 * swing finishes even if the key was released.
	 */
	private boolean attackQueued;

	/** 动作类型：0=近战连击，1=射击，2=技能 */
	private int actionKind;

	/**
	 * Sprite frame, per combo step, on which the hit lands; indexed by hitStreak, which is kept
	 * within 0..6 to match the seven entries.
	 */
	private int[] comboHitFrames = {2, 7, 7, 5, 3, 5, 1};

	/**
	 * Frames of animation 24 on which dash skill 0 lands a hit; updateSkillEffects scans all 13
	 * every frame.
	 */
	private int[] skillHitFrames = new int[]{1, 3, 7, 10, 14, 18, 22, 26, 30, 35, 40, 45, 48};
	/**
	 * True on the frame an attack actually deals damage. Enemies overlapping the hit box then take
	 * damage; on other frames they only set enemyTouched.
	 */
	private boolean hitLanded;
	/**
	 * 1 for melee, 2 for skills, and 2 after a critical roll. Melee sets it back to 1 every frame,
	 * so a critical only doubles the hit that rolled it.
	 */
	private int damageMultiplier = 1;
	/**
	 * Centre of the player's 40x60 hit box in screen pixels, moved by attacks, shots and skill
	 * projectiles.
	 */
	private int hitX;
	private int hitY;
	/**
	 * 0 for a normal hit and 1 for a critical. It is passed to addFloatingNumber and reset at the
	 * start of each paintGame enemy pass.
	 */
	private int effectType;

	/** 暴击特效剩余帧数 */
	private int critFlashTimer;
	private int afterimageCount = 0;
	private int afterimageGap = 0;
	/**
	 * Pixels moveCamera shifted the view this frame, passed to the enemies' onHit as knock-back;
	 * melee zeroes them outside the lunge frames.
	 */
	private int aimX;
	private int aimY;

	/** 白屏转场开关 */
	boolean fadeActive;

	/** 白屏转场阶段: 0=展开 1=收拢 */
	private int fadePhase;

	/** 白屏半宽 */
	private int fadeWidth;
	/**
	 * World x at which the stage-1 boss is drawn. update sets it to the first ghost's x plus 50,
	 * and updateBoss walks it.
	 */
	private int bossX = 0;
	/**
	 * True during the stage 1 or stage 6 vehicle intro. The player sprite and the front girder are
	 * not drawn while it holds.
	 */
	private boolean introPlaying;
	private int waitCounter;
	/**
	 * Frames spent standing at x 90 in the step-5 intro, counted to 20 before the dialogue takes
	 * over.
	 */
	private int introWaitTicks;

	/** 关卡初始偏移 */
	private int mapOffset;
	/**
	 * Result of hud.drawFadeIntro while an item effect plays. Once it returns false, the front
	 * tile layer, status bars, combo and task overlay are hidden until a later call returns true.
	 */
	private boolean drawOverlay = true;
	/**
	 * Frame of the black flash started by showEffect. It runs 0 to 6 and then rests at 7 until
	 * showEffect sets it to 0 again; -1 means it has never started.
	 */
	private int fadeFrame = -1;
	private int fadeX;
	private int fadeY;
	boolean inputDisabled;
	private int timerTicks;
	/**
	 * Slide of the open menu panel: 60 is hidden and 0 fully in, moved by 20 per frame.
	 */
	private int panelOffset;
	boolean showMarkers;
	/**
	 * Once set, handleKey drops every key for the rest of this screen, since nothing in the class
	 * clears it.
	 */
	private boolean keyLocked;
	private int gold;
	/**
	 * Corner and edge pieces of the puzzle board frame, loaded with the board and dropped when it
	 * closes.
	 */
	private Image[] cornerImgs;
	private Image[] edgeImgs;
	private int bonusTotal;
	private int gridX;
	private int gridY;
	private EnemyActor[] npcs;
	private Sprite exitSprite;
	private boolean hasBox;
	private int boxGridX;
	private int boxGridY;
	private Sprite blockSprite;
	private Sprite glowSprite;
	private Image obstacleImage;
	private Image backgroundImage;
	private Image defusedImage;
	private boolean defusedShown;
	/**
	 * While set, the exit cell plays glowSprite instead of the exit sprite. The glow's last frame
	 * slides the puzzle out.
	 */
	private boolean exitGlowing;
	private boolean hasBox3;


	/**
	 * Entity state and the player state are reset before handleGameKey(-4) runs. moveState and
	 * pendingMove are then cleared after that call, so whatever the call set in them does not
	 * survive construction.
	 */
	public GameScreen() {
		// Starts from a still player: no horizontal speed inherited from the Hud and the quick
		// menu closed.
		GameMain.instance.hud.velocityX = 0;
		GameMain.instance.hud.quickMenuOpen = false;
		playerHit = false;
		// Facing 3 is right throughout this class and facing 2 is left; movement, transforms and
		// hit points all branch on these two values.
		player.facing = 3;
		// A right-walk key sent through the normal key path turns every player animation to the
		// right-facing transform, when the player can act. The walk it also starts is cancelled
		// just below.
		handleGameKey(-4);
		this.moveState = 0;
		this.pendingMove = (byte) 0;
		// When progress is above 10, phase becomes 2 and the starter-item block below is skipped.
		// stage is still 0 from its initializer here, so this inner branch always runs, and it
		// sets area 1 and combatAnimOffset 16.
		if (GameMain.instance.hud.storyStep > 10) {
			this.phase = 2;
			if (this.stage == 0) {
				this.area = 1;
				combatAnimOffset = 16;
			}
		}
		// enemiesActive starts true and is cleared here below progress 22, so enemies stand still until
		// step 22 or a cast skill sets it again.
		if (GameMain.instance.hud.storyStep < 22) {
			this.enemiesActive = false;
		}
		// fresh game: hand out the starting items and put them into the quick slots
		if (this.phase == 0) {
			// Track 1 plays under the opening story text.
			GameMain.instance.music.playTrack(1);
			GameMain.instance.hud.player.addToStash((ItemInfo) GameMain.instance.hud.itemTable.get(Integer.valueOf("1")), 3);
			// stashRow is zeroed before every placeItem call rather than once, so each placement
			// starts from the same value. The count given to placeItem matches the count just
			// passed to addToStash.
			GameMain.instance.hud.stashRow = 0;
			// The quick slots filled are 0, 1, 8 and 9. The item ids are looked up as Integer keys
			// parsed from strings, so the itemTable keys must be Integer.
			GameMain.instance.hud.placeItem(0, 3);
			GameMain.instance.hud.player.addToStash((ItemInfo) GameMain.instance.hud.itemTable.get(Integer.valueOf("32")), 1);
			GameMain.instance.hud.stashRow = 0;
			GameMain.instance.hud.placeItem(1, 1);
			GameMain.instance.hud.player.addToStash((ItemInfo) GameMain.instance.hud.itemTable.get(Integer.valueOf("3")), 3);
			GameMain.instance.hud.stashRow = 0;
			GameMain.instance.hud.placeItem(8, 3);
			GameMain.instance.hud.player.addToStash((ItemInfo) GameMain.instance.hud.itemTable.get(Integer.valueOf("21")), 2);
			GameMain.instance.hud.stashRow = 0;
			GameMain.instance.hud.placeItem(9, 2);
			// The first placed quick item is left selected.
			GameMain.instance.hud.selectedPlacedItem = 0;
		}
	}



	/**
	 * Each guard below that returns consumes the key, so their order decides priority: a pending
	 * confirmation (hud.dialogOpen) beats the bomb and dialog handling, which beat hints, which beat
	 * the pause menu.
	 */
	public final void handleKey(int key){
		// Three flags drop every key: the pick-up plane flying in, keyLocked, and inputDisabled.
		if(!this.planeActive && !this.keyLocked && !this.inputDisabled){
			// At story step 159, keys are dropped until a dialogue is showing.
			if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 159)
				return;
			// Keys are ignored while scrollRemaining is between its end values 0 and 64, so input only
			// counts once the bar has settled at either end.
			if(this.scrollRemaining != 64 && this.scrollRemaining != 0)
				return;
			// The first key after the Hud's timer flag is set only locks this screen's keys and
			// clears that flag and the input lock; processing still continues for this key.
			if(GameMain.instance.hud.timer){
				this.keyLocked = true;
				GameMain.instance.hud.timer = false;
				GameMain.instance.hud.inputLocked = false;
			}
			// While an alarm runs in the level, keys are dropped.
			if(this.alarmActive && this.phase == 3)
				return;
			// A pending confirmation takes any key first, and only confirm (-5 or 103) answers it;
			// the death branch below also handles a death while the confirmation 18 is showing.
			if(GameMain.instance.hud.dialogOpen){
				if(key != -5 && key != 103)
					return;
				GameMain.instance.hud.dialogOpen = false;
				// A dead player is either revived at full hp and mp, sent to screen 10 after the
				// music stops once storyStep is past 44, or a closing wipe starts with
				// wipeDirection 0.
				if(this.player.hp <= 0){
					if(GameMain.instance.hud.reviveOnDeath){
						this.player.hp = this.player.maxHp;
						this.player.mp = this.player.maxMp;
						this.player.playerSprite.setAnimation(0);
					}else if(GameMain.instance.hud.storyStep > 44){
						GameMain.instance.music.stopTrack();
						GameMain.instance.switchScreen(10);
					}else{
						GameMain.instance.hud.dialogOpen = false;
						this.wipeActive = true;
						this.wipeDirection = 0;
					}
					GameMain.instance.hud.playerHitPlaying = false;
					return;
				}
				// Answering the confirmation raised with hintIndex 14 by the bomb branch below
				// sets the explosion off.
				if(this.hintIndex == 14){
					this.timerRunning = true;
				}
				return;
			}
			// Bomb placement needs currentTile 33, an unpaused game, no bomb already armed, a known
			// bombPos and no open dialog, plus either story step 124 or a current task of kind 2.
			if(this.currentTile == 33 && !GameMain.instance.hud.quickMenuOpen && !this.puzzleShown && this.bombPos != null && !GameMain.instance.hud.dialogueShown
					&& (GameMain.instance.hud.storyStep == 124 || this.currentTask != null && this.currentTask.id == 2) && (key == -5 || key == 103)){
				this.puzzleShown = true;
				this.framePanelOpen = true;
				GameMain.instance.hud.dialogOpen = true;
				this.hintIndex = 14;
				return;
			}
			// -7 cancels an armed bomb and resets the explosion timing (timerSeconds back to 59)
			// before asking for confirmation with hintIndex 16.
			if(this.puzzleShown && key == -7){
				this.puzzleShown = false;
				this.timerRunning = false;
				this.timerMinutes = 0;
				this.timerSeconds = 59;
				this.timerSubSeconds = 0;
				GameMain.instance.hud.dialogOpen = true;
				this.hintIndex = 16;
				return;
			}
			if(GameMain.instance.hud.dialogueShown){
				GameMain.instance.hud.onKeyPressed(key);
				return;
			}
			// Once the first ghost's health reaches 0, all input stops; on stage 1, update then
			// walks the player to x 40. ghosts[0] is read directly, so a non-null ghosts array
			// must hold at least one entry.
			if(this.ghosts != null && this.ghosts[0].health <= 0)
				return;
			// a hint is shown: only the key it asks for closes it
			if(GameMain.instance.hud.hintShown){
				// Hint 3 closes on confirm and hint 0 on the right soft key.
				if(this.hintIndex == 3 && (key == -5 || key == 103)){
					GameMain.instance.hud.hintShown = false;
				}else if(this.hintIndex == 0 && key == -7){
					GameMain.instance.hud.hintShown = false;
				}else if(this.hintIndex == 4){
					// In hint 4 a key closes the hint only when it is one of 118, 117 or 110 and
					// its slot in equipSlots is not -1; any other key is swallowed.
					if((key != 118 || GameMain.instance.hud.equipSlots[0] == -1) &&
						(key != 117 || GameMain.instance.hud.equipSlots[1] == -1) &&
						(key != 110 || GameMain.instance.hud.equipSlots[2] == -1)){
						return;
					}
					GameMain.instance.hud.hintShown = false;
				}else{
					// For any other hint, only key 109 under hint 5 closes it; every other key is
					// swallowed while a hint is up.
					if(this.hintIndex != 5 || key != 109){
						return;
					}
					GameMain.instance.hud.hintShown = false;
				}
			}
			// loading finished: the level starts
			if(this.phase == 2 && this.loadProgress == 100){
				// The first key after loading reaches 100 enters the level, and that same key then
				// goes on through the checks below.
				this.phase = 3;
				this.wipeActive = true;
				this.wipeDirection = 1;
				GameMain.instance.hud.resetLoading();
				// On stage 12 this spawns the first wave; other stages return at once.
				this.checkLevelProgress();
				// Even stages play track 3 and odd ones track 4; stage 12 sets track 4 again in
				// its branch.
				if(this.stage % 2 == 0){
					GameMain.instance.music.playTrack(3);
				}else{
					GameMain.instance.music.playTrack(4);
				}
				if(this.stage == 12){
				   // The remaining-enemy counter turns on when the head task has one of the listed
				   // ids and its first state is 1; stages 3, 5 and 6 test narrower id ranges
				   // below.
				   if(GameMain.instance.hud.player.activeTasks.size() > 0){
						this.currentTask = (ItemData)this.player.activeTasks.elementAt(0);
						// The first taskStates entry is turned into text and parsed back as an
						// int, so it must print as a plain integer or parseInt throws
						// NumberFormatException.
						if((this.currentTask.id < 2 || this.currentTask.id == 4 || this.currentTask.id == 7 || this.currentTask.id == 9) && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.hud.player.taskStates.elementAt(0)).toString()) == 1){
							GameMain.instance.hud.remainingEnemiesShown = true;
						}
				   }
				   GameMain.instance.music.playTrack(4);
				}else if(this.stage == 3){
					if(GameMain.instance.hud.player.activeTasks.size() > 0 && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.hud.player.taskStates.elementAt(0)).toString()) == 1){
						GameMain.instance.hud.remainingEnemiesShown = true;
					}
				}else if(this.stage == 5){
					if(GameMain.instance.hud.player.activeTasks.size() > 0){
						this.currentTask = (ItemData)this.player.activeTasks.elementAt(0);
						if(this.currentTask.id < 13 && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.hud.player.taskStates.elementAt(0)).toString()) == 1){
							GameMain.instance.hud.remainingEnemiesShown = true;
						}
					}
				}else if(this.stage == 6 && GameMain.instance.hud.player.activeTasks.size() > 0){
					this.currentTask = (ItemData)this.player.activeTasks.elementAt(0);
					if(this.currentTask.id < 13 && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.hud.player.taskStates.elementAt(0)).toString()) == 1){
						GameMain.instance.hud.remainingEnemiesShown = true;
					}
				}
			}
			// The step-18 tutorial insists on menu entry 4: confirming another entry, or backing
			// out, shows hint 1. Step 29 does the same for entry 6 with hint 2.
			if(GameMain.instance.hud.storyStep == 18 && GameMain.instance.hud.quickMenuOpen){
				if((key == -5 || key == 103 || key == -6) && GameMain.instance.hud.selectedMenu != 4){
					GameMain.instance.hud.dialogOpen = true;
					this.hintIndex = 1;
					return;
				}
				if(key == -7){
					GameMain.instance.hud.dialogOpen = true;
					this.hintIndex = 1;
					return;
				}
			}else if(GameMain.instance.hud.storyStep == 29 && GameMain.instance.hud.quickMenuOpen){
				if((key == -5 || key == 103 || key == -6) && GameMain.instance.hud.selectedMenu != 6){
					GameMain.instance.hud.dialogOpen = true;
					this.hintIndex = 2;
					return;
				}
				if(key == -7){
					GameMain.instance.hud.dialogOpen = true;
					this.hintIndex = 2;
					return;
				}
			}
			// At story step 21 only the keys 118, 110, 117 and 1000 get through until playerActing
			// is set.
			if(!this.playerActing && GameMain.instance.hud.storyStep == 21 && !GameMain.instance.hud.quickMenuOpen && key != 118 && key != 110 && key != 117 && key != 1000)
				return;
			// At story step 22 only key 109 is accepted; the first one also sets firstShotTaken and
			// enemiesActive so this gate is passed only once.
			if(!this.firstShotTaken && GameMain.instance.hud.storyStep == 22 && !GameMain.instance.hud.quickMenuOpen){
				if(key != 109)
					return;
				if(key != 1000){
					this.firstShotTaken = true;
					this.enemiesActive = true;
				}
			}
			// At step 5, a release during the dialogue stops a walk or the first combo animation,
			// 17, and clears the queued move.
			if(key == 1000 && GameMain.instance.hud.storyStep == 5 && GameMain.instance.hud.dialogueShown){
				if(this.moveState == 3 || this.moveState == 4 || this.player.playerSprite.getAnimation() == 17){
					this.moveState = 0;
				}
				this.pendingMove = 0;
				return;
			}
			// The right soft key during the story text starts sliding the frame out; paint turns
			// the finished slide into the cutscene or the next screen.
			if(key == -7 && this.phase == 0){
				this.framePanelOpen = false;
			}
			if(!this.changingArea && !this.exitReached && !this.wipeActive){
				// Play input is only read after phase 2 and story step 9; while a bomb is armed
				// the first direction key picks its direction (4, 3, 2 or 1) and sliding
				// keeps later keys from changing it.
				if(this.phase > 2 && GameMain.instance.hud.storyStep > 9){
					if(this.puzzleShown){
						if(!this.sliding){
							// The puzzle takes only the four direction keys, and it ignores them
							// while a slide is running.
							switch(key){
								case -4:
								case 104:
									this.sliding = true;
									this.slideDir = 4;
									break;
								case -3:
								case 102:
									this.sliding = true;
									this.slideDir = 3;
									break;
								case -2:
								case 98:
									this.sliding = true;
									this.slideDir = 2;
									break;
								case -1:
								case 116:
									this.sliding = true;
									this.slideDir = 1;
									break;
								default:
									break;
							}
						}
					}else if(GameMain.instance.hud.quickMenuOpen){
						// The menu label lets the nested selectedMenu switches leave the whole key
						// switch at once, skipping the panelOpen reset that follows them.
						menu:
						switch(key){
							// Back with a panel up closes that panel, except that the skill panel
							// shows hint 10 unless the tutorial is past step 19, and at step 30
							// the backpack shows hint 9 while both quick slots are empty. Without
							// a panel, back first cancels a pending quit, then closes the menu.
							case -7:
								if(this.panelShown){
									switch(GameMain.instance.hud.selectedMenu){
										case 1:
											this.panelOpen = false;
											break menu;
										case 2:
											this.panelOpen = false;
											break menu;
										case 4:
											if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep > 19){
												break;
											}
											GameMain.instance.hud.dialogOpen = true;
											this.hintIndex = 10;
											break menu;
										case 6:
											if(GameMain.instance.hud.storyStep == 30){
												if(GameMain.instance.hud.quickItems[0] <= -1 && GameMain.instance.hud.quickItems[1] <= -1){
													GameMain.instance.hud.dialogOpen = true;
													this.hintIndex = 9;
													break menu;
												}
												this.panelOpen = false;
												break menu;
											}
											break;
										default:
											break menu;
									}
									this.panelOpen = false;
									break;
								}
								if(GameMain.instance.hud.quitPending){
									GameMain.instance.hud.quitPending = false;
									break;
								}
								GameMain.instance.hud.quickMenuOpen = false;
								this.panelOpen = false;
								// Closing the menu at step 20 or 30 resumes the tutorial dialogue
								// and returns the player to idle.
								if(!GameMain.instance.hud.dialogueShown && (GameMain.instance.hud.storyStep == 20 || GameMain.instance.hud.storyStep == 30)){
									GameMain.instance.hud.dialogueShown = true;
									this.resumePlay();
								}
								break;
							// Confirm inside the skill panel (entry 4) or the backpack (entry 6)
							// commits the selection there. Outside a panel it opens the selected
							// entry.
							case -6:
							case -5:
							case 103:
								if(this.panelShown){
									switch(GameMain.instance.hud.selectedMenu){
										case 4:
											GameMain.instance.hud.confirmSkillBinding();
											break;
										case 6:
											GameMain.instance.hud.confirm();
											break;
										default:
											break;
									}
									break;
								}
								// menuSlide is set to 60 on every confirm outside a submenu,
								// before the chosen entry is acted on.
								GameMain.instance.hud.menuSlide = 60;
								switch(GameMain.instance.hud.selectedMenu){
									case 0:
										if(GameMain.instance.hud.quickMenuOpen){
											GameMain.instance.hud.quickMenuOpen = false;
											this.panelOpen = false;
											if(!GameMain.instance.hud.dialogueShown && (GameMain.instance.hud.storyStep == 20 || GameMain.instance.hud.storyStep == 30)){
												GameMain.instance.hud.dialogueShown = true;
												this.resumePlay();
											}
										}
										break;
									case 1:
										GameMain.instance.hud.currentEntry = null;
										this.panelShown = true;
										this.panelOpen = true;
										break;
									case 2:
										this.panelShown = true;
										this.panelOpen = true;
										break;
									case 3:
										// Entries 3 and 5 leave for screens 4 and 6, recording 2
										// as the screen they were opened from.
										GameMain.instance.openedFrom = 2;
										GameMain.instance.switchScreen(4);
										break;
									case 4:
										this.panelShown = true;
										this.panelOpen = true;
										GameMain.instance.hud.selectedRow = 0;
										if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 18){
											GameMain.instance.hud.dialogueShown = true;
											this.resumePlay();
										}
										break;
									case 5:
										GameMain.instance.openedFrom = 2;
										GameMain.instance.switchScreen(6);
										break;
									case 6:
										this.panelShown = true;
										this.panelOpen = true;
										GameMain.instance.hud.gridMode = false;
										if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 29){
											GameMain.instance.hud.dialogueShown = true;
											this.resumePlay();
										}
										// The backpack takes over the Hud's input lock while it is
										// open.
										GameMain.instance.hud.inputLocked = true;
										break;
									case 7:
										// asks once, quits on the second confirm
										if(GameMain.instance.hud.quitPending){
											GameMain.instance.hud.quickMenuOpen = false;
											this.panelOpen = false;
											GameMain.instance.hud.quitPending = false;
											GameMain.instance.hud.resetState();
											GameMain.instance.music.stopTrack();
											GameMain.instance.switchScreen(3);
											break;
										}
										GameMain.instance.hud.quitPending = true;
										break;
									default:
										break;
								}
								// paint draws whichever panel was chosen here, and only while
								// panelShown is true.
								this.panelKind = GameMain.instance.hud.selectedMenu;
								break;
							// Right in the item panel toggles its mode and then, by falling
							// through, also moves the skill cursor down and the cursor right. The
							// skill panel does the last two, and the backpack only moves right.
							// Outside a panel it queues menu move 3, while left, down and up queue
							// 2, 1 and 0.
							case -4:
							case 104:
								if(!GameMain.instance.hud.quitPending){
									if(this.panelShown){
										switch(GameMain.instance.hud.selectedMenu){
											case 2:
												GameMain.instance.hud.toggleMode();
											case 4:
												GameMain.instance.hud.moveSkillCursorDown();
												break;
											case 6:
												break;
											default:
												break menu;
										}
										GameMain.instance.hud.moveRight();
										break;
									}
									GameMain.instance.hud.pendingMenuMove = 3;
								}
								break;
							case -3:
							case 102:
								if(!GameMain.instance.hud.quitPending){
									if(this.panelShown){
										switch(GameMain.instance.hud.selectedMenu){
											case 2:
												GameMain.instance.hud.toggleAlt();
											case 4:
												GameMain.instance.hud.moveSkillCursorUp();
												break;
											case 6:
												break;
											default:
												break menu;
										}
										GameMain.instance.hud.moveLeft();
										break;
									}
									GameMain.instance.hud.pendingMenuMove = 2;
								}
								break;
							case -2:
							case 98:
								if(!GameMain.instance.hud.quitPending){
									if(this.panelShown){
										switch(GameMain.instance.hud.selectedMenu){
											case 4:
												GameMain.instance.hud.moveSkillCursorDown();
												break;
											case 6:
												GameMain.instance.hud.moveDown();
												break;
											default:
												break;
										}
										break;
									}
									GameMain.instance.hud.pendingMenuMove = 1;
								}
								break;
							case -1:
							case 116:
								if(!GameMain.instance.hud.quitPending){
									if(this.panelShown){
										switch(GameMain.instance.hud.selectedMenu){
											case 4:
												GameMain.instance.hud.moveSkillCursorUp();
												break;
											case 6:
												GameMain.instance.hud.moveUp();
												break;
											default:
												break;
										}
										break;
									}
									GameMain.instance.hud.pendingMenuMove = 0;
								}
								break;
							// Keys 106 and 117 speed the Hud scroll to 5 while the menu is open,
							// and the release sets it back to 2.
							case 106:
							case 117:
								GameMain.instance.hud.scrollSpeed = 5;
								break;
							case 1000:
								GameMain.instance.hud.scrollSpeed = 2;
								break;
							default:
								break;
						}
					}else{
						this.handleGameKey(key);
					}
					// After any play key, including menu keys, a release stops a sideways walk and
					// clears the queued move.
					switch(key){
						case 1000:
							if(this.moveState == 3 || this.moveState == 4){
								this.moveState = 0;
							}
							this.pendingMove = 0;
							break;
						default:
							break;
					}
				}
			}
		}
	}



	/**
	 * Returns from a menu to normal play: clears the scene animation and facing, then picks the
	 * idle animation offset by combatAnimOffset.
	 */
	private void resumePlay()
	{
		this.moveState = 0;
		this.pendingMove = 0;
		this.playerActing = false;
		this.setPlayerAnim(0 + combatAnimOffset);
	}



	/**
	 * Changes the player's animation only while no item effect plays (effectFrame below 0). A dead
	 * player is moved to animation 8 instead of anim; once 8 is set, further calls do nothing, so
	 * the death animation is not restarted.
	 */
	final void setPlayerAnim(int anim)
	{
		if(this.player.effectFrame < 0)
		{
			if(this.player.hp <= 0)
			{
				if(this.player.playerSprite.getAnimation() != 8)
				{
					this.player.playerSprite.setAnimation(8);
					return;
				}
			}
			else
			{
				this.player.playerSprite.setAnimation(anim);
			}
		}
	}



    /**
     * 处理按键事件。
     */
    private void handleGameKey(int keyCode) {
        // Play keys: -7 opens the menu, -5 or 103 confirms (lift, gate switch or melee), -4 and -3
        // walk right and left, -1 jumps, 109 shoots, 118, 117 and 110 cast the skills in equip
        // slots 0, 1 and 2, 114 and 121 use quick items, and 1000 is a release. Most cases return
        // once they act and break when refused.
        switch (keyCode) {
            case -7: // 右软键：打开管理菜单
                // The menu opens only after progress 17 and is refused during any action, movement
                // skill or backpack state.
                if (!playerActing && actionKind != 1 && GameMain.instance.hud.storyStep > 17 && !onLift) {
                    GameMain.instance.hud.quickMenuOpen = true;
                    menuState = 1;
                    GameMain.instance.hud.selectedMenu = 0;
                    panelOpen = true;
                    GameMain.instance.hud.quitPending = false;
                    return;
                }
                break;
            case -6:
                return;
            case -5:
            case 103:
                // Confirm is ignored while the lift travels empty, during a ride and while
                // shooting.
                if (!liftMoving && !onLift && actionKind != 1) {
                    // Tile 31 acts only when the player's screenY differs from the elevator's
                    // screen Y (elevatorPos[1] - cameraY + liftOffset). liftMoving then blocks this
                    // key from firing again.
                    if (currentTile == 31 && player.screenY != elevatorPos[1] - cameraY + liftOffset) {
                        // Tile 31 is a lift call point: the empty lift comes back to its base
                        // while the player stands elsewhere.
                        liftMoving = true;
                        // handleKey(1000) stops a walk only when none of handleKey's guards
                        // swallow it, so moveState and pendingMove are also cleared directly.
                        handleKey(1000);
                        moveState = 0;
                        pendingMove = 0;
                        liftSprite.setAnimation(1);
                        return;
                    }
                    // This continues to the sign and attack checks when not on tile 30 or 32, when
                    // already in the backpack, or when the player is not level with the elevator.
                    // Boarding below happens only on tile 30 or 32 at elevator height.
                    if (currentTile != 30 && currentTile != 32 || onLift
                            || player.screenY != elevatorPos[1] - cameraY + liftOffset) {
                        if (currentTile == 26) {
                            gateOpening = true;
                            return;
                        }
                        // 近战攻击
                        if (actionKind <= 0 && GameMain.instance.hud.storyStep >= 12) {
                            // A confirm during an attack queues the next combo step; the press
                            // below then starts a new attack only when the player is idle.
                            if (playerActing) {
                                attackQueued = true;
                            }
                            // Actions 6 and 10 block starting an attack, as does any movement in
                            // progress. playerActing, the "action in progress" flag, blocks
                            // the other keys.
                            if (moveState == 0 && player.playerSprite.getAnimation() != 6
                                    && player.playerSprite.getAnimation() != 10) {
                                actionKeyHeld = true;
                                playerActing = true;
                                actionKind = 0;
                                actionStartTime = System.currentTimeMillis();
                                return;
                            }
                        }
                        break;
                    }
                    // Boarding: the player is snapped 50 pixels left of the first stop when
                    // standing within 30 pixels of the lift's x, any walk is stopped, and the lift
                    // starts. Tile 30 rides up via liftAction 1 and tile 32 rides down via
                    // liftAction 2.
                    onLift = true;
                    velocityX = 0;
                    if (liftSprite != null && player.playerSprite.getX() >= elevatorPos[0] - scrollX + 5 - 30
                            && player.playerSprite.getX() <= elevatorPos[0] - scrollX + 5 + 30) {
                        player.screenX = stopPositions[0][0] - 50 - scrollX;
                    }
                    handleKey(1000);
                    moveState = 0;
                    pendingMove = 0;
                    if (currentTile == 30) {
                        liftSprite.setAnimation(1);
                        liftAction = 1;
                    }
                    if (currentTile == 32) {
                        liftSprite.setAnimation(1);
                        liftAction = 2;
                        return;
                    }
                }
                break;
            case -4:
            case 104:
                if (canAct && player.effectFrame < 0 && player.hp > 0 && actionKind != 1 && !onLift) {
                    // Walking needs canAct, no item effect, a living player, no shot and no lift
                    // ride.
                    pendingMove = 4;
                    // pendingMove records every accepted press, but movement starts only from
                    // idle (moveState 0). The sprite is turned only while playerActing is false.
                    if (moveState == 0) {
                        moveState = 4;
                        if (!playerActing) {
                            player.facing = 3;
                            for (int i = 0; i < player.playerSprite.getAnimationCount(); i++) {
                                setPlayerAnim(i);
                                player.playerSprite.setTransform(0);
                            }
                            // The flashes get the transform opposite to the player's, 2 when the
                            // player faces right.
                            if (pistolFlash != null) {
                                pistolFlash.setTransform(2);
                            }
                            if (shotgunFlash != null) {
                                shotgunFlash.setTransform(2);
                            }
                            setPlayerAnim(1);
                            return;
                        }
                    }
                }
                break;
            case -3:
            case 102:
                if (canAct && player.effectFrame < 0 && player.hp > 0 && actionKind != 1 && !onLift) {
                    pendingMove = 3;
                    if (moveState == 0) {
                        moveState = 3;
                        if (!playerActing) {
                            player.facing = 2;
                            for (int i = 0; i < player.playerSprite.getAnimationCount(); i++) {
                                setPlayerAnim(i);
                                player.playerSprite.setTransform(2);
                            }
                            if (pistolFlash != null) {
                                pistolFlash.setTransform(0);
                            }
                            if (shotgunFlash != null) {
                                shotgunFlash.setTransform(0);
                            }
                            setPlayerAnim(1);
                            return;
                        }
                    }
                }
                break;
            case -2:
            case 98:
                return;
            case -1:
            case 116:
                // Up is refused after boarding from tile 32 (facing 2). It is accepted only from
                // idle or sideways movement (3/4), not while moveState is 1 or 2.
                if (!playerActing && player.effectFrame < 0 && player.hp > 0 && actionKind != 1 && liftAction != 2
                        && (moveState > 2 || moveState == 0)) {
                    // Starts a rise. updatePlayer turns it into a jump arc, or into a
                    // 4-pixel-per-frame climb while on the lift.
                    moveState = 1;
                    velocityX = 0;
                    return;
                }
                break;
            case 109: // 射击
                // Shooting needs no item effect, an idle player and a story step past 11.
                if (player.effectFrame < 0 && actionKind != 1 && moveState == 0
                        && GameMain.instance.hud.storyStep > 11) {
                    // The cast needs a weapon, bullets and the idle action (0 + combatAnimOffset). If weapon and
                    // bullets are fine but the action differs, the key does nothing.
                    if (player.weapon >= 0 && player.bullets > 0
                            && player.playerSprite.getAnimation() == 0 + combatAnimOffset) {
                        actionKeyHeld = true;
                        playerActing = true;
                        actionKind = 1;
                        return;
                    }
                    // A missing weapon is reported before bullets, so reason 19 takes precedence over
                    // 6.
                    if (player.weapon < 0) {
                        hintIndex = 19;
                        GameMain.instance.hud.dialogOpen = true;
                        return;
                    }
                    if (player.bullets <= 0) {
                        dropsOnFail = false;
                        hintIndex = 6;
                        GameMain.instance.hud.dialogOpen = true;
                        return;
                    }
                }
                break;
            case 110: // 第三个技能
                // Skill keys need no item effect, no shot, an idle and unoccupied player in the
                // idle animation, a story step past 1, and either step 22 or mp at least
                // mpThreshold.
                if (player.effectFrame < 0 && actionKind != 1
                        && (GameMain.instance.hud.storyStep >= 22 || player.mp >= player.mpThreshold)
                        && moveState == 0 && !playerActing && GameMain.instance.hud.storyStep > 1
                        && player.playerSprite.getAnimation() == 0 + combatAnimOffset) {
                    if (GameMain.instance.hud.equipSlots[2] > 0 && player.mp > 0) {
                        actionKeyHeld = true;
                        playerActing = true;
                        actionKind = 2;
                        // The hit box starts 30 pixels above the player; each skill moves it from
                        // there.
                        setHitPoint(player.screenX, player.screenY - 30);
                        // skillId is the skill count minus 10 and indexes costs, so a count of
                        // 10 reads costs[0]. The same value is kept in skillId after the cast
                        // starts.
                        skillId = GameMain.instance.hud.equipSlots[2] - 10;
                        if (!GameMain.instance.hud.dialogueShown) {
                            // MP is charged only while dialogueShown is false. Otherwise the skill
                            // is cast for free.
                            player.mp -= GameMain.instance.hud.skillMpCosts[skillId];
                        }
                        // 自动拾取：血量低于 30% 时自动使用道具
                        if (GameMain.instance.hud.autoUseItems) {
                            // maxHp / 10 * 3 divides before multiplying, so maxHp 105 gives a
                            // threshold of 30, not 31.
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(2, true);
                            }
                            // This second test runs after item 2 has been applied, so item 3 is
                            // used only if hp is still below the threshold.
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(3, true);
                            }
                        }
                        // Casting a skill wakes the enemies even before step 22.
                        enemiesActive = true;
                        return;
                    }
                    if (GameMain.instance.hud.equipSlots[2] <= 0) {
                        GameMain.instance.hud.dialogOpen = true;
                        hintIndex = 7;
                        return;
                    }
                    GameMain.instance.hud.dialogOpen = true;
                    hintIndex = 8;
                    return;
                }
                break;
            case 114: // 快捷栏 1
                // A negative quick slot is empty. Slot 1 is refused while playerActing is set.
                if (player.effectFrame < 0 && actionKind != 1
                        && GameMain.instance.hud.quickItems[0] >= 0 && !playerActing) {
                    // The quick slot holds an item id; applyItemEffect uses it with the flag true.
                    player.applyItemEffect(GameMain.instance.hud.quickItems[0], true);
                    return;
                }
                break;
            case 117: // 第二个技能
                if (player.effectFrame < 0 && actionKind != 1
                        && (GameMain.instance.hud.storyStep >= 22 || player.mp >= player.mpThreshold)
                        && moveState == 0 && !playerActing && GameMain.instance.hud.storyStep > 1
                        && player.playerSprite.getAnimation() == 0 + combatAnimOffset) {
                    if (GameMain.instance.hud.equipSlots[1] > 0 && player.mp > 0) {
                        actionKeyHeld = true;
                        playerActing = true;
                        actionKind = 2;
                        setHitPoint(player.screenX, player.screenY - 30);
                        skillId = GameMain.instance.hud.equipSlots[1] - 10;
                        if (!GameMain.instance.hud.dialogueShown) {
                            player.mp -= GameMain.instance.hud.skillMpCosts[skillId];
                        }
                        // 自动拾取：血量低于 30% 时自动使用道具
                        if (GameMain.instance.hud.autoUseItems) {
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(2, true);
                            }
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(3, true);
                            }
                        }
                        enemiesActive = true;
                        return;
                    }
                    if (GameMain.instance.hud.equipSlots[1] <= 0) {
                        GameMain.instance.hud.dialogOpen = true;
                        hintIndex = 7;
                        return;
                    }
                    GameMain.instance.hud.dialogOpen = true;
                    hintIndex = 8;
                    return;
                }
                break;
            case 118: // 第一个技能
                if (player.effectFrame < 0 && actionKind != 1
                        && (GameMain.instance.hud.storyStep >= 22 || player.mp >= player.mpThreshold)
                        && moveState == 0 && !playerActing && GameMain.instance.hud.storyStep > 1
                        && player.playerSprite.getAnimation() == 0 + combatAnimOffset) {
                    if (GameMain.instance.hud.equipSlots[0] > 0 && player.mp > 0) {
                        actionKeyHeld = true;
                        playerActing = true;
                        actionKind = 2;
                        setHitPoint(player.screenX, player.screenY - 30);
                        skillId = GameMain.instance.hud.equipSlots[0] - 10;
                        if (!GameMain.instance.hud.dialogueShown) {
                            player.mp -= GameMain.instance.hud.skillMpCosts[skillId];
                        }
                        // 自动拾取：血量低于 30% 时自动使用道具
                        if (GameMain.instance.hud.autoUseItems) {
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(2, true);
                            }
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(3, true);
                            }
                        }
                        enemiesActive = true;
                        return;
                    }
                    if (GameMain.instance.hud.equipSlots[0] <= 0) {
                        GameMain.instance.hud.dialogOpen = true;
                        hintIndex = 7;
                        return;
                    }
                    GameMain.instance.hud.dialogOpen = true;
                    hintIndex = 8;
                    return;
                }
                break;
            case 121: // 快捷栏 2
                // Unlike slot 1, slot 2 does not check playerActing, and it breaks instead of
                // returning.
                if (player.effectFrame < 0 && actionKind != 1 && GameMain.instance.hud.quickItems[1] >= 0) {
                    player.applyItemEffect(GameMain.instance.hud.quickItems[1], true);
                }
                break;
            // Code 1000 is a key release (GameCanvas passes it on) and only clears actionKeyHeld.
            case 1000: // 结束当前施放
                actionKeyHeld = false;
                return;
            default:
                break;
        }
    }



    /**
     * Per-frame player step called from update. It first advances the running action by actionKind
     * (melee combo, gun fire or skill), then turns moveState into velocityX and velocityY, then
     * moves one pixel at a time, re-reading the tile flags before each pixel. Doors, exits,
     * landings, ledges and the camera scroll are all decided inside that pixel loop.
     */
    private void updatePlayer() {
        if (playerActing) {
            // A shot ends once its key is released and the firing animation has finished.
            if (!actionKeyHeld && player.playerSprite.finished && actionKind == 1) {
                resetState();
                playerActing = false;
                flashVisible = false;
            }
            switch (actionKind) {
                case 0:
                    {
                        // canAct is cleared so the walk keys are refused during a swing.
                        damageMultiplier = 1;
                        canAct = false;
                        // Continuing a combo: a press that starts within 400 ms of the previous
                        // combo's end advances hitStreak, wrapping past 6 to 0; a later press
                        // restarts it. Example: end at 1000 ms and a press at 1300 ms gives 300,
                        // below 400, so streak 1 becomes 2.
                        if (lastAttackTime > 0L) {
                            if (actionStartTime - lastAttackTime < 400L) {
                                hitStreak++;
                                if (hitStreak > 6) {
                                    hitStreak = 0;
                                }
                            } else {
                                hitStreak = 0;
                            }
                            lastAttackTime = 0L;
                        }
                        // Re-hitting on the hit frame while a hit is already live resets comboCount
                        // instead of starting a second hit.
                        if (comboHitFrames[hitStreak] == player.playerSprite.getFrame()) {
                            hitLanded = true;
                            if (!hitActive) {
                                hitActive = true;
                            } else {
                                comboCount = 0;
                            }
                        } else {
                            hitLanded = false;
                        }
                        // Animations 17 to 23 are the seven combo steps.
                        setPlayerAnim(hitStreak + 17);
                        int frameId;
                        // Frame ids 63 to 75 are lunge frames: moveCamera shifts 3 pixels forward
                        // and 2 up per frame and records them in aimX and aimY as knock-back.
                        if ((frameId = player.playerSprite.getFrameId()) > 62 && frameId < 76) {
                            moveCamera(player.facing, 3, 2);
                        } else {
                            aimX = 0;
                            aimY = 0;
                        }
                        // The hit box sits 20 pixels ahead of the sprite and 20 above its anchor.
                        if (player.facing == 2) {
                            setHitPoint(player.playerSprite.getX() - 20, player.playerSprite.getY() - 20);
                        } else {
                            setHitPoint(player.playerSprite.getX() + 20, player.playerSprite.getY() - 20);
                        }
                        // At the end of a swing, a held or queued key goes on to the next step.
                        // Otherwise the combo ends, its end time is stored for the 400 ms window,
                        // and a combo that got past step 2 finishes with the player dropping into
                        // a fall.
                        if (player.playerSprite.finished) {
                            if (actionKeyHeld || attackQueued) {
                                hitStreak++;
                            }
                            if (!attackQueued && !actionKeyHeld || hitStreak > 6) {
                                lastAttackTime = System.currentTimeMillis();
                                playerActing = false;
                                resetState();
                                if (hitStreak > 2) {
                                    hitStreak = 0;
                                    moveState = 2;
                                    jumping = true;
                                }
                                if (hitStreak > 6) {
                                    actionKeyHeld = false;
                                }
                            }
                            attackQueued = false;
                        }
                        break;
                    }
                case 1:
                    {
                        // Weapons 0 to 2 use animation 12 and spend a bullet on frame 6; 3 to 5
                        // use 13 and frame 14; 6 and 7 use 14 and every even frame; 8 uses 15 and
                        // every even frame. Each Hud infinite-ammo flag skips the spending for its
                        // group.
                        switch (player.weapon) {
                            case 0:
                            case 1:
                            case 2:
                                flashVisible = true;
                                flashType = 0;
                                // An empty gun ends the action at once.
                                if (player.bullets <= 0) {
                                    resetState();
                                    playerActing = false;
                                    break;
                                }
                                // Every firing frame shakes the screen lightly for 6 ticks.
                                shakeAmplitude = 2;
                                shakeTicks = 6;
                                if (pistolFlash == null) {
                                    pistolFlash = new Sprite("/sprite/shouqianghuohua.sprite", "/sprite/shouqianghuohua.png");
                                    pistolFlash.setLooping(true);
                                }
                                setPlayerAnim(12);
                                if (player.playerSprite.getFrame() == 6) {
                                    if (!GameMain.instance.hud.infinitePistolAmmo) {
                                        player.bullets--;
                                    }
                                    hitLanded = true;
                                }
                                // hitX moves 10 pixels further ahead each frame, up to 120 pixels,
                                // and then starts again at the muzzle; hitY stays on the sprite's
                                // row.
                                if (player.facing == 2) {
                                    hitX = player.playerSprite.getX() - 10 * flashStep;
                                } else {
                                    hitX = player.playerSprite.getX() + 10 * flashStep;
                                }
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                hitY = player.playerSprite.getY();
                                break;
                            case 3:
                            case 4:
                            case 5:
                                shakeAmplitude = 2;
                                shakeTicks = 6;
                                flashVisible = true;
                                flashType = 1;
                                if (shotgunFlash == null) {
                                    shotgunFlash = new Sprite("/sprite/sandanqianghuohua.sprite", "/sprite/sandanqianghuohua.png");
                                    shotgunFlash.setLooping(true);
                                }
                                if (player.bullets <= 0) {
                                    resetState();
                                    playerActing = false;
                                    break;
                                }
                                setPlayerAnim(13);
                                if (player.playerSprite.getFrame() == 14) {
                                    if (!GameMain.instance.hud.infiniteShotgunAmmo) {
                                        player.bullets--;
                                    }
                                    hitLanded = true;
                                }
                                if (player.facing == 2) {
                                    hitX = player.playerSprite.getX() - 10 * flashStep;
                                } else {
                                    hitX = player.playerSprite.getX() + 10 * flashStep;
                                }
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                hitY = player.playerSprite.getY();
                                break;
                            case 6:
                            case 7:
                                shakeAmplitude = 2;
                                shakeTicks = 6;
                                setPlayerAnim(14);
                                if (player.playerSprite.getFrame() % 2 == 0) {
                                    if (!GameMain.instance.hud.infiniteRifleAmmo) {
                                        player.bullets--;
                                    }
                                    hitLanded = true;
                                }
                                if (player.facing == 2) {
                                    hitX = player.playerSprite.getX() - 10 * flashStep;
                                } else {
                                    hitX = player.playerSprite.getX() + 10 * flashStep;
                                }
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                hitY = player.playerSprite.getY();
                                break;
                            case 8:
                                shakeAmplitude = 2;
                                shakeTicks = 6;
                                if (player.bullets <= 0) {
                                    resetState();
                                    playerActing = false;
                                    hitLanded = true;
                                    break;
                                }
                                setPlayerAnim(15);
                                // Weapon 8 spends ammo on even frames but never sets hitLanded
                                // while firing.
                                if (player.playerSprite.getFrame() % 2 == 0 && !GameMain.instance.hud.infiniteRifleAmmo) {
                                    player.bullets--;
                                }
                                if (player.facing == 2) {
                                    hitX = player.playerSprite.getX() - 10 * flashStep;
                                } else {
                                    hitX = player.playerSprite.getX() + 10 * flashStep;
                                }
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                hitY = player.playerSprite.getY();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 2:
                    {
                        // An energy of 0 to 6 resets all skill progress so a later try starts from
                        // the beginning; -1, its start value, lets the skill run (updateSkillEffects
                        // makes the same test).
                        if (energy >= 0 && energy < 7) {
                            skillReady = false;
                            afterimageCount = 0;
                            afterimageGap = 0;
                            skillTimer = 0;
                            break;
                        }
                        // Skills deal double damage, and skillReady stays true while they run.
                        damageMultiplier = 2;
                        skillReady = true;
                        switch (skillId) {
                            case 0:
                                {
                                    if (player.facing == 2) {
                                        setHitPoint(player.playerSprite.getX() - 20, player.playerSprite.getY() - 20);
                                    } else {
                                        setHitPoint(player.playerSprite.getX() + 20, player.playerSprite.getY() - 20);
                                    }
                                    // Touching an enemy skips the rest of the dash. skillTimer goes
                                    // up by 8 per frame up to 120, so an uninterrupted dash lasts
                                    // 15 frames.
                                    if (skillTimer < 120 && enemyTouched) {
                                        skillTimer = 120;
                                    }
                                    if (skillTimer < 120) {
                                        skillTimer += 8;
                                        canAct = true;
                                        if (player.facing == 2) {
                                            // -3 and -4 drive the dash left or right as walk keys;
                                            // the release 1000 goes through handleKey, which stops
                                            // the walk, whenever movement is to stop.
                                            handleGameKey(-3);
                                        } else {
                                            handleGameKey(-4);
                                        }
                                        setPlayerAnim(25);
                                        break;
                                    }
                                    // Back to normal walking speed once the dash is over.
                                    walkSpeed = 8;
                                    // skillTimer stays at 120 after the dash, so this block runs
                                    // on every remaining frame. Without a touch the skill ends at
                                    // once; after a touch the player plays strike animation 24,
                                    // whose hit frames updateSkillEffects counts.
                                    if (skillTimer < 128) {
                                        if (!enemyTouched) {
                                            playerActing = false;
                                            resetState();
                                            handleKey(1000);
                                            break;
                                        }
                                        handleKey(1000);
                                        setPlayerAnim(24);
                                    }
                                    int frameId;
                                    if ((frameId = player.playerSprite.getFrameId()) > 62 && frameId < 76) {
                                        moveCamera(player.facing, 3, 2);
                                    } else {
                                        aimX = 0;
                                        aimY = 0;
                                    }
                                    if (player.playerSprite.getAnimation() == 24 && player.playerSprite.finished) {
                                        playerActing = false;
                                        resetState();
                                        moveState = 2;
                                    }
                                    break;
                                }
                            case 1:
                                canAct = false;
                                // Skill 1 holds animation 18 for 10 frames and fixes the
                                // projectile 40 pixels ahead on the first of them. After that the
                                // player idles while every fourth frame lands a hit, and
                                // updateSkillEffects moves the projectile.
                                if (skillTimer < 10) {
                                    setPlayerAnim(18);
                                    skillTimer++;
                                    if (skillTimer == 1) {
                                        if (player.facing == 3) {
                                            skillX = player.screenX + 40;
                                        } else {
                                            skillX = player.screenX - 40;
                                        }
                                        skillY = player.screenY - 20;
                                    }
                                    break;
                                }
                                skillTimer++;
                                hitLanded = false;
                                if (skillTimer % 4 == 0) {
                                    hitLanded = true;
                                    if (!hitActive) {
                                        hitActive = true;
                                    } else {
                                        comboCount = 0;
                                    }
                                }
                                setPlayerAnim(combatAnimOffset);
                                break;
                            case 2:
                                // Skill 2 dashes like skill 0. From 120, updateSkillEffects takes
                                // over, showing its black screen and counting skillTimer on to
                                // 200.
                                if (player.facing == 2) {
                                    setHitPoint(player.playerSprite.getX() - 20, player.playerSprite.getY() - 20);
                                } else {
                                    setHitPoint(player.playerSprite.getX() + 20, player.playerSprite.getY() - 20);
                                }
                                if (skillTimer < 120 && enemyTouched) {
                                    skillTimer = 120;
                                }
                                if (skillTimer < 120) {
                                    skillTimer += 8;
                                    canAct = true;
                                    if (player.facing == 2) {
                                        handleGameKey(-3);
                                    } else {
                                        handleGameKey(-4);
                                    }
                                    setPlayerAnim(25);
                                    break;
                                }
                                setPlayerAnim(combatAnimOffset);
                                handleKey(1000);
                                break;
                            case 3:
                                // Skill 3 aims with animation 18 for 11 frames, then casts with 19
                                // until frame 21, where the timer stops; hits therefore land on
                                // frames 12, 16 and 20 only.
                                canAct = false;
                                if (skillTimer < 11) {
                                    skillTimer++;
                                    setPlayerAnim(18);
                                    if (player.facing == 3) {
                                        skillX = player.screenX + 40;
                                    } else {
                                        skillX = player.screenX - 40;
                                    }
                                    skillY = player.screenY - 20;
                                    break;
                                }
                                if (skillTimer < 21) {
                                    skillTimer++;
                                    setPlayerAnim(19);
                                } else {
                                    setPlayerAnim(combatAnimOffset);
                                }
                                hitLanded = false;
                                if (skillTimer % 4 == 0) {
                                    hitLanded = true;
                                    if (!hitActive) {
                                        hitActive = true;
                                    } else {
                                        comboCount = 0;
                                    }
                                }
                                break;
                            case 4:
                                // Skill 4 plays animation 26 for 10 frames and fixes the drop
                                // point 20 pixels below the player; updateSkillEffects then runs
                                // the falling shots.
                                canAct = false;
                                if (skillTimer < 10) {
                                    skillTimer++;
                                    setPlayerAnim(26);
                                    if (skillTimer == 10) {
                                        skillX = player.screenX;
                                        skillY = player.screenY + 20;
                                        setPlayerAnim(combatAnimOffset);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        // Idle and unoccupied: check the story triggers, ease the sprite offsets back, zero the
        // velocities, and start any walk key that was pressed while busy.
        if (moveState == 0 && !playerActing) {
            // Steps 22 and 106 continue the dialogue once the first quest kill has been counted.
            if ((GameMain.instance.hud.storyStep == 22 || GameMain.instance.hud.storyStep == 106) && !GameMain.instance.hud.dialogOpen
                    && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.questCount == 1) {
                GameMain.instance.hud.dialogueShown = true;
                playerActing = false;
            }
            // Step 33 continues once the quest goal is met, and saves the camera and screen
            // position that the step-44 respawn puts back.
            if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 33 && GameMain.instance.hud.remainingEnemiesShown
                    && GameMain.instance.hud.questGoal - GameMain.instance.hud.questCount == 0) {
                GameMain.instance.hud.dialogueShown = true;
                GameMain.instance.hud.remainingEnemiesShown = false;
                playerActing = false;
                savedScrollX = scrollX;
                savedScrollY = cameraY;
                savedPlayerX = player.screenX;
                savedPlayerY = player.screenY;
            }
            if (GameMain.instance.hud.storyStep == 21 && !playerActing && !GameMain.instance.hud.dialogOpen
                    && !GameMain.instance.hud.dialogueShown) {
                int enemyLeft = 0;
                int index = 0;
                // Stops at the first enemy still alive (status 0). An empty array counts as cleared.
                while (index < enemies.length) {
                    if (enemies[index].status != 0) {
                        index++;
                        continue;
                    }
                    enemyLeft = 1;
                    break;
                }
                if (enemyLeft == 0) {
                    GameMain.instance.hud.dialogueShown = true;
                    enemiesActive = false;
                }
            }
            // ease the camera lean back towards the facing side
            if (player.facing == 2) {
                // Steps of 5 with a clamp, so spriteX settles exactly on +25 (facing 2) or -25
                // (facing 3) without overshooting.
                if (player.spriteX < 25) {
                    player.spriteX += 5;
                    if (player.spriteX > 25) {
                        player.spriteX = 25;
                    }
                } else if (player.spriteX > 25) {
                    player.spriteX -= 5;
                    if (player.spriteX < 25) {
                        player.spriteX = 25;
                    }
                }
            } else if (player.facing == 3) {
                if (player.spriteX > -25) {
                    player.spriteX -= 5;
                    if (player.spriteX < -25) {
                        player.spriteX = -25;
                    }
                } else if (player.spriteX < -25) {
                    player.spriteX += 5;
                    if (player.spriteX > -25) {
                        player.spriteX = -25;
                    }
                }
            }
            // spriteY eases back to 0 by 5 per frame, the same way spriteX does above.
            if (player.spriteY < 0) {
                player.spriteY += 5;
                if (player.spriteY > 0) {
                    player.spriteY = 0;
                }
            } else if (player.spriteY > 0) {
                player.spriteY -= 5;
                if (player.spriteY < 0) {
                    player.spriteY = 0;
                }
            }
            velocityY = 0;
            velocityX = 0;
            velocityX = 0;
            jumping = false;
            if (player.playerSprite.getAnimation() != combatAnimOffset && player.hp > 0) {
                setPlayerAnim(combatAnimOffset);
            }
            // A walk key accepted while busy is kept in pendingMove and starts here once the
            // player is idle again, with the matching facing.
            if (pendingMove == 3) {
                moveState = pendingMove;
                player.facing = 2;
                for (int anim = 0; anim < player.playerSprite.getAnimationCount(); anim++) {
                    setPlayerAnim(anim);
                    player.playerSprite.setTransform(2);
                }
                setPlayerAnim(1);
            } else if (pendingMove == 4) {
                moveState = pendingMove;
                player.facing = 3;
                for (int anim = 0; anim < player.playerSprite.getAnimationCount(); anim++) {
                    setPlayerAnim(anim);
                    player.playerSprite.setTransform(0);
                }
                setPlayerAnim(1);
            }
        } else if (moveState == 1) {
            // On the lift, rising is a steady 4 pixels per frame and no jump arc runs.
            if (onLift) {
                velocityY = -4;
            } else if (player.playerSprite.getAnimation() < 2 || player.playerSprite.getAnimation() == combatAnimOffset) {
                jumpStep = jumpSpeeds.length - 1;
                jumping = true;
            }
            if (jumping) {
                int rise = 0;
                jump: {
                    // Animation 7 is the ledge climb. Frame 15 gives one more rise step, and four
                    // frames before the end of the climb a fall takes over to set the player on
                    // the ledge.
                    if (player.playerSprite.getAnimation() == 7) {
                        if (player.playerSprite.getFrame() == 15) {
                            jumpStep = jumpSpeeds.length - 2;
                        }
                        if (player.playerSprite.getFrame() == player.playerSprite.getFrameCount() - 4) {
                            moveState = 2;
                            break jump;
                        }
                    }
                    if (jumpStep > 0 || player.playerSprite.getAnimation() == 7) {
                        if (jumpStep > 0) {
                            if (jumpStep == jumpSpeeds.length - 1) {
                                setPlayerAnim(2);
                            } else if (player.playerSprite.getAnimation() != 7 && jumpStep > 0) {
                                setPlayerAnim(3);
                            } else if (player.playerSprite.getAnimation() != 7) {
                                setPlayerAnim(4);
                            }
                            // The rise for this frame is read and jumpStep steps toward the start
                            // of the table.
                            rise = jumpSpeeds[jumpStep--];
                        }
                        int step = 0;
                        while (true) {
                            if (step >= rise) {
                                break;
                            }
                            // Up to screen row 128 the player moves; above it the camera moves
                            // instead. During a climb each pixel also shifts one pixel forward,
                            // with spriteX and spriteY moved back so the drawn body stays while
                            // the position climbs.
                            if (player.screenY > 128) {
                                if (player.playerSprite.getAnimation() == 7) {
                                    player.screenY -= 2;
                                    player.spriteY += 2;
                                    if (player.facing == 3) {
                                        scrollX++;
                                        player.spriteX--;
                                    } else {
                                        scrollX--;
                                        player.spriteX++;
                                    }
                                } else {
                                    player.screenY--;
                                }
                            } else if (player.playerSprite.getAnimation() == 7) {
                                cameraY -= 2;
                                player.spriteY += 2;
                                if (player.facing == 3) {
                                    scrollX++;
                                    player.spriteX--;
                                } else {
                                    scrollX--;
                                    player.spriteX++;
                                }
                            } else {
                                cameraY--;
                            }
                            // A ceiling (terrain 1 above) stops the rise on the pixel it is met.
                            updateTileFlags();
                            if (tileAbove == 1) {
                                moveState = 2;
                                setPlayerAnim(4);
                                break;
                            }
                            // grab a ledge when aligned with a tile row
                            if ((player.screenY + cameraY) % 32 == 0 && player.playerSprite.getAnimation() != 7) {
                                if (player.facing == 2) {
                                    if (ledgeLeft == 5) {
                                        setPlayerAnim(7);
                                        jumping = true;
                                        jumpStep = 0;
                                        resetState();
                                        break;
                                    }
                                } else if (player.facing == 3 && ledgeRight == 5) {
                                    setPlayerAnim(7);
                                    jumping = true;
                                    resetState();
                                    jumpStep = 0;
                                    break;
                                }
                            }
                            step++;
                        }
                    } else {
                        moveState = 2;
                        setPlayerAnim(4);
                    }
                }
                // A jump drifts 4 pixels per frame in the facing direction.
                if (player.facing == 2) {
                    velocityX = -4;
                } else if (player.facing == 3) {
                    velocityX = 4;
                }
                // spriteY grows by the current rise speed while it is below 50 and no climb is
                // running.
                if (player.playerSprite.getAnimation() != 7 && player.spriteY < 50) {
                    player.spriteY += jumpSpeeds[jumpStep];
                }
            }
        } else if (moveState == 2) {
            // On the lift, descending is 4 pixels per frame.
            if (onLift) {
                velocityY = 4;
            } else {
                // A fall uses animation 5; during a climb, frame id 28 instead moves the view 16
                // pixels forward.
                if (player.playerSprite.getAnimation() != 7 && player.hp > 0) {
                    setPlayerAnim(5);
                } else if (player.playerSprite.getFrameId() == 28) {
                    if (player.facing == 3) {
                        scrollX += 16;
                    } else {
                        scrollX -= 16;
                    }
                }
                // Falls run at 10 pixels per frame, each pixel checked for ground, with a 4-pixel
                // drift after a jump.
                velocityY = 10;
                if (jumping) {
                    if (player.facing == 2) {
                        velocityX = -4;
                    } else if (player.facing == 3) {
                        velocityX = 4;
                    }
                }
                if (player.spriteY > -40) {
                    player.spriteY -= 15;
                }
            }
        } else if (moveState == 3) {
            velocityX = -walkSpeed;
            if (player.playerSprite.getAnimation() != 7 && player.spriteX < 60) {
                player.spriteX += 5;
            }
        } else if (moveState == 4) {
            velocityX = walkSpeed;
            if (player.playerSprite.getAnimation() != 7 && player.spriteX > -60) {
                player.spriteX -= 5;
            }
        } else {
            velocityX = 0;
        }
        if (pendingShift > 0) {
            pendingShift -= 10;
            scrollX += 10;
            player.screenX -= 10;
        } else if (pendingShift < 0) {
            pendingShift += 10;
            scrollX -= 10;
            player.screenX += 10;
        }
        // Both axes are walked together, one pixel of each per loop pass, until both counts are
        // used up.
        int stepsX = Math.abs(velocityX);
        int stepsY = Math.abs(velocityY);
        int scrollSteps = 0;
        // move one pixel at a time so tile checks are not skipped
        while (stepsX > 0 || stepsY > 0) {
            updateTileFlags();
            if (!jumping) {
                // Tiles 20 and 21 are doors forward and back. changingArea makes sure the area
                // index changes only once per door, even though the player keeps standing on the
                // tile.
                if (currentTile == 20) {
                    handleKey(1000);
                    if (!changingArea) {
                        changingArea = true;
                        doorDirection = 0;
                        wipeActive = true;
                        wipeDirection = 0;
                        this.area++;
                        return;
                    }
                    return;
                }
                if (currentTile == 21) {
                    handleKey(1000);
                    if (!changingArea) {
                        changingArea = true;
                        doorDirection = 1;
                        wipeActive = true;
                        wipeDirection = 0;
                        this.area--;
                        return;
                    }
                    return;
                }
                // Exit tile 22 ends the level only past that stage's story point: the quest goal
                // met on stage 0; storyStep past 126, 166, 186, 209, 236 or 258 on stages 1 to 6;
                // and on stage 12 a first task state of 0 or 2.
                if (currentTile == 22 && !exitReached) {
                    if (stage == 0 && GameMain.instance.hud.questGoal - GameMain.instance.hud.questCount == 0) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                    if (stage == 1 && GameMain.instance.hud.storyStep > 126) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                    if (stage == 2 && GameMain.instance.hud.storyStep > 166) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                    if (stage == 3 && GameMain.instance.hud.storyStep > 186) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                    if (stage == 4 && GameMain.instance.hud.storyStep > 209) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                    if (stage == 5 && GameMain.instance.hud.storyStep > 236) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                    if (stage == 6 && GameMain.instance.hud.storyStep > 258) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                    if (stage == 12 && (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 2
                            || Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 0)) {
                        handleKey(1000);
                        exitReached = true;
                        wipeActive = true;
                        wipeDirection = 0;
                        return;
                    }
                }
            }
            if (velocityY > 0) {
                if (onLift) {
                    // Climbing down ends on a row boundary over ladder tile 30 or 32, but only
                    // once liftOffset has come back to 0.
                    if ((player.screenY + cameraY) % 32 == 0 && (currentTile == 30 || currentTile == 32) && liftOffset == 0) {
                        moveState = 0;
                        liftReturning = true;
                        playerActing = false;
                        return;
                    }
                } else {
                    // Landing: a fall ends on a row boundary over terrain 1 or 5 with animation 6.
                    // At step 101 on stage 1 and step 244 on stage 6 it also opens the dialogue.
                    if ((cameraY + player.screenY) % 32 == 0 && (tileBelow == 1 || tileBelow == 5)) {
                        setPlayerAnim(6);
                        moveState = 0;
                        playerActing = false;
                        resetState();
                        if (stage == 1 && GameMain.instance.hud.storyStep == 101) {
                            GameMain.instance.hud.dialogueShown = true;
                        }
                        if (stage == 6 && GameMain.instance.hud.storyStep == 244) {
                            GameMain.instance.hud.dialogueShown = true;
                            return;
                        }
                        return;
                    }
                    // A fall past a ledge on a row boundary turns into a climb, the same as during
                    // a rise.
                    if ((player.screenY + cameraY) % 32 == 0 && player.playerSprite.getAnimation() != 7 && !playerActing) {
                        if (player.facing == 2) {
                            if (ledgeLeft == 5) {
                                setPlayerAnim(7);
                                jumping = true;
                                resetState();
                                moveState = 1;
                                velocityY = 0;
                                return;
                            }
                        } else if (player.facing == 3 && ledgeRight == 5) {
                            setPlayerAnim(7);
                            jumping = true;
                            resetState();
                            moveState = 1;
                            velocityY = 0;
                            return;
                        }
                    }
                }
                // A fall moves the player down to screen row 112, then the camera down to the map
                // bottom (rows × 32 − 240; 20 rows give 400), then the player again down to 240.
                if (player.screenY < 112) {
                    player.screenY++;
                } else if (cameraY < (tileMap.length << 5) - 240) {
                    cameraY++;
                } else if (player.screenY < 240) {
                    player.screenY++;
                }
                // The ride offset follows every pixel descended.
                if (onLift) {
                    liftOffset++;
                }
            } else if (velocityY < 0) {
                // Climbing up ends on a ladder row only when liftOffset is non-zero, which is the
                // other half of the rule used for climbing down.
                if ((player.screenY + cameraY) % 32 == 0 && (currentTile == 30 || currentTile == 32) && liftOffset != 0) {
                    moveState = 0;
                    liftReturning = true;
                    playerActing = false;
                    return;
                }
                // A climb moves the player up to screen row 128 and then the camera, and
                // liftOffset follows each pixel, since only the lift sets a negative velocityY.
                if (player.screenY > 128) {
                    player.screenY--;
                } else {
                    cameraY--;
                }
                liftOffset--;
            }
            if (stepsY > 0) {
                stepsY--;
            }
            if (velocityX < 0 && stepsX > 0) {
                // Walking off an edge turns the walk into a fall and drops a running action.
                if (tileBelow == 0 && moveState > 2) {
                    moveState = 2;
                    if (playerActing) {
                        playerActing = false;
                        pendingMove = 0;
                    }
                    velocityX = 0;
                    stepsX = 0;
                }
                // Terrain 1, 5 and 25 stop sideways movement; 25 is the gate until it opens.
                if (tileLeft == 1 || tileLeft == 5 || tileLeft == 25) {
                    velocityX = 0;
                    stepsX = 0;
                }
                if (stepsX != 0) {
                    // Right of the pivot 128 the player walks. Left of it, each step moves the
                    // camera left and the player right on screen by one pixel, keeping the world
                    // position, until the player is back at 128; at 128 only the camera moves.
                    // Steps 109 to 122 and 256 to 258 hold the camera. The backdrop moves one
                    // pixel for every two scrolled.
                    if (player.screenX > 128) {
                        player.screenX--;
                    } else if (player.screenX < 128 && scrollX > 0 && (GameMain.instance.hud.storyStep < 109 || GameMain.instance.hud.storyStep > 122)
                            && (GameMain.instance.hud.storyStep < 256 || GameMain.instance.hud.storyStep > 258)) {
                        if (bgX >= 320) {
                            bgX -= 640;
                        }
                        if (bgX2 >= 320) {
                            bgX2 -= 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bgX++;
                            bgX2++;
                        }
                        // Level 2 also has a row of spikes, which moves at the full camera speed.
                        if (stage == 2) {
                            if (spikeX >= 320) {
                                spikeX -= 640;
                            }
                            if (spikeX2 >= 320) {
                                spikeX2 -= 640;
                            }
                            spikeX++;
                            spikeX2++;
                        }
                        scrollX--;
                        player.screenX++;
                    } else if (scrollX > 0 && (GameMain.instance.hud.storyStep < 109 || GameMain.instance.hud.storyStep > 122)
                            && (GameMain.instance.hud.storyStep < 256 || GameMain.instance.hud.storyStep > 258)) {
                        if (bgX >= 320) {
                            bgX -= 640;
                        }
                        if (bgX2 >= 320) {
                            bgX2 -= 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bgX++;
                            bgX2++;
                        }
                        if (stage == 2) {
                            if (spikeX >= 320) {
                                spikeX -= 640;
                            }
                            if (spikeX2 >= 320) {
                                spikeX2 -= 640;
                            }
                            spikeX++;
                            spikeX2++;
                        }
                        scrollX--;
                    } else if (scrollX > (tileMap[0].length - 13) << 5) {
                        if (bgX >= 320) {
                            bgX -= 640;
                        }
                        if (bgX2 >= 320) {
                            bgX2 -= 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bgX++;
                            bgX2++;
                        }
                        if (stage == 2) {
                            if (spikeX >= 320) {
                                spikeX -= 640;
                            }
                            if (spikeX2 >= 320) {
                                spikeX2 -= 640;
                            }
                            spikeX++;
                            spikeX2++;
                        }
                        scrollX--;
                    } else if (player.screenX > 7) {
                        player.screenX--;
                    }
                }
            } else if (velocityX > 0 && stepsX > 0) {
                if (tileBelow == 0 && moveState > 2) {
                    moveState = 2;
                    if (playerActing) {
                        playerActing = false;
                        pendingMove = 0;
                    }
                    velocityX = 0;
                    stepsX = 0;
                }
                if (tileRight == 1 || tileRight == 5 || tileRight == 25) {
                    velocityX = 0;
                    stepsX = 0;
                }
                if (stepsX != 0) {
                    // The same scheme as walking left, with 192 as the pivot column and the right
                    // map edge (columns × 32 − 320) as the limit. decorX moves with the camera so
                    // the boss stays fixed in the world.
                    if (player.screenX < 192) {
                        player.screenX++;
                    } else if (player.screenX > 192 && scrollX < (tileMap[0].length << 5) - 320
                            && (GameMain.instance.hud.storyStep != 164 || liftOffset != 0)) {
                        if (bgX <= -320) {
                            bgX += 640;
                        }
                        if (bgX2 <= -320) {
                            bgX2 += 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bgX--;
                            bgX2--;
                        }
                        if (stage == 2) {
                            if (spikeX <= -320) {
                                spikeX += 640;
                            }
                            if (spikeX2 <= -320) {
                                spikeX2 += 640;
                            }
                            spikeX--;
                            spikeX2--;
                        }
                        scrollX++;
                        player.screenX--;
                        decorX--;
                    } else if (scrollX < (tileMap[0].length << 5) - 320 && (GameMain.instance.hud.storyStep != 164 || liftOffset != 0)) {
                        if (bgX <= -320) {
                            bgX += 640;
                        }
                        if (bgX2 <= -320) {
                            bgX2 += 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bgX--;
                            bgX2--;
                        }
                        if (stage == 2) {
                            if (spikeX <= -320) {
                                spikeX += 640;
                            }
                            if (spikeX2 <= -320) {
                                spikeX2 += 640;
                            }
                            spikeX--;
                            spikeX2--;
                        }
                        scrollX++;
                        decorX--;
                    } else if (scrollX < ((tileMap[0].length - 6) << 5) - 320 && GameMain.instance.hud.storyStep == 164) {
                        if (bgX <= -320) {
                            bgX += 640;
                        }
                        if (bgX2 <= -320) {
                            bgX2 += 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bgX--;
                            bgX2--;
                        }
                        if (stage == 2) {
                            if (spikeX <= -320) {
                                spikeX += 640;
                            }
                            if (spikeX2 <= -320) {
                                spikeX2 += 640;
                            }
                            spikeX--;
                            spikeX2--;
                        }
                        scrollX++;
                        decorX--;
                    } else if (player.screenX < 313) {
                        player.screenX++;
                        decorX--;
                    }
                }
            }
            if (stepsX > 0) {
                stepsX--;
            }
        }
    }


	/**
	 * Per-frame logic step; paint does the drawing. It swaps an empty gun for its refill item,
	 * runs each stage's scripted boss scenes from storyStep, runs updateSlide or updatePlayer, the
	 * step-5 intro walk and the screen shake, and finally checks quest completion.
	 */
	public final void update() {
		// pick the item effect for the current weapon once its bullets run out
		if (this.player.weapon >= 0 && this.player.bullets <= 0) {
			int anim = 0;
			switch (this.player.weapon) {
			case 0: anim = 7;                    break;
			case 1: case 2: anim = 19; break;
			case 3: anim = 8;
			break;
			case 4: case 5: anim = 20; break;
			case 6: anim = 9;
			break;
			case 7: case 8: anim = 21; break;
			}
			this.player.applyItemEffect(anim, true);
		}
		// While a dialogue shows, any running action is cancelled every frame and the puzzle block
		// stops.
		if (GameMain.instance.hud.dialogueShown) {
			this.resetState();
			this.sliding = false;
		}
		// Boss music, track 5, starts once the stage's boss is on screen between x 10 and 310.
		// MusicPlayer.lastTrack keeps it from restarting every frame.
		switch (this.stage) {
		case 1:
			if (this.ghosts != null
					&& this.ghosts[0].x >= 10
					&& this.ghosts[0].x <= 310
					&& MusicPlayer.lastTrack != 5) {
				GameMain.instance.music.playTrack(5);
				MusicPlayer.lastTrack = 5;
			}
			break;
		case 2:
			if (this.meleeAttacker != null
					&& this.meleeAttacker.x >= 10
					&& this.meleeAttacker.x <= 310
					&& MusicPlayer.lastTrack != 5) {
				GameMain.instance.music.playTrack(5);
				MusicPlayer.lastTrack = 5;
			}
			break;
		}
		if (this.ghosts != null && this.stage == 1
				&& this.ghosts[0].health <= 0
				&& !this.ghosts[0].airborne) {
			this.ghosts[0].active = false;
			this.resetState();
			this.sliding = false;
			// walk the player back to x = 40
			if (this.player.screenX > 40) {
				GameModel _tmp = this.player;
				_tmp.screenX -= 8;
				if (this.player.facing == 3) {
					this.player.facing = 2;
					for (int idx = 0; idx < this.player.playerSprite.getAnimationCount(); idx++) {
						this.player.playerSprite.setAnimation(idx);
						this.player.playerSprite.setTransform(2);
					}
				}
				if (this.player.playerSprite.getAnimation() != 1) {
					// moveState −1 matches no branch of updatePlayer, so the scripted walk gets no
					// other movement.
					this.moveState = -1;
					this.player.playerSprite.setAnimation(1);
				}
				if (this.player.screenX <= 40) {
					this.player.screenX = 40;
					this.sliding = false;
					// setTransform acts on the current animation, so each animation is selected in turn
					// before its mode is reset. The sprite is then left on animation 0.
					for (int idx = 0; idx < this.player.playerSprite.getAnimationCount(); idx++) {
						this.player.playerSprite.setAnimation(idx);
						this.player.playerSprite.setTransform(0);
					}
					this.player.playerSprite.setAnimation(0);
				}
			} else if (this.player.screenX < 40) {
				GameModel _tmp2 = this.player;
				_tmp2.screenX += 8;
				if (this.player.facing == 2) {
					this.player.facing = 3;
					for (int idx = 0; idx < this.player.playerSprite.getAnimationCount(); idx++) {
						this.player.playerSprite.setAnimation(idx);
						this.player.playerSprite.setTransform(0);
					}
				}
				if (this.player.playerSprite.getAnimation() != 1) {
					this.moveState = -1;
					this.player.playerSprite.setAnimation(1);
				}
				if (this.player.screenX >= 40) {
					this.player.screenX = 40;
					this.sliding = false;
				}
			} else if (GameMain.instance.hud.storyStep == 114
					&& !this.ghosts[0].moveTo(200 + this.scrollX, 2)) {
				GameMain.instance.hud.dialogueShown = true;
				this.bossX = this.ghosts[0].x + 50;
			}
		}
		// Stage 2 scenes: at step 147, entering the 140-pixel zone in front of the final boss on
		// its row walks the player to screen x 272. At step 159 the melee attacker is made active
		// until its screen x reaches 20, and then the dialogue opens.
		if (this.stage == 2 && this.phase == 3) {
			if (this.finalBoss != null
					&& this.player.screenX > this.finalBoss.x
							- this.scrollX
					&& this.player.screenX <= this.finalBoss.x
							- this.scrollX
							+ 140
					&& this.player.screenY == this.finalBoss.y
							- this.cameraY) {
				if (!GameMain.instance.hud.dialogueShown
						&& GameMain.instance.hud.storyStep == 147) {
					this.moveState = 0;
					this.pendingMove = 0;
					if (MusicPlayer.lastTrack != 5) {
						GameMain.instance.music.playTrack(5);
						MusicPlayer.lastTrack = 5;
					}
					// Each tick moves the player one pixel right and scrolls the view one pixel
					// the other way. The step ends once screenX reaches 272, so a start at 200
					// takes 72 ticks.
					if (this.player.screenX < 272) {
						this.scrollX--;
						this.player.screenX++;
						// onLift doubles as a movement lock while the script walks the player.
						this.onLift = true;
					} else {
						GameMain.instance.hud.dialogueShown = true;
						this.onLift = false;
					}
				} else if (!GameMain.instance.hud.dialogueShown
						&& GameMain.instance.hud.storyStep == 159) {
					this.meleeAttacker.active = true;
					if (this.meleeAttacker.x - this.scrollX >= 20) {
						this.meleeAttacker.active = false;
						GameMain.instance.hud.dialogueShown = true;
					}
				}
			}
			// Reads currentTask.id with no null check, so currentTask must be set whenever level
			// 2 is in state 3.
			switch (this.currentTask.id) {
			case 5:
			case 3:
				if (Integer.parseInt((new StringBuffer(
						String.valueOf(String
								.valueOf(GameMain.instance.hud.player.taskStates
										.elementAt(0)))))
						.toString()) == 1) {
					if (this.player.screenX > this.meleeAttacker.x
							- this.scrollX
							&& this.player.screenX <= this.meleeAttacker.x
									- this.scrollX
									+ 140) {
						if (this.player.screenY == this.meleeAttacker.y
								- this.cameraY)
							this.meleeAttacker.active = true;
					}
					// The task is marked done when the attacker is in mode 6 while the player is
					// in animation 0.
					if (this.meleeAttacker.mode == 6
							&& this.player.playerSprite.getAnimation() == 0) {
						this.player.markTaskDone();
						this.showTaskDone = true;
					}
				}
			}
			if (this.meleeAttacker.mode == 6
					&& this.player.playerSprite.getAnimation() == 0
					&& !GameMain.instance.hud.dialogueShown
					&& GameMain.instance.hud.storyStep == 164) {
				GameMain.instance.hud.dialogueShown = true;
				this.planeActive = true;
				this.player.markTaskDone();
				this.showTaskDone = true;
			}
			// At step 164, once the opening wipe has finished, the attacker wakes and the boss
			// music starts.
			if (this.wipeProgress == 0
					&& GameMain.instance.hud.storyStep == 164) {
				this.meleeAttacker.active = true;
				if (MusicPlayer.lastTrack != 5) {
					GameMain.instance.music.playTrack(5);
					MusicPlayer.lastTrack = 5;
				}
			}
		}
		// Stage 4 mirrors the stage-2 walk to x 272 at step 197, and continues at step 205 once
		// the first ghost is down and in animation 3.
		if (this.stage == 4 && this.phase == 3
				&& this.ghosts != null) {
			if (this.player.screenX > this.ghosts[0].x
					- this.scrollX
					&& this.player.screenX <= this.ghosts[0].x
							- this.scrollX
							+ 140
					&& this.player.screenY == this.ghosts[0].y
							- this.cameraY
					&& !GameMain.instance.hud.dialogueShown
					&& GameMain.instance.hud.storyStep == 197) {
				this.moveState = 0;
				this.pendingMove = 0;
				if (MusicPlayer.lastTrack != 5) {
					GameMain.instance.music.playTrack(5);
					MusicPlayer.lastTrack = 5;
				}
				if (this.player.screenX < 272) {
					this.scrollX--;
					this.player.screenX++;
					this.onLift = true;
				} else {
					GameMain.instance.hud.dialogueShown = true;
					this.onLift = false;
				}
			}
			if (!GameMain.instance.hud.dialogueShown
					&& GameMain.instance.hud.storyStep == 205
					&& this.ghosts[0].health <= 0
					&& this.player.playerSprite.getAnimation() == 0 + combatAnimOffset)
				if (this.ghosts[0].animation == 3) {
					GameMain.instance.hud.dialogueShown = true;
				}
		}
		// Stage 6: within 100 pixels of the final boss, and with the player walking, standing or
		// the block sliding, step 245 walks the player back left to x 64, and step 253 continues
		// once the boss's status is 1.
		if (this.stage == 6 && this.phase == 3
				&& this.finalBoss != null)
			if (this.player.screenX > this.finalBoss.x
					- this.scrollX - 100)
				if (this.player.playerSprite.getAnimation() < 2
						|| this.sliding) {
					if (!GameMain.instance.hud.dialogueShown
							&& GameMain.instance.hud.storyStep == 245) {
						this.moveState = 0;
						this.pendingMove = 0;
						if (MusicPlayer.lastTrack != 5) {
							GameMain.instance.music.playTrack(5);
							MusicPlayer.lastTrack = 5;
						}
						// This walk goes the other way from levels 2 and 4, moving the player left
						// until screenX is at most 64.
						if (this.player.screenX > 64) {
							this.scrollX++;
							this.player.screenX--;
							this.onLift = true;
						} else {
							GameMain.instance.hud.dialogueShown = true;
							this.onLift = false;
						}
					} else if (!GameMain.instance.hud.dialogueShown
							&& GameMain.instance.hud.storyStep == 253)
						if (this.finalBoss.status == 1)
							GameMain.instance.hud.dialogueShown = true;
				}
		// Stage 6 step 256 continues once the boss's status is 1.
		if (this.stage == 6 && this.phase == 3
				&& this.boss != null
				&& this.boss.status == 1
				&& !GameMain.instance.hud.dialogueShown
				&& GameMain.instance.hud.storyStep == 256)
			GameMain.instance.hud.dialogueShown = true;
		// Stage 7: step 285 wakes the final boss near the player, step 276 walks the player left
		// to x 64, and any step before 286 continues once the boss's status is 1.
		if (this.stage == 7 && this.phase == 3
				&& this.finalBoss != null) {
			if (this.player.screenX > this.finalBoss.x
					- this.scrollX - 100) {
				if (GameMain.instance.hud.storyStep == 285)
					this.finalBoss.active = true;
				if (!GameMain.instance.hud.dialogueShown
						&& GameMain.instance.hud.storyStep == 276) {
					this.moveState = 0;
					this.pendingMove = 0;
					if (MusicPlayer.lastTrack != 5) {
						GameMain.instance.music.playTrack(5);
						MusicPlayer.lastTrack = 5;
					}
					if (this.player.screenX > 64) {
						this.scrollX++;
						this.player.screenX--;
						this.onLift = true;
					} else {
						GameMain.instance.hud.dialogueShown = true;
						this.onLift = false;
					}
				}
			}
			if (this.finalBoss.status == 1
					&& GameMain.instance.hud.storyStep < 286)
				if (!GameMain.instance.hud.dialogueShown)
					GameMain.instance.hud.dialogueShown = true;
		}
		// Step 287 ends play: phase goes to 0 with return menu 2, and track 1 starts.
		if (!GameMain.instance.hud.dialogueShown
				&& GameMain.instance.hud.storyStep == 287
				&& this.phase == 3) {
			this.phase = 0;
			this.storyIndex = 2;
			this.framePanelOpen = true;
			this.resetCounters();
			GameMain.instance.music.playTrack(1);
		}
		// The puzzle replaces normal play: only the block moves while it is shown.
		if (this.puzzleShown)
			this.updateSlide();
		else if (this.phase == 3
				&& this.player.effectFrame < 0) {
			if (this.player.hp <= 0) {
				// With tileBelow 0 the only effect is setting moveState to 2; the death
				// sequence below runs only for other modes.
				if (this.tileBelow == 0) {
					this.moveState = 2;
				} else {
					this.player.hp = 0;
					this.skillReady = false;
					this.resetState();
					this.sliding = false;
					if (!GameMain.instance.hud.dialogOpen) {
						// play the death animation, then flag game over once it has finished
						if (this.player.playerSprite
								.getAnimation() != 8
								&& this.player.playerSprite
										.getAnimation() != 9) {
							this.handleKey(1000);
							this.setPlayerAnim(8);
						} else if (this.player.playerSprite.finished) {
							this.player.playerSprite
									.setAnimation(9);
							if (!this.jumping)
								GameMain.instance.hud.dialogOpen = true;
							this.hintIndex = 18;
						}
					}
				}
			} else {
				// shieldTime and bonusTime count down one per frame. When bonusTime runs out,
				// attack drops to 80%, so 50 becomes 40.
				if (this.player.shieldTime > 0)
					this.player.shieldTime--;
				if (this.player.bonusTime > 0
						&& --this.player.bonusTime == 0)
					this.player.attack = this.player.attack
							* 80 / 100;
				// A hit interrupts anything below the combo animations (ids under 17) with hurt
				// animation 10, unless a shield is running.
				if (playerHit) {
					if (this.player.playerSprite.getAnimation() < 17
							&& this.player.shieldTime == 0) {
						this.handleKey(1000);
						this.setPlayerAnim(10);
						this.skillReady = false;
					}
				} else {
					if (this.player.playerSprite
							.getAnimation() == 10)
						this.setPlayerAnim(0 + combatAnimOffset);
					this.skillReady = true;
				}
			}
			// Only a player not being hit moves this frame.
			if (!playerHit)
				this.updatePlayer();
		}
		// opening sequence: scroll down, walk the player in, then wait before continuing
		if (this.phase == 3 && !this.jumping)
			if (GameMain.instance.hud.storyStep == 5
					&& this.cameraY < 400)
				this.cameraY++;
			else if (GameMain.instance.hud.storyStep == 5
					&& this.player.screenX < 90)
				this.handleGameKey(-4);
			else if (GameMain.instance.hud.storyStep == 5
					&& this.player.screenX >= 90)
				if (this.introWaitTicks < 20) {
					// After reaching x 90 the player stands for 20 frames, with walks cancelled
					// each frame, before the dialogue takes over.
					this.introWaitTicks++;
					this.moveState = 0;
					this.pendingMove = 0;
					this.handleKey(1000);
				} else {
					GameMain.instance.hud.dialogueShown = true;
					this.endIntro();
				}
		// screen shake: alternate the offset sign until the ticks run out
		if (this.shakeTicks > 0) {
			this.shakeTicks--;
			if (this.shakeOffsetY >= 0)
				this.shakeOffsetY = -this.shakeAmplitude;
			else
				this.shakeOffsetY = this.shakeAmplitude;
			if (this.shakeTicks == 0)
				this.shakeOffsetY = 0;
		}
		// Stats are updated and the stage-12 wave check runs every frame.
		this.player.updateStats();
		this.checkLevelProgress();
		// With the quest goal met, tasks with ids below 2, or 4, 6, 7, 8 or 9, complete while
		// their first state is 1.
		if (GameMain.instance.hud.questGoal
				- GameMain.instance.hud.questCount == 0
				&& GameMain.instance.hud.player.activeTasks.size() > 0) {
			ItemData item;
			if (((item = (ItemData) this.player.activeTasks
					.elementAt(0)).id < 2
					|| item.id == 4
					|| item.id == 6
					|| item.id == 7
					|| item.id == 8 || item.id == 9)
					&& Integer.parseInt((new StringBuffer(
							String.valueOf(String
									.valueOf(this.player.taskStates
											.elementAt(0)))))
							.toString()) == 1) {
				this.player.markTaskDone();
				this.showTaskDone = true;
			}
			// Task 16 completes only at script step 185 and also hides the hint.
			if (item.id == 16
					&& this.player.playerSprite.getAnimation() == 0
					&& !GameMain.instance.hud.dialogueShown
					&& GameMain.instance.hud.storyStep == 185) {
				GameMain.instance.hud.dialogueShown = true;
				GameMain.instance.hud.hintShown = false;
				this.planeActive = true;
				this.player.markTaskDone();
				this.showTaskDone = true;
			}
		}
	}


	/**
	 * Shows the task-complete image centred at y 100 while taskDoneTicks counts to 51. It loads
	 * the image on first use and drops it at the end, so the next completion loads it again.
	 */
	private void drawOverlay() {
		if (this.showTaskDone) {
			if (this.taskDoneImage == null)
				try {
					this.taskDoneImage = Image
							.createImage("/app/dc.png");
				} catch (Exception ex) {
				}
			this.graphics.drawImage(this.taskDoneImage, 160,
					100, Graphics.HCENTER | Graphics.TOP);
			this.taskDoneTicks++;
			if (this.taskDoneTicks > 50) {
				this.taskDoneTicks = 0;
				this.showTaskDone = false;
				this.taskDoneImage = null;
			}
		}
	}



   /**
    * Draw order: fill colour, backdrop, three back tile layers, spikes and bomb, markers, lift and
    * gate, each enemy group with its hit resolution, bosses, plane, player and effects, front
    * layer, HUD and combo, floating numbers, skill effects and puzzle. Later items cover earlier
    * ones, so moving a block changes what overlaps what.
    */
   private void paintGame() {
      // background fill colour depends on the stage
      if(this.stage != 0 && this.stage != 4) {
         if(this.stage != 1 && this.stage != 6) {
            if(this.stage != 2 && this.stage != 3) {
               if(this.stage == 5 || this.stage == 7) {
                  this.graphics.setColor(0);
               }
            } else {
               this.graphics.setColor(6330616);
            }
         } else {
            this.graphics.setColor(16299128);
         }
      } else {
         this.graphics.setColor(3215450);
      }

      this.graphics.fillRect(0, 0, 320, 240);
      // Stage 12 draws a fixed arena instead of tile layers: two backdrop copies, four 320-wide
      // panels at scroll speed, the lanes and the animated pillars.
      if(this.stage == 12) {
         this.graphics.drawImage(this.background, this.bgX, this.bgBaseY - this.cameraY + this.shakeOffsetY, 20);
         this.graphics.drawImage(this.background, this.bgX2, this.bgBaseY - this.cameraY + this.shakeOffsetY, 20);

         for(int idx = 0; idx < 4; ++idx) {
            this.graphics.drawImage(this.bgImage, idx * 320 - this.scrollX, this.bgBaseY - this.cameraY + this.shakeOffsetY, 20);
         }

         for(int idx = 0; idx < this.laneX.length; ++idx) {
            this.graphics.drawImage(this.laneImage, this.laneX[idx] - this.scrollX, 202 - this.cameraY + this.shakeOffsetY, 20);
         }

         for(int idx = 0; idx < this.pillarX.length; ++idx) {
            this.pillarSprite.setX(this.pillarX[idx] - this.scrollX);
            this.pillarSprite.setY(265 - this.cameraY + this.shakeOffsetY);
            this.pillarSprite.paint(this.graphics);
         }

         this.pillarSprite.nextFrame();
      } else if(this.stage == 3) {
         // Stage 3 draws its backdrop 64 pixels lower.
         this.graphics.drawImage(this.bgImage, this.bgX, 64 + this.bgBaseY - this.cameraY + this.shakeOffsetY, 20);
         this.graphics.drawImage(this.bgImage, this.bgX2, 64 + this.bgBaseY - this.cameraY + this.shakeOffsetY, 20);
      } else {
         this.graphics.drawImage(this.bgImage, this.bgX, this.bgBaseY - this.cameraY + this.shakeOffsetY, 20);
         this.graphics.drawImage(this.bgImage, this.bgX2, this.bgBaseY - this.cameraY + this.shakeOffsetY, 20);
      }

      if(this.stage != 12) {
         if(this.stage == 1 || this.stage == 6) {
            if(this.groundX == null) {
               this.groundX = new int[12];

               for(int idx = 0; idx < this.groundX.length; ++idx) {
                  this.groundX[idx] = idx << 5;
               }
            }

            // the two background halves wrap around to scroll endlessly
            if(this.bgX <= -320) {
               this.bgX += 640;
            }

            if(this.bgX2 <= -320) {
               this.bgX2 += 640;
            }

            // On stages 1 and 6 the backdrop drifts 2 pixels every frame, apart from walking.
            this.bgX -= 2;
            this.bgX2 -= 2;
            if(!this.introPlaying) {
               if(this.decorX <= -64) {
                  this.decorX = 340;
               } else {
                  this.decorX -= 8;
               }

               this.graphics.drawImage(this.decorImage, this.decorX, this.bgBaseY + 240 - 40 - this.cameraY, 36);
            }

            for(int idx = 0; idx < this.groundX.length; ++idx) {
               this.graphics.drawImage(this.groundImage, this.groundX[idx], this.bgBaseY + 240 - this.cameraY, 36);
               if(this.groundX[idx] <= -32) {
                  this.groundX[idx] = 320;
               } else {
                  this.groundX[idx] -= 8;
               }
            }
         }

         if(this.introPlaying) {
            // intro: the car drives in
            if(this.stage == 1) {
               this.carSprite.setX(this.introX);
               this.carSprite.setY(190);
               this.carSprite.paint(this.graphics);
               this.carSprite.nextFrame();
               // The intro pans the camera by 2 a frame until scrollX reaches 32, which takes 16
               // frames. It then waits 10 more frames before it hands over to scene 1 with
               // jumping set.
               if(this.scrollX < 32) {
                  if(this.introX < 160) {
                     this.introX += 2;
                  }

                  this.scrollX += 2;
               } else if(this.waitCounter < 10) {
                  ++this.waitCounter;
               } else {
                  this.moveState = 1;
                  this.jumping = true;
                  this.introPlaying = false;
               }
            }
         } else if(this.stage == 6) {
            // On stage 6 the plane crosses 5 pixels per frame, plus the 2 below while the camera
            // pans, and is dropped past 370 with introX parked at 2000.
            if(this.introX < 370) {
               this.introX += 5;
            } else if(this.introX < 1000) {
               this.planeSprite = null;
               this.introX = 2000;
            }
         }

         if(this.stage == 6 && this.introX < 370) {
            if(this.planeSprite == null) {
               this.planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
            }

            this.planeSprite.setX(this.introX);
            this.planeSprite.setY(100);
            this.planeSprite.paint(this.graphics);
            this.planeSprite.nextFrame();
            // The stage-6 intro pans the camera 2 per frame to 32, waits 10 frames, and then drops
            // the player into a fall.
            if(this.scrollX < 32) {
               if(this.introX < 160) {
                  this.introX += 2;
               }

               this.scrollX += 2;
            } else if(this.waitCounter < 10) {
               ++this.waitCounter;
            } else if(this.introPlaying) {
               this.moveState = 2;
               this.introPlaying = false;
            }
         }

         // Only the visible window plus a margin is drawn: rows cameraY / 32 − 1 to cameraY / 32 +
         // 8 and columns scrollX / 32 − 1 to scrollX / 32 + 11. With cameraY 400 that is rows 11
         // to 20.
         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.tileMap.length && col < this.tileMap[row].length && this.tileMap[row][col] > 0) {
                  this.graphics.drawImage(this.tileImages[this.tileMap[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.shakeOffsetY, 20);
               }
            }
         }

         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.layer2.length && col < this.layer2[row].length && this.layer2[row][col] > 0) {
                  this.graphics.drawImage(this.tileImages[this.layer2[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.shakeOffsetY, 20);
               }
            }
         }

         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.layer3.length && col < this.layer3[row].length && this.layer3[row][col] > 0) {
                  this.graphics.drawImage(this.tileImages[this.layer3[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.shakeOffsetY, 20);
               }
            }
         }
      }

      if(this.stage == 2) {
         this.graphics.drawImage(this.spikeImage, this.spikeX, 0 - this.cameraY + this.shakeOffsetY, 20);
         this.graphics.drawImage(this.spikeImage, this.spikeX2, 0 - this.cameraY + this.shakeOffsetY, 20);
      }

      // The bomb is drawn 70 pixels below its marker row.
      if(this.bombPos != null) {
         this.bombSprite.setX(this.bombPos[0] - this.scrollX);
         this.bombSprite.setY(this.bombPos[1] - this.cameraY + 70);
         this.bombSprite.paint(this.graphics);
         this.bombSprite.nextFrame();
         // Standing on the bomb tile or passing its x starts the scripted bomb story.
         if(this.currentTile == 33 || this.player.screenX > this.bombPos[0] - this.scrollX) {
            if(this.currentTile == 33 && (GameMain.instance.hud.storyStep == 124 && !this.puzzleShown || this.currentTask != null && this.currentTask.id == 2)) {
               this.alertSprite.setX(this.player.screenX);
               this.alertSprite.setY(this.player.screenY - 65);
               this.alertSprite.paint(this.graphics);
               this.alertSprite.nextFrame();
            }

            // progress steps through 108 and then 109. At 109 the view pans right 2 a frame for 64
            // pixels, which is 32 frames. player.screenX moves back by the same amount so the
            // player keeps the same world position. dialogueShown is set only when the pan ends exactly
            // at 0.
            if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep < 108) {
               // The first step of the bomb story forces storyStep to 108 and asks the text layout
               // to run again.
               GameMain.instance.hud.storyStep = 108;
               if(!this.jumping) {
                  TextLayout.layoutDone = false;
                  GameMain.instance.hud.dialogueShown = true;
                  this.moveState = 0;
                  this.pendingMove = 0;
               }
            } else if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 108) {
               if(!this.jumping) {
                  GameMain.instance.hud.dialogueShown = true;
                  this.moveState = 0;
                  this.pendingMove = 0;
               }
            } else if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 109 && this.scrollRemaining > 0) {
               this.scrollRemaining -= 2;
               this.scrollX += 2;
               this.player.screenX -= 2;
               this.moveState = 0;
               this.pendingMove = 0;
               if(this.scrollRemaining == 0) {
                  GameMain.instance.hud.dialogueShown = true;
               }
            }
         }
      }

      // direction markers, tiles 16..19 pick animations 0..3
      if(this.showMarkers && (this.stage != 5 || GameMain.instance.hud.storyStep > 236) || this.canAdvance) {
         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 1; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.markerLayer.length && col < this.markerLayer[row].length) {
                  if(this.markerLayer[row][col] == 16) {
                     // setAnimation runs only when the animation really changes, so the running frame
                     // is not restarted for each marker.
                     if(this.arrowSprite.getAnimation() != 0) {
                        this.arrowSprite.setAnimation(0);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.nextFrame();
                  }

                  if(this.markerLayer[row][col] == 17) {
                     if(this.arrowSprite.getAnimation() != 1) {
                        this.arrowSprite.setAnimation(1);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.nextFrame();
                  }

                  if(this.markerLayer[row][col] == 18) {
                     if(this.arrowSprite.getAnimation() != 2) {
                        this.arrowSprite.setAnimation(2);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.nextFrame();
                  }

                  if(this.markerLayer[row][col] == 19) {
                     if(this.arrowSprite.getAnimation() != 3) {
                        this.arrowSprite.setAnimation(3);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.nextFrame();
                  }
               }
            }
         }
      }

      // lift
      if(this.liftSprite != null) {
         // The call prompt shows on tile 31 when the lift is raised and the player is below it, or
         // when the lift is at its base and the player is above it.
         if(this.currentTile == 31 && this.liftOffset < 0 && this.player.screenY > this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.nextFrame();
         }

         if(this.currentTile == 31 && this.liftOffset == 0 && this.player.screenY < this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.nextFrame();
         }

         // Empty travel: the lift slides 36 pixels out, moves 4 per frame until liftOffset is 0,
         // slides back and stops, so it always returns to its base.
         if(this.liftMoving) {
            if(this.liftOffset < 0) {
               if(this.liftShiftX < 36) {
                  this.liftShiftX += 2;
                  this.liftShiftY += 2;
               } else {
                  this.liftOffset += 4;
               }
            } else if(this.liftOffset == 0) {
               if(this.liftShiftX > 0) {
                  this.liftShiftX -= 2;
                  this.liftShiftY -= 2;
               } else {
                  this.liftMoving = false;
                  this.liftSprite.setAnimation(0);
               }
            }

            if(this.liftOffset > 0) {
               if(this.liftShiftX < 36) {
                  this.liftShiftX += 2;
                  this.liftShiftY += 2;
               } else {
                  this.liftOffset -= 4;
               }
            } else if(this.liftOffset == 0) {
               if(this.liftShiftX > 0) {
                  this.liftShiftX -= 2;
                  this.liftShiftY -= 2;
               } else {
                  this.liftMoving = false;
                  this.liftSprite.setAnimation(0);
               }
            }
         } else if(this.currentTile == 30 && !this.onLift && this.player.screenY == this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.nextFrame();
         } else if(this.currentTile == 32 && !this.onLift && this.player.screenY == this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.nextFrame();
         }

         // Riding: the player and lift slide 36 pixels into the shaft and then the ride starts;
         // liftAction 1 sends an up key every frame and 2 forces a descent.
         if(this.onLift && !this.liftReturning) {
            if(this.liftShiftX < 36) {
               this.liftShiftX += 2;
               this.liftShiftY += 2;
            } else if(this.liftAction == 1) {
               this.handleKey(-1);
            } else if(this.liftAction == 2) {
               this.moveState = 2;
            }

            // The player is held in the idle animation while riding. combatAnimOffset picks the combat
            // set, if one is active.
            if(this.player.playerSprite.getAnimation() != 0 + combatAnimOffset) {
               this.setPlayerAnim(0 + combatAnimOffset);
            }
         }

         // After the ride stops, the pair slides back out and the lift resets to not riding.
         if(this.liftReturning) {
            if(this.liftShiftX > 0) {
               this.liftShiftX -= 2;
               this.liftShiftY -= 2;
            } else {
               this.onLift = false;
               this.liftReturning = false;
               this.liftAction = 0;
               this.liftSprite.setAnimation(0);
            }
         }

         this.liftSprite.setX(this.elevatorPos[0] - this.scrollX + 5 - this.liftShiftX);
         this.liftSprite.setY(this.elevatorPos[1] - this.cameraY + 22 + this.liftOffset + this.liftShiftY);
         this.liftSprite.paint(this.graphics);
         this.liftSprite.nextFrame();

         // A stop light is drawn 10 pixels below each stop, and the shared sprite advances once
         // per frame.
         for(int idx = 0; idx < this.stopPositions.length; ++idx) {
            this.dotSprite.setX(this.stopPositions[idx][0] + 5 - this.scrollX);
            this.dotSprite.setY(this.stopPositions[idx][1] - this.cameraY + 10);
            this.dotSprite.paint(this.graphics);
         }

         this.dotSprite.nextFrame();
      }

      // gate and its switch
      if(this.switchPos != null) {
         this.dotSprite.setX(this.switchPos[0] + 10 - this.scrollX);
         this.dotSprite.setY(this.switchPos[1] + 10 - this.cameraY);
         this.dotSprite.paint(this.graphics);
         this.dotSprite.nextFrame();
         // gateLift raises the gate image. Its base is drawn only while the gate is fully down.
         this.graphics.drawImage(this.gateImage, this.gatePos[0] - this.scrollX, this.gatePos[1] - 32 - this.cameraY - this.gateLift, 20);
         if(this.gateLift == 0) {
            this.graphics.drawImage(this.gateBaseImage, this.gatePos[0] + 8 - this.scrollX, this.gatePos[1] + 34 - this.cameraY, 20);
         }

         // The gate hint shows only in the first area of stage 0.
         if(this.stage == 0 && this.area == 0) {
            this.graphics.drawImage(this.gateHintImage, this.gatePos[0] - 20 - this.scrollX, this.gatePos[1] - 32 - this.cameraY, 36);
         }

         if(this.gateOpening) {
            if(this.gateLift < 60) {
               this.gateLift += 5;
            } else {
               // gate fully raised: clear its blocking tiles
               for(int row = 0; row < this.terrainLayer.length; ++row) {
                  for(int col = 0; col < this.terrainLayer[0].length; ++col) {
                     if(this.terrainLayer[row][col] == 25) {
                        this.terrainLayer[row][col] = 0;
                     }
                  }
               }

               this.gateOpening = false;
               this.dotSprite.setAnimation(1);
               this.updateTileFlags();
            }
         }
      }

      // At step 10, standing on the switch with the gate shut opens the tutorial dialogue once.
      if(this.currentTile == 26 && this.gateLift == 0) {
         if(!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 10) {
            this.handleKey(1000);
            GameMain.instance.hud.dialogueShown = true;
            this.resetState();
         }
      } else if(this.gateLift == 0 && this.stage == 0 && this.area == 0 && GameMain.instance.hud.storyStep > 9) {
         // bouncing direction arrows around the player
         this.graphics.drawImage(this.arrowUpImage, this.player.screenX, this.player.screenY - 50 - this.arrowBounce, 33);
         this.graphics.drawImage(this.arrowLeftImage, this.player.screenX - 40 - this.arrowBounce, this.player.screenY, 33);
         this.graphics.drawImage(this.arrowRightImage, this.player.screenX + 40 + this.arrowBounce, this.player.screenY, 33);
         if(this.arrowBounceDir == 0) {
            if(this.arrowBounce < 3) {
               ++this.arrowBounce;
            } else {
               this.arrowBounceDir = 1;
            }
         } else if(this.arrowBounceDir == 1) {
            if(this.arrowBounce > 0) {
               --this.arrowBounce;
            } else {
               this.arrowBounceDir = 0;
            }
         }
      }

      // The flash started by showEffect: seven frames of black under the Hud's effect sprite 4,
      // drawn at the given point.
      if(this.fadeFrame >= 0 && this.fadeFrame < 7) {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 320, 240);
         ++this.fadeFrame;
         GameMain.instance.hud.effectSprites[4].paint(this.graphics, this.fadeX, this.fadeY);
         GameMain.instance.hud.effectSprites[4].nextFrame();
      }

      // combatAnimOffset and effectType are reset every frame. The enemy loop sets it to 16
      // again if any enemy is close enough.
      combatAnimOffset = 0;
      this.effectType = 0;
      if(this.enemies != null) {
         // Chasing enemies are handled for every array slot; only those with status 0 are drawn or
         // hit.
         for(int idx = 0; idx < this.enemies.length; ++idx) {
            if(this.enemies[idx].status == 0) {
               // At progress 11, a live enemy within 80 pixels across and on the same row as the
               // player starts a scripted event, once, because dialogueShown is set.
               if(GameMain.instance.hud.storyStep == 11 && this.player.screenX > this.enemies[idx].getX() - this.scrollX - 80 && this.player.screenX < this.enemies[idx].getX() - this.scrollX + 80 && this.player.screenY == this.enemies[idx].getY() - this.cameraY && !GameMain.instance.hud.dialogueShown) {
                  this.enemies[idx].updateSprite(this.scrollX, this.cameraY - 20);
                  GameMain.instance.hud.dialogueShown = true;
                  this.handleKey(1000);
                  this.moveState = 0;
                  this.pendingMove = 0;
               }

               // Enemies move only when no task, menu or lift ride is running, and only when
               // isInteractive allows it.
               if(!GameMain.instance.hud.dialogueShown && !GameMain.instance.hud.hintShown && this.enemiesActive && !this.liftMoving) {
                  if(this.isInteractive()) {
                     this.enemies[idx].update(this.scrollX, this.playerActing);
                  }

                  this.enemies[idx].updateSprite(this.scrollX, this.cameraY - 20);
               }

               // Frozen enemies are still placed at their world position so they are drawn in
               // place.
               if(!this.enemiesActive) {
                  this.enemies[idx].sprite.setPosition(this.enemies[idx].getX() - this.scrollX, this.enemies[idx].getY() - this.cameraY + 20);
               }

               this.enemies[idx].paint(this.graphics);
               // an enemy near the player switches the player to combat animations
               if(this.enemies[idx].sprite.getX() > 0 && this.enemies[idx].sprite.getX() < 320 && this.enemies[idx].sprite.getY() > this.player.screenY - 50 && this.enemies[idx].sprite.getY() < this.player.screenY + 50) {
                  combatAnimOffset = 16;
               }

               // An enemy is hit when the 40x60 box around hitX and hitY overlaps its 20x40 body,
               // or when a shot lines up with it in canHitTarget.
               if(this.isInsideHitbox(this.hitX - 20, this.hitY - 30, 40, 60, this.enemies[idx].sprite.getX() - 10, this.enemies[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.enemies[idx].sprite.getX(), this.enemies[idx].sprite.getY())) {
                  this.enemies[idx].onHit(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        // A skill hit adds the damage from the current gridSizes row and shows it
                        // with effect 0.
                        this.enemies[idx].damage += this.player.weaponStats[this.player.weapon][0];
                        GameMain.instance.hud.addFloatingNumber(this.enemies[idx].sprite.getX() + 10 + this.scrollX, this.enemies[idx].sprite.getY() - 60 + this.cameraY, this.player.weaponStats[this.player.weapon][0], 0);
                     } else {
                        this.countComboHit();
                        // This is the crit roll. Below 6 hits in a streak, a roll of at least
                        // critChance is a normal hit, so the crit chance is about critChance percent.
                        // From 6 hits on, every hit crits, doubles the damage and uses effect 1
                        // and shake amplitude 4. Math.abs of Integer.MIN_VALUE stays negative, so in
                        // that one case the roll is negative and counts as a crit.
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critChance) {
                           this.shakeAmplitude = 2;
                           this.shakeTicks = 6;
                        } else {
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.shakeAmplitude = 4;
                           this.shakeTicks = 6;
                           this.critFlashTimer = 5;
                        }

                        // A skill hit sets attackCount, which makes updateSkillEffects flash the
                        // screen white.
                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        // Damage adds up on the enemy: attack 30 with a critical adds 60.
                        this.enemies[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.hud.addFloatingNumber(this.enemies[idx].sprite.getX() + 10 + this.scrollX, this.enemies[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.enemyTouched = true;
                  }
               }
            }
         }
      }

      // Monsters, mines, trackers and actors are filled up to their count fields. Slots past the
      // count are never touched.
      if(this.monsterCount > 0) {
         for(int idx = 0; idx < this.monsterCount; ++idx) {
            if(this.monsters[idx].status == 0) {
               this.monsters[idx].updateSprite(this.scrollX, this.cameraY - 20);
               if(this.isInteractive()) {
                  this.monsters[idx].update(this.scrollX, this.cameraY, this.playerActing);
               }

               this.monsters[idx].paint(this.graphics);
               if(this.isInsideHitbox(this.hitX - 20, this.hitY - 30, 40, 60, this.monsters[idx].sprite.getX() - 10, this.monsters[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.monsters[idx].sprite.getX(), this.monsters[idx].sprite.getY())) {
                  this.monsters[idx].onHit(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        this.monsters[idx].damage += this.player.weaponStats[this.player.weapon][0];
                        GameMain.instance.hud.addFloatingNumber(this.monsters[idx].sprite.getX() + 10 + this.scrollX, this.monsters[idx].sprite.getY() - 60 + this.cameraY, this.player.weaponStats[this.player.weapon][0], 0);
                     } else {
                        this.countComboHit();
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critChance) {
                           this.shakeAmplitude = 2;
                           this.shakeTicks = 6;
                        } else {
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.critFlashTimer = 5;
                           this.shakeAmplitude = 4;
                           this.shakeTicks = 6;
                        }

                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        this.monsters[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.hud.addFloatingNumber(this.monsters[idx].sprite.getX() + 10 + this.scrollX, this.monsters[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.enemyTouched = true;
                  }
               }
            }
         }
      }

      // Mines are drawn and triggered but have no hit test.
      if(this.mineCount > 0) {
         for(int idx = 0; idx < this.mineCount; ++idx) {
            if(this.mines[idx].status == 0) {
               this.mines[idx].updateSprite(this.scrollX, this.cameraY - 20);
               if(this.isInteractive()) {
                  this.mines[idx].updateTrigger();
               }

               this.mines[idx].paint(this.graphics);
            }
         }
      }

      if(this.trackerCount > 0) {
         for(int idx = 0; idx < this.trackerCount; ++idx) {
            if(this.trackers[idx].status == 0) {
               this.trackers[idx].updateSprite(this.scrollX, this.cameraY - 20);
               if(this.isInteractive()) {
                  this.trackers[idx].update(this.scrollX, this.cameraY, this.playerActing);
               }

               this.trackers[idx].paint(this.graphics);
               if(this.isInsideHitbox(this.hitX - 20, this.hitY - 30, 40, 60, this.trackers[idx].sprite.getX() - 10, this.trackers[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.trackers[idx].sprite.getX(), this.trackers[idx].sprite.getY())) {
                  this.trackers[idx].onHit(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        this.trackers[idx].damage += this.player.weaponStats[this.player.weapon][0];
                        GameMain.instance.hud.addFloatingNumber(this.trackers[idx].sprite.getX() + 10 + this.scrollX, this.trackers[idx].sprite.getY() - 60 + this.cameraY, this.player.weaponStats[this.player.weapon][0], 0);
                     } else {
                        this.countComboHit();
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critChance) {
                           this.shakeAmplitude = 2;
                           this.shakeTicks = 6;
                        } else {
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.critFlashTimer = 5;
                           this.shakeAmplitude = 4;
                           this.shakeTicks = 6;
                        }

                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        this.trackers[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.hud.addFloatingNumber(this.trackers[idx].sprite.getX() + 10 + this.scrollX, this.trackers[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.enemyTouched = true;
                  }
               }
            }
         }
      }

      if(this.actorCount > 0) {
         for(int idx = 0; idx < this.actorCount; ++idx) {
            if(this.actors[idx].status == 0) {
               this.actors[idx].updateSprite(this.scrollX, this.cameraY - 20);
               if(this.isInteractive()) {
                  this.actors[idx].updateMovement(this.scrollX, this.playerActing);
               }

               this.actors[idx].paint(this.graphics);
               if(this.isInsideHitbox(this.hitX - 20, this.hitY - 30, 40, 60, this.actors[idx].sprite.getX() - 10, this.actors[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.actors[idx].sprite.getX(), this.actors[idx].sprite.getY())) {
                  this.actors[idx].onHit(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        this.actors[idx].damage += this.player.weaponStats[this.player.weapon][0];
                        GameMain.instance.hud.addFloatingNumber(this.actors[idx].sprite.getX() + 10 + this.scrollX, this.actors[idx].sprite.getY() - 60 + this.cameraY, this.player.weaponStats[this.player.weapon][0], 0);
                     } else {
                        this.countComboHit();
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critChance) {
                           this.shakeAmplitude = 2;
                           this.shakeTicks = 6;
                        } else {
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.critFlashTimer = 5;
                           this.shakeAmplitude = 4;
                           this.shakeTicks = 6;
                        }

                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        this.actors[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.hud.addFloatingNumber(this.actors[idx].sprite.getX() + 10 + this.scrollX, this.actors[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.enemyTouched = true;
                  }
               }
            }
         }
      }

      // The remaining groups each draw themselves and resolve hits in their own method, in this
      // order.
      this.updateWalkingEnemies();
      this.updateGhosts();
      this.updateBoss();
      this.updateMeleeAttacker();
      this.updateFinalBoss();
      this.updateCannon();
      // the plane flies in and lines up with the player
      if(this.planeActive) {
         // The plane sprite is created on the first frame and drawn from the next one.
         if(this.planeSprite == null) {
            try {
               this.planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
               this.planeX = -120;
            } catch (Exception ignored) {
            }
         } else {
            this.planeSprite.setX(110 + this.planeX);
            this.planeSprite.setY(100 + this.planeY);
            this.planeSprite.paint(this.graphics);
            this.planeSprite.nextFrame();
            // The plane first moves right 2 a frame until it reaches the player's x. Then it moves
            // up or down 2 a frame until it is 10 pixels above the player, where it sets
            // exitReached and wipeActive and clears wipeDirection, all once.
            if(110 + this.planeX < this.player.screenX) {
               this.planeX += 2;
            } else if(!this.exitReached) {
               if(100 + this.planeY < this.player.screenY - 10) {
                  this.planeY += 2;
                  if(100 + this.planeY >= this.player.screenY - 10) {
                     this.exitReached = true;
                     this.wipeActive = true;
                     this.wipeDirection = 0;
                  }
               } else if(100 + this.planeY > this.player.screenY - 10) {
                  this.planeY -= 2;
                  if(100 + this.planeY <= this.player.screenY - 10) {
                     this.exitReached = true;
                     this.wipeActive = true;
                     this.wipeDirection = 0;
                  }
               }
            }
         }
      }

      if(!this.introPlaying) {
         if(!this.liftMoving) {
            // The player is drawn at the lift shift while riding, and without it while the lift
            // travels empty.
            this.player.playerSprite.setX(this.player.screenX - this.liftShiftX);
            this.player.playerSprite.setY(this.player.screenY + 20 + this.liftShiftY);
            this.player.drawJingling(this.graphics, this.player.screenX - this.liftShiftX, this.player.screenY + 20 + this.liftShiftY);
         } else {
            this.player.playerSprite.setX(this.player.screenX);
            this.player.playerSprite.setY(this.player.screenY + 20);
            this.player.drawJingling(this.graphics, this.player.screenX, this.player.screenY + 20);
         }

         if(this.player.effectFrame >= 0) {
            this.drawOverlay = GameMain.instance.hud.drawFadeIntro(this.graphics);
         }

         // The Hud's effect starts with false while walking and with true on landing animation 6.
         GameMain.instance.hud.paintEffect(this.graphics);
         if(this.moveState == 3 || this.moveState == 4) {
            GameMain.instance.hud.startEffect(false);
         }

         if(this.player.playerSprite.getAnimation() == 6) {
            GameMain.instance.hud.startEffect(true);
         }

         // Afterimages are drawn under the player sprite, and muzzle flashes over it.
         this.drawAfterimages(this.graphics);
         this.player.playerSprite.paint(this.graphics);
         this.drawEffects(this.graphics);
         // The player's animation advances only while no item effect plays and play is not frozen.
         if(this.player.effectFrame < 0 && this.isInteractive()) {
            this.player.playerSprite.nextFrame();
         }
      }

      if((this.stage == 1 || this.stage == 6) && !this.introPlaying) {
         // The front girder is drawn 40 pixels left of the back one and over the player.
         this.graphics.drawImage(this.decorFrontImage, this.decorX - 40, this.bgBaseY + 240 - this.cameraY, 36);
      }

      if(this.stage != 12 && this.drawOverlay) {
         // The front tile layer is drawn after the player so it can cover the player. drawFadeIntro can
         // turn this off through drawOverlay.
         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.frontLayer.length && col < this.frontLayer[row].length && this.frontLayer[row][col] > 0) {
                  this.graphics.drawImage(this.tileImages[this.frontLayer[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.shakeOffsetY, 20);
               }
            }
         }
      }

      // The status bars, combo and task overlay show only in the level and only while drawOverlay
      // allows.
      if(this.phase == 3 && this.drawOverlay) {
         GameMain.instance.hud.drawStatusBars(this.graphics);
         GameMain.instance.hud.drawBottomIcons(this.graphics);
         // The combo banner hides while the icon blinks. Single-digit counts are drawn 16 pixels
         // further left.
         if(this.comboFlash <= 0) {
            this.graphics.drawImage(this.comboImage, 335 - this.comboSlide, 108, 36);
            GameMain.instance.hud.drawNumber(this.graphics, 419 - this.comboSlide - (this.comboCount > 9?0:16), 90, this.comboCount);
         }

         if(this.comboCount > 0) {
            // every seventh hit of a combo flashes once
            if(this.comboCount % 7 == 0 && this.comboFlash == 0 && this.lastFlashCombo != this.comboCount) {
               this.comboFlash = 30;
               this.lastFlashCombo = this.comboCount;
            }

            if(this.comboSlide < 100) {
               this.comboSlide += 10;
            }

            // The count expires 51 frames after the last hit, since countComboHit zeroes
            // comboTimer.
            ++this.comboTimer;
            if(this.comboTimer > 50) {
               this.comboCount = 0;
               this.comboTimer = 0;
            }
         } else if(this.comboCount == 0 && this.comboSlide > 0) {
            this.comboSlide -= 10;
         }

         if(this.comboFlash > 0) {
            --this.comboFlash;
            this.graphics.drawImage(this.comboIcon, 318, 98 - this.comboFlash % 2 * 3, 24);
         }

         if(GameMain.instance.hud.remainingEnemiesShown) {
            if(this.shengyuImage == null) {
               try {
                  this.shengyuImage = Image.createImage("/game3/shengyudiren.png");
               } catch (Exception ignored) {
               }
            }

            this.graphics.drawImage(this.shengyuImage, 0, 50, 20);
            // The figure is the enemies still needed, questGoal − questCount; 10 − 7 shows 3.
            Hud.drawLeftAlignedNumber(this.graphics, 70, 62, GameMain.instance.hud.questGoal - GameMain.instance.hud.questCount);
         }

         this.drawOverlay();
      }

      // Floating numbers, hit marks, skill effects and the puzzle go on top of the level.
      GameMain.instance.hud.drawFloatingNumbers(this.graphics, this.scrollX, this.cameraY);
      GameMain.instance.hud.drawPlayerHit(this.graphics, this.player.screenX, this.player.screenY, hitDirection, hitEffect);
      this.updateSkillEffects();
      this.drawBombPuzzle();
   }



    /**
     * Counts a melee hit into the combo: it advances comboCount, clears hitActive and restarts
     * comboTimer.
     */
    private void countComboHit() {
        comboCount++;
        hitActive = false;
        comboTimer = 0;
    }



    /**
     * Draws and resolves hits for live walking enemies, meaning status 0. The array is read only up to
     * walkingEnemyCount, so the array must hold at least that many entries.
     */
    private void updateWalkingEnemies() {
        if (walkingEnemyCount > 0) {
            for (int i = 0; i < walkingEnemyCount; i++) {
                if (walkingEnemies[i].status == 0) {
                    // Sprites are placed 20 pixels above cameraY, the same offset used for the
                    // boss and ghosts.
                    walkingEnemies[i].updateSprite(scrollX, cameraY - 20);
                    if (isInteractive()) {
                        walkingEnemies[i].update(scrollX, playerActing);
                    }
                    walkingEnemies[i].paint(graphics);
                    if (isInsideHitbox(hitX - 20, hitY - 30, 40, 60, walkingEnemies[i].sprite.getX() - 10, walkingEnemies[i].sprite.getY() - 40, 20, 40)
                            || canHitTarget(walkingEnemies[i].sprite.getX(), walkingEnemies[i].sprite.getY())) {
                        walkingEnemies[i].onHit(aimX, aimY, hitLanded, actionKind);
                        if (hitLanded) {
                            if (actionKind == 1) {
                                // In ranged mode the damage comes from the current zone's
                                // gridSizes entry instead of attack. It shows effect 0 and is
                                // not counted into the combo.
                                walkingEnemies[i].damage += player.weaponStats[player.weapon][0];
                                GameMain.instance.hud.addFloatingNumber(walkingEnemies[i].sprite.getX() + 10 + scrollX, walkingEnemies[i].sprite.getY() - 60 + cameraY, player.weaponStats[player.weapon][0], 0);
                            } else {
                                countComboHit();
                                // A hit is plain (mode 2) when hitStreak is under 6 and a roll
                                // from 0 to 99 reaches player.critChance. Any other case takes the
                                // doubled branch. Example: with critChance 30, about 70% of rolls are
                                // plain.
                                if (hitStreak < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                                    shakeAmplitude = 2;
                                    shakeTicks = 6;
                                } else {
                                    damageMultiplier = 2;
                                    effectType = 1;
                                    critFlashTimer = 5;
                                    shakeAmplitude = 4;
                                    shakeTicks = 6;
                                }
                                if (actionKind == 2) {
                                    attackCount = 2;
                                }
                                walkingEnemies[i].damage += player.attack * damageMultiplier;
                                GameMain.instance.hud.addFloatingNumber(walkingEnemies[i].sprite.getX() + 10 + scrollX, walkingEnemies[i].sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                            }
                        } else {
                            // A touch or ranged overlap without hitLanded sets enemyTouched rather
                            // than dealing damage.
                            enemyTouched = true;
                        }
                    }
                }
            }
        }
    }



    /**
     * The boss is dropped as soon as its status leaves 0. Stage 1 scripts its entrance from the
     * Hud's storyStep, and stage 6 is the playable fight.
     */
    private void updateBoss() {
        if (this.boss != null) {
            if (this.boss.status != 0) {
                this.boss = null;
                return;
            }
            if (stage == 1) {
                if (GameMain.instance.hud.storyStep > 115) {
                    // Walks the boss left 2 pixels per frame until it is within 20 pixels of the
                    // first ghost. At step 116 it switches to animation 0 and sets dialogueShown, so
                    // this branch runs only once.
                    if (bossX > ghosts[0].x + 20) {
                        bossX -= 2;
                        this.boss.animation = 1;
                    } else if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 116) {
                        this.boss.animation = 0;
                        GameMain.instance.hud.dialogueShown = true;
                    }
                    this.boss.x = bossX;
                    this.boss.y = ghosts[0].y;
                    this.boss.paint(graphics);
                    this.boss.updateSprite(scrollX, cameraY - 20);
                    // At counter 123 the boss begins to leave. If the first ghost cannot move to
                    // 300 + scrollX, the level music (track 4) returns and the boss and all ghosts are
                    // cleared. Because of that, ghosts may be null after this call.
                    if (GameMain.instance.hud.storyStep == 123 && !GameMain.instance.hud.dialogueShown) {
                        bossX += 2;
                        if (this.boss.facing != 3) {
                            this.boss.turnAround(2);
                        }
                        this.boss.mode = 1;
                        this.boss.sprite.setAnimation(1);
                        this.boss.timer = 0;
                        if (!ghosts[0].moveTo(300 + scrollX, 3)) {
                            GameMain.instance.music.playTrack(4);
                            GameMain.instance.hud.dialogueShown = true;
                            this.boss = null;
                            ghostCount = 0;
                            ghosts = null;
                            return;
                        }
                    }
                }
            } else if (stage == 6) {
                this.boss.updateSprite(scrollX, cameraY - 20);
                if (isInteractive()) {
                    this.boss.update(scrollX, playerActing);
                }
                this.boss.paint(graphics);
                if (isInsideHitbox(hitX - 20, hitY - 30, 40, 60, this.boss.sprite.getX() - 10, this.boss.sprite.getY() - 40, 20, 40)
                        || canHitTarget(this.boss.sprite.getX(), this.boss.sprite.getY())) {
                    // Knock-back moves the boss by aimX away from the player while the terrain
                    // beside it (probeTiles) is free: right up to mapWidth − 20, or left down to
                    // 20, or to 1856 during steps 109 to 122. aimY lifts it. It then turns to face
                    // the player and takes mode 2 with animation 7.
                    Boss bossRef = this.boss;
                    int deltaY = aimY;
                    int deltaX = aimX;
                    if (hitLanded) {
                        // A landed hit on the boss starts the Hud's effect.
                        GameMain.instance.hud.effectPlaying = true;
                    }
                    // Knock-back, skipped once the boss is down
                    knockBack: {
                        if (bossRef.health <= 0) {
                            if (bossRef.falling) {
                                break knockBack;
                            }
                            if (bossRef.animation == 3) {
                                break knockBack;
                            }
                        }
                        int playerState = GameMain.instance.hud.player.facing;
                        if (deltaX > 0) {
                            if (playerState == 3) {
                                if (GameMain.instance.levelScreen.probeTiles(bossRef.x, bossRef.y)[1] == 0 && bossRef.x < Hud.mapWidth - 20) {
                                    bossRef.x += deltaX;
                                }
                            } else if (GameMain.instance.levelScreen.probeTiles(bossRef.x, bossRef.y)[0] == 0) {
                                if (GameMain.instance.hud.storyStep >= 109 && GameMain.instance.hud.storyStep <= 122) {
                                    if (bossRef.x > 1856) {
                                        bossRef.x -= deltaX;
                                    }
                                } else if (bossRef.x > 20) {
                                    bossRef.x -= deltaX;
                                }
                            }
                        }
                        if (deltaY > 0) {
                            bossRef.y -= deltaY;
                        }
                        if (GameMain.instance.hud.player.facing == 3) {
                            if (bossRef.facing != 2) {
                                bossRef.turnAround(bossRef.facing);
                            }
                        } else if (bossRef.facing != 3) {
                            bossRef.turnAround(bossRef.facing);
                        }
                        bossRef.mode = 2;
                        bossRef.animation = 7;
                    }
                    // Hit resolution is the same as in updateWalkingEnemies, but here a return ends the
                    // method after damage is applied.
                    if (hitLanded) {
                        if (this.actionKind == 1) {
                            this.boss.damage += player.weaponStats[player.weapon][0];
                            GameMain.instance.hud.addFloatingNumber(this.boss.sprite.getX() + 10 + scrollX, this.boss.sprite.getY() - 60 + cameraY, player.weaponStats[player.weapon][0], 0);
                            return;
                        }
                        countComboHit();
                        if (hitStreak < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                            shakeAmplitude = 2;
                            shakeTicks = 6;
                        } else {
                            damageMultiplier = 2;
                            effectType = 1;
                            critFlashTimer = 5;
                            shakeAmplitude = 4;
                            shakeTicks = 6;
                        }
                        if (this.actionKind == 2) {
                            attackCount = 2;
                        }
                        this.boss.damage += player.attack * damageMultiplier;
                        GameMain.instance.hud.addFloatingNumber(this.boss.sprite.getX() + 10 + scrollX, this.boss.sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                        return;
                    }
                    enemyTouched = true;
                }
            }
        }
    }



    /**
     * Ranged test for shots: it holds only while shooting, for a target between x −40 and 360 on
     * exactly the player's row and on the side the player faces. It sets hitLanded as a side
     * effect, which the later checks in the same frame also see.
     */
    private boolean canHitTarget(int x, int y) {
        if (actionKind == 1) {
            if (x >= -40 && x <= 360) {
                // The required side depends on the player's facing. In facing 2 the player must be
                // to the right of the target, otherwise to the left. Either way the Y values must
                // be exactly equal.
                if (player.facing == 2) {
                    if (player.playerSprite.getX() > x && player.playerSprite.getY() == y) {
                        hitLanded = true;
                        return true;
                    }
                    return false;
                }
                if (player.playerSprite.getX() < x && player.playerSprite.getY() == y) {
                    hitLanded = true;
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }



    /**
     * Ghosts move only after the entrance scene is past counter 113, outside the pause at 116,
     * while dialogueShown is clear, and while isInteractive allows.
     */
    private void updateGhosts() {
        if (ghosts != null && ghostCount > 0) {
            for (int i = 0; i < ghostCount; i++) {
                if (ghosts[i].status == 0) {
                    ghosts[i].updateSprite(scrollX, cameraY - 20);
                    if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep > 113 && GameMain.instance.hud.storyStep != 116 && isInteractive()) {
                        ghosts[i].update(scrollX, cameraY, playerActing);
                    }
                    ghosts[i].paint(graphics);
                    if (isInsideHitbox(hitX - 20, hitY - 30, 40, 60, ghosts[i].sprite.getX() - 10, ghosts[i].sprite.getY() - 40, 20, 40)
                            || canHitTarget(ghosts[i].sprite.getX(), ghosts[i].sprite.getY())) {
                        ghosts[i].onHit(aimX, aimY, hitLanded, actionKind);
                        if (hitLanded) {
                            if (actionKind == 1) {
                                ghosts[i].damage += player.weaponStats[player.weapon][0];
                                GameMain.instance.hud.addFloatingNumber(ghosts[i].sprite.getX() + 10 + scrollX, ghosts[i].sprite.getY() - 60 + cameraY, player.weaponStats[player.weapon][0], 0);
                            } else {
                                countComboHit();
                                if (hitStreak < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                                    shakeAmplitude = 2;
                                    shakeTicks = 6;
                                } else {
                                    damageMultiplier = 2;
                                    effectType = 1;
                                    critFlashTimer = 5;
                                    shakeAmplitude = 4;
                                    shakeTicks = 6;
                                }
                                if (actionKind == 2) {
                                    attackCount = 2;
                                }
                                ghosts[i].damage += player.attack * damageMultiplier;
                                GameMain.instance.hud.addFloatingNumber(ghosts[i].sprite.getX() + 10 + scrollX, ghosts[i].sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                            }
                        } else {
                            enemyTouched = true;
                        }
                    }
                }
            }
        }
    }



    // Fixed-size box test; the size arguments are not read.
    private boolean isInsideHitbox(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // While playerActing is false nothing ever overlaps, so hits can then only come from
        // canHitTarget.
        if (!playerActing) {
            return false;
        }
        // With the box at x1 = 100, a target x2 from 80 to 140 overlaps; the vertical test works
        // the same way with 40 and 60.
        if (y2 + 40 >= y1 && y2 <= y1 + 60 && x2 + 20 >= x1 && x2 <= x1 + 40) {
            return true;
        }
        return false;
    }


    /**
     * Frame entry point. It draws the current phase, then the bomb timer, the pause menu and its
     * panels, the dialogue, wipes, hint messages, the critical-hit corners and the white fade, in
     * that order on top of each other.
     */
    public final void paint(Graphics g) {
        graphics = g;
        graphics.setFont(Fonts.font);
        if (phase == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            // The wrapped lines are built on the first frame and drawn from the second; each line
            // keeps its own grey level.
            if (lines == null) {
                lines = TextUtil.wrapText(storyTexts[storyIndex], Fonts.font, 260, "~");
                lineColors = new int[lines.size()][3];
            } else {
                for (int i = 0; i < lines.size(); i++) {
                    // A line brightens by 5 per frame, up to 250, while between y 80 and 180, and
                    // darkens once above 80, so each rises, lights up and fades.
                    if (storyTextY + (i * GameMain.instance.hud.lineHeight) <= 180
                            && storyTextY + (i * GameMain.instance.hud.lineHeight) > 80) {
                        if (lineColors[i][0] < 250) {
                            lineColors[i][0] += 5;
                            lineColors[i][1] += 5;
                            lineColors[i][2] += 5;
                        }
                    } else if (storyTextY + (i * GameMain.instance.hud.lineHeight) <= 80) {
                        if (lineColors[i][0] > 0) {
                            lineColors[i][0] -= 5;
                            lineColors[i][1] -= 5;
                            lineColors[i][2] -= 5;
                        }
                    }
                    // 文字在中部渐亮, 上部渐暗
                    graphics.setColor(lineColors[i][0], lineColors[i][1], lineColors[i][2]);
                    graphics.drawString((String) lines.elementAt(i), 30, (storyTextY + (i * GameMain.instance.hud.lineHeight)),
                            Graphics.TOP | Graphics.LEFT);
                }
                // 文字全部滚出后切换
                if (storyTextY > (-lines.size() * GameMain.instance.hud.lineHeight)) {
                    storyTextY--;
                } else {
                    // Story 0 then slides the frame out, while stories 1 and 2 leave at once.
                    if (storyIndex == 0) {
                        framePanelOpen = false;
                    } else if (storyIndex == 1) {
                        GameMain.instance.switchScreen(10);
                        GameMain.instance.music.stopTrack();
                    } else if (storyIndex == 2) {
                        GameMain.instance.switchScreen(3);
                        GameMain.instance.music.stopTrack();
                    }
                }
            }
            GameMain.instance.hud.drawPanel(graphics, framePanelOpen, -1, 6, -1);
            // 按键
            if (Hud.panelSlideEnded && !framePanelOpen) {
                if(storyIndex==1){
                    GameMain.instance.music.stopTrack();
                    GameMain.instance.switchScreen(10);
                } else if (storyIndex==2) {
                    GameMain.instance.hud.resetState();
                    GameMain.instance.music.stopTrack();
                    GameMain.instance.switchScreen(3);
                }else{
                    storyTextY = 190;
                    phase = 1;
                    lines = null;
                    lineColors = null;
                    GameMain.instance.music.playTrack(2);
                }
            }
        }
        else if (phase == 1) {
            // The cutscene images load on the first frame and drawing starts on the next.
            if (planeSprite == null) {
                try {
                    moonImage = Image.createImage("/game3/yueliang.png");
                    bannerImage = Image.createImage("/game3/beijing.png");
                    planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(moonImage, 320 / 2, 120 / 2, Graphics.HCENTER | Graphics.VCENTER);
                // beijing
                graphics.drawImage(bannerImage, 320 / 2 + bannerX, 114 / 2, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bannerImage, 320 / 2 + bannerX2, 114 / 2, Graphics.HCENTER | Graphics.VCENTER);
                // 飞机
                planeSprite.setX(320 / 2 + planeX);
                planeSprite.setY(120 / 2);
                planeSprite.paint(graphics);
                planeSprite.nextFrame();

                // planeX starts at -120 and rises by 2, reaching exactly 0 after 60 frames; the ==
                // 0 branch below relies on that exact landing.
                if (GameMain.instance.hud.storyStep == 0 && planeX < 0) {
                    planeX += 2;
                } else if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 0 && planeX == 0) {
                    GameMain.instance.hud.dialogueShown = true;
                    resetState();
                } else if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 5 && planeX < 300) {
                    planeX += 4;
                } else if (planeX >= 300) {
                    wipeActive = true;
                    wipeDirection = 0;
                }
                // 两张背景循环滚动
                if (bannerX > -320) {
                    bannerX -= 4;
                    if (bannerX == -320) bannerX = 320;
                }
                if (bannerX2 > -320) {
                    bannerX2 -= 4;
                    if (bannerX2 == -320) bannerX2 = 320;
                }
            }
        } else if (phase == 2) {
            // Loading advances 2 per frame from 0 and loads one batch each at 30, 40, 50, 60 and
            // 70, so every batch runs exactly once. At 100 the next key enters the level.
            GameMain.instance.hud.drawLoadingScreen(graphics, loadProgress);
            try {
                if (loadProgress < 100) {
                    loadProgress += 2;
                }
                if (loadProgress == 30) {
                    // 按关卡加载地形图片
                    if (stage == 0 || stage == 4) {
                        // Tile image 0 stays null; 0 is the empty cell and is never drawn.
                        tileImages = new Image[72];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka1/guanka_" + i + ".png");
                        }
                        bgImage = Image.createImage("/guanka1/beijing.png");
                    } else if (stage == 1 || stage == 6) {
                        tileImages = new Image[37];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka2/guanka_" + i + ".png");
                        }
                        bgImage = Image.createImage("/guanka2/beijing.png");
                        // 轨道 guidao
                        groundImage = Image.createImage("/guanka2/guidao.png");
                        carSprite = new Sprite("/sprite/motuoche.sprite", "/sprite/motuoche.png");
                        decorImage = Image.createImage("/guanka2/gangjia0.png");
                        decorFrontImage = Image.createImage("/guanka2/gangjia1.png");
                    } else if (stage == 2 || stage == 3) {
                        tileImages = new Image[41];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka3/guanka_" + i + ".png");
                        }
                        bgImage = Image.createImage("/guanka3/beijing.png");
                        if (stage == 2){
                            // 钉子图
                            spikeImage = Image.createImage("/guanka3/ding.png");
                            mapOffset = -288;
                        }
                    } else if (stage == 5 || stage == 7) {
                        tileImages = new Image[19];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka4/guanka_" + i + ".png");
                        }
                        bgImage = Image.createImage("/guanka4/beijing.png");
                        if (stage == 5) {
                            mapOffset = -384;
                        }
                    }
                }
                if (loadProgress == 40) {
                    gateHintImage = Image.createImage("/game3/guankou.png");

                    gateImage = Image.createImage("/game3/men0.png");
                    gateBaseImage = Image.createImage("/game3/men1.png");

                    dotSprite = new Sprite("/sprite/menjiguan.sprite", "/sprite/menjiguan.png");
                    arrowSprite = new Sprite("/sprite/jiantou.sprite", "/sprite/jiantou.png");
                }
                if (loadProgress == 50) {
                    alertSprite = new Sprite("/sprite/daohang5.sprite", "/sprite/daohang5.png");

                    arrowUpImage = Image.createImage("/app/daohang2.png");
                    arrowLeftImage = Image.createImage("/app/daohang4.png");
                    arrowRightImage = Image.createImage("/app/daohang6.png");
                    colonImage = Image.createImage("/game3/dashuzi/maohao.png");
                    comboImage = Image.createImage("/game3/dashuzi/lianji.png");
                    comboIcon = Image.createImage("/game3/dashuzi/wanmei.png");
                    quickAccessImage = Image.createImage("/app/kuaijie.png");
                    
                }
                if (loadProgress == 60) {
                    // The skill sprites are loaded once per screen. Sprites 1 and 6 are copies of
                    // 0 and 3 started two frames later.
                    if (skillSprites == null) {
                        // 技能特效
                        skillSprites = new Sprite[8];
                        skillSprites[0] = new Sprite("/skill/huoqiu.sprite", "/skill/huoqiu.png");
                        skillSprites[0].setLooping(true);
                        skillSprites[1] = new Sprite(skillSprites[0]);
                        skillSprites[1].setLooping(true);
                        skillSprites[1].setFrame(2);
                        skillSprites[2] = new Sprite("/skill/jidaxiaoguo.sprite", "/skill/jidaxiaoguo.png");
                        skillSprites[2].setLooping(true);
                        skillSprites[3] = new Sprite("/skill/zhongjijineng.sprite", "/skill/zhongjijineng.png");
                        skillSprites[3].setLooping(true);
                        skillSprites[4] = new Sprite("/skill/dianqiu.sprite", "/skill/dianqiu.png");
                        skillSprites[4].setLooping(true);
                        skillSprites[5] = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
                        skillSprites[5].setLooping(true);
                        skillSprites[6] = new Sprite(skillSprites[3]);
                        skillSprites[6].setFrame(2);
                        skillSprites[6].setLooping(true);
                        skillSprites[7] = new Sprite("/skill/baojixiaoguo.sprite", "/skill/baojixiaoguo.png");
                        skillSprites[7].setLooping(true);
                        afterimageImages = new Image[4];
                        for (int i = 0; i < 4; i++) {
                            afterimageImages[i] = Image.createImage("/skill/huanying" + (i + 1) + ".png");
                        }
                    }
                }
                if (loadProgress == 70) {
                    loadArea();
                }
            } catch (Exception e) {
                System.out.println("game3 lodaImage Err!");
            }
        } else if (phase == 3) {
            // While a door is being passed the level is not drawn. Once the closing wipe ends,
            // loadArea loads the next area and starts its opening wipe.
            if (changingArea) {
                if (!wipeActive) {
                    loadArea();
                }
            } else {
                paintGame();
            }
        }

        // The bomb timer is drawn here except while the puzzle shows, which draws its own.
        if (!puzzleShown) {
            drawCounters(60);
        }
        // The menu stays until its slide ends with the quick menu closed. Each panel slides 20
        // pixels per frame between 0 and 60 and hides itself at 60.
        if (menuState == 1) {
            if (!panelShown) {
                GameMain.instance.hud.drawMenu(graphics);
            } else {
                // 面板滑入滑出
                switch (panelKind) {
                    case 1:
                    // The item panel shows the first item's id and the item count, or zeros for an
                    // empty list.
                    if (player.items.size() == 0) {
                        GameMain.instance.hud.drawDetailView(graphics, 1, "0", panelOffset, panelOpen, 0, 0, -1,
                                3);
                    } else {
                        GameMain.instance.hud.drawDetailView(graphics, 1, "0", panelOffset, panelOpen,
                                ((Item) player.items.elementAt(0)).id, player.items.size(), -1, 3);
                    }
                    if (panelOpen) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        panelShown = false;
                    }
                    break;
                    case 2:
                    GameMain.instance.hud.drawPlayerPanel(graphics, panelOffset, panelOpen);
                    if (panelOpen) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        panelShown = false;
                    }
                    break;
                    case 4:
                    GameMain.instance.hud.drawSkillPanel(graphics, panelOffset, panelOpen);
                    if (panelOpen) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        panelShown = false;
                    }
                    break;
                    case 6:
                    GameMain.instance.hud.paintBackpack(graphics, 1, panelOpen);
                    if (panelOpen) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        panelShown = false;
                    }
                    break;
                }
            }
            if (Hud.panelSlideEnded && !GameMain.instance.hud.quickMenuOpen) menuState = 0;
        } else if (phase == 3) {
            // The quick-access bar shows everywhere except the first area of stage 0.
            if (!puzzleShown && (stage > 0 || area > 0)) {
                graphics.drawImage(quickAccessImage, 320 + 0, 240, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // While the story dialogue shows, the player animation and scene counters are reset
        // every frame.
        if (GameMain.instance.hud.dialogueShown) {
            setPlayerAnim(0 + combatAnimOffset);
            moveState = 0;
            pendingMove = 0;
            GameMain.instance.hud.drawMessagePanel(graphics);
        }
        // Wipes are drawn over the dialogue and the menu.
        drawTransition();
        // hintIndex indexes hintTexts, so it must be -1 or a valid index.
        if (hintIndex >= 0) GameMain.instance.hud.message = hintTexts[hintIndex];
        // hintIndex is cleared only once both boxes are closed, so the message text stays until
        // then.
        if (!GameMain.instance.hud.dialogOpen && !GameMain.instance.hud.hintShown) hintIndex = -1;
        
        // The message box of a dialog (dialogOpen) and the box of a hint (hintShown) go over
        // everything; the HUD bars are drawn by paintGame, and only in the level itself.
        GameMain.instance.hud.drawDialog(graphics);
        GameMain.instance.hud.drawMessageBox(graphics);
        Graphics g0 = graphics;
        // skillSprites[7] exists only after the loading checkpoint at 60, so critFlashTimer must not
        // be set before that.
        if (critFlashTimer > 0) {
            critFlashTimer--;
            skillSprites[7].setPosition(0, 0);            // 左上角
            skillSprites[7].setAnimation(0);                      // 左上
            skillSprites[7].paint(g0);
            skillSprites[7].setPosition(0, 240);       // 左下角
            skillSprites[7].setAnimation(1);                      // 左下
            skillSprites[7].paint(g0);
            skillSprites[7].setPosition(320, 240);    // 右下角
            skillSprites[7].setAnimation(2);                      // 右下
            skillSprites[7].paint(g0);
            skillSprites[7].setPosition(320, 0);           // 右上角
            skillSprites[7].setAnimation(3);                      // 右上
            skillSprites[7].paint(g0);
        }
        // 白屏从中间展开, 再收拢
        if (fadeActive) {
            g0.setColor(0xFFFFFF);
            g0.fillRect(160 - fadeWidth, 0, fadeWidth * 2, 240);
            // The fade widens 4 pixels per frame until it exceeds the half-width, then sets the
            // final boss to mode 1 and animation 2 and narrows back to 0, which opens the
            // dialogue. finalBoss must exist whenever fadeActive is set.
            if (fadePhase == 0) {
                if (fadeWidth < 180) 
                    fadeWidth += 4;
                else {
                    fadePhase = 1;
                    finalBoss.mode = 1;
                    finalBoss.animation = 2;
                }
            } else if (fadePhase == 1 && fadeWidth > 0) {
                fadeWidth -= 4;
                if (fadeWidth <= 0) {
                    GameMain.instance.hud.dialogueShown = true;
                    fadeActive = false;
                }
            }
        }
    }


    public final void pause() {
        GameMain.instance.music.stopTrack();
    }


    /**
     * Reads the tiles around the player's foot point, the world position scroll + screen: scrollX
     * 100 and screenX 150 give x 250, column 7. currentTile comes from the marker layer and the
     * other flags from the terrain layer through getTile. Division truncates toward zero, so x
     * from −31 to −1 still reads column 0.
     */
    private void updateTileFlags() {
        int y = this.cameraY + this.player.screenY;
        int x = this.scrollX + this.player.screenX;
        // 碰撞层图块
        byte tile = 0;
        int row = y / 32;
        int col = x / 32;
        if (row >= 0 && row < this.markerLayer.length && col >= 0 && col < this.markerLayer[0].length) {
            tile = this.markerLayer[row][col];
        }
        this.currentTile = tile;
        // 脚下
        this.tileBelow = getTile(this.scrollX + this.player.screenX, 0 + this.cameraY + this.player.screenY);
        // 上方
        this.tileAbove = getTile(this.scrollX + this.player.screenX, this.cameraY + this.player.screenY - 44);
        // 左侧
        this.tileLeft = getTile(this.scrollX + this.player.screenX - 8, this.cameraY + this.player.screenY - 24);
        // 右侧
        this.tileRight = getTile(this.scrollX + this.player.screenX + 8, this.cameraY + this.player.screenY - 24);
        // 头顶偏左
        this.ledgeLeft = getTile(this.scrollX + this.player.screenX - 8, this.cameraY + this.player.screenY - 64);
        // 头顶偏右
        this.ledgeRight = getTile(this.scrollX + this.player.screenX + 8, this.cameraY + this.player.screenY - 64);
    }


    /**
     * Draws the strip wipe and runs the action for its end. A finished closing wipe respawns a
     * dead player, leaves a door reload to paint, moves the cutscene into loading, or ends the
     * level by stage and step. A finished opening wipe opens a stage's arrival dialogue.
     */
    private void drawTransition() {
        if (wipeActive) {
            graphics.setColor(0);
            if (wipeDirection == 0) {
                for (int k = 0; k < 320 / wipeStripWidth; k++) {
                    // Closing wipe: each of the 320 / wipeStripWidth strips starts at k << 4, which is k
                    // * 16, so the strips line up only while wipeStripWidth is 16. Each strip fills
                    // wipeProgress pixels from its left edge, so 20 strips cover the screen once
                    // wipeProgress reaches 16.
                    graphics.fillRect(k << 4, 0, wipeProgress, 240);
                }
                // wipeProgress grows one pixel per call, so a full wipe lasts wipeStripWidth + 1 calls (17
                // with 16) before the action for the finished wipe runs.
                if (wipeProgress < wipeStripWidth) {
                    wipeProgress++;
                } else {
                    wipeActive = false;
                    wipeProgress = 0;
                    wipeDirection = 0;
                    // A death before step 45 respawns in place. At step 44 the bomb scene restarts
                    // from the saved position, with the timer at 0:59 and the lift raised to −224.
                    // At any other step the enemies return to their spawn x and the player's level
                    // and stats restart.
                    if (player.hp <= 0) {
                        if (phase == 3 && GameMain.instance.hud.storyStep < 45) {
                            GameMain.instance.hud.dialogOpen = false;
                            // The respawn point comes from introPaths, indexed by stage and
                            // area: player x, player y, scrollX, cameraY.
                            player.screenX = introPaths[stage][area][0];
                            player.screenY = introPaths[stage][area][1];
                            scrollX = introPaths[stage][area][2];
                            cameraY = introPaths[stage][area][3];
                            bgBaseY = cameraY;
                            // Setting wipeActive with wipeDirection 1 starts the opening wipe on the next
                            // call, so the screen reopens on the respawned scene.
                            wipeActive = true;
                            wipeDirection = 1;
                            if (GameMain.instance.hud.storyStep != 44) {
                                for (int k = 0; k < enemyCount; k++) {
                                    enemies[k].status = 0;
                                    enemies[k].x = enemies[k].spawnX;
                                }
                                GameMain.instance.hud.questCount = 0;
                                liftOffset = 0;
                                player.exp = 0;
                                player.expToNext = 500;
                                player.maxHp = 100;
                                player.maxMp = 100;
                                player.hp = player.maxHp;
                                player.mp = player.maxMp;
                                player.level = 1;
                            } else {
                                timerMinutes = 0;
                                timerSeconds = 59;
                                liftOffset = -224;
                                timerRunning = true;
                                scrollX = savedScrollX;
                                cameraY = savedScrollY;
                                player.screenX = savedPlayerX;
                                player.screenY = savedPlayerY;
                                setPlayerAnim(0);
                                player.hp = player.maxHp;
                                player.mp = player.maxMp;
                            }
                        }
                    } else if (changingArea) {
                        // A door's wipe: the next paint loads the sub-area behind the door, so
                        // none of the level-end branches below applies.
                    } else if (phase == 1) {
                        phase = 2;
                        planeSprite = null;
                        moonImage = null;
                        bannerImage = null;
                        GameMain.instance.music.stopTrack();
                    } else if (planeActive) {
                        GameMain.instance.music.stopTrack();
                        GameMain.instance.switchScreen(10);
                    } else if (stage == 0 && GameMain.instance.hud.storyStep > 100) {
                        GameMain.instance.music.stopTrack();
                        GameMain.instance.switchScreen(10);
                    } else if (stage == 0 && GameMain.instance.hud.storyStep == 44) {
                        phase = 0;
                        storyIndex = 1;
                        timerRunning = false;
                        framePanelOpen = true;
                        resetCounters();
                        GameMain.instance.music.playTrack(1);
                    } else if (stage == 1 && GameMain.instance.hud.storyStep > 126 || stage == 2 || stage == 3 || stage == 4 || stage == 5 || stage == 6 || stage == 12) {
                        GameMain.instance.music.stopTrack();
                        GameMain.instance.switchScreen(8);
                    }
                }
            } else if (wipeDirection == 1) {
                for (int k = 0; k < 320 / wipeStripWidth; k++) {
                    // Opening wipe: the mirror of the closing one. Each strip shrinks from the
                    // left as wipeProgress grows, until the screen is uncovered.
                    graphics.fillRect((k << 4) + wipeProgress, 0, wipeStripWidth - wipeProgress, 240);
                }
                if (wipeProgress < wipeStripWidth) {
                    wipeProgress++;
                } else {
                    wipeActive = false;
                    wipeProgress = 0;
                    wipeDirection = 0;
                    // Each stage sets dialogueShown only once, and only when progress is at that
                    // stage's exact value; any other progress leaves it unchanged.
                    if (stage == 2 && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 145) {
                        GameMain.instance.hud.dialogueShown = true;
                    }
                    if (stage == 3 && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 182) {
                        GameMain.instance.hud.dialogueShown = true;
                    }
                    if (stage == 4 && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 195) {
                        GameMain.instance.hud.dialogueShown = true;
                        if (ghosts != null) {
                            ghosts[0].active = false;
                        }
                    }
                    if (stage == 5 && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 230) {
                        GameMain.instance.hud.dialogueShown = true;
                    }
                }
            }
        }
    }


    private void drawCounters(int y) {
        // Draws timerMinutes, timerSeconds and timerSubSeconds as three two-digit fields, separated by the coin
        // image. A leading 0 is drawn for values under 10, so for example 5 shows as 05.
        if (timerRunning) {
            GameMain.instance.hud.drawNumber(graphics, 220, y, timerSubSeconds);
            if (timerSubSeconds < 10) {
                GameMain.instance.hud.drawNumber(graphics, 204, y, 0);
            }
            GameMain.instance.hud.drawNumber(graphics, 174, y, timerSeconds);
            if (timerSeconds < 10) {
                GameMain.instance.hud.drawNumber(graphics, 158, y, 0);
            }
            GameMain.instance.hud.drawNumber(graphics, 126, y, timerMinutes);
            if (timerMinutes < 10) {
                GameMain.instance.hud.drawNumber(graphics, 114, y, 0);
            }
            graphics.drawImage(colonImage, 131, y + 1, 20);
            graphics.drawImage(colonImage, 177, y + 1, 20);
            // The timer holds still while the world is stopped or a menu panel shows.
            if (!GameMain.instance.hud.dialogueShown && !panelShown) {
                // timerSubSeconds drops by 3 each frame from 60, so one second takes 20 frames.
                // timerSeconds rolls over into timerMinutes the same way. For example, 1:00:00 becomes
                // 0:59:60 on the next tick.
                if (timerSubSeconds > 2) {
                    timerSubSeconds -= 3;
                } else if (timerSeconds > 0) {
                    timerSeconds--;
                    timerSubSeconds = 60;
                } else if (timerMinutes > 0) {
                    timerMinutes--;
                    timerSeconds = 60;
                } else {
                    // At 0:00 the display resets to 30 seconds and keeps running.
                    timerSeconds = 30;
                    timerSubSeconds = 0;
                }
            }
        }
    }



    /**
     * timerSeconds starts at 59, not 60, so a fresh timer reads 0:59 with no minute left.
     */
    private void resetCounters() {
        timerTicks = 0;
        timerMinutes = 0;
        timerSeconds = 59;
        timerSubSeconds = 0;
    }


    /**
     * Builds enemyCount chasing enemies whose sprites are copies of the first, so the image loads
     * once. Their spawn x is 200 plus 20 per player level above 1, which gives 240 at level 3;
     * loadArea then sets x and y from the markers. The count becomes the placement cursor 0, or −1
     * when there are none.
     */
    private void initKongbuSprites() {
        if (enemyCount > 0) {
            enemies = new ChasingEnemy[enemyCount];
            enemies[0] = new ChasingEnemy();
            enemies[0].sprite = new Sprite("/sprite/kongbufenzi.sprite", "/sprite/kongbufenzi.png");
            enemies[0].facing = 2;
            enemies[0].x = 200 + (player.level - 1) * 20;
            enemies[0].spawnX = 200 + (player.level - 1) * 20;
            for (int k = 1; k < enemyCount; k++) {
                enemies[k] = new ChasingEnemy();
                enemies[k].sprite = new Sprite(enemies[0].sprite);
                enemies[k].facing = 2;
                enemies[k].x = 200 + (player.level - 1) * 20;
                enemies[k].spawnX = 200 + (player.level - 1) * 20;
            }
            enemyCount = 0;
        } else {
            enemyCount = -1;
        }
    }


    /**
     * Same scheme for the exploding monsters: spawn x 500 plus 30 per level, each with its own
     * copy of the explosion sprite.
     */
    private void initBaopoSprites() {
        if (monsterCount > 0) {
            monsters = new Monster[monsterCount];
            monsters[0] = new Monster();
            monsters[0].sprite = new Sprite("/sprite/baopozhe.sprite", "/sprite/baopozhe.png");
            monsters[0].facing = 2;
            monsters[0].burst = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
            monsters[0].burst.setLooping(true);
            monsters[0].x = 500 + (player.level - 1) * 30;
            monsters[0].spawnX = 500 + (player.level - 1) * 30;
            for (int k = 1; k < monsterCount; k++) {
                monsters[k] = new Monster();
                monsters[k].sprite = new Sprite(monsters[0].sprite);
                monsters[k].facing = 2;
                monsters[k].burst = new Sprite(monsters[0].burst);
                monsters[k].burst.setLooping(true);
                monsters[k].x = 500 + (player.level - 1) * 30;
                monsters[k].spawnX = 500 + (player.level - 1) * 30;
            }
            monsterCount = 0;
        } else {
            monsterCount = -1;
        }
    }


    private void initDileiSprites() {
        if (mineCount > 0) {
            // The array is sized by mineCount. The entries get no x or spawnX here, unlike the
            // other init methods.
            mines = new TriggerScene[mineCount];
            mines[0] = new TriggerScene();
            mines[0].sprite = new Sprite("/sprite/dilei.sprite", "/sprite/dilei.png");
            mines[0].facing = 2;
            mines[0].explosionSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
            mines[0].explosionSprite.setLooping(true);
            for (int k = 1; k < mineCount; k++) {
                mines[k] = new TriggerScene();
                mines[k].sprite = new Sprite(mines[0].sprite);
                mines[k].facing = 2;
                mines[k].explosionSprite = new Sprite(mines[0].explosionSprite);
                mines[k].explosionSprite.setLooping(true);
            }
            mineCount = 0;
        } else {
            mineCount = -1;
        }
    }


    /**
     * Same scheme for the trackers: spawn x 200 plus 10 per level, each with its own explosion
     * copy.
     */
    private void initZhuizongSprites() {
        if (trackerCount > 0) {
            trackers = new Tracker[trackerCount];
            trackers[0] = new Tracker();
            trackers[0].sprite = new Sprite("/sprite/zhuizongqi.sprite", "/sprite/zhuizongqi.png");
            trackers[0].explosionSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
            trackers[0].explosionSprite.setLooping(true);
            trackers[0].x = 200 + (player.level - 1) * 10;
            trackers[0].spawnX = 200 + (player.level - 1) * 10;
            trackers[0].facing = 2;
            for (int k = 1; k < trackerCount; k++) {
                trackers[k] = new Tracker();
                trackers[k].sprite = new Sprite(trackers[0].sprite);
                trackers[k].facing = 2;
                trackers[k].explosionSprite = new Sprite(trackers[0].explosionSprite);
                trackers[k].explosionSprite.setLooping(true);
                trackers[k].x = 200 + (player.level - 1) * 10;
                trackers[k].spawnX = 200 + (player.level - 1) * 10;
            }
            trackerCount = 0;
        } else {
            trackerCount = -1;
        }
    }


    /**
     * Same scheme for the actors: spawn x 800 plus 40 per level.
     */
    private void initFuzhirenSprites() {
        if (actorCount > 0) {
            actors = new EnemyActor[actorCount];
            actors[0] = new EnemyActor();
            actors[0].sprite = new Sprite("/sprite/fuzhiren.sprite", "/sprite/fuzhiren.png");
            actors[0].x = 800 + (player.level - 1) * 40;
            actors[0].spawnX = 800 + (player.level - 1) * 40;
            actors[0].facing = 2;
            for (int k = 1; k < actorCount; k++) {
                actors[k] = new EnemyActor();
                actors[k].sprite = new Sprite(actors[0].sprite);
                actors[k].facing = 2;
                actors[k].x = 800 + (player.level - 1) * 40;
                actors[k].spawnX = 800 + (player.level - 1) * 40;
            }
            actorCount = 0;
        } else {
            actorCount = -1;
        }
    }


    /**
     * Same scheme for the walking enemies: spawn x 1200 plus 50 per level, each set to facing 3
     * and then turned.
     */
    private void initTubianSprites() {
        if (walkingEnemyCount > 0) {
            walkingEnemies = new WalkingEnemy[walkingEnemyCount];
            walkingEnemies[0] = new WalkingEnemy();
            walkingEnemies[0].sprite = new Sprite("/sprite/tubianzhe.sprite", "/sprite/tubianzhe.png");
            walkingEnemies[0].facing = 3;
            walkingEnemies[0].x = 1200 + (player.level - 1) * 50;
            walkingEnemies[0].spawnX = 1200 + (player.level - 1) * 50;
            walkingEnemies[0].turnAround();
            for (int k = 1; k < walkingEnemyCount; k++) {
                walkingEnemies[k] = new WalkingEnemy();
                walkingEnemies[k].sprite = new Sprite(walkingEnemies[0].sprite);
                walkingEnemies[k].facing = 3;
                walkingEnemies[k].x = 1200 + (player.level - 1) * 50;
                walkingEnemies[k].spawnX = 1200 + (player.level - 1) * 50;
                walkingEnemies[k].turnAround();
            }
            walkingEnemyCount = 0;
        } else {
            walkingEnemyCount = -1;
        }
    }


    /**
     * Builds the ghost bosses and also replaces the Hud's fireball sprite. On stage 4 the first
     * one starts turned and inactive.
     */
    private void initBossSprites() {
        if (ghostCount > 0) {
            ghosts = new GhostEnemy[ghostCount];
            ghosts[0] = new GhostEnemy();
            ghosts[0].sprite = new Sprite("/sprite/boss1.sprite", "/sprite/boss1.png");
            ghosts[0].facing = 2;
            if (stage == 4) {
                ghosts[0].turnAround(2);
                ghosts[0].active = false;
            }
            GameMain.instance.hud.fireball = new Sprite("/skill/chongjibo.sprite", "/skill/chongjibo.png");
            for (int k = 1; k < ghostCount; k++) {
                ghosts[k] = new GhostEnemy();
                ghosts[k].sprite = new Sprite(ghosts[0].sprite);
                ghosts[k].facing = 2;
            }
            ghostCount = 0;
        } else {
            ghostCount = -1;
        }
    }


    /**
     * Runs only when a marker-52 attacker was placed (count above 0 after the second scan) and it
     * is alive. It moves only after step 113, not at 116, and only while play is not frozen.
     */
    private void updateMeleeAttacker() {
        if (meleeAttackerCount > 0 && meleeAttacker.status == 0) {
            meleeAttacker.updateSprite(scrollX, cameraY - 20);
            if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep > 113 && GameMain.instance.hud.storyStep != 116 && isInteractive()) {
                meleeAttacker.update(scrollX, cameraY, playerActing);
            }
            meleeAttacker.paint(graphics);
            // Hit area (hitX-20, hitY-30, 40, 60) against the enemy's body box (x-10, y-40, 20, 40)
            if (isInsideHitbox(hitX - 20, hitY - 30, 40, 60, meleeAttacker.sprite.getX() - 10, meleeAttacker.sprite.getY() - 40, 20, 40) || canHitTarget(meleeAttacker.sprite.getX(), meleeAttacker.sprite.getY())) {
                meleeAttacker.onHit(hitLanded, actionKind);
                if (hitLanded) {
                    // actionKind 1 takes its damage from the weapon table, so it gets no critical
                    // roll and is not counted into the combo.
                    if (actionKind == 1) {
                        meleeAttacker.damage += player.weaponStats[player.weapon][0];
                        GameMain.instance.hud.addFloatingNumber(meleeAttacker.sprite.getX() + 10 + scrollX, meleeAttacker.sprite.getY() - 60 + cameraY, player.weaponStats[player.weapon][0], 0);
                    } else {
                        countComboHit();
                        // A critical hit happens when the streak reaches 6 or a random roll 0 to
                        // 99 falls under critChance. It doubles the damage, for example
                        // attack 25 gives 50, and uses effect 1.
                        if (hitStreak >= 6 || Math.abs(random.nextInt()) % 100 < player.critChance) {
                            damageMultiplier = 2;
                            effectType = 1;
                            critFlashTimer = 5;
                            shakeAmplitude = 4;
                            shakeTicks = 6;
                        } else {
                            shakeAmplitude = 2;
                            shakeTicks = 6;
                        }
                        if (actionKind == 2) {
                            attackCount = 2;
                        }
                        meleeAttacker.damage += player.attack * damageMultiplier;
                        GameMain.instance.hud.addFloatingNumber(meleeAttacker.sprite.getX() + 10 + scrollX, meleeAttacker.sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                    }
                } else {
                    enemyTouched = true;
                }
            }
        }
    }


    private void updateFinalBoss() {
        // Same flow as updateMeleeAttacker, gated on finalBossCount. The final boss also
        // receives aimX and aimY.
        if (finalBossCount > 0 && finalBoss.status == 0) {
            finalBoss.updateSprite(scrollX, cameraY - 20);
            if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep > 113 && GameMain.instance.hud.storyStep != 116 && isInteractive()) {
                finalBoss.updateState(scrollX, playerActing);
            }
            finalBoss.paint(graphics);
            if (isInsideHitbox(hitX - 20, hitY - 30, 40, 60, finalBoss.sprite.getX() - 10, finalBoss.sprite.getY() - 40, 20, 40) || canHitTarget(finalBoss.sprite.getX(), finalBoss.sprite.getY())) {
                finalBoss.onHit(aimX, aimY, hitLanded, actionKind);
                if (hitLanded) {
                    if (actionKind == 1) {
                        finalBoss.damage += player.weaponStats[player.weapon][0];
                        GameMain.instance.hud.addFloatingNumber(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + cameraY, player.weaponStats[player.weapon][0], 0);
                    } else {
                        countComboHit();
                        // Same critical rule as the melee attacker: a streak of at least 6, or a
                        // roll under critChance, doubles the damage.
                        if (hitStreak >= 6 || Math.abs(random.nextInt()) % 100 < player.critChance) {
                            damageMultiplier = 2;
                            effectType = 1;
                            critFlashTimer = 5;
                            shakeAmplitude = 4;
                            shakeTicks = 6;
                        } else {
                            shakeAmplitude = 2;
                            shakeTicks = 6;
                        }
                        if (actionKind == 2) {
                            attackCount = 2;
                        }
                        finalBoss.damage += player.attack * damageMultiplier;
                        GameMain.instance.hud.addFloatingNumber(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                    }
                } else {
                    enemyTouched = true;
                }
            }
        }
    }


    private void updateCannon() {
        if (cannonCount > 0) {
            if (this.cannon.status == 0) {
                this.cannon.updateSprite(scrollX, cameraY - 20);
                if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep > 113 && GameMain.instance.hud.storyStep != 116 && isInteractive()) {
                    // The cannon takes its pending damage a chunk at a time: a killing amount sets
                    // health to 0 at once. Otherwise below 20 goes all at once, 20 to 40 takes 20,
                    // and above 40 takes 40. For 100 pending, health loses 40, 40, then 20 over
                    // three frames.
                    CannonUnit target = this.cannon;
                    if (target.damage > 0) {
                        if (target.health > 0 && target.health - target.damage <= 0) {
                            target.damage = 0;
                            target.health = 0;
                        }

                        if (target.damage < 20) {
                            target.health -= target.damage;
                            target.damage = 0;
                        } else if (target.damage > 40) {
                            target.damage -= 40;
                            target.health -= 40;
                        } else {
                            target.damage -= 20;
                            target.health -= 20;
                        }
                    }
                }

                this.cannon.paint(graphics);
                // The player's 40x60 box around hitX, hitY is tested against a 20x40 box set
                // above the cannon's anchor.
                if (isInsideHitbox(hitX - 20, hitY - 30, 40, 60, this.cannon.sprite.getX() - 10, this.cannon.sprite.getY() - 40, 20, 40)
                        || canHitTarget(this.cannon.sprite.getX(), this.cannon.sprite.getY())) {
                    this.cannon.onHit(hitLanded, actionKind);
                    if (hitLanded) {
                        if (actionKind == 1) {
                            this.cannon.damage += player.weaponStats[player.weapon][0];
                            GameMain.instance.hud.addFloatingNumber(this.cannon.sprite.getX() + 10 + scrollX, this.cannon.sprite.getY() - 60 + cameraY, player.weaponStats[player.weapon][0], 0);
                        } else {
                            countComboHit();
                            // A hit is normal when the combo is under 6 and the 0-99 roll is at
                            // least the critChance value. A combo of 6 or more always makes a
                            // critical hit.
                            if (hitStreak < 6 && Math.abs(random.nextInt()) % 100 >= player.critChance) {
                                shakeAmplitude = 2;
                                shakeTicks = 6;
                            } else {
                                // critical hit
                                damageMultiplier = 2;
                                effectType = 1;
                                critFlashTimer = 5;
                                shakeAmplitude = 4;
                                shakeTicks = 6;
                            }
                            if (actionKind == 2) {
                                attackCount = 2;
                            }

                            this.cannon.damage += player.attack * damageMultiplier;
                            GameMain.instance.hud.addFloatingNumber(this.cannon.sprite.getX() + 10 + scrollX, this.cannon.sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                        }
                    } else {
                        enemyTouched = true;
                    }
                }

                // At progress 233, once the player comes within 80 pixels of the cannon on its
                // row, a scene starts. dialogueShown keeps it from firing again.
                if (player.playerSprite.getX() <= this.cannon.sprite.getX() + 80 && player.playerSprite.getY() == this.cannon.sprite.getY()
                        && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 233) {
                    handleKey(1000);
                    GameMain.instance.hud.dialogueShown = true;
                }
            } else if (player.playerSprite.getFrame() == 0 && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 234) {
                handleKey(1000);
                GameMain.instance.hud.dialogueShown = true;
                player.markTaskDone();
                showTaskDone = true;
            }
        }
    }


    /**
     * Loads the current stage and area. Stage 12 is an arena that uses only the terrain and marker
     * layers. The other stages load six layers, scan the markers to count and locate objects, set
     * the entry position, build every group, then place each group in a second scan.
     */
    private void loadArea() {
        try {
            if (stage == 12) {
                // Files are named map<stage + 1>_<area + 1>_<layer>.map, so the terrain of stage
                // 1, area 0 is map2_1_5.map.
                this.terrainLayer = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_5.map");
                this.markerLayer = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_6.map");
                // Empty drawing layers of the same size keep the other layer reads valid in the
                // arena.
                this.tileMap = new byte[this.terrainLayer.length][this.terrainLayer[0].length];
                this.layer2 = new byte[this.terrainLayer.length][this.terrainLayer[0].length];
                this.layer3 = new byte[this.terrainLayer.length][this.terrainLayer[0].length];
                this.frontLayer = new byte[this.terrainLayer.length][this.terrainLayer[0].length];
                this.bgImage = Image.createImage("/xunlianchang.png");
                this.background = Image.createImage("/dby/beijing2.png");
                this.laneImage = Image.createImage("/dby/guizi.png");
                this.pillarSprite = new Sprite("/sprite/zhuzi.sprite", "/sprite/zhuzi.png");
                this.bgX = 0;
                this.bgX2 = 320;
                this.bgBaseY = 0;
                this.scrollX = 0;
                this.cameraY = 0;
                this.player.screenX = 32;
                this.player.screenY = 176;
                Hud.mapWidth = this.tileMap[0].length << 5;
            } else {
                // Every count restarts at 0 so that the first scan counts this map's markers.
                enemyCount = 0;
                monsterCount = 0;
                mineCount = 0;
                trackerCount = 0;
                actorCount = 0;
                walkingEnemyCount = 0;
                ghostCount = 0;
                bossEnemyCount = 0;
                meleeAttackerCount = 0;
                finalBossCount = 0;
                resetLevelState();
                this.tileMap = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_1.map");
                this.layer2 = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_2.map");
                this.layer3 = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_3.map");
                this.frontLayer = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_4.map");
                this.terrainLayer = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_5.map");
                this.markerLayer = loadMap("/map/map" + (this.stage + 1) + "_" + (this.area + 1) + "_6.map");
                Hud.mapWidth = this.tileMap[0].length << 5;
                int stopIndex = 0;
                // Fresh positions for each load; a map without a given marker leaves its position
                // at 0, 0.
                this.switchPos = new int[2];
                this.gatePos = new int[2];
                this.elevatorPos = new int[2];
                this.stopPositions = new int[2][2];

                // First pass over the object layer: find markers and count each kind of object
                for (int row = 0; row < this.markerLayer.length; ++row) {
                    for (int col = 0; col < this.markerLayer[0].length; ++col) {
                        if (this.markerLayer[row][col] == 30) {
                            this.elevatorPos[0] = col << 5;
                            this.elevatorPos[1] = row << 5;
                            this.liftSprite = new Sprite("/sprite/dianti.sprite", "/sprite/dianti.png");
                        }

                        if (this.markerLayer[row][col] == 31) {
                            // Only two stop slots exist; a third marker 31 on one map would
                            // overflow stopPositions.
                            this.stopPositions[stopIndex][0] = col << 5;
                            this.stopPositions[stopIndex][1] = row << 5;
                            ++stopIndex;
                        }

                        if (this.markerLayer[row][col] == 33 && this.player.activeTasks.size() > 0) {
                            this.currentTask = (ItemData) this.player.activeTasks.elementAt(0);
                            // A bomb is placed only for a task above 12 assigned to this stage, or
                            // for task 2.
                            if ((this.currentTask.id > 12 && this.currentTask.stage == this.stage) || this.currentTask.id == 2) {
                                this.bombSprite = new Sprite("/sprite/zhadan.sprite", "/sprite/zhadan.png");
                                this.bombPos = new int[2];
                                this.bombPos[0] = (col << 5) + 16;
                                this.bombPos[1] = row << 5;
                            }
                        }

                        if (this.markerLayer[row][col] == 25) {
                            this.gatePos[0] = col << 5;
                            this.gatePos[1] = row << 5;
                        }

                        if (this.markerLayer[row][col] == 26) {
                            this.switchPos[0] = col << 5;
                            this.switchPos[1] = row << 5;
                        }

                        if (this.markerLayer[row][col] == 40) {
                            ++enemyCount;
                        }

                        if (this.markerLayer[row][col] == 41) {
                            ++monsterCount;
                        }

                        if (this.markerLayer[row][col] == 42) {
                            ++trackerCount;
                        }

                        if (this.markerLayer[row][col] == 43) {
                            ++actorCount;
                        }

                        if (this.markerLayer[row][col] == 44) {
                            ++walkingEnemyCount;
                        }

                        if (this.markerLayer[row][col] == 34) {
                            ++mineCount;
                        }

                        // Ghost markers count only for a task above 12 on this stage; before step
                        // 116 the boss is added too.
                        if (this.markerLayer[row][col] == 50 && this.player.activeTasks.size() > 0) {
                            this.currentTask = (ItemData) this.player.activeTasks.elementAt(0);
                            if (this.currentTask.id > 12 && this.currentTask.stage == this.stage) {
                                ++ghostCount;
                                if (GameMain.instance.hud.storyStep < 116) {
                                    bossEnemyCount = 1;
                                }
                            }
                        }

                        if (this.markerLayer[row][col] == 51) {
                            this.currentTask = (ItemData) this.player.activeTasks.elementAt(0);
                            // The final boss appears for tasks 15, 19 or 20 in state 1, and for
                            // task 15 only up to step 163.
                            if ((this.currentTask.id == 15 || this.currentTask.id == 19 || this.currentTask.id == 20) && Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1 && (this.currentTask.id != 15 || GameMain.instance.hud.storyStep <= 163)) {
                                ++finalBossCount;
                            }
                        }

                        if (this.markerLayer[row][col] == 52) {
                            ++meleeAttackerCount;
                        }

                        if (this.markerLayer[row][col] == 53) {
                            ++cannonCount;
                        }

                        if (this.markerLayer[row][col] == 54) {
                            this.currentTask = (ItemData) this.player.activeTasks.elementAt(0);
                            // Boss marker 54 counts for tasks above 14 in state 1.
                            if (this.currentTask.id > 14 && Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                                ++bossEnemyCount;
                            }
                        }
                    }
                }

                // doorDirection picks the entry table: 0 for the near side, 1 for the far side.
                // Each row holds player x, player y, scroll x and scroll y for one level and tile.
                if (this.doorDirection == 0) {
                    this.player.screenX = introPaths[this.stage][this.area][0];
                    this.player.screenY = introPaths[this.stage][this.area][1];
                    this.scrollX = introPaths[this.stage][this.area][2];
                    this.cameraY = introPaths[this.stage][this.area][3];
                    // Before step 10 the backdrop sits at 320 whatever the camera is.
                    if (GameMain.instance.hud.storyStep < 10) {
                        this.bgBaseY = 320;
                    } else {
                        this.bgBaseY = this.cameraY;
                    }
                } else if (this.doorDirection == 1) {
                    this.player.screenX = outroPaths[this.stage][this.area][0];
                    this.player.screenY = outroPaths[this.stage][this.area][1];
                    this.scrollX = outroPaths[this.stage][this.area][2];
                    this.cameraY = outroPaths[this.stage][this.area][3];
                    this.bgBaseY = this.cameraY;
                }

                this.changingArea = false;
                // Phase 3 marks this load as a re-entry, so changingArea stays false and wipeDirection is
                // set to 1.
                if (this.phase == 3) {
                    this.wipeActive = true;
                    this.wipeDirection = 1;
                }

                this.player.playerSprite.setPosition(this.player.screenX, this.player.screenY + 20);
                // The first area of stages 1 and 6 starts with the vehicle intro at a fixed spot:
                // screen x 120 and y 144, or y 120 on stage 6.
                if ((this.stage == 1 || this.stage == 6) && this.area == 0) {
                    this.introPlaying = true;
                    this.player.screenX = 120;
                    this.player.screenY = 144;
                    if (this.stage == 6) {
                        this.player.screenY = 120;
                    }

                    this.player.playerSprite.setX(this.player.screenX);
                    this.player.playerSprite.setY(this.player.screenY);
                }

                // Each init turns its count into the placement cursor used by the second scan.
                this.initKongbuSprites();
                this.initBaopoSprites();
                this.initDileiSprites();
                this.initZhuizongSprites();
                this.initFuzhirenSprites();
                this.initTubianSprites();
                this.initBossSprites();
                if (bossEnemyCount > 0) {
                    this.boss = new Boss();
                    this.boss.sprite = new Sprite("/sprite/boss2.sprite", "/sprite/boss2.png");
                    this.boss.shellSprite = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
                    this.boss.facing = 2;
                    bossEnemyCount = 0;
                } else {
                    bossEnemyCount = -1;
                }

                if (meleeAttackerCount > 0) {
                    this.meleeAttacker = new MeleeAttacker();
                    this.meleeAttacker.sprite = new Sprite("/sprite/zhanzhengjiqi.sprite", "/sprite/zhanzhengjiqi.png");
                    this.meleeAttacker.facing = 2;
                    this.meleeAttacker.explosionSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
                    this.meleeAttacker.explosionSprite.setLooping(true);
                    this.meleeAttacker.shellSprite = new Sprite("/skill/daodan.sprite", "/skill/daodan.png");
                    this.meleeAttacker.shellSprite.setLooping(true);
                    this.meleeAttacker.blastSprite = new Sprite("/skill/dianguang.sprite", "/skill/dianguang.png");
                    this.meleeAttacker.blastSprite.setLooping(true);
                    this.meleeAttacker.turnAround();
                    this.meleeAttacker.active = false;
                    meleeAttackerCount = 0;
                } else {
                    meleeAttackerCount = -1;
                }

                if (finalBossCount > 0) {
                    this.finalBoss = new FinalBoss();
                    this.finalBoss.sprite = new Sprite("/sprite/zuizhongboss.sprite", "/sprite/zuizhongboss.png");
                    this.finalBoss.projectileSprite = new Sprite("/skill/chongjibo.sprite", "/skill/chongjibo.png");
                    this.finalBoss.deathAnimation = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
                    // The final boss faces left except on stages 6 and 7.
                    if (this.stage != 6 && this.stage != 7) {
                        this.finalBoss.turnAround(2);
                    } else {
                        this.finalBoss.turnAround(3);
                    }

                    finalBossCount = 0;
                    // At step 285 the final boss starts in mode 1 with animation 2.
                    if (GameMain.instance.hud.storyStep == 285) {
                        this.finalBoss.mode = 1;
                        this.finalBoss.animation = 2;
                    }
                } else {
                    finalBossCount = -1;
                }

                if (cannonCount > 0) {
                    this.cannon = new CannonUnit();
                    this.cannon.sprite = new Sprite("/sprite/zhunao.sprite", "/sprite/zhunao.png");
                    this.cannon.explosionSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
                    this.cannon.explosionSprite.setLooping(true);
                    cannonCount = 0;
                } else {
                    cannonCount = -1;
                }

                // Second pass: place the created objects on their marker tiles
                for (int row = 0; row < this.markerLayer.length; ++row) {
                    for (int col = 0; col < this.markerLayer[0].length; ++col) {
                        // The second scan uses each count as a cursor, so the n-th marker of a
                        // kind gets the n-th object; kinds at −1 are skipped.
                        if (enemyCount >= 0 && this.markerLayer[row][col] == 40) {
                            J2ME.Actor entity = this.enemies[enemyCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++enemyCount;
                        }

                        if (monsterCount >= 0 && this.markerLayer[row][col] == 41) {
                            J2ME.Actor entity = this.monsters[monsterCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++monsterCount;
                        }

                        if (mineCount >= 0 && this.markerLayer[row][col] == 34) {
                            J2ME.Actor entity = this.mines[mineCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++mineCount;
                        }

                        if (trackerCount >= 0 && this.markerLayer[row][col] == 42) {
                            J2ME.Actor entity = this.trackers[trackerCount];
                            entity.x = col << 5;
                            // Trackers start three rows above their marker.
                            entity.y = row - 3 << 5;
                            ++trackerCount;
                        }

                        if (actorCount >= 0 && this.markerLayer[row][col] == 43) {
                            J2ME.Actor entity = this.actors[actorCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++actorCount;
                        }

                        if (walkingEnemyCount >= 0 && this.markerLayer[row][col] == 44) {
                            J2ME.Actor entity = this.walkingEnemies[walkingEnemyCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++walkingEnemyCount;
                        }

                        if (ghostCount >= 0 && this.markerLayer[row][col] == 50) {
                            J2ME.Actor entity = this.ghosts[ghostCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++ghostCount;
                        }

                        // A single object takes the position of the last matching marker if a map
                        // has several.
                        if (finalBossCount >= 0 && this.markerLayer[row][col] == 51) {
                            J2ME.Actor entity = this.finalBoss;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++finalBossCount;
                        }

                        if (meleeAttackerCount >= 0 && this.markerLayer[row][col] == 52) {
                            J2ME.Actor entity = this.meleeAttacker;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++meleeAttackerCount;
                        }

                        if (cannonCount >= 0 && this.markerLayer[row][col] == 53) {
                            J2ME.Actor entity = this.cannon;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++cannonCount;
                        }

                        if (bossEnemyCount >= 0 && this.markerLayer[row][col] == 54) {
                            J2ME.Actor entity = this.boss;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++bossEnemyCount;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("game3 lodaMap Err!");
        }

    }


	
	/**
	 * Draws the bomb-defusal mini-game panel. The first call loads its map and images, later calls slide
	 * the side panels in or out; once hidden the resources are released.
	 */
	private void drawBombPuzzle() {
		if (puzzleShown) {
			if (backgroundImage == null) {
				try {
					// The board file is per stage: map<stage + 1>.map.
					puzzleMap = loadMap("/map/map" + (stage + 1) + ".map");
					for (int i = 0; i < puzzleMap.length; i++) {
						// The break leaves only the inner loop, so if several cells hold 1 the
						// last one scanned becomes the start; cell (row 2, col 3) gives blockX
						// 48, blockY 32.
						for (int j = 0; j < puzzleMap[0].length; j++) {
							if (puzzleMap[i][j] == 1) {
								blockX = j << 4;
								blockY = i << 4;
								break;
							}
						}
					}
					obstacleImage = Image.createImage("/xiaoyouxi/zuaiwu.png");
					exitSprite = new Sprite("/sprite/chukou.sprite", "/sprite/chukou.png");
					blockSprite = new Sprite("/sprite/kongzhiwu.sprite", "/sprite/kongzhiwu.png");
					glowSprite = new Sprite("/sprite/guangmang.sprite", "/sprite/guangmang.png");
					cornerImgs = new Image[4];
					for(int i = 0;i<cornerImgs.length;i++){
						cornerImgs[i] = Image.createImage("/xiaoyouxi/k"+i+".png");
					}
					edgeImgs = new Image[4];
					for(int i = 0;i<edgeImgs.length;i++){
						edgeImgs[i] = Image.createImage("/xiaoyouxi/a"+i+".png");
					}
					backgroundImage = Image.createImage("/xiaoyouxi/beijing.png");
					defusedImage = Image.createImage("/xiaoyouxi/zhadanjiechu.png");
				} catch (IOException e) {
				
				}
			} else {


				// puzzleSlideOffset runs 60 down to 0 in steps of 10; left panels start at x -2 and reach
				// 58, right panels start at 322 and reach 262.
				Hud.drawSlider(graphics, (50+8) - puzzleSlideOffset, 69, 24, 1);
				Hud.drawSlider(graphics, (50+8) - puzzleSlideOffset, 84, 24, 1);
				Hud.drawSlider(graphics, (50+8) - puzzleSlideOffset, 110, 15, 1);
				Hud.drawSlider(graphics, (50+8) - puzzleSlideOffset, 125, 15, 1);
				Hud.drawSlider(graphics, (50+8) - puzzleSlideOffset, 223, 15, 1);
				Hud.drawSlider(graphics, (50+8) - puzzleSlideOffset, 238, 15, 1);

				Hud.drawSlider(graphics, 262 + puzzleSlideOffset, 69, 24, 2);
				Hud.drawSlider(graphics, 262 + puzzleSlideOffset, 84, 24, 2);
				Hud.drawSlider(graphics, 262 + puzzleSlideOffset, 110, 15, 2);
				Hud.drawSlider(graphics, 262 + puzzleSlideOffset, 125, 15, 2);
				Hud.drawSlider(graphics, 262 + puzzleSlideOffset, 223, 15, 2);
				Hud.drawSlider(graphics, 262 + puzzleSlideOffset, 238, 15, 2);

				
		
				GameMain.instance.hud.drawPanel(graphics, framePanelOpen,-1,3,-1);


				// Slides in while framePanelOpen holds and out once it is cleared; puzzleShown drops
				// only after puzzleSlideOffset is back to 60, so the next frame releases the resources.
				if (framePanelOpen) {
					if (puzzleSlideOffset > 0) {
						puzzleSlideOffset -= 10;
					}
				} else {
					if (puzzleSlideOffset < 60) {
						puzzleSlideOffset += 10;
					} else {
						puzzleShown = false;
					}
				}
				// The board is drawn only with the panels fully in, since puzzleSlideOffset steps by 10
				// from 60 and must land exactly on 0.
				if (puzzleSlideOffset == 0) {
					// The board is a 144-pixel square at 88, 105 in 16-pixel cells. Cell (row,
					// col) is drawn at 88 + (col − 1) × 16 and 105 + (row − 1) × 16, so column 1
					// sits at the left edge.
					graphics.drawImage(backgroundImage, 88, 62, 20);

					graphics.drawImage(backgroundImage, 88, 78, 20);

					graphics.drawImage(cornerImgs[0], 86, 60, 20);
					graphics.drawImage(cornerImgs[1], 234, 60, 24);

//					topbar border lines
					graphics.setColor(0x363145);
					graphics.fillRect(11 + 86, 0 + 60, 126, 1);
					graphics.fillRect(0 + 86, 11 + 60, 1, 23);
					graphics.fillRect(147 + 86, 11 + 60, 1, 23);

					graphics.setColor(0xe6e4e8);
					graphics.fillRect(11 + 86, 1 + 60, 126, 5);
					graphics.fillRect(1 + 86, 11 + 60, 5, 23);
					graphics.fillRect(142 + 86, 11 + 60, 5, 23);

					graphics.setColor(0x8a8391);
					graphics.fillRect(11 + 86, 6 + 60, 126, 4);

					graphics.setColor(0xb8b2bd);
					graphics.fillRect(6 + 86, 11 + 60, 4, 23);
					graphics.fillRect(138 + 86, 11 + 60, 4, 23);

					graphics.drawImage(edgeImgs[0], 99, 60, 20);
					graphics.drawImage(edgeImgs[0], 99 + 12, 60, 20);
					graphics.drawImage(edgeImgs[0], 221, 60, 24);
					graphics.drawImage(edgeImgs[0], 209, 60, 24);

					graphics.drawImage(edgeImgs[2], 86, 60 + 14, 20);
					graphics.drawImage(edgeImgs[3], 234, 60 + 14, 24);


//					bottombar border lines
					graphics.setColor(0x363145);
					graphics.fillRect(0 + 88, 89 + 5, 160 - 16, 160 + 6);
					graphics.fillRect(0 + 77, 100 + 5, 160 + 6, 160 - 16);

					graphics.setColor(0xe6e4e8);
					graphics.fillRect(88, 89 + 6, 160 - 16, 5);
					graphics.fillRect(88, 254, 160 - 16, 5);
					graphics.fillRect(1 + 77, 100 + 5, 5, 160 - 16);
					graphics.fillRect(155 + 81 + 1, 1 + 104, 5, 160 - 16);

					graphics.setColor(0x8a8391);
					graphics.fillRect(0 + 88, 89 + 6 + 5, 160 - 16, 4);
					graphics.fillRect(0 + 88, 250, 160 - 16, 4);

					graphics.setColor(0xb8b2bd);
					graphics.fillRect(83, 100 + 5, 4, 160 - 16);
					graphics.fillRect(233, 100 + 5, 4, 160 - 16);


					graphics.setColor(0x201c22);
					graphics.fillRect(87, 99 + 5, 146, 146);

					graphics.setColor(0x363145);
					graphics.fillRect(88, 100 + 5, 144, 144);

					for (int i = 0; i < 9; i++) {
						graphics.drawImage(backgroundImage, 88, 100 + 5 + 16 * i, 20);
					}
					// The timer is drawn inside the board frame; paint skips its own copy while
					// the puzzle is shown.
					drawCounters(74);
					
					graphics.drawImage(cornerImgs[0], 88, 100 + 5, 40);
					graphics.drawImage(cornerImgs[1], 88 + 144, 100 + 5, 36);
					graphics.drawImage(cornerImgs[2], 88, 100 + 5 + 144, 24);
					graphics.drawImage(cornerImgs[3], 88 + 144, 100 + 5 + 144, 20);

					graphics.drawImage(edgeImgs[0], 88 + 2, 100 - 6, 20);
					graphics.drawImage(edgeImgs[0], 88 + 2 + 12, 100 - 6, 20);
					graphics.drawImage(edgeImgs[0], 88 + 138 + 4, 100 - 6, 24);
					graphics.drawImage(edgeImgs[0], 88 + 138 - 12 + 4, 100 - 6, 24);
					
					graphics.drawImage(edgeImgs[1], 88 + 2, 100 + 144 + 5, 20);
					graphics.drawImage(edgeImgs[1], 88 + 2 + 12, 100 + 144 + 5, 20);
					graphics.drawImage(edgeImgs[1], 88 + 138 + 4, 100 + 144 + 5, 24);
					graphics.drawImage(edgeImgs[1], 88 + 138 - 12 + 4, 100 + 144 + 5, 24);

					graphics.drawImage(edgeImgs[2], 77, 100 + 7, 20);
					graphics.drawImage(edgeImgs[2], 77, 100 + 7 + 12, 20);
					graphics.drawImage(edgeImgs[2], 77, 100 + 7 + 118, 20);
					graphics.drawImage(edgeImgs[2], 77, 100 + 7 + 118 + 12, 20);

					graphics.drawImage(edgeImgs[3], 243, 100 + 7, 24);
					graphics.drawImage(edgeImgs[3], 243, 100 + 7 + 12, 24);
					graphics.drawImage(edgeImgs[3], 243, 100 + 7 + 118, 24);
					graphics.drawImage(edgeImgs[3], 243, 100 + 7 + 118 + 12, 24);


					for (int i = 0; i < puzzleMap.length; i++) {
						for (int j = 0; j < puzzleMap[i].length; j++) {
							if (puzzleMap[i][j] == 2) {
								graphics.drawImage(obstacleImage, 88 + (j-1) * 16, 100 + 5 + (i-1) * 16, 20);
							} else if (puzzleMap[i][j] == 3) {
								if (!exitGlowing) {
									exitSprite.setX(88 + 8 + (j-1) * 16);
									exitSprite.setY(100 + 5 + 8 + (i-1) * 16);
									exitSprite.paint(graphics);
									exitSprite.nextFrame();
								} else {
									glowSprite.setX(88 + 8 + (j-1) * 16);
									glowSprite.setY(100 + 5 + 8 + (i-1) * 16);
									glowSprite.paint(graphics);
									glowSprite.nextFrame();

									// On the glow's last frame the panel starts sliding out, and
									// dialogueShown is set only when storyStep is 124.
									if(glowSprite.getFrame() == glowSprite.getFrameCount() - 1){
										

										framePanelOpen = false;
										exitGlowing = false;
										if(!GameMain.instance.hud.dialogueShown){
											if(GameMain.instance.hud.storyStep == 124){
												GameMain.instance.hud.dialogueShown= true;
											}
										}

									}

								}
		
							}
						}
					}

					if(!exitGlowing && bombPos != null){
						// blockX and blockY are board pixels where cell 1 sits at 16, hence the
						// extra -16 to match the tile drawing.
						this.blockSprite.setX(88 + 8 + blockX - 16);
						this.blockSprite.setY(100 + 5 + 8 + blockY - 16);
						this.blockSprite.paint(graphics);
						this.blockSprite.nextFrame();
					}
				}
				
				if (defusedShown) {
					graphics.drawImage(defusedImage, 160, 100, Graphics.HCENTER | Graphics.TOP);
				}
			}
		

		} else {
			// Dropping references lets the images be collected; glowSprite and defusedImage are
			// kept.
			puzzleMap = null;
			blockSprite = null;
			exitSprite = null;
			edgeImgs = null;
			cornerImgs = null;
			backgroundImage = null;
			obstacleImage = null;
		}
	}



	/**
	 * Moves the sliding block up to 8 pixels in its current direction and
	 * reacts to the tile it runs into.
	 */
	private void updateSlide() {
		if (sliding) {
			slideSteps = 8;
			byte tile = 0;
			while (slideSteps > 0) {
				switch (slideDir) {
					case 1:
						// The probe looks one pixel past the block's leading edge at its middle:
						// up at (x + 8, y − 1), down at y + 16, left at x − 1 and right at x + 16.
						tile = tileAt(blockX + 8, blockY - 1);
						break;
					case 2:
						tile = tileAt(blockX + 8, blockY + 16);
						break;
					case 3:
						tile = tileAt(blockX - 1, blockY + 8);
						break;
					case 4:
						tile = tileAt(blockX + 16, blockY + 8);
						break;
					default:
						break;
				}
				// wall: stop
				if (tile == 2) {
					sliding = false;
					slideDir = 0;
					slideSteps = 0;
					return;
				}
				// exit: puzzle solved, open the blocked tile on the main map
				if (tile == 3) {
					exitGlowing = true;
					defusedShown = true;
					sliding = false;
					timerRunning = false;
					slideDir = 0;
					slideSteps = 0;
					// Only the first 33 in each row is opened, since break leaves only the inner
					// loop; the held task is marked done once per opened cell.
					for (int i = 0; i < markerLayer.length; i++) {
						for (int j = 0; j < markerLayer[0].length; j++) {
							if (markerLayer[i][j] == 33) {
								markerLayer[i][j] = 0;
								this.player.markTaskDone();
								break;
							}
						}
					}
					bombPos = null;
					bombSprite = null;
					return;
				}
				// trap: reload the puzzle and restart it
				if (tile == 4) {
					// The board and timer restart. slideDir 0 makes the move below do nothing, and
					// slideSteps then drops below 0, which ends the loop.
					sliding = false;
					slideDir = 0;
					slideSteps = 0;
					puzzleMap = loadMap("/map/map" + (stage + 1) + ".map");
					for (int i = 0; i < puzzleMap.length; i++) {
						for (int j = 0; j < puzzleMap[0].length; j++) {
							if (puzzleMap[i][j] == 1) {
								blockX = j << 4;
								blockY = i << 4;
								break;
							}
						}
					}
					timerMinutes = 0;
					timerSeconds = 59;
				}
				// One pixel per step, so one call moves the block up to 8 pixels.
				switch (slideDir) {
					case 1:
						blockY--;
						break;
					case 2:
						blockY++;
						break;
					case 3:
						blockX--;
						break;
					case 4:
						blockX++;
						break;
					default:
						break;
				}
				slideSteps--;
			}
		}
	}



	/** Returns the puzzle tile at the given pixel position, or 0 outside the map. */
	private byte tileAt(int x, int y) {
		byte tile = 0;
		int row = y / 16;
		int col = x / 16;
		if (row >= 0 && row < puzzleMap.length && col >= 0 && col < puzzleMap[0].length) {
			tile = puzzleMap[row][col];
		}
		return tile;
	}



	/**
	 * Map format: a row-count byte, then for each row a length byte followed by that many cell
	 * bytes, so rows may differ in length. The counts are signed bytes, so at most 127. A missing
	 * resource returns null, and a read error leaves the rows not yet read as null.
	 */
	private byte[][] loadMap(String path) {
		byte[][] data = null;
		InputStream in = getClass().getResourceAsStream(path);
		DataInputStream stream = new DataInputStream(in);
		try {
			data = new byte[stream.readByte()][];
			for (int i = 0; i < data.length; i++) {
				data[i] = new byte[stream.readByte()];
				for (int j = 0; j < data[i].length; j++) {
					data[i][j] = stream.readByte();
				}
			}
		} catch (Exception e) {}
		try {
			in.close();
			stream.close();
		} catch (Exception e) {}
		return data;
	}


	private void drawEffects(Graphics graphics) {
		// flashType 0 plays pistolFlash only during action 39; any other value plays shotgunFlash for actions
		// above 43. Offsets mirror with player.direction, 2 drawing to the left.
		if (flashVisible) {
			if (flashType == 0) {
				if (player.playerSprite.getAnimation() == 39) {
					if (player.facing == 2) {
						pistolFlash.paint(graphics, player.playerSprite.getX() - 35, player.playerSprite.getY() - 50);
					} else {
						pistolFlash.paint(graphics, player.playerSprite.getX() + 35, player.playerSprite.getY() - 50);
					}
					pistolFlash.nextFrame();
					return;
				}
			} else if (player.playerSprite.getAnimation() > 43) {
				if (player.facing == 2) {
					shotgunFlash.paint(graphics, player.playerSprite.getX() - 45, player.playerSprite.getY() - 50);
				} else {
					shotgunFlash.paint(graphics, player.playerSprite.getX() + 45, player.playerSprite.getY() - 50);
				}
				shotgunFlash.nextFrame();
			}
		}
	}



	/**
	 * skillReady and canAct return to true, matching their field initial values, and actionKind to -1,
	 * which is no action.
	 */
	private void resetState() {
		attackCount = 0;
		hasBox = false;
		skillReady = true;
		canAct = true;
		actionKind = -1;
		hasBox3 = false;
		enemyTouched = false;
		afterimageCount = 0;
		afterimageGap = 0;
		skillTimer = 0;
	}



	/**
	 * Setting energy to 0 leaves its -1 initial value, which marks it as not yet started.
	 */
	public final void startAt(int boxGridX, int boxGridY) {
		this.boxGridX = boxGridX;
		this.boxGridY = boxGridY;
		energy = 0;
	}


    /**
     * Per-frame drawing half of the skills, called near the end of paintGame. It moves projectiles
     * and counts the late hit frames that updatePlayer leaves to it, and ends the casts of skills
     * 1, 2, 3 and 4.
     */
    private void updateSkillEffects() {
        if (this.energy >= 0 && this.energy < 7) {
            this.skillTimer = 0;
        } else if (this.attackCount == 2) {
            --this.attackCount;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 0, 320, 240);
        }
        switch (this.skillId) {
            case 0: {
                // Combo hits only count while the player plays animation 24, and only on the
                // frames listed in skillHitFrames.
                if (this.player.playerSprite.getAnimation() != 24) break;
                this.hitLanded = false;
                for (int i2 = 0; i2 < 13; ++i2) {
                    if (this.player.playerSprite.getFrame() != this.skillHitFrames[i2]) continue;
                    this.hitLanded = true;
                    // A second threshold frame reached while hitActive is still set clears
                    // comboCount rather than extending it.
                    if (this.hitActive) {
                        this.comboCount = 0;
                        return;
                    }
                    this.hitActive = true;
                    break;
                }
                return;
            }
            case 2: {
                if (this.skillTimer >= 120 && this.skillTimer < 200) {
                    ++this.skillTimer;
                    this.skillReady = false;
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 320, 240);
                    // Skill 2's screen is black with three impact sprites at random points of a 4
                    // × 5 grid, 50 pixels apart from 45, 50. The floating numbers and hit marks
                    // are drawn again because the black fill covers them.
                    this.skillSprites[2].paint(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.skillSprites[2].paint(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.skillSprites[2].paint(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.skillSprites[2].nextFrame();
                    if (this.skillTimer % 4 == 0) {
                        this.hitLanded = true;
                        if (!this.hitActive) {
                            this.hitActive = true;
                        } else {
                            this.comboCount = 0;
                        }
                    }
                    GameMain.instance.hud.drawFloatingNumbers(this.graphics, this.scrollX, this.cameraY);
                    GameMain.instance.hud.drawPlayerHit(this.graphics, this.player.screenX, this.player.screenY, hitDirection, hitEffect);
                }
                // This end check runs even when skillTimer is below 120. If the frame count never
                // reaches 200 here, some other code has to advance it.
                if (this.skillTimer >= 200) {
                    this.playerActing = false;
                    this.skillTimer = 0;
                    this.resetState();
                    return;
                }
                break;
            }
            case 3: {
                // Skill 3's orb appears after frame 8 and flies from frame 16 at 10 pixels per
                // frame, ending the cast past 380 or −60.
                if (this.skillTimer <= 8) break;
                this.skillSprites[4].paint(this.graphics, this.skillX, this.skillY);
                this.skillSprites[4].nextFrame();
                if (this.skillTimer <= 15) break;
                this.setHitPoint(this.skillX, this.skillY);
                if (this.player.facing == 3) {
                    this.skillSprites[4].setAnimation(0);
                    if (this.skillX < 380) {
                        this.skillX += 10;
                        return;
                    }
                    this.playerActing = false;
                    this.resetState();
                    return;
                }
                this.skillSprites[4].setAnimation(2);
                if (this.skillX > -60) {
                    this.skillX -= 10;
                    return;
                }
                this.playerActing = false;
                this.resetState();
                return;
            }
            case 4: {
                // Skill 4 counts on from 10: up to frame 22 two strike sprites flank the drop
                // point, up to 64 the twelve shots fall, and then the cast ends.
                if (this.skillTimer < 10) break;
                this.hitLanded = false;
                ++this.skillTimer;
                if (this.skillTimer < 23) {
                    this.skillSprites[3].paint(this.graphics, this.skillX + 40, this.skillY);
                    this.skillSprites[3].nextFrame();
                    this.skillSprites[6].paint(this.graphics, this.skillX - 40, this.skillY);
                    this.skillSprites[6].nextFrame();
                    return;
                }
                if (this.skillTimer < 65) {
                    // The first half of fallingShots (6 entries) falls to the right and down,
                    // moving x by +7 and y by +10 each frame. The second half falls to the left.
                    for (int i3 = 0; i3 < this.fallingShots.length / 2; ++i3) {
                        if (this.fallingShots[i3][2] == 0) {
                            this.skillSprites[1].paint(this.graphics, this.fallingShots[i3][0], this.fallingShots[i3][1]);
                            this.fallingShots[i3][0] += 7;
                            this.fallingShots[i3][1] += 10;
                            // A shot lands when it reaches the player's screen row, moves the hit
                            // point there, and shows the impact for ten frames.
                            if (this.fallingShots[i3][1] >= this.player.screenY) {
                                this.hitLanded = true;
                                this.setHitPoint(this.fallingShots[i3][0], this.fallingShots[i3][1]);
                                this.fallingShots[i3][2] = 1;
                                continue;
                            }
                        } else if (this.fallingShots[i3][2] <= 10) {
                            this.fallingShots[i3][2] += 1;
                            this.skillSprites[2].paint(this.graphics, this.fallingShots[i3][0], this.fallingShots[i3][1]);
                            this.skillSprites[2].nextFrame();
                        }
                    }
                    this.skillSprites[1].nextFrame();
                    for (int i4 = this.fallingShots.length / 2; i4 < this.fallingShots.length; ++i4) {
                        if (this.fallingShots[i4][2] == 0) {
                            this.skillSprites[0].paint(this.graphics, this.fallingShots[i4][0], this.fallingShots[i4][1]);
                            this.fallingShots[i4][0] -= 7;
                            this.fallingShots[i4][1] += 10;
                            if (this.fallingShots[i4][1] >= this.player.screenY) {
                                this.hitLanded = true;
                                this.setHitPoint(this.fallingShots[i4][0], this.fallingShots[i4][1]);
                                this.fallingShots[i4][2] = 1;
                                continue;
                            }
                        } else if (this.fallingShots[i4][2] <= 10) {
                            this.fallingShots[i4][2] += 1;
                            this.skillSprites[2].paint(this.graphics, this.fallingShots[i4][0], this.fallingShots[i4][1]);
                            this.skillSprites[2].nextFrame();
                        }
                    }
                    this.skillSprites[0].nextFrame();
                    return;
                }
                this.playerActing = false;
                this.resetState();
                // The fall updates fallingShots in place, so the starting table has to be rebuilt
                // here. This must stay identical to the field initializer, or the next run would
                // start from different positions.
                this.fallingShots = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0}, {0, 0, 0}, {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0}, {310, -20, 0}};
                break;
            }
            case 1: {
                // Skill 1's projectile appears after frame 6 and flies 10 pixels per frame, ending
                // the cast past 380 or −60.
                if (this.skillTimer <= 6) break;
                this.skillSprites[5].paint(this.graphics, this.skillX, this.skillY);
                this.skillSprites[5].nextFrame();
                this.setHitPoint(this.skillX, this.skillY);
                if (this.player.facing == 3) {
                    this.skillSprites[5].setAnimation(0);
                    if (this.skillX < 380) {
                        this.skillX += 10;
                        return;
                    }
                    this.playerActing = false;
                    this.resetState();
                    return;
                }
                this.skillSprites[5].setAnimation(2);
                if (this.skillX > -60) {
                    this.skillX -= 10;
                    return;
                }
                this.playerActing = false;
                this.resetState();
                return;
            }
        }
    }


    private void setHitPoint(int x, int y) {
        this.hitX = x;
        this.hitY = y;
    }


    /**
     * Puts the player into a fall and cancels any action.
     */
    public final void restart() {
        this.moveState = (byte)2;
        this.jumping = true;
        this.playerActing = false;
        this.resetState();
    }


    private void drawAfterimages(Graphics g) {
        // The trail keeps drawing after animation 25 ends, until afterimageGap has dropped back to 0.
        if (this.afterimageGap == 0 && this.player.playerSprite.getAnimation() != 25) {
            return;
        }
        // walkSpeed is widened to 12 while the trail is active and goes back to 8 once it begins to
        // fade.
        this.walkSpeed = 12;
        if (this.player.facing == 2) {
            for (int i2 = 0; i2 < this.afterimageCount; ++i2) {
                // The trail draws up to 2 images spaced afterimageGap apart. Facing direction 2 uses
                // afterimageImages[2] and afterimageImages[3] behind the sprite. The other direction uses
                // afterimageImages[0] and afterimageImages[1]. Anchor 33 is HCENTER | BOTTOM.
                g.drawImage(this.afterimageImages[i2 + 2], this.player.playerSprite.getX() + this.afterimageGap * (i2 + 1), this.player.playerSprite.getY(), 33);
            }
        } else {
            for (int i3 = 0; i3 < this.afterimageCount; ++i3) {
                g.drawImage(this.afterimageImages[i3], this.player.playerSprite.getX() - this.afterimageGap * (i3 + 1), this.player.playerSprite.getY(), 33);
            }
        }
        if (this.afterimageCount < 2) {
            ++this.afterimageCount;
        }
        if (this.player.playerSprite.getAnimation() == 25) {
            // afterimageGap goes up in steps of 5 to a cap of 25, and falls by 5 per frame once the
            // animation changes.
            if (this.afterimageGap < 25) {
                this.afterimageGap += 5;
            }
        } else {
            this.walkSpeed = 8;
            this.afterimageGap -= 5;
        }
    }


    /**
     * Lunge step: shifts the view, or the player at the map edge, mx forward and my up, and
     * records both in aimX and aimY as knock-back. If the side ahead is blocked, it ends the
     * action and takes the horizontal scroll back.
     */
    public final void moveCamera(int direction, int mx, int my) {
        this.canAct = true;
        if (direction == 3) {
            // Going right, the view scrolls until it is 3 pixels short of the right edge; after
            // that the player moves, up to screen x 310.
            if (this.scrollX < (this.tileMap[0].length << 5) - 320 - 3) {
                this.scrollX += mx;
            } else if (this.player.screenX < 310) {
                this.player.screenX += mx;
            }
            this.aimX = mx;
        } else {
            // While hud.storyStep is between 109 and 122 the map does not scroll, and the player
            // moves instead.
            if (this.scrollX > 2 && (GameMain.instance.hud.storyStep < 109 || GameMain.instance.hud.storyStep > 122)) {
                this.scrollX -= mx;
            } else if (this.player.screenX > 10) {
                this.player.screenX -= mx;
            }
            this.aimX = mx;
        }
        // The camera rises while above 1; otherwise the player moves up.
        if (this.cameraY > 1) {
            this.cameraY -= my;
            this.aimY = my;
        } else {
            this.player.screenY -= my;
            this.aimY = my;
        }
        this.updateTileFlags();
        // Moving into a blocked side, marked by tileRight on the right or tileLeft on the left,
        // cancels the action and undoes this frame's scroll. It runs after updateTileFlags so that
        // the flags are current.
        if (direction == 3 && this.tileRight != 0 || this.tileLeft != 0 && direction == 2) {
            this.playerActing = false;
            this.resetState();
            if (this.hitStreak > 2 || this.actionKind == 2) {
                this.hitStreak = 0;
                this.jumping = true;
                this.moveState = (byte)2;
            }
            if (direction == 3) {
                this.scrollX -= mx;
                return;
            }
            this.scrollX += mx;
        }
    }


    /**
     * Stage-12 wave. The first two enemies enter from behind, 32 and 64 pixels left of the view,
     * or at 160 and 288 when scrollX is 64 or less. The rest come from ahead, 32 pixels apart from
     * the right edge while that is left of 896, otherwise at index × 96. All stand at y 256.
     */
    private void spawnChasingEnemies(int count) {
        // enemyCount is set again after initKongbuSprites, which resets it to 0. The count passed
        // in is the one that holds.
        this.enemyCount = count;
        this.initKongbuSprites();
        this.enemyCount = count;
        for (int i2 = 0; i2 < 2; ++i2) {
            if (this.scrollX > 64) {
                this.enemies[i2].x = this.scrollX - 32 - i2 * 32;
            } else {
                this.enemies[i2].x = 5 + (i2 << 2) << 5;
            }
            this.enemies[i2].y = 256;
        }
        for (int i2 = 2; i2 < this.enemyCount; ++i2) {
            if (this.scrollX + 320 < 896) {
                this.enemies[i2].x = this.scrollX + 320 + 32 * (i2 - 2);
            } else {
                this.enemies[i2].x = i2 * 3 << 5;
            }
            this.enemies[i2].y = 256;
        }
    }


    /**
     * Monsters are placed at (index + 3) × 5 × 32, which is 480, 640 and 800 for the first three,
     * at y 0.
     */
    private void spawnMonsters(int count) {
        this.monsterCount = count;
        this.initBaopoSprites();
        this.monsterCount = count;
        for (int i2 = 0; i2 < this.monsterCount; ++i2) {
            this.monsters[i2].x = (i2 + 3) * 5 << 5;
            this.monsters[i2].y = 0;
        }
    }


    private void checkLevelProgress() {
        // Progress is only checked while stage is 12.
        if (this.stage != 12) {
            return;
        }
        boolean allCleared = true;
        for (int i2 = 0; i2 < this.enemyCount; ++i2) {
            // Status 0 means still alive. Any live chasing enemy, monster or walking enemy
            // blocks the next wave.
            if (this.enemies[i2].status != 0) continue;
            allCleared = false;
            break;
        }
        if (allCleared) {
            for (int i3 = 0; i3 < this.monsterCount; ++i3) {
                if (this.monsters[i3].status != 0) continue;
                allCleared = false;
                break;
            }
        }
        if (allCleared) {
            for (int i4 = 0; i4 < this.walkingEnemyCount; ++i4) {
                if (this.walkingEnemies[i4].status != 0) continue;
                allCleared = false;
                break;
            }
        }
        if (allCleared) {
            // The head of the player's queue picks the next wave, and it is read without being
            // removed. Kinds 1, 4, 7 and 9 have set waves. Other nonzero kinds load nothing. An
            // empty queue or kind 0 falls through to 5 chasing enemies.
            if (this.player.activeTasks.size() > 0) {
                this.currentTask = (ItemData)this.player.activeTasks.elementAt(0);
                if (this.currentTask.id != 0) {
                    if (this.currentTask.id == 1) {
                        this.spawnChasingEnemies(3);
                        this.spawnMonsters(3);
                        return;
                    }
                    if (this.currentTask.id == 4) {
                        this.spawnChasingEnemies(3);
                        this.spawnMonsters(2);
                        return;
                    }
                    if (this.currentTask.id == 7) {
                        this.spawnChasingEnemies(2);
                        this.spawnMonsters(3);
                        return;
                    }
                    if (this.currentTask.id == 9) {
                        this.walkingEnemyCount = 1;
                        this.initTubianSprites();
                        this.walkingEnemyCount = 1;
                        for (int i5 = 0; i5 < this.walkingEnemyCount; ++i5) {
                            this.walkingEnemies[i5].x = (i5 + 3) * 5 << 5;
                            this.walkingEnemies[i5].y = 256;
                            // This wave's one walking enemy starts with 5000 for both health and
                            // maxHealth.
                            this.walkingEnemies[i5].health = 5000;
                            this.walkingEnemies[i5].maxHealth = 5000;
                        }
                        return;
                    }
                    return;
                }
            }
            this.spawnChasingEnemies(5);
        }
    }


    private boolean isInteractive() {
        // Input is accepted only while no panel is up (menuState 1) and no story dialogue shows.
        return this.menuState != 1 && !GameMain.instance.hud.dialogueShown;
    }

	/**
	 * Called once the opening walk of story step 5 has finished. The walk stops itself (step 5 is
	 * done and the key release already cleared the movement), so nothing is left to do here.
	 */
	private void endIntro() {
	}

	/**
	 * Clears what a previous map left behind before loadArea reads the next one: the cannon count
	 * (the count reset above it leaves it out), and the bomb and lift, which the loader sets only
	 * when their marker is on the new map.
	 */
	private void resetLevelState() {
		cannonCount = 0;
		bombPos = null;
		bombSprite = null;
		liftSprite = null;
	}

	/**
	 * Starts the short black flash that paintGame draws with the Hud's effect sprite 4 at (x, y);
	 * GhostEnemy calls it as it starts a fireball or a dash.
	 */
	public final void showEffect(int x, int y) {
		fadeX = x;
		fadeY = y;
		fadeFrame = 0;
	}

	/** Called by GhostEnemy for each pixel it falls while idle; the level screen needs no update. */
	public final void onFallStep() {
	}

    // Tiles above-left, above-right and at the given point
    public final byte[] probeTiles(int x, int y) {
        byte[] tiles = new byte[3];
        tiles[0] = this.getTile(x - 16, y - 24);
        tiles[1] = this.getTile(x + 16, y - 24);
        tiles[2] = this.getTile(x, y);
        return tiles;
    }

    /**
     * Terrain value at a world pixel, 0 outside the map: (70, 100) reads row 3, column 2. Division
     * truncates toward zero, so −31 to −1 still reads row or column 0.
     */
    private byte getTile(int x, int y) {
        byte tile = 0;
        int row = y / 32;// 32 = 图块边长
        int col = x / 32;
        if (row >= 0 && row < terrainLayer.length && col >= 0 && col < terrainLayer[0].length) {
            tile = terrainLayer[row][col];
        }
        return tile;
    }
}
