/*
 * Holds the player's mutable state (stats, inventory, stash, current task, buff and weapon) and
 * the rules that change it. The inventory is three parallel Vectors (items, cells, counts) and the
 * stash two (stashItems, stashCounts), with counts kept as decimal strings, so every add or remove
 * must touch all vectors of a group at the same index. handleAction moves and turns the player
 * sprite, takeDamage and applyItemEffect change hp, mp and the pending boosts, and updateStats
 * drains those boosts and turns expGain into levels. The task methods and stash moves share state
 * with GameMain.instance.hud (quick slots, message, dialog flags) and with playScreen, which they
 * switch to scene 2 at fixed story steps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameModel {

    /**
     * handleAction sets 2 for facing left and 3 for facing right; the starting 5 matches neither,
     * so the first move of either direction applies the transform.
     */
    public int facing;
    public Vector items;
    /**
     * Decimal strings, one per entry of items; every reader parses them with Integer.parseInt.
     */
    public Vector counts;
    public Vector cells;
    public Vector stashItems;
    public Vector stashCounts;
    /**
     * At most one task is held: acceptTask refuses a second, and finishTask empties both vectors
     * together.
     */
    public Vector activeTasks;
    /**
     * Parallel to activeTasks: "1" once accepted, "2" once markTaskDone has run.
     */
    public Vector taskStates;
    /**
     * Set to task number minus 13 by acceptTask and raised by finishTask; 0 also lets finishTask
     * complete a task that is not yet marked done.
     */
    public int taskProgress;
    private Vector extraItems;
    public int moveSpeed;
    public int money;
    public int hp;
    public int mp;
    public int maxHp;
    public int maxMp;
    /**
     * Pending mp still to be added; updateStats pays it out in steps.
     */
    private int mpBoost;
    /**
     * Pending hp still to be added; takeDamage counts it when deciding whether to auto-use
     * healing.
     */
    private int hpBoost;
    /**
     * Experience waiting to be added by updateStats, which doubles it under hud.doubleExp.
     */
    public int expGain;
    public int exp;
    public int level;
    /**
     * updateStats stops levelling up once level reaches this value.
     */
    private int maxLevel;
    public int stage;
    public int expToNext;
    public int attack;
    public int critChance;
    public int shieldTime;
    public int bonusTime;
    /**
     * Shield points that takeDamage spends before hp; applyItemEffect id 6 sets it to 200.
     */
    public int barrier;
    public Sprite playerSprite;
    public int screenX;
    public int screenY;
    public int hubScrollX;
    public int hubOffsetY;
    public int velocityX;
    /**
     * -1 means no weapon; stashItem sets it when the matching weapon item leaves the inventory,
     * and the ammo items check it before refilling bullets.
     */
    public int weapon;
    public int bullets;
    public int maxBullets;
    public int[][] weaponStats;
    /**
     * -1 means no buff; 0 to 3 select the hp, attack, crit and exp bonuses in applyBuff and the
     * sprite animation in drawJingling.
     */
    public int activeBuff;
    public int buffLevel;
    /**
     * Raised by 10 per matching crystal in advanceBuff and compared with buffThreshold.
     */
    public int buffTimer;
    public int buffThreshold;
    /**
     * -1 means no effect is playing; code that starts an effect sets it to 0 and picks effectImage
     * (15 on level up, 25 for shield or barrier, 24 for the attack bonus).
     */
    public int effectFrame;
    public int effectImage;
    public int cellWidth;
    public int cellHeight;
    public int cellSize;
    /**
     * Set true here and not changed in this class, so drawJingling depends only on activeBuff.
     */
    private boolean showSprite;
    private Sprite jinglingSprite;
    public int spriteX;
    public int spriteY;
    /** Mp a skill needs before story step 22; the level screen's skill keys read it. */
    public int mpThreshold;

    public GameModel() {
        extraItems = new Vector();
        // Constructor defaults; bullets/maxBullets and several stats are assigned twice, and the
        // later values (bullets 100, maxBullets 100) are the ones that stand.
        facing = 5;
        moveSpeed = 10;
        money = 50000;
        hp = 100;
        mp = 100;
        maxHp = 100;
        maxMp = 100;
        exp = 0;
        level = 1;
        maxLevel = 52;
        stage = 1;
        expToNext = 500;
        attack = 2;
        critChance = 20;
        shieldTime = 0;
        bonusTime = 0;
        barrier = 0;
        screenX = 20;
        screenY = 281;
        hubScrollX = 0;
        hubOffsetY = 0;
        weapon = 8;
        bullets = 300;
        maxBullets = 300;
        // Damage and bullet capacity of each weapon; finishTask reads the Hud's own gridSizes,
        // not this table.
        weaponStats = (new int[][] {
            new int[] {
                2, 15
            }, new int[] {
                4, 20
            }, new int[] {
                6, 25
            }, new int[] {
                3, 7
            }, new int[] {
                6, 15
            }, new int[] {
                9, 20
            }, new int[] {
                5, 100
            }, new int[] {
                10, 200
            }, new int[] {
                15, 300
            }
        });
        activeBuff = 0;
        buffLevel = 1;
        buffTimer = 0;
        buffThreshold = 500;
        effectFrame = -1;
        effectImage = 15;
        showSprite = true;
        items = new Vector();
        counts = new Vector();
        cells = new Vector();
        stashItems = new Vector();
        stashCounts = new Vector();
        activeTasks = new Vector();
        taskStates = new Vector();
        taskProgress = 0;
        weapon = 8;
        bullets = 100;
        maxBullets = 100;
        attack = 2;
        shieldTime = 0;
        bonusTime = 0;
        barrier = 0;
    }

    public final void handleAction(int action) {
        switch (action) {
            case 5:
                velocityX = 0;
                // Stopping clears velocity and shows animation 0, shifted by
                // GameScreen.combatAnimOffset.
                playerSprite.setAnimation(0 + GameScreen.combatAnimOffset);
                return;

            case 2:
                // This only raises the speed: with moveSpeed 10, a velocityX of -15 is kept and
                // one of -4 becomes -10.
                if (velocityX > -moveSpeed) velocityX = -moveSpeed;
                if (facing != 2) {
                    facing = 2;
                    // Each animation is selected in turn before setTransform, so every animation
                    // is mirrored, not just the current one; the walk animation is then selected
                    // afterwards.
                    for (int i = 0; i < playerSprite.getAnimationCount(); i++) {
                        playerSprite.setAnimation(i);
                        // Transform 2 is used when facing left and 0 when facing right.
                        playerSprite.setTransform(2);
                    }
                }
                playerSprite.setAnimation(1);
                return;

            case 3:
                if (velocityX < moveSpeed) velocityX = moveSpeed;
                if (facing != 3) {
                    facing = 3;
                    for (int i = 0; i < playerSprite.getAnimationCount(); i++) {
                        playerSprite.setAnimation(i);
                        playerSprite.setTransform(0);
                    }
                }
                playerSprite.setAnimation(1);
                return;

            case 0:
            // Actions 0 and 1 are accepted but change nothing.
            case 1:
                break;
        }
    }

    /**
     * Adds amount to the stored stack for item.id, or appends a new stack, and returns its index
     * in stashItems/stashCounts. TitleScreen instances go to extraItems and return -1, so callers must
     * accept -1 as a slot.
     */
    public final int addToStash(Item item, int amount) {
        int index;
        if (!(item instanceof TitleScreen)) {
            int id = item.id;
            int found = -1;
            // Linear search by id; the first stack with that id gets the amount.
            for (int i = 0; i < stashItems.size(); i++)
                if (id == ((Item)stashItems.elementAt(i)).id) {
                    found = i;
                    break;
                }

            index = found;
            if (index >= 0) {
                // stashCounts holds counts as decimal strings, so each update parses and reformats; a
                // non-numeric entry throws NumberFormatException here.
                int newCount = Integer.parseInt(stashCounts.elementAt(index).toString()) + amount;
                // Prepending "" turns the int into the decimal string form stashCounts uses.
                stashCounts.setElementAt((new StringBuffer()).append("").append(newCount).toString(), index);
                return index;
            }
            stashItems.addElement(item);
            stashCounts.addElement((new StringBuffer()).append("").append(amount).toString());
            index = stashItems.size() - 1;
        } else {
            extraItems.addElement(item);
            index = -1;
        }
        return index;
    }

    /**
     * Moves stack i out of items/cells/counts into stashItems/stashCounts and clears its quick-slot
     * binding. The three parallel vectors must stay the same length, so all three are removed
     * together.
     */
    public final void stashItem(int i) {
        Item item = (Item)items.elementAt(i);
        // The whole stack moves, so hud.amount and addToStash both get the full parsed count.
        GameMain.instance.hud.amount = Integer.parseInt((new StringBuffer()).append("").append(counts.elementAt(i)).toString());
        int slot = addToStash(item, Integer.parseInt((new StringBuffer()).append("").append(counts.elementAt(i)).toString()));
        // slot is -1 when the item went to extraItems, and it is passed on unchanged.
        GameMain.instance.hud.selectStashRow(slot);
        items.removeElementAt(i);
        cells.removeElementAt(i);
        counts.removeElementAt(i);
        // Only the first quick slot bound to this id is cleared, because of the break.
        for (int k = 0; k < GameMain.instance.hud.quickIcons.length; k++)
            if (GameMain.instance.hud.quickItems[k] == item.id) {
                GameMain.instance.hud.quickIcons[k] = -1;
                GameMain.instance.hud.quickItems[k] = -1;
                break;
            }

        // Weapon -1 means none is equipped; once negative no item changes it again.
        if (weapon < 0) return;
        // Each of these item ids unequips only its matching weapon, e.g. id 27 clears weapon 1;
        // other weapons are left as they are.
        switch (item.id) {
            case 27:
                if (weapon == 1) weapon = -1;
                break;

            case 30:
                if (weapon == 5) weapon = -1;
                break;

            case 42:
                if (weapon == 3) weapon = -1;
                break;

            case 31:
                if (weapon == 7) weapon = -1;
                break;

            case 29:
                if (weapon == 4) weapon = -1;
                break;

            case 43:
                if (weapon == 6) weapon = -1;
                break;

            case 32:
                if (weapon == 8) weapon = -1;
                break;

            case 41:
                if (weapon == 0) weapon = -1;
                break;

            case 28:
                if (weapon == 2) weapon = -1;
                break;
        }
    }

    /**
     * While barrier is positive it absorbs damage first; only the overflow reaches hp. Example:
     * barrier 30, damage 50 gives barrier -20 and hp drops by 20.
     */
    public final void takeDamage(int damage) {
        if (barrier > 0) {
            barrier -= damage;
            if (barrier < 0) hp += barrier;
        } else {
            hp -= damage;
            if (GameMain.instance.hud.autoUseItems) {
                // Threshold is 30% of maxHp rounded down per tenth: maxHp 105 gives 10*3 = 30. The
                // check counts the pending heal and is repeated because the first item's heal
                // may already lift hp above it.
                if (hp + hpBoost < (maxHp / 10) * 3) applyItemEffect(0, true);
                if (hp + hpBoost < (maxHp / 10) * 3) applyItemEffect(1, true);
            }
        }
        // hp is floored at 0, and activeBuff is set to -1 before applyBuff, so that call matches
        // no case and the buff simply ends.
        if (hp < 0) {
            hp = 0;
            activeBuff = -1;
            applyBuff(false);
        }
    }

    public final void updateStats() {
        // Boosts drain in steps per call: above 100 gives 30, above 30 gives 10, otherwise 4.
        // Example: hpBoost 50 adds 10 to hp and leaves 40; hpBoost 3 adds 4 and leaves -1, which
        // stops further draining.
        if (hpBoost > 0) {
            if (hpBoost > 100) {
                hp += 30;
                hpBoost -= 30;
            } else
            if (hpBoost > 30) {
                hp += 10;
                hpBoost -= 10;
            } else {
                hp += 4;
                hpBoost -= 4;
            }
            // Reaching maxHp discards the rest of the boost.
            if (hp > maxHp) {
                hp = maxHp;
                hpBoost = 0;
            }
        }
        if (mpBoost > 0) {
            if (mpBoost > 100) {
                mp += 30;
                mpBoost -= 30;
            } else
            if (mpBoost > 30) {
                mp += 10;
                mpBoost -= 10;
            } else {
                mp += 4;
                mpBoost -= 4;
            }
            if (mp > maxMp) {
                mp = maxMp;
                mpBoost = 0;
            }
        }
        if (expGain > 0) {
            if (GameMain.instance.hud.doubleExp) exp += expGain << 1;
            else exp += expGain;
            expGain = 0;
            // exp is capped at expToNext, so any gain beyond the next level is lost.
            if (exp > expToNext) {
                exp = expToNext;
                expGain = 0;
            }
            // Example: expToNext 500, exp 480, expGain 30 gives 510, capped to 500, then a level
            // up that leaves exp 0 and expToNext 600, adds 50 to both maxima, 5 to attack and 2 to
            // crit, and refills hp and mp.
            if (level < maxLevel && exp >= expToNext) {
                exp = 0;
                effectFrame = 0;
                effectImage = 15;
                level++;
                expToNext += 100;
                maxMp += 50;
                maxHp += 50;
                attack += 5;
                critChance += 2;
                hp = maxHp;
                mp = maxMp;
            }
        }
    }

    /**
     * apply true adds a percentage of the current value and false takes one away; buff 0 undoes
     * its heal by dealing the same amount as damage through takeDamage.
     */
    private void applyBuff(boolean apply) {
        switch (activeBuff) {
            case 0:
                if (apply) hpBoost += (maxHp * 10) / 100;
                else takeDamage((maxHp * 10) / 100);
                break;

            case 1:
                if (apply) attack += (attack * 10) / 100;
                else attack -= (attack * 10) / 100;
                break;

            case 2:
                if (apply) critChance += (critChance * 5) / 100;
                else critChance -= (critChance * 5) / 100;
                break;

            case 3:
                if (apply) exp += (expToNext * 10) / 100;
                else exp -= (expToNext * 10) / 100;
                break;
        }
    }

    /**
     * Finds the first inventory stack with this id, applies its effect when apply is true, and
     * then uses up one unit unless keepItem is set. With apply false the effect is skipped but a
     * unit is still used. Every path returns true, including when no stack has the id. Ids 0 and 1
     * replace any pending hpBoost rather than adding to it.
     */
    public final boolean applyItemEffect(int id, boolean apply) {
        int j = -1;
        Item item = null;
        boolean keepItem = false;
        for (int k = 0; k < items.size(); k++) {
            item = (Item)items.elementAt(k);
            if (item.id == id) {
                j = k;
                break;
            }
        }

        // No stack with this id: nothing is applied or consumed.
        if (j == -1) return true;
        if (apply) {
            switch (item.id) {
                case 15:
                    keepItem = true;
                    break;

                case 17:
                    maxHp += 50;
                    break;

                case 18:
                    attack += 5;
                    break;

                case 0:
                    hpBoost = (maxHp * 30) / 100;
                    break;

                case 1:
                    hpBoost = (maxHp * 80) / 100;
                    break;

                case 2:
                    mpBoost = (maxMp * 30) / 100;
                    break;

                case 3:
                    mpBoost = (maxMp * 30) / 100;
                    break;

                case 4:
                    shieldTime = 300;
                    effectFrame = 0;
                    effectImage = 25;
                    break;

                case 5:
                    GameMain.instance.hud.unlocked = true;
                    break;

                case 6:
                    barrier = 200;
                    effectFrame = 0;
                    effectImage = 25;
                    break;

                case 33: // materials 33-36
                case 34:
                case 35:
                case 36:
                    keepItem = true;
                    break;

                case 37:
                    // Crystals 37-40 feed buffs 0-3 and work only if the matching buff is active;
                    // otherwise they return early without consuming the item.
                    if (!advanceBuff(0)) return true;
                    break;

                case 38:
                    if (!advanceBuff(1)) return true;
                    break;

                case 39:
                    if (!advanceBuff(2)) return true;
                    break;

                case 40:
                    if (!advanceBuff(3)) return true;
                    break;

                case 23:
                case 24:
                case 25:
                case 26:
                    // Switching buffs first removes the old buff's effect, once for each level it
                    // reached, then starts the new one at level 1 with a fresh 500 threshold.
                    if (activeBuff >= 0) for (int k = 0; k < buffLevel; k++) applyBuff(false);
                    // Item ids 23 to 26 map to buffs 0 to 3.
                    activeBuff = item.id - 23;
                    buffLevel = 1;
                    buffTimer = 0;
                    buffThreshold = 500;
                    applyBuff(true);
                    break;

                case 7:
                    // Ammo items refill only when the matching weapon is equipped, up to
                    // maxBullets; with another weapon the item is still used up with no effect.
                    if (weapon == 0) {
                        bullets += 50;
                        if (bullets > maxBullets) bullets = maxBullets;
                    }
                    break;

                case 19:
                    if (weapon == 1 || weapon == 2) {
                        bullets += 10;
                        if (bullets > maxBullets) bullets = maxBullets;
                    }
                    break;

                case 20:
                    if (weapon == 4 || weapon == 5) {
                        bullets += 8;
                        if (bullets > maxBullets) bullets = maxBullets;
                    }
                    break;

                case 21:
                    if (weapon == 7 || weapon == 8) {
                        bullets += 50;
                        if (bullets > maxBullets) bullets = maxBullets;
                    }
                    break;

                case 22:
                    hpBoost = maxHp;
                    mpBoost = maxMp;
                    break;

                case 8:
                    if (weapon == 3) {
                        bullets += 10;
                        if (bullets > maxBullets) bullets = maxBullets;
                    }
                    break;

                case 9:
                    if (weapon == 6) {
                        bullets += 100;
                        if (bullets > maxBullets) bullets = maxBullets;
                    }
                    break;

                case 13:
                    // The attack bonus only starts when none is running; example: attack 50
                    // becomes 60 and bonusTime becomes 300.
                    if (bonusTime == 0) {
                        bonusTime = 300;
                        attack = attack * 120 / 100;
                        effectFrame = 0;
                        effectImage = 24;
                    }
                    break;

                case 14:
                    break;

                case 16:
                    // Id 16 returns before the consume step, so it is neither applied nor used up.
                    return true;

                default:
                    keepItem = true;
                    break;
            }
        }
        if (!keepItem) {
            int l = Integer.parseInt((new StringBuffer()).append("").append(counts.elementAt(j)).toString());
            // The last unit removes the stack from all three parallel vectors and frees its grid
            // cell; otherwise the string count drops by one.
            if (l <= 1) {
                GameMain.instance.hud.clearOccupied(j);
                items.removeElementAt(j);
                cells.removeElementAt(j);
                counts.removeElementAt(j);
                // Clears the first quick slot bound to this id.
                for (int i1 = 0; i1 < GameMain.instance.hud.quickIcons.length; i1++)
                    if (GameMain.instance.hud.quickItems[i1] == item.id) {
                        GameMain.instance.hud.quickIcons[i1] = -1;
                        GameMain.instance.hud.quickItems[i1] = -1;
                        return true;
                    }

            } else {
                counts.setElementAt((new StringBuffer()).append("").append(l - 1).toString(), j);
            }
        }
        return true;
    }

    /**
     * Returns false, with no change, when buff i is not active. Each crystal adds 10 to buffTimer,
     * so a 500 threshold takes 50 crystals. Reaching the threshold moves level 1 to 2, raises the
     * threshold by 100 times the old level (500 to 600), resets the timer and stacks a second
     * applyBuff. At level 2 the timer is held at the threshold.
     */
    private boolean advanceBuff(int i) {
        if (activeBuff == i) {
            buffTimer += 10;
            if (buffTimer >= buffThreshold) if (buffLevel < 2) {
                buffThreshold += 100 * buffLevel;
                buffLevel++;
                buffTimer = 0;
                applyBuff(true);
            } else {
                buffTimer = buffThreshold;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The three sizes are only set here, always to 32.
     */
    public final void setSpriteSize() {
        cellWidth = 32;
        cellHeight = 32;
        cellSize = 32;
    }

    public final void acceptTask(int i) {
        // Tasks are looked up in hud.entryTable by an Integer key built from i.
        ItemData task = (ItemData)GameMain.instance.hud.entryTable.get(Integer.valueOf((new StringBuffer()).append("").append(i).toString()));
        if (activeTasks.size() > 0) {
            GameMain.instance.hud.dialogOpen = true;
            GameMain.instance.hud.message = "\u4E0D\u80FD\u9886\u53D6\u591A\u4E2A\u4EFB\u52A1\uFF01";
            return;
        }
        GameMain.instance.hud.taskStateById[task.id] = 1;
        activeTasks.addElement(task);
        taskStates.addElement("1");
        // Tasks above 12 also set taskProgress, e.g. task 15 gives 2; at story step 139 they
        // switch playScreen to scene 2 once, guarded by dialogueShown.
        if (i > 12) {
            taskProgress = i - 13;
            if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 139) {
                GameMain.instance.playScreen.transitioning = false;
                GameMain.instance.playScreen.nextScene = 2;
                GameMain.instance.hud.dialogueShown = true;
            }
        }
    }

    public final void markTaskDone() {
        // Needs a held task, since it reads element 0 of activeTasks and taskStates.
        ItemData task = (ItemData)activeTasks.elementAt(0);
        GameMain.instance.hud.taskStateById[task.id] = 2;
        taskStates.setElementAt("2", 0);
    }

    /**
     * Does nothing when no task is held. Otherwise the task completes if it is marked "2" or
     * taskProgress is 0, and a message is shown if it does not. The reward is read from task.name
     * as comma-separated fields: type -1 gives no reward but can trigger scene 2 at certain story
     * steps, 0 adds parts[1] money, and 1 puts parts[2] units of item parts[1] into the stash and
     * the grid.
     */
    public final void finishTask() {
        if (taskStates.size() > 0) {
            if (Integer.parseInt((new StringBuffer()).append("").append(taskStates.elementAt(0)).toString()) == 2 || taskProgress == 0) {
                ItemData task = (ItemData)activeTasks.elementAt(0);
                String parts[] = TextUtil.split(task.name, ",");
                int rewardType = Integer.parseInt(parts[0]);
                // At taskProgress 4 or 6 the backpack is upgraded before the reward is given.
                if (taskProgress == 4 || taskProgress == 6) GameMain.instance.hud.upgradeBackpack(false);
                switch (rewardType) {
                    default:
                        break;
                    case -1:
                        if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 167) {
                            GameMain.instance.playScreen.transitioning = false;
                            GameMain.instance.playScreen.nextScene = 2;
                            GameMain.instance.hud.dialogueShown = true;
                        }
                        if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 210) {
                            GameMain.instance.playScreen.transitioning = false;
                            GameMain.instance.playScreen.nextScene = 2;
                            GameMain.instance.hud.dialogueShown = true;
                        }
                        if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 259) {
                            GameMain.instance.playScreen.transitioning = false;
                            GameMain.instance.playScreen.nextScene = 2;
                            GameMain.instance.hud.dialogueShown = true;
                        }
                        break;

                    case 0:
                        money += Integer.parseInt(parts[1]);
                        GameMain.instance.hud.dialogOpen = true;
                        GameMain.instance.hud.message = (new StringBuffer()).append("\u4EFB\u52A1\u5B8C\u6210").append(",").append("\u5956\u52B1\u91D1\u94B1").append(Integer.parseInt(parts[1].trim())).append("\uFF01").toString();
                        break;

                    case 1:
                        Reward reward = (Reward)GameMain.instance.hud.itemTable.get(Integer.valueOf(parts[1]));
                        int slot = addToStash(reward, Integer.parseInt(parts[2].trim()));
                        GameMain.instance.hud.selectStashRow(slot);
                        int cell = 0;
                        // Tries each grid cell from 0 until placeItem accepts the reward or the
                        // stage's width times height is reached; e.g. a 4x5 grid tries at most 20
                        // cells. Stage 1 reads gridSizes row 0.
                        do {
                            if (GameMain.instance.hud.placeItem(cell, Integer.parseInt(parts[2].trim()))) break;
                            cell++;
                            if (cell >= GameMain.instance.hud.gridSizes[stage - 1][0] * GameMain.instance.hud.gridSizes[stage - 1][1]) break;
                        } while (true);
                        // At story step 127 the reward message is skipped and the scene switch
                        // below runs instead.
                        if (GameMain.instance.hud.storyStep != 127) {
                            GameMain.instance.hud.dialogOpen = true;
                            GameMain.instance.hud.message = (new StringBuffer()).append("\u4EFB\u52A1\u5B8C\u6210").append(",").append("\u5956\u52B1").append(((Reward)GameMain.instance.hud.itemTable.get(Integer.valueOf(parts[1]))).name).toString();
                        }
                        if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 127) {
                            GameMain.instance.playScreen.transitioning = false;
                            GameMain.instance.playScreen.nextScene = 2;
                            GameMain.instance.hud.dialogueShown = true;
                        }
                        if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 187) {
                            GameMain.instance.playScreen.transitioning = false;
                            GameMain.instance.playScreen.nextScene = 2;
                            GameMain.instance.hud.dialogueShown = true;
                        }
                        if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 237) {
                            GameMain.instance.playScreen.transitioning = false;
                            GameMain.instance.playScreen.nextScene = 2;
                            GameMain.instance.hud.dialogueShown = true;
                        }
                        break;
                }
                // The task's state resets to 0, only task ids 13 and up advance taskProgress, and
                // both task vectors are emptied so a new task can be accepted.
                GameMain.instance.hud.taskStateById[task.id] = 0;
                if (task.id >= 13) taskProgress++;
                activeTasks.removeAllElements();
                taskStates.removeAllElements();
                return;
            }
            GameMain.instance.hud.dialogOpen = true;
            GameMain.instance.hud.message = "\u4EFB\u52A1\u672A\u5B8C\u6210\uFF01";
        }
    }

    public final void drawJingling(Graphics graphics, int i, int j) {
        // The sprite is loaded on first use, drawn 60 px above the given point plus the sprite
        // offset, shows the animation of the active buff, and advances one frame per call.
        if (showSprite && activeBuff >= 0) {
            if (jinglingSprite == null) jinglingSprite = new Sprite("/sprite/jingling.sprite", "/sprite/jingling.png");
            jinglingSprite.setX(i + spriteX);
            jinglingSprite.setY((j + spriteY) - 60);
            jinglingSprite.setAnimation(activeBuff);
            jinglingSprite.paint(graphics);
            jinglingSprite.nextFrame();
        }
    }
}
