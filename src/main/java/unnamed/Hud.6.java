/*
 * Draws the character-status and skill-binding panels, the loading screen, effect overlays,
 * floating damage numbers and the centred message box, and also parses map data into two lookup
 * tables. The panels share skill and slot cursors: moveSkillCursorUp/Down move them,
 * confirmSkillBinding writes a slot, and drawSkillPanel reads all three to draw. Several draw
 * methods advance animation counters on each call, so they should be called exactly once per
 * frame. The avatar, cachedItems and loadingLines fields are loaded lazily and kept until
 * something nulls them, so whichever screen fills them first decides what is shown.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the player and skill panels, the skill binding cursor, the loading screen,
// floating damage numbers and the message box, and loads map and item data.
public final class Hud {
	public boolean hudVisible;
	public boolean menuVisible;
	public boolean tipVisible;
	public boolean mapVisible;
	public boolean shopVisible;
	public boolean skillsVisible;
	public static int screenId;
	public Player player;
	private Image[] menuImages;
	private boolean initialized;
	Image[] boxImages;
	boolean busy;
	private Image[] arrowImages;
	Sprite cursorSprite;
	public boolean dialogOpen;
	Vector cachedItems;
	/**
	 * Fixed when the Hud is constructed, so the message box line spacing follows the font that was
	 * set at that moment.
	 */
	int lineHeight = Fonts.font.getHeight();
	private int dialogHeight;
	public String message;
	boolean waitingForKey = false;
	private int blinkPhase;
	private int blinkStep;
	public static Image[] iconImages;
	private Image[] doorImages;
	public Image[] effectImages;
	private Image[] bigDigitImages;
	Image[] buffIcons;
	Image[] debuffIcons;
	private Image[] bulletImages;
	public boolean active3;
	public int currentStep = 0;
	public int scrollOffset;
	/**
	 * Shared by the player panel, skill panel and loading screen, each of which loads a different
	 * image only when this is null; resetLoading clears it so the next screen loads its own.
	 */
	Image avatar;
	public Hashtable entryTable;
	public Hashtable itemTable;
	private Image[] characterIcons;
	private int tabIndex;
	/**
	 * Offsets added to every stat position in the player panel: X shifts numbers right and Y
	 * shifts all rows up.
	 */
	private int itemX = 40;
	private int itemY = 45;
	/**
	 * Skill cursor row, 0..4, wrapping; it indexes skillReady and selects the skill description
	 * shown.
	 */
	private int animTick;
	/**
	 * Slot cursor, 0..2, wrapping; it picks which equipSlots entry confirmSkillBinding writes.
	 */
	private int itemHeight;
	/**
	 * 0 while a skill is being chosen, 1 while a slot for that skill is being chosen.
	 */
	int selectedRow;
	private Image[] skillNameImages;
	/**
	 * One flag per skill: 1 lets it be picked for binding and selects its second name image.
	 */
	int[] skillReady = {1, 1, 0, 0, 0};
	/**
	 * -1 marks an empty shortcut slot; otherwise the value is 10 plus a skill row, used as an
	 * index into bulletImages.
	 */
	int[] equipSlots = {-1, -1, -1};
	private int animTick2;
	/**
	 * Pixel offsets for the arrows beside the selected skill, stepped one entry per frame so they
	 * drift out and back over 8 frames.
	 */
	private int[] iconBobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
	private int rowHeight = 45;
	private int pressX;
	/**
	 * The text's current x is pressY - pressX; pressY is the start position and pressX is the
	 * distance scrolled so far.
	 */
	private int pressY;
	/**
	 * -1 means "not measured yet"; the width is taken from the first text only, so a different
	 * text needs this reset to -1.
	 */
	int textWidth = -1;
	int scrollSpeed = 2;
	private Image[] loadingImages;
	private int frameIndex;
	private Vector loadingLines;
	private Random random;
	public Sprite[] effectSprites;
	public boolean effectPlaying;
	public boolean bubblePlaying;
	// Each row: x, y, value, active flag, type (0 = normal, otherwise critical and used as a timer)
	private int[][] floatingNumbers = new int[10][5];
	private Image[] damageDigits;
	private Image[] critDigits;
	private int floatIndex;
	public boolean hasNewItem;
	private Sprite effectPlayer;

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
		_Tokenizer tok = new _Tokenizer(sb.toString(), "#");
		Hashtable itemTable = new Hashtable();
		while (tok.hasMoreTokens()) {
			String mId_name_bone = tok.nextToken();
			if (mId_name_bone.trim().length() == 0) {
				break;
			}
			Reward item = new Reward();
			_Tokenizer tok2 = new _Tokenizer(mId_name_bone, "|");
			// Eleven fields per record; a missing field or a non-numeric value where a number is
			// parsed throws and aborts the load.
			int id = Integer.parseInt(tok2.nextToken().trim());
			item.id = id;
			item.width = Integer.parseInt(tok2.nextToken().trim());
			item.height = Integer.parseInt(tok2.nextToken().trim());
			item.title = tok2.nextToken().trim();
			// Parsed only for validation; the value is discarded, as is the eighth field below.
			Integer.parseInt(tok2.nextToken().trim());
			item.description = tok2.nextToken().trim();
			item.itemId = Integer.parseInt(tok2.nextToken().trim());
			Integer.parseInt(tok2.nextToken().trim());
			item.name = tok2.nextToken().trim();
			item.cost = Integer.parseInt(tok2.nextToken().trim());
			item.quantity = Integer.parseInt(tok2.nextToken().trim());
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
	 * Fills entryTable from the second map block in the same way, with eight fields per record;
	 * the fifth is read and discarded.
	 */
	private void parseItemData(String content) {
		_Tokenizer tok3 = new _Tokenizer(content, "#");
		Hashtable itemTable2 = new Hashtable();
		while (tok3.hasMoreTokens()) {
			String mId_name_bone2 = tok3.nextToken();
			if (mId_name_bone2.trim().length() == 0) {
				break;
			}
			ItemData item2 = new ItemData();
			_Tokenizer tok4 = new _Tokenizer(mId_name_bone2, "|");
			int id2 = Integer.parseInt(tok4.nextToken().trim());
			item2.id = id2;
			item2.name = tok4.nextToken().trim();
			item2.description = tok4.nextToken().trim();
			item2.name2 = tok4.nextToken().trim();
			tok4.nextToken().trim();
			item2.cost = Integer.parseInt(tok4.nextToken().trim());
			item2.quantity = Integer.parseInt(tok4.nextToken().trim());
			item2.priority = Integer.parseInt(tok4.nextToken().trim());
			itemTable2.put(new Integer(id2), item2);
		}
		this.entryTable = itemTable2;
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
		g.drawImage(effectImages[10], 213, 45 - y + 70, 17);
		g.drawImage(doorImages[3], 213, 52 - y + 70, 17);
		// Draws a page counter as current page on the left, separator icon, total of 2 on the
		// right; e.g. tabIndex 0 gives "1", icon, "2".
		drawLeftAlignedNumber(g, 218, 72 - y + 70, 2);
		drawRightAlignedNumber(g, 211, 72 - y + 70, tabIndex + 1);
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
		drawFrame(g, -42, 95 - itemY, 95 - y * 3, 150, 0);
		g.setColor(31, 25, 42);
		g.fillRect(55, 275 - y * 3 - itemY, 68, 8);
		drawFrame(g, -40, 275 - y * 3 - itemY, 50, 6, 0);
		g.drawImage(iconImages[11], 60, 274 - y * 3 - itemY, 20);
		drawLeftAlignedNumber(g, 72, 275 - y * 3 - itemY, player.money);
		if (tabIndex == 0) {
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
			drawRightAlignedNumber(g, 100 + itemX, 142 - y * 3 - itemY, player.defense);
			drawLeftAlignedNumber(g, 97 + itemX, 157 - y * 3 - itemY, player.expToNext);
			drawRightAlignedNumber(g, 90 + itemX, 157 - y * 3 - itemY, player.exp);
			g.drawImage(iconImages[10], 90 + itemX, 157 - y * 3 - itemY, 20);
			// A negative currentZone means no zone data, so its icon and sizes are skipped.
			if (player.currentZone >= 0) {
				g.drawImage(buffIcons[player.currentZone + 35], 122, 206 - y * 3 - itemY, 33);
				drawRightAlignedNumber(g, 95 + itemX, 254 - y * 3 - itemY - 25, player.gridSizes[player.currentZone][1]);
				drawRightAlignedNumber(g, 95 + itemX, 240 - y * 3 - itemY - 25, player.gridSizes[player.currentZone][0]);
			}
			Main.game.entities.drawPanel(g, highlight, -1, 3, -1);
		} else {
			g.drawImage(characterIcons[2], 70, 200 - y * 3 - itemY, 20);
			if (player.activeBuff >= 0) {
				g.drawImage(buffIcons[player.activeBuff + 23], 98, 100 - y * 3 - itemY, 20);
				g.drawImage(debuffIcons[player.activeBuff + 23], 98, 150 - y * 3 - itemY, 20);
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
				Main.game.entities.drawPanel(g, highlight, -1, 3, player.activeBuff + 32);
			} else {
				Main.game.entities.drawPanel(g, highlight, -1, 3, -1);
			}
		}
	}
	public final void moveSkillCursorUp() {
		// Row 0 moves the skill cursor through 0..4 and row 1 the slot cursor through 0..2,
		// wrapping at both ends; e.g. moving up from skill 0 lands on skill 4.
		if (selectedRow == 1) {
			if (itemHeight > 0) {
				itemHeight--;
				return;
			}
			itemHeight = 2;
		} else if (animTick > 0) {
			animTick--;
		} else {
			animTick = 4;
		}
	}
	public final void moveSkillCursorDown() {
		if (selectedRow == 1) {
			if (itemHeight < 2) {
				itemHeight++;
				return;
			}
			itemHeight = 0;
		} else if (animTick < 4) {
			animTick++;
		} else {
			animTick = 0;
		}
	}
	public final void confirmSkillBinding() {
		// A skill whose skillReady flag is 0 cannot be picked; the press is ignored.
		if (selectedRow == 0 && skillReady[animTick] == 1) {
			selectedRow = 1;
			return;
		}
		if (selectedRow == 1) {
			// E.g. skill row 2 bound to slot 1 stores 12. The same skill may be stored in several
			// slots; nothing checks for duplicates.
			equipSlots[itemHeight] = 10 + animTick;
			selectedRow = 0;
			// Tutorial step 19: tell the player which shortcut key the skill was bound to
			if (active3 || currentStep != 19) {
				return;
			}
			if (itemHeight == 0) {
				Main.game.gameScreen.hintTexts[4] = "\u8bf7\u6309\u4e0b\u5df2\u88c5\u5907\u7684\u6280\u80fd\u5feb\u6377\u952e\u201c7\u201d";
			} else if (itemHeight == 1) {
				Main.game.gameScreen.hintTexts[4] = "\u8bf7\u6309\u4e0b\u5df2\u88c5\u5907\u7684\u6280\u80fd\u5feb\u6377\u952e\u201c*\u201d";
			} else if (itemHeight == 2) {
				Main.game.gameScreen.hintTexts[4] = "\u8bf7\u6309\u4e0b\u5df2\u88c5\u5907\u7684\u6280\u80fd\u5feb\u6377\u952e\u201c9\u201d";
			}
			active3 = true;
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
		g.drawImage(doorImages[5], 213, 52 - y + 70, 17);
		g.setClip(0, 0, 320, 240);
		g.setColor(31, 25, 42);
		g.fillRect(70, 125 - y * 3 - rowHeight, 96, 115);
		g.setColor(197, 192, 202);
		for (int i = 0; i < 5; i++) {
			// Two name images per skill, chosen by its ready flag; e.g. skill 2 uses index 4 when
			// not ready and 5 when ready.
			g.drawImage(skillNameImages[(i << 1) + skillReady[i]], 118, 129 + i * 22 - y * 3 - rowHeight, 17);
			if (animTick == i) {
				g.drawImage(iconImages[17], 85 - iconBobOffsets[animTick2], 131 + i * 22 - y * 3 - rowHeight, 17);
				g.drawImage(iconImages[16], 151 + iconBobOffsets[animTick2], 131 + i * 22 - y * 3 - rowHeight, 17);
			}
		}
		// Advanced once per draw, so the arrow bob speed is tied to the frame rate.
		if (animTick2 < iconBobOffsets.length - 1) {
			animTick2++;
		} else {
			animTick2 = 0;
		}
		for (int i = 0; i < 4; i++) {
			g.fillRect(70, 147 + i * 22 - y * 3 - rowHeight, 96, 1);
		}
		drawFrame(g, -42, 125 - y * 3 - rowHeight, 95, 110, 0);
		g.drawImage(avatar, 320 + y + 30, 225, 40);
		// Description images 22..26 are for ready skills and 27..31 for the rest, one per skill
		// row.
		if (skillReady[animTick] != 0) {
			drawPanel(g, highlight, 5, 3, 22 + animTick);
		} else {
			drawPanel(g, highlight, 5, 3, 27 + animTick);
		}
		// While a slot is being chosen, three slots 24 px apart are drawn with their bound icon, a
		// label below, and the animated cursor on the selected one.
		if (selectedRow == 1) {
			g.drawImage(iconImages[13], 75, 90 - y * 3, 20);
			if (itemHeight == 0) {
				Main.game.entities.cursorSprite.paint(g, 87, 102);
				Main.game.entities.cursorSprite.nextFrame();
			}
			if (equipSlots[0] >= 0) {
				g.drawImage(bulletImages[equipSlots[0]], 79, 94 - y * 3, 20);
			}
			g.drawImage(iconImages[7], 90, 104 - y * 3, 20);
			g.drawImage(iconImages[13], 99, 90 - y * 3, 20);
			if (itemHeight == 1) {
				Main.game.entities.cursorSprite.paint(g, 111, 102);
				Main.game.entities.cursorSprite.nextFrame();
			}
			if (equipSlots[1] >= 0) {
				g.drawImage(bulletImages[equipSlots[1]], 103, 94 - y * 3, 20);
			}
			g.drawImage(iconImages[14], 114, 104 - y * 3, 20);
			g.drawImage(iconImages[13], 123, 90 - y * 3, 20);
			if (itemHeight == 2) {
				Main.game.entities.cursorSprite.paint(g, 135, 102);
				Main.game.entities.cursorSprite.nextFrame();
			}
			if (equipSlots[2] >= 0) {
				g.drawImage(bulletImages[equipSlots[2]], 127, 94 - y * 3, 20);
			}
			g.drawImage(iconImages[9], 138, 104 - y * 3, 20);
		}
	}
	/**
	 * The text starts at x = 160 and moves left by scrollSpeed per call; clipX and clipW limit the
	 * visible strip.
	 */
	public final void drawScrollingText(Graphics g, String text, int clipX, int direction, int clipW) {
		if (textWidth == -1) {
			pressX = 0;
			pressY = 160;
			textWidth = Fonts.font.stringWidth(text);
		}
		g.setColor(16777215);
		g.setFont(Fonts.font);
		g.setClip(clipX, 200, clipW + 80, 40);
		g.drawString(text, pressY - pressX, 238, 36);
		// Once the text has scrolled fully out on the left, restart it from the right edge
		if (pressY - pressX > -textWidth) {
			pressX += scrollSpeed;
		} else {
			pressX = 0;
			pressY = 320;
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
		String digitStr = number + "";
		int digits = digitStr.length();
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
	public final void drawBubble(Graphics g, int x, int y, int direction, int soundIndex) {
		if (!bubblePlaying || player.hp <= 0) {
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
		if (soundIndex >= 0) {
			effectSprites[soundIndex].paint(g, x, y - 20);
			effectSprites[soundIndex].nextFrame();
			if (effectSprites[soundIndex].getFrame() == effectSprites[soundIndex].getFrameCount() - 1) {
				bubblePlaying = false;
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
		for (int x1 = 0; x1 < floatingNumbers.length; x1++) {
			if (floatingNumbers[x1][3] == 1) {
				int i = floatingNumbers[x1][0] - viewX;
				int y2 = floatingNumbers[x1][1] - viewY;
				int num = floatingNumbers[x1][2];
				if (num < 0) {
					num = 0;
				}
				int place = 1;
				int numDigits = (num + "").length();
				for (int mainIdx = numDigits; mainIdx > 0; mainIdx--) {
					if (floatingNumbers[x1][4] == 0) {
						// Normal digits are 11 px apart and critical digits 31 px, both drawn
						// right to left.
						g.drawImage(damageDigits[num / place % 10], i, y2, 24);
						i -= 11;
					} else {
						g.drawImage(critDigits[num / place % 10], i, y2, 24);
						i -= 31;
					}
					place *= 10;
				}
				// Normal numbers rise while below the line; critical ones stay until their timer runs out
				if (floatingNumbers[x1][1] - viewY > 130) {
					if (floatingNumbers[x1][4] == 0) {
						floatingNumbers[x1][1]--;
						continue;
					}
					floatingNumbers[x1][4]++;
					if (floatingNumbers[x1][4] < 30) {
						continue;
					}
				}
				floatingNumbers[x1][3] = 0;
			}
		}
	}
	/**
	 * The first call after hasNewItem wraps the message and sizes the box but draws nothing;
	 * drawing starts on the next frame.
	 */
	public final void drawMessageBox(Graphics g) {
		if (hasNewItem) {
			if (cachedItems == null) {
				cachedItems = TextUtil.wrapText(message, Fonts.font, 280, "~");
				int dialogHeight2 = cachedItems.size() * lineHeight + 10;
				dialogHeight = dialogHeight2;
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
				for (int i = 0; i < cachedItems.size(); i++) {
					g.drawString((String) cachedItems.elementAt(i), 20, 120 - dialogHeight / 2 + i * lineHeight + 5, 20);
				}
				return;
			}
		}
		// The cache is kept while hasNewItem or dialogOpen is set, so a new message shows only
		// after cachedItems has been cleared this way.
		if (!dialogOpen) {
			cachedItems = null;
		}
	}
	/**
	 * Blacks the screen each frame and raises an image 3 px per frame from 70 px above groundY;
	 * returns true on the call where effectFrame reaches 14, then resets it to -1.
	 */
	public final boolean drawFadeIntro(Graphics g) {
		boolean done = false;
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		effectPlayer.paint(g, player.playerSprite.getX(), player.playerSprite.getY());
		effectPlayer.nextFrame();
		player.effectFrame++;
		g.drawImage(Main.game.entities.effectImages[player.effectDuration], player.speedCap, player.groundY - 20 - 50 - player.effectFrame * 3, 17);
		if (player.effectFrame >= 14) {
			player.effectFrame = -1;
			done = true;
		}
		return done;
	}
}
