package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏主屏幕：关卡场景，负责处理玩家按键。
 */
public final class GameScreen implements J2ME.Screen {

    public static boolean paused;
    public static int ammo;
    public static int score;
    public static int level;
    private Graphics graphics;
    /** 主角模型 */
    private GameModel player = GameMain.instance.entities.player;
    private int frameCount;
    boolean bossAlive;
    /** 结束原因（-1 表示未结束） */
    public byte endReason = -1;
    /** 横向卷动位置 */
    private int scrollX = 0;
    /** 纵向卷动位置 */
    private int scrollY = 240;
    private byte stageType;
    private byte stageIndex;
    private byte areaType;
    private byte areaIndex;
    /** 主角所站位置的地块类型 */
    private byte standTile;
    private int originX;
    private int originY;
    /** 当前移动状态：0=无，1=向上，3/4=左右 */
    private byte nextScene;
    /** 最近按下的方向 */
    private byte moveDirection;
    private int lockCounter = 0;
    private boolean inBackpack;
    private int stepTimer;
    private int actionTimer;
    private int x;
    private int y;
    private int markerIndex;
    private boolean toggled;
    boolean hasShop = true;
    private int hazardKind = 0;
    private boolean isFinished;
    private int yOffset;
    private byte facing;
    public boolean canAdvance;
    private boolean signTriggered;
    private int[] frameTable;
    private boolean cursorVisible;
    boolean active;
    int interval = 30;
    private byte[][] keyStates;
    /** 所有场景元素 */
    private EnemyActor[] actors;
    private AnimSprite bridgeSprite;
    private int[] elevatorPos;
    private int[][] bounds;
    private AnimSprite companionSprite;
    private AnimSprite endSprite;
    private boolean dropsOnFail;
    private int animPhase = -1;
    /** 开始动作时的时间戳 */
    private long elapsed;
    private boolean facingRight;
    private boolean isCasting;
    private boolean canAct = true;
    private boolean isFocused;
    /** 动作类型：0=跳跃，1=移动技能，2=技能 */
    private int actionKind;

