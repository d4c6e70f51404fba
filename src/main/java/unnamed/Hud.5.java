/*
 * Loads the HUD's image and sprite sets from resource paths, then draws two screens from them: a
 * dialogue panel that slides in and out, and a detail view for a reward entry. The dialogue panel
 * walks through dialogueLines with currentStep. A fire key press finishes the current line through
 * TextLayout, advances currentStep, and for certain steps starts the closing slide and sets game
 * state on GameCanvas.instance. loadHudImages and loadMenuImages must run before any drawing,
 * because the draw methods index the arrays they fill without null checks. footerY, closing and
 * active3 are the shared state that ties the slide animation, key handling and panel visibility
 * together.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
	/**
	 * gridDims[0] is the column limit used by setStageIndex to decide when cursorX must scroll.
	 */
	int[] gridDims = new int[] { 4, 4 };

	/**
	 * Font height is cached once; the dialogue box is always two text lines tall plus 20 pixels.
	 */
	int lineHeight = Fonts.font.getHeight();


	public boolean visible;

	public boolean enabled;

	public boolean dirty;

	public boolean active;

	public boolean enabled2;

	public boolean changed;

	public int currentStep = 0;

	public Player2 player;

	private Image[] frameImages;

	private boolean pending;

	private Image[] panelImages;

	public boolean dialogOpen;

	public String message;

	private static Image[] commandImages;

	private static Image[] arrowIcons;

	Image[] dialogImages;

	private Image[] characterImages;

	/**
	 * Slide offset of the dialogue box. It starts at one line plus 4 and counts down to 0 while
	 * opening. For example, with a 16 px font it starts at 20 and reaches 0 after 10 frames.
	 */
	public int footerY = Fonts.font.getHeight() + 4;
	
	/**
	 * Reset to 50 each time the dialogue advances a line.
	 */
	public int maxRows = 50;

	MessageBox currentEntry;

	private String[] entryParts;

	/**
	 * Indexed by currentCount in drawDetailView. A value of 0, 1 or 2 selects the action of
	 * items[0]; any other value draws no sprite.
	 */
	public int[] counts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Subtracted from every vertical position of the detail panel.
	 */
	private int panelOffset = 45;

	private int startX = 40;

	/**
	 * Maps Integer keys built from currentCount to MessageBox entries.
	 */
	public Hashtable entryTable;

	/**
	 * Maps Integer keys parsed from a reward spec to Reward records.
	 */
	public Hashtable itemTable;

	private int tabIndex;

	Image[] avatarImages;
	
	public static Image[] iconImages;
	
	Image[] debuffIcons;
	
	Image avatar;

	int lastIndex = -1;
	
	public int scrollOffset;

	public int holdTicks;

	/**
	 * While true, drawMessagePanel draws the dialogue. The closing slide sets it back to false.
	 */
	public boolean active3;

	/**
	 * Set by onKeyPressed on closing steps. While set, footerY grows and key presses are ignored.
	 */
	public boolean closing;
	
	private Image[] bigDigitImages;
	int cursorY;
	
	int lastAction = -1;
	boolean hidden;
	Image[] boxImages;
	public Image[] floorImages;
	Image[] actionIcons;
	private Image[] bulletImages;
	public Vector itemList;

	private Sprite[] items;
	/**
	 * Both entries share data through the Sprite copy constructor but differ in action and
	 * position.
	 */
	private Sprite[] particles;
	int cursorX;

	int lastTab = 2;

	boolean finished;

	static boolean debugMode;

	Image backgroundImage;

	/**
	 * Frame counter for the prompt blink. It wraps to 0 after 10,000,000 so the modulo stays well
	 * defined.
	 */
	public int cursorY2;
	/**
	 * Vertical bob of the prompt image, either 0 or 2 pixels.
	 */
	public int blinkState;

	public boolean compactLayout;

	public Sprite[] effectSprites;

	private Image[] damageDigits;

	private Image[] critDigits;

	public boolean hasNewItem;

	private Sprite effectPlayer;

	/**
	 * Everything loads inside one try block, so the first failed resource stops all later loads
	 * and leaves arrays partly filled; the exception is only printed. Every call rebuilds the
	 * arrays and effect sprites, except effectPlayer, which is created just once.
	 */
	public final void loadHudImages() {
		try {
			commandImages = new Image[16];
			for(int i = 0; i < commandImages.length; i++) {
				commandImages[i] = Image.createImage(new StringBuffer().append("/app/command").append(i).append(".png").toString());
			}
			arrowIcons = new Image[3];
			for(int i = 0; i < arrowIcons.length; i++) {
				arrowIcons[i] = Image.createImage(new StringBuffer().append("/app/jietou").append(i).append(".png").toString());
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
			backgroundImage = Image.createImage("/app/xyy.png");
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
			
			if(effectPlayer == null) {
				effectPlayer = new Sprite("/sprite/shengji.sprite", "/sprite/shengji.png");
				effectPlayer.setVisible(true);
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
			
			floorImages = new Image[26];
			floorImages[0] = Image.createImage("/app/hundongwenzi.png");
			floorImages[1] = Image.createImage("/app/juqingrenwu.png");
			floorImages[2] = Image.createImage("/app/zhixianrenwu.png");
			floorImages[3] = Image.createImage("/app/renwumingcheng.png");
			floorImages[4] = Image.createImage("/app/renwujiangli.png");
			floorImages[5] = Image.createImage("/app/xingxing.png");
			floorImages[6] = Image.createImage("/app/daohang2.png");
			floorImages[7] = Image.createImage("/app/daohang4.png");
			floorImages[8] = Image.createImage("/app/daohang6.png");
			floorImages[9] = Image.createImage("/app/daohang8.png");
			floorImages[10] = Image.createImage("/menu/jiemian9.png");
			floorImages[11] = Image.createImage("/app/wenzi45.png");
			floorImages[12] = Image.createImage("/app/wenzi46.png");
			floorImages[13] = Image.createImage("/app/xuetiao.png");
			floorImages[14] = Image.createImage("/app/qiehuan.png");
			floorImages[15] = Image.createImage("/app/shengji.png");
			floorImages[16] = Image.createImage("/app/fanhuicaidan.png");
			floorImages[17] = Image.createImage("/app/lei0.png");
			floorImages[18] = Image.createImage("/app/xuetiao1.png");
			floorImages[19] = Image.createImage("/app/xuetiao2.png");
			floorImages[20] = Image.createImage("/app/lei1.png");
			floorImages[21] = Image.createImage("/app/lei2.png");
			floorImages[22] = Image.createImage("/app/duihao.png");
			floorImages[23] = Image.createImage("/app/hujia.png");
			floorImages[24] = Image.createImage("/app/kuangbao.png");
			floorImages[25] = Image.createImage("/app/qianghua.png");
			actionIcons = new Image[44];

			// File numbers start at 1, so slot i holds file i + 1; Reward.iconIndex addresses
			// these slots.
			for (int i = 0; i < 44; i++) {
				actionIcons[i] = Image.createImage(new StringBuffer().append("/icon/icon").append(i + 1).append(".png").toString());
			}
			
			bigDigitImages = new Image[11];
			for(int i = 0; i < 11; i++) {
				bigDigitImages[i] = Image.createImage(new StringBuffer().append("/game3/dashuzi/dashuzi").append(i).append(".png").toString());
			}
			
			debuffIcons = new Image[44];
			for(int i = 0; i < 44; i++) {
				debuffIcons[i] = Image.createImage(new StringBuffer().append("/wenzi/wenzi").append(i + 1).append(".png").toString());
			}
			
			items = new Sprite[2];
			items[0] = new Sprite("/sprite/weilingqu.sprite", "/sprite/weilingqu.png");
			items[0].setVisible(true);
			particles = new Sprite[2];
			particles[0] = new Sprite("/sprite/kuaijiekuang.sprite", "/sprite/kuaijiekuang.png");
			particles[0].setVisible(true);
			particles[0].setAction(0);
			particles[0].setPosition(36, 212);
			// The copy shares the first sprite's data, then gets its own action and position, so
			// the two boxes animate independently.
			particles[1] = new Sprite(particles[0]);
			particles[1].setVisible(true);
			particles[1].setAction(1);
			particles[1].setPosition(291, 74);
			
			bulletImages = new Image[15];
			for(int i = 0; i < 15; i++) {
				bulletImages[i] = Image.createImage(new StringBuffer().append("/popIcon/pi").append(i + 1).append(".png").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called every frame. The current line is laid out once, the avatar appears only once the box
	 * is fully open, and the text is clipped to the box. When inactive and not hidden, it clears
	 * itemList and layoutDone so the next opening lays out again.
	 */
	public final void drawMessagePanel(Graphics g) {
		if (active3) {
			// lay out the current line if not done yet
			if (!TextLayout.layoutDone) {
				TextLayout.layoutDone = true;
				// The text area is 286 wide and starts 10 px below the box top. With a 16 px font,
				// y = 240 - 32 - 10 = 198.
				TextLayout.layout(286, 240 - (lineHeight << 1) - 10, 2, 1, dialogueLines[currentStep][0]);
			}

			if (footerY <= 0 && !closing) {
				// load avatar image if not already loaded
				if (Integer.parseInt(dialogueLines[currentStep][1]) > -1 && (avatarImages == null || avatarImages[Integer.parseInt(dialogueLines[currentStep][1])] == null)) {
					avatarImages = new Image[9];
					try {
						avatarImages[Integer.parseInt(dialogueLines[currentStep][1])] = Image.createImage("/touxiang/touxiang"
								+ Integer.parseInt(dialogueLines[currentStep][1]) + ".png");
					} catch (Exception e) {
					}
				}

				// draw avatar if available
				if (Integer.parseInt(dialogueLines[currentStep][1]) > -1 && avatarImages[Integer.parseInt(dialogueLines[currentStep][1])] != null) {
					// Slot 0 is drawn at the left edge anchored BOTTOM|LEFT (36); every other slot
					// is drawn at x = 340 anchored BOTTOM|RIGHT (40).
					if (Integer.parseInt(dialogueLines[currentStep][1]) == 0) {
						g.drawImage(avatarImages[Integer.parseInt(dialogueLines[currentStep][1])], -20, 240 - (lineHeight << 1) - 20, 36);
					} else {
						g.drawImage(avatarImages[Integer.parseInt(dialogueLines[currentStep][1])], 340, 240 - (lineHeight << 1) - 20, 40);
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

			if (cursorY2 < 10000000) {
				cursorY2++;
			} else {
				cursorY2 = 0;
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
					active3 = false; // finished closing the dialog
					closing = false;
				}
			}

			// draw the text
			if (footerY <= 0) {
				// The prompt image appears only when TextLayout reports animState 2, and it is
				// raised by blinkState.
				if (TextLayout.animState == 2) {
					g.drawImage(backgroundImage, 317, 230 - blinkState, 40);
				}

				// simple blink
				if (cursorY2 % 6 == 0 && blinkState == 0) {
					blinkState = 2;
				} else if (cursorY2 % 6 == 0) {
					blinkState = 0;
				}

				// Text is clipped to the two-line area, then the clip is restored to the full
				// 320x240 screen so later drawing is not cut off.
				g.setClip(0, 240 - (lineHeight << 1) - 10, 320, (lineHeight << 1) + 2);
				TextLayout.paint(g);
				g.setClip(0, 0, 320, 240);
			}
		} else {
			if (!hidden) {
				itemList = null;
				TextLayout.layoutDone = false;
			}
		}
	}
	/**
	 * If the index passes the last column, cursorX takes the overflow. For example, with
	 * gridDims[0] = 4, index 5 gives cursorX = 5 - 3 = 2. Otherwise cursorX keeps its previous
	 * value.
	 */
	public final void setStageIndex(int index) {
		cursorY = index;
		if (cursorY > gridDims[0] - 1) {
			cursorX = cursorY - (gridDims[0] - 1);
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
			if (currentStep == 131 && message != null && !message.equals("速射枪已放入背包中！")) {
				dialogOpen = true;
				message = "速射枪已放入背包中！";
			}
			if (TextLayout.scrollFinished) {
				// The listed steps start the closing slide, and some also set battle or stage
				// state. Steps not listed advance straight to the next line with the box still
				// open.
				switch (currentStep) {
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

					if (currentStep == 10) {
						this.hasNewItem = true;
						GameCanvas.instance.battle.eventType = 3;
					}
					if (currentStep == 20) {
						this.hasNewItem = true;
						GameCanvas.instance.battle.eventType = 4;
					}
					if (currentStep == 17 || currentStep == 28) {
						this.hasNewItem = true;
						GameCanvas.instance.battle.eventType = 0;
					}
					if (currentStep == 21) {
						player.state = 20;
						this.hasNewItem = true;
						GameCanvas.instance.battle.spawning = false;
						GameCanvas.instance.battle.eventType = 5;
					}
					if (currentStep == 32) {
						compactLayout = true;
					}
					if (currentStep == 41) {
						GameCanvas.instance.battle.countdownRunning = true;
						GameCanvas.instance.battle.resumed = true;
						// Step 41 jumps to 43, and the increment below then moves it to 44, so
						// steps 42 to 43 are skipped.
						currentStep = 43;
					}
					if (currentStep == 64) {
						GameCanvas.instance.stage.setBoss(4);
					}
					if (currentStep == 86) {
						GameCanvas.instance.stage.setBoss(5);
					}
					if (currentStep == 94) {
						GameCanvas.instance.stage.setBoss(5);
					}
					if (currentStep == 74) {
						GameCanvas.instance.stage.warning = true;
					}
					if (currentStep == 108) {
						GameCanvas.instance.sound.play(5);
					}
					if (currentStep == 126) {
						this.dialogOpen = true;
						GameCanvas.instance.battle.ended = true;
						GameCanvas.instance.battle.eventType = 15;
					}
					if (currentStep == 163) {
						GameCanvas.instance.battle.finalBoss.active = true;
						GameCanvas.instance.battle.finalBoss.state = 2;
						GameCanvas.instance.battle.finalBoss.phase = 1;
						GameCanvas.instance.battle.companion.visible = true;
					}
					if (currentStep == 204) {
						GameCanvas.instance.battle.enemies[0].engaged = true;
					}
					if (currentStep == 209) {
						GameCanvas.instance.battle.ended = true;
						player.reset();
						GameCanvas.instance.battle.resumed = true;
						// enemies[0] must be changed before the array reference is set to null on
						// the next line.
						GameCanvas.instance.battle.enemies[0].mode = 1;
						GameCanvas.instance.battle.enemies = null;
					}
					if (currentStep == 232) {
						GameCanvas.instance.battle.countdownRunning = true;
						GameCanvas.instance.battle.countdown = 10;
						GameCanvas.instance.battle.countdownTicks = 0;
						GameCanvas.instance.battle.countdownFrames = 0;
					}
					if (currentStep == 236) {
						GameCanvas.instance.battle.ended = true;
						player.reset();
						GameCanvas.instance.battle.resumed = true;
					}
					if (currentStep == 252) {
						GameCanvas.instance.battle.finalBoss.active = true;
						GameCanvas.instance.battle.finalBoss.state = 2;
						GameCanvas.instance.battle.finalBoss.phase = 1;
					}
					if (currentStep == 255) {
						GameCanvas.instance.battle.guardBoss.active = true;
						GameCanvas.instance.battle.guardBoss.engaged = true;
					}
					if (currentStep == 258) {
						GameCanvas.instance.battle.ended = true;
						player.reset();
						GameCanvas.instance.battle.resumed = true;
					}
					if (currentStep == 278) {
						GameCanvas.instance.battle.bossEntered = true;
					}
					if (currentStep == 284) {
						GameCanvas.instance.battle.finalBoss.active = true;
					}
				}
				// advance to the next line
				if (currentStep < dialogueLines.length - 1) {
					currentStep++;
					TextLayout.layoutDone = false;
				}
				// Scroll and hold counters restart for every finished line, including the last
				// one.
				scrollOffset = 0;
				holdTicks = 0;
				maxRows = 50;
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
		graphics.drawImage(GameCanvas.instance.hud.floorImages[3], 137, y, 17);

		for(int i = 0; i < count; i++) {
			graphics.drawImage(GameCanvas.instance.hud.floorImages[5], 108 - i * 10, y + 3, 17);
			graphics.drawImage(GameCanvas.instance.hud.floorImages[5], 166 + i * 10, y + 3, 17);
			graphics.drawImage(GameCanvas.instance.hud.floorImages[5], 108 - i * 10, y + 43 + 3, 17);
			graphics.drawImage(GameCanvas.instance.hud.floorImages[5], 166 + i * 10, y + 43 + 3, 17);
		}

		graphics.drawImage(GameCanvas.instance.hud.floorImages[4], 137, y + 43, 17);
	}

	/**
	 * Images are loaded lazily on first draw. Parameter x slides the view: the side sliders move
	 * by x and the main panel by 3x. type selects the header image, with type 1 using
	 * boxImages[11] instead of floorImages[10].
	 */
	public final void drawDetailView(Graphics g, int type, String avatarName, int x, boolean infiniteCount, int currentCount, int totalCount,
			int turnCount, int maxTurnCount) {
		if (boxImages == null) {
			loadBoxImages();
		}
		if (characterImages == null) {
			try {
				characterImages = new Image[24];
				// Files mc1 to mc21 fill slots 0 to 20, which MessageBox.imageIndex addresses.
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
			g.drawImage(floorImages[10], 253, 45 - x + 60, 17);
		}
		// Draws a page counter for type 2. currentCount + 1 is right-aligned at 251,
		// iconImages[10] sits at 251, and totalCount is left-aligned at 258. Example: currentCount
		// 0 and totalCount 3 show 1, the icon, then 3.
		if (totalCount > 0 && type == 2) {
			drawLeftAlignedNumber(g, 258, 72 - x + 60, totalCount);
			drawRightAlignedNumber(g, 251, 72 - x + 60, currentCount + 1);
			g.drawImage(iconImages[10], 251, 72 - x + 60, 20);
		}
		g.drawImage(GameCanvas.instance.hud.floorImages[type], 253, 52 - x + 60, 17);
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
		drawFrame(g, -22, 95 - x * 3 - panelOffset, 135, 154, 0);
		drawCells(g, -60, 160 - x * 3 - panelOffset, 2, 5, 0);
		GameCanvas.instance.hud.drawTurnCounter(g, infiniteCount, turnCount, 3, -1);

		// 内容
		if (totalCount > 0) {
			// The entry is looked up once and cached. The key string is turned into an Integer to
			// match the table keys, and the cache holds until currentEntry is set back to null.
			if (currentEntry == null) {
				currentEntry = (MessageBox)entryTable.get(Integer.valueOf(new StringBuffer().append("").append(currentCount).toString()));
				entryParts = TextUtil.split(currentEntry.rewardSpec, ",");
				lastAction = -1;
			}
			g.setColor(16777215);
			g.drawImage(characterImages[currentEntry.imageIndex], 137, 120 - x * 3 - panelOffset, 17);
			// The first field of rewardSpec selects the reward kind. -1 draws a fixed label; 0
			// draws a coin amount from field 1; 1 looks up a Reward by field 1 and draws its icon
			// and name with the amount from field 2.
			switch (Integer.parseInt(entryParts[0])) {
			case -1:
				g.drawImage(floorImages[11], 130, 215 - x * 3 - panelOffset, 17);
				break;
			case 0:
				g.drawImage(iconImages[11], 130, 218 - x * 3 - panelOffset, 24);
				drawLabelWithIcon(g, Integer.parseInt(entryParts[1]), 133, 214 - x * 3 - panelOffset);
				break;
			case 1:
				Reward reward = (Reward)itemTable.get(Integer.valueOf(entryParts[1]));
				g.drawImage(actionIcons[reward.iconIndex], 38 + startX, 162 - x * 3 - panelOffset, 20);
				g.drawImage(debuffIcons[reward.nameIndex], 125 + startX, 215 - x * 3 - panelOffset, 17);
				drawLabelWithIcon(g, Integer.parseInt(entryParts[2]), 50 + startX, 172 - x * 3 - panelOffset);
				drawLabelWithIcon(g, Integer.parseInt(entryParts[2]), 160 + startX, 214 - x * 3 - panelOffset);
				break;
			}

			// The sprite is painted before its action is set, so a change in counts shows up from
			// the next frame.
			switch (counts[currentCount]) {
			case 0:
				items[0].paint(g, 132, 205 - x * 3);
				items[0].setAction(0);
				items[0].nextFrame();
				break;
			case 1:
				items[0].paint(g, 132, 205 - x * 3);
				items[0].setAction(1);
				items[0].nextFrame();
				break;
			case 2:
				items[0].paint(g, 132, 205 - x * 3);
				items[0].setAction(2);
				items[0].nextFrame();
				break;
			}

			g.setClip(0, 0, 320, 240);
			// currentEntry.stars sets how many star pairs drawCountPanel draws on each row.
			drawCountPanel(g, 137, 99 - x * 3 - panelOffset, currentEntry.stars);
		}
	}
}
