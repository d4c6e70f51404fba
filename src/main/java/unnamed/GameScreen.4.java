package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame player controller: reads the attack state, then moveState, then walks the player one
 * pixel at a time against the tile map. All positions split into a scroll part (scrollX, cameraY)
 * and a screen part (player.screenX/screenY); their sum is the world position.
 */
public final class GameScreen implements J2ME.Screen {
    public static boolean active;
    public static int idleAnimation;
    public static int offsetX;
    public static int offsetY;
    private Graphics graphics;
    private Player2 player = GameMain.instance.entities.playerSprite;
    byte chapter = 0;
    private int tick;
    boolean ready;
    private byte groundTile;
    private int scrollX = 0;
    private int cameraY = 240;
    private int bannerX;
    private int bannerX2 = 320;
    private int pendingShift;
    private byte tileBelow;
    private byte tileAbove;
    private byte tileLeft;
    private byte tileRight;
    private byte ledgeLeft;
    private byte ledgeRight;
    private byte currentTile;
    private int fireDelay;
    private int delay;
    private int fireRate = 2;
    byte levelIndex = 0;
    byte areaIndex;
    // 0 idle, 1 rising, 2 falling, 3 walking left, 4 walking right
    private byte moveState;
    private byte pendingMove;
    private boolean jumping;
    private boolean transitioning;
    private boolean exitReached;
    private boolean doorEntered;
    private byte transitionTimer;
    private byte doorDirection;
    private int hitTimer = 0;
    private int points = 0;
    private boolean climbing;
    /**
     * Read from the end backwards: jumpStep starts at the last index, so a jump rises 15, 13, 11
     * ... pixels per frame and stalls at 0 before the fall begins.
     */
    private int[] jumpSpeeds = {0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15};
    private int jumpStep;
    private int velocityX;
    private int velocityY;
    private int walkSpeed = 8;
    private int savedScrollX;
    private int savedScrollY;
    private int savedPlayerX;
    private int savedPlayerY;
    private int counter;
    private int bossX = 340;
    private int farLayerX;
    private int farLayerX2 = 320;
    private boolean hitActive;
    boolean enemiesRemaining = true;
    private boolean keyHeld;
    private int targetY;
    private int groundY = 190;
    private boolean ladderDone;
    private int climbOffset;
    public boolean finished;
    private boolean loaded;
    private byte[][] tileMap;
    private Enemy[] enemies;
    private GameObject[] objects;
    private int objectCount = 0;
    private Image background;
    private Sprite pistolFlash;
    private Sprite shotgunFlash;
    private boolean flashVisible;
    private int flashType;
    private int skillId = -1;
    private int flashStep;
    private int skillTimer;
    private int energy = -1;
    private int skillX;
    private int skillY;
    private boolean skillReady = true;
    private int comboIndex = 0;
    private long currentTime;
    private long lastAttackTime;
    private boolean attacking;
    private boolean comboQueued;
    private boolean dashing = true;
    private boolean attackQueued;
    private int attackType;
    /**
     * Sprite frame, per combo step, on which the hit lands; indexed by comboIndex, which is kept
     * within 0..6 to match the seven entries.
     */
    private int[] comboHitFrames = {2, 7, 7, 5, 3, 5, 1};
    private boolean hitFrame;
    private int damageMultiplier = 1;
    private int effectX;
    private int effectY;
    private int skillOffsetX = 0;
    private int skillOffsetY = 0;
    private int aimX;
    private int aimY;

