package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements J2ME.Screen {
    public static boolean paused;
    public static int score;
    public static int ammo;
    private Graphics graphics;
    private Player2 player = GameMain.instance.entities.player;
    byte phase = 0;
    boolean bossAlive;
    private byte choice;
    private int scrollX = 0;
    private int cameraY = 240;
    private int bgBaseY;
    private int bgBaseX;
    private int viewWidth = 320;
    private int viewLimit;
    private byte mode;
    private byte itemIndex;
    private byte subMode;
    private int attackTimer;
    private int attackFrame;
    private int attackMode = 2;
    byte stage = 0;
    byte cutscene;
    private boolean finished;
    private byte dirX;
    private int offsetX = 0;
    private int offsetY;
    private int moveTimer;
    private int moveSpeed = 8;
    private int checkpointScrollX;
    private int checkpointCameraY;
    private int checkpointPlayerX;
    private int checkpointPlayerY;
    private boolean frozen;
    private boolean playerHit;
    private int tileSize = 16;
    private int dropCount;
    private Sprite flyingBird;
    private Image heroImage;
    private Image bannerImage;
    private boolean birdActive;
    private int bridgeOffset;
    public boolean canAdvance;
    private int[] itemCounts;
    private int timerTicks;
    boolean exploding;
    int damage;
    int countdown = 30;
    int counter = 0;
    private Image coinImage;
    private EnemyType[] enemies;
    private BaopoSprite[] baopoSprites;
    private DileiSprite[] dileiSprites;
    private SkillType[] bombers;
    private FuzhirenSprite[] actors;
    private Enemy[] bullets;
    BossSprite[] bossSprites;
    MeleeAttacker meleeAttacker;
    RangedAttacker finalBoss;
    private int enemyCount = 0;
    private int baopoCount = 0;
    private int bossCooldown = 0;
    private int flyerCount = 0;
    private int bomberCount = 0;
    private int bulletCount = 0;
    private int bossCount = 0;
    private int meleeAttackerCount = 0;
    private int bombTimer = 0;
    private int otherEnemyCount = 0;
    private boolean canAttack = true;
    private Random random = new Random();
    private int attackCount;
    private int hitStreak = 0;
    private boolean facingRight;
    private int actionKind;
    private boolean hitLanded;
    private int damageMultiplier = 1;
    private int touchX;
    private int touchY;
    private int effectType;
    private int attackCooldown;
    private int aimX;
    private int aimY;

    private void drawTransition() {
        if (finished) {
            graphics.setColor(0);
            if (dirX == 0) {
                for (int k = 0; k < 320 / tileSize; k++) {
                    // Closing wipe: each of the 320 / tileSize strips starts at k << 4, which is k
                    // * 16, so the strips line up only while tileSize is 16. Each strip fills
                    // dropCount pixels from its left edge, so 20 strips cover the screen once
                    // dropCount reaches 16.
                    graphics.fillRect(k << 4, 0, dropCount, 240);
                }
                // dropCount grows one pixel per call, so a full wipe lasts tileSize + 1 calls (17
                // with 16) before the action for the finished wipe runs.
                if (dropCount < tileSize) {
                    dropCount++;
                } else {
                    finished = false;
                    dropCount = 0;
                    dirX = 0;
                    // A dead player is handled first, so a death during a transition never takes
                    // the phase or stage branches below.
                    if (player.hp <= 0) {
                        // A respawn happens only in phase 3 with progress under 45; a death
                        // anywhere else just ends the wipe.
                        if (phase == 3 && GameMain.instance.entities.progress < 45) {
                            GameMain.instance.entities.locked = false;
                            // The respawn point comes from collisionBoxes, indexed by stage and
                            // cutscene: player x, player y, scrollX, cameraY.
                            player.x = collisionBoxes[stage][cutscene][0];
                            player.y = collisionBoxes[stage][cutscene][1];
                            scrollX = collisionBoxes[stage][cutscene][2];
                            cameraY = collisionBoxes[stage][cutscene][3];
                            bgBaseY = cameraY;
                            // Setting finished with dirX 1 starts the opening wipe on the next
                            // call, so the screen reopens on the respawned scene.
                            finished = true;
                            dirX = 1;
                            // Away from progress 44 a death resets the enemies to their spawn
                            // points and the player to level 1 stats. At progress 44 the player
                            // keeps their stats and returns to the saved checkpoint instead.
                            if (GameMain.instance.entities.progress != 44) {
                                for (int k = 0; k < enemyCount; k++) {
                                    enemies[k].state = 0;
                                    enemies[k].x = enemies[k].spawnX;
                                }
                                GameMain.instance.entities.spare = 0;
                                bridgeOffset = 0;
                                player.exp = 0;
                                player.expToNext = 500;
                                player.maxHp = 100;
                                player.maxMp = 100;
                                player.hp = player.maxHp;
                                player.mp = player.maxMp;
                                player.level = 1;
                            } else {
                                counter = 0;
                                // Restarts the on-screen timer at 0:59 with the counters running,
                                // see drawCounters.
                                countdown = 59;
                                bridgeOffset = -224;
                                exploding = true;
                                scrollX = checkpointScrollX;
                                cameraY = checkpointCameraY;
                                player.x = checkpointPlayerX;
                                player.y = checkpointPlayerY;
                                setPlayerAnim(0);
                                player.hp = player.maxHp;
                                player.mp = player.maxMp;
                            }
                        }
                    } else if (phase == 1) {
                        phase = 2;
                        flyingBird = null;
                        heroImage = null;
                        bannerImage = null;
                        GameMain.instance.settings.stopTrack();
                    } else if (birdActive) {
                        GameMain.instance.settings.stopTrack();
                        GameMain.instance.switchScreen(10);
                    } else if (stage == 0 && GameMain.instance.entities.progress > 100) {
                        GameMain.instance.settings.stopTrack();
                        GameMain.instance.switchScreen(10);
                    } else if (stage == 0 && GameMain.instance.entities.progress == 44) {
                        phase = 0;
                        choice = 1;
                        exploding = false;
                        canAttack = true;
                        resetCounters();
                        GameMain.instance.settings.playTrack(1);
                    } else if (stage == 1 && GameMain.instance.entities.progress > 126 || stage == 2 || stage == 3 || stage == 4 || stage == 5 || stage == 6 || stage == 12) {
                        GameMain.instance.settings.stopTrack();
                        GameMain.instance.switchScreen(8);
                    }
                }
            } else if (dirX == 1) {
                for (int k = 0; k < 320 / tileSize; k++) {
                    // Opening wipe: the mirror of the closing one. Each strip shrinks from the
                    // left as dropCount grows, until the screen is uncovered.
                    graphics.fillRect((k << 4) + dropCount, 0, tileSize - dropCount, 240);
                }
                if (dropCount < tileSize) {
                    dropCount++;
                } else {
                    finished = false;
                    dropCount = 0;
                    dirX = 0;
                    // Each stage is marked cleared only once, and only when progress is at that
                    // stage's exact value; any other progress leaves cleared unchanged.
                    if (stage == 2 && !GameMain.instance.entities.cleared && GameMain.instance.entities.progress == 145) {
                        GameMain.instance.entities.cleared = true;
                    }
                    if (stage == 3 && !GameMain.instance.entities.cleared && GameMain.instance.entities.progress == 182) {
                        GameMain.instance.entities.cleared = true;
                    }
                    if (stage == 4 && !GameMain.instance.entities.cleared && GameMain.instance.entities.progress == 195) {
                        GameMain.instance.entities.cleared = true;
                        // Stage 4 also hides its first boss here; the null check covers stages
                        // that built no bosses.
                        if (bossSprites != null) {
                            bossSprites[0].active = false;
                        }
                    }
                    if (stage == 5 && !GameMain.instance.entities.cleared && GameMain.instance.entities.progress == 230) {
                        GameMain.instance.entities.cleared = true;
                    }
                }
            }
        }
    }

    private void drawCounters(int y) {
        // Draws counter, countdown and damage as three two-digit fields, separated by the coin
        // image. A leading 0 is drawn for values under 10, so for example 5 shows as 05.
        if (exploding) {
            GameMain.instance.entities.drawDigit(graphics, 220, y, damage);
            if (damage < 10) {
                GameMain.instance.entities.drawDigit(graphics, 204, y, 0);
            }
            GameMain.instance.entities.drawDigit(graphics, 174, y, countdown);
            if (countdown < 10) {
                GameMain.instance.entities.drawDigit(graphics, 158, y, 0);
            }
            GameMain.instance.entities.drawDigit(graphics, 126, y, counter);
            if (counter < 10) {
                GameMain.instance.entities.drawDigit(graphics, 114, y, 0);
            }
            graphics.drawImage(coinImage, 131, y + 1, 20);
            graphics.drawImage(coinImage, 177, y + 1, 20);
            // The timer holds still while the world is stopped or a boss is alive.
            if (!GameMain.instance.entities.stopped && !bossAlive) {
                // damage drops by 3 each frame from 60, so one countdown unit takes 20 frames.
                // countdown rolls over into counter the same way. For example, 1:00:00 becomes
                // 0:59:60 on the next tick.
                if (damage > 2) {
                    damage -= 3;
                } else if (countdown > 0) {
                    countdown--;
                    damage = 60;
                } else if (counter > 0) {
                    counter--;
                    countdown = 60;
                } else {
                    countdown = 30;
                    damage = 0;
                }
            }
        }
    }

    /**
     * countdown starts at 59, not 60, so a fresh timer reads 0:59 with no counter left.
     */
    private void resetCounters() {
        timerTicks = 0;
        counter = 0;
        countdown = 59;
        damage = 0;
    }

    private void initKongbuSprites() {
        // Pattern shared by the init methods: a positive count sizes the array, and the count is
        // then reset to 0. A count of 0 or less leaves the array unbuilt and sets the count to -1.
        if (enemyCount > 0) {
            enemies = new EnemyType[enemyCount];
            // Only the first entry loads sprite files; the later entries are built from it through
            // the Sprite copy constructor.
            enemies[0] = new EnemyType();
            enemies[0].sprite = new Sprite("/sprite/kongbufenzi.sprite", "/sprite/kongbufenzi.png");
            enemies[0].kind = 2;
            // Spawn x moves 20 pixels further per level past 1; at level 3 it is 200 + 2 * 20 =
            // 240.
            enemies[0].x = 200 + (player.level - 1) * 20;
            enemies[0].spawnX = 200 + (player.level - 1) * 20;
            for (int k = 1; k < enemyCount; k++) {
                enemies[k] = new EnemyType();
                enemies[k].sprite = new Sprite(enemies[0].sprite);
                enemies[k].kind = 2;
                enemies[k].x = 200 + (player.level - 1) * 20;
                enemies[k].spawnX = 200 + (player.level - 1) * 20;
            }
            enemyCount = 0;
        } else {
            enemyCount = -1;
        }
    }

    private void initBaopoSprites() {
        if (baopoCount > 0) {
            baopoSprites = new BaopoSprite[baopoCount];
            baopoSprites[0] = new BaopoSprite();
            baopoSprites[0].sprite = new Sprite("/sprite/baopozhe.sprite", "/sprite/baopozhe.png");
            baopoSprites[0].kind = 2;
            baopoSprites[0].effectSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
            baopoSprites[0].effectSprite.setLooping(true);
            // These start at 500 plus 30 per level past 1, for example 560 at level 3.
            baopoSprites[0].x = 500 + (player.level - 1) * 30;
            baopoSprites[0].spawnX = 500 + (player.level - 1) * 30;
            for (int k = 1; k < baopoCount; k++) {
                baopoSprites[k] = new BaopoSprite();
                baopoSprites[k].sprite = new Sprite(baopoSprites[0].sprite);
                baopoSprites[k].kind = 2;
                baopoSprites[k].effectSprite = new Sprite(baopoSprites[0].effectSprite);
                baopoSprites[k].effectSprite.setLooping(true);
                baopoSprites[k].x = 500 + (player.level - 1) * 30;
                baopoSprites[k].spawnX = 500 + (player.level - 1) * 30;
            }
            baopoCount = 0;
        } else {
            baopoCount = -1;
        }
    }

    private void initDileiSprites() {
        if (bossCooldown > 0) {
            // The array is sized by bossCooldown. The entries get no x or spawnX here, unlike the
            // other init methods.
            dileiSprites = new DileiSprite[bossCooldown];
            dileiSprites[0] = new DileiSprite();
            dileiSprites[0].sprite = new Sprite("/sprite/dilei.sprite", "/sprite/dilei.png");
            dileiSprites[0].kind = 2;
            dileiSprites[0].effectSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
            dileiSprites[0].effectSprite.setLooping(true);
            for (int k = 1; k < bossCooldown; k++) {
                dileiSprites[k] = new DileiSprite();
                dileiSprites[k].sprite = new Sprite(dileiSprites[0].sprite);
                dileiSprites[k].kind = 2;
                dileiSprites[k].effectSprite = new Sprite(dileiSprites[0].effectSprite);
                dileiSprites[k].effectSprite.setLooping(true);
            }
            bossCooldown = 0;
        } else {
            bossCooldown = -1;
        }
    }

    private void initZhuizongSprites() {
        if (flyerCount > 0) {
            bombers = new SkillType[flyerCount];
            bombers[0] = new SkillType();
            bombers[0].sprite = new Sprite("/sprite/zhuizongqi.sprite", "/sprite/zhuizongqi.png");
            bombers[0].effectSprite = new Sprite("/skill/baozha1.sprite", "/skill/baozha1.png");
            bombers[0].effectSprite.setLooping(true);
            // These start at 200 plus 10 per level past 1, for example 220 at level 3.
            bombers[0].x = 200 + (player.level - 1) * 10;
            bombers[0].spawnX = 200 + (player.level - 1) * 10;
            bombers[0].kind = 2;
            for (int k = 1; k < flyerCount; k++) {
                bombers[k] = new SkillType();
                bombers[k].sprite = new Sprite(bombers[0].sprite);
                bombers[k].kind = 2;
                bombers[k].effectSprite = new Sprite(bombers[0].effectSprite);
                bombers[k].effectSprite.setLooping(true);
                bombers[k].x = 200 + (player.level - 1) * 10;
                bombers[k].spawnX = 200 + (player.level - 1) * 10;
            }
            flyerCount = 0;
        } else {
            flyerCount = -1;
        }
    }

    private void initFuzhirenSprites() {
        if (bomberCount > 0) {
            actors = new FuzhirenSprite[bomberCount];
            actors[0] = new FuzhirenSprite();
            actors[0].sprite = new Sprite("/sprite/fuzhiren.sprite", "/sprite/fuzhiren.png");
            // These start at 800 plus 40 per level past 1, for example 880 at level 3.
            actors[0].x = 800 + (player.level - 1) * 40;
            actors[0].spawnX = 800 + (player.level - 1) * 40;
            actors[0].kind = 2;
            for (int k = 1; k < bomberCount; k++) {
                actors[k] = new FuzhirenSprite();
                actors[k].sprite = new Sprite(actors[0].sprite);
                actors[k].kind = 2;
                actors[k].x = 800 + (player.level - 1) * 40;
                actors[k].spawnX = 800 + (player.level - 1) * 40;
            }
            bomberCount = 0;
        } else {
            bomberCount = -1;
        }
    }

    private void initTubianSprites() {
        if (bulletCount > 0) {
            bullets = new Enemy[bulletCount];
            bullets[0] = new Enemy();
            bullets[0].sprite = new Sprite("/sprite/tubianzhe.sprite", "/sprite/tubianzhe.png");
            bullets[0].kind = 3;
            // These start at 1200 plus 50 per level past 1, for example 1300 at level 3. Each one
            // calls reset() after its position is set.
            bullets[0].x = 1200 + (player.level - 1) * 50;
            bullets[0].spawnX = 1200 + (player.level - 1) * 50;
            bullets[0].reset();
            for (int k = 1; k < bulletCount; k++) {
                bullets[k] = new Enemy();
                bullets[k].sprite = new Sprite(bullets[0].sprite);
                bullets[k].kind = 3;
                bullets[k].x = 1200 + (player.level - 1) * 50;
                bullets[k].spawnX = 1200 + (player.level - 1) * 50;
                bullets[k].reset();
            }
            bulletCount = 0;
        } else {
            bulletCount = -1;
        }
    }

    private void initBossSprites() {
        if (bossCount > 0) {
            bossSprites = new BossSprite[bossCount];
            bossSprites[0] = new BossSprite();
            bossSprites[0].sprite = new Sprite("/sprite/boss1.sprite", "/sprite/boss1.png");
            bossSprites[0].kind = 2;
            // On stage 4 the first boss starts in mode 2 and inactive.
            if (stage == 4) {
                bossSprites[0].setMode(2);
                bossSprites[0].active = false;
            }
            // The charge sprite is shared through world and is loaded only when at least one boss
            // exists.
            GameMain.instance.entities.chargeSprite = new Sprite("/skill/chongjibo.sprite", "/skill/chongjibo.png");
            for (int k = 1; k < bossCount; k++) {
                bossSprites[k] = new BossSprite();
                bossSprites[k].sprite = new Sprite(bossSprites[0].sprite);
                bossSprites[k].kind = 2;
            }
            bossCount = 0;
        } else {
            bossCount = -1;
        }
    }

    private void updateMeleeAttacker() {
        // The attacker is updated only while it is in state 0 and its count is positive.
        if (meleeAttackerCount > 0 && meleeAttacker.state == 0) {
            meleeAttacker.setPosition(scrollX, cameraY - 20);
            // Past progress 113, except at 116, and while scrolling is allowed, the attacker's
            // position also follows the direction the player faces.
            if (!GameMain.instance.entities.cleared && GameMain.instance.entities.progress > 113 && GameMain.instance.entities.progress != 116 && canScroll()) {
                meleeAttacker.setPosition(scrollX, cameraY, facingRight);
            }
            meleeAttacker.paint(graphics);
            // Touch area (touchX-20, touchY-30, 40, 60) against the enemy's body box (x-10, y-40, 20, 40)
            if (isInsideHitbox(touchX - 20, touchY - 30, 40, 60, meleeAttacker.sprite.getX() - 10, meleeAttacker.sprite.getY() - 40, 20, 40) || canHitTarget(meleeAttacker.sprite.getX(), meleeAttacker.sprite.getY())) {
                meleeAttacker.attack(hitLanded, actionKind);
                if (hitLanded) {
                    // actionKind 1 takes its damage from the weapon table, so it gets no critical
                    // roll and does not end the turn.
                    if (actionKind == 1) {
                        meleeAttacker.damage += player.damageTable[player.weaponLevel][0];
                        GameMain.instance.entities.showDamage(meleeAttacker.sprite.getX() + 10 + scrollX, meleeAttacker.sprite.getY() - 60 + cameraY, player.damageTable[player.weaponLevel][0], 0);
                    } else {
                        endTurn();
                        // A critical hit happens when the streak reaches 6 or a random roll 0 to
                        // 99 falls under missChance. It doubles the damage, for example
                        // attackPower 25 gives 50, and uses effect 1.
                        if (hitStreak >= 6 || Math.abs(random.nextInt()) % 100 < player.missChance) {
                            damageMultiplier = 2;
                            effectType = 1;
                            attackCooldown = 5;
                            attackMode = 4;
                            attackTimer = 6;
                        } else {
                            attackMode = 2;
                            attackTimer = 6;
                        }
                        // actionKind 2 sets attackCount to 2, whether or not the hit was critical.
                        if (actionKind == 2) {
                            attackCount = 2;
                        }
                        meleeAttacker.damage += player.attackPower * damageMultiplier;
                        GameMain.instance.entities.showDamage(meleeAttacker.sprite.getX() + 10 + scrollX, meleeAttacker.sprite.getY() - 60 + cameraY, player.attackPower * damageMultiplier, effectType);
                    }
                } else {
                    playerHit = true;
                }
            }
        }
    }

    private void updateRangedAttacker() {
        // Same flow as updateMeleeAttacker, gated on bombTimer. This attacker's attack also
        // receives aimX and aimY.
        if (bombTimer > 0 && finalBoss.state == 0) {
            finalBoss.setPosition(scrollX, cameraY - 20);
            if (!GameMain.instance.entities.cleared && GameMain.instance.entities.progress > 113 && GameMain.instance.entities.progress != 116 && canScroll()) {
                finalBoss.setPosition(scrollX, facingRight);
            }
            finalBoss.paint(graphics);
            if (isInsideHitbox(touchX - 20, touchY - 30, 40, 60, finalBoss.sprite.getX() - 10, finalBoss.sprite.getY() - 40, 20, 40) || canHitTarget(finalBoss.sprite.getX(), finalBoss.sprite.getY())) {
                finalBoss.attack(aimX, aimY, hitLanded, actionKind);
                if (hitLanded) {
                    if (actionKind == 1) {
                        finalBoss.damage += player.damageTable[player.weaponLevel][0];
                        GameMain.instance.entities.showDamage(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + cameraY, player.damageTable[player.weaponLevel][0], 0);
                    } else {
                        endTurn();
                        // Same critical rule as the melee attacker: a streak of at least 6, or a
                        // roll under missChance, doubles the damage.
                        if (hitStreak >= 6 || Math.abs(random.nextInt()) % 100 < player.missChance) {
                            damageMultiplier = 2;
                            effectType = 1;
                            attackCooldown = 5;
                            attackMode = 4;
                            attackTimer = 6;
                        } else {
                            attackMode = 2;
                            attackTimer = 6;
                        }
                        if (actionKind == 2) {
                            attackCount = 2;
                        }
                        finalBoss.damage += player.attackPower * damageMultiplier;
                        GameMain.instance.entities.showDamage(finalBoss.sprite.getX() + 10 + scrollX, finalBoss.sprite.getY() - 60 + cameraY, player.attackPower * damageMultiplier, effectType);
                    }
                } else {
                    playerHit = true;
                }
            }
        }
    }

}
