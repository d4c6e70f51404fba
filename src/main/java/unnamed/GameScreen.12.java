package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
implements J2ME.Screen {
    public static boolean canStart;
    public static int ammo;
    public static int score;
    public static int level;
    private Graphics graphics;
    private Player2 player = GameMain.instance.entities.playerSprite;
    byte phase = 0;
    boolean bossAlive;
    private byte mode;
    private int scrollX = 0;
    private int cameraY = 240;
    private int touchStartX;
    private int screenWidth = 320;
    private byte introPhase;
    private byte attackPhase2;
    private byte pushDir;
    private int baseMovementSpeed;
    private int introEffectX;
    byte choice = 0;
    byte cutscene;
    private byte nextScene;
    private boolean bombPlanted;
    private int comboCount = 0;
    private int bgBaseY;
    private int hitRange = 8;
    private int baseAttackPower;
    private int attackTimer;
    private int bossX = 340;
    private boolean paused2;
    private int bonusMode = 0;
    private byte[][] tileMap;
    private EnemyType[] enemies;
    private BaopoSprite[] baopoSprites;
    private Enemy[] bullets;
    private int dropX = 0;
    private int baopoCount = 0;
    private int bulletCount = 0;
    private MessageBox currentEnemy;
    private int animPhase = -1;
    private int animFrame;
    private int comboIndex = -1;
    private Sprite[] allSprites;
    private Image[] bgImages;
    private int effectX;
    private int effectY;
    private boolean canMove = true;
    private Random random = new Random();
    private int attackCount;
    private int[][] enemySpawns = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0}, {0, 0, 0}, {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0}, {310, -20, 0}};
    private int hitStreak = 0;
    private boolean facingRight;
    private boolean canAct = true;
    private int actionKind;
    private int[] comboThresholds = new int[]{1, 3, 7, 10, 14, 18, 22, 26, 30, 35, 40, 45, 48};
    private boolean hitLanded;
    private int touchX;
    private int touchY;
    private int dustCount = 0;
    private int dustSpeed = 0;
    private int aimX;
    private int aimY;

    private void updateAnimation() {
        if (this.comboIndex >= 0 && this.comboIndex < 7) {
            this.animFrame = 0;
        } else if (this.attackCount == 2) {
            --this.attackCount;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 0, 320, 240);
        }
        switch (this.animPhase) {
            case 0: {
                // Combo hits only count while the player plays animation 24, and only on the
                // frames listed in comboThresholds.
                if (this.player.sprite.getAnimation() != 24) break;
                this.hitLanded = false;
                for (int i2 = 0; i2 < 13; ++i2) {
                    if (this.player.sprite.getFrameIndex() != this.comboThresholds[i2]) continue;
                    this.hitLanded = true;
                    // A second threshold frame reached while paused2 is still set clears
                    // comboCount rather than extending it.
                    if (this.paused2) {
                        this.comboCount = 0;
                        return;
                    }
                    this.paused2 = true;
                    break;
                }
                return;
            }
            case 2: {
                // This effect runs for 80 frames, from frame 120 up to but not including 200, and
                // blocks movement for that span.
                if (this.animFrame >= 120 && this.animFrame < 200) {
                    ++this.animFrame;
                    this.canMove = false;
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 320, 240);
                    // Each burst lands on a 50-pixel grid: x is 45, 95, 145 or 195, and y is 50 to
                    // 250. Math.abs keeps the remainder of a negative nextInt from going below
                    // zero.
                    this.allSprites[2].draw(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.allSprites[2].draw(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.allSprites[2].draw(this.graphics, 45 + Math.abs(this.random.nextInt() % 4) * 50, 50 + Math.abs(this.random.nextInt() % 5) * 50);
                    this.allSprites[2].nextFrame();
                    // A hit is registered every fourth frame of the effect, giving 20 hits over
                    // the 80 frames.
                    if (this.animFrame % 4 == 0) {
                        this.hitLanded = true;
                        if (!this.paused2) {
                            this.paused2 = true;
                        } else {
                            this.comboCount = 0;
                        }
                    }
                    GameMain.instance.entities.drawJingling(this.graphics, this.scrollX, this.cameraY);
                    GameMain.instance.entities.drawSprite(this.graphics, this.player.x, this.player.y, level, score);
                }
                // This end check runs even when animFrame is below 120. If the frame count never
                // reaches 200 here, some other code has to advance it.
                if (this.animFrame >= 200) {
                    this.facingRight = false;
                    this.animFrame = 0;
                    this.resetState();
                    return;
                }
                break;
            }
            case 3: {
                if (this.animFrame <= 8) break;
                this.allSprites[4].draw(this.graphics, this.effectX, this.effectY);
                this.allSprites[4].nextFrame();
                if (this.animFrame <= 15) break;
                this.setLastPosition(this.effectX, this.effectY);
                // Direction 3 sends the projectile right until it passes x 380. Any other
                // direction sends it left until it passes x -60. Both limits sit off the 320-pixel
                // screen.
                if (this.player.direction == 3) {
                    this.allSprites[4].setAnimation(0);
                    if (this.effectX < 380) {
                        this.effectX += 10;
                        return;
                    }
                    this.facingRight = false;
                    this.resetState();
                    return;
                }
                this.allSprites[4].setAnimation(2);
                if (this.effectX > -60) {
                    this.effectX -= 10;
                    return;
                }
                this.facingRight = false;
                this.resetState();
                return;
            }
            case 4: {
                if (this.animFrame < 10) break;
                this.hitLanded = false;
                ++this.animFrame;
                // Frames 10 to 22 show the two opening sprites, placed 40 pixels either side of
                // the effect point. From frame 23 the falling objects start.
                if (this.animFrame < 23) {
                    this.allSprites[3].draw(this.graphics, this.effectX + 40, this.effectY);
                    this.allSprites[3].nextFrame();
                    this.allSprites[6].draw(this.graphics, this.effectX - 40, this.effectY);
                    this.allSprites[6].nextFrame();
                    return;
                }
                if (this.animFrame < 65) {
                    // The first half of enemySpawns (6 entries) falls to the right and down,
                    // moving x by +7 and y by +10 each frame. The second half falls to the left.
                    for (int i3 = 0; i3 < this.enemySpawns.length / 2; ++i3) {
                        // Column 2 holds the state. 0 means still falling. 1 to 10 counts the
                        // impact frames, during which sprite 2 is drawn. Above 10 the entry is
                        // done and no longer drawn.
                        if (this.enemySpawns[i3][2] == 0) {
                            this.allSprites[1].draw(this.graphics, this.enemySpawns[i3][0], this.enemySpawns[i3][1]);
                            int[] nArray = this.enemySpawns[i3];
                            nArray[0] = nArray[0] + 7;
                            int[] nArray2 = this.enemySpawns[i3];
                            nArray2[1] = nArray2[1] + 10;
                            // An object lands once it reaches the player's y. It then records the
                            // hit position and switches to impact state.
                            if (this.enemySpawns[i3][1] >= this.player.y) {
                                this.hitLanded = true;
                                this.setLastPosition(this.enemySpawns[i3][0], this.enemySpawns[i3][1]);
                                this.enemySpawns[i3][2] = 1;
                                continue;
                            }
                        } else if (this.enemySpawns[i3][2] <= 10) {
                            int[] nArray = this.enemySpawns[i3];
                            int n2 = 2;
                            nArray[n2] = nArray[n2] + 1;
                            this.allSprites[2].draw(this.graphics, this.enemySpawns[i3][0], this.enemySpawns[i3][1]);
                            this.allSprites[2].nextFrame();
                        }
                    }
                    this.allSprites[1].nextFrame();
                    for (int i4 = this.enemySpawns.length / 2; i4 < this.enemySpawns.length; ++i4) {
                        if (this.enemySpawns[i4][2] == 0) {
                            this.allSprites[0].draw(this.graphics, this.enemySpawns[i4][0], this.enemySpawns[i4][1]);
                            int[] nArray = this.enemySpawns[i4];
                            nArray[0] = nArray[0] - 7;
                            int[] nArray3 = this.enemySpawns[i4];
                            nArray3[1] = nArray3[1] + 10;
                            if (this.enemySpawns[i4][1] >= this.player.y) {
                                this.hitLanded = true;
                                this.setLastPosition(this.enemySpawns[i4][0], this.enemySpawns[i4][1]);
                                this.enemySpawns[i4][2] = 1;
                                continue;
                            }
                        } else if (this.enemySpawns[i4][2] <= 10) {
                            int[] nArray = this.enemySpawns[i4];
                            int n3 = 2;
                            nArray[n3] = nArray[n3] + 1;
                            this.allSprites[2].draw(this.graphics, this.enemySpawns[i4][0], this.enemySpawns[i4][1]);
                            this.allSprites[2].nextFrame();
                        }
                    }
                    this.allSprites[0].nextFrame();
                    return;
                }
                this.facingRight = false;
                this.resetState();
                // The fall updates enemySpawns in place, so the starting table has to be rebuilt
                // here. This must stay identical to the field initializer, or the next run would
                // start from different positions.
                this.enemySpawns = new int[][]{{-20, 10, 0}, {10, 10, 0}, {30, 10, 0}, {-60, -50, 0}, {-30, -30, 0}, {0, 0, 0}, {220, -20, 0}, {230, 10, 0}, {260, 20, 0}, {280, -60, 0}, {270, -30, 0}, {310, -20, 0}};
                break;
            }
            case 1: {
                // This projectile appears after frame 6 and reports its position as the hit point
                // on every frame it is drawn. The case-3 projectile only does so after frame 15.
                if (this.animFrame <= 6) break;
                this.allSprites[5].draw(this.graphics, this.effectX, this.effectY);
                this.allSprites[5].nextFrame();
                this.setLastPosition(this.effectX, this.effectY);
                if (this.player.direction == 3) {
                    this.allSprites[5].setAnimation(0);
                    if (this.effectX < 380) {
                        this.effectX += 10;
                        return;
                    }
                    this.facingRight = false;
                    this.resetState();
                    return;
                }
                this.allSprites[5].setAnimation(2);
                if (this.effectX > -60) {
                    this.effectX -= 10;
                    return;
                }
                this.facingRight = false;
                this.resetState();
                return;
            }
        }
    }

    private void setLastPosition(int x, int y) {
        this.touchX = x;
        this.touchY = y;
    }

    public final void restart() {
        this.nextScene = (byte)2;
        this.bombPlanted = true;
        this.facingRight = false;
        this.resetState();
    }

    private void drawDust(Graphics g2) {
        // The trail keeps drawing after animation 25 ends, until dustSpeed has dropped back to 0.
        if (this.dustSpeed == 0 && this.player.sprite.getAnimation() != 25) {
            return;
        }
        // hitRange is widened to 12 while the trail is active and goes back to 8 once it begins to
        // fade.
        this.hitRange = 12;
        if (this.player.direction == 2) {
            for (int i2 = 0; i2 < this.dustCount; ++i2) {
                // The trail draws up to 2 images spaced dustSpeed apart. Facing direction 2 uses
                // bgImages[2] and bgImages[3] behind the sprite. The other direction uses
                // bgImages[0] and bgImages[1]. Anchor 33 is HCENTER | BOTTOM.
                g2.drawImage(this.bgImages[i2 + 2], this.player.sprite.getX() + this.dustSpeed * (i2 + 1), this.player.sprite.getY(), 33);
            }
        } else {
            for (int i3 = 0; i3 < this.dustCount; ++i3) {
                g2.drawImage(this.bgImages[i3], this.player.sprite.getX() - this.dustSpeed * (i3 + 1), this.player.sprite.getY(), 33);
            }
        }
        if (this.dustCount < 2) {
            ++this.dustCount;
        }
        if (this.player.sprite.getAnimation() == 25) {
            // dustSpeed goes up in steps of 5 to a cap of 25, and falls by 5 per frame once the
            // animation changes.
            if (this.dustSpeed < 25) {
                this.dustSpeed += 5;
            }
        } else {
            this.hitRange = 8;
            this.dustSpeed -= 5;
        }
    }

    public final void moveCamera(int direction, int mx, int my) {
        this.canAct = true;
        if (direction == 3) {
            // The map is tileMap[0].length tiles of 32 pixels. For example, 40 columns give 1280
            // pixels, so the view scrolls until scrollX reaches 957. After that the player sprite
            // moves instead, up to x 310.
            if (this.scrollX < (this.tileMap[0].length << 5) - 320 - 3) {
                this.scrollX += mx;
            } else if (this.player.x < 310) {
                this.player.x += mx;
            }
            this.aimX = mx;
        } else {
            // While entities.viewX is between 109 and 122 the map does not scroll, and the player
            // moves instead.
            if (this.scrollX > 2 && (GameMain.instance.entities.viewX < 109 || GameMain.instance.entities.viewX > 122)) {
                this.scrollX -= mx;
            } else if (this.player.x > 10) {
                this.player.x -= mx;
            }
            this.aimX = mx;
        }
        // The camera rises until cameraY reaches 1. After that the player's own y changes.
        if (this.cameraY > 1) {
            this.cameraY -= my;
            this.aimY = my;
        } else {
            this.player.y -= my;
            this.aimY = my;
        }
        this.updateTileFlags();
        // Moving into a blocked side, marked by pushDir on the right or attackPhase2 on the left,
        // cancels the action and undoes this frame's scroll. It runs after updateTileFlags so that
        // the flags are current.
        if (direction == 3 && this.pushDir != 0 || this.attackPhase2 != 0 && direction == 2) {
            this.facingRight = false;
            this.resetState();
            // More than two hits in a row, or action kind 2, set up scene 2 in the same way
            // restart does.
            if (this.hitStreak > 2 || this.actionKind == 2) {
                this.hitStreak = 0;
                this.bombPlanted = true;
                this.nextScene = (byte)2;
            }
            if (direction == 3) {
                this.scrollX -= mx;
                return;
            }
            this.scrollX += mx;
        }
    }

    private void loadPlatforms(int count) {
        // dropX is set before and after createEnemies, which suggests that call may change it. The
        // count passed in is the one that holds.
        this.dropX = count;
        this.createEnemies();
        this.dropX = count;
        for (int i2 = 0; i2 < 2; ++i2) {
            if (this.scrollX > 64) {
                this.enemies[i2].x = this.scrollX - 32 - i2 * 32;
            } else {
                // Because << binds weaker than +, this is (5 + 4*i) * 32, which puts enemy 0 at
                // 160 and enemy 1 at 288.
                this.enemies[i2].x = 5 + (i2 << 2) << 5;
            }
            this.enemies[i2].y = 256;
        }
        for (int i2 = 2; i2 < this.dropX; ++i2) {
            // Later enemies line up 32 pixels apart just off the right edge of the view. Past map
            // x 896 they use fixed spots instead: i * 96.
            if (this.scrollX + 320 < 896) {
                this.enemies[i2].x = this.scrollX + 320 + 32 * (i2 - 2);
            } else {
                this.enemies[i2].x = i2 * 3 << 5;
            }
            this.enemies[i2].y = 256;
        }
    }

    private void loadEnemies(int count) {
        this.baopoCount = count;
        this.createBaopoSprites();
        this.baopoCount = count;
        for (int i2 = 0; i2 < this.baopoCount; ++i2) {
            // Placed every 160 pixels from x 480, and (i + 3) * 5 * 32 counts from 0.
            this.baopoSprites[i2].x = (i2 + 3) * 5 << 5;
            this.baopoSprites[i2].y = 0;
        }
    }

    private void checkLevelProgress() {
        // Progress is only checked while choice is 12.
        if (this.choice != 12) {
            return;
        }
        boolean allCleared = true;
        for (int i2 = 0; i2 < this.dropX; ++i2) {
            // Status 0 means still alive. Any live platform enemy, baopo sprite or bullet object
            // blocks the next wave.
            if (this.enemies[i2].status != 0) continue;
            allCleared = false;
            break;
        }
        if (allCleared) {
            for (int i3 = 0; i3 < this.baopoCount; ++i3) {
                if (this.baopoSprites[i3].status != 0) continue;
                allCleared = false;
                break;
            }
        }
        if (allCleared) {
            for (int i4 = 0; i4 < this.bulletCount; ++i4) {
                if (this.bullets[i4].status != 0) continue;
                allCleared = false;
                break;
            }
        }
        if (allCleared) {
            // The head of the player's queue picks the next wave, and it is read without being
            // removed. Kinds 1, 4, 7 and 9 have set waves. Other nonzero kinds load nothing. An
            // empty queue or kind 0 falls through to 5 platform enemies.
            if (this.player.queue.size() > 0) {
                this.currentEnemy = (MessageBox)this.player.queue.elementAt(0);
                if (this.currentEnemy.kind != 0) {
                    if (this.currentEnemy.kind == 1) {
                        this.loadPlatforms(3);
                        this.loadEnemies(3);
                        return;
                    }
                    if (this.currentEnemy.kind == 4) {
                        this.loadPlatforms(3);
                        this.loadEnemies(2);
                        return;
                    }
                    if (this.currentEnemy.kind == 7) {
                        this.loadPlatforms(2);
                        this.loadEnemies(3);
                        return;
                    }
                    if (this.currentEnemy.kind == 9) {
                        this.bulletCount = 1;
                        this.updateRangedAttacker();
                        this.bulletCount = 1;
                        for (int i5 = 0; i5 < this.bulletCount; ++i5) {
                            this.bullets[i5].x = (i5 + 3) * 5 << 5;
                            this.bullets[i5].y = 256;
                            // The single ranged attacker starts with 5000 for both maxHealth and
                            // maxHealthTotal.
                            this.bullets[i5].maxHealth = 5000;
                            this.bullets[i5].maxHealthTotal = 5000;
                        }
                        return;
                    }
                    return;
                }
            }
            this.loadPlatforms(5);
        }
    }

    private boolean isInteractive() {
        // Input is accepted only outside bonus mode 1 and while the entity layer is not frozen.
        return this.bonusMode != 1 && !GameMain.instance.entities.frozen;
    }
}