    /**
     * Order matters here: attacks may change moveState or set jumping, and the movement branch
     * below reads the result in the same call.
     */
    private void updatePlayer() {
        if (attacking) {
            // For ranged attacks the animation ending is the only exit, unless ammo runs out
            // first.
            if (!comboQueued && player.sprite.animationDone && attackType == 1) {
                endAction();
                attacking = false;
                flashVisible = false;
            }
            switch (attackType) {
                case 0:
                    {
                        damageMultiplier = 1;
                        dashing = false;
                        // lastAttackTime is set only when a melee chain ends; a new attack within
                        // 400 ms of that moves on to the next combo step, anything slower starts
                        // the chain over at 0. The time is cleared so the check runs once per new
                        // attack.
                        if (lastAttackTime > 0L) {
                            if (currentTime - lastAttackTime < 400L) {
                                comboIndex++;
                                if (comboIndex > 6) {
                                    comboIndex = 0;
                                }
                            } else {
                                comboIndex = 0;
                            }
                            lastAttackTime = 0L;
                        }
                        // Re-hitting on the hit frame while a hit is already live resets hitTimer
                        // instead of starting a second hit.
                        if (comboHitFrames[comboIndex] == player.sprite.getFrame()) {
                            hitFrame = true;
                            if (!hitActive) {
                                hitActive = true;
                            } else {
                                hitTimer = 0;
                            }
                        } else {
                            hitFrame = false;
                        }
                        // Combo step n plays animation 17 + n, so steps 0..6 use animations
                        // 17..23.
                        setAnimation(comboIndex + 17);
                        int frameId;
                        // Frame ids 63..75 are the frames that shift the aim; on all other frames
                        // the aim offset is cleared.
                        if ((frameId = player.sprite.getFrameId()) > 62 && frameId < 76) {
                            setAim(player.facing, 3, 2);
                        } else {
                            aimX = 0;
                            aimY = 0;
                        }
                        if (player.facing == 2) {
                            setEffectPosition(player.sprite.getX() - 20, player.sprite.getY() - 20);
                        } else {
                            setEffectPosition(player.sprite.getX() + 20, player.sprite.getY() - 20);
                        }
                        if (player.sprite.animationDone) {
                            if (comboQueued || attackQueued) {
                                comboIndex++;
                            }
                            // The chain stops when nothing is queued or all seven steps are used.
                            // If it stops past step 2, the player drops into the falling state,
                            // which gives later combo steps an airborne finish.
                            if (!attackQueued && !comboQueued || comboIndex > 6) {
                                lastAttackTime = System.currentTimeMillis();
                                attacking = false;
                                endAction();
                                if (comboIndex > 2) {
                                    comboIndex = 0;
                                    moveState = 2;
                                    jumping = true;
                                }
                                if (comboIndex > 6) {
                                    comboQueued = false;
                                }
                            }
                            attackQueued = false;
                        }
                        break;
                    }
                case 1:
                    {
                        switch (player.weaponType) {
                            case 0:
                            case 1:
                            case 2:
                                flashVisible = true;
                                flashType = 0;
                                // With no ammo the attack is cancelled before the animation or
                                // flash is set up, so an empty gun shows nothing.
                                if (player.ammo <= 0) {
                                    endAction();
                                    attacking = false;
                                    break;
                                }
                                fireRate = 2;
                                fireDelay = 6;
                                if (pistolFlash == null) {
                                    // Created on first use and then kept for the rest of the
                                    // screen's life.
                                    pistolFlash = new Sprite("/sprite/shouqianghuohua.sprite", "/sprite/shouqianghuohua.png");
                                    pistolFlash.setLooping(true);
                                }
                                setAnimation(12);
                                // One round is spent per pass through frame 6, the shot frame of
                                // animation 12; the cheat flag skips the decrement only, and the
                                // hit still counts.
                                if (player.sprite.getFrame() == 6) {
                                    if (!GameMain.instance.entities.infinitePistolAmmo) {
                                        player.ammo--;
                                    }
                                    hitFrame = true;
                                }
                                if (player.facing == 2) {
                                    effectX = player.sprite.getX() - 10 * flashStep;
                                } else {
                                    effectX = player.sprite.getX() + 10 * flashStep;
                                }
                                // flashStep runs 0..12 and wraps, pushing the flash out to 120 px
                                // in the facing direction before it jumps back to the muzzle.
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                effectY = player.sprite.getY();
                                break;
                            case 3:
                            case 4:
                            case 5:
                                fireRate = 2;
                                fireDelay = 6;
                                flashVisible = true;
                                flashType = 1;
                                if (shotgunFlash == null) {
                                    shotgunFlash = new Sprite("/sprite/sandanqianghuohua.sprite", "/sprite/sandanqianghuohua.png");
                                    shotgunFlash.setLooping(true);
                                }
                                // Unlike the pistol branch, the flash sprite is loaded before the
                                // ammo check, so an empty shotgun still keeps it loaded.
                                if (player.ammo <= 0) {
                                    endAction();
                                    attacking = false;
                                    break;
                                }
                                setAnimation(13);
                                if (player.sprite.getFrame() == 14) {
                                    if (!GameMain.instance.entities.infiniteShotgunAmmo) {
                                        player.ammo--;
                                    }
                                    hitFrame = true;
                                }
                                if (player.facing == 2) {
                                    effectX = player.sprite.getX() - 10 * flashStep;
                                } else {
                                    effectX = player.sprite.getX() + 10 * flashStep;
                                }
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                effectY = player.sprite.getY();
                                break;
                            case 6:
                            case 7:
                                fireRate = 2;
                                fireDelay = 6;
                                setAnimation(14);
                                // Rifle-type weapons 6 and 7 fire on every even frame, so one
                                // animation spends several rounds. This branch has no ammo check
                                // before it.
                                if (player.sprite.getFrame() % 2 == 0) {
                                    if (!GameMain.instance.entities.infiniteRifleAmmo) {
                                        player.ammo--;
                                    }
                                    hitFrame = true;
                                }
                                if (player.facing == 2) {
                                    effectX = player.sprite.getX() - 10 * flashStep;
                                } else {
                                    effectX = player.sprite.getX() + 10 * flashStep;
                                }
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                effectY = player.sprite.getY();
                                break;
                            case 8:
                                fireRate = 2;
                                fireDelay = 6;
                                if (player.ammo <= 0) {
                                    endAction();
                                    attacking = false;
                                    hitFrame = true;
                                    break;
                                }
                                setAnimation(15);
                                // Weapon 8 spends ammo on even frames but never sets hitFrame
                                // while firing.
                                if (player.sprite.getFrame() % 2 == 0 && !GameMain.instance.entities.infiniteRifleAmmo) {
                                    player.ammo--;
                                }
                                if (player.facing == 2) {
                                    effectX = player.sprite.getX() - 10 * flashStep;
                                } else {
                                    effectX = player.sprite.getX() + 10 * flashStep;
                                }
                                if (flashStep < 12) {
                                    flashStep++;
                                } else {
                                    flashStep = 0;
                                }
                                effectY = player.sprite.getY();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 2:
                    {
                        // Skills need at least 7 energy; with less, all skill progress is reset so
                        // a later try starts from the beginning.
                        if (energy < 7) {
                            skillReady = false;
                            skillOffsetX = 0;
                            skillOffsetY = 0;
                            skillTimer = 0;
                            break;
                        }
                        // Skill hits deal double damage.
                        damageMultiplier = 2;
                        skillReady = true;
                        switch (skillId) {
                            case 0:
                                {
                                    if (player.facing == 2) {
                                        setEffectPosition(player.sprite.getX() - 20, player.sprite.getY() - 20);
                                    } else {
                                        setEffectPosition(player.sprite.getX() + 20, player.sprite.getY() - 20);
                                    }
                                    // Holding the key skips the rest of the dash. skillTimer goes
                                    // up by 8 per frame up to 120, so an uninterrupted dash lasts
                                    // 15 frames.
                                    if (skillTimer < 120 && keyHeld) {
                                        skillTimer = 120;
                                    }
                                    if (skillTimer < 120) {
                                        skillTimer += 8;
                                        dashing = true;
                                        if (player.facing == 2) {
                                            // -3 and -4 seem to drive the dash left or right; 1000
                                            // is passed whenever movement is to stop.
                                            setAction(-3);
                                        } else {
                                            setAction(-4);
                                        }
                                        setAnimation(25);
                                        break;
                                    }
                                    walkSpeed = 8;
                                    // Between 120 and 127 the key decides between the follow-up
                                    // animation 24 and an early stop. After 127 this block no
                                    // longer runs, and the skill ends only when animation 24
                                    // finishes.
                                    if (skillTimer < 128) {
                                        if (!keyHeld) {
                                            attacking = false;
                                            endAction();
                                            setAction(1000);
                                            break;
                                        }
                                        setAction(1000);
                                        setAnimation(24);
                                    }
                                    int frameId;
                                    if ((frameId = player.sprite.getFrameId()) > 62 && frameId < 76) {
                                        setAim(player.facing, 3, 2);
                                    } else {
                                        aimX = 0;
                                        aimY = 0;
                                    }
                                    if (player.sprite.getAnimation() == 24 && player.sprite.animationDone) {
                                        attacking = false;
                                        endAction();
                                        moveState = 2;
                                    }
                                    break;
                                }
                            case 1:
                                dashing = false;
                                // Frames 1..9 are wind-up. skillX/Y are fixed once, on the first
                                // frame, 40 px ahead and 20 px above the player; after that a hit
                                // lands every 4th tick with no upper limit.
                                if (skillTimer < 10) {
                                    setAnimation(18);
                                    skillTimer++;
                                    if (skillTimer == 1) {
                                        if (player.facing == 3) {
                                            skillX = player.screenX + 40;
                                        } else {
                                            skillX = player.screenX - 40;
                                        }
                                        skillY = player.screenY - 20;
                                    }
                                    break;
                                }
                                skillTimer++;
                                hitFrame = false;
                                if (skillTimer % 4 == 0) {
                                    hitFrame = true;
                                    if (!hitActive) {
                                        hitActive = true;
                                    } else {
                                        hitTimer = 0;
                                    }
                                }
                                setAnimation(idleAnimation);
                                break;
                            case 2:
                                if (player.facing == 2) {
                                    setEffectPosition(player.sprite.getX() - 20, player.sprite.getY() - 20);
                                } else {
                                    setEffectPosition(player.sprite.getX() + 20, player.sprite.getY() - 20);
                                }
                                if (skillTimer < 120 && keyHeld) {
                                    skillTimer = 120;
                                }
                                if (skillTimer < 120) {
                                    skillTimer += 8;
                                    dashing = true;
                                    if (player.facing == 2) {
                                        setAction(-3);
                                    } else {
                                        setAction(-4);
                                    }
                                    setAnimation(25);
                                    break;
                                }
                                setAnimation(idleAnimation);
                                setAction(1000);
                                break;
                            case 3:
                                dashing = false;
                                // Unlike skill 1, the effect position follows the player for the
                                // whole 11-frame wind-up. Animation 19 plays until tick 21, and
                                // hits keep landing every 4th tick after that.
                                if (skillTimer < 11) {
                                    skillTimer++;
                                    setAnimation(18);
                                    if (player.facing == 3) {
                                        skillX = player.screenX + 40;
                                    } else {
                                        skillX = player.screenX - 40;
                                    }
                                    skillY = player.screenY - 20;
                                    break;
                                }
                                if (skillTimer < 21) {
                                    skillTimer++;
                                    setAnimation(19);
                                } else {
                                    setAnimation(idleAnimation);
                                }
                                hitFrame = false;
                                if (skillTimer % 4 == 0) {
                                    hitFrame = true;
                                    if (!hitActive) {
                                        hitActive = true;
                                    } else {
                                        hitTimer = 0;
                                    }
                                }
                                break;
                            case 4:
                                dashing = false;
                                // Skill 4 only plays animation 26 for 10 frames and then leaves
                                // the effect point 20 px below the player.
                                if (skillTimer < 10) {
                                    skillTimer++;
                                    setAnimation(26);
                                    if (skillTimer == 10) {
                                        skillX = player.screenX;
                                        skillY = player.screenY + 20;
                                        setAnimation(idleAnimation);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        // The stage-clear checks run only while standing and not attacking, so a clear never fires
        // in the middle of a jump or a combo.
        if (moveState == 0 && !attacking) {
            if ((GameMain.instance.entities.sceneId == 22 || GameMain.instance.entities.sceneId == 106) && !GameMain.instance.entities.dialogOpen
                    && !GameMain.instance.entities.cutscenePlaying && GameMain.instance.entities.killCount == 1) {
                GameMain.instance.entities.stageCleared = true;
                attacking = false;
            }
            if (!GameMain.instance.entities.stageCleared && GameMain.instance.entities.sceneId == 33 && GameMain.instance.entities.waveActive
                    && GameMain.instance.entities.killTarget - GameMain.instance.entities.killCount == 0) {
                GameMain.instance.entities.stageCleared = true;
                GameMain.instance.entities.waveActive = false;
                attacking = false;
                savedScrollX = scrollX;
                savedScrollY = cameraY;
                savedPlayerX = player.screenX;
                savedPlayerY = player.screenY;
            }
            if (GameMain.instance.entities.sceneId == 21 && !attacking && !GameMain.instance.entities.dialogOpen
                    && !GameMain.instance.entities.cutscenePlaying) {
                int enemyLeft = 0;
                int index = 0;
                // Stops at the first enemy that is active or has a non-zero state. An empty array
                // counts as cleared.
                while (index < enemies.length) {
                    if (!enemies[index].active && enemies[index].state == 0) {
                        index++;
                        continue;
                    }
                    enemyLeft = 1;
                    break;
                }
                if (enemyLeft == 0) {
                    GameMain.instance.entities.stageCleared = true;
                    enemiesRemaining = false;
                }
            }
            // ease the camera lean back towards the facing side
            if (player.facing == 2) {
                // Steps of 5 with a clamp, so leanX settles exactly on +25 (facing 2) or -25
                // (facing 3) without overshooting.
                if (player.leanX < 25) {
                    player.leanX += 5;
                    if (player.leanX > 25) {
                        player.leanX = 25;
                    }
                } else if (player.leanX > 25) {
                    player.leanX -= 5;
                    if (player.leanX < 25) {
                        player.leanX = 25;
                    }
                }
            } else if (player.facing == 3) {
                if (player.leanX > -25) {
                    player.leanX -= 5;
                    if (player.leanX < -25) {
                        player.leanX = -25;
                    }
                } else if (player.leanX < -25) {
                    player.leanX += 5;
                    if (player.leanX > -25) {
                        player.leanX = -25;
                    }
                }
            }
            // The vertical lean goes back to 0 in the same way.
            if (player.leanY < 0) {
                player.leanY += 5;
                if (player.leanY > 0) {
                    player.leanY = 0;
                }
            } else if (player.leanY > 0) {
                player.leanY -= 5;
                if (player.leanY < 0) {
                    player.leanY = 0;
                }
            }
            velocityY = 0;
            velocityX = 0;
            velocityX = 0;
            jumping = false;
            if (player.sprite.getAnimation() != idleAnimation && player.health > 0) {
                setAnimation(idleAnimation);
            }
            // A queued walk turns the player. setTransform is per animation, so every animation is
            // flipped by hand (2 mirrors, 0 is normal); after that animation 1, the walk, is
            // selected.
            if (pendingMove == 3) {
                moveState = pendingMove;
                player.facing = 2;
                for (int anim = 0; anim < player.sprite.getAnimationCount(); anim++) {
                    setAnimation(anim);
                    player.sprite.setTransform(2);
                }
                setAnimation(1);
            } else if (pendingMove == 4) {
                moveState = pendingMove;
                player.facing = 3;
                for (int anim = 0; anim < player.sprite.getAnimationCount(); anim++) {
                    setAnimation(anim);
                    player.sprite.setTransform(0);
                }
                setAnimation(1);
            }
        } else if (moveState == 1) {
            if (climbing) {
                velocityY = -4;
            } else if (player.sprite.getAnimation() < 2 || player.sprite.getAnimation() == idleAnimation) {
                jumpStep = jumpSpeeds.length - 1;
                jumping = true;
            }
            if (jumping) {
                int rise = 0;
                jump: {
                    // Animation 7 is the ledge climb. Frame 15 gives one more step of rise, and
                    // the climb hands over to falling 4 frames before its end.
                    if (player.sprite.getAnimation() == 7) {
                        if (player.sprite.getFrame() == 15) {
                            jumpStep = jumpSpeeds.length - 2;
                        }
                        if (player.sprite.getFrame() == player.sprite.getFrameCount() - 4) {
                            moveState = 2;
                            break jump;
                        }
                    }
                    if (jumpStep > 0 || player.sprite.getAnimation() == 7) {
                        if (jumpStep > 0) {
                            if (jumpStep == jumpSpeeds.length - 1) {
                                setAnimation(2);
                            } else if (player.sprite.getAnimation() != 7 && jumpStep > 0) {
                                setAnimation(3);
                            } else if (player.sprite.getAnimation() != 7) {
                                setAnimation(4);
                            }
                            // The rise is taken, then jumpStep is decremented, so each frame uses
                            // a smaller speed from jumpSpeeds.
                            rise = jumpSpeeds[jumpStep--];
                        }
                        int step = 0;
                        while (true) {
                            if (step >= rise) {
                                break;
                            }
                            // Below screen row 128 the sprite moves up the screen; at or above it
                            // the camera scrolls instead. During the ledge climb each step lifts 2
                            // px and pulls 1 px toward the ledge.
                            if (player.screenY > 128) {
                                if (player.sprite.getAnimation() == 7) {
                                    player.screenY -= 2;
                                    player.leanY += 2;
                                    if (player.facing == 3) {
                                        scrollX++;
                                        player.leanX--;
                                    } else {
                                        scrollX--;
                                        player.leanX++;
                                    }
                                } else {
                                    player.screenY--;
                                }
                            } else if (player.sprite.getAnimation() == 7) {
                                cameraY -= 2;
                                player.leanY += 2;
                                if (player.facing == 3) {
                                    scrollX++;
                                    player.leanX--;
                                } else {
                                    scrollX--;
                                    player.leanX++;
                                }
                            } else {
                                cameraY--;
                            }
                            checkCollisions();
                            // Tile type 1 above blocks the rise and turns it straight into a fall.
                            if (tileAbove == 1) {
                                moveState = 2;
                                setAnimation(4);
                                break;
                            }
                            // grab a ledge when aligned with a tile row
                            if ((player.screenY + cameraY) % 32 == 0 && player.sprite.getAnimation() != 7) {
                                if (player.facing == 2) {
                                    if (ledgeLeft == 5) {
                                        setAnimation(7);
                                        jumping = true;
                                        jumpStep = 0;
                                        endAction();
                                        break;
                                    }
                                } else if (player.facing == 3 && ledgeRight == 5) {
                                    setAnimation(7);
                                    jumping = true;
                                    endAction();
                                    jumpStep = 0;
                                    break;
                                }
                            }
                            step++;
                        }
                    } else {
                        moveState = 2;
                        setAnimation(4);
                    }
                }
                if (player.facing == 2) {
                    velocityX = -4;
                } else if (player.facing == 3) {
                    velocityX = 4;
                }
                if (player.sprite.getAnimation() != 7 && player.leanY < 50) {
                    player.leanY += jumpSpeeds[jumpStep];
                }
            }
        } else if (moveState == 2) {
            if (climbing) {
                velocityY = 4;
            } else {
                if (player.sprite.getAnimation() != 7 && player.health > 0) {
                    setAnimation(5);
                } else if (player.sprite.getFrameId() == 28) {
                    if (player.facing == 3) {
                        scrollX += 16;
                    } else {
                        scrollX -= 16;
                    }
                }
                // The fall speed is 10 px per frame. Sideways drift happens only when the fall
                // came from a jump.
                velocityY = 10;
                if (jumping) {
                    if (player.facing == 2) {
                        velocityX = -4;
                    } else if (player.facing == 3) {
                        velocityX = 4;
                    }
                }
                if (player.leanY > -40) {
                    player.leanY -= 15;
                }
            }
        } else if (moveState == 3) {
            velocityX = -walkSpeed;
            if (player.sprite.getAnimation() != 7 && player.leanX < 60) {
                player.leanX += 5;
            }
        } else if (moveState == 4) {
            velocityX = walkSpeed;
            if (player.sprite.getAnimation() != 7 && player.leanX > -60) {
                player.leanX -= 5;
            }
        } else {
            velocityX = 0;
        }
        // pendingShift moves the camera 10 px per frame while the player moves the other way, so
        // the world position stays the same. It assumes a multiple of 10, or it will swing around
        // zero.
        if (pendingShift > 0) {
            pendingShift -= 10;
            scrollX += 10;
            player.screenX -= 10;
        } else if (pendingShift < 0) {
            pendingShift += 10;
            scrollX -= 10;
            player.screenX += 10;
        }
        int stepsX = Math.abs(velocityX);
        int stepsY = Math.abs(velocityY);
        int scrollSteps = 0;
        // move one pixel at a time so tile checks are not skipped
        while (stepsX > 0 || stepsY > 0) {
            checkCollisions();
            if (!jumping) {
                // Tiles 20 and 21 are doors forward and back. doorEntered makes sure the area
                // index changes only once per door, even though the player keeps standing on the
                // tile.
                if (currentTile == 20) {
                    setAction(1000);
                    if (!doorEntered) {
                        doorEntered = true;
                        doorDirection = 0;
                        transitioning = true;
                        transitionTimer = 0;
                        this.areaIndex++;
                        return;
                    }
                    return;
                }
                if (currentTile == 21) {
                    setAction(1000);
                    if (!doorEntered) {
                        doorEntered = true;
                        doorDirection = 1;
                        transitioning = true;
                        transitionTimer = 0;
                        this.areaIndex--;
                        return;
                    }
                    return;
                }
                // Tile 22 is the level exit. Each level allows it only after its own scene
                // threshold (or, in level 0, after the kill target is met), and exitReached makes
                // it fire only once.
                if (currentTile == 22 && !exitReached) {
                    if (levelIndex == 0 && GameMain.instance.entities.killTarget - GameMain.instance.entities.killCount == 0) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                    if (levelIndex == 1 && GameMain.instance.entities.sceneId > 126) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                    if (levelIndex == 2 && GameMain.instance.entities.sceneId > 166) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                    if (levelIndex == 3 && GameMain.instance.entities.sceneId > 186) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                    if (levelIndex == 4 && GameMain.instance.entities.sceneId > 209) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                    if (levelIndex == 5 && GameMain.instance.entities.sceneId > 236) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                    if (levelIndex == 6 && GameMain.instance.entities.sceneId > 258) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                    // Level 12 reads the first entry of the player's records as a number; a
                    // non-numeric entry will throw NumberFormatException.
                    if (levelIndex == 12 && (Integer.parseInt("" + GameMain.instance.entities.playerSprite.records.elementAt(0)) == 2
                            || Integer.parseInt("" + GameMain.instance.entities.playerSprite.records.elementAt(0)) == 0)) {
                        setAction(1000);
                        exitReached = true;
                        transitioning = true;
                        transitionTimer = 0;
                        return;
                    }
                }
            }
            if (velocityY > 0) {
                if (climbing) {
                    // Climbing down ends on a row boundary over ladder tile 30 or 32, but only
                    // once climbOffset has come back to 0.
                    if ((player.screenY + cameraY) % 32 == 0 && (currentTile == 30 || currentTile == 32) && climbOffset == 0) {
                        moveState = 0;
                        ladderDone = true;
                        attacking = false;
                        return;
                    }
                } else {
                    // Landing: on a 32-px row boundary with solid (1) or ledge (5) tile below. The
                    // landing animation 6 plays, and scenes 101 and 244 count as cleared on
                    // touch-down.
                    if ((cameraY + player.screenY) % 32 == 0 && (tileBelow == 1 || tileBelow == 5)) {
                        setAnimation(6);
                        moveState = 0;
                        attacking = false;
                        endAction();
                        if (levelIndex == 1 && GameMain.instance.entities.sceneId == 101) {
                            GameMain.instance.entities.stageCleared = true;
                        }
                        if (levelIndex == 6 && GameMain.instance.entities.sceneId == 244) {
                            GameMain.instance.entities.stageCleared = true;
                            return;
                        }
                        return;
                    }
                    if ((player.screenY + cameraY) % 32 == 0 && player.sprite.getAnimation() != 7 && !attacking) {
                        if (player.facing == 2) {
                            if (ledgeLeft == 5) {
                                setAnimation(7);
                                jumping = true;
                                endAction();
                                moveState = 1;
                                velocityY = 0;
                                return;
                            }
                        } else if (player.facing == 3 && ledgeRight == 5) {
                            setAnimation(7);
                            jumping = true;
                            endAction();
                            moveState = 1;
                            velocityY = 0;
                            return;
                        }
                    }
                }
                // The player falls down the screen until row 112, then the camera scrolls until
                // the map bottom (rows × 32 − 240), then the player falls on down to row 240.
                if (player.screenY < 112) {
                    player.screenY++;
                } else if (cameraY < (tileMap.length << 5) - 240) {
                    cameraY++;
                } else if (player.screenY < 240) {
                    player.screenY++;
                }
                if (climbing) {
                    climbOffset++;
                }
            } else if (velocityY < 0) {
                // Climbing up ends on a ladder row only when climbOffset is non-zero, which is the
                // other half of the rule used for climbing down.
                if ((player.screenY + cameraY) % 32 == 0 && (currentTile == 30 || currentTile == 32) && climbOffset != 0) {
                    moveState = 0;
                    ladderDone = true;
                    attacking = false;
                    return;
                }
                if (player.screenY > 128) {
                    player.screenY--;
                } else {
                    cameraY--;
                }
                climbOffset--;
            }
            if (stepsY > 0) {
                stepsY--;
            }
            if (velocityX < 0 && stepsX > 0) {
                // Walking off a floor (no tile below) turns the walk into a fall, cancels any
                // attack and drops the rest of the sideways steps.
                if (tileBelow == 0 && moveState > 2) {
                    moveState = 2;
                    if (attacking) {
                        attacking = false;
                        pendingMove = 0;
                    }
                    velocityX = 0;
                    stepsX = 0;
                }
                // Tile types 1, 5 and 25 block sideways movement.
                if (tileLeft == 1 || tileLeft == 5 || tileLeft == 25) {
                    velocityX = 0;
                    stepsX = 0;
                }
                if (stepsX != 0) {
                    // Right of column 128 the sprite moves first. Then the camera scrolls while
                    // the player is pushed back toward 128, unless scrolling is locked in scenes
                    // 109..122 and 256..258.
                    if (player.screenX > 128) {
                        player.screenX--;
                    } else if (player.screenX < 128 && scrollX > 0 && (GameMain.instance.entities.sceneId < 109 || GameMain.instance.entities.sceneId > 122)
                            && (GameMain.instance.entities.sceneId < 256 || GameMain.instance.entities.sceneId > 258)) {
                        // The two banner layers span 640 px together and wrap at ±320. They move 1
                        // px for every 2 camera pixels, which gives the half-speed parallax.
                        if (bannerX >= 320) {
                            bannerX -= 640;
                        }
                        if (bannerX2 >= 320) {
                            bannerX2 -= 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bannerX++;
                            bannerX2++;
                        }
                        // Level 2 also has a far layer, which moves at the full camera speed.
                        if (levelIndex == 2) {
                            if (farLayerX >= 320) {
                                farLayerX -= 640;
                            }
                            if (farLayerX2 >= 320) {
                                farLayerX2 -= 640;
                            }
                            farLayerX++;
                            farLayerX2++;
                        }
                        scrollX--;
                        player.screenX++;
                    } else if (scrollX > 0 && (GameMain.instance.entities.sceneId < 109 || GameMain.instance.entities.sceneId > 122)
                            && (GameMain.instance.entities.sceneId < 256 || GameMain.instance.entities.sceneId > 258)) {
                        if (bannerX >= 320) {
                            bannerX -= 640;
                        }
                        if (bannerX2 >= 320) {
                            bannerX2 -= 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bannerX++;
                            bannerX2++;
                        }
                        if (levelIndex == 2) {
                            if (farLayerX >= 320) {
                                farLayerX -= 640;
                            }
                            if (farLayerX2 >= 320) {
                                farLayerX2 -= 640;
                            }
                            farLayerX++;
                            farLayerX2++;
                        }
                        scrollX--;
                    } else if (scrollX > (tileMap[0].length - 13) << 5) {
                        if (bannerX >= 320) {
                            bannerX -= 640;
                        }
                        if (bannerX2 >= 320) {
                            bannerX2 -= 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bannerX++;
                            bannerX2++;
                        }
                        if (levelIndex == 2) {
                            if (farLayerX >= 320) {
                                farLayerX -= 640;
                            }
                            if (farLayerX2 >= 320) {
                                farLayerX2 -= 640;
                            }
                            farLayerX++;
                            farLayerX2++;
                        }
                        scrollX--;
                    } else if (player.screenX > 7) {
                        player.screenX--;
                    }
                }
            } else if (velocityX > 0 && stepsX > 0) {
                if (tileBelow == 0 && moveState > 2) {
                    moveState = 2;
                    if (attacking) {
                        attacking = false;
                        pendingMove = 0;
                    }
                    velocityX = 0;
                    stepsX = 0;
                }
                if (tileRight == 1 || tileRight == 5 || tileRight == 25) {
                    velocityX = 0;
                    stepsX = 0;
                }
                if (stepsX != 0) {
                    // The same scheme as walking left, with 192 as the pivot column and the right
                    // map edge (columns × 32 − 320) as the limit. bossX moves with the camera so
                    // the boss stays fixed in the world.
                    if (player.screenX < 192) {
                        player.screenX++;
                    } else if (player.screenX > 192 && scrollX < (tileMap[0].length << 5) - 320
                            && (GameMain.instance.entities.sceneId != 164 || climbOffset != 0)) {
                        if (bannerX <= -320) {
                            bannerX += 640;
                        }
                        if (bannerX2 <= -320) {
                            bannerX2 += 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bannerX--;
                            bannerX2--;
                        }
                        if (levelIndex == 2) {
                            if (farLayerX <= -320) {
                                farLayerX += 640;
                            }
                            if (farLayerX2 <= -320) {
                                farLayerX2 += 640;
                            }
                            farLayerX--;
                            farLayerX2--;
                        }
                        scrollX++;
                        player.screenX--;
                        bossX--;
                    } else if (scrollX < (tileMap[0].length << 5) - 320 && (GameMain.instance.entities.sceneId != 164 || climbOffset != 0)) {
                        if (bannerX <= -320) {
                            bannerX += 640;
                        }
                        if (bannerX2 <= -320) {
                            bannerX2 += 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bannerX--;
                            bannerX2--;
                        }
                        if (levelIndex == 2) {
                            if (farLayerX <= -320) {
                                farLayerX += 640;
                            }
                            if (farLayerX2 <= -320) {
                                farLayerX2 += 640;
                            }
                            farLayerX--;
                            farLayerX2--;
                        }
                        scrollX++;
                        bossX--;
                    } else if (scrollX < ((tileMap[0].length - 6) << 5) - 320 && GameMain.instance.entities.sceneId == 164) {
                        if (bannerX <= -320) {
                            bannerX += 640;
                        }
                        if (bannerX2 <= -320) {
                            bannerX2 += 640;
                        }
                        scrollSteps++;
                        if (scrollSteps % 2 == 0) {
                            bannerX--;
                            bannerX2--;
                        }
                        if (levelIndex == 2) {
                            if (farLayerX <= -320) {
                                farLayerX += 640;
                            }
                            if (farLayerX2 <= -320) {
                                farLayerX2 += 640;
                            }
                            farLayerX--;
                            farLayerX2--;
                        }
                        scrollX++;
                        bossX--;
                    } else if (player.screenX < 313) {
                        player.screenX++;
                        bossX--;
                    }
                }
            }
            if (stepsX > 0) {
                stepsX--;
            }
        }
    }
}
