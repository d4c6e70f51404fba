/*
 * Drives a boss through a mode-numbered state machine. update(cameraX, acting) runs once per tick
 * to walk, dash, fire a shell, take knockback and drain queued damage. paint draws the health bar,
 * the sprite and the shell, and it also advances frames and moves the shell. turnAround is the
 * common way out of walking and dashing and resets mode and timer. The inherited timer times each
 * mode in turn, and the no-argument update plays the death once mode 3 has set animation 8. update
 * does nothing until active is set.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.Actor;

public final class Boss extends Actor {
    
    /**
     * While false, update returns at once and paint skips the health bar.
     */
    public boolean active;
    /**
     * When true, standing mode 0 goes to wind-up mode 5 and then the dash; when false it goes to
     * walking mode 1. turnAround also reads it to choose mode 7 or mode 0.
     */
    public boolean shooting;
    public Sprite shellSprite;
    /**
     * 0 stands and falls, 1 walks, 5 winds up, 6 dashes, 7 winds up the shell, 4 fires it, 2 takes
     * knockback and damage, and 3 waits for the death animation. Any other value does nothing in
     * update.
     */
    public int mode;

    private Random random;

    /**
     * 0 when the shell flies left (facing 2), 1 when it flies right; it is computed as facing
     * minus 2.
     */
    private int shellDir;
    /**
     * -1 means no shell. 0 means a shell is in flight, and mode 4 cannot fire another until paint
     * sets this back to -1.
     */
    private int shellState;
    /**
     * Screen coordinates taken from the sprite position, not map x, so camera movement does not
     * shift the shell.
     */
    private int shellX;
    private int shellY;
    private int shellFrame;
    /**
     * Trail effect position, 15 px beyond the shell's start on the side it flies toward.
     */
    private int shellTrailX;
    /**
     * Latches after the first hit, so one shell damages the player at most once.
     */
    private boolean shellHit;
    private boolean playerActing;
    /**
     * Rolled when a dash starts; values below 5 let the dash turn back near the player.
     */
    private int dashRoll;
    /**
     * True while knockback is moving the boss down; it is cleared at the start of each knockback
     * tick.
     */
    public boolean falling;

    public Boss() {
        this.shooting = false;
        this.active = false;
        this.random = new Random();
        this.shellState = -1;
        this.health = 3000;
        this.maxHealth = 3000;
    }

    public final void update(final int cameraX, final boolean acting) {
        if (!this.active) {
            return;
        }
        this.playerActing = acting;
        switch (this.mode) {
            case 1:
            case 6: {
                // Walk and dash share the 60-tick limit. A dash arrives from mode 5 with timer
                // already at 4, so it moves for at most 56 ticks and a walk for 60. Any turnAround
                // ends either one early, because it resets mode.
                if (this.timer < 60) {
                    ++this.timer;
                    // Outside sprite-space x -40 to 360 the timer still runs, but the boss does
                    // not move.
                    if (this.x - cameraX < -40 || this.x - cameraX > 360) {
                        break;
                    }
                    switch (this.facing) {
                        case 2: {
                            // Turns at the map edge, at a blocked probe index (0 going left, 1
                            // going right), or where probe index 2, which mode 0 treats as nothing
                            // below, is 0 at 10 px ahead.
                            if (this.x <= 20) {
                                this.turnAround(this.facing);
                                break;
                            }
                            if (this.mode == 1) {
                                this.x -= 2;
                            }
                            else {
                                this.x -= 10;
                            }
                            // Also checks the sprite's screen x, so the boss turns 20 px from the
                            // screen's left edge even when map x is larger.
                            if (this.sprite.getX() < 20) {
                                this.turnAround(this.facing);
                                break;
                            }
                            if (GameMain.instance.levelScreen.probeTiles(this.x - 10, this.y)[0] == 1) {
                                this.turnAround(this.facing);
                                break;
                            }
                            if (GameMain.instance.levelScreen.probeTiles(this.x - 10, this.y)[2] == 0) {
                                this.turnAround(this.facing);
                                break;
                            }
                            // A dash ends early once it is 120 px past the player if the random
                            // dashRoll is below 5, so about half of dashes turn back at the
                            // player.
                            if (this.mode == 6 && this.dashRoll < 5 && this.sprite.getX() < GameMain.instance.hud.player.playerSprite.getX() - 120) {
                                this.turnAround(this.facing);
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (this.x >= Hud.mapWidth - 20) {
                                this.turnAround(this.facing);
                                break;
                            }
                            if (this.mode == 1) {
                                this.x += 2;
                            }
                            else {
                                this.x += 10;
                            }
                            if (GameMain.instance.levelScreen.probeTiles(this.x + 10, this.y)[1] == 1) {
                                this.turnAround(this.facing);
                                break;
                            }
                            if (GameMain.instance.levelScreen.probeTiles(this.x + 10, this.y)[2] == 0) {
                                this.turnAround(this.facing);
                                break;
                            }
                            if (this.mode == 6 && this.dashRoll < 5 && this.sprite.getX() > GameMain.instance.hud.player.playerSprite.getX() + 120) {
                                this.turnAround(this.facing);
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // After the full 60 ticks, a walk returns to standing mode 0 and a dash goes to
                // shell wind-up mode 7.
                if (this.mode == 1) {
                    this.mode = 0;
                    this.animation = 0;
                }
                else {
                    this.mode = 7;
                    this.animation = 5;
                }
                this.timer = 0;
                break;
            }
            case 0: {
                if (this.shooting) {
                    this.animation = 2;
                }
                else {
                    this.animation = 0;
                }
                // Drops up to 8 px per tick while nothing is below. Each pixel fallen restarts the
                // stand count, so the boss must be grounded for 20 ticks before it acts.
                for (int i = 0; i < 8; ++i) {
                    if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0) {
                        ++this.y;
                        this.timer = 0;
                    }
                }
                if (this.timer < 20) {
                    ++this.timer;
                    break;
                }
                this.timer = 0;
                if (this.shooting) {
                    this.mode = 5;
                    this.animation = 3;
                    break;
                }
                this.mode = 1;
                this.animation = 1;
                break;
            }
            case 5: {
                ++this.timer;
                if (this.timer >= 4) {
                    // timer is not reset here, so the dash starts counting from 4.
                    this.mode = 6;
                    // Gives 0 to 9, except that Integer.MIN_VALUE stays negative after Math.abs
                    // and gives -8, which also counts as below 5.
                    this.dashRoll = Math.abs(this.random.nextInt()) % 10;
                    this.animation = 4;
                    break;
                }
                break;
            }
            case 4: {
                ++this.timer;
                // Fires only on the first tick and only when no shell is in flight. While an old
                // shell is still out, this mode plays without launching a new one.
                if (this.timer == 1 && this.shellState == -1) {
                    this.shellState = 0;
                    this.shellFrame = 0;
                    this.shellHit = false;
                    this.shellDir = this.facing - 2;
                    if (this.shellDir == 0) {
                        this.shellSprite.setTransform(2);
                        this.shellX = this.sprite.getX() - 45;
                        this.shellTrailX = this.shellX - 15;
                        // updateSprite adds offsetX to the drawn x, shifting the boss 10 px away
                        // from the shell side while firing. The shift is cleared when the mode
                        // ends.
                        this.offsetX = 10;
                    }
                    else {
                        this.shellSprite.setTransform(0);
                        this.shellX = this.sprite.getX() + 45;
                        this.shellTrailX = this.shellX + 15;
                        this.offsetX = -10;
                    }
                    this.shellY = this.sprite.getY() - 50;
                }
                // After 31 ticks the boss stands again with animation 2, the same one mode 0 uses
                // while shooting.
                if (this.timer > 30) {
                    this.timer = 0;
                    this.mode = 0;
                    this.offsetX = 0;
                    this.animation = 2;
                    break;
                }
                break;
            }
            case 7: {
                ++this.timer;
                if (this.timer >= 4) {
                    this.timer = 0;
                    this.mode = 4;
                    this.animation = 6;
                    break;
                }
                break;
            }
            case 2: {
                // Knockback moves only while playerActing is false; damage still counts either
                // way.
                if (!this.playerActing) {
                    this.falling = false;
                    // Once on ground, knockback ends. With health at 0 or below it starts the
                    // death (mode 3, animation 8); otherwise it returns to mode 0 without
                    // resetting timer.
                    if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] != 0) {
                        if (this.health <= 0) {
                            this.mode = 3;
                            this.animation = 8;
                            this.timer = 0;
                        }
                        else {
                            this.mode = 0;
                        }
                    }
                    else {
                        for (int i = 0; i < 8; ++i) {
                            if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0) {
                                ++this.y;
                                this.falling = true;
                            }
                        }
                        if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0) {
                            // Pushes 2 px against the facing: facing 2 moves right, and facing 3
                            // moves left. During story steps 109 to 122 the left limit is map x
                            // 1856 instead of 20.
                            if (this.facing == 2) {
                                if (this.x < Hud.mapWidth - 20) {
                                    this.x += 2;
                                }
                            }
                            else if (GameMain.instance.hud.storyStep >= 109 && GameMain.instance.hud.storyStep <= 122) {
                                if (this.x > 1856) {
                                    this.x -= 2;
                                }
                            }
                            else if (this.x > 20) {
                                this.x -= 2;
                            }
                        }
                    }
                }
                // Queued damage drains only in this mode, at most 40 per tick. Example: 100 queued
                // takes 40, then 40, then the last 20, over three ticks.
                if (this.damage > 0) {
                    // A hit that would bring health to 0 or below zeroes it at once and adds 800
                    // expGain. Health must still be above 0 for this, so it happens once.
                    if (this.health > 0 && this.health - this.damage <= 0) {
                        this.damage = 0;
                        this.health = 0;
                        GameMain.instance.hud.player.expGain += 800;
                    }
                    if (this.damage < 20) {
                        this.health -= this.damage;
                        this.damage = 0;
                        break;
                    }
                    if (this.damage > 40) {
                        this.damage -= 40;
                        this.health -= 40;
                        break;
                    }
                    this.damage -= 20;
                    this.health -= 20;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Takes the facing to turn from, not the one to turn to; callers pass the current facing.
     */
    public final void turnAround(final int fromFacing) {
        // Selects each animation in turn so that every one of them gets the new transform.
        if (fromFacing == 2) {
            this.facing = 3;
            for (int i = 0; i < this.sprite.getAnimationCount(); ++i) {
                this.sprite.setAnimation(i);
                this.sprite.setTransform(2);
            }
        }
        else {
            this.facing = 2;
            for (int j = 0; j < this.sprite.getAnimationCount(); ++j) {
                this.sprite.setAnimation(j);
                this.sprite.setTransform(0);
            }
        }
        // Ends any walk or dash. A shooting boss goes to shell wind-up mode 7; otherwise it goes
        // to standing mode 0. Either way timer restarts at 0.
        if (this.shooting) {
            this.mode = 7;
            this.animation = 5;
        }
        else {
            this.mode = 0;
            this.animation = 0;
        }
        this.timer = 0;
    }

    @Override
    public final void update() {
        // Runs at the end of each animation: animation 8 goes on to animation 9, then after 20 more ends
        // status.
        switch (this.animation) {
            case 8: {
                this.animation = 9;
                this.timer = 0;
                break;
            }
            case 9: {
                ++this.timer;
                if (this.timer > 20) {
                    // With status 1, both updateSprite and paint skip this boss.
                    this.status = 1;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void paint(final Graphics graphics) {
        if (this.status == 0) {
            // The bar needs health, active and a sprite x between -40 and 360. Its yellow width is
            // health * 86 / maxHealth, so 1500 of 3000 gives 43 px.
            if (this.health > 0 && this.sprite.getX() > -40 && this.sprite.getX() < 360 && this.active) {
                graphics.drawImage(GameMain.instance.hud.uiImages[18], 140, 85, 33);
                graphics.setColor(11184810);
                graphics.fillRect(97, 69, 86, 5);
                graphics.setColor(255, 240, 0);
                graphics.fillRect(97, 69, this.health * 86 / this.maxHealth, 5);
                Hud.drawLeftAlignedNumber(graphics, 147, 56, this.maxHealth);
                Hud.drawRightAlignedNumber(graphics, 138, 56, this.health);
                graphics.drawImage(Hud.iconImages[10], 139, 56, 20);
            }
            // 死亡动画期间闪烁显示
            if (this.animation != 9 || (this.timer % 2 == 0 && this.health <= 0 && this.animation == 9)) {
                this.sprite.paint(graphics);
            }
            // Frames stop advancing while the dialogue at story step 21 is shown, which holds the
            // boss on its current frame.
            if (!GameMain.instance.hud.dialogueShown || GameMain.instance.hud.storyStep != 21) {
                this.sprite.nextFrame();
            }
            // paint, not update, moves the shell, so it travels 10 px per painted frame.
            if (this.shellState >= 0) {
                this.shellSprite.paint(graphics, this.shellX, this.shellY);
                this.shellSprite.nextFrame();
                ++this.shellFrame;
                // shellFrame is incremented before this check, so the trail shows for frames 1 to
                // 6.
                if (this.shellFrame < 7) {
                    GameMain.instance.hud.effectSprites[2].paint(graphics, this.shellTrailX, this.shellY);
                    GameMain.instance.hud.effectSprites[2].nextFrame();
                }
                // The shell box is 60 by 30 at (shellX-30, shellY-30). The player box is 40 by 40
                // with its top 100 px above the player sprite's y. Player animation 10 takes no
                // damage but still sets the hit flags.
                if (!this.shellHit && Actor.hitTest(this.shellX - 30, this.shellY - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 100, 40, 40)) {
                    GameScreen.playerHit = true;
                    this.shellHit = true;
                    GameMain.instance.hud.playerHitPlaying = true;
                    if (GameMain.instance.hud.player.playerSprite.getAnimation() != 10) {
                        GameMain.instance.hud.player.takeDamage(20);
                    }
                }
                else {
                    // Every frame without a new hit clears the shared flag, including frames after
                    // this shell has already hit.
                    GameScreen.playerHit = false;
                }
                // The shell ends once it passes screen x -40 or 360; shellState -1 then lets mode
                // 4 fire again.
                if (this.shellDir == 0) {
                    if (this.shellX >= -40) {
                        this.shellX -= 10;
                    }
                    else {
                        this.shellState = -1;
                    }
                }
                else if (this.shellX < 360) {
                    this.shellX += 10;
                }
                else {
                    this.shellState = -1;
                }
            }
        }
    }
}
