package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements J2ME.ScreenHandler {
	public static boolean guardMode;
	public static int baseAnim;
	public static int globalCounter;
	public static int globalState;
	private Graphics graphics;
	private GameModel player = GameMain.instance.entities.player;
	byte gameState = 0;
	private int frameCount;
	boolean busy;
	private byte returnMenu;
	public byte pendingState = -1;
	private int scrollX = 0;
	private int scrollY = 240;
	private int stageTimer;
	private byte reviveMode;
	private int shakeTicks;
	private int shakeOffset;
	private int shakeAmplitude = 2;
	byte levelId = 0;
	byte subLevel;
	private byte playerAction;
	private byte playerDirection;
	private boolean replayMode;
	private int scoreValue = 0;
	private boolean autoWalking;
	private int selection;
	private int selectionOffset;
	private int stepSize = 8;
	private int cursorX;
	private int cursorY;
	private int introPhase;
	private int introWaitTicks;
	boolean showTaskDone;
	private int taskDoneTicks;
	private Image taskDoneImage;
	private int messageX = 340;
	private int messageY;
	private boolean messageVisible;
	private int ghostTargetX = 0;
	private int cutsceneTimer;
	public boolean missionDone;
	private boolean loading;
	private TriggerScene[] triggers;
	private EnemyActor[] enemies;
	GhostEnemy[] ghosts;
	Enemy enemy;
	Unit unit;
	FinalBoss boss;
	private int killCount = 0;
	private int comboCount = 0;
	private ItemData currentItem;
	private boolean needsRedraw = true;
	private boolean movementMode;
	private boolean forcedMove;
	private boolean controlsEnabled = true;

	public final void update() {
		// pick the item effect for the current zone once energy runs out
		if (this.player.currentZone >= 0 && this.player.energy <= 0) {
			int anim = 0;
			switch (this.player.currentZone) {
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
		if (GameMain.instance.entities.stepDone) {
			this.resetState();
			this.forcedMove = false;
		}
		switch (this.levelId) {
		case 1:
			GhostEnemy first;
			if (this.ghosts != null
					&& (first = this.ghosts[0]).posX >= 10
					&& (first = this.ghosts[0]).posX <= 310
					&& MusicPlayer.lastTrack != 5) {
				GameMain.instance.settings.playTrack(5);
				MusicPlayer.lastTrack = 5;
			}
			break;
		case 2:
			Unit unit;
			if (this.unit != null
					&& (unit = this.unit).posX >= 10
					&& (unit   = this.unit).posX <= 310
					&& MusicPlayer.lastTrack != 5) {
				GameMain.instance.settings.playTrack(5);
				MusicPlayer.lastTrack = 5;
			}
			break;
		}
		if (this.ghosts != null && this.levelId == 1
				&& this.ghosts[0].health <= 0
				&& !this.ghosts[0].airborne) {
			this.ghosts[0].active = false;
			this.resetState();
			this.forcedMove = false;
			// walk the player back to x = 40
			if (this.player.speedCap > 40) {
				GameModel _tmp = this.player;
				_tmp.speedCap -= 8;
				// State 3 is switched to 2 and every animation gets mode 2 while walking left. The
				// mirror branch below switches state 2 to 3 with mode 0.
				if (this.player.state == 3) {
					this.player.state = 2;
					for (int idx = 0; idx < this.player.playerSprite.getAnimationCount(); idx++) {
						this.player.playerSprite.setAnimation(idx);
						this.player.playerSprite.setMode(2);
					}
				}
				if (this.player.playerSprite.getAnimation() != 1) {
					this.playerAction = -1;
					this.player.playerSprite.setAnimation(1);
				}
				if (this.player.speedCap <= 40) {
					this.player.speedCap = 40;
					this.forcedMove = false;
					// setMode acts on the current animation, so each animation is selected in turn
					// before its mode is reset. The sprite is then left on animation 0.
					for (int idx = 0; idx < this.player.playerSprite.getAnimationCount(); idx++) {
						this.player.playerSprite.setAnimation(idx);
						this.player.playerSprite.setMode(0);
					}
					this.player.playerSprite.setAnimation(0);
				}
			} else if (this.player.speedCap < 40) {
				GameModel _tmp2 = this.player;
				_tmp2.speedCap += 8;
				if (this.player.state == 2) {
					this.player.state = 3;
					for (int idx = 0; idx < this.player.playerSprite.getAnimationCount(); idx++) {
						this.player.playerSprite.setAnimation(idx);
						this.player.playerSprite.setMode(0);
					}
				}
				if (this.player.playerSprite.getAnimation() != 1) {
					this.playerAction = -1;
					this.player.playerSprite.setAnimation(1);
				}
				if (this.player.speedCap >= 40) {
					this.player.speedCap = 40;
					this.forcedMove = false;
				}
			} else if (GameMain.instance.entities.scriptStep == 114
					&& !this.ghosts[0].moveTo(200 + this.scrollX, 2)) {
				GameMain.instance.entities.stepDone = true;
				GhostEnemy first;
				this.ghostTargetX = (first = this.ghosts[0]).posX + 50;
			}
		}
		if (this.levelId == 2 && this.gameState == 3) {
			if (this.boss != null
					&& this.player.speedCap > this.boss.posX
							- this.scrollX
					&& this.player.speedCap <= this.boss.posX
							- this.scrollX
							+ 140
					&& this.player.groundY == this.boss.posY
							- this.scrollY) {
				if (!GameMain.instance.entities.stepDone
						&& GameMain.instance.entities.scriptStep == 147) {
					this.playerAction = 0;
					this.playerDirection = 0;
					if (MusicPlayer.lastTrack != 5) {
						GameMain.instance.settings.playTrack(5);
						MusicPlayer.lastTrack = 5;
					}
					// Each tick moves the player one pixel right and scrolls the view one pixel
					// the other way. The step ends once speedCap reaches 272, so a start at 200
					// takes 72 ticks.
					if (this.player.speedCap < 272) {
						this.scrollX--;
						this.player.speedCap++;
						this.autoWalking = true;
					} else {
						GameMain.instance.entities.stepDone = true;
						this.autoWalking = false;
					}
				} else if (!GameMain.instance.entities.stepDone
						&& GameMain.instance.entities.scriptStep == 159) {
					this.unit.firing = true;
					if (this.unit.posX - this.scrollX >= 20) {
						this.unit.firing = false;
						GameMain.instance.entities.stepDone = true;
					}
				}
			}
			// Reads currentItem.type with no null check, so currentItem must be set whenever level
			// 2 is in state 3.
			switch (this.currentItem.type) {
			case 5:
			case 3:
				// The first task state is turned into text and parsed back as an int; only the
				// value 1 lets this branch run, and a value that is not numeric text throws
				// NumberFormatException.
				if (Integer.parseInt((new StringBuffer(
						String.valueOf(String
								.valueOf(GameMain.instance.entities.player.taskStates
										.elementAt(0)))))
						.toString()) == 1) {
					if (this.player.speedCap > this.unit.posX
							- this.scrollX
							&& this.player.speedCap <= this.unit.posX
									- this.scrollX
									+ 140) {
						if (this.player.groundY == this.unit.posY
								- this.scrollY)
							this.unit.firing = true;
					}
					if (this.unit.mode == 6
							&& this.player.playerSprite.getAnimation() == 0) {
						this.player.markTaskDone();
						this.showTaskDone = true;
					}
				}
			}
			if (this.unit.mode == 6
					&& this.player.playerSprite.getAnimation() == 0
					&& !GameMain.instance.entities.stepDone
					&& GameMain.instance.entities.scriptStep == 164) {
				GameMain.instance.entities.stepDone = true;
				this.missionDone = true;
				this.player.markTaskDone();
				this.showTaskDone = true;
			}
			if (this.cutsceneTimer == 0
					&& GameMain.instance.entities.scriptStep == 164) {
				this.unit.firing = true;
				if (MusicPlayer.lastTrack != 5) {
					GameMain.instance.settings.playTrack(5);
					MusicPlayer.lastTrack = 5;
				}
			}
		}
		if (this.levelId == 4 && this.gameState == 3
				&& this.ghosts != null) {
			if (this.player.speedCap > this.ghosts[0].posX
					- this.scrollX
					&& this.player.speedCap <= this.ghosts[0].posX
							- this.scrollX
							+ 140
					&& this.player.groundY == this.ghosts[0].posY
							- this.scrollY
					&& !GameMain.instance.entities.stepDone
					&& GameMain.instance.entities.scriptStep == 197) {
				this.playerAction = 0;
				this.playerDirection = 0;
				if (MusicPlayer.lastTrack != 5) {
					GameMain.instance.settings.playTrack(5);
					MusicPlayer.lastTrack = 5;
				}
				if (this.player.speedCap < 272) {
					this.scrollX--;
					this.player.speedCap++;
					this.autoWalking = true;
				} else {
					GameMain.instance.entities.stepDone = true;
					this.autoWalking = false;
				}
			}
			if (!GameMain.instance.entities.stepDone
					&& GameMain.instance.entities.scriptStep == 205
					&& this.ghosts[0].health <= 0
					&& this.player.playerSprite.getAnimation() == 0 + baseAnim)
				if (this.ghosts[0].state == 3) {
					GameMain.instance.entities.stepDone = true;
				}
		}
		if (this.levelId == 6 && this.gameState == 3
				&& this.boss != null)
			if (this.player.speedCap > this.boss.posX
					- this.scrollX - 100)
				if (this.player.playerSprite.getAnimation() < 2
						|| this.forcedMove) {
					if (!GameMain.instance.entities.stepDone
							&& GameMain.instance.entities.scriptStep == 245) {
						this.playerAction = 0;
						this.playerDirection = 0;
						if (MusicPlayer.lastTrack != 5) {
							GameMain.instance.settings.playTrack(5);
							MusicPlayer.lastTrack = 5;
						}
						// This walk goes the other way from levels 2 and 4, moving the player left
						// until speedCap is at most 64.
						if (this.player.speedCap > 64) {
							this.scrollX++;
							this.player.speedCap--;
							this.autoWalking = true;
						} else {
							GameMain.instance.entities.stepDone = true;
							this.autoWalking = false;
						}
					} else if (!GameMain.instance.entities.stepDone
							&& GameMain.instance.entities.scriptStep == 253)
						if (this.boss.status == 1)
							GameMain.instance.entities.stepDone = true;
				}
		if (this.levelId == 6 && this.gameState == 3
				&& this.enemy != null
				&& this.enemy.status == 1
				&& !GameMain.instance.entities.stepDone
				&& GameMain.instance.entities.scriptStep == 256)
			GameMain.instance.entities.stepDone = true;
		if (this.levelId == 7 && this.gameState == 3
				&& this.boss != null) {
			if (this.player.speedCap > this.boss.posX
					- this.scrollX - 100) {
				if (GameMain.instance.entities.scriptStep == 285)
					this.boss.enraged = true;
				if (!GameMain.instance.entities.stepDone
						&& GameMain.instance.entities.scriptStep == 276) {
					this.playerAction = 0;
					this.playerDirection = 0;
					if (MusicPlayer.lastTrack != 5) {
						GameMain.instance.settings.playTrack(5);
						MusicPlayer.lastTrack = 5;
					}
					if (this.player.speedCap > 64) {
						this.scrollX++;
						this.player.speedCap--;
						this.autoWalking = true;
					} else {
						GameMain.instance.entities.stepDone = true;
						this.autoWalking = false;
					}
				}
			}
			// When the boss status is 1, this completes any pending step below 286, whichever step
			// it is.
			if (this.boss.status == 1
					&& GameMain.instance.entities.scriptStep < 286)
				if (!GameMain.instance.entities.stepDone)
					GameMain.instance.entities.stepDone = true;
		}
		// Step 287 ends play: gameState goes to 0 with return menu 2, and track 1 starts.
		if (!GameMain.instance.entities.stepDone
				&& GameMain.instance.entities.scriptStep == 287
				&& this.gameState == 3) {
			this.gameState = 0;
			this.returnMenu = 2;
			this.needsRedraw = true;
			this.resetCounters();
			GameMain.instance.settings.playTrack(1);
		}
		if (this.movementMode)
			this.updateMovement();
		else if (this.gameState == 3
				&& this.player.respawnDelay < 0) {
			if (this.player.hp <= 0) {
				// With reviveMode 0 the only effect is setting playerAction to 2; the death
				// sequence below runs only for other modes.
				if (this.reviveMode == 0) {
					this.playerAction = 2;
				} else {
					this.player.hp = 0;
					this.controlsEnabled = false;
					this.resetState();
					this.forcedMove = false;
					if (!GameMain.instance.entities.gameOver) {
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
							if (!this.replayMode)
								GameMain.instance.entities.gameOver = true;
							this.pendingState = 18;
						}
					}
				}
			} else {
				if (this.player.shieldTime > 0)
					this.player.shieldTime--;
				// The pre-decrement runs only while bonusTime is positive, so attack is scaled
				// exactly once, on the tick it reaches zero. For example, attack 50 becomes 50 *
				// 80 / 100 = 40; integer division drops fractions, so the value does not
				// round-trip to the boosted one.
				if (this.player.bonusTime > 0
						&& --this.player.bonusTime == 0)
					this.player.attack = this.player.attack
							* 80 / 100;
				if (guardMode) {
					// Guard starts only from an animation below 17 and only once shieldTime has
					// run out, and controls stay disabled during it.
					if (this.player.playerSprite.getAnimation() < 17
							&& this.player.shieldTime == 0) {
						this.handleKey(1000);
						this.setPlayerAnim(10);
						this.controlsEnabled = false;
					}
				} else {
					// Leaving guard mode restores the base animation only if the guard animation
					// 10 is still showing.
					if (this.player.playerSprite
							.getAnimation() == 10)
						this.setPlayerAnim(0 + baseAnim);
					this.controlsEnabled = true;
				}
			}
			if (!guardMode)
				this.updateScene();
		}
		// opening sequence: scroll down, walk the player in, then wait before continuing
		if (this.gameState == 3 && !this.replayMode)
			if (GameMain.instance.entities.scriptStep == 5
					&& this.scrollY < 400)
				this.scrollY++;
			else if (GameMain.instance.entities.scriptStep == 5
					&& this.player.speedCap < 90)
				this.stepScroll(-4);
			else if (GameMain.instance.entities.scriptStep == 5
					&& this.player.speedCap >= 90)
				if (this.introWaitTicks < 20) {
					this.introWaitTicks++;
					this.playerAction = 0;
					this.playerDirection = 0;
					this.handleKey(1000);
				} else {
					GameMain.instance.entities.stepDone = true;
					this.endIntro();
				}
		// screen shake: alternate the offset sign until the ticks run out
		if (this.shakeTicks > 0) {
			this.shakeTicks--;
			// A zero offset counts as non-negative, so the first shaking tick moves to
			// -shakeAmplitude. With amplitude 2 the offset runs -2, 2, -2, and so on.
			if (this.shakeOffset >= 0)
				this.shakeOffset = -this.shakeAmplitude;
			else
				this.shakeOffset = this.shakeAmplitude;
			// The offset is cleared on the last tick so the screen does not stay displaced by one
			// amplitude.
			if (this.shakeTicks == 0)
				this.shakeOffset = 0;
		}
		this.player.updateStats();
		this.checkLevelProgress();
		// Completion is checked only when progress equals the goal exactly and at least one task
		// is active. The first task is always the one examined.
		if (GameMain.instance.entities.taskGoal
				- GameMain.instance.entities.taskProgress == 0
				&& GameMain.instance.entities.player.activeTasks.size() > 0) {
			ItemData item;
			if (((item = (ItemData) this.player.activeTasks
					.elementAt(0)).type < 2
					|| item.type == 4
					|| item.type == 6
					|| item.type == 7
					|| item.type == 8 || item.type == 9)
					&& Integer.parseInt((new StringBuffer(
							String.valueOf(String
									.valueOf(this.player.taskStates
											.elementAt(0)))))
							.toString()) == 1) {
				this.player.markTaskDone();
				this.showTaskDone = true;
			}
			// Type 16 completes only at script step 185 and also hides the hint.
			if (item.type == 16
					&& this.player.playerSprite.getAnimation() == 0
					&& !GameMain.instance.entities.stepDone
					&& GameMain.instance.entities.scriptStep == 185) {
				GameMain.instance.entities.stepDone = true;
				GameMain.instance.entities.hintVisible = false;
				this.missionDone = true;
				this.player.markTaskDone();
				this.showTaskDone = true;
			}
		}
	}

	private void drawOverlay() {
		if (this.showTaskDone) {
			// The image is loaded lazily, and a load failure is swallowed. It is released after 50
			// frames so that the next display reloads it.
			if (this.taskDoneImage == null)
				try {
					this.taskDoneImage = Image
							.createImage("/app/dc.png");
				} catch (Exception ex) {
				}
			this.graphics.drawImage(this.taskDoneImage, 160,
					100, Graphics.HCENTER | Graphics.TOP);
			this.taskDoneTicks++;
			// The overlay stays up for 51 drawn frames: the counter runs 1 to 51, then resets.
			if (this.taskDoneTicks > 50) {
				this.taskDoneTicks = 0;
				this.showTaskDone = false;
				this.taskDoneImage = null;
			}
		}
	}
}