    /**
     * 处理按键事件。
     */
    private void handleKey(int keyCode) {
        switch (keyCode) {
            case -7: // 右软键：打开商店
                // The shop unlocks after progress 17 and is refused during any action, movement
                // skill or backpack state.
                if (!facingRight && actionKind != 1 && GameMain.instance.entities.progress > 17 && !inBackpack) {
                    GameMain.instance.entities.shopOpen = true;
                    hazardKind = 1;
                    GameMain.instance.entities.pendingMove = 0;
                    cursorVisible = true;
                    GameMain.instance.entities.autoFire = false;
                    return;
                }
                break;
            // This soft key is swallowed here with no effect.
            case -6:
                return;
            case -5:
            case 103:
                if (!isFinished && !inBackpack && actionKind != 1) {
                    // Tile 31 acts only when the player's groundY differs from the elevator's
                    // screen Y (elevatorPos[1] - scrollY + yOffset). isFinished then blocks this
                    // key from firing again.
                    if (standTile == 31 && player.groundY != elevatorPos[1] - scrollY + yOffset) {
                        isFinished = true;
                        keyPressed(1000);
                        nextScene = 0;
                        moveDirection = 0;
                        bridgeSprite.play(1);
                        return;
                    }
                    // This continues to the sign and jump checks when not on tile 30 or 32, when
                    // already in the backpack, or when the player is not level with the elevator.
                    // Boarding below happens only on tile 30 or 32 at elevator height.
                    if (standTile != 30 && standTile != 32 || inBackpack
                            || player.groundY != elevatorPos[1] - scrollY + yOffset) {
                        if (standTile == 26) {
                            signTriggered = true;
                            return;
                        }
                        // 跳跃
                        if (actionKind <= 0 && GameMain.instance.entities.progress >= 12) {
                            if (facingRight) {
                                isFocused = true;
                            }
                            // Actions 6 and 10 block starting a jump, as does any movement in
                            // progress. facingRight doubles as the "action in progress" flag for
                            // the other keys.
                            if (nextScene == 0 && player.playerSprite.getAction() != 6
                                    && player.playerSprite.getAction() != 10) {
                                isCasting = true;
                                facingRight = true;
                                actionKind = 0;
                                elapsed = System.currentTimeMillis();
                                return;
                            }
                        }
                        break;
                    }
                    inBackpack = true;
                    actionTimer = 0;
                    // The player counts as on the elevator within ±30 px of its screen X plus 5.
                    // For example, elevatorPos[0] 200 and scrollX 50 give a range of 125..185.
                    if (bridgeSprite != null && player.playerSprite.getX() >= elevatorPos[0] - scrollX + 5 - 30
                            && player.playerSprite.getX() <= elevatorPos[0] - scrollX + 5 + 30) {
                        player.speedCap = bounds[0][0] - 50 - scrollX;
                    }
                    keyPressed(1000);
                    nextScene = 0;
                    moveDirection = 0;
                    // Tile 30 falls through to break and tile 32 returns. Both leave the same
                    // state, differing only in facing (1 or 2).
                    if (standTile == 30) {
                        bridgeSprite.play(1);
                        facing = 1;
                    }
                    if (standTile == 32) {
                        bridgeSprite.play(1);
                        facing = 2;
                        return;
                    }
                }
                break;
            case -4:
            case 104:
                if (canAct && player.effectFrame < 0 && player.hp > 0 && actionKind != 1 && !inBackpack) {
                    moveDirection = 4;
                    // moveDirection records every accepted press, but movement starts only from
                    // idle (nextScene 0). The sprite is turned only while facingRight is false.
                    if (nextScene == 0) {
                        nextScene = 4;
                        if (!facingRight) {
                            player.state = 3;
                            // Direction is set on every animation so that a later animation switch
                            // keeps it. setPlayerAnim(1) afterwards leaves animation 1 selected.
                            for (int i = 0; i < player.playerSprite.getAnimCount(); i++) {
                                setPlayerAnim(i);
                                player.playerSprite.setDirection(0);
                            }
                            // Companion and end sprites take the opposite direction code from the
                            // player (2 vs 0).
                            if (companionSprite != null) {
                                companionSprite.setDirection(2);
                            }
                            if (endSprite != null) {
                                endSprite.setDirection(2);
                            }
                            setPlayerAnim(1);
                            return;
                        }
                    }
                }
                break;
            case -3:
            case 102:
                if (canAct && player.effectFrame < 0 && player.hp > 0 && actionKind != 1 && !inBackpack) {
                    moveDirection = 3;
                    // This mirrors the -4 branch with the direction codes swapped: state 2, player
                    // 2, sprites 0.
                    if (nextScene == 0) {
                        nextScene = 3;
                        if (!facingRight) {
                            player.state = 2;
                            for (int i = 0; i < player.playerSprite.getAnimCount(); i++) {
                                setPlayerAnim(i);
                                player.playerSprite.setDirection(2);
                            }
                            if (companionSprite != null) {
                                companionSprite.setDirection(0);
                            }
                            if (endSprite != null) {
                                endSprite.setDirection(0);
                            }
                            setPlayerAnim(1);
                            return;
                        }
                    }
                }
                break;
            // Down keys are consumed with no action.
            case -2:
            case 98:
                return;
            case -1:
            case 116:
                // Up is refused after boarding from tile 32 (facing 2). It is accepted only from
                // idle or sideways movement (3/4), not while nextScene is 1 or 2.
                if (!facingRight && player.effectFrame < 0 && player.hp > 0 && actionKind != 1 && facing != 2
                        && (nextScene > 2 || nextScene == 0)) {
                    nextScene = 1;
                    actionTimer = 0;
                    return;
                }
                break;
            case 109: // 移动技能
                if (player.effectFrame < 0 && actionKind != 1 && nextScene == 0
                        && GameMain.instance.entities.progress > 11) {
                    // The cast needs a zone, energy and the idle action (0 + ammo). If zone and
                    // energy are fine but the action differs, the key does nothing.
                    if (player.currentZone >= 0 && player.energy > 0
                            && player.playerSprite.getAction() == 0 + ammo) {
                        isCasting = true;
                        facingRight = true;
                        actionKind = 1;
                        return;
                    }
                    // A missing zone is reported before energy, so reason 19 takes precedence over
                    // 6.
                    if (player.currentZone < 0) {
                        endReason = 19;
                        GameMain.instance.entities.ended = true;
                        return;
                    }
                    if (player.energy <= 0) {
                        dropsOnFail = false;
                        endReason = 6;
                        GameMain.instance.entities.ended = true;
                        return;
                    }
                }
                break;
            case 110: // 第三个技能
                if (player.effectFrame < 0 && actionKind != 1
                        && (GameMain.instance.entities.progress >= 22 || player.mp >= player.mpThreshold)
                        && nextScene == 0 && !facingRight && GameMain.instance.entities.progress > 1
                        && player.playerSprite.getAction() == 0 + ammo) {
                    // This requires both a positive count and positive mp. On failure, reason 7
                    // means no count, and any other failure is reason 8, reached only when mp <=
                    // 0.
                    if (GameMain.instance.entities.skillCounts[2] > 0 && player.mp > 0) {
                        isCasting = true;
                        facingRight = true;
                        actionKind = 2;
                        setTarget(player.speedCap, player.groundY - 30);
                        // animPhase is the skill count minus 10 and indexes costs, so a count of
                        // 10 reads costs[0]. The same value is kept in animPhase after the cast
                        // starts.
                        animPhase = GameMain.instance.entities.skillCounts[2] - 10;
                        if (!GameMain.instance.entities.tasksActive) {
                            // MP is charged only while tasksActive is false. Otherwise the skill
                            // is cast for free.
                            player.mp -= GameMain.instance.entities.costs[animPhase];
                        }
                        // 自动拾取：血量低于 30% 时自动使用道具
                        if (GameMain.instance.entities.autoCollect) {
                            // Integer division runs first, so the threshold rounds down to a
                            // multiple of 3: maxHp 95 gives 95/10*3 = 27, not 28, and any maxHp
                            // below 10 gives 0, so the item is never used.
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(2, true);
                            }
                            // hp is checked again after item 2 is applied, so item 3 is used only
                            // if item 2 left hp under the threshold.
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(3, true);
                            }
                        }
                        hasShop = true;
                        return;
                    }
                    if (GameMain.instance.entities.skillCounts[2] <= 0) {
                        GameMain.instance.entities.ended = true;
                        endReason = 7;
                        return;
                    }
                    GameMain.instance.entities.ended = true;
                    endReason = 8;
                    return;
                }
                break;
            case 114: // 快捷栏 1
                // A negative quick slot is empty. Slot 1 is refused while facingRight is set.
                if (player.effectFrame < 0 && actionKind != 1
                        && GameMain.instance.entities.quickSlots[0] >= 0 && !facingRight) {
                    player.applyItemEffect(GameMain.instance.entities.quickSlots[0], true);
                    return;
                }
                break;
            case 117: // 第二个技能
                // This has the same gate as the other two skills: progress 22 or enough mp,
                // progress above 1, idle, and the idle action.
                if (player.effectFrame < 0 && actionKind != 1
                        && (GameMain.instance.entities.progress >= 22 || player.mp >= player.mpThreshold)
                        && nextScene == 0 && !facingRight && GameMain.instance.entities.progress > 1
                        && player.playerSprite.getAction() == 0 + ammo) {
                    if (GameMain.instance.entities.skillCounts[1] > 0 && player.mp > 0) {
                        isCasting = true;
                        facingRight = true;
                        actionKind = 2;
                        setTarget(player.speedCap, player.groundY - 30);
                        animPhase = GameMain.instance.entities.skillCounts[1] - 10;
                        if (!GameMain.instance.entities.tasksActive) {
                            player.mp -= GameMain.instance.entities.costs[animPhase];
                        }
                        // 自动拾取：血量低于 30% 时自动使用道具
                        if (GameMain.instance.entities.autoCollect) {
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(2, true);
                            }
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(3, true);
                            }
                        }
                        hasShop = true;
                        return;
                    }
                    if (GameMain.instance.entities.skillCounts[1] <= 0) {
                        GameMain.instance.entities.ended = true;
                        endReason = 7;
                        return;
                    }
                    GameMain.instance.entities.ended = true;
                    endReason = 8;
                    return;
                }
                break;
            case 118: // 第一个技能
                if (player.effectFrame < 0 && actionKind != 1
                        && (GameMain.instance.entities.progress >= 22 || player.mp >= player.mpThreshold)
                        && nextScene == 0 && !facingRight && GameMain.instance.entities.progress > 1
                        && player.playerSprite.getAction() == 0 + ammo) {
                    if (GameMain.instance.entities.skillCounts[0] > 0 && player.mp > 0) {
                        isCasting = true;
                        facingRight = true;
                        actionKind = 2;
                        setTarget(player.speedCap, player.groundY - 30);
                        animPhase = GameMain.instance.entities.skillCounts[0] - 10;
                        if (!GameMain.instance.entities.tasksActive) {
                            player.mp -= GameMain.instance.entities.costs[animPhase];
                        }
                        // 自动拾取：血量低于 30% 时自动使用道具
                        if (GameMain.instance.entities.autoCollect) {
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(2, true);
                            }
                            if (player.hp < player.maxHp / 10 * 3) {
                                player.applyItemEffect(3, true);
                            }
                        }
                        hasShop = true;
                        return;
                    }
                    if (GameMain.instance.entities.skillCounts[0] <= 0) {
                        GameMain.instance.entities.ended = true;
                        endReason = 7;
                        return;
                    }
                    GameMain.instance.entities.ended = true;
                    endReason = 8;
                    return;
                }
                break;
            case 121: // 快捷栏 2
                // Unlike slot 1, slot 2 does not check facingRight, and it breaks instead of
                // returning.
                if (player.effectFrame < 0 && actionKind != 1 && GameMain.instance.entities.quickSlots[1] >= 0) {
                    player.applyItemEffect(GameMain.instance.entities.quickSlots[1], true);
                }
                break;
            // Code 1000 is internal, not a device key, and only clears the casting flag.
            case 1000: // 结束当前施放
                isCasting = false;
                return;
            default:
                break;
        }
    }
}
