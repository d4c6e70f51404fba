/*
 * Drives one enemy on a level. updateMovement runs a state machine held in mode and paced by the
 * shared timer: wait, patrol, attack and knocked back. It then moves pending damage into health a
 * slice at a time. onHit is where the player's attacks arrive: it turns the enemy toward the
 * player, shoves or lifts it and puts it into the knocked-back state, which updateMovement
 * resolves by falling until ground is found. update steps the hurt and death animations keyed on
 * animation, marks the actor done through status and counts the kill for the quest. paint draws
 * the health bar and numbers, steps the sprite frame and overlays the hit effect chosen by
 * hitKind.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.Actor;

// 敌人演员（移动与对战）
public final class EnemyActor extends Actor {

    /**
     * Behaviour state: 0 wait, 1 patrol, 2 attack, 4 knocked back and falling, 5 dying.
     */
    private int mode;

    // 玩家的动作是否在进行中
    private boolean playerActing;

    // 是否挨了一击（paint 画出击中效果）
    private boolean hitLanded;

    // 击中它的动作种类（选择效果精灵）
    private int hitKind;

    /**
     * Set true at creation and not changed in this class; while it is false updateMovement does
     * nothing at all.
     */
    private boolean alive;

    // 是否被一击挑到空中
    private boolean airborne;

    /**
     * True only when the latest knocked-back update moved the enemy down at least one pixel;
     * cleared at the start of each such update made while the player is not acting, and read by
     * onHit.
     */
    private boolean falling;

    {
        new Random();
        alive = true;
        // health is the current health and maxHealth the full bar; both start at 300.
        health = 300;
        maxHealth = 300;
        // Starting timer at 30 means the first wait step pushes it to 31, so a new enemy starts
        // patrolling on its first update instead of standing for 30 ticks.
        timer = 30;
    }

    // 按状态机推进巡逻、攻击与下落，并结算所受伤害
    public final void updateMovement(int cameraX, boolean acting) {
        if (!alive) {
            return;
        }
        // Stored for the knocked-back state, which holds the enemy in place until the player's
        // action ends.
        playerActing = acting;
        switch (mode) {
        default:
            break;

        // Waits until timer passes 30, then starts patrol with timer back at 0, so the 60-update
        // patrol counts from zero.
        case 0:
            animation = 0;
            timer++;
            if (timer > 30) {
                timer = 0;
                mode = 1;
                animation = 1;
            }
            break;

        case 1:
            // Patrol lasts while timer is under 60, and every turnAround sets timer back to 0, so
            // each turn restarts it. Timer also advances when the enemy is outside the range
            // below, so an enemy far from the view stands still and then drops back to waiting.
            if (timer < 60) {
                timer++;
                // Patrols only when within -100 to 420 of cameraX, about a screen's width around the
                // view.
                if (x - cameraX >= -100 && x - cameraX <= 420) {
                    int playerX = GameMain.instance.hud.player.playerSprite
                            .getX();
                    // Attacks when on the player's row, within 30 pixels, and facing the player:
                    // facing 3 is right, 2 left.
                    if (GameMain.instance.hud.player.playerSprite
                            .getY() == sprite
                            .getY()
                            && sprite.getX() > playerX
                                    - 30
                            && sprite.getX() < playerX
                                    + 30
                            && ((sprite
                                    .getX() < playerX && facing == 3) || (sprite
                                    .getX() > playerX && facing == 2))) {
                        // Starting the attack at timer 0 lets case 2 run until timer reaches 4
                        // before it returns to waiting.
                        mode = 2;
                        animation = 2;
                        timer = 0;
                        break;
                    }
                    // Moves 2 pixels per update and then probes 16 pixels ahead of the new
                    // position. It reverses 20 pixels from either map edge, when the probe's third
                    // entry is 0 (the entry the knocked-back state tests for ground), or when the
                    // first entry is nonzero going left or the second is 1 going right.
                    switch (facing) {
                    case 2:
                        if (x > 20) {
                            x -= 2;
                            if (GameMain.instance.levelScreen.probeTiles(x - 16, y)[0] != 0)
                                turnAround();
                            else if (GameMain.instance.levelScreen
                                    .probeTiles(
                                            x - 16,
                                            y)[2] == 0) {
                                turnAround();
                            }
                        } else {
                            turnAround();
                        }
                        break;

                    case 3:
                        if (x < Hud.mapWidth - 20) {
                            x += 2;
                            if (GameMain.instance.levelScreen.probeTiles(x + 16, y)[1] == 1) {
                                turnAround();
                            } else if (GameMain.instance.levelScreen
                                    .probeTiles(
                                            x + 16,
                                            y)[2] == 0) {
                                turnAround();
                            }
                        } else {
                            turnAround();
                        }
                        break;
                    }
                }
            } else {
                mode = 0;
                timer = 0;
            }
            break;

        case 2:
            timer++;
            // Cleared on every attack update, so playerHit is true only for updates in which frame
            // 3 connects.
            GameScreen.playerHit = false;
            // Damage lands only on sprite frame 3. The first four hitTest values give a box 60
            // wide and 30 high starting 30 left of and 30 above the enemy's sprite position; the
            // last four give a 40 by 40 box starting 20 left of and 40 above the player's.
            if (sprite.getFrame() == 3
                    && hitTest(
                            sprite.getX() - 30,
                            sprite.getY() - 30,
                            60,
                            30,
                            GameMain.instance.hud.player.playerSprite
                                    .getX()
                                    - 20,
                            GameMain.instance.hud.player.playerSprite
                                    .getY()
                                    - 40, 40, 40)) {
                GameScreen.playerHit = true;
                GameScreen.hitEffect = 0;
                GameMain.instance.hud.playerHitPlaying = true;
                // Setting player animation 10 only when it is not already playing keeps repeated
                // hits from restarting it.
                if (GameMain.instance.hud.player.playerSprite
                        .getAnimation() != 10) {
                    GameMain.instance.levelScreen
                            .setPlayerAnim(10);
                }
            }
            if (timer > 3) {
                mode = 0;
                GameScreen.playerHit = false;
                timer = 0;
                animation = 0;
            }
            break;

        case 4:
            // While the player is still acting the enemy stays where the hit left it; falling and
            // drifting resume once the action ends.
            if (!playerActing) {
                falling = false;
                // 检查附近地块，若无地面则坠落（重力），若有则停顿或恢复移动
                if (GameMain.instance.levelScreen.probeTiles(x, y)[2] != 0) {
                    // A grounded enemy that was not lifted and still has health returns to
                    // waiting. One that was lifted or has no health enters mode 5 with animation
                    // 4, which update turns into a short recovery or into removal, depending on
                    // health.
                    if (!airborne && health > 0) {
                        timer = 0;
                        mode = 0;
                        animation = 0;
                    } else {
                        mode = 5;
                        animation = 4;
                        timer = 0;
                        airborne = false;
                    }
                } else {
                    // Drops at most 8 pixels per update and rechecks the ground before each pixel,
                    // so it stops on the first ground found.
                    for (int step = 0; step < 8; step++) {
                        if (GameMain.instance.levelScreen
                                .probeTiles(x, y)[2] == 0) {
                            y++;
                            falling = true;
                        }
                    }
                    if (GameMain.instance.levelScreen
                            .probeTiles(x, y)[0] == 0
                            && GameMain.instance.levelScreen
                                    .probeTiles(x,
                                            y)[1] == 0) {
                        // In the air it drifts 2 pixels away from the side it faces, and onHit has
                        // turned it to face the player, so a knocked enemy slides away from the
                        // player. The drift stays 20 pixels inside the map edges and happens only
                        // when both side probes are 0.
                        if (facing == 2) {
                            if (x < Hud.mapWidth - 20) {
                                x += 2;
                            }
                        } else if (x > 20) {
                            x -= 2;
                        }
                    }
                }
            }
            break;
        }
        // Pending damage reaches health at most 20 per update. Example: health 300 and damage 25
        // give health 280 and damage 5, then health 275 and damage 0 on the next update; damage
        // from 10 to 20 costs exactly 10 and leaves the rest for later.
        if (damage > 0) {
            // Lethal remaining damage is applied all at once: health is pinned at 0 and the player
            // gets 200 experience. The health > 0 test keeps the reward to a single grant.
            // Example: health 15 and damage 25 set both to 0.
            if (health > 0
                    && health - damage <= 0) {
                damage = 0;
                health = 0;
                GameMain.instance.hud.player.expGain += 200;
            }
            if (damage < 10) {
                health -= damage;
                damage = 0;
            } else if (damage > 20) {
                damage -= 20;
                health -= 20;
            } else {
                damage -= 10;
                health -= 10;
            }
            // Death always switches to mode 5 with animation 4, even during an attack or a fall.
            if (health <= 0 && mode != 5) {
                timer = 0;
                mode = 5;
                animation = 4;
            }
        }
    }

    // 被玩家的攻击击中：转向玩家，被推开或挑起，进入受击下落状态
    public final void onHit(int moveX, int moveY,
            boolean landed, int kind) {
        // hitLanded is set only here and cleared when update handles animation 4, so the effect
        // keeps showing until the hurt or death animation starts.
        if (landed) {
            hitLanded = landed;
            GameMain.instance.hud.effectPlaying = true;
        }
        // hitKind is recorded before the early returns, so even an ignored hit changes which
        // effect sprite paint shows.
        hitKind = kind;
        if (mode == 5) {
            return;
        }
        // A dead enemy on the ground or already in its death animation ignores the hit.
        if (health <= 0 && (falling || animation > 3)) {
            return;
        }
        // A player facing 3 turns the enemy to 2, and any other player facing turns it to 3, so
        // the enemy ends up facing the player; turnAround also resets timer.
        if (GameMain.instance.hud.player.facing == 3) {
            if (facing != 2) {
                turnAround();
            }
        } else if (facing != 3) {
            turnAround();
        }
        // Knockback is 3 pixels in the player's facing direction. It is blocked by the tile probe
        // on that side (second entry going right, first going left) and by the 20-pixel map
        // margins.
        if (moveX > 0) {
            if (GameMain.instance.hud.player.facing == 3) {
                if (GameMain.instance.levelScreen
                        .probeTiles(x, y)[1] == 0
                        && x < Hud.mapWidth - 20) {
                    x += 3;
                }
            } else if (GameMain.instance.levelScreen
                    .probeTiles(x, y)[0] == 0
                    && x > 20) {
                x -= 3;
            }
        }
        // Lifting sets airborne, which sends the later landing through mode 5 instead of straight
        // back to waiting.
        if (moveY > 0) {
            airborne = true;
            y -= 3;
        }
        // A hit does not break off a running attack.
        if (mode == 2) {
            return;
        }
        // From any other mode, including a second hit while already knocked back, the knocked-back
        // state starts over.
        mode = 4;
        animation = 3;
    }

    /**
     * Flips facing between 2 and 3 and applies transform 2 or 0 to every animation of the sprite.
     * Resetting timer here is what restarts a patrol after each turn.
     */
    private void turnAround() {
        if (facing == 2) {
            facing = 3;
            for (int i = 0; i < sprite
                    .getAnimationCount(); i++) {
                sprite.setAnimation(i);
                sprite.setTransform(2);
            }
        } else {
            facing = 2;
            for (int i = 0; i < sprite
                    .getAnimationCount(); i++) {
                sprite.setAnimation(i);
                sprite.setTransform(0);
            }
        }
        timer = 0;
    }

    /**
     * Called separately from updateMovement. Animation 4 is a one-update step that clears the hit
     * effect and moves on to animation 5 with timer 0.
     */
    public final void update() {
        switch (animation) {
        default:
            break;
        case 4:
            hitLanded = false;
            animation = 5;
            timer = 0;
            break;

        case 5:
            // With no health the actor gets status 1 once timer passes 5 and stops being painted;
            // each call from then on adds to questCount while it is below questGoal.
            if (health <= 0) {
                timer++;
                // Removed about six frames after death, and questCount counts kills up to questGoal.
                if (timer > 5) {
                    status = 1;
                    if (GameMain.instance.hud.questCount < GameMain.instance.hud.questGoal) {
                        GameMain.instance.hud.questCount++;
                    }
                }
                return;
            }
            // A surviving enemy holds animation 5 for four updates and then returns to waiting;
            // this is how a lifted enemy recovers after landing.
            timer++;
            if (timer >= 4) {
                timer = 0;
                animation = 0;
                mode = 0;
            }
            break;
        }
    }

    public final void paint(Graphics g) {
        // Only status 0 actors are drawn, so the status 1 set in update hides the enemy.
        if (status == 0) {
            if (health > 0) {
                g.drawImage(
                        GameMain.instance.hud.uiImages[13],
                        sprite.getX(),
                        sprite.getY() - 65,
                        33);
                g.setColor(255, 240, 0);
                // The bar width scales health to 49 pixels: 150 of 300 draws 24 pixels. Integer
                // division rounds down, so health 5 draws a zero-width bar.
                g.fillRect(
                        sprite.getX() - 24,
                        sprite.getY() - 65 - 7,
                        health * 49
                                / maxHealth, 3);
                // Current health is drawn right-aligned ending just left of the sprite centre and
                // the full value left-aligned after it, with an icon between them. Anchor 20 is
                // top-left and the earlier 33 is bottom-centre.
                Hud.drawLeftAlignedNumber(g, sprite
                        .getX() + 7, sprite
                        .getY() - 65 - 19,
                        maxHealth);
                Hud.drawRightAlignedNumber(g, sprite
                        .getX() - 2, sprite
                        .getY() - 65 - 19,
                        health);
                g.drawImage(
                        Hud.iconImages[10],
                        sprite.getX() - 1,
                        sprite.getY() - 65 - 19,
                        20);
            }
            sprite.paint(g);
            // The frame advances in paint, so animation speed follows the paint rate; the attack
            // state reads getFrame.
            sprite.nextFrame();
            if (hitLanded) {
                // The fourth drawEffectSprite argument is 1 when the enemy is left of the player's
                // screenX and 0 otherwise.
                if (sprite.getX() < GameMain.instance.hud.player.screenX) {
                    GameMain.instance.hud
                            .drawEffectSprite(g, sprite.getX(),
                                    sprite.getY() - 20,
                                    1, hitKind, true);
                } else {
                    GameMain.instance.hud
                            .drawEffectSprite(g, sprite.getX(),
                                    sprite.getY() - 20,
                                    0, hitKind, true);
                }
            }
        }
    }
}
