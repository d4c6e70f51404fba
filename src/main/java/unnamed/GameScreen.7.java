package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements J2ME.Screen {
    public static boolean paused;
    public static int ammo;
    public static int score;
    public static int level;
    private Graphics graphics;
    private GameModel player = GameMain.instance.entities.player;
    byte phase = 0;
    boolean bossAlive;
    private byte choice;
    private int scrollX = 0;
    private int cameraY = 240;
    private int bgBaseY;
    private int timer;
    private byte mode;
    private int attackTimer;
    private int attackPhase3;
    private int attackMode = 2;
    byte cutscene = 0;
    byte stage;
    private int comboCount = 0;
    private int hitsThisTurn = 0;
    private int offsetX;
    private boolean paused2;
    private boolean finished2;
    private int lastGroundX = 0;
    private int[][] lineColors;
    private boolean cursorVisible;
    private DileiSprite[] dileiSprites;
    private FuzhirenSprite[] actors;
    private Enemy[] bullets;
    BossSprite[] bossSprites;
    Boss boss;
    private int flyerCount = 0;
    private int bomberCount = 0;
    private int bulletCount = 0;
    private int bossCount = 0;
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

    /**
     * Ends the player's turn after a melee hit: it advances comboCount and clears the per-turn hit
     * state.
     */
    private void endTurn() {
        comboCount++;
        paused2 = false;
        hitsThisTurn = 0;
    }

    /**
     * Draws and resolves hits for live bullets, meaning status 0. The array is read only up to
     * bulletCount, so the array must hold at least that many entries.
     */
    private void updateEnemies() {
        if (bulletCount > 0) {
            for (int i = 0; i < bulletCount; i++) {
                if (bullets[i].status == 0) {
                    // Sprites are placed 20 pixels above cameraY, the same offset used for the
                    // boss and minions.
                    bullets[i].updateSprite(scrollX, cameraY - 20);
                    if (canScroll()) {
                        bullets[i].update(scrollX, facingRight);
                    }
                    bullets[i].paint(graphics);
                    if (isInsideHitbox(touchX - 20, touchY - 30, 40, 60, bullets[i].sprite.getX() - 10, bullets[i].sprite.getY() - 40, 20, 40)
                            || canHitTarget(bullets[i].sprite.getX(), bullets[i].sprite.getY())) {
                        bullets[i].onHit(aimX, aimY, hitLanded, actionKind);
                        if (hitLanded) {
                            if (actionKind == 1) {
                                // In ranged mode the damage comes from the current zone's
                                // gridSizes entry instead of attack. It shows effect 0 and does
                                // not end the turn.
                                bullets[i].damage += player.gridSizes[player.currentZone][0];
                                GameMain.instance.entities.showDamage(bullets[i].sprite.getX() + 10 + scrollX, bullets[i].sprite.getY() - 60 + cameraY, player.gridSizes[player.currentZone][0], 0);
                            } else {
                                endTurn();
                                // A hit is plain (mode 2) when hitStreak is under 6 and a roll
                                // from 0 to 99 reaches player.defense. Any other case takes the
                                // doubled branch. Example: with defense 30, about 70% of rolls are
                                // plain.
                                if (hitStreak < 6 && Math.abs(random.nextInt()) % 100 >= player.defense) {
                                    attackMode = 2;
                                    attackTimer = 6;
                                } else {
                                    // damageMultiplier and effectType are only ever set here,
                                    // never reset. After one doubled hit, every later plain hit
                                    // also deals double damage and shows effect 1.
                                    damageMultiplier = 2;
                                    effectType = 1;
                                    attackCooldown = 5;
                                    attackMode = 4;
                                    attackTimer = 6;
                                }
                                if (actionKind == 2) {
                                    attackCount = 2;
                                }
                                bullets[i].damage += player.attack * damageMultiplier;
                                GameMain.instance.entities.showDamage(bullets[i].sprite.getX() + 10 + scrollX, bullets[i].sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                            }
                        } else {
                            // A touch or ranged overlap without hitLanded marks finished2 rather
                            // than dealing damage.
                            finished2 = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * The boss is dropped as soon as its status leaves 0. Cutscene 1 scripts its entrance from the
     * paused2 counter in entities, and cutscene 6 is the playable fight.
     */
    private void updateBoss() {
        if (this.boss != null) {
            if (this.boss.status != 0) {
                this.boss = null;
                return;
            }
            if (cutscene == 1) {
                if (GameMain.instance.entities.paused2 > 115) {
                    BossSprite first;
                    // Walks the boss left 2 pixels per frame until it is within 20 pixels of the
                    // first minion. At counter 116 it switches to frame 0 and sets finished, so
                    // this branch runs only once.
                    if (lastGroundX > (first = bossSprites[0]).x + 20) {
                        lastGroundX -= 2;
                        Boss target = this.boss;
                        target.frame = 1;
                    } else if (!GameMain.instance.entities.finished && GameMain.instance.entities.paused2 == 116) {
                        Boss target = this.boss;
                        target.frame = 0;
                        GameMain.instance.entities.finished = true;
                    }
                    J2ME.Actor target = this.boss;
                    int x = lastGroundX;
                    target.x = x;
                    J2ME.Actor secondTarget = this.boss;
                    BossSprite second;
                    int spriteY = (second = bossSprites[0]).y;
                    secondTarget.y = spriteY;
                    this.boss.paint(graphics);
                    this.boss.updateSprite(scrollX, cameraY - 20);
                    // At counter 123 the boss begins to leave. If the first minion cannot move to
                    // 300 + scrollX, the message is shown and the boss and all minions are
                    // cleared. Because of that, bossSprites may be null after this call.
                    if (GameMain.instance.entities.paused2 == 123 && !GameMain.instance.entities.finished) {
                        lastGroundX += 2;
                        if (this.boss.state != 3) {
                            this.boss.setState(2);
                        }
                        Boss target3 = this.boss;
                        target3.mode = 1;
                        this.boss.sprite.setFrame(1);
                        this.boss.height = 0;
                        if (!bossSprites[0].moveTo(300 + scrollX, 3)) {
                            GameMain.instance.entities.showMessage(4);
                            GameMain.instance.entities.finished = true;
                            this.boss = null;
                            bossCount = 0;
                            bossSprites = null;
                            return;
                        }
                    }
                }
            } else if (cutscene == 6) {
                this.boss.updateSprite(scrollX, cameraY - 20);
                if (canScroll()) {
                    this.boss.update(scrollX, facingRight);
                }
                this.boss.paint(graphics);
                if (isInsideHitbox(touchX - 20, touchY - 30, 40, 60, this.boss.sprite.getX() - 10, this.boss.sprite.getY() - 40, 20, 40)
                        || canHitTarget(this.boss.sprite.getX(), this.boss.sprite.getY())) {
                    Boss target = this.boss;
                    int aimXLocal = aimX;
                    int aimYLocal = aimY;
                    boolean hitFlag = hitLanded;
                    int action = actionKind;
                    boolean hitCheck = hitFlag;
                    int deltaY = aimYLocal;
                    int deltaX = aimXLocal;
                    Boss bossRef = target;
                    if (hitCheck) {
                        GameMain.instance.entities.cursorVisible = true;
                    }
                    // Knock-back, skipped once the boss is down
                    l1: {
                        if (bossRef.maxHealth <= 0) {
                            if (bossRef.retreating) {
                                break l1;
                            }
                            int bossFrame = bossRef.frame;
                            if (bossFrame == 3) {
                                break l1;
                            }
                        }
                        int state = GameMain.instance.entities.player.state;
                        int stepY = deltaY;
                        int stepX = deltaX;
                        int playerState = state;
                        int moveY = deltaY;
                        int moveX = deltaX;
                        Boss bossTarget = bossRef;
                        // Horizontal push happens only for a positive aimX. In player state 3 the
                        // boss is pushed right, but only if tile sample [1] is empty and it stays
                        // 20 pixels inside the screen width. Otherwise it is pushed left when
                        // sample [0] is empty.
                        if (moveX > 0) {
                            if (playerState == 3) {
                                if (GameMain.instance.map.sampleTiles(bossTarget.x, bossTarget.y)[1] == 0 && bossTarget.x < Hud.mapWidth - 20) {
                                    bossTarget.x += stepX;
                                }
                            } else if (GameMain.instance.map.sampleTiles(bossTarget.x, bossTarget.y)[0] == 0) {
                                // During counters 109 through 122 the left push stops at x 1856
                                // instead of 20.
                                if (GameMain.instance.entities.paused2 >= 109 && GameMain.instance.entities.paused2 <= 122) {
                                    if (bossTarget.x > 1856) {
                                        bossTarget.x -= stepX;
                                    }
                                } else if (bossTarget.x > 20) {
                                    bossTarget.x -= stepX;
                                }
                            }
                        }
                        // A positive aimY lifts the boss; negative values are ignored.
                        if (moveY > 0) {
                            bossTarget.y -= stepY;
                        }
                        if (GameMain.instance.entities.player.state == 3) {
                            if (bossRef.state != 2) {
                                bossRef.setState(bossRef.state);
                            }
                        } else if (bossRef.state != 3) {
                            bossRef.setState(bossRef.state);
                        }
                        bossRef.mode = 2;
                        bossRef.frame = 7;
                    }
                    // Hit resolution is the same as in updateEnemies, but here a return ends the
                    // method after damage is applied.
                    if (hitLanded) {
                        if (this.actionKind == 1) {
                            this.boss.damage += player.gridSizes[player.currentZone][0];
                            GameMain.instance.entities.showDamage(this.boss.sprite.getX() + 10 + scrollX, this.boss.sprite.getY() - 60 + cameraY, player.gridSizes[player.currentZone][0], 0);
                            return;
                        }
                        endTurn();
                        if (hitStreak < 6 && Math.abs(random.nextInt()) % 100 >= player.defense) {
                            attackMode = 2;
                            attackTimer = 6;
                        } else {
                            damageMultiplier = 2;
                            effectType = 1;
                            attackCooldown = 5;
                            attackMode = 4;
                            attackTimer = 6;
                        }
                        if (this.actionKind == 2) {
                            attackCount = 2;
                        }
                        this.boss.damage += player.attack * damageMultiplier;
                        GameMain.instance.entities.showDamage(this.boss.sprite.getX() + 10 + scrollX, this.boss.sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                        return;
                    }
                    finished2 = true;
                }
            }
        }
    }

    /**
     * This is the ranged check, used only when actionKind is 1. It sets hitLanded as a side effect
     * when it returns true and never clears it, so a true result can carry over to later targets.
     */
    private boolean canHitTarget(int x, int y) {
        if (actionKind == 1) {
            // Targets are accepted only for x from -40 through 360, inclusive.
            if (x >= -40 && x <= 360) {
                // The required side depends on the player's state. In state 2 the player must be
                // to the right of the target, otherwise to the left. Either way the Y values must
                // be exactly equal.
                if (player.state == 2) {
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
     * Minions move only after the entrance scene is past counter 113, outside the pause at 116,
     * before finished is set, and while canScroll allows.
     */
    private void updateMinions() {
        if (bossSprites != null && bossCount > 0) {
            for (int i = 0; i < bossCount; i++) {
                if (bossSprites[i].status == 0) {
                    bossSprites[i].updateSprite(scrollX, cameraY - 20);
                    // Drawing and hit checks still run on frames where movement is blocked.
                    if (!GameMain.instance.entities.finished && GameMain.instance.entities.paused2 > 113 && GameMain.instance.entities.paused2 != 116 && canScroll()) {
                        bossSprites[i].update(scrollX, cameraY, facingRight);
                    }
                    bossSprites[i].paint(graphics);
                    if (isInsideHitbox(touchX - 20, touchY - 30, 40, 60, bossSprites[i].sprite.getX() - 10, bossSprites[i].sprite.getY() - 40, 20, 40)
                            || canHitTarget(bossSprites[i].sprite.getX(), bossSprites[i].sprite.getY())) {
                        bossSprites[i].startAttack(aimX, aimY, hitLanded, actionKind);
                        if (hitLanded) {
                            if (actionKind == 1) {
                                bossSprites[i].damage += player.gridSizes[player.currentZone][0];
                                GameMain.instance.entities.showDamage(bossSprites[i].sprite.getX() + 10 + scrollX, bossSprites[i].sprite.getY() - 60 + cameraY, player.gridSizes[player.currentZone][0], 0);
                            } else {
                                endTurn();
                                if (hitStreak < 6 && Math.abs(random.nextInt()) % 100 >= player.defense) {
                                    attackMode = 2;
                                    attackTimer = 6;
                                } else {
                                    damageMultiplier = 2;
                                    effectType = 1;
                                    attackCooldown = 5;
                                    attackMode = 4;
                                    attackTimer = 6;
                                }
                                if (actionKind == 2) {
                                    attackCount = 2;
                                }
                                bossSprites[i].damage += player.attack * damageMultiplier;
                                GameMain.instance.entities.showDamage(bossSprites[i].sprite.getX() + 10 + scrollX, bossSprites[i].sprite.getY() - 60 + cameraY, player.attack * damageMultiplier, effectType);
                            }
                        } else {
                            finished2 = true;
                        }
                    }
                }
            }
        }
    }

    // Fixed-size box test; the size arguments are not read.
    private boolean isInsideHitbox(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // While facingRight is false nothing ever overlaps, so hits can then only come from
        // canHitTarget.
        if (!facingRight) {
            return false;
        }
        // Example: with x1 = 100, any x2 from 80 through 140 overlaps horizontally, since x2 + 20
        // >= 100 and x2 <= 140.
        if (y2 + 40 >= y1 && y2 <= y1 + 60 && x2 + 20 >= x1 && x2 <= x1 + 40) {
            return true;
        }
        return false;
    }
}
