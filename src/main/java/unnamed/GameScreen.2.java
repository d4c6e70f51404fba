package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game-play screen: routes each key press through a fixed chain of guards (story steps, hints,
 * dialogs, pause menu) before the key reaches normal play handling; earlier checks win and most of
 * them consume the key.
 */
public final class GameScreen
implements J2ME.Screen {

	public static boolean paused;

	public static int ammo;

	public static int score;

	public static int level;
	private Graphics graphics;
	private GameModel player = GameMain.instance.entities.graphics;
	byte phase = 0;
	private int elementCount;
	boolean bossAlive;
	private byte subState;
	private int scrollX = 0;
	private int cameraY = 240;
	private int timer;
	private int screenWidth = 320;
	private byte mode;
	private byte itemIndex;
	private byte attackStep;
	private byte bagIndex;
	private byte bossPhase;
	private int attackTimer;
	private int attackCounter;
	private int attackMode = 2;
	byte cutscene = 0;
	byte stage;
	private byte nextScene;
	private byte animFrame;
	private boolean finished;
	private boolean gameOver;
	private boolean loaded;
	private byte dirX;
	private boolean attacking;
	private int gold;
	private int bossX = 340;
	private boolean halted;
	boolean hasShop = true;
	private boolean keyLocked;
	private int healthBar = 64;
	public boolean active;
	private boolean toggled;
	private int[] values;
	private boolean cursorVisible;
	boolean exploding;
	int damage;
	int counter = 0;
	private boolean alarmActive;
	private int progress;
	private byte[][] mapData;
	private byte[][] mapLayer;
	private Actor[] actors;
	private Effect[] effects;
	private Obstacle[] obstacles;
	Enemy[] bossSprites;
	private int[] bombPos;
	private MessageBox currentEnemy;
	private Image image;
	private boolean canAttack = true;
	private boolean redraw;
	private boolean canShoot;
	private boolean actionLocked;
	private byte direction;
	private boolean facingRight;
	boolean inputDisabled;

	/**
	 * Each guard below that returns consumes the key, so their order decides priority: a pending
	 * confirmation (attackTimer) beats the bomb and dialog handling, which beat hints, which beat
	 * the pause menu.
	 */
	public final void handleKey(int key){
		if(!this.ended && !this.keyLocked && !this.inputDisabled){
			if(!GameMain.instance.entities.dialogOpen && GameMain.instance.entities.storyStep == 159)
				return;
			// Keys are ignored while healthBar is between its end values 0 and 64, so input only
			// counts once the bar has settled at either end.
			if(this.healthBar != 64 && this.healthBar != 0)
				return;
			// The first key after the entities timer flag is set only locks this screen's keys and
			// clears that flag and the input lock; processing still continues for this key.
			if(GameMain.instance.entities.timer){
				this.keyLocked = true;
				GameMain.instance.entities.timer = false;
				GameMain.instance.entities.inputLocked = false;
			}
			if(this.alarmActive && this.phase == 3)
				return;
			// While a confirmation is pending, only -5 or 103 answer it; every other key is
			// swallowed.
			if(GameMain.instance.entities.attackTimer){
				if(key != -5 && key != 103)
					return;
				GameMain.instance.entities.attackTimer = false;
				// A dead player is either revived at full hp and mp, sent to screen 10 after a
				// settings reset once storyStep is past 44, or the level is marked finished with
				// dirX 0.
				if(this.player.hp <= 0){
					if(GameMain.instance.entities.choice){
						this.player.hp = this.player.maxHp;
						this.player.mp = this.player.maxMp;
						this.player.playerSprite.setAnim(0);
					}else if(GameMain.instance.entities.storyStep > 44){
						GameMain.instance.settings.stopTrack();
						GameMain.instance.switchScreen(10);
					}else{
						GameMain.instance.entities.attackTimer = false;
						this.finished = true;
						this.dirX = 0;
					}
					GameMain.instance.entities.alarmActive = false;
					return;
				}
				// Answering the confirmation raised with endReason 14 by the bomb branch below
				// sets the explosion off.
				if(this.endReason == 14){
					this.exploding = true;
				}
				return;
			}
			// Bomb placement needs bossPhase 33, an unpaused game, no bomb already armed, a known
			// bombPos and no open dialog, plus either story step 124 or a current task of kind 2.
			if(this.bossPhase == 33 && !GameMain.instance.entities.paused && !this.canShoot && this.bombPos != null && !GameMain.instance.entities.dialogOpen
					&& (GameMain.instance.entities.storyStep == 124 || this.currentEnemy != null && this.currentEnemy.kind == 2) && (key == -5 || key == 103)){
				this.canShoot = true;
				this.canAttack = true;
				GameMain.instance.entities.attackTimer = true;
				this.endReason = 14;
				return;
			}
			// -7 cancels an armed bomb and resets the explosion timing (countdown back to 59)
			// before asking for confirmation with endReason 16.
			if(this.canShoot && key == -7){
				this.canShoot = false;
				this.exploding = false;
				this.counter = 0;
				this.countdown = 59;
				this.damage = 0;
				GameMain.instance.entities.attackTimer = true;
				this.endReason = 16;
				return;
			}
			if(GameMain.instance.entities.dialogOpen){
				GameMain.instance.entities.handleDialogKey(key);
				return;
			}
			// Once the first boss sprite's health reaches zero, no further keys are handled.
			if(this.bossSprites != null && this.bossSprites[0].health <= 0)
				return;
			// a hint is shown: only the key it asks for closes it
			if(GameMain.instance.entities.hintShown){
				if(this.endReason == 3 && (key == -5 || key == 103)){
					GameMain.instance.entities.hintShown = false;
				}else if(this.endReason == 0 && key == -7){
					GameMain.instance.entities.hintShown = false;
				}else if(this.endReason == 4){
					// In hint 4 a key closes the hint only when it is one of 118, 117 or 110 and
					// its slot in keyStates is not -1; any other key is swallowed.
					if((key != 118 || GameMain.instance.entities.keyStates[0] == -1) &&
						(key != 117 || GameMain.instance.entities.keyStates[1] == -1) &&
						(key != 110 || GameMain.instance.entities.keyStates[2] == -1)){
						return;
					}
					GameMain.instance.entities.hintShown = false;
				}else{
					if(this.endReason != 5 || key != 109){
						return;
					}
					GameMain.instance.entities.hintShown = false;
				}
			}
			// level cleared
			if(this.phase == 2 && this.progress == 100){
				this.phase = 3;
				this.finished = true;
				this.dirX = 1;
				GameMain.instance.entities.resetCounters();
				this.checkLevelProgress();
				if(this.cutscene % 2 == 0){
					GameMain.instance.settings.playTrack(3);
				}else{
					GameMain.instance.settings.playTrack(4);
				}
				if(this.cutscene == 12){
				   if(GameMain.instance.entities.graphics.activeTasks.size() > 0){
						this.currentEnemy = (MessageBox)this.player.activeTasks.elementAt(0);
						// The first elementCount entry is turned into text and parsed back as an
						// int, so it must print as a plain integer or parseInt throws
						// NumberFormatException.
						if((this.currentEnemy.kind < 2 || this.currentEnemy.kind == 4 || this.currentEnemy.kind == 7 || this.currentEnemy.kind == 9) && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.entities.graphics.elementCount.elementAt(0)).toString()) == 1){
							GameMain.instance.entities.taskFlag = true;
						}
				   }
				   GameMain.instance.settings.playTrack(4);
				}else if(this.cutscene == 3){
					if(GameMain.instance.entities.graphics.activeTasks.size() > 0 && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.entities.graphics.elementCount.elementAt(0)).toString()) == 1){
						GameMain.instance.entities.taskFlag = true;
					}
				}else if(this.cutscene == 5){
					if(GameMain.instance.entities.graphics.activeTasks.size() > 0){
						this.currentEnemy = (MessageBox)this.player.activeTasks.elementAt(0);
						if(this.currentEnemy.kind < 13 && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.entities.graphics.elementCount.elementAt(0)).toString()) == 1){
							GameMain.instance.entities.taskFlag = true;
						}
					}
				}else if(this.cutscene == 6 && GameMain.instance.entities.graphics.activeTasks.size() > 0){
					this.currentEnemy = (MessageBox)this.player.activeTasks.elementAt(0);
					if(this.currentEnemy.kind < 13 && Integer.parseInt(new StringBuffer().append("").append(GameMain.instance.entities.graphics.elementCount.elementAt(0)).toString()) == 1){
						GameMain.instance.entities.taskFlag = true;
					}
				}
			}
			// Story steps 18 and 29 are tutorial pauses: a confirm outside menu entry 4 (or 6 for
			// step 29), or any -7, asks for confirmation instead of acting on the menu.
			if(GameMain.instance.entities.storyStep == 18 && GameMain.instance.entities.paused){
				if((key == -5 || key == 103 || key == -6) && GameMain.instance.entities.menuIndex != 4){
					GameMain.instance.entities.attackTimer = true;
					this.endReason = 1;
					return;
				}
				if(key == -7){
					GameMain.instance.entities.attackTimer = true;
					this.endReason = 1;
					return;
				}
			}else if(GameMain.instance.entities.storyStep == 29 && GameMain.instance.entities.paused){
				if((key == -5 || key == 103 || key == -6) && GameMain.instance.entities.menuIndex != 6){
					GameMain.instance.entities.attackTimer = true;
					this.endReason = 2;
					return;
				}
				if(key == -7){
					GameMain.instance.entities.attackTimer = true;
					this.endReason = 2;
					return;
				}
			}
			// At story step 21 only the keys 118, 110, 117 and 1000 get through until facingRight
			// is set.
			if(!this.facingRight && GameMain.instance.entities.storyStep == 21 && !GameMain.instance.entities.paused && key != 118 && key != 110 && key != 117 && key != 1000)
				return;
			// At story step 22 only key 109 is accepted; the first one also sets attacking and
			// hasShop so this gate is passed only once.
			if(!this.attacking && GameMain.instance.entities.storyStep == 22 && !GameMain.instance.entities.paused){
				if(key != 109)
					return;
				if(key != 1000){
					this.attacking = true;
					this.hasShop = true;
				}
			}
			if(key == 1000 && GameMain.instance.entities.storyStep == 5 && GameMain.instance.entities.dialogOpen){
				if(this.nextScene == 3 || this.nextScene == 4 || this.player.playerSprite.getAnim() == 17){
					this.nextScene = 0;
				}
				this.animFrame = 0;
				return;
			}
			if(key == -7 && this.phase == 0){
				this.canAttack = false;
			}
			if(!this.loaded && !this.gameOver && !this.finished){
				// Play input is only read after phase 2 and story step 9; while a bomb is armed
				// the first direction key picks its direction (4, 3, 2 or 1) and actionLocked
				// keeps later keys from changing it.
				if(this.phase > 2 && GameMain.instance.entities.storyStep > 9){
					if(this.canShoot){
						if(!this.actionLocked){
							switch(key){
								case -4:
								case 104:
									this.actionLocked = true;
									this.direction = 4;
									break;
								case -3:
								case 102:
									this.actionLocked = true;
									this.direction = 3;
									break;
								case -2:
								case 98:
									this.actionLocked = true;
									this.direction = 2;
									break;
								case -1:
								case 116:
									this.actionLocked = true;
									this.direction = 1;
									break;
								default:
									break;
							}
						}
					}else if(GameMain.instance.entities.paused){
						// The menu label lets the nested menuIndex switches leave the whole key
						// switch at once, skipping the cursorVisible reset that follows them.
						menu:
						switch(key){
							case -7:
								if(this.bossAlive){
									switch(GameMain.instance.entities.menuIndex){
										case 1:
											this.cursorVisible = false;
											break menu;
										case 2:
											this.cursorVisible = false;
											break menu;
										case 4:
											// A plain break from this inner switch falls through
											// to hiding the cursor instead of asking for
											// confirmation.
											if(!GameMain.instance.entities.dialogOpen && GameMain.instance.entities.storyStep > 19){
												break;
											}
											GameMain.instance.entities.attackTimer = true;
											this.endReason = 10;
											break menu;
										case 6:
											if(GameMain.instance.entities.storyStep == 30){
												if(GameMain.instance.entities.exploding[0] <= -1 && GameMain.instance.entities.exploding[1] <= -1){
													GameMain.instance.entities.attackTimer = true;
													this.endReason = 9;
													break menu;
												}
												this.cursorVisible = false;
												break menu;
											}
											break;
										default:
											break menu;
									}
									this.cursorVisible = false;
									break;
								}
								if(GameMain.instance.entities.attackMode){
									GameMain.instance.entities.attackMode = false;
									break;
								}
								GameMain.instance.entities.paused = false;
								this.cursorVisible = false;
								if(!GameMain.instance.entities.dialogOpen && (GameMain.instance.entities.storyStep == 20 || GameMain.instance.entities.storyStep == 30)){
									GameMain.instance.entities.dialogOpen = true;
									this.resumePlay();
								}
								break;
							case -6:
							case -5:
							case 103:
								if(this.bossAlive){
									switch(GameMain.instance.entities.menuIndex){
										case 4:
											GameMain.instance.entities.confirmItem();
											break;
										case 6:
											GameMain.instance.entities.endTurn();
											break;
										default:
											break;
									}
									break;
								}
								// nextScene is set to 60 on every confirm outside a submenu,
								// before the chosen entry is acted on.
								GameMain.instance.entities.nextScene = 60;
								switch(GameMain.instance.entities.menuIndex){
									case 0:
										if(GameMain.instance.entities.paused){
											GameMain.instance.entities.paused = false;
											this.cursorVisible = false;
											if(!GameMain.instance.entities.dialogOpen && (GameMain.instance.entities.storyStep == 20 || GameMain.instance.entities.storyStep == 30)){
												GameMain.instance.entities.dialogOpen = true;
												this.resumePlay();
											}
										}
										break;
									case 1:
										GameMain.instance.entities.tileMap = null;
										this.bossAlive = true;
										this.cursorVisible = true;
										break;
									case 2:
										this.bossAlive = true;
										this.cursorVisible = true;
										break;
									case 3:
										GameMain.instance.screenId = 2;
										GameMain.instance.switchScreen(4);
										break;
									case 4:
										this.bossAlive = true;
										this.cursorVisible = true;
										GameMain.instance.entities.screenWidth = 0;
										if(!GameMain.instance.entities.dialogOpen && GameMain.instance.entities.storyStep == 18){
											GameMain.instance.entities.dialogOpen = true;
											this.resumePlay();
										}
										break;
									case 5:
										GameMain.instance.screenId = 2;
										GameMain.instance.switchScreen(6);
										break;
									case 6:
										this.bossAlive = true;
										this.cursorVisible = true;
										GameMain.instance.entities.hitTimer = false;
										if(!GameMain.instance.entities.dialogOpen && GameMain.instance.entities.storyStep == 29){
											GameMain.instance.entities.dialogOpen = true;
											this.resumePlay();
										}
										GameMain.instance.entities.inputLocked = true;
										break;
									case 7:
										// asks once, quits on the second confirm
										if(GameMain.instance.entities.attackMode){
											GameMain.instance.entities.paused = false;
											this.cursorVisible = false;
											GameMain.instance.entities.attackMode = false;
											GameMain.instance.entities.update();
											GameMain.instance.settings.stopTrack();
											GameMain.instance.switchScreen(3);
											break;
										}
										GameMain.instance.entities.attackMode = true;
										break;
									default:
										break;
								}
								this.elementCount = GameMain.instance.entities.menuIndex;
								break;
							case -4:
							case 104:
								if(!GameMain.instance.entities.attackMode){
									if(this.bossAlive){
										switch(GameMain.instance.entities.menuIndex){
											// Entry 2 deliberately falls through into case 4, so
											// restart() is followed by initBaopoSprites() and a
											// redraw.
											case 2:
												GameMain.instance.entities.restart();
											case 4:
												GameMain.instance.entities.initBaopoSprites();
												break;
											case 6:
												break;
											default:
												break menu;
										}
										GameMain.instance.entities.drawFrame();
										break;
									}
									GameMain.instance.entities.storyTexts = 3;
								}
								break;
							case -3:
							case 102:
								if(!GameMain.instance.entities.attackMode){
									if(this.bossAlive){
										switch(GameMain.instance.entities.menuIndex){
											case 2:
												GameMain.instance.entities.pause();
											// As with case 2 above, entry 2 falls through so
											// pause() is followed by initKongbuSprites().
											case 4:
												GameMain.instance.entities.initKongbuSprites();
												break;
											case 6:
												break;
											default:
												break menu;
										}
										GameMain.instance.entities.drawOverlay();
										break;
									}
									GameMain.instance.entities.storyTexts = 2;
								}
								break;
							case -2:
							case 98:
								if(!GameMain.instance.entities.attackMode){
									if(this.bossAlive){
										switch(GameMain.instance.entities.menuIndex){
											case 4:
												GameMain.instance.entities.initBaopoSprites();
												break;
											case 6:
												GameMain.instance.entities.updateScene();
												break;
											default:
												break;
										}
										break;
									}
									GameMain.instance.entities.storyTexts = 1;
								}
								break;
							case -1:
							case 116:
								if(!GameMain.instance.entities.attackMode){
									if(this.bossAlive){
										switch(GameMain.instance.entities.menuIndex){
											case 4:
												GameMain.instance.entities.initKongbuSprites();
												break;
											case 6:
												GameMain.instance.entities.selectPrevious();
												break;
											default:
												break;
										}
										break;
									}
									GameMain.instance.entities.storyTexts = 0;
								}
								break;
							case 106:
							case 117:
								GameMain.instance.entities.gold = 5;
								break;
							case 1000:
								GameMain.instance.entities.gold = 2;
								break;
							default:
								break;
						}
					}else{
						this.handleGameKey(key);
					}
					// Key 1000 also resets the scene animation after any of the handling above,
					// unless an earlier guard returned first.
					switch(key){
						case 1000:
							if(this.nextScene == 3 || this.nextScene == 4){
								this.nextScene = 0;
							}
							this.animFrame = 0;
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
	 * idle animation offset by ammo.
	 */
	private void resumePlay()
	{
		this.nextScene = 0;
		this.animFrame = 0;
		this.facingRight = false;
		this.setPlayerAnim(0 + ammo);
	}

	/**
	 * Has no effect while an effect frame is running (effectFrame not below 0); a dead player is
	 * forced to animation 8 instead of the requested one.
	 */
	private void setPlayerAnim(int anim)
	{
		if(this.player.effectFrame < 0)
		{
			if(this.player.hp <= 0)
			{
				if(this.player.playerSprite.getAnim() != 8)
				{
					this.player.playerSprite.setAnim(8);
					return;
				}
			}
			else
			{
				this.player.playerSprite.setAnim(anim);
			}
		}
	}

}
