package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tracker extends J2ME.Actor {

    private int       mode;
    private int       hitKind;
    private boolean   hitLanded;
    public Sprite     explosionSprite;
    private boolean   exploding;

    /**
     * Starts with 300 health, and the total is kept for scaling the health bar.
     */
    public Tracker() {this.health      = this.maxHealth = 300;}

    public final void update(final int cameraX, final int cameraY, boolean acting) {
        switch (this.mode) {
            case 0:
                this.sprite.setAnimation(0);
                this.timer++;

                if (this.timer > 30) {
                    this.mode = 1;
                    this.timer = 0;
                }

                // Patrol movement is skipped when the enemy is more than 20 right of, or 340 left
                // of, cameraX.
                if (this.x - cameraX < -20 || this.x - cameraX > 340)
                    break;

                switch (this.facing) {
                    case 2:
                        if (this.x > 20) {
                            if (this.animation == 0)
                                this.x -= 2;
                            else this.x -= 6;

                            // Index 0 of the sampled tiles is treated as blocking leftward
                            // movement, so a non-zero value turns the enemy around.
                            if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] != 0)
                                this.turnAround();
                        } else this.turnAround();

                        break;
                }

                break;

            case 1:
                // Falls up to 4 pixels per update until index 2 of the sampled tiles is non-zero;
                // the landing check then runs for each remaining step of the loop.
                for (int i = 0; i < 4; i++) {
                    if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
                        this.y++;
                    else {
                        if (this.hitTest(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40)) {
                            // A landing within the target box goes to state 3 when the player is not
                            // acting; acting or missing the box goes to state 2.
                            if (!acting) {
                                this.mode = 3;
                                this.animation = 1;
                            } else {
                                this.mode = 2;
                                this.animation = 0;
                            }

                            this.timer = 0;
                        } else {
                            this.mode = 2;
                            this.animation = 0;
                        }
                    }
                }

                break;
                
            case 2:
                for (int i = 0; i < 4; i++) {
                    // Rises up to 4 pixels per update while more than 80 below cameraY; it returns
                    // to state 0 once within that distance.
                    if (this.y - cameraY > 80)
                        this.y--;
                    else this.mode = 0;
                }

                break;
                
            case 3:
                this.timer++;

                // Only the exact value 20 starts the explosion, so this fires once per
                // entry into state 3.
                if (this.timer == 20)
                    this.exploding = true;

                break;
                
            case 4:
                if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] != 0) {
                    if (this.health <= 0) {
                        this.mode = 5;
                        this.timer = 0;
                    } else this.mode = 2;
                } else {
                    for (int i = 0; i < 8; i++)
                        if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
                            this.y++;

                    if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0) {
                        if (this.facing == 2) {
                            if (this.x < Hud.mapWidth - 20)
                                this.x += 2;
                        } else if (this.x > 20) this.x -= 2;
                    }
                }

                break;
                
            case 5:
                // Runs only on the first update of the death state, so questCount grows by at most
                // one per death and never past questGoal.
                if (this.timer == 0 && GameMain.instance.hud.questCount < GameMain.instance.hud.questGoal)
                    GameMain.instance.hud.questCount++;

                this.timer++;

                // After 15 updates in state 5 the enemy is removed.
                if (this.timer > 14)
                    this.status = 1;

                break;
        }

        // Pending damage drains health in steps of up to 20 per update
        if (this.damage > 0) {
            // A hit that would empty health zeroes both values and awards 120 points once, because
            // health is then no longer above 0.
            if (this.health > 0 && this.health - this.damage <= 0) {
                this.damage     = this.health = 0;
                GameMain.instance.hud.player.expGain += 120;
            }

            // Damage below 10 applies all at once; above 20 it drains 20 per update; 10 to 20
            // drains 10. Example: 35 damage goes 35 to 15 to 5 to 0 over three updates.
            if (this.damage < 10) {
                this.health -= this.damage;
                this.damage     = 0;
            } else if (this.damage > 20) {
                this.damage    -= 20;
                this.health -= 20;
            } else {
                this.damage    -= 10;
                this.health -= 10;
            }

            // Enters the death state once, without resetting the timer if it is already running.
            if (this.health <= 0 && this.mode != 5) {
                this.timer = 0;
                this.mode = 5;
            }
        }
    }

    public final void onHit(final int moveX, final int moveY, boolean landed, int kind) {
        if (landed) {
            this.hitLanded = landed;
            GameMain.instance.hud.effectPlaying = true;
        }

        this.hitKind = kind;

        // A player state of 3 turns it to facing 2 and steps it right, any other to facing 3 and
        // left; each move is held 20 from the screen edge and blocked by a non-zero tile flag.
        if (GameMain.instance.hud.player.facing == 3) {
            if (this.facing != 2)
                this.turnAround();
        } else if (this.facing != 3)
            this.turnAround();

        if (moveX > 0) {
            if (GameMain.instance.hud.player.facing == 3) {
                if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0 && this.x < Hud.mapWidth - 20)
                    this.x += 3;
            } else if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && this.x > 20)
                this.x -= 3;
        }

        if (moveY > 0)
            this.y -= 3;
    }

    /**
     * Flips between facings 2 and 3 and restarts the timer.
     */
    private void turnAround() {
        if (this.facing == 2)
            this.facing = 3;
        else this.facing = 2;

        this.timer = 0;
    }

    @Override    public final void update() {}

    @Override    public final  void paint(final Graphics g) {
        if (this.status == 0) {
            if (this.health > 0) {
                g.drawImage(GameMain.instance.hud.uiImages[13], this.sprite.getX(), this.sprite.getY() - 45, 33);
                g.setColor(255, 240, 0);
                // Bar width scales to 49 pixels, for example 150 of 300 health gives 24.
                g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 45 - 7, this.health * 49 / this.maxHealth, 3);
                Hud.drawLeftAlignedNumber(g, this.sprite.getX() + 7, this.sprite.getY() - 45 - 19, this.maxHealth);
                Hud.drawRightAlignedNumber(g, this.sprite.getX() - 2, this.sprite.getY() - 45 - 19, this.health);
                g.drawImage(Hud.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 45 - 19, 20);
            }

            if (this.exploding) {
                this.explosionSprite.paint(g, this.sprite.getX(), this.sprite.getY());
                this.explosionSprite.nextFrame();

                if (this.explosionSprite.getFrame() >= this.explosionSprite.getFrameCount() - 1) {
                    this.exploding = false;
                    this.status = 1;
                }

                if (this.explosionSprite.getFrame() == 1) {
                    if (this.hitTest(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40)) {
                        GameScreen.playerHit = true;
                        GameScreen.hitEffect = 1;
                        GameMain.instance.hud.playerHitPlaying = true;

                        if (GameMain.instance.hud.player.playerSprite.getAnimation() != 10)
                            GameMain.instance.levelScreen.setPlayerAnim(10);

                    }
                } else { GameScreen.playerHit = false; }
            } else this.sprite.paint(g);

            this.sprite.nextFrame();

            // During death the explosion is drawn 45 pixels above the sprite, in place of
            // the chase marker.
            if (this.mode == 5) {
                this.explosionSprite.paint(g, this.sprite.getX(), this.sprite.getY() - 45);
                this.explosionSprite.nextFrame();
            } else if (this.hitLanded) {
                // The marker variant depends on whether the sprite lies left of the player's screenX.
                if (this.sprite.getX() < GameMain.instance.hud.player.screenX)
                    GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, false);
                else GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, false);
            }
        }
    }
}
