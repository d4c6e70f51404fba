/*
 * Drives an enemy that rises into view, patrols, drops to the ground and then uses a random melee
 * hit, a paired shell or a blast. update(cameraX, cameraY, acting) runs the mode machine once per
 * tick and drains queued damage in every mode. It also stores the camera offsets that paint uses
 * to turn the projectile's map coordinates into screen positions. paint draws the health bar,
 * sprite and projectile, moves and tests the projectile, plays the falling death once mode 6 is
 * set, and shows the hit effect flagged by onHit.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.Actor;

public final class MeleeAttacker extends Actor {

    /**
     * 0 waits, 7 rises, 1 patrols, 8 drops and picks an attack, 2 melees, 3 fires the shell and 4
     * the blast, and 6 dies. Mode 6 has no case in update; paint alone runs it.
     */
    public int mode;
    /**
     * Set by onHit; while it is true, paint draws a hit effect on this enemy each frame.
     */
    private boolean hitLanded;
    /**
     * Camera offsets from the last update call, which paint subtracts from the map-space
     * projectile position.
     */
    private int cameraX;
    private int cameraY;
    private int hitKind;
    public Sprite explosionSprite;
    public Sprite shellSprite;
    public Sprite blastSprite;
    private int patrolOffset = 0;
    private Random random = new Random();
    public boolean active = false;
    /**
     * Projectile position in map space, set at launch to the sprite's screen position plus the
     * camera.
     */
    private int shellX;
    private int shellY;
    private int shellDir;
    /**
     * Starts at 0 and grows by 1 per paint up to 8. It is also the number of pixels moved per
     * paint, and hits count only at full speed.
     */
    private int shellSpeed;
    /**
     * 0 draws two shellSprite copies; 1 draws blastSprite.
     */
    private int shellType;
    private boolean shellActive;

    public MeleeAttacker() {
        // Uses the inherited fields as current and full health and as the state timer.
        this.health = 2500;
        this.maxHealth = 2500;
        // With timer at 30, the first mode 0 tick is already past 10 and leaves at once for mode
        // 7.
        this.timer = 30;
    }

    public final void update(final int cameraX, final int cameraY, final boolean acting) {
        if (!this.active) {
            return;
        }
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        switch (this.mode) {
            case 0: {
                this.sprite.setAnimation(0);
                if (this.timer < 10) {
                    ++this.timer;
                    break;
                }
                this.timer = 0;
                // Starts with timer reset to 0 because the same field times each mode.
                this.mode = 7;
                this.animation = 0;
                break;
            }
            case 1: {
                if (this.timer < 60) {
                    ++this.timer;
                    // Outside screen x -100 to 420 the patrol timer still runs, but the enemy
                    // holds still.
                    if (this.x - cameraX >= -100 && this.x - cameraX <= 420) {
                        switch (this.facing) {
                            case 2: {
                                // patrolOffset counts the patrol distance, from 0 to 120, so patrolling
                                // is limited to a 120 px stretch.
                                if (this.x > 20 && this.patrolOffset > 0) {
                                    this.x -= 2;
                                    this.patrolOffset -= 2;
                                    if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] != 0) {
                                        this.turnAround();
                                    }
                                    break;
                                }
                                // turnAround sets timer to 0, so each turn restarts the 60-tick
                                // count. Example: from offset 120 facing 2, 60 ticks of 2 px reach
                                // offset 0 with timer at 60, and the next tick goes to mode 8.
                                this.patrolOffset = 0;
                                this.turnAround();
                                break;
                            }
                            case 3: {
                                if (this.x < Hud.mapWidth - 20 && this.patrolOffset < 120) {
                                    this.patrolOffset += 2;
                                    this.x += 2;
                                    if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 1) {
                                        this.turnAround();
                                    }
                                    break;
                                }
                                this.patrolOffset = 120;
                                this.turnAround();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Patrol is over; mode 8 drops the enemy to the ground and picks an attack.
                this.mode = 8;
                this.timer = 0;
                break;
            }
            case 2: {
                ++this.timer;
                // Cleared at the start of each melee tick, so the flag reflects this tick only.
                GameScreen.playerHit = false;
                // Melee lasts 11 ticks and can deal 8 damage on each of them. Example: facing 2
                // with the player at screen x 200, it hits for enemy screen x -79 to 299; the
                // lower end comes from this on-screen check.
                if (this.x - cameraX > -80 && this.x - cameraX < 400) {
                    final int playerX = GameMain.instance.hud.player.playerSprite.getX();
                    // Compares map-space x minus camera with the player's screen x, so reach
                    // (100 px on the side it faces) is judged in screen coordinates.
                    if ((this.x - cameraX < playerX + 100 && this.facing == 2) || (this.x - cameraX > playerX - 100 && this.facing == 3)) {
                        GameScreen.playerHit = true;
                        GameScreen.hitEffect = 1;
                        GameMain.instance.hud.playerHitPlaying = true;
                        if (GameMain.instance.hud.player.playerSprite.getAnimation() != 10) {
                            GameMain.instance.hud.player.takeDamage(8);
                        }
                    }
                }
                if (this.timer > 10) {
                    this.mode = 0;
                    this.timer = 0;
                    this.animation = 0;
                }
                break;
            }
            case 3: {
                ++this.timer;
                // Launches on tick 2 only, 80 px ahead of and 50 px above the sprite's anchor.
                // Adding the camera converts the position to map space.
                if (this.timer == 2) {
                    if (this.facing == 2) {
                        this.shellX = this.sprite.getX() + cameraX - 80;
                    }
                    else {
                        this.shellX = this.sprite.getX() + cameraX + 80;
                    }
                    this.shellY = this.sprite.getY() + cameraY - 50;
                    this.shellDir = this.facing - 2;
                    this.shellSpeed = 0;
                    this.shellActive = true;
                    this.shellType = 0;
                }
                // Ends after 41 ticks; the shell keeps flying under paint after the mode returns
                // to 0.
                if (this.timer > 40) {
                    this.mode = 0;
                    this.timer = 0;
                    this.animation = 0;
                }
                break;
            }
            case 4: {
                ++this.timer;
                // Same launch as mode 3, but 15 px ahead and 65 px up, as type 1, which paint
                // draws with blastSprite.
                if (this.timer == 2) {
                    if (this.facing == 2) {
                        this.shellX = this.sprite.getX() + cameraX - 15;
                    }
                    else {
                        this.shellX = this.sprite.getX() + cameraX + 15;
                    }
                    this.shellY = this.sprite.getY() + cameraY - 65;
                    this.shellDir = this.facing - 2;
                    this.shellSpeed = 0;
                    this.shellActive = true;
                    this.shellType = 1;
                }
                if (this.timer > 40) {
                    this.mode = 0;
                    this.timer = 0;
                    this.animation = 0;
                }
                break;
            }
            case 7: {
                // Rises up to 4 px per tick until screen y reaches 150. It then switches to patrol
                // mode 1, with timer still at 0 from mode 0.
                for (int i = 0; i < 4; ++i) {
                    if (this.y - cameraY > 150) {
                        --this.y;
                    }
                    else {
                        this.mode = 1;
                        this.animation = 0;
                    }
                }
                break;
            }
            case 8: {
                for (int i = 0; i < 4; ++i) {
                    // Drops up to 4 px per tick until probe index 2 is nonzero, then turns to the
                    // player and attacks.
                    if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0) {
                        ++this.y;
                    }
                    else {
                        // 落地后转向玩家并随机选择一种攻击方式
                        if (this.sprite.getX() <= GameMain.instance.hud.player.playerSprite.getX()) {
                            if (this.facing == 2) {
                                this.turnAround();
                            }
                        }
                        else if (this.facing == 3) {
                            this.turnAround();
                        }
                        // Math.abs keeps the result from being negative for all but
                        // Integer.MIN_VALUE; the result picks attack 0, 1 or 2, and the animation
                        // is attack plus 1.
                        final int attack = Math.abs(this.random.nextInt()) % 3;
                        this.animation = attack + 1;
                        // Attack 0 is melee mode 2, 1 is the shell mode 3 and 2 is the blast mode
                        // 4.
                        switch (attack) {
                            case 0: {
                                this.mode = 2;
                                break;
                            }
                            case 1: {
                                this.mode = 3;
                                break;
                            }
                            case 2: {
                                this.mode = 4;
                                break;
                            }
                            default:
                                break;
                        }
                        this.timer = 0;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Drains at most 20 per tick, in every mode. Example: 45 queued takes 20, then 20, then 5
        // over three ticks; exactly 20 takes 10 twice.
        if (this.damage > 0) {
            // A killing hit zeroes health at once and gives 1200 score only once, because
            // health must still be above 0.
            if (this.health > 0 && this.health - this.damage <= 0) {
                this.damage = 0;
                this.health = 0;
                GameMain.instance.hud.player.expGain += 1200;
            }
            if (this.damage < 10) {
                this.health -= this.damage;
                this.damage = 0;
            }
            else if (this.damage > 20) {
                this.damage -= 20;
                this.health -= 20;
            }
            else {
                this.damage -= 10;
                this.health -= 10;
            }
            // The mode != 6 check keeps timer from being reset on each later tick of the death.
            if (this.health <= 0 && this.mode != 6) {
                this.timer = 0;
                this.mode = 6;
            }
        }
    }

    public final void onHit(final boolean landed, final int kind) {
        if (landed) {
            // Only turns on; false leaves both hitLanded and effectPlaying as they were, while
            // hitKind always changes.
            this.hitLanded = landed;
            GameMain.instance.hud.effectPlaying = true;
        }
        this.hitKind = kind;
    }

    /**
     * Flips facing, sets the transform on every sprite animation and on shellSprite, and resets
     * timer. blastSprite is not changed here. The timer reset restarts the count of whatever mode
     * is running.
     */
    public final void turnAround() {
        if (this.facing == 2) {
            this.facing = 3;
            for (int i = 0; i < this.sprite.getAnimationCount(); ++i) {
                this.sprite.setAnimation(i);
                this.sprite.setTransform(2);
            }
            this.shellSprite.setTransform(2);
        }
        else {
            this.facing = 2;
            for (int i = 0; i < this.sprite.getAnimationCount(); ++i) {
                this.sprite.setAnimation(i);
                this.sprite.setTransform(0);
            }
            this.shellSprite.setTransform(0);
        }
        this.timer = 0;
    }

    @Override
    public final void update() {
    }

    public final void paint(final Graphics graphics) {
        if (this.status == 0) {
            // Unlike the other boss bar, this one has no on-screen check; the width is again
            // health * 86 / maxHealth.
            if (this.health > 0 && this.active) {
                graphics.drawImage(GameMain.instance.hud.uiImages[18], 140, 85, 33);
                graphics.setColor(11184810);
                graphics.fillRect(97, 69, 86, 5);
                graphics.setColor(255, 240, 0);
                graphics.fillRect(97, 69, this.health * 86 / this.maxHealth, 5);
                Hud.drawLeftAlignedNumber(graphics, 147, 56, this.maxHealth);
                Hud.drawRightAlignedNumber(graphics, 138, 56, this.health);
                graphics.drawImage(Hud.iconImages[10], 139, 56, 20);
            }
            this.sprite.paint(graphics);
            this.sprite.nextFrame();
            if (this.shellActive) {
                if (this.shellType == 0) {
                    // Subtracts the camera offsets saved by the last update to draw the map-space
                    // projectile on screen.
                    this.shellSprite.paint(graphics, this.shellX - this.cameraX, this.shellY - this.cameraY);
                    // The second copy sits 25 px lower and 25 px behind the first, relative to its
                    // flight direction.
                    if (this.shellDir == 0) {
                        this.shellSprite.paint(graphics, this.shellX - this.cameraX + 25, this.shellY - this.cameraY + 25);
                    }
                    else {
                        this.shellSprite.paint(graphics, this.shellX - this.cameraX - 25, this.shellY - this.cameraY + 25);
                    }
                    this.shellSprite.nextFrame();
                }
                else {
                    this.blastSprite.paint(graphics, this.shellX - this.cameraX, this.shellY - this.cameraY);
                    this.blastSprite.nextFrame();
                }
                // While speeding up the projectile cannot hurt. From the ninth paint on it moves 8
                // px per paint and is tested each frame. With no one-hit latch, each overlapping
                // frame deals another 20 unless the player's animation is 10.
                if (this.shellSpeed < 8) {
                    ++this.shellSpeed;
                }
                else {
                    GameScreen.playerHit = false;
                    if (Actor.hitTest(this.shellX - this.cameraX - 20, this.shellY - this.cameraY - 30, 60, 60, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40)) {
                        GameScreen.playerHit = true;
                        GameScreen.hitEffect = 1;
                        GameMain.instance.hud.playerHitPlaying = true;
                        if (GameMain.instance.hud.player.playerSprite.getAnimation() != 10) {
                            GameMain.instance.hud.player.takeDamage(20);
                        }
                    }
                }
                // The projectile ends once it passes screen x -30 or 350.
                if (this.shellDir == 0) {
                    if (this.shellX - this.cameraX > -30) {
                        this.shellX -= this.shellSpeed;
                    }
                    else {
                        this.shellActive = false;
                    }
                }
                else if (this.shellX - this.cameraX < 350) {
                    this.shellX += this.shellSpeed;
                }
                else {
                    this.shellActive = false;
                }
            }
            // The explosion follows the sprite, and y grows by 1 per paint until the sprite's
            // screen y reaches 440. Then status 1 stops this paint and updateSprite. The early
            // return skips the hit effect.
            if (this.mode == 6) {
                this.explosionSprite.paint(graphics, this.sprite.getX(), this.sprite.getY() - 25);
                this.explosionSprite.nextFrame();
                if (this.sprite.getY() < 440) {
                    ++this.y;
                    return;
                }
                this.status = 1;
                return;
            }
            if (this.hitLanded) {
                // Passes effect argument 1 when the enemy's screen x is left of the player's
                // screenX, and 0 otherwise.
                if (this.sprite.getX() < GameMain.instance.hud.player.screenX) {
                    GameMain.instance.hud.drawEffectSprite(graphics, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, false);
                    return;
                }
                GameMain.instance.hud.drawEffectSprite(graphics, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, false);
            }
        }
    }
}
