package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements J2ME.Screen {
    public static boolean globalFlag;
    public static int globalValue;
    public static int globalIndex;
    public static int globalCount;
    private Graphics graphics;
    private GameModel gameModel = GameMain.instance.entities.player;
    byte phase = 0;
    private int frameCount;
    boolean active;
    private byte subState;
    // Entry table used when entering a map from its far side: player x, player y, scroll x, scroll y
    private int[][][] cameraX2 = {{{272, 240 - 2 * gameModel.scale, 15 * gameModel.scale - 320, 320}, {0, 0, 0, 0}}, new int[0][]};
    private int scrollX = 0;
    private int screenCenterX = 240;
    private int targetScrollY;
    private int scrollMin;
    private int scrollMax = 320;
    private int scrollDelta;
    private byte direction;
    private int attackTimer;
    private int hitCount;
    private int attackCount = 2;
    byte currentLevel = 0;
    byte currentTileX;
    private boolean finished2;
    private boolean loaded;
    private byte entryMode;
    private byte currentTileY;
    private int elapsed = 0;
    private int duration;
    private int markX;
    private int markY;
    private int markZ;
    boolean finished;
    private boolean blocked;
    private boolean touched;
    private int[] exitPos;
    private int[] doorPos;
    private boolean hasBigBoss;
    private byte[][] grid1;
    private byte[][] grid2;
    private byte[][] grid3;
    private byte[][] grid4;
    private byte[][] grid5;
    private byte[][] grid6;
    private Image yellowstar;
    private ChasingEnemy[] chasingEnemies;
    private Monster[] monsters;
    private TriggerScene[] triggerScenes;
    private Enemy2[] enemy2s;
    private EnemyActor[] enemyActors;
    private WalkingEnemy[] walkingEnemies;
    GhostEnemy[] ghostEnemies;
    Enemy bossEnemy;
    Unit meleeAttacker;
    FinalBoss finalBoss;
    private CannonUnit cannon;
    private Sprite elevatorSprite;
    private Sprite bombSprite;
    private Sprite pillarSprite;
    private int[] elevatorPos;
    private int[][] switchPositions;
    private int[] bombPos;
    private int chasingEnemyCount = 0;
    private int monsterCount = 0;
    private int triggerSceneCount = 0;
    private int enemy2Count = 0;
    private int enemyActorCount = 0;
    private int walkingEnemyCount = 0;
    private int ghostEnemyCount = 0;
    private int bossEnemyCount = 0;
    private int meleeAttackerCount = 0;
    private int finalBossCount = 0;
    private int cannonCount = 0;
    private Task currentTask;
    private Image backgroundImage;
    private Image devilImage;
    private Random rand = new Random();
    private int waveCount;
    private int comboCounter = 0;
    private boolean moveLeft;
    private int animType;
    private boolean firing;
    private int critMultiplier = 1;
    private int startX;
    private int startY;
    private int critFlag;
    private int critTimer;

    private void drawCannon() {
        if (cannonCount > 0) {
            if (this.cannon.state == 0) {
                this.cannon.setPosition(scrollX, screenCenterX - 20);
                // Damage carried by the cannon is drawn off its health a little each frame, at
                // most 40 per frame, once progress passes 113 (except at 116) and no scene is
                // running.
                if (!GameMain.instance.entities.sceneLocked && GameMain.instance.entities.progress > 113 && GameMain.instance.entities.progress != 116 && canScroll()) {
                    CannonUnit target = this.cannon;
                    boolean left = moveLeft;
                    if (target.damage > 0) {
                        // If the damage left would empty the health, the health is set straight to
                        // zero and the damage is cleared.
                        if (target.health > 0 && target.health - target.damage <= 0) {
                            target.damage = 0;
                            target.health = 0;
                        }

                        // Damage under 20 is applied all at once. Over 40 it is applied 40 per
                        // frame, and otherwise 20 per frame. For example, 100 damage lands as 40,
                        // 40, then 20.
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
                // The player's 40x60 box around startX, startY is tested against a 20x40 box set
                // above the cannon's anchor.
                if (isInsideHitbox(startX - 20, startY - 30, 40, 60, this.cannon.sprite.getX() - 10, this.cannon.sprite.getY() - 40, 20, 40)
                        || canHitTarget(this.cannon.sprite.getX(), this.cannon.sprite.getY())) {
                    this.cannon.fire(firing, animType);
                    if (firing) {
                        if (animType == 1) {
                            // Attack type 1 does the zone's fixed grid damage and never rolls a
                            // critical hit.
                            this.cannon.damage += gameModel.gridSizes[gameModel.currentZone][0];
                            GameMain.instance.entities.spawnHit(this.cannon.sprite.getX() + 10 + scrollX, this.cannon.sprite.getY() - 60 + screenCenterX, gameModel.gridSizes[gameModel.currentZone][0], 0);
                        } else {
                            beginAttack();
                            // A hit is normal when the combo is under 6 and the 0-99 roll is at
                            // least the defense value. A combo of 6 or more always makes a
                            // critical hit.
                            if (comboCounter < 6 && Math.abs(rand.nextInt()) % 100 >= gameModel.defense) {
                                attackCount = 2;
                                attackTimer = 6;
                            } else {
                                // critical hit
                                critMultiplier = 2;
                                critFlag = 1;
                                critTimer = 5;
                                attackCount = 4;
                                attackTimer = 6;
                            }
                            if (animType == 2) {
                                waveCount = 2;
                            }

                            // Pending damage is added to the cannon and applied over later frames
                            // by the drain above.
                            this.cannon.damage += gameModel.attack * critMultiplier;
                            GameMain.instance.entities.spawnHit(this.cannon.sprite.getX() + 10 + scrollX, this.cannon.sprite.getY() - 60 + screenCenterX, gameModel.attack * critMultiplier, critFlag);
                        }
                    } else {
                        touched = true;
                    }
                }

                // At progress 233, once the player comes within 80 pixels of the cannon on its
                // row, a scene starts. sceneLocked keeps it from firing again.
                if (gameModel.playerSprite.getX() <= this.cannon.sprite.getX() + 80 && gameModel.playerSprite.getY() == this.cannon.sprite.getY()
                        && !GameMain.instance.entities.sceneLocked && GameMain.instance.entities.progress == 233) {
                    handleKey(1000);
                    GameMain.instance.entities.sceneLocked = true;
                }
            } else if (gameModel.playerSprite.getFrame() == 0 && !GameMain.instance.entities.sceneLocked && GameMain.instance.entities.progress == 234) {
                handleKey(1000);
                GameMain.instance.entities.sceneLocked = true;
                gameModel.markTaskDone();
                finished = true;
            }
        }
    }

    private void loadCutscene() {
        try {
            // Level 12 is a training map built from layers 5 and 6 only. Layers 1 to 4 are left as
            // empty grids of the same size so that drawing and collision code can still index
            // them.
            if (currentLevel == 12) {
                this.grid5 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_5.map");
                this.grid6 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_6.map");
                this.grid1 = new byte[this.grid5.length][this.grid5[0].length];
                this.grid2 = new byte[this.grid5.length][this.grid5[0].length];
                this.grid3 = new byte[this.grid5.length][this.grid5[0].length];
                this.grid4 = new byte[this.grid5.length][this.grid5[0].length];
                this.yellowstar = Image.createImage("/xunlianchang.png");
                this.backgroundImage = Image.createImage("/dby/beijing2.png");
                this.devilImage = Image.createImage("/dby/guizi.png");
                this.pillarSprite = new Sprite("/sprite/zhuzi.sprite", "/sprite/zhuzi.png");
                this.scrollMin = 0;
                this.scrollMax = 320;
                this.targetScrollY = 0;
                this.scrollX = 0;
                this.screenCenterX = 0;
                this.gameModel.speedCap = 32;
                this.gameModel.groundY = 176;
                // Map width in pixels is the number of columns times 32.
                Hud.mapWidth = this.grid1[0].length << 5;
            } else {
                // Clear the counts from the previous map before the first pass counts markers
                // again.
                chasingEnemyCount = 0;
                monsterCount = 0;
                triggerSceneCount = 0;
                enemy2Count = 0;
                enemyActorCount = 0;
                walkingEnemyCount = 0;
                ghostEnemyCount = 0;
                bossEnemyCount = 0;
                meleeAttackerCount = 0;
                finalBossCount = 0;
                resetLevelState();
                this.grid1 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_1.map");
                this.grid2 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_2.map");
                this.grid3 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_3.map");
                this.grid4 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_4.map");
                this.grid5 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_5.map");
                this.grid6 = loadMap("/map/map" + (this.currentLevel + 1) + "_" + (this.currentTileX + 1) + "_6.map");
                Hud.mapWidth = this.grid1[0].length << 5;
                int switchIndex = 0;
                this.exitPos = new int[2];
                this.doorPos = new int[2];
                this.elevatorPos = new int[2];
                this.switchPositions = new int[2][2];

                // First pass over the object layer: find markers and count each kind of object
                for (int row = 0; row < this.grid6.length; ++row) {
                    for (int col = 0; col < this.grid6[0].length; ++col) {
                        if (this.grid6[row][col] == 30) {
                            this.elevatorPos[0] = col << 5;
                            this.elevatorPos[1] = row << 5;
                            this.elevatorSprite = new Sprite("/sprite/dianti.sprite", "/sprite/dianti.png");
                        }

                        if (this.grid6[row][col] == 31) {
                            // Only two switch slots exist; a third marker 31 on one map would
                            // overflow switchPositions.
                            this.switchPositions[switchIndex][0] = col << 5;
                            this.switchPositions[switchIndex][1] = row << 5;
                            ++switchIndex;
                        }

                        // Only the first active task decides whether a bomb is placed here.
                        if (this.grid6[row][col] == 33 && this.gameModel.activeTasks.size() > 0) {
                            this.currentTask = (Task) this.gameModel.activeTasks.elementAt(0);
                            if ((this.currentTask.id > 12 && this.currentTask.stage == this.currentLevel) || this.currentTask.id == 2) {
                                this.bombSprite = new Sprite("/sprite/zhadan.sprite", "/sprite/zhadan.png");
                                this.bombPos = new int[2];
                                // The bomb is centred in its 32-pixel tile.
                                this.bombPos[0] = (col << 5) + 16;
                                this.bombPos[1] = row << 5;
                            }
                        }

                        if (this.grid6[row][col] == 25) {
                            this.doorPos[0] = col << 5;
                            this.doorPos[1] = row << 5;
                        }

                        if (this.grid6[row][col] == 26) {
                            this.exitPos[0] = col << 5;
                            this.exitPos[1] = row << 5;
                        }

                        if (this.grid6[row][col] == 40) {
                            ++chasingEnemyCount;
                        }

                        if (this.grid6[row][col] == 41) {
                            ++monsterCount;
                        }

                        if (this.grid6[row][col] == 42) {
                            ++enemy2Count;
                        }

                        if (this.grid6[row][col] == 43) {
                            ++enemyActorCount;
                        }

                        if (this.grid6[row][col] == 44) {
                            ++walkingEnemyCount;
                        }

                        if (this.grid6[row][col] == 34) {
                            ++triggerSceneCount;
                        }

                        if (this.grid6[row][col] == 50 && this.gameModel.activeTasks.size() > 0) {
                            this.currentTask = (Task) this.gameModel.activeTasks.elementAt(0);
                            if (this.currentTask.id > 12 && this.currentTask.stage == this.currentLevel) {
                                ++ghostEnemyCount;
                                // Below progress 116 a ghost-enemy marker also brings in the boss
                                // enemy; the cannon code also treats progress 116 as special.
                                if (GameMain.instance.entities.progress < 116) {
                                    bossEnemyCount = 1;
                                }
                            }
                        }

                        if (this.grid6[row][col] == 51) {
                            // Unlike markers 33 and 50, this does not check activeTasks for
                            // emptiness, so a marker 51 with no active task throws, and the catch
                            // below abandons the rest of the load.
                            this.currentTask = (Task) this.gameModel.activeTasks.elementAt(0);
                            // The task state is read through its string form and parsed, so any
                            // element whose text is not an integer makes the load fail.
                            if ((this.currentTask.id == 15 || this.currentTask.id == 19 || this.currentTask.id == 20) && Integer.parseInt("" + GameMain.instance.entities.player.taskStates.elementAt(0)) == 1 && (this.currentTask.id != 15 || GameMain.instance.entities.progress <= 163)) {
                                ++finalBossCount;
                            }
                        }

                        if (this.grid6[row][col] == 52) {
                            ++meleeAttackerCount;
                        }

                        if (this.grid6[row][col] == 53) {
                            ++cannonCount;
                        }

                        if (this.grid6[row][col] == 54) {
                            this.currentTask = (Task) this.gameModel.activeTasks.elementAt(0);
                            if (this.currentTask.id > 14 && Integer.parseInt("" + GameMain.instance.entities.player.taskStates.elementAt(0)) == 1) {
                                ++bossEnemyCount;
                            }
                        }
                    }
                }

                // currentTileY picks the entry table: 0 for the near side, 1 for the far side.
                // Each row holds player x, player y, scroll x and scroll y for one level and tile.
                if (this.currentTileY == 0) {
                    this.gameModel.speedCap = cameraX[this.currentLevel][this.currentTileX][0];
                    this.gameModel.groundY = cameraX[this.currentLevel][this.currentTileX][1];
                    this.scrollX = cameraX[this.currentLevel][this.currentTileX][2];
                    this.screenCenterX = cameraX[this.currentLevel][this.currentTileX][3];
                    // Early in the game the scroll target starts at 320 instead of at the table's
                    // scroll y.
                    if (GameMain.instance.entities.progress < 10) {
                        this.targetScrollY = 320;
                    } else {
                        this.targetScrollY = this.screenCenterX;
                    }
                } else if (this.currentTileY == 1) {
                    this.gameModel.speedCap = cameraX2[this.currentLevel][this.currentTileX][0];
                    this.gameModel.groundY = cameraX2[this.currentLevel][this.currentTileX][1];
                    this.scrollX = cameraX2[this.currentLevel][this.currentTileX][2];
                    this.screenCenterX = cameraX2[this.currentLevel][this.currentTileX][3];
                    this.targetScrollY = this.screenCenterX;
                }

                this.loaded = false;
                // Phase 3 marks this load as a re-entry, so loaded stays false and entryMode is
                // set to 1.
                if (this.phase == 3) {
                    this.finished2 = true;
                    this.entryMode = 1;
                }

                // The player is drawn 20 pixels below the ground line given by the entry table.
                this.gameModel.playerSprite.setPosition(this.gameModel.speedCap, this.gameModel.groundY + 20);
                // The first map of levels 1 and 6 overrides the table position and marks that a
                // big boss is present.
                if ((this.currentLevel == 1 || this.currentLevel == 6) && this.currentTileX == 0) {
                    this.hasBigBoss = true;
                    this.gameModel.speedCap = 120;
                    this.gameModel.groundY = 144;
                    if (this.currentLevel == 6) {
                        this.gameModel.groundY = 120;
                    }

                    this.gameModel.playerSprite.setX(this.gameModel.speedCap);
                    this.gameModel.playerSprite.setY(this.gameModel.groundY);
                }

                this.initKongbuSprites();
                this.initBaopoSprites();
                this.initDileiSprites();
                this.initZhuizongSprites();
                this.initFuzhirenSprites();
                this.initTubianSprites();
                this.initChaseEnemies();
                if (bossEnemyCount > 0) {
                    this.bossEnemy = new Enemy();
                    this.bossEnemy.sprite = new Sprite("/sprite/boss2.sprite", "/sprite/boss2.png");
                    this.bossEnemy.skillSprite = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
                    this.bossEnemy.variant = 2;
                    // Reset to 0 so the second pass can count up again while placing the boss on
                    // its marker tile.
                    bossEnemyCount = 0;
                } else {
                    // A count of -1 disables placement in the second pass, whose guards test >= 0;
                    // 0 means the object exists and its marker tile is still to be found.
                    bossEnemyCount = -1;
                }

                if (meleeAttackerCount > 0) {
                    this.meleeAttacker = new Unit();
                    this.meleeAttacker.sprite = new Sprite("/sprite/zhanzhengjiqi.sprite", "/sprite/zhanzhengjiqi.png");
                    this.meleeAttacker.variant = 2;
                    this.meleeAttacker.blastSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
                    this.meleeAttacker.blastSprite.setLooping(true);
                    this.meleeAttacker.bulletSprite = new Sprite("/skill/daodan.sprite", "/skill/daodan.png");
                    this.meleeAttacker.bulletSprite.setLooping(true);
                    this.meleeAttacker.laserSprite = new Sprite("/skill/dianguang.sprite", "/skill/dianguang.png");
                    this.meleeAttacker.laserSprite.setLooping(true);
                    this.meleeAttacker.turnAround();
                    this.meleeAttacker.firing = false;
                    meleeAttackerCount = 0;
                } else {
                    meleeAttackerCount = -1;
                }

                if (finalBossCount > 0) {
                    this.finalBoss = new FinalBoss();
                    this.finalBoss.sprite = new Sprite("/sprite/zuizhongboss.sprite", "/sprite/zuizhongboss.png");
                    this.finalBoss.skillSprite = new Sprite("/sprite/chongjibo.sprite", "/sprite/chongjibo.png");
                    this.finalBoss.bombSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
                    if (this.currentLevel != 6 && this.currentLevel != 7) {
                        this.finalBoss.setStage(2);
                    } else {
                        this.finalBoss.setStage(3);
                    }

                    finalBossCount = 0;
                    if (GameMain.instance.entities.progress == 285) {
                        this.finalBoss.state = 1;
                        this.finalBoss.counter = 2;
                    }
                } else {
                    finalBossCount = -1;
                }

                if (cannonCount > 0) {
                    this.cannon = new CannonUnit();
                    this.cannon.sprite = new Sprite("/sprite/zhunao.sprite", "/sprite/zhunao.png");
                    this.cannon.skillSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
                    this.cannon.skillSprite.setLooping(true);
                    cannonCount = 0;
                } else {
                    cannonCount = -1;
                }

                // Second pass: place the created objects on their marker tiles
                for (int row = 0; row < this.grid6.length; ++row) {
                    for (int col = 0; col < this.grid6[0].length; ++col) {
                        if (chasingEnemyCount >= 0 && this.grid6[row][col] == 40) {
                            J2ME.Entity entity = this.chasingEnemies[chasingEnemyCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++chasingEnemyCount;
                        }

                        // Second pass reuses each count as the next array slot: the first pass
                        // counted markers, the arrays are presumably sized from those counts by
                        // the init methods, and the counts are zeroed before this loop, so slot
                        // indices run 0..n-1 in the same row-major order as the count.
                        if (monsterCount >= 0 && this.grid6[row][col] == 41) {
                            J2ME.Entity entity = this.monsters[monsterCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++monsterCount;
                        }

                        if (triggerSceneCount >= 0 && this.grid6[row][col] == 34) {
                            J2ME.Entity entity = this.triggerScenes[triggerSceneCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++triggerSceneCount;
                        }

                        if (enemy2Count >= 0 && this.grid6[row][col] == 42) {
                            J2ME.Entity entity = this.enemy2s[enemy2Count];
                            entity.x = col << 5;
                            // This kind is placed three tiles above its marker, e.g. a marker on
                            // row 10 puts it at y = 7 << 5 = 224.
                            entity.y = row - 3 << 5;
                            ++enemy2Count;
                        }

                        if (enemyActorCount >= 0 && this.grid6[row][col] == 43) {
                            J2ME.Entity entity = this.enemyActors[enemyActorCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++enemyActorCount;
                        }

                        if (walkingEnemyCount >= 0 && this.grid6[row][col] == 44) {
                            J2ME.Entity entity = this.walkingEnemies[walkingEnemyCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++walkingEnemyCount;
                        }

                        if (ghostEnemyCount >= 0 && this.grid6[row][col] == 50) {
                            J2ME.Entity entity = this.ghostEnemies[ghostEnemyCount];
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++ghostEnemyCount;
                        }

                        if (finalBossCount >= 0 && this.grid6[row][col] == 51) {
                            J2ME.Entity entity = this.finalBoss;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++finalBossCount;
                        }

                        if (meleeAttackerCount >= 0 && this.grid6[row][col] == 52) {
                            J2ME.Entity entity = this.meleeAttacker;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++meleeAttackerCount;
                        }

                        if (cannonCount >= 0 && this.grid6[row][col] == 53) {
                            J2ME.Entity entity = this.cannon;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++cannonCount;
                        }

                        if (bossEnemyCount >= 0 && this.grid6[row][col] == 54) {
                            J2ME.Entity entity = this.bossEnemy;
                            entity.x = col << 5;
                            entity.y = row << 5;
                            ++bossEnemyCount;
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("game3 lodaMap Err!");
        }

    }
}
