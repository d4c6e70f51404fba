/*
 * Runs the walkable hub scene and every panel opened from it, switched by the single sceneState
 * integer. The first paint calls (state 0) load images and sprites batch by batch as a loading bar
 * fills; after a key press the player walks a scrolling strip (state 2), and confirming near one
 * of six stations or the lift column opens a panel such as the storage list, shop, task boards,
 * crafting or saving. handleKey mostly records intents in fields (moveCommand, stationOpenQueued,
 * nextScene, transitioning, selectingCount) that update and paint act on each frame, and paint
 * performs the delayed state switches. Most shared data lives on GameMain.instance.hud and
 * its player model, which every method mutates directly.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

/**
 * Keeps per-visit scene state: the constructor resets the player for this visit, while the static
 * liftPhase carries over between instances. update does nothing until handleKey has moved the
 * scene out of loading, and that in turn needs paint to have advanced loadProgress to 100, so paint
 * must run before the scene becomes interactive.
 */
public final class PlayScreen implements GameScreen {

    /**
     * Starts a craft only when the last checkIngredients pass found every required ingredient
     * (craftState 1); with craftState 0 or -1 it does nothing. Ingredients are spent immediately,
     * before the outcome is known, and then crafting and progress hand control to
     * drawCraftProgress, which fills the bar and grants the item on success. handleKey calls this
     * only while no craft is running, so one press cannot start two crafts.
     */
    private void startCraft() {
        if (craftState == 1) {
            // Consume the ingredients reserved by checkIngredients
            for (int i = 0; i < 3; i++) {
                // ingredientTypes holds type + 1 so that an ingredient of type 0 still tests
                // positive; -1 marks the unused third slot of a two-ingredient recipe, which this
                // test skips without consuming anything.
                if (ingredientTypes[i] > 0) {
                    for (int n = 0; n < ingredientCounts[i]; n++) {
                        // One applyItemEffect(…, false) call per required unit. Example: a recipe
                        // needing 2 of type 36 stored 37 and 2, so this calls applyItemEffect(36,
                        // false) twice.
                        player.applyItemEffect(ingredientTypes[i] - 1, false);
                    }
                }
            }

            // crafting blocks recipe browsing and a second start in the state-11 key handler, and
            // progress 0 makes drawCraftProgress run its bar from empty: 5 per paint up to 200, so
            // 40 frames.
            crafting = true;
            progress = 0;

            // Recipes above index 9 always succeed, the others succeed 70% of the time
            if (recipeIndex > 9 || Math.abs(random.nextInt()) % 10 < 7) {
                // craftResult 0 is the value drawCraftProgress treats as success: it loads the
                // success image and adds one crafted item when the bar fills.
                craftResult = 0;
                return;
            }
            // craftResult 1 loads the failure image instead; the ingredients taken above stay
            // consumed.
            craftResult = 1;
        }
    }

    /**
     * Completes a shop purchase for the cell under the cursor once the count selector has been
     * confirmed. It depends on paint having run since the count last changed: selectedItem is
     * recomputed from the cursor every state-8 frame, and totalCost is written by drawCountSelector as
     * selectedCount × unit price. Skill-book types (10, 11, 12, 14, 15) only set a learned flag,
     * guarded by a minimum level; every other item is paid for and added to the inventory. Every
     * path ends by closing the count selector.
     */
    private void buyItem() {
        // The affordability test uses totalCost for every item, skill books included, even though
        // books are later charged reward.price; with the book count forced to 1 in handleKey the
        // two amounts are the same.
        if (player.money < totalCost) {
            GameMain.instance.hud.dialogOpen = true;
            GameMain.instance.hud.message = "金钱不足！";
        } else {
            // itemTable is keyed by Integer values built from the decimal string of selectedItem,
            // which at this point holds an item type read from gridItemTypes.
            Reward reward = (Reward) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + selectedItem));
            int skillType = reward.id;

