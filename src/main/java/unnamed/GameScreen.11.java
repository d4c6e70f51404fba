package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements J2ME.Screen {


	private GameModel player = GameMain.instance.entities.model;

	private int gold;

	public static int level;

	public static int score = 0;

	public static boolean paused = false;


	private int actionKind;

	
	private Image[] cornerImgs;
	
	private Image[] edgeImgs;
	
	/**
	 * Draws the mini-game panel. The first call loads its map and images, later calls slide
	 * the side panels in or out; once hidden the resources are released.
	 */
	private void render() {
		if (puzzleShown) {
			if (backgroundImage == null) {
				try {
					// Runs only while backgroundImage is null, so the map and images load once per
					// showing; if any createImage throws, backgroundImage stays null and loading
					// is retried on the next frame.
					mapDataG = loadMap("/map/map" + (stage + 1) + ".map");
					for (int i = 0; i < mapDataG.length; i++) {
						// The break leaves only the inner loop, so if several cells hold 1 the
						// last one scanned becomes the start; cell (row 2, col 3) gives playerX
						// 48, playerY 32.
						for (int j = 0; j < mapDataG[0].length; j++) {
							if (mapDataG[i][j] == 1) {
								playerX = j << 4;
								playerY = i << 4;
								break;
							}
						}
					}
					cursorImage = Image.createImage("/xiaoyouxi/zuaiwu.png");
					cursorSprite = new Sprite("/sprite/chukou.sprite", "/sprite/chukou.png");
					controlSprite = new Sprite("/sprite/kongzhiwu.sprite", "/sprite/kongzhiwu.png");
					fontSprite = new Sprite("/sprite/guangmang.sprite", "/sprite/guangmang.png");
					cornerImgs = new Image[4];
					for(int i = 0;i<cornerImgs.length;i++){
						cornerImgs[i] = Image.createImage("/xiaoyouxi/k"+i+".png");
					}
					edgeImgs = new Image[4];
					for(int i = 0;i<edgeImgs.length;i++){
						edgeImgs[i] = Image.createImage("/xiaoyouxi/a"+i+".png");
					}
					backgroundImage = Image.createImage("/xiaoyouxi/beijing.png");
					background2 = Image.createImage("/xiaoyouxi/zhadanjiechu.png");
				} catch (IOException e) {
				
				}
			} else {


				// timerDelay runs 60 down to 0 in steps of 10; left panels start at x -2 and reach
				// 58, right panels start at 322 and reach 262.
				Hud.drawSlider(graphics, (50+8) - timerDelay, 69, 24, 1);
				Hud.drawSlider(graphics, (50+8) - timerDelay, 84, 24, 1);
				Hud.drawSlider(graphics, (50+8) - timerDelay, 110, 15, 1);
				Hud.drawSlider(graphics, (50+8) - timerDelay, 125, 15, 1);
				Hud.drawSlider(graphics, (50+8) - timerDelay, 223, 15, 1);
				Hud.drawSlider(graphics, (50+8) - timerDelay, 238, 15, 1);

				Hud.drawSlider(graphics, 262 + timerDelay, 69, 24, 2);
				Hud.drawSlider(graphics, 262 + timerDelay, 84, 24, 2);
				Hud.drawSlider(graphics, 262 + timerDelay, 110, 15, 2);
				Hud.drawSlider(graphics, 262 + timerDelay, 125, 15, 2);
				Hud.drawSlider(graphics, 262 + timerDelay, 223, 15, 2);
				Hud.drawSlider(graphics, 262 + timerDelay, 238, 15, 2);

				
		
				GameMain.instance.entities.drawWorld(graphics, shouldrender,-1,3,-1);


				// Slides in while shouldrender holds and out once it is cleared; puzzleShown drops
				// only after timerDelay is back to 60, so the next frame releases the resources.
				if (shouldrender) {
					if (timerDelay > 0) {
						timerDelay -= 10;
					}
				} else {
					if (timerDelay < 60) {
						timerDelay += 10;
					} else {
						puzzleShown = false;
					}
				}
				// The board is drawn only with the panels fully in, since timerDelay steps by 10
				// from 60 and must land exactly on 0.
				if (timerDelay == 0) {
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


					for (int i = 0; i < mapDataG.length; i++) {
						for (int j = 0; j < mapDataG[i].length; j++) {
							if (mapDataG[i][j] == 2) {
								// Map cells are drawn one tile up and left, so the map's outer
								// ring of cells falls outside the 144 by 144 board; cell (1,1)
								// lands at (88, 105).
								graphics.drawImage(cursorImage, 88 + (j-1) * 16, 100 + 5 + (i-1) * 16, 20);
							} else if (mapDataG[i][j] == 3) {
								if (!playeralpha) {
									// Sprites are placed 8 pixels further in than images, which
									// suggests they are positioned by their centre on the 16 pixel
									// cell.
									cursorSprite.setX(88 + 8 + (j-1) * 16);
									cursorSprite.setY(100 + 5 + 8 + (i-1) * 16);
									cursorSprite.paint(graphics);
									cursorSprite.update();
								} else {
									fontSprite.setX(88 + 8 + (j-1) * 16);
									fontSprite.setY(100 + 5 + 8 + (i-1) * 16);
									fontSprite.paint(graphics);
									fontSprite.update();

									// On the glow's last frame the panel starts sliding out, and
									// the world flag is set only when lastKey is 124.
									if(fontSprite.getFrame() == fontSprite.getFrameCount() - 1){
										

										shouldrender = false;
										playeralpha = false;
										if(!GameMain.instance.entities.bossDefeated){
											if(GameMain.instance.entities.lastKey == 124){
												GameMain.instance.entities.bossDefeated= true;
											}
										}

									}

								}
		
							}
						}
					}

					if(!playeralpha && bombPos != null){
						// playerX and playerY are board pixels where cell 1 sits at 16, hence the
						// extra -16 to match the tile drawing.
						this.controlSprite.setX(88 + 8 + playerX - 16);
						this.controlSprite.setY(100 + 5 + 8 + playerY - 16);
						this.controlSprite.paint(graphics);
						this.controlSprite.update();
					}
				}
				
				if (act) {
					graphics.drawImage(background2, 160, 100, 1 | 16);
				}
			}
		

		} else {
			// Dropping references lets the images be collected; fontSprite and background2 are
			// kept.
			mapDataG = null;
			controlSprite = null;
			cursorSprite = null;
			edgeImgs = null;
			cornerImgs = null;
			backgroundImage = null;
			cursorImage = null;
		}
	}

	/**
	 * Moves the sliding block up to 8 pixels in its current direction and
	 * reacts to the tile it runs into.
	 */
	private void updateSlide() {
		if (sliding) {
			// Each call moves at most 8 pixels, one pixel per step, checking the tile just past
			// the leading edge before every step.
			slideSteps = 8;
			byte tile = 0;
			while (slideSteps > 0) {
				switch (slideDir) {
					case 1:
						// Directions: 1 up, 2 down, 3 left, 4 right; the probe is the mid point of
						// the side facing the move, one pixel outside the 16 pixel block.
						tile = tileAt(playerX + 8, playerY - 1);
						break;
					case 2:
						tile = tileAt(playerX + 8, playerY + 16);
						break;
					case 3:
						tile = tileAt(playerX - 1, playerY + 8);
						break;
					case 4:
						tile = tileAt(playerX + 16, playerY + 8);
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
					playeralpha = true;
					act = true;
					sliding = false;
					exploding = false;
					slideDir = 0;
					slideSteps = 0;
					// Only the first 33 in each row is opened, since break leaves only the inner
					// loop; refreshMap runs once per opened cell.
					for (int i = 0; i < map.length; i++) {
						for (int j = 0; j < map[0].length; j++) {
							if (map[i][j] == 33) {
								map[i][j] = 0;
								GameMain.instance.entities.model.refreshMap();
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
					sliding = false;
					slideDir = 0;
					slideSteps = 0;
					mapDataG = loadMap("/map/map" + (stage + 1) + ".map");
					for (int i = 0; i < mapDataG.length; i++) {
						for (int j = 0; j < mapDataG[0].length; j++) {
							if (mapDataG[i][j] == 1) {
								playerX = j << 4;
								playerY = i << 4;
								break;
							}
						}
					}
					// Reset together with the map so the timing restarts with the puzzle.
					counter = 0;
					countdown = 59;
				}
				switch (slideDir) {
					case 1:
						playerY--;
						break;
					case 2:
						playerY++;
						break;
					case 3:
						playerX--;
						break;
					case 4:
						playerX++;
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
		// Division truncates toward zero, so x of -1 to -15 gives column 0; only x of -16 or less
		// falls outside.
		int row = y / 16;
		int col = x / 16;
		// Row lengths are checked against row 0 only, so every row must be at least as long as the
		// first.
		if (row >= 0 && row < mapDataG.length && col >= 0 && col < mapDataG[0].length) {
			tile = mapDataG[row][col];
		}
		return tile;
	}

	/**
	 * Format: one byte row count, then for each row one byte length followed by that many cell
	 * bytes. Counts come from readByte, so a value above 127 reads negative and the array cannot
	 * be created.
	 */
	private byte[][] loadMap(String path) {
		byte[][] data = null;
		InputStream in = getClass().getResourceAsStream(path);
		DataInputStream stream = new DataInputStream(in);
		try {
			// Any read failure leaves data null or partly filled and is not reported; callers
			// index the result without a null check.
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
		// actionKind 0 plays test1 only during action 39; any other value plays test2 for actions
		// above 43. Offsets mirror with player.direction, 2 drawing to the left.
		if (effectOn) {
			if (actionKind == 0) {
				if (player.actor.getAction() == 39) {
					if (player.direction == 2) {
						test1.paint(graphics, player.actor.getX() - 35, player.actor.getY() - 50);
					} else {
						test1.paint(graphics, player.actor.getX() + 35, player.actor.getY() - 50);
					}
					test1.update();
					return;
				}
			} else if (player.actor.getAction() > 43) {
				if (player.direction == 2) {
					test2.paint(graphics, player.actor.getX() - 45, player.actor.getY() - 50);
				} else {
					test2.paint(graphics, player.actor.getX() + 45, player.actor.getY() - 50);
				}
				test2.update();
			}
		}
	}

	/**
	 * hasBox2 and showLayer return to true and selectedIndex to -1, matching their field initial
	 * values.
	 */
	private void resetState() {
		counterA = 0;
		hasBox = false;
		hasBox2 = true;
		showLayer = true;
		selectedIndex = -1;
		hasBox3 = false;
		finished2 = false;
		offsetX = 0;
		offsetY = 0;
		idleTimer = 0;
	}

	/**
	 * Setting moveTimer to 0 leaves its -1 initial value, which marks it as not yet started.
	 */
	public final void startAt(int boxGridX, int boxGridY) {
		this.boxGridX = boxGridX;
		this.boxGridY = boxGridY;
		moveTimer = 0;
	}




	private Graphics graphics;

	byte stage = 0;

	byte cutscene = 0;
	
	private int bonusTotal;

	
	private boolean finished2;
	
	private int gridX;
	
	private int gridY;
	
	boolean exploding = false;

	int countdown = 30;
	
	int counter = 0;
	
	

	
	private byte[][] map;


	
	private EnemyActor[] npcs;
	private Sprite cursorSprite;
	private boolean hasBox;
	private int boxGridX;
	private int boxGridY;
	private Sprite controlSprite;




	private Sprite fontSprite;
	
	private int[] bombPos;
	private Sprite bombSprite;
	private boolean hasBox2 = true;
	private int counterA;
	private int animIndex = 0;
	private boolean showLayer = true;

	private byte[][] mapDataG;
	private Image cursorImage;
	
	private Image backgroundImage;
	private Image background2;
	
	private boolean act;
	
	private boolean playeralpha;
	
	private boolean shouldrender = true;
	private Sprite test1;
	private boolean hasBox3;
	private Sprite test2;

	/**
	 * Starts at 60, so the first showing of the panel slides in from fully hidden.
	 */
	private int timerDelay = 60;

	private boolean puzzleShown;

	private boolean sliding;

	private byte slideDir;

	/**
	 * Set back to 8 at the start of each updateSlide call.
	 */
	private int slideSteps = 8;

	private boolean effectOn;

	private int selectedIndex = -1;

	private int moveTimer = -1;

	private int idleTimer;

	private int offsetX;

	private int offsetY;


	
}