            // Each skill type maps to one skillReady slot and a minimum level: 15 → slot 0 at
            // level 5, 11 → slot 1 at 8, 12 → slot 2 at 12, 14 → slot 3 at 17, 10 → slot 4 at 22.
            // Each branch first refuses when the slot is already 1, then when the level is too
            // low, and only then marks it learned and charges the price.
            if (skillType == 10) {
                if (GameMain.instance.hud.skillReady[4] == 1) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "技能已经学会！";
                } else if (player.level < 22) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "级别不够,需要升级到22级！";
                } else {
                    // No inventory item is created for a skill book; the skillReady flag is the
                    // whole purchase, and saveGame writes that array out.
                    GameMain.instance.hud.skillReady[4] = 1;
                    player.money -= reward.price;
                }
            } else if (skillType == 11) {
                if (GameMain.instance.hud.skillReady[1] == 1) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "技能已经学会！";
                } else if (player.level < 8) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "级别不够,需要升级到8级！";
                } else {
                    GameMain.instance.hud.skillReady[1] = 1;
                    player.money -= reward.price;
                }
            } else if (skillType == 12) {
                if (GameMain.instance.hud.skillReady[2] == 1) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "技能已经学会！";
                } else if (player.level < 12) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "级别不够,需要升级到12级！";
                } else {
                    GameMain.instance.hud.skillReady[2] = 1;
                    player.money -= reward.price;
                }
            } else if (skillType == 14) {
                if (GameMain.instance.hud.skillReady[3] == 1) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "技能已经学会！";
                } else if (player.level < 17) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "级别不够,需要升级到17级！";
                } else {
                    GameMain.instance.hud.skillReady[3] = 1;
                    player.money -= reward.price;
                }
            } else if (skillType == 15) {
                if (GameMain.instance.hud.skillReady[0] == 1) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "技能已经学会！";
                } else if (player.level < 5) {
                    GameMain.instance.hud.dialogOpen = true;
                    GameMain.instance.hud.message = "级别不够,需要升级到5级！";
                } else {
                    GameMain.instance.hud.skillReady[0] = 1;
                    player.money -= reward.price;
                }
            } else {
                // Ordinary items: the full totalCost is deducted first, then addToStash returns
                // the stash row holding the bought stack and selectStashRow makes that row
                // the one placeItem works on. dialogOpen is raised here so whichever message is
                // chosen below is shown.
                player.money -= totalCost;
                int stashRow = player.addToStash(reward, selectedCount);
                GameMain.instance.hud.dialogOpen = true;
                GameMain.instance.hud.selectStashRow(stashRow);

                // Try to place in backpack
                int pos = 0;
                boolean full = false;
                while (!GameMain.instance.hud.placeItem(pos, selectedCount)) {
                    pos++;
                    if (pos >= GameMain.instance.hud.gridSizes[player.stage - 1][0] * GameMain.instance.hud.gridSizes[player.stage - 1][1]) {
                        full = true;
                        GameMain.instance.hud.message = "购买<<" + reward.name + ">>成功,背包已满，已放入仓库！";
                        break;
                    }
                }
                // full is still false only when placeItem accepted the stack, which selects the
                // placed-in-backpack message.
                if (!full) {
                    GameMain.instance.hud.message = "购买<<" + reward.name + ">>成功,已放入背包！";
                }
            }
        }
        // Runs after every outcome, refusals included, matching the cleanup the dialog-closing key
        // path performs; clearing selectingCount means the next confirm in state 8 opens a fresh
        // selector.
        GameMain.instance.hud.messageLines = null;
        selectingCount = false;
    }

    /**
     * Routes one key code by sceneState. Two guards come first: an open message dialog swallows
     * every key except -5 and 103, which close it, and during story step 44 keys are ignored
     * outside loading until the player stands at a station or dialogueShown is set. Key 1000 is also
     * sent by update itself. Most branches only set fields; update and paint perform the movement,
     * animations and panel switches those fields request.
     */
    public final void handleKey(int key) {
        if (GameMain.instance.hud.dialogOpen) {
            if (key == -5 || key == 103) {
                GameMain.instance.hud.dialogOpen = false;
                GameMain.instance.hud.messageLines = null;
            }
            return;
        }
        // Story step 44 is a scripted walk: update forces movement toward station 3 every frame,
        // so player input here would only fight it.
        if (GameMain.instance.hud.storyStep == 44 && !GameMain.instance.hud.dialogueShown && hoverSlot < 0) {
            if (sceneState != 0) {
                return;
            }
        }
        switch (sceneState) {
            case 0:
                // paint advances loadProgress by 2 per frame up to 100, so a key only counts once
                // the last loading block (at 96) has run; it then enters the walking state and
                // resets the Hud's loading and starts music track 0.
                if (loadProgress >= 100) {
                    setState(2);
                    GameMain.instance.hud.resetLoading();
                    GameMain.instance.music.playTrack(0);
                }
                return;
            case 1:
                return;
            case 2:
                // A nonzero liftPhase means the lift ride in update is running; walking input is
                // ignored until it returns to 0.
                if (liftPhase != 0) {
                    return;
                }
                // While the story box is shown (hud.redirectHintShown) only -5 and 53 act, and only once the
                // box has slid fully in and is not closing. A press during the reveal finishes it
                // by widening the clip to 320; a press on a fully shown pair of lines advances two
                // lines or starts the close.
                if (GameMain.instance.hud.redirectHintShown) {
                    Hud hud = GameMain.instance.hud;
                    switch (key) {
                        case -5:
                        case 53:
                            if (hud.footerY == 0 && !hud.closing) {
                                // revealWidth is the clip width paint widens 5 px per frame to reveal
                                // text; 320 with revealLine 1 shows both lines whole. Example:
                                // mid-reveal at 120 px, one press jumps straight to 320.
                                if (hud.revealWidth < 300) {
                                    hud.revealLine = 1;
                                    hud.revealWidth = 320;
                                } else if (hud.revealLine == 1) {
                                    // The box shows two lines, so lineOffset steps by 2. With 5
                                    // wrapped lines the offsets are 0, 2, 4; at 4 the test 4 < 3
                                    // fails, so the box starts closing and the reveal values are
                                    // reset for the next dialogue.
                                    if (hud.lineOffset < hud.hintLines.size() - 2) {
                                        hud.lineOffset += 2;
                                        hud.revealLine = 0;
                                        hud.revealWidth = 10;
                                    } else {
                                        hud.closing = true;
                                        hud.lineOffset = 0;
                                        hud.revealLine = 0;
                                        hud.revealWidth = 50;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // During a scripted story step (dialogueShown) the Hud consumes every key, ahead of the
                // tip chooser and walking.
                if (GameMain.instance.hud.dialogueShown) {
                    GameMain.instance.hud.onKeyPressed(key);
                    return;
                }
                // The five-row tip chooser drawn near the end of paint takes all keys; its row
                // wraps over 0..4 in both directions. Confirm on row 4 starts step 79 and closes
                // the chooser; rows 0..3 start step 75 + row but leave showTip set. Example: row 2
                // starts step 77.
                if (showTip) {
                    switch (key) {
                        case -6:
                        case -5:
                        case 103:
                            if (tipSelection == 4) {
                                GameMain.instance.hud.dialogueShown = true;
                                GameMain.instance.hud.storyStep = 79;
                                showTip = false;
                            } else if (!GameMain.instance.hud.dialogueShown) {
                                GameMain.instance.hud.storyStep = 75 + tipSelection;
                                GameMain.instance.hud.dialogueShown = true;
                            }
                            break;
                        case -2:
                        case 98:
                            if (tipSelection < 4) {
                                ++tipSelection;
                            } else {
                                tipSelection = 0;
                            }
                            break;
                        case -1:
                        case 116:
                            if (tipSelection > 0) {
                                --tipSelection;
                            } else {
                                tipSelection = 4;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Walking keys do not move the player here; they set moveCommand, which update
                // passes to player.handleAction every frame. Values used: 2 and 3 from the two
                // horizontal key pairs, 4 for a confirm away from a usable station (update turns
                // it into 5 and may start the lift), and 5 from -7 and 1000; -1 means update skips
                // handleAction.
                switch (key) {
                    case -7:
                        // -7 sends the stop command (handleAction(5)) at once, before the menu
                        // state opens, and resets the menu cursor to entry 0.
                        moveCommand = 5;
                        player.handleAction(moveCommand);
                        setState(3);
                        GameMain.instance.hud.quickMenuOpen = true;
                        GameMain.instance.hud.selectedMenu = 0;
                        return;
                    case -6:
                    case -5:
                    case 103:
                        // Confirm next to a station (hoverSlot 0..5). hoverSlot 8, the lift
                        // column, falls through to moveCommand 4 so update can decide whether to
                        // start the ride.
                        if (hoverSlot >= 0 && hoverSlot != 8) {
                            // Story step 65 without dialogueShown limits which station responds: station
                            // 4 advances the story by queuing its marker animation through
                            // markerToHide, stations 2, 3 and 5 open the redirect hint box with hints
                            // 1, 0 and 2, and any other shows a redirect message. The box is only
                            // opened when none is showing already.
                            if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 65) {
                                if (hoverSlot == 4) {
                                    GameMain.instance.hud.dialogueShown = true;
                                    GameMain.instance.playScreen.markerToHide = 4;
                                } else if (hoverSlot == 2) {
                                    if (!GameMain.instance.hud.redirectHintShown) {
                                        GameMain.instance.hud.redirectHintShown = true;
                                        GameMain.instance.hud.redirectHintIndex = 1;
                                    }
                                } else if (hoverSlot == 3) {
                                    if (!GameMain.instance.hud.redirectHintShown) {
                                        GameMain.instance.hud.redirectHintShown = true;
                                        GameMain.instance.hud.redirectHintIndex = 0;
                                    }
                                } else if (hoverSlot == 5) {
                                    if (!GameMain.instance.hud.redirectHintShown) {
                                        GameMain.instance.hud.redirectHintShown = true;
                                        GameMain.instance.hud.redirectHintIndex = 2;
                                    }
                                } else {
                                    GameMain.instance.hud.dialogOpen = true;
                                    GameMain.instance.hud.message = "请先去找艾米丽！";
                                }
                                return;
                            }
                            // Story step 87 mirrors step 65: station 5 advances the story,
                            // stations 2, 3 and 4 open redirect hints 4, 3 and 5, and the rest
                            // show the other redirect message.
                            if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 87) {
                                if (hoverSlot == 5) {
                                    GameMain.instance.hud.dialogueShown = true;
                                    GameMain.instance.playScreen.markerToHide = 5;
                                } else if (hoverSlot == 2) {
                                    if (!GameMain.instance.hud.redirectHintShown) {
                                        GameMain.instance.hud.redirectHintShown = true;
                                        GameMain.instance.hud.redirectHintIndex = 4;
                                    }
                                } else if (hoverSlot == 3) {
                                    if (!GameMain.instance.hud.redirectHintShown) {
                                        GameMain.instance.hud.redirectHintShown = true;
                                        GameMain.instance.hud.redirectHintIndex = 3;
                                    }
                                } else if (hoverSlot == 4) {
                                    if (!GameMain.instance.hud.redirectHintShown) {
                                        GameMain.instance.hud.redirectHintShown = true;
                                        GameMain.instance.hud.redirectHintIndex = 5;
                                    }
                                } else {
                                    GameMain.instance.hud.dialogOpen = true;
                                    GameMain.instance.hud.message = "请先去找杰拉德！";
                                }
                                return;
                            }
                            // At step 95 station 3 only opens redirect hint 3; every other
                            // station at step 95 falls through to the normal station action below.
                            if (GameMain.instance.hud.storyStep == 95 && hoverSlot == 3) {
                                if (!GameMain.instance.hud.redirectHintShown) {
                                    GameMain.instance.hud.redirectHintShown = true;
                                    GameMain.instance.hud.redirectHintIndex = 3;
                                }
                                return;
                            }
                            // stationOpenQueued makes update play the marker animation over hoverSlot
                            // and then enter state 5, which the next paint converts into that
                            // station's panel.
                            stationOpenQueued = true;
                            return;
                        }
                        // Reached when no station is in reach or at the lift (hoverSlot -1 or 8);
                        // update consumes the 4.
                        moveCommand = 4;
                        return;
                    case -4:
                    case 104:
                        moveCommand = 3;
                        return;
                    case -3:
                    case 102:
                        moveCommand = 2;
                        return;
                    case -2:
                        return;
                    case -1:
                    case 116:
                        // Starts the rising pulse in drawLiftColumn at once instead of waiting for its
                        // 51-frame pause.
                        waveUp = true;
                        return;
                    // 1000 is sent by update at story step 143 to halt the player at station 4.
                    case 1000:
                        moveCommand = 5;
                        return;
                    default:
                        return;
                }
            // The menu state. -7 first cancels a pending quit confirmation (quitPending), otherwise
            // clears quickMenuOpen; paint then returns to walking once Hud.panelSlideEnded is set
            // while quickMenuOpen is false. Confirm acts on selectedMenu 0..7, and the direction pairs
            // only record pendingMenuMove while no confirmation is pending.
            case 3:
                switch (key) {
                    case -7:
                        if (GameMain.instance.hud.quitPending) {
                            GameMain.instance.hud.quitPending = false;
                        } else if (GameMain.instance.hud.quickMenuOpen) {
                            GameMain.instance.hud.quickMenuOpen = false;
                        }
                        return;
                    case -6:
                    case -5:
                    case 103:
                        GameMain.instance.hud.menuSlide = 60;
                        switch (GameMain.instance.hud.selectedMenu) {
                            case 0:
                                if (GameMain.instance.hud.quickMenuOpen) {
                                    GameMain.instance.hud.quickMenuOpen = false;
                                }
                                return;
                            case 1:
                                // Opening a panel sets its state now with transitioning true, so
                                // paint slides it in (slideOffset down to 0). nextScene equals the
                                // current state, and the end-of-paint switch waits for
                                // transitioning to become false, so nothing changes until the
                                // panel's close key sets a new nextScene.
                                transitioning = true;
                                nextScene = 14;
                                setState(14);
                                GameMain.instance.hud.currentEntry = null;
                                return;
                            case 2:
                                transitioning = true;
                                nextScene = 13;
                                setState(13);
                                return;
                            case 3:
                                // Leaving for another screen: returning and the saved sprite
                                // position make the first paint back restore the player exactly
                                // where it stood. openedFrom is set before switchScreen; entry 5
                                // does the same for screen 6.
                                returning = true;
                                savedX = player.playerSprite.getX();
                                savedY = player.playerSprite.getY();
                                GameMain.instance.openedFrom = 1;
                                GameMain.instance.switchScreen(4);
                                return;
                            case 4:
                                transitioning = true;
                                nextScene = 15;
                                setState(15);
                                GameMain.instance.hud.selectedRow = 0;
                                return;
                            case 5:
                                returning = true;
                                savedX = player.playerSprite.getX();
                                savedY = player.playerSprite.getY();
                                GameMain.instance.openedFrom = 1;
                                GameMain.instance.switchScreen(6);
                                return;
                            case 6:
                                // backpackMode 1 records that the state-6 panel was opened from the
                                // menu, so its -7 close returns to state 3; gridMode and actionMenuOpen
                                // are cleared so it opens in its first view.
                                backpackMode = 1;
                                transitioning = true;
                                nextScene = 6;
                                setState(6);
                                GameMain.instance.hud.gridMode = false;
                                GameMain.instance.hud.actionMenuOpen = false;
                                return;
                            case 7:
                                // Two presses: the first sets quitPending as a pending confirmation
                                // (cancelled by -7), the second stops the music, resets the
                                // Hud and switches to screen 3.
                                if (GameMain.instance.hud.quitPending) {
                                    GameMain.instance.hud.quitPending = false;
                                    GameMain.instance.music.stopTrack();
                                    GameMain.instance.hud.resetState();
                                    GameMain.instance.switchScreen(3);
                                    return;
                                }
                                GameMain.instance.hud.quitPending = true;
                                return;
                            default:
                                return;
                        }
                    case -4:
                    case 104:
                        // The four direction pairs record pendingMenuMove 3, 2, 1 and 0; they are
                        // ignored while the quit confirmation is pending.
                        if (!GameMain.instance.hud.quitPending) {
                            GameMain.instance.hud.pendingMenuMove = 3;
                        }
                        return;
                    case -3:
                    case 102:
                        if (!GameMain.instance.hud.quitPending) {
                            GameMain.instance.hud.pendingMenuMove = 2;
                        }
                        return;
                    case -2:
                    case 98:
                        if (!GameMain.instance.hud.quitPending) {
                            GameMain.instance.hud.pendingMenuMove = 1;
                        }
                        return;
                    case -1:
                    case 116:
                        if (!GameMain.instance.hud.quitPending) {
                            GameMain.instance.hud.pendingMenuMove = 0;
                        }
                        return;
                    default:
                        return;
                }
            // State 4 shows the station label drawn in paint: -7 returns to walking and -6 goes to
            // the transient state 5 that opens the station's panel.
            case 4:
                switch (key) {
                    case -7:
                        setState(2);
                        return;
                    case -6:
                        setState(5);
                        return;
                    default:
                        return;
                }
            case 5:
                if (key == -7) {
                    // At station 1, -7 is ignored until progress reaches 200; progress is the bar
                    // value shared with saving and crafting and is reset in paint when a station
                    // is first reached.
                    if (hoverSlot == 1 && progress < 200) {
                        return;
                    }
                    setState(2);
                }
                return;
            case 6:
                // State 6 is the item panel in three modes (backpackMode 0 from station 0's list, 1
                // from the menu, 2 selling). While Hud.backpackShiftX is nonzero update is sliding the
                // panel to or from the state-7 list 30 px per frame, and keys are ignored.
                if (GameMain.instance.hud.backpackShiftX != 0) {
                    return;
                }
                switch (key) {
                    case -7:
                        // -7 unwinds one layer per press: count selector, then the Hud's action menu
                        // view, then the panel itself; nothing happens while the Hud is moving an item.
                        // The close target depends on backpackMode: 0 goes to 7, 1 to the menu (3), 2
                        // back to the shop (8).
                        if (selectingCount) {
                            selectingCount = false;
                            return;
                        }
                        if (!GameMain.instance.hud.movingItem) {
                            if (GameMain.instance.hud.actionMenuOpen) {
                                GameMain.instance.hud.actionMenuOpen = false;
                                return;
                            }
                            switch (backpackMode) {
                                case 0:
                                    transitioning = false;
                                    nextScene = 7;
                                    break;
                                case 1:
                                    transitioning = false;
                                    nextScene = 3;
                                    break;
                                case 2:
                                    transitioning = false;
                                    nextScene = 8;
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    case -6:
                    case -5:
                    case 103:
                        // Selling (backpackMode 2) takes two confirms: the first opens the count
                        // selector for the Hud's selected slot, capped at the smaller of the stack
                        // size and 9; the second completes the sale.
                        if (backpackMode == 2) {
                            if (selectingCount) {
                                // Sell the chosen amount of the selected item
                                int count = Integer.parseInt("" + player.counts.elementAt(selectedItem));
                                if (count == selectedCount) {
                                    // The whole stack goes: off the board, out of the backpack and
                                    // out of a quick-bar slot. (applyItemEffect takes an item id
                                    // and spends the first stack of that id, not this slot.)
                                    int id = ((Reward) player.items.elementAt(selectedItem)).id;
                                    GameMain.instance.hud.clearOccupied(selectedItem);
                                    player.items.removeElementAt(selectedItem);
                                    player.counts.removeElementAt(selectedItem);
                                    player.cells.removeElementAt(selectedItem);
                                    for (int slot = 0; slot < GameMain.instance.hud.quickItems.length; slot++) {
                                        if (GameMain.instance.hud.quickItems[slot] == id) {
                                            GameMain.instance.hud.quickItems[slot] = -1;
                                            GameMain.instance.hud.quickIcons[slot] = -1;
                                        }
                                    }
                                    GameMain.instance.hud.selectedPlacedItem = 0;
                                } else {
                                    player.counts.setElementAt("" + (count - selectedCount), selectedItem);
                                }
                                // totalCost was written by drawCountSelector during the last paint of
                                // this panel, using the halved unit price: an item whose level
                                // field is 25 gives 12 each by integer division, so selling 3 pays
                                // 36.
                                player.money += totalCost;
                                selectingCount = false;
                                return;
                            }
                            // The selector only opens while cells has at least one entry;
                            // otherwise the confirm does nothing.
                            if (player.cells.size() > 0) {
                                selectingCount = true;
                                selectedCount = 1;
                                selectedItem = GameMain.instance.hud.selectedPlacedItem;
                                maxCount = Integer.parseInt("" + player.counts.elementAt(selectedItem));
                                if (maxCount > 9) {
                                    maxCount = 9;
                                }
                            }
                            return;
                        }
                        // Modes 0 and 1 hand the confirm to the Hud's slot logic.
                        GameMain.instance.hud.confirm();
                        return;
                    case -4:
                    case 104:
                        // In this state the count is clamped to 1..maxCount; the storage list and
                        // shop selectors wrap around instead.
                        if (selectingCount) {
                            if (selectedCount < maxCount) {
                                selectedCount++;
                            }
                            return;
                        }
                        GameMain.instance.hud.moveRight();
                        return;
                    case -3:
                    case 102:
                        if (selectingCount) {
                            if (selectedCount > 1) {
                                selectedCount--;
                            }
                            return;
                        }
                        GameMain.instance.hud.moveLeft();
                        return;
                    case -2:
                    case 98:
                        if (!selectingCount) {
                            GameMain.instance.hud.moveDown();
                        }
                        return;
                    case -1:
                    case 116:
                        if (!selectingCount) {
                            GameMain.instance.hud.moveUp();
                        }
                        return;
                    case 106:
                    case 117:
                        GameMain.instance.hud.scrollSpeed = 5;
                        return;
                    case 109:
                        // 109 first cancels an open selector; otherwise in backpackMode 0 it starts
                        // the slide to the state-7 list (Hud backpackSlide 1, animated by update),
                        // unless the Hud is moving an item.
                        if (!GameMain.instance.hud.movingItem) {
                            if (selectingCount) {
                                selectingCount = false;
                                return;
                            }
                            if (backpackMode == 0) {
                                GameMain.instance.hud.backpackSlide = 1;
                                GameMain.instance.hud.gridMode = false;
                            }
                        }
                        return;
                    case 1000:
                        GameMain.instance.hud.scrollSpeed = 2;
                        return;
                    default:
                        return;
                }
            case 7:
                // State 7 is the storage list. A nonzero stashShiftX means update is still
                // sliding the list in or out, and keys are ignored until it reaches 0.
                if (GameMain.instance.hud.stashShiftX != 0) {
                    return;
                }
                switch (key) {
                    case -7:
                        if (selectingCount) {
                            selectingCount = false;
                            return;
                        }
                        transitioning = false;
                        nextScene = 2;
                        return;
                    case -6:
                    case -5:
                    case 103:
                        // Two confirms on a non-empty list: the first opens the count selector for
                        // the row at stashRow, capped at 9; the second hands selectedCount to the
                        // Hud as amount and sets stashSlide 1, which makes update slide back to state 6
                        // with its grid active for placing the items.
                        if (player.stashItems.size() > 0) {
                            if (!selectingCount) {
                                selectingCount = true;
                                selectedCount = 1;
                                maxCount = Integer.parseInt(player.stashCounts.elementAt(GameMain.instance.hud.stashRow) + "");
                                if (maxCount > 9) {
                                    maxCount = 9;
                                }
                                return;
                            }
                            selectingCount = false;
                            GameMain.instance.hud.amount = selectedCount;
                            GameMain.instance.hud.stashSlide = 1;
                            GameMain.instance.hud.gridCursor = 0;
                            GameMain.instance.hud.gridMode = true;
                        }
                        return;
                    case -4:
                    case 104:
                        // Counts wrap here: at maxCount a further press gives 1, and at 1 the
                        // other key gives maxCount. Example: max 4, count 4, press → 1.
                        if (selectingCount) {
                            if (selectedCount < maxCount) {
                                ++selectedCount;
                                return;
                            }
                            selectedCount = 1;
                        }
                        return;
                    case -3:
                    case 102:
                        if (selectingCount) {
                            if (selectedCount > 1) {
                                --selectedCount;
                                return;
                            }
                            selectedCount = maxCount;
                        }
                        return;
                    case -2:
                    case 98:
                        // listMove asks update to move the list cursor (1 down, 0 up) on every
                        // fourth frame; it stays set until key 1000 sets it to -1, so the movement
                        // repeats until then.
                        if (!selectingCount) {
                            listMove = 1;
                        }
                        return;
                    case -1:
                    case 116:
                        if (!selectingCount) {
                            listMove = 0;
                        }
                        return;
                    case 106:
                    case 117:
                        if (!selectingCount) {
                            GameMain.instance.hud.scrollSpeed = 5;
                        }
                        return;
                    case 109:
                        // 109 outside the selector also starts the slide back to state 6, without
                        // transferring anything.
                        if (!selectingCount) {
                            GameMain.instance.hud.stashSlide = 1;
                        }
                        return;
                    case 1000:
                        listMove = -1;
                        GameMain.instance.hud.scrollSpeed = 2;
                        return;
                    default:
                        return;
                }
            case 8:
                // State 8 is the shop grid. The cursor moves in 25 px cells over a grid 4 columns
                // wide and 6 rows tall whose first cell is at (42, 106), with paint performing the
                // motion. The first confirm opens the count selector and the second calls buyItem;
                // 109 switches to selling in state 6.
                switch (key) {
                    case -7:
                        if (selectingCount) {
                            selectingCount = false;
                            return;
                        }
                        transitioning = false;
                        nextScene = 2;
                        return;
                    case -6:
                    case -5:
                    case 103:
                        if (!selectingCount) {
                            // Cell index = column + row × 4. Example: cursor (92, 156) gives
                            // column (92 − 42) / 25 = 2 and row (156 − 106) / 25 = 2, so index 10
                            // and type gridItemTypes[10] = 5. The cursor stays within 42..117 and
                            // 106..231, keeping the index in 0..23.
                            byte type = gridItemTypes[(cursorX - 42) / 25 + ((cursorY - 106) / 25 << 2)];
                            // Skill books can only be bought one at a time
                            if (type != 10 && type != 11 && type != 12 && type != 14 && type != 15) {
                                maxCount = 9;
                            } else {
                                maxCount = 1;
                            }
                            selectedCount = 1;
                            selectingCount = true;
                            return;
                        }
                        buyItem();
                        return;
                    case -4:
                    case 104:
                        if (selectingCount) {
                            if (selectedCount < maxCount) {
                                selectedCount++;
                                return;
                            }
                            selectedCount = 1;
                            return;
                        }
                        // Direction keys only start a move when none is running: paint moves the
                        // cursor 5 px per frame while cursorMoveRemaining counts 25 down by 5, one cell in
                        // five frames. cursorKeyHeld makes moves repeat cell after cell until key 1000
                        // clears it.
                        if (cursorMove == 0) {
                            cursorKeyHeld = true;
                            cursorMove = 4;
                            cursorMoveRemaining = 25;
                        }
                        return;
                    case -3:
                    case 102:
                        if (selectingCount) {
                            if (selectedCount > 1) {
                                selectedCount--;
                                return;
                            }
                            selectedCount = maxCount;
                            return;
                        }
                        if (cursorMove == 0) {
                            cursorKeyHeld = true;
                            cursorMove = 3;
                            cursorMoveRemaining = 25;
                        }
                        return;
                    case -2:
                    case 98:
                        if (!selectingCount && cursorMove == 0) {
                            cursorKeyHeld = true;
                            cursorMove = 2;
                            cursorMoveRemaining = 25;
                        }
                        return;
                    case -1:
                    case 116:
                        if (!selectingCount && cursorMove == 0) {
                            cursorKeyHeld = true;
                            cursorMove = 1;
                            cursorMoveRemaining = 25;
                        }
                        return;
                    case 106:
                    case 117:
                        GameMain.instance.hud.scrollSpeed = 5;
                        return;
                    case 109:
                        // 109 first cancels an open selector. Opening the sell panel from the
                        // shop sets backpackMode 2, so its later -7 returns here to state 8.
                        if (selectingCount) {
                            selectingCount = false;
                            return;
                        }
                        backpackMode = 2;
                        transitioning = true;
                        nextScene = 6;
                        setState(6);
                        GameMain.instance.hud.gridMode = false;
                        return;
                    case 1000:
                        cursorKeyHeld = false;
                        GameMain.instance.hud.scrollSpeed = 2;
                        return;
                    default:
                        return;
                }
            // State 9 offers the main task with id taskProgress + 13. With a task already held, -6
            // completes it only when it is that same id (and above 12), otherwise shows the
            // one-task-at-a-time message; with none held it accepts the next main task.
            case 9:
                switch (key) {
                    case -7:
                        transitioning = false;
                        nextScene = 2;
                        return;
                    case -6:
                        if (player.activeTasks.size() > 0) {
                            ItemData task = (ItemData) player.activeTasks.elementAt(0);
                            if (player.taskProgress + 13 == task.id && task.id > 12) {
                                player.finishTask();
                            } else {
                                GameMain.instance.hud.dialogOpen = true;
                                GameMain.instance.hud.message = "有任务在身，不能领取多个任务！";
                            }
                        } else {
                            player.acceptTask(player.taskProgress + 13);
                            // At story step 95 accepting also closes this board and hands control
                            // back to the story through dialogueShown.
                            if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 95) {
                                transitioning = false;
                                nextScene = 2;
                                GameMain.instance.hud.dialogueShown = true;
                            }
                            // Reads the task back from activeTasks index 0, so acceptTask must
                            // have placed it there. Task id 16 also starts a counter toward 20.
                            ItemData task = (ItemData) player.activeTasks.elementAt(0);
                            if (task.id == 16) {
                                GameMain.instance.hud.questCount = 0;
                                GameMain.instance.hud.questGoal = 20;
                            }
                        }
                        GameMain.instance.hud.currentEntry = null;
                        return;
                    case 106:
                    case 117:
                        GameMain.instance.hud.scrollSpeed = 5;
                        return;
                    case 1000:
                        GameMain.instance.hud.scrollSpeed = 2;
                        return;
                    default:
                        return;
                }
            case 10:
                // State 10 browses side tasks by sideTaskId, which wraps over 0..10. Completing
                // needs the held task to be the one shown with an id below 11; accepting needs
                // taskProgress above the entry's cost field, and then sets questCount 0 and a goal
                // chosen by the entry's id.
                switch (key) {
                    case -7:
                        transitioning = false;
                        nextScene = 2;
                        return;
                    case -6:
                        if (player.activeTasks.size() > 0) {
                            ItemData task = (ItemData) player.activeTasks.elementAt(0);
                            if (sideTaskId == task.id && task.id < 11) {
                                player.finishTask();
                            } else {
                                GameMain.instance.hud.dialogOpen = true;
                                GameMain.instance.hud.message = "有任务在身，不能领取多个任务！";
                            }
                        } else {
                            ItemData entryInfo = (ItemData) GameMain.instance.hud.entryTable.get(Integer.valueOf("" + sideTaskId));
                            int reqProgress = entryInfo.requiredProgress;
                            // Example: an entry with requiredProgress 2 is accepted at taskProgress 3
                            // but refused at 2, and the refusal names the main task whose id is
                            // requiredProgress + 13, here 15.
                            if (player.taskProgress > reqProgress) {
                                player.acceptTask(sideTaskId);
                                // Entry ids with no branch below (2, 3, 5) leave questCount and
                                // questGoal as they were.
                                if (entryInfo.id == 0) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 20;
                                } else if (entryInfo.id == 1) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 30;
                                } else if (entryInfo.id == 4) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 50;
                                } else if (entryInfo.id == 6) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 20;
                                } else if (entryInfo.id == 7) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 100;
                                } else if (entryInfo.id == 8) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 20;
                                } else if (entryInfo.id == 9) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 1;
                                } else if (entryInfo.id == 10) {
                                    GameMain.instance.hud.questCount = 0;
                                    GameMain.instance.hud.questGoal = 7;
                                }
                            } else {
                                GameMain.instance.hud.dialogOpen = true;
                                reqProgress = entryInfo.requiredProgress;
                                ItemData reqTask = (ItemData) GameMain.instance.hud.entryTable.get(Integer.valueOf("" + (reqProgress + 13)));
                                GameMain.instance.hud.message = "必须完成" + reqTask.title + "主线任务，才可以领取该任务！";
                            }
                        }
                        GameMain.instance.hud.currentEntry = null;
                        return;
                    case -4:
                    case 104:
                        if (sideTaskId < 10) {
                            ++sideTaskId;
                        } else {
                            sideTaskId = 0;
                        }
                        GameMain.instance.hud.currentEntry = null;
                        return;
                    case -3:
                    case 102:
                        if (sideTaskId > 0) {
                            --sideTaskId;
                        } else {
                            sideTaskId = 10;
                        }
                        GameMain.instance.hud.currentEntry = null;
                        return;
                    case 106:
                    case 117:
                        GameMain.instance.hud.scrollSpeed = 5;
                        return;
                    case 1000:
                        GameMain.instance.hud.scrollSpeed = 2;
                        return;
                    default:
                        return;
                }
            case 11:
                // State 11 is crafting. While a craft runs, -7 only dismisses a finished one
                // (progress 200) and drops craftImages so the next craft loads the image for its
                // own result; with no craft running -7 closes the panel and resets craftState.
                switch (key) {
                    case -7:
                        if (crafting) {
                            if (progress >= 200) {
                                crafting = false;
                                progress = 0;
                                craftImages = null;
                            }
                            return;
                        }
                        transitioning = false;
                        nextScene = 2;
                        craftState = 0;
                        return;
                    case -6:
                        if (!crafting) {
                            startCraft();
                        }
                        return;
                    case -4:
                    case 104:
                        if (!crafting) {
                            // recipeIndex wraps over 0..15. craftState 0 makes the next drawRecipe
                            // call run checkIngredients again for the newly shown recipe; without
                            // the reset the previous recipe's verdict would stay in force.
                            if (recipeIndex < 15) {
                                ++recipeIndex;
                            } else {
                                recipeIndex = 0;
                            }
                            GameMain.instance.hud.scrollTextWidth = -1;
                            craftState = 0;
                        }
                        return;
                    case -3:
                    case 102:
                        if (!crafting) {
                            if (recipeIndex > 0) {
                                --recipeIndex;
                            } else {
                                recipeIndex = 15;
                            }
                            GameMain.instance.hud.scrollTextWidth = -1;
                            craftState = 0;
                        }
                        return;
                    case 106:
                    case 117:
                        if (!crafting) {
                            GameMain.instance.hud.scrollSpeed = 5;
                        }
                        return;
                    case 1000:
                        if (!crafting) {
                            GameMain.instance.hud.scrollSpeed = 2;
                        }
                        return;
                    default:
                        return;
                }
            case 12:
                // State 12 is the save prompt. Stage 0 picks column 0 or 1 (either horizontal pair
                // toggles); -6 on column 0 starts stage 1, whose bar paint fills and where
                // saveGame runs once at 200. -7 is refused while stage 1 is still filling.
                switch (key) {
                    case -7:
                        if (saveStage != 0 && progress != 200) {
                            return;
                        }
                        transitioning = false;
                        nextScene = 2;
                        return;
                    case -6:
                        if (saveStage == 0) {
                            if (saveChoice == 0) {
                                saveStage = 1;
                                return;
                            }
                            transitioning = false;
                            nextScene = 2;
                            return;
                        }
                        if (progress == 200) {
                            transitioning = false;
                            nextScene = 2;
                        }
                        return;
                    case -4:
                    case 104:
                    case -3:
                    case 102:
                        if (saveStage == 0) {
                            if (saveChoice == 1) {
                                saveChoice = 0;
                            } else {
                                saveChoice = 1;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 13:
                // States 13 to 15 are menu sub-panels; -7 slides each back to the menu in state 3.
                switch (key) {
                    case -7:
                        transitioning = false;
                        nextScene = 3;
                        return;
                    case -4:
                    case 104:
                        GameMain.instance.hud.toggleMode();
                        return;
                    case -3:
                    case 102:
                        GameMain.instance.hud.toggleAlt();
                        return;
                    default:
                        return;
                }
            case 14:
                if (key == -7) {
                    transitioning = false;
                    nextScene = 3;
                }
                return;
            case 15:
                switch (key) {
                    case -7:
                        transitioning = false;
                        nextScene = 3;
                        return;
                    case -5:
                    case 103:
                        GameMain.instance.hud.confirmSkillBinding();
                        return;
                    case -4:
                    case -2:
                    case 98:
                    case 104:
                        GameMain.instance.hud.moveSkillCursorDown();
                        return;
                    case -3:
                    case -1:
                    case 102:
                    case 116:
                        GameMain.instance.hud.moveSkillCursorUp();
                        return;
                    case 106:
                    case 117:
                        GameMain.instance.hud.scrollSpeed = 5;
                        return;
                    case 1000:
                        GameMain.instance.hud.scrollSpeed = 2;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Per-frame logic, skipped entirely during loading. It advances the player model and the
     * story-step-44 walk, then the current state's work: in state 2 sprite animation, scrolling,
     * station detection, the lift ride and marker animations; in states 6 and 7 the slide between
     * the two panels and the held cursor movement of the storage list.
     */
    public final void update() {
        if (sceneState == 0) {
            return;
        }
        player.updateStats();

        // During story step 44 until dialogueShown is set: keep walking with code 2 unless the lift is
        // moving; on reaching station 3 stop (5), hand over to the story and queue that station's
        // marker animation.
        if (GameMain.instance.hud.storyStep == 44 && !GameMain.instance.hud.dialogueShown) {
            if (hoverSlot != 3 && liftPhase == 0) {
                moveCommand = 2;
            } else if (hoverSlot == 3) {
                moveCommand = 5;
                GameMain.instance.hud.dialogueShown = true;
                GameMain.instance.playScreen.markerToHide = 3;
            }
        }
        switch (sceneState) {
            case 2: {
                player.playerSprite.nextFrame();
                for (int i = 0; i < bambooSprites.length; i++) {
                    bambooSprites[i].nextFrame();
                }
                for (int i = 0; i < characterSprites.length; i++) {
                    characterSprites[i].nextFrame();
                }
                for (int i = 0; i < displaySprites.length; i++) {
                    displaySprites[i].nextFrame();
                }
                tableSprite.nextFrame();
                liftSprite.nextFrame();
                shadowSprite.nextFrame();
                for (int i = 0; i < planeSprites.length; i++) {
                    planeSprites[i].nextFrame();
                }
                for (int i = 0; i < markerSprites.length; i++) {
                    markerSprites[i].nextFrame();
                }
                baseSprite.nextFrame();
                hookSprite.nextFrame();
                shopSprite.nextFrame();
                GameMain.instance.hud.selectionBox.nextFrame();
                for (int i = 0; i < nameSprites.length; i++) {
                    nameSprites[i].nextFrame();
                }
                // Moving right the player walks on screen to x 160, then the strip scrolls
                // (hubScrollX) until it reaches cellWidth × cellHeight − 320, then the player
                // walks on until world x is 20 short of cellWidth × cellHeight. Moving left
                // reverses this, ending at screen x 20. One step per unit of |velocityX|. Example:
                // velocityX 4 and screenX 158 give 159, 160, then hubScrollX +2.
                if (moveCommand >= 0) {
                    player.handleAction(moveCommand);
                    GameModel model = player;
                    int ticks = Math.abs(model.velocityX);
                    // Move the player on screen first, then scroll the camera
                    while (ticks > 0) {
                        if (model.velocityX > 0) {
                            if (model.screenX < 160) {
                                ++model.screenX;
                            } else if (model.hubScrollX + model.screenX < model.cellWidth * model.cellHeight - 20) {
                                if (model.hubScrollX < model.cellWidth * model.cellHeight - 320) {
                                    ++model.hubScrollX;
                                } else {
                                    ++model.screenX;
                                }
                            }
                        } else if (model.screenX > 160) {
                            --model.screenX;
                        } else if (model.hubScrollX > 0) {
                            --model.hubScrollX;
                        } else if (model.screenX > 20) {
                            --model.screenX;
                        }
                        --ticks;
                        model.playerSprite.setPosition(model.screenX, model.screenY);
                    }
                }
                // Every 300 frames one of four decorations changes at random. For the display
                // sprites a repeat of the current animation is replaced by the next one mod 3:
                // previous 2 and draw 2 give 0, so the display always visibly changes.
                ++frameCounter;
                if (frameCounter >= 300) {
                    switch (Math.abs(random.nextInt() % 4)) {
                        case 0: {
                            int previous = displaySprites[0].getAnimation();
                            displaySprites[0].setAnimation(Math.abs(random.nextInt() % 3));
                            if (displaySprites[0].getAnimation() == previous) {
                                displaySprites[0].setAnimation((previous + 1) % 3);
                            }
                            break;
                        }
                        case 1: {
                            int previous = displaySprites[1].getAnimation();
                            displaySprites[1].setAnimation(Math.abs(random.nextInt() % 3), 2);
                            if (displaySprites[1].getAnimation() == previous) {
                                displaySprites[1].setAnimation((previous + 1) % 3, 2);
                            }
                            break;
                        }
                        case 2:
                            if (shadowSprite.visible) {
                                shadowSprite.setVisible(false);
                                break;
                            }
                            shadowSprite.setVisible(true);
                            break;
                        case 3:
                            tableSprite.setAnimation(Math.abs(random.nextInt() % 2));
                            break;
                        default:
                            break;
                    }
                    frameCounter = 0;
                }
                // Station detection from world x = hubScrollX + screenX: the first station within
                // 20 px on either side (exclusive) wins, and the lift column at liftX
                // overrides it with 8. Example: world x 380 lies inside 348..388 around station 3
                // at 368, so hoverSlot is 3.
                hoverSlot = -1;
                for (int slot = 0; slot < 6; slot++) {
                    if (player.hubScrollX + player.screenX > stationPositions[slot][0] - 20 && player.hubScrollX + player.screenX < stationPositions[slot][0] + 20) {
                        hoverSlot = slot;
                        break;
                    }
                }
                if (player.hubScrollX + player.screenX > liftX - 20 && player.hubScrollX + player.screenX < liftX + 20) {
                    hoverSlot = 8;
                }
                // At story step 143 reaching station 4 stops the player through the synthetic key
                // 1000 and hands control to the story.
                if (hoverSlot == 4 && !GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 143) {
                    handleKey(1000);
                    GameMain.instance.hud.dialogueShown = true;
                }
                // A confirm away from a usable station arrives as moveCommand 4 and is consumed
                // here once by setting 5. At the lift, before story step 96 and without dialogueShown
                // one of three redirect messages is shown; otherwise the lift ride starts with
                // animation 1.
                if (liftPhase == 0 && moveCommand == 4) {
                    moveCommand = 5;
                    if (hoverSlot == 8) {
                        if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep < 96) {
                            GameMain.instance.hud.dialogOpen = true;
                            if (GameMain.instance.hud.storyStep == 65) {
                                GameMain.instance.hud.message = "请先去找艾米丽！";
                            } else if (GameMain.instance.hud.storyStep == 87) {
                                GameMain.instance.hud.message = "请先去找杰拉德";
                            } else {
                                GameMain.instance.hud.message = "请先在杰拉德那里领取任务";
                            }
                        } else {
                            liftPhase = 1;
                            liftSprite.setAnimation(1);
                        }
                    }
                }
                // Ride up: each time the lift animation reports finished, after animation 1 both
                // sprites dip and animation 2 starts, after 2 they dip 2 px and 3 starts, and from
                // then on both rise 4 px. When the player's y drops below 6 the music is
                // stopped, the game switches to screen 8 and landingBobStep is reset for the descent
                // phase 2 plays.
                if (liftPhase == 1) {
                    if (liftSprite.getAnimation() == 1 && liftSprite.finished) {
                        player.playerSprite.setY(player.playerSprite.getY() + 2);
                        liftSprite.setY(liftSprite.getY() + 1);
                        liftSprite.setAnimation(2);
                    } else if (liftSprite.finished) {
                        if (liftSprite.getAnimation() == 2) {
                            player.playerSprite.setY(player.playerSprite.getY() + 2);
                            liftSprite.setY(liftSprite.getY() + 2);
                        } else {
                            liftSprite.setY(liftSprite.getY() - 4);
                            player.playerSprite.setY(player.playerSprite.getY() - 4);
                        }
                        liftSprite.setAnimation(3);
                    }
                    if (player.playerSprite.getY() < 6) {
                        liftPhase = 2;
                        GameMain.instance.music.stopTrack();
                        GameMain.instance.switchScreen(8);
                        landingBobStep = 0;
                    }
                } else if (liftPhase == 2) {
                    if (player.playerSprite.getY() < player.screenY) {
                        player.playerSprite.setY(player.playerSprite.getY() + 4);
                        liftSprite.setY(liftSprite.getY() + 4);
                    } else if (landingBobStep < landingBob.length) {
                        player.playerSprite.setY(player.playerSprite.getY() + landingBob[landingBobStep]);
                        liftSprite.setY(liftSprite.getY() + landingBob[landingBobStep]);
                        ++landingBobStep;
                    } else {
                        liftSprite.setAnimation(4);
                        if (liftSprite.finished) {
                            liftSprite.setAnimation(0);
                            liftPhase = 0;
                            moveCommand = -1;
                        }
                    }
                }
                // markerToHide plays that station marker's animation 1; when it finishes the marker
                // is hidden (markerFlags 0). stationOpenQueued plays the same animation at hoverSlot,
                // then hands the slot to markerToHide so the following frames hide it, and enters
                // state 5. The marker keeps running while hidden: a frozen one (speed 0) would
                // never finish again, and its station would not open a third time.
                if (markerToHide >= 0) {
                    markerSprites[markerToHide].setAnimation(1);
                    if (markerSprites[markerToHide].finished) {
                        markerFlags[markerToHide] = 0;
                        markerToHide = -1;
                    }
                } else if (stationOpenQueued) {
                    markerSprites[hoverSlot].setAnimation(1);
                    if (markerSprites[hoverSlot].finished) {
                        stationOpenQueued = false;
                        markerSprites[hoverSlot].setAnimation(0);
                        markerToHide = hoverSlot;
                        setState(5);
                    }
                }
                return;
            }
            case 6:
                // Hud backpackSlide 1 slides this panel out 30 px per frame; at 210, seven steps
                // later, it switches to state 7 with stashShiftX −210 and stashSlide 2, which slides
                // the list in. backpackSlide 2, set on the way back from state 7, slides this panel
                // back to 0.
                if (GameMain.instance.hud.backpackSlide != 0) {
                    if (GameMain.instance.hud.backpackSlide == 1) {
                        if (GameMain.instance.hud.backpackShiftX < 210) {
                            GameMain.instance.hud.backpackShiftX += 30;
                            return;
                        }
                        setState(7);
                        GameMain.instance.hud.backpackShiftX = 0;
                        GameMain.instance.hud.stashShiftX = -210;
                        GameMain.instance.hud.stashSlide = 2;
                        return;
                    }
                    if (GameMain.instance.hud.backpackShiftX != 0) {
                        GameMain.instance.hud.backpackShiftX -= 30;
                    }
                }
                break;
            case 7:
                // stashSlide 2 slides the list in by raising stashShiftX 30 per frame from −210 to 0;
                // stashSlide 1 slides it out to −210 and then returns to state 6 with the panel at 210
                // and backpackSlide 2. setState clears backpackSlide and stashSlide, which is why they are
                // written after it.
                if (GameMain.instance.hud.stashSlide != 0) {
                    if (GameMain.instance.hud.stashSlide == 1) {
                        if (GameMain.instance.hud.stashShiftX > -210) {
                            GameMain.instance.hud.stashShiftX -= 30;
                        } else {
                            setState(6);
                            GameMain.instance.hud.stashShiftX = 0;
                            GameMain.instance.hud.backpackShiftX = 210;
                            GameMain.instance.hud.backpackSlide = 2;
                        }
                    } else if (GameMain.instance.hud.stashShiftX != 0) {
                        GameMain.instance.hud.stashShiftX += 30;
                    }
                }
                // pauseTicks spaces held-key moves: after each move 3 frames are skipped, so the
                // cursor advances every fourth frame.
                if (pauseTicks > 0) {
                    --pauseTicks;
                    return;
                }
                switch (listMove) {
                    case 0:
                        pauseTicks = 3;
                        // Moving up stops at row 0, and each step also pulls stashTopRow, the first
                        // visible row, back by one while it is above 0.
                        if (GameMain.instance.hud.stashRow > 0) {
                            --GameMain.instance.hud.stashRow;
                            if (GameMain.instance.hud.stashTopRow > 0) {
                                --GameMain.instance.hud.stashTopRow;
                            }
                            GameMain.instance.hud.scrollTextWidth = -1;
                        }
                        return;
                    case 1:
                        pauseTicks = 3;
                        // Moving down stops at the last stored item; passing row gridDims[0] − 1
                        // scrolls the window by one. Example: with gridDims[0] 5, stashRow going 4
                        // → 5 raises stashTopRow from 0 to 1.
                        if (GameMain.instance.hud.stashRow < GameMain.instance.hud.player.stashItems.size() - 1) {
                            ++GameMain.instance.hud.stashRow;
                            if (GameMain.instance.hud.stashRow > GameMain.instance.hud.gridDims[0] - 1) {
                                ++GameMain.instance.hud.stashTopRow;
                            }
                            GameMain.instance.hud.scrollTextWidth = -1;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws a frame and also advances most animations, so the frame rate sets their speed. Loading
     * (state 0) only draws the bar and loads the next batch. Otherwise it draws the strip in
     * layers (sky and clouds, objects, lift column, stations, player, crates, HUD icons), then the
     * current state's panel, performs any pending scene switch, and finally draws the tip chooser,
     * the story box and the message box on top.
     */
    public final void paint(Graphics g) {
        this.graphics = g;
        if (sceneState == 0) {
            // loadProgress starts at 0 and rises by 2 to 100, so each block below, keyed to an exact
            // even value, runs once and in order. If a createImage call throws, the rest of that
            // block is skipped and its slots stay null, because the timer has already moved past
            // that value.
            GameMain.instance.hud.drawLoadingScreen(g, loadProgress);
            if (loadProgress < 100) {
                loadProgress += 2;
            }
            // Resources are loaded a few at a time while the loading bar advances
            try {
                if (loadProgress == 6) {
                    images = new Image[23];
                    images[0] = Image.createImage("/dby/beijing.png");
                    images[1] = Image.createImage("/dby/beijing2.png");
                    images[2] = Image.createImage("/dby/shugui.png");
                    images[3] = Image.createImage("/dby/guizi.png");
                }
                if (loadProgress == 10) {
                    images[4] = Image.createImage("/dby/wuqikuang.png");
                    images[5] = Image.createImage("/dby/feiji.png");
                    images[6] = Image.createImage("/dby/feiji2.png");
                }
                if (loadProgress == 14) {
                    images[7] = Image.createImage("/dby/wupinxiangzi.png");
                    images[9] = Image.createImage("/dby/shangren.png");
                }
                if (loadProgress == 18) {
                    images[11] = Image.createImage("/dby/hecheng.png");
                    images[12] = Image.createImage("/dby/hechengwupin.png");
                    images[13] = Image.createImage("/box/dakuangzi.png");
                    images[14] = Image.createImage("/dby/jiluban.png");
                }
                if (loadProgress == 22) {
                    images[15] = Image.createImage("/dby/baocunwenzi.png");
                    images[16] = Image.createImage("/dby/shi.png");
                    images[17] = Image.createImage("/dby/fou.png");
                }
                if (loadProgress == 26) {
                    images[18] = Image.createImage("/dby/baocunchenggong.png");
                    images[19] = Image.createImage("/dby/jiluzhong.png");
                    images[20] = Image.createImage("/dby/shuliang.png");
                    images[21] = Image.createImage("/dby/danjia.png");
                    images[22] = Image.createImage("/dby/zongjia.png");
                }
                if (loadProgress == 30) {
                    characterSprites = new Sprite[6];
                    markerSprites = new Sprite[6];
                    characterSprites[5] = new Sprite("/sprite/jielade.sprite", "/sprite/jielade.png");
                    characterSprites[5].setLooping(true);
                }
                if (loadProgress == 36) {
                    characterSprites[4] = new Sprite("/sprite/aimili.sprite", "/sprite/aimili.png");
                    characterSprites[4].setLooping(true);
                    characterSprites[3] = new Sprite("/sprite/renwuren.sprite", "/sprite/renwuren.png");
                    characterSprites[3].setLooping(true);
                }
                if (loadProgress == 42) {
                    characterSprites[2] = new Sprite("/sprite/shangdianren.sprite", "/sprite/shangdianren.png");
                    characterSprites[2].setLooping(true);
                    characterSprites[1] = new Sprite("/sprite/baocundian.sprite", "/sprite/baocundian.png");
                    characterSprites[1].setLooping(true);
                }
                if (loadProgress == 48) {
                    characterSprites[0] = new Sprite("/sprite/cangku.sprite", "/sprite/cangku.png");
                    characterSprites[0].setLooping(true);
                }
                if (loadProgress == 52) {
                    markerSprites[0] = new Sprite("/sprite/gantanhao.sprite", "/sprite/gantanhao.png");
                    markerSprites[0].setLooping(true);
                    // Markers 1..5 are built with the Sprite(Sprite) constructor from marker 0,
                    // one per station; bamboo, display, plane and name sprites follow the same
                    // pattern from their first instance.
                    for (int idx = 1; idx < markerSprites.length; idx++) {
                        markerSprites[idx] = new Sprite(markerSprites[0]);
                        markerSprites[idx].setLooping(true);
                    }
                }
                if (loadProgress == 58) {
                    bambooSprites = new Sprite[2];
                    bambooSprites[0] = new Sprite("/sprite/zhuzi.sprite", "/sprite/zhuzi.png");
                    bambooSprites[1] = new Sprite(bambooSprites[0]);
                    bambooSprites[0].setLooping(true);
                    bambooSprites[1].setLooping(true);
                    bambooSprites[1].setSpeed(4);
                }
                if (loadProgress == 62) {
                    displaySprites = new Sprite[2];
                    // displayAnimations holds the starting animations 2 and 1; update later re-picks
                    // them at random every 300 frames.
                    displayAnimations = new int[]{2, 1};
                    displaySprites[0] = new Sprite("/sprite/xianshiqi.sprite", "/sprite/xianshiqi.png");
                    displaySprites[1] = new Sprite(displaySprites[0]);
                    displaySprites[0].setLooping(true);
                    displaySprites[0].setAnimation(displayAnimations[0]);
                    displaySprites[1].setLooping(true);
                    displaySprites[1].setAnimation(displayAnimations[1], 2);
                }
                if (loadProgress == 66) {
                    tableSprite = new Sprite("/sprite/zhuozi.sprite", "/sprite/zhuozi.png");
                    tableSprite.setLooping(true);
                    tableSprite.setAnimation(1);
                    lingjianImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        lingjianImages[i] = Image.createImage("/dby/lingjian" + (i + 1) + ".png");
                    }
                }
                if (loadProgress == 70) {
                    weaponRackSprite = new Sprite("/sprite/wuqijia.sprite", "/sprite/wuqijia.png");
                    weaponRackSprite.setLooping(true);
                }
                if (loadProgress == 74) {
                    liftSprite = new Sprite("/sprite/shengjiangti.sprite", "/sprite/shengjiangti.png");
                    liftSprite.setLooping(true);
                }
                if (loadProgress == 78) {
                    shadowSprite = new Sprite("/sprite/yingxiang.sprite", "/sprite/yingxiang.png");
                    shadowSprite.setLooping(true);
                }
                if (loadProgress == 80) {
                    planeSprites = new Sprite[2];
                    planeSprites[0] = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
                    planeSprites[0].setLooping(true);
                    planeSprites[1] = new Sprite(planeSprites[0]);
                    planeSprites[1].setLooping(true);
                    planeSprites[1].setAnimation(0, 2);
                }
                if (loadProgress == 84) {
                    baseSprite = new Sprite("/sprite/dizuo.sprite", "/sprite/dizuo.png");
                    baseSprite.setLooping(true);
                }
                if (loadProgress == 86) {
                    hookSprite = new Sprite("/sprite/guagou.sprite", "/sprite/guagou.png");
                    hookSprite.setLooping(true);
                }
                if (loadProgress == 90) {
                    shopSprite = new Sprite("/sprite/shangdian.sprite", "/sprite/shangdian.png");
                    shopSprite.setLooping(true);
                    // One name sprite per character sprite, six in all; drawStations chooses each
                    // one's animation from labelAnimations.
                    nameSprites = new Sprite[characterSprites.length];
                    nameSprites[0] = new Sprite("/sprite/mingzi.sprite", "/sprite/mingzi.png");
                    nameSprites[0].setLooping(true);
                    for (int idx = 1; idx < nameSprites.length; idx++) {
                        nameSprites[idx] = new Sprite(nameSprites[0]);
                        nameSprites[idx].setLooping(true);
                    }
                    blinkSprite = new Sprite("/sprite/shanshuo.sprite", "/sprite/shanshuo.png");
                    blinkSprite.setLooping(true);
                }
                // The final step at 96 places the player; the key handler only leaves loading once
                // the timer reaches 100, four frames later.
                if (loadProgress != 96) {
                    return;
                }
                // A normal entry keeps the constructor's screen position (160, 201) and no lift
                // ride.
                if (!arrivingByLift) {
                    player.playerSprite.setPosition(player.screenX, player.screenY);
                    return;
                }
                // Arriving by elevator: start above the shaft and ride down
                player.hubScrollX = liftX - 160;
                // Scrolling by liftX − 160 = 359 puts the lift column at world x 519
                // directly under the player at screen x 160; the lift sprite goes to 519 − 359 − 5
                // = 155, and liftPhase 2 makes update lower both to the ground.
                player.playerSprite.setPosition(160, 4);
                liftSprite.setPosition(-player.hubScrollX + liftX - 5, 12);
                liftSprite.setAnimation(3);
                liftPhase = 2;
            } catch (IOException ioException) {
            }
            return;
        }
        // Layer order matters because later calls draw over earlier ones: stations cover the lift
        // column, the player covers the stations, and the crates cover the player.
        drawBackground();
        drawObjects();
        drawLiftColumn();
        drawStations();
        // Restores, once, the position saved when a menu entry left for another screen.
        if (returning) {
            returning = false;
            player.playerSprite.setPosition(savedX, savedY);
            player.playerSprite.setAnimation(0);
        }
        if (player.velocityX != 0 && liftPhase == 0) {
            GameMain.instance.hud.startEffect(false);
        }
        player.playerSprite.paint(graphics);
        if (player.effectFrame >= 0) {
            GameMain.instance.hud.drawFadeIntro(graphics);
        }
        drawCrates();
        GameMain.instance.hud.drawBottomIcons(graphics);
        switch (sceneState) {
            case 2:
                // In walking the station panel is drawn except during story step 44. progress is
                // reset only on the frame a station first comes into reach (hovering false →
                // true), so leaving and coming back restarts it. hoverTextIndex gives the panel's
                // last argument per slot, and −1 with hovering false when nothing is in reach.
                if (GameMain.instance.hud.storyStep != 44) {
                    if (hoverSlot >= 0) {
                        if (!hovering) {
                            progress = 0;
                        }
                        hovering = true;
                        if (liftPhase == 0) {
                            if (hoverSlot == 8) {
                                hoverLeftSlot = 13;
                            } else {
                                hoverLeftSlot = 0;
                            }
                        }
                        switch (hoverSlot) {
                            case 0:
                                hoverTextIndex = 10;
                                break;
                            case 1:
                                hoverTextIndex = 9;
                                break;
                            case 2:
                                hoverTextIndex = 8;
                                break;
                            case 3:
                                hoverTextIndex = 7;
                                break;
                            case 4:
                                hoverTextIndex = 12;
                                break;
                            case 5:
                                hoverTextIndex = 13;
                                break;
                            case 8:
                                hoverTextIndex = 6;
                                break;
                            default:
                                break;
                        }
                    } else {
                        hoverTextIndex = -1;
                        hovering = false;
                    }
                    GameMain.instance.hud.drawPanel(graphics, hovering, hoverLeftSlot, 12, hoverTextIndex);
                }
                if (liftPhase != 0) {
                    hovering = false;
                }
                break;
            case 3:
                GameMain.instance.hud.drawMenu(g);
                // Returns to walking once the key handler has cleared quickMenuOpen and the Hud
                // signals panelSlideEnded; quickMenuOpen is set back so the next menu opening starts
                // fresh.
                if (Hud.panelSlideEnded && !GameMain.instance.hud.quickMenuOpen) {
                    GameMain.instance.hud.quickMenuOpen = true;
                    setState(2);
                }
                break;
            case 4:
                Hud.drawDialog(graphics, "\u4eba\u7269" + (hoverSlot + 1));
                break;
            case 5:
                // State 5 is transient: in the same frame it picks the panel for the station
                // confirmed at and switches to it. Station 0 → 7 (cursor pause reset), 1 → 12
                // (save prompt with its stage and bar reset), 2 → 8 (shop, cursor on the first
                // cell), 3 → 10, 4 → 11, 5 → 9.
                switch (hoverSlot) {
                    case 0:
                        backpackMode = 0;
                        transitioning = true;
                        nextScene = 7;
                        setState(7);
                        GameMain.instance.hud.gridMode = false;
                        pauseTicks = 0;
                        break;
                    case 1:
                        saveStage = 0;
                        backpackMode = 0;
                        transitioning = true;
                        nextScene = 12;
                        setState(12);
                        progress = 0;
                        break;
                    case 2:
                        transitioning = true;
                        nextScene = 8;
                        setState(8);
                        cursorX = 42;
                        cursorY = 106;
                        break;
                    case 3:
                        transitioning = true;
                        nextScene = 10;
                        setState(10);
                        GameMain.instance.hud.currentEntry = null;
                        break;
                    case 4:
                        transitioning = true;
                        nextScene = 11;
                        setState(11);
                        break;
                    case 5:
                        transitioning = true;
                        nextScene = 9;
                        setState(9);
                        GameMain.instance.hud.currentEntry = null;
                        break;
                    default:
                        break;
                }
                GameMain.instance.hud.drawPanel(g, transitioning, -1, -1, -1);
                break;
            case 6:
                GameMain.instance.hud.paintBackpack(g, backpackMode, transitioning);
                // drawCountSelector also writes selectedCount × the halved price into totalCost, the
                // amount the second sell confirm pays out.
                if (selectingCount) {
                    // Items sell for half their price; selectedItem is the backpack slot here
                    drawCountSelector(g, ((Reward) player.items.elementAt(selectedItem)).price / 2);
                }
                break;
            case 7:
                GameMain.instance.hud.paintStash(g, transitioning);
                // Entering the list plays station 0's character animation 1, then 2 once 1
                // finishes; drawStations moves it to 3 and then back to 0 when walking resumes.
                if (characterSprites[0].getAnimation() == 0) {
                    characterSprites[0].setAnimation(1);
                } else if (characterSprites[0].finished && characterSprites[0].getAnimation() == 1) {
                    characterSprites[0].setAnimation(2);
                }
                if (selectingCount) {
                    drawCountSelector(g, ((Reward) player.stashItems.elementAt(GameMain.instance.hud.stashRow)).price);
                }
                break;
            case 8:
                // avatar is loaded lazily and cleared at every scene switch, so each panel loads
                // its own portrait image.
                if (avatar == null) {
                    try {
                        avatar = Image.createImage("/touxiang/touxiang8.png");
                    } catch (IOException ioException) {
                    }
                }
                for (int idx = 0; idx < 2; ++idx) {
                    Hud.drawSlider(g, 18 - slideOffset, 81 + idx * 80, 43, 1);
                    Hud.drawSlider(g, 18 - slideOffset, 96 + idx * 80, 43, 1);
                    Hud.drawSlider(g, 302 + slideOffset, 81 + idx * 80, 123, 2);
                    Hud.drawSlider(g, 302 + slideOffset, 96 + idx * 80, 123, 2);
                }
                g.drawImage(images[13], 215, 49 - slideOffset, 17);
                g.drawImage(images[9], 215, 56 - slideOffset, 17);
                GameMain.instance.hud.drawBorder(g, -40, 55 - slideOffset * 3, 100, 150, 0);
                GameMain.instance.hud.drawGrid(g, -15, 55 - slideOffset * 3, 6, 4, 0);
                g.setColor(31, 25, 42);
                g.fillRect(175, 120 - slideOffset * 3, 55, 8);
                GameMain.instance.hud.drawBorder(g, 44, 120 - slideOffset * 3, 50, 6, 0);
                g.drawImage(Hud.iconImages[11], 180, 119 - slideOffset * 3, 20);
                Hud.drawLeftAlignedNumber(g, 195, 120 - slideOffset * 3, player.money);
                g.setColor(31, 25, 42);
                g.fillRect(175, 135 - slideOffset * 3, 55, 8);
                GameMain.instance.hud.drawBorder(g, 44, 135 - slideOffset * 3, 50, 6, 0);
                g.drawImage(Hud.iconImages[11], 180, 134 - slideOffset * 3, 20);
                // selectedItem is recomputed from the cursor every frame, so the price row, the
                // description and a later buyItem all refer to the cell under the cursor.
                selectedItem = gridItemTypes[(cursorX - 42) / 25 + ((cursorY - 106) / 25 << 2)];
                Hud.drawLeftAlignedNumber(g, 195, 135 - slideOffset * 3, ((Reward) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + selectedItem))).price);
                for (int idx = 0; idx < gridSlots.length; ++idx) {
                    // gridSlots lists the 17 cells that show an image; each cell index becomes
                    // column index % 4 and row index / 4 on a 25 px grid starting at (70, 55),
                    // nudged per cell by gridOffsets and anchored bottom-right (40).
                    g.drawImage(GameMain.instance.hud.itemIcons[idx], gridSlots[idx] % 4 * 25 + 70 + 25 - gridOffsets[idx][0], gridSlots[idx] / 4 * 25 + 55 + 25 - gridOffsets[idx][1] - slideOffset * 3, 40);
                    Hud.drawRightAlignedNumber(g, gridSlots[idx] % 4 * 25 + 25 - 5 + 70, gridSlots[idx] / 4 * 25 + 25 - 8 + 56 - slideOffset * 3, 0);
                    Hud.drawRightAlignedNumber(g, gridSlots[idx] % 4 * 25 + 25 + 70, gridSlots[idx] / 4 * 25 + 25 - 8 + 56 - slideOffset * 3, 0);
                }
                blinkSprite.paint(g, gridSlots[blinkCell] % 4 * 25 + 70 + 25 - gridOffsets[blinkCell][0] - 15, gridSlots[blinkCell] / 4 * 25 + 81 + 25 - gridOffsets[blinkCell][1] - slideOffset * 3 - 15);
                blinkSprite.nextFrame();
                // Each time the blink animation completes a cycle it moves to a random one of the
                // 17 image cells.
                if (blinkSprite.finished) {
                    blinkSprite.finished = false;
                    blinkCell = Math.abs(random.nextInt()) % gridSlots.length;
                }
                GameMain.instance.hud.selectionBox.paint(g, cursorX + 40, cursorY - slideOffset * 3 + 2 - 40);
                g.drawImage(GameMain.instance.hud.uiImages[14], 120, 242 - slideOffset * 3, 17);
                GameMain.instance.hud.drawPanel(g, transitioning, 14, 3, -1);
                GameMain.instance.hud.drawScrollingText(g, ((Reward) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + selectedItem))).name + ":" + ((Reward) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + selectedItem))).description, 58, 238, 116);
                // slideOffset animates every panel: 60 is fully out, 0 fully in, 20 px per frame,
                // so a slide takes three frames; vertical parts use slideOffset × 3 to cover 180
                // px.
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                } else if (slideOffset < 60) {
                    slideOffset += 20;
                }
                // Cursor motion: 5 px per frame for five frames covers one 25 px cell, after which
                // scrollTextWidth is reset. At an edge the cursor jumps to the opposite edge at once
                // (up from y 106 goes to 231) and the timer is forced below zero. With the timer
                // spent, a held key (cursorKeyHeld) starts another cell; otherwise the move ends.
                if (cursorMove != 0) {
                    if (cursorMoveRemaining > 0) {
                        switch (cursorMove) {
                            case 1:
                                if (cursorY > 106) {
                                    cursorY -= 5;
                                    break;
                                }
                                cursorY = 231;
                                cursorMoveRemaining = 0;
                                break;
                            case 2:
                                if (cursorY < 231) {
                                    cursorY += 5;
                                    break;
                                }
                                cursorY = 106;
                                cursorMoveRemaining = 0;
                                break;
                            case 3:
                                if (cursorX > 42) {
                                    cursorX -= 5;
                                    break;
                                }
                                cursorX = 117;
                                cursorMoveRemaining = 0;
                                break;
                            case 4:
                                if (cursorX < 117) {
                                    cursorX += 5;
                                    break;
                                }
                                cursorX = 42;
                                cursorMoveRemaining = 0;
                                break;
                            default:
                                break;
                        }
                        cursorMoveRemaining -= 5;
                        if (cursorMoveRemaining == 0) {
                            GameMain.instance.hud.scrollTextWidth = -1;
                        }
                    } else if (cursorKeyHeld) {
                        cursorMoveRemaining = 25;
                    } else {
                        cursorMove = 0;
                    }
                }
                if (selectingCount) {
                    drawCountSelector(g, ((Reward) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + selectedItem))).price);
                }
                break;
            case 9:
                // mainTaskHeld selects
                // argument 15 instead of 11 when the held task is this board's; it is recomputed
                // after drawing, so a change shows on the next frame.
                if (mainTaskHeld) {
                    GameMain.instance.hud.drawDetailView(g, 1, "5", slideOffset, transitioning, player.taskProgress + 13, 11, 15, 3);
                } else {
                    GameMain.instance.hud.drawDetailView(g, 1, "5", slideOffset, transitioning, player.taskProgress + 13, 11, 11, 3);
                }
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                } else if (slideOffset < 60) {
                    slideOffset += 20;
                }
                if (player.activeTasks.size() > 0) {
                    ItemData task = (ItemData) player.activeTasks.elementAt(0);
                    if (player.taskProgress + 13 == task.id && task.id > 12) {
                        mainTaskHeld = true;
                        break;
                    }
                    mainTaskHeld = false;
                    break;
                }
                mainTaskHeld = false;
                break;
            case 10:
                // Same choice for side tasks: 15 when the held task has an id below 13 and is the
                // entry currently shown.
                if (player.activeTasks.size() > 0) {
                    ItemData task = (ItemData) player.activeTasks.elementAt(0);
                    if (task.id < 13 && sideTaskId == task.id) {
                        sideTaskHeld = true;
                    } else {
                        sideTaskHeld = false;
                    }
                } else {
                    sideTaskHeld = false;
                }
                if (sideTaskHeld) {
                    GameMain.instance.hud.drawDetailView(g, 2, "1", slideOffset, transitioning, sideTaskId, 11, 15, 3);
                } else {
                    GameMain.instance.hud.drawDetailView(g, 2, "1", slideOffset, transitioning, sideTaskId, 11, 11, 3);
                }
                // animIndex bounces 0..4..0, one step per frame, with animDirection flipping the
                // direction at each end.
                if (animDirection == 0) {
                    if (animIndex < 4) {
                        ++animIndex;
                    } else {
                        animDirection = 1;
                    }
                } else if (animDirection == 1) {
                    if (animIndex > 0) {
                        --animIndex;
                    } else {
                        animDirection = 0;
                    }
                }
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                    break;
                }
                if (slideOffset < 60) {
                    slideOffset += 20;
                }
                break;
            case 11:
                if (avatar == null) {
                    try {
                        avatar = Image.createImage("/touxiang/touxiang2.png");
                    } catch (IOException ioException) {
                    }
                }
                for (int idx = 0; idx < 2; ++idx) {
                    // panelShiftY here is this class's fixed 45, and ingredientShiftY its fixed 65.
                    Hud.drawSlider(g, 18 - slideOffset, 101 + idx * 115 - panelShiftY, 43, 1);
                    Hud.drawSlider(g, 18 - slideOffset, 116 + idx * 115 - panelShiftY, 43, 1);
                    Hud.drawSlider(g, 302 + slideOffset, 101 + idx * 115 - panelShiftY, 123, 2);
                    Hud.drawSlider(g, 302 + slideOffset, 116 + idx * 115 - panelShiftY, 123, 2);
                }
                g.drawImage(GameMain.instance.hud.uiImages[10], 223, 45 - slideOffset + 60, 17);
                g.drawImage(images[11], 223, 52 - slideOffset + 60, 17);
                Hud.drawLeftAlignedNumber(g, 228, 72 - slideOffset + 60, 16);
                Hud.drawRightAlignedNumber(g, 221, 72 - slideOffset + 60, recipeIndex + 1);
                g.drawImage(Hud.iconImages[10], 221, 72 - slideOffset + 60, 20);
                g.setColor(31, 25, 42);
                g.fillRect(70, 95 - slideOffset * 3 - panelShiftY, 102, 47);
                g.fillRect(70, 215 - slideOffset * 3 - ingredientShiftY - 5, 102, 60);
                g.setColor(197, 192, 202);
                g.fillRect(70, 117 - slideOffset * 3 - panelShiftY, 102, 1);
                GameMain.instance.hud.drawBorder(g, -40, 95 - slideOffset * 3 - panelShiftY, 100, 153, 0);
                GameMain.instance.hud.drawGrid(g, -65, 140 - slideOffset * 3 - panelShiftY, 2, 4, 0);
                // The panel's middle argument is 10 only when the shown recipe passed
                // checkIngredients, −1 otherwise.
                if (craftState == 1) {
                    GameMain.instance.hud.drawPanel(g, transitioning, 10, 3, -1);
                } else {
                    GameMain.instance.hud.drawPanel(g, transitioning, -1, 3, -1);
                }
                drawRecipe(g);
                if (animDirection == 0) {
                    if (animIndex < 4) {
                        ++animIndex;
                    } else {
                        animDirection = 1;
                    }
                } else if (animDirection == 1) {
                    if (animIndex > 0) {
                        --animIndex;
                    } else {
                        animDirection = 0;
                    }
                }
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                } else if (slideOffset < 60) {
                    slideOffset += 20;
                }
                drawCraftProgress(g);
                break;
            case 12:
                Hud.drawSlider(g, 18 - slideOffset, 51, 97, 1);
                Hud.drawSlider(g, 18 - slideOffset, 66, 97, 1);
                Hud.drawSlider(g, 302 + slideOffset, 51, 96, 2);
                Hud.drawSlider(g, 302 + slideOffset, 66, 96, 2);
                g.drawImage(images[13], 160, 45 - slideOffset, 17);
                g.drawImage(images[14], 160, 52 - slideOffset, 17);
                g.setColor(31, 25, 42);
                g.fillRect(85, 120 - slideOffset * 3 - 20, 155, 95);
                GameMain.instance.hud.drawBorder(g, 0, 120 - slideOffset * 3 - 20, 150, 90, 0);
                switch (saveStage) {
                    case 0:
                        // Stage 0, the yes/no prompt: the arrow pair around saveChoice (0 at x
                        // 120, 1 at x 200) wobbles by wobbleOffsets, one entry per frame.
                        if (wobbleStep < wobbleOffsets.length - 1) {
                            ++wobbleStep;
                        } else {
                            wobbleStep = 0;
                        }
                        g.drawImage(images[15], 160, 150 - slideOffset * 3 - 20, 17);
                        g.drawImage(images[16], 120, 180 - slideOffset * 3 - 20, 17);
                        g.drawImage(images[17], 200, 180 - slideOffset * 3 - 20, 17);
                        g.drawImage(Hud.iconImages[17], 108 + 80 * saveChoice - wobbleOffsets[wobbleStep], 180 - slideOffset * 3 - 20, 17);
                        g.drawImage(Hud.iconImages[16], 132 + 80 * saveChoice + wobbleOffsets[wobbleStep], 180 - slideOffset * 3 - 20, 17);
                        break;
                    case 1:
                        // Stage 1: the bar width is progress × 110 / 200, 55 px at 100. progress
                        // rises 5 per frame and saveGame runs only on the frame it reaches 200;
                        // afterwards the finished image is shown and -6 or -7 can close.
                        g.setColor(31, 25, 42);
                        g.fillRect(85, 150, 113, 10);
                        GameMain.instance.hud.drawBorder(g, 0, 150, 110, 5, 0);
                        graphics.setColor(50, 198, 230);
                        graphics.fillRect(105, 151, progress * 110 / 200, 4);
                        if (progress < 200) {
                            progress += 5;
                            graphics.drawImage(images[19], 160, 125, 17);
                            if (progress >= 200) {
                                saveGame();
                            }
                            break;
                        }
                        graphics.drawImage(images[18], 160, 125, 17);
                        break;
                    default:
                        break;
                }
                GameMain.instance.hud.drawPanel(g, transitioning, 5, 3, -1);
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                    break;
                }
                if (slideOffset < 60) {
                    slideOffset += 20;
                }
                break;
            case 13:
                GameMain.instance.hud.drawPlayerPanel(g, slideOffset, transitioning);
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                    break;
                }
                if (slideOffset < 60) {
                    slideOffset += 20;
                }
                break;
            case 14:
                // With no task held the log is drawn for entry 0 and count 0; otherwise for the
                // first held task and the number held.
                if (player.activeTasks.size() == 0) {
                    GameMain.instance.hud.drawDetailView(g, 1, "0", slideOffset, transitioning, 0, 0, -1, 3);
                } else {
                    GameMain.instance.hud.drawDetailView(g, 1, "0", slideOffset, transitioning, ((ItemData) player.activeTasks.elementAt(0)).id, player.activeTasks.size(), -1, 3);
                }
                if (animDirection == 0) {
                    if (animIndex < 4) {
                        ++animIndex;
                    } else {
                        animDirection = 1;
                    }
                } else if (animDirection == 1) {
                    if (animIndex > 0) {
                        --animIndex;
                    } else {
                        animDirection = 0;
                    }
                }
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                    break;
                }
                if (slideOffset < 60) {
                    slideOffset += 20;
                }
                break;
            case 15:
                GameMain.instance.hud.drawSkillPanel(g, slideOffset, transitioning);
                if (transitioning) {
                    if (slideOffset > 0) {
                        slideOffset -= 20;
                    }
                    break;
                }
                if (slideOffset < 60) {
                    slideOffset += 20;
                }
                break;
            default:
                break;
        }
        GameMain.instance.hud.drawMessagePanel(graphics);
        // Delayed scene switch: a close handler sets transitioning false and a nextScene, the
        // panel slides out, and once the Hud sets panelSlideEnded the new state starts with
        // transitioning true so it slides in, nextScene is consumed and per-panel cached images
        // are dropped.
        if (Hud.panelSlideEnded && !transitioning && nextScene >= 0) {
            setState(nextScene);
            nextScene = -1;
            transitioning = true;
            avatar = null;
            GameMain.instance.hud.avatar = null;
        }
        if (showTip) {
            // The tip images are loaded once; if one fails, it and the later ones stay null. The
            // two arrows bounce tipArrowShift between 0 and 3 each frame, and the highlighted row
            // follows tipSelection at 25 px spacing.
            if (tipImages == null) {
                tipImages = new Image[5];
                int idx = 0;
                try {
                    for (; idx < 5; idx++) {
                        tipImages[idx] = Image.createImage("/app/tishi" + idx + ".png");
                    }
                } catch (IOException ioException) {
                }
            }
            graphics.setColor(0);
            graphics.fillRect(100, 80, 122, 121);
            for (int idx = 0; idx < 5; idx++) {
                GameMain.instance.hud.drawBorder(graphics, 0, 80 + idx * 25, 120, 16, 0);
                graphics.setColor(16777215);
                graphics.drawImage(tipImages[idx], 160, 82 + idx * 25, 17);
            }
            graphics.drawImage(Hud.iconImages[17], 105 - tipArrowShift, 84 + tipSelection * 25, 20);
            graphics.drawImage(Hud.iconImages[16], 215 + tipArrowShift, 84 + tipSelection * 25, 24);
            if (tipArrowDirection == 0) {
                if (tipArrowShift < 3) {
                    ++tipArrowShift;
                } else {
                    tipArrowDirection = 1;
                }
            } else if (tipArrowDirection == 1) {
                if (tipArrowShift > 0) {
                    --tipArrowShift;
                } else {
                    tipArrowDirection = 0;
                }
            }
        }
        GameMain.instance.hud.drawDialog(graphics);
        // Story dialogue box with typewriter-style reveal
        Hud hud = GameMain.instance.hud;
        // The text of redirectHints[redirectHintIndex] is wrapped once into 300 px lines. While the box is open
        // (footerY 0) its portrait index redirectHints[redirectHintIndex][1] is loaded into a fresh nine-slot
        // array when missing, then that portrait is drawn; −1 means no portrait.
        if (hud.redirectHintShown) {
            if (hud.hintLines == null) {
                hud.hintLines = TextUtil.wrapText(hud.redirectHints[hud.redirectHintIndex][0], Fonts.font, 300, "~");
            }
            if (hud.footerY <= 0 && !hud.closing) {
                if (Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1]) > -1 && (hud.avatarImages == null || hud.avatarImages[Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1])] == null)) {
                    hud.avatarImages = new Image[9];
                    try {
                        hud.avatarImages[Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1])] = Image.createImage("/touxiang/touxiang" + Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1]) + ".png");
                    } catch (Exception exception) {
                    }
                }
                if (Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1]) > -1 && hud.avatarImages[Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1])] != null) {
                    graphics.drawImage(hud.avatarImages[Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1])], 340, 240 - (hud.lineHeight << 1) - 20, 40);
                }
            }
            graphics.setColor(45, 35, 52);
            // The box is two lines plus 20 px tall at the bottom of a 240 px screen, and footerY
            // trims it from both edges while it slides.
            graphics.fillRect(0, 240 - (hud.lineHeight << 1) - 20 + hud.footerY, 320, (hud.lineHeight << 1) + 20 - (hud.footerY << 1));
            graphics.drawImage(hud.dialogImages[0], 160, 240 - (hud.lineHeight << 1) - 20 + hud.footerY, 17);
            graphics.drawImage(hud.dialogImages[1], 160, 240 - hud.footerY, 33);
            // promptTicks is a frame counter wrapped at 10,000,000; on every sixth frame it toggles
            // blinkState between 0 and 2, which bobs the continue arrow.
            if (hud.promptTicks < 10000000) {
                ++hud.promptTicks;
            } else {
                hud.promptTicks = 0;
            }
            // Opening: footerY drops 2 per frame, and 1 is snapped to 0 because an odd start would
            // otherwise stop there. Closing: it rises 2 per frame until past lineHeight + 3, then
            // the box is hidden and the closing flag cleared.
            if (hud.footerY > 1 && !hud.closing) {
                hud.footerY -= 2;
                if (hud.footerY == 1) {
                    hud.footerY = 0;
                }
            } else if (hud.closing) {
                if (hud.footerY < hud.lineHeight + 3) {
                    hud.footerY += 2;
                } else {
                    hud.redirectHintShown = false;
                    hud.closing = false;
                }
            }
            if (hud.footerY <= 0) {
                if (hud.revealLine == 1 && hud.revealWidth >= 300) {
                    graphics.drawImage(hud.continueArrow, 317, 230 - hud.blinkState, 40);
                }
                if (hud.promptTicks % 6 == 0 && hud.blinkState == 0) {
                    hud.blinkState = 2;
                } else if (hud.promptTicks % 6 == 0) {
                    hud.blinkState = 0;
                }
                // revealWidth widens the clip 5 px per frame; revealLine 0 reveals the first line, 1
                // the second. A first line that is not the last reveals to 320, then the second
                // starts at 10. When the line being revealed is the last and the clip already
                // covers its text width, revealWidth jumps to 320 so the pair counts as complete for
                // the key handler and the arrow.
                if (hud.revealWidth < 320) {
                    hud.revealWidth += 5;
                    if (hud.revealLine == 0) {
                        if (hud.lineOffset == hud.hintLines.size() - 1 && hud.revealWidth > Fonts.font.stringWidth(hud.hintLines.elementAt(hud.lineOffset) + "")) {
                            hud.revealLine = 1;
                            hud.revealWidth = 320;
                        }
                    } else if (hud.revealLine == 1 && hud.lineOffset + 1 == hud.hintLines.size() - 1 && hud.revealWidth > Fonts.font.stringWidth(hud.hintLines.elementAt(hud.lineOffset + 1) + "")) {
                        hud.revealWidth = 320;
                    }
                } else if (hud.revealLine == 0) {
                    hud.revealWidth = 10;
                    hud.revealLine = 1;
                }
                // Lines without a portrait (−1) are drawn in yellow, all others in white.
                if (Integer.parseInt(hud.redirectHints[hud.redirectHintIndex][1]) == -1) {
                    graphics.setColor(255, 234, 0);
                } else {
                    graphics.setColor(16777215);
                }
                // While revealLine is 0 only the first row is revealed through the clip; the second
                // line is clipped while revealLine is 1 and drawn only if it exists. The clip is
                // reset to the full 320 × 240 screen afterwards for later draw calls.
                if (hud.revealLine == 0) {
                    if (hud.lineOffset == hud.hintLines.size() - 1) {
                        graphics.setClip(0, 240 - (hud.lineHeight << 1) - 10, hud.revealWidth, (hud.lineHeight << 1) + 10);
                    } else {
                        graphics.setClip(0, 240 - (hud.lineHeight << 1) - 10, hud.revealWidth, hud.lineHeight);
                    }
                }
                graphics.drawString(hud.hintLines.elementAt(hud.lineOffset) + "", 10, 240 - (hud.lineHeight << 1) - 10, 20);
                if (hud.lineOffset + 1 < hud.hintLines.size()) {
                    if (hud.revealLine == 1) {
                        graphics.setClip(0, 240 - hud.lineHeight - 10, hud.revealWidth, hud.lineHeight);
                    }
                    graphics.drawString(hud.hintLines.elementAt(hud.lineOffset + 1) + "", 10, 240 - hud.lineHeight - 10, 20);
                }
                graphics.setClip(0, 0, 320, 240);
            }
        } else if (!hud.dialogueShown) {
            // With no story box and no scripted step the wrapped text is dropped, so the next
            // dialogue is wrapped afresh from its own phase.
            hud.hintLines = null;
            TextLayout.layoutDone = false;
        }
        if (GameMain.instance.hud.dialogOpen) {
            GameMain.instance.hud.drawMessageBox(g);
        }
    }

    /**
     * Prepares the player for a visit: full hp and mp, idle animation, no scroll, screen position
     * (160, 201) and a vertical offset hubOffsetY of 80 that drawBackground applies. At story step
     * 44 it also completes the held task, wipes skills, equipment and all items, and marks station
     * 3. arrivingByLift sends the stop command once, and paint later starts the lift arrival for the
     * same flag. A first task whose state is 2 marks station 5.
     */
    public PlayScreen(boolean arrivingByLift) {
        MusicPlayer.lastTrack = -1;
        unnamed.GameScreen.combatAnimOffset = 0;
        this.arrivingByLift = arrivingByLift;
        this.player = GameMain.instance.hud.player;
        this.player.hp = this.player.maxHp;
        this.player.mp = this.player.maxMp;
        this.player.playerSprite.setAnimation(0);
        this.player.hubScrollX = 0;
        this.player.hubOffsetY = 80;
        this.player.screenX = 160;
        this.player.screenY = 201;
        this.player.setSpriteSize();
        if (GameMain.instance.hud.storyStep == 44) {
            this.player.finishTask();
            GameMain.instance.hud.skillReady = new int[]{0, 0, 0, 0, 0};
            GameMain.instance.hud.equipSlots = new int[]{-1, -1, -1};
            GameMain.instance.hud.quickItems = new int[]{-1, -1};
            GameMain.instance.hud.quickIcons = new int[]{-1, -1};
            this.player.items.removeAllElements();
            this.player.counts.removeAllElements();
            this.player.cells.removeAllElements();
            GameMain.instance.hud.upgradeBackpack(true);
            this.player.weapon = -1;
            // showMarker runs here before paint has created markerSprites, which is why it
            // tolerates a null array and relies on markerFlags alone.
            this.showMarker(3);
            this.player.activeBuff = -1;
        }
        if (this.arrivingByLift) {
            this.moveCommand = 5;
            this.player.handleAction(this.moveCommand);
        }
        if (this.player.activeTasks.size() > 0) {
            if (Integer.parseInt("" + this.player.taskStates.elementAt(0)) == 2) {
                this.showMarker(5);
            }
        }
    }

    /**
     * Draws the sky, two planeSprites and two cloud images drifting at cloudSpeeds, then the
     * scrolling strip image. While moveCommand is not 5 each layer's speed grows in its own
     * direction by player.moveSpeed: speed 10 with step 3 moves 13, speed −8 moves −11. Items
     * leaving the screen re-enter on the other side at a random height.
     */
    private void drawBackground() {
        graphics.drawImage(images[1], 0, 0, 20);
        for (int i = 0; i < 2; i++) {
            planeSprites[i].setPosition(cloudPositions[i][0], cloudPositions[i][1]);
            if (moveCommand != 5) {
                if (moveCommand == 2) {
                    if (cloudSpeeds[i] > 0) {
                        cloudPositions[i][0] += cloudSpeeds[i] + player.moveSpeed;
                    } else {
                        cloudPositions[i][0] += cloudSpeeds[i] - player.moveSpeed;
                    }
                } else if (cloudSpeeds[i] > 0) {
                    cloudPositions[i][0] += cloudSpeeds[i] + player.moveSpeed;
                } else {
                    cloudPositions[i][0] += cloudSpeeds[i] - player.moveSpeed;
                }
            } else {
                cloudPositions[i][0] += cloudSpeeds[i];
            }
            // Planes wrap past x 370 or below −50 and get a y of 60, 90 or 120; the clouds in the
            // next loop wrap at 320 and −30 with a y of 40, 70, 100 or 130.
            if (cloudSpeeds[i] > 0) {
                if (cloudPositions[i][0] > 370) {
                    cloudPositions[i][0] = 0;
                    cloudPositions[i][1] = 60 + Math.abs(random.nextInt() % 3) * 30;
                }
            } else if (cloudPositions[i][0] < -50) {
                cloudPositions[i][0] = 370;
                cloudPositions[i][1] = 60 + Math.abs(random.nextInt() % 3) * 30;
            }
            planeSprites[i].paint(graphics);
        }
        for (int i = 2; i < 4; i++) {
            if (moveCommand != 5) {
                if (moveCommand == 2) {
                    if (cloudSpeeds[i] > 0) {
                        cloudPositions[i][0] += cloudSpeeds[i] + player.moveSpeed;
                    } else {
                        cloudPositions[i][0] += cloudSpeeds[i] - player.moveSpeed;
                    }
                } else if (cloudSpeeds[i] > 0) {
                    cloudPositions[i][0] += cloudSpeeds[i] + player.moveSpeed;
                } else {
                    cloudPositions[i][0] += cloudSpeeds[i] - player.moveSpeed;
                }
            } else {
                cloudPositions[i][0] += cloudSpeeds[i];
            }
            if (cloudSpeeds[i] > 0) {
                if (cloudPositions[i][0] > 320) {
                    cloudPositions[i][0] = 0;
                    cloudPositions[i][1] = 40 + Math.abs(random.nextInt() % 4) * 30;
                }
            } else if (cloudPositions[i][0] < -30) {
                cloudPositions[i][0] = 350;
                cloudPositions[i][1] = 40 + Math.abs(random.nextInt() % 4) * 30;
            }
            graphics.drawImage(images[i + 3], cloudPositions[i][0], cloudPositions[i][1], 20);
        }
        // The strip image is tiled four times 256 px apart, 1024 px in all, shifted left by the
        // scroll and up by hubOffsetY.
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(images[0], -player.hubScrollX + (i << 8), -player.hubOffsetY, 20);
        }
    }

    /**
     * Draws the static decoration list. Each sceneObjects row is kind, world x, world y: kinds 0–1
     * pick a bamboo sprite, 2–3 the image with that index, 4 the table sprite, 5 the rack sprite,
     * 6–7 a display sprite, 8 images[4]. Screen x is world x minus hubScrollX, and screen y is
     * world y minus sceneYOffset (80).
     */
    private void drawObjects() {
        for (int i = 0; i < sceneObjects.length; i++) {
            // Skip objects that lie beyond the right edge of the view
            if (sceneObjects[i][1] < player.hubScrollX + 320 + 100) {
                // Example: at hubScrollX 200 the test admits world x below 620; objects scrolled
                // off the left edge are still drawn, off screen. Plain images use anchor 36,
                // bottom-left.
                if (sceneObjects[i][0] < 2) {
                    bambooSprites[sceneObjects[i][0]].setPosition(-player.hubScrollX + sceneObjects[i][1], sceneObjects[i][2] - sceneYOffset);
                    bambooSprites[sceneObjects[i][0]].paint(graphics);
                } else if (sceneObjects[i][0] < 4) {
                    graphics.drawImage(images[sceneObjects[i][0]], -player.hubScrollX + sceneObjects[i][1], sceneObjects[i][2] - sceneYOffset, 36);
                } else if (sceneObjects[i][0] < 5) {
                    tableSprite.setPosition(-player.hubScrollX + sceneObjects[i][1], sceneObjects[i][2] - sceneYOffset);
                    tableSprite.paint(graphics);
                } else if (sceneObjects[i][0] < 6) {
                    weaponRackSprite.setPosition(-player.hubScrollX + sceneObjects[i][1], sceneObjects[i][2] - sceneYOffset);
                    weaponRackSprite.paint(graphics);
                } else if (sceneObjects[i][0] < 8) {
                    displaySprites[sceneObjects[i][0] - 6].setPosition(-player.hubScrollX + sceneObjects[i][1], sceneObjects[i][2] - sceneYOffset);
                    displaySprites[sceneObjects[i][0] - 6].paint(graphics);
                } else if (sceneObjects[i][0] < 9) {
                    graphics.drawImage(images[4], -player.hubScrollX + sceneObjects[i][1], sceneObjects[i][2] - sceneYOffset, 20);
                }
            }
        }
    }

    /**
     * Draws the six stations from stationPositions, scrolled and raised by sceneYOffset. Station 2
     * also gets the shop overlay 40 px lower, each station a name label at its fixed height in
     * labelYs, and a marker 20 px above that label while its markerFlags entry is set.
     */
    private void drawStations() {
        for (int i = 0; i < stationPositions.length; i++) {
            characterSprites[i].setPosition(stationPositions[i][0] - player.hubScrollX, stationPositions[i][1] - sceneYOffset);
            characterSprites[i].paint(graphics);
            if (i == 2) {
                shopSprite.setPosition(characterSprites[i].getX(), stationPositions[i][1] - sceneYOffset + 40);
                shopSprite.paint(graphics);
            }
            if (i == 0 && sceneState == 2 && characterSprites[0].getAnimation() != 0) {
                // In walking a non-idle station-0 character plays animation 3 up to frame 19 and
                // then returns to idle 0, undoing the animations the state-7 list started.
                if (characterSprites[0].getAnimation() == 3 && characterSprites[0].getFrame() >= 19) {
                    characterSprites[0].setAnimation(0);
                } else {
                    characterSprites[0].setAnimation(3);
                }
            }
            nameSprites[i].setAnimation(labelAnimations[i]);
            nameSprites[i].paint(graphics, characterSprites[i].getX(), labelYs[i] - sceneYOffset);
            if (markerFlags[i] > 0) {
                markerSprites[i].setPosition(characterSprites[i].getX(), labelYs[i] - sceneYOffset - 20);
                markerSprites[i].paint(graphics);
            }
        }
    }

    /**
     * Flags a station marker to be drawn and restarts its animation when the sprites exist; before
     * loading finishes the flag alone is recorded, and drawStations picks it up once the sprites are
     * there.
     */
    public final void showMarker(int slot) {
        markerFlags[slot] = 1;
        if (markerSprites != null) {
            markerSprites[slot].setAnimation(0);
        }
    }

    /**
     * Draws the two crane bases and advances each crate's loop, with all state in cratePositions:
     * [0..1] crate x, [2..3] phase, [4..5] target x. The crate image sits at y 180 in phases 0 and
     * 1 and rides the hook in phase 2.
     */
    private void drawCrates() {
        for (int i = 0; i < 2; i++) {
            baseSprite.paint(graphics, -player.hubScrollX + cratePositions[i], 240);
            if (cratePositions[i + 2] < 2) {
                graphics.drawImage(images[7], -player.hubScrollX + cratePositions[i], 180, 17);
            }
            // Per crate: 0 slide to target, 1 lower hook, 2 lift crate, 3 carry away
            switch (cratePositions[i + 2]) {
                case 0:
                    if (cratePositions[i] != cratePositions[i + 4]) {
                        // Crate 0 moves +5 and crate 1 −5, from 1 − 2i. Arrival needs exact
                        // equality, which holds because every start and target differ by a
                        // multiple of 5.
                        cratePositions[i] += 5 * (1 - (i << 1));
                        break;
                    }
                    cratePositions[i + 2] = 1;
                    break;
                case 1:
                    // Phase 1 lowers the hook 10 px per frame to 280; phase 2 raises crate and
                    // hook 5 px per frame to −50 and then resets the hook to 0.
                    hookSprite.paint(graphics, -player.hubScrollX + cratePositions[i], hookHeights[i]);
                    if (hookHeights[i] < 280) {
                        hookHeights[i] += 10;
                        break;
                    }
                    cratePositions[i + 2] = 2;
                    break;
                case 2:
                    graphics.drawImage(images[7], -player.hubScrollX + cratePositions[i], hookHeights[i] - 20, 17);
                    hookSprite.paint(graphics, -player.hubScrollX + cratePositions[i], hookHeights[i]);
                    if (hookHeights[i] > -50) {
                        hookHeights[i] -= 5;
                        break;
                    }
                    cratePositions[i + 2] = 3;
                    hookHeights[i] = 0;
                    break;
                case 3:
                    // Phase 3 carries crate 0 left to −100 and crate 1 right to 1380, 10 px per
                    // frame, then picks a new target. Because nextInt() % 4 ranges −3..3, targets
                    // are 320 ± up to 210 for crate 0 and 960 ± up to 210 for crate 1.
                    if (i == 0) {
                        if (cratePositions[i] > -100) {
                            cratePositions[i] -= 10;
                            break;
                        }
                        cratePositions[i + 2] = 0;
                        cratePositions[i + 4] = 320 + random.nextInt() % 4 * 70;
                        break;
                    }
                    if (i == 1) {
                        if (cratePositions[i] < 1380) {
                            cratePositions[i] += 10;
                            break;
                        }
                        cratePositions[i + 2] = 0;
                        cratePositions[i + 4] = 960 + random.nextInt() % 4 * 70;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a column of 50 small images above the lift, 6 px apart, then the lift sprite and the
     * shadow sprite. Each element shows lingjianImages[waveStepImages[waveSteps[i]]], so raising its
     * value 0 → 10 walks it through images 0, 3, 3, 2, 2, 1, 1, 2, 2, 3, 3.
     */
    private void drawLiftColumn() {
        for (int i = 0; i < 50; i++) {
            graphics.drawImage(lingjianImages[waveStepImages[waveSteps[i]]], -player.hubScrollX + liftX, -player.hubOffsetY + liftY - i * 6, 33);
        }
        // A rising pulse: every element in [waveStart, waveEnd) advances one step per frame and
        // the window grows by two. When the oldest pair passes 10 it is reset to 0 and the window
        // start moves up two, so drawn values stay within waveStepImages' 11 entries. At waveEnd
        // 60 the array is replaced and waveTimer waits 51 frames before the next pulse.
        if (waveUp) {
            for (int idx = waveStart; idx < waveEnd; idx++) {
                waveSteps[idx]++;
            }
            waveEnd += 2;
            if (waveSteps[waveStart] > 10) {
                for (int i = 0; i < 2; i++) {
                    waveSteps[waveStart + i] = 0;
                }
                waveStart += 2;
            }
            if (waveEnd >= 60) {
                waveStart = 0;
                waveEnd = 0;
                waveSteps = new int[60];
                waveUp = false;
            }
        } else {
            waveTimer++;
            if (waveTimer > 50) {
                waveTimer = 0;
                waveUp = true;
            }
        }
        // The lift sprite follows the column except during a ride, when update moves it instead.
        if (liftPhase == 0) {
            liftSprite.setPosition(-player.hubScrollX + liftX - 5, -player.hubOffsetY + liftY + 17);
        }
        liftSprite.paint(graphics);
        // The same shadow sprite is drawn twice, beside stations 3 and 5.
        shadowSprite.setPosition(-player.hubScrollX + stationPositions[3][0] + 9, -player.hubOffsetY + stationPositions[3][1] - 43);
        shadowSprite.paint(graphics);
        shadowSprite.setPosition(-player.hubScrollX + stationPositions[5][0] + 13, -player.hubOffsetY + stationPositions[5][1] - 43);
        shadowSprite.paint(graphics);
    }

    /**
     * Every state change clears the Hud's backpackSlide and stashSlide, which drive the slide between
     * states 6 and 7; callers that need those values set them after this call.
     */
    private void setState(int state) {
        this.sceneState = state;
        GameMain.instance.hud.backpackSlide = 0;
        GameMain.instance.hud.stashSlide = 0;
    }

    /**
     * The same stop of the music that the menu quit path and the lift ride perform before
     * switching screens.
     */
    public final void pause() {
        GameMain.instance.music.stopTrack();
    }

    /**
     * Looks for a single inventory stack of the type holding at least count units, reading counts
     * in parallel by index. Stacks are not summed: two stacks of 2 do not satisfy a need of 3.
     */
    private boolean hasItem(int type, int count) {
        for (int i = 0; i < player.items.size(); i++) {
            if (((Reward) player.items.elementAt(i)).id == type
                    && Integer.parseInt("" + player.counts.elementAt(i)) >= count) {
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates a recipe once per selection: it runs only while craftState is 0, which recipe
     * changes, closing the panel and a finished craft restore. Each available ingredient is
     * recorded as type + 1 with its count, and −1 when missing. craftState ends at 1 only if all
     * required ingredients are present and −1 otherwise; startCraft acts only on 1.
     */
    private void checkIngredients(int firstType, int firstCount, int secondType, int secondCount, int thirdType, int thirdCount) {
        if (craftState == 0) {
            craftState = 1;
            if (hasItem(firstType, firstCount)) {
                ingredientTypes[0] = firstType + 1;
                ingredientCounts[0] = firstCount;
            } else {
                ingredientTypes[0] = -1;
                craftState = -1;
            }
            if (hasItem(secondType, secondCount)) {
                ingredientTypes[1] = secondType + 1;
                ingredientCounts[1] = secondCount;
            } else {
                ingredientTypes[1] = -1;
                craftState = -1;
            }
            // A negative third type means the recipe has only two ingredients
            if (thirdType >= 0) {
                if (hasItem(thirdType, thirdCount)) {
                    ingredientTypes[2] = thirdType + 1;
                    ingredientCounts[2] = thirdCount;
                    return;
                }
                ingredientTypes[2] = -1;
                craftState = -1;
                return;
            }
            ingredientTypes[2] = -1;
        }
    }

    /**
     * Draws the selected recipe: its result (itemTable key recipeIndex + 17), up to three
     * ingredient name images with their required quantities, and a check icon beside each
     * ingredient the last checkIngredients pass found. Each case then calls checkIngredients with
     * the same types and amounts it displays. The switch uses recipe.type − 17, so it relies on
     * each recipe's type equalling its table key.
     */
    private void drawRecipe(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        Reward recipe = (Reward) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + (recipeIndex + 17)));
        graphics.drawImage(images[12], recipeX + recipeOffset, recipeY - slideOffset * 3 - panelShiftY, 17);
        graphics.drawImage(GameMain.instance.hud.itemNameImages[recipe.iconIndex], recipeX + recipeOffset, recipeY + 20 - slideOffset * 3 - panelShiftY, 17);
        // Example, case 3: needs type 8 ×1, type 33 ×2 and type 35 ×1, shown as quantities 1, 2,
        // 1. Cases 10 and 11 pass −1 as the third type and draw only two rows.
        switch (recipe.id - 17) {
            case 0:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 43 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 17);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[16], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[1], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 107 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 117 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(16, 1, 33, 1, 1, 1);
                return;
            case 1:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 43 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 17);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[16], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[13], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 82 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 92 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(16, 1, 33, 1, 13, 1);
                return;
            case 2:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 43 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 17);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[7], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 97 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 107 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(7, 1, 33, 1, 35, 1);
                return;
            case 3:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 43 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 17);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[8], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 97 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 107 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 2, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(8, 1, 33, 2, 35, 1);
                return;
            case 4:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 43 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 17);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[9], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 105 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 115 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(9, 1, 33, 3, 35, 1);
                return;
            case 5:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 43 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 17);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[28], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[16], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(34, 1, 33, 3, 16, 1);
                return;
            case 6:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 2, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[31], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 81 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 91 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(36, 2, 35, 3, 37, 1);
                return;
            case 7:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 2, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[32], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 81 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 91 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(36, 2, 35, 3, 38, 1);
                return;
            case 8:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 2, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[33], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 81 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 91 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(36, 2, 35, 3, 39, 1);
                return;
            case 9:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 142 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 2, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[34], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 81 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 91 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(36, 2, 35, 3, 40, 1);
                return;
            case 10:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 147 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(33, 1, 35, 1, -1, 1);
                return;
            case 11:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 147 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(35, 3, 36, 3, -1, 1);
                return;
            case 12:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 143 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 3, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 1, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(33, 3, 35, 1, 36, 1);
                return;
            case 13:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 38 + recipeOffset, 143 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 5, 71 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[29], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 5, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 5, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(33, 5, 35, 5, 36, 5);
                return;
            case 14:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 32 + recipeOffset, 152 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[13], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 2, 81 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 91 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 2, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 9, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(13, 2, 36, 2, 33, 9);
                return;
            case 15:
                graphics.drawImage(GameMain.instance.hud.itemIcons[recipe.iconIndex], 34 + recipeOffset, 152 - slideOffset * 3 - panelShiftY, 20);
                graphics.drawImage(GameMain.instance.hud.itemNameImages[13], 30 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 5, 81 + recipeOffset, 220 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[0] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 91 + recipeOffset, 222 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[30], 30 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 5, 71 + recipeOffset, 235 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[1] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 237 - slideOffset * 3 - ingredientShiftY, 20);
                }
                graphics.drawImage(GameMain.instance.hud.itemNameImages[27], 30 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY, 20);
                GameMain.instance.hud.drawLabelWithIcon(graphics, 5, 71 + recipeOffset, 250 - slideOffset * 3 - ingredientShiftY);
                if (ingredientTypes[2] > 0) {
                    graphics.drawImage(GameMain.instance.hud.uiImages[22], 81 + recipeOffset, 252 - slideOffset * 3 - ingredientShiftY, 20);
                }
                checkIngredients(13, 5, 36, 5, 33, 5);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the selector box used by the shop, sell and storage panels and also computes totalCost
     * = selectedCount × unitPrice, the value buyItem charges and the sell confirm pays. Example: 3
     * units at 40 give 120. Row labels come from images 20..22, and the arrows around the quantity
     * wobble as wobbleStep advances each frame.
     */
    private void drawCountSelector(Graphics graphics, int unitPrice) {
        graphics.setColor(31, 25, 42);
        // Rows: quantity, unit price, total price
        for (int row = 0; row < 3; row++) {
            graphics.fillRect(125, 80 + row * 25, 75, 18);
            GameMain.instance.hud.drawBorder(graphics, 0, 80 + row * 25, 70, 16, 0);
            if (row == 0) {
                graphics.drawImage(Hud.iconImages[17], 165 - wobbleOffsets[wobbleStep], 84, 17);
                graphics.drawImage(Hud.iconImages[16], 190 + wobbleOffsets[wobbleStep], 84, 17);
                if (wobbleStep < wobbleOffsets.length - 1) {
                    wobbleStep++;
                } else {
                    wobbleStep = 0;
                }
                Hud.drawLeftAlignedNumber(graphics, 175, 86, selectedCount);
            } else if (row == 1) {
                Hud.drawLeftAlignedNumber(graphics, 160, 111, unitPrice);
            } else {
                totalCost = selectedCount * unitPrice;
                Hud.drawLeftAlignedNumber(graphics, 160, 136, totalCost);
            }
            graphics.drawImage(images[row + 20], 140, 80 + row * 25 + 3, 17);
        }
    }

    /**
     * Shows a running craft: loads the in-progress image and the success or failure image for
     * craftResult once, fills the bar 5 per frame to 200 (40 frames), and on the frame it reaches
     * 200 grants the result when successful. Afterwards only the result image is drawn until -7
     * dismisses it.
     */
    private void drawCraftProgress(Graphics graphics) {
        if (crafting) {
            if (craftImages == null) {
                craftImages = new Image[2];
                try {
                    craftImages[0] = Image.createImage("/app/zhengzaihecheng.png");
                    if (craftResult == 0) {
                        craftImages[1] = Image.createImage("/app/hechengchenggong.png");
                    } else {
                        craftImages[1] = Image.createImage("/app/hechengshibai.png");
                    }
                } catch (IOException ioException) {
                }
            }
            graphics.setColor(31, 25, 42);
            graphics.fillRect(85, 120 - slideOffset * 3, 155, 95);
            GameMain.instance.hud.drawBorder(graphics, 0, 120 - slideOffset * 3, 150, 90, 0);
            graphics.setColor(31, 25, 42);
            graphics.fillRect(85, 170, 113, 10);
            GameMain.instance.hud.drawBorder(graphics, 0, 170, 110, 5, 0);
            this.graphics.setColor(50, 198, 230);
            this.graphics.fillRect(105, 171, progress * 110 / 200, 4);
            if (progress < 200) {
                progress += 5;
                this.graphics.drawImage(craftImages[0], 160, 145, 17);
                if (progress >= 200) {
                    if (craftResult == 0) {
                        // Success adds one unit of the recipe's result (key recipeIndex + 17) and
                        // places it in the first backpack position that accepts it, trying at most
                        // gridSizes[stage − 1] width × height positions.
                        Reward crafted = (Reward) GameMain.instance.hud.itemTable.get(Integer.valueOf("" + (recipeIndex + 17)));
                        int stashRow = GameMain.instance.hud.player.addToStash(crafted, 1);
                        GameMain.instance.hud.selectStashRow(stashRow);
                        int pos = 0;
                        do {
                            if (GameMain.instance.hud.placeItem(pos, 1)) {
                                break;
                            }
                            pos++;
                        } while (pos < GameMain.instance.hud.gridSizes[player.stage - 1][0] * GameMain.instance.hud.gridSizes[player.stage - 1][1]);
                    }
                    // craftState 0 makes drawRecipe re-check the recipe against the now smaller
                    // inventory, for success and failure alike.
                    craftState = 0;
                }
            } else {
                this.graphics.drawImage(craftImages[1], 160, 145, 17);
            }
        }
    }

    /**
     * Writes the game state as big-endian ints in a fixed order to storage record 2: story step
     * and flags, skill and equipment arrays, the progress table preceded by its row and column
     * counts, the quest goal, then each player list as a length followed by its entries (items as
     * types, counts and states parsed from their strings), then the player's scalar stats. A
     * loader must read in exactly this order. Any exception is printed and nothing is stored.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeInt(GameMain.instance.hud.storyStep);
            for (int i = 0; i < GameMain.instance.hud.taskStateById.length; i++) {
                out.writeInt(GameMain.instance.hud.taskStateById[i]);
            }
            for (int i = 0; i < GameMain.instance.hud.skillReady.length; i++) {
                out.writeInt(GameMain.instance.hud.skillReady[i]);
            }
            for (int i = 0; i < GameMain.instance.hud.equipSlots.length; i++) {
                out.writeInt(GameMain.instance.hud.equipSlots[i]);
            }
            for (int i = 0; i < GameMain.instance.hud.quickItems.length; i++) {
                out.writeInt(GameMain.instance.hud.quickItems[i]);
            }
            for (int i = 0; i < GameMain.instance.hud.quickIcons.length; i++) {
                out.writeInt(GameMain.instance.hud.quickIcons[i]);
            }
            int rows = GameMain.instance.hud.boardGrid.length;
            // boardGrid needs at least one row; the column count is taken from row 0 and
            // applied to every row.
            int cols = GameMain.instance.hud.boardGrid[0].length;
            out.writeInt(rows);
            out.writeInt(cols);
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    out.writeInt(GameMain.instance.hud.boardGrid[i][j]);
                }
            }
            out.writeInt(GameMain.instance.hud.questGoal);
            out.writeInt(player.items.size());
            for (int i = 0; i < player.items.size(); i++) {
                out.writeInt(((Reward) player.items.elementAt(i)).id);
            }
            out.writeInt(player.counts.size());
            for (int i = 0; i < player.counts.size(); i++) {
                out.writeInt(Integer.parseInt("" + player.counts.elementAt(i)));
            }
            out.writeInt(player.cells.size());
            for (int i = 0; i < player.cells.size(); i++) {
                out.writeInt(Integer.parseInt("" + player.cells.elementAt(i)));
            }
            out.writeInt(player.stashItems.size());
            for (int i = 0; i < player.stashItems.size(); i++) {
                out.writeInt(((Reward) player.stashItems.elementAt(i)).id);
            }
            out.writeInt(player.stashCounts.size());
            for (int i = 0; i < player.stashCounts.size(); i++) {
                out.writeInt(Integer.parseInt("" + player.stashCounts.elementAt(i)));
            }
            out.writeInt(player.activeTasks.size());
            for (int i = 0; i < player.activeTasks.size(); i++) {
                out.writeInt(((ItemData) player.activeTasks.elementAt(i)).id);
            }
            out.writeInt(player.taskStates.size());
            for (int i = 0; i < player.taskStates.size(); i++) {
                out.writeInt(Integer.parseInt("" + player.taskStates.elementAt(i)));
            }
            out.writeInt(player.taskProgress);
            out.writeInt(player.money);
            out.writeInt(player.hp);
            out.writeInt(player.mp);
            out.writeInt(player.maxHp);
            out.writeInt(player.maxMp);
            out.writeInt(player.exp);
            out.writeInt(player.level);
            out.writeInt(player.stage);
            out.writeInt(player.expToNext);
            out.writeInt(player.attack);
            out.writeInt(player.critChance);
            out.writeInt(player.weapon);
            out.writeInt(player.bullets);
            out.writeInt(player.maxBullets);
            out.writeInt(player.shieldTime);
            out.writeInt(player.bonusTime);
            out.writeInt(player.barrier);
            out.writeInt(player.activeBuff);
            out.writeInt(player.buffLevel);
            out.writeInt(player.buffTimer);
            out.writeInt(player.buffThreshold);
            byte[] bytes = stream.toByteArray();
            GameMain.instance.storage.writeRecord(2, bytes, 0, bytes.length);
            out.close();
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Lift ride phase: 0 idle, 1 going up and leaving the screen, 2 coming down. Being static it
     * survives when a new PlayScreen is built.
     */
    private static int liftPhase;
    /**
     * Movement command passed to player.handleAction each walking frame; −1 means none. handleKey
     * writes 2, 3, 4 and 5, and update turns 4 into 5.
     */
    private int moveCommand = -1;
    private boolean stationOpenQueued;
    /**
     * Current state: 0 loading, 2 walking, 3 menu, 4 station label, 5 transient panel chooser, 6
     * to 15 the panels.
     */
    private int sceneState = 0;
    private Graphics graphics;
    private Image[] images;
    private GameModel player;
    private int backpackMode;
    private Sprite[] bambooSprites;
    private Sprite[] displaySprites;
    private int[] displayAnimations;
    private Sprite tableSprite;
    private Sprite liftSprite;
    private Sprite shadowSprite;
    private Sprite[] characterSprites;
    private Sprite[] planeSprites;
    private Sprite[] markerSprites;
    private Sprite baseSprite;
    private Sprite hookSprite;
    private Sprite weaponRackSprite;
    private Sprite shopSprite;
    private Sprite[] nameSprites;
    private Sprite blinkSprite;
    /**
     * Index into gridSlots of the shop cell the blink sprite highlights.
     */
    private int blinkCell = 5;
    /**
     * Shop cursor in pixels, first cell at (42, 106) and 25 px per cell; values between cells
     * occur only while a move runs.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Shop cursor move in progress: 0 none, 1 y decreasing, 2 y increasing, 3 x decreasing, 4 x
     * increasing.
     */
    private int cursorMove;
    private int cursorMoveRemaining;
    private boolean cursorKeyHeld;
    /**
     * Animation index of each station's name label.
     */
    private int[] labelAnimations = new int[]{4, 3, 2, 0, 1, 5};
    /**
     * World y of each station's name label; the marker is drawn 20 px above it.
     */
    private int[] labelYs = new int[]{218, 182, 200, 210, 194, 210};
    /**
     * x, y of the two planeSprites (0–1) and the two cloud images (2–3).
     */
    private int[][] cloudPositions = new int[][]{{0, 60}, {100, 60}, {170, 40}, {30, 40}};
    /**
     * Own drift per frame of those four; the sign also picks the direction walking speed is added
     * in.
     */
    private int[] cloudSpeeds = new int[]{10, -8, 3, -2};
    /**
     * Rows of kind, world x, world y consumed by drawObjects.
     */
    private int[][] sceneObjects = new int[][]{
            {0, -13, 269},
            {1, 296, 269},
            {0, 459, 269},
            {1, 518, 269},
            {0, 577, 269},
            {1, 807, 269},
            {3, 51, 265},
            {3, 146, 265},
            {2, 179, 270},
            {2, 224, 270},
            {3, 607, 265},
            {3, 720, 265},
            {3, 954, 265},
            {3, 954, 212},
            {3, 989, 265},
            {3, 989, 212},
            {4, 365, 279},
            {4, 880, 279},
            {5, 661, 265},
            {5, 700, 265},
            {6, 318, 198},
            {6, 600, 198},
            {7, 782, 198},
            {8, 740, 238}
    };
    /**
     * World x, y of the six stations; update compares x with the player's world x to set
     * hoverSlot.
     */
    private int[][] stationPositions = new int[][]{{33, 268}, {117, 232}, {216, 235}, {368, 274}, {684, 268}, {879, 274}};
    /**
     * Shop cells (row × 4 + column) that show an item image.
     */
    private int[] gridSlots = new int[]{0, 5, 2, 7, 4, 10, 13, 11, 14, 15, 16, 17, 18, 23, 20, 21, 22};
    private int[][] gridOffsets = new int[][]{{7, 2}, {3, 5}, {5, 2}, {2, 5}, {5, 2}, {1, 2}, {5, 6}, {1, 2}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 10}, {0, 1}, {0, 1}, {8, 1}};
    /**
     * Item type for each of the 24 shop cells, read by cell index.
     */
    private byte[] gridItemTypes = new byte[]{0, 1, 2, 3, 4, 1, 5, 3, 6, 6, 5, 7, 6, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 13};
    private Image[] lingjianImages;
    /**
     * World position of the lift column; within 20 px of this x hoverSlot becomes 8.
     */
    private int liftX = 519;
    private int liftY = 274;
    /**
     * Side-task entry shown in state 10, 0..10.
     */
    private int sideTaskId;
    private boolean arrivingByLift;
    /**
     * In the shop the item type under the cursor; in the sell panel the Hud's selected slot.
     */
    private int selectedItem;
    /**
     * Upper bound of the count selector, at most 9 (1 for skill books).
     */
    private int maxCount;
    /**
     * Storage-list move request: 1 down, 0 up, −1 none.
     */
    private int listMove;
    private int pauseTicks = 0;
    /**
     * Station whose marker is finishing its animation, or −1.
     */
    private int markerToHide = -1;
    private int animDirection;
    private int animIndex;
    /**
     * Loading progress, 0..100 in steps of 2.
     */
    private int loadProgress;
    boolean showTip;
    private byte tipSelection;
    /**
     * Fixed shifts for parts of the crafting panel.
     */
    private int ingredientShiftY = 65;
    private int panelShiftY = 45;
    private byte tipArrowDirection;
    private byte tipArrowShift;
    private Image[] tipImages;
    /**
     * Panel slide position: 60 fully out, 0 fully in.
     */
    private int slideOffset = 60;
    private Image avatar;
    /**
     * State to enter after the current panel slides out; −1 when none is pending.
     */
    public int nextScene = -1;
    /**
     * True while a panel is shown or sliding in; false asks paint to slide it out and switch to
     * nextScene.
     */
    public boolean transitioning;
    /**
     * Subtracted from the world y of objects and stations.
     */
    private int sceneYOffset = 80;
    /**
     * 1 while a station marker should be drawn; drawStations reads entries 0..5.
     */
    private int[] markerFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Crate x for both crates, their phases, then their target x values.
     */
    private int[] cratePositions = new int[]{-100, 1280, 0, 0, 320, 960};
    private int[] hookHeights = new int[]{0, 0};
    /**
     * Maps a column element's step 0..10 to one of the four images.
     */
    private int[] waveStepImages = new int[]{0, 3, 3, 2, 2, 1, 1, 2, 2, 3, 3};
    private int[] waveSteps = new int[60];
    private int waveEnd = 2;
    private int waveStart;
    private int waveTimer;
    /**
     * Starts true so the first pulse begins on the first frame.
     */
    private boolean waveUp = true;
    private boolean returning;
    private int savedX;
    private int savedY;
    private Random random = new Random();
    private int frameCounter;
    /**
     * Bob applied after the lift lands: three +1 steps then three −1, net 0.
     */
    private int[] landingBob = new int[]{1, 1, 1, -1, -1, -1};
    private int landingBobStep;
    /**
     * Station in reach: 0..5, 8 at the lift, −1 none; recomputed every walking frame.
     */
    private int hoverSlot = -1;
    private boolean hovering;
    private int hoverLeftSlot;
    private int hoverTextIndex;
    /**
     * Bar value 0..200 shared by saving and crafting, reset when a station first comes into reach.
     */
    private int progress;
    /**
     * Save panel stage: 0 prompt, 1 saving.
     */
    private int saveStage;
    private int saveChoice;
    private int wobbleStep;
    private int[] wobbleOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
    /**
     * Selected recipe 0..15; its result has itemTable key recipeIndex + 17.
     */
    private int recipeIndex;
    private int recipeX = 85;
    private int recipeY = 100;
    /**
     * 0 unchecked, 1 craftable, −1 an ingredient is missing.
     */
    private int craftState;
    private int[] ingredientTypes = new int[3];
    private int[] ingredientCounts = new int[3];
    private int recipeOffset = 40;
    private boolean mainTaskHeld;
    private boolean sideTaskHeld;
    /**
     * The count selector is open, which changes how keys act in states 6, 7 and 8.
     */
    private boolean selectingCount;
    private int selectedCount = 1;
    /**
     * Written by drawCountSelector whenever a selector is drawn; read by buyItem and the sell confirm.
     */
    private int totalCost;
    private Image[] craftImages;
    private boolean crafting;
    private int craftResult;

}
