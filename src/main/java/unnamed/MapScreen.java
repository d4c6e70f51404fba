/*
 * Runs the world map screen: a scrolling map with ten location points, an info panel for the
 * viewed location, and entry into a level when the viewed location is the task location. handleKey
 * only requests a move by setting startPending and isMoving and clearing idle. update then works
 * out per-frame steps from locationPoints, scrolls the map until they run out, and swaps
 * currentIndex once Hud.panelSlideEnded is set. paint draws everything and also advances the panel
 * slide, the bob and the name sway on each call. The constructor loads images and sprites, picks
 * taskLocation from the player's first active task, and starts music track 2.
 */
package unnamed;

import J2ME.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen implements GameScreen {
    /**
     * Map pixel coordinates {x, y} of each location, indexed like locationNames and the location
     * pictures; paint subtracts scrollX and scrollY from them to get screen positions.
     */
    private int[][] locationPoints = new int[][]{
         {248, 248}, {296, 271}, {305, 236}, {314, 172},
         {251, 172}, {161, 173}, {197, 271},
         {179, 325}, {251, 343}, {287, 307}
      };

    /**
     * Names used in the prompt shown when the player confirms a location other than taskLocation;
     * indexed the same as locationPoints.
     */
    private String[] locationNames = new String[]{
        "总部", "废墟工厂", "运输列车", "秘密基地",
        "军事基地", "仓库", "研究所", "急速列车", "空间站", "训练场"
      };

    /**
     * The map image is drawn at (-scrollX, -scrollY), and each finished move shifts these by
     * exactly the difference between the start and target points.
     */
    private int scrollX = 128;
    private int scrollY = 75;
    /**
     * Index of the location whose picture and name the panel shows; it changes only in update,
     * after the panel has slid out.
     */
    private int currentIndex = 0;
    /**
     * Index the player has to enter, chosen once in the constructor from the first active task.
     */
    private int taskLocation = 0;
    /**
     * Highest location index; next and previous moves wrap between 0 and this value.
     */
    private int maxIndex = 9;
    private Sprite[] sprites;
    private Sprite cursorSprite;
    private Sprite targetSprite;
     /**
      * Set after entering location 1 and cleared by key -7; while set, paint shows the confirm
      * dialog and passes 3 instead of -1 to drawPanel.
      */
     private boolean confirmPending = false;
     /**
      * True from a move request until the last scroll step; while true, handleKey ignores further
      * move keys.
      */
     private boolean isMoving = false;

    // 动画和移动控制
    private int nextIndex;
     /**
      * False from a move request until update commits nextIndex; paint slides the panel out while
      * this is false and back in while it is true.
      */
     private boolean idle = true;
     /**
      * Set by handleKey and consumed by the next update, so the step sizes are computed once per
      * move.
      */
     private boolean startPending = false;
    /**
     * Frames of scrolling left in the current move; totalSteps keeps the starting count for the
     * final correction.
     */
    private int stepsLeft;
    private int startIndex;
    private int targetIndex;
    /**
     * Per-frame scroll step on the x axis; integer division can leave a remainder that the last
     * step adds back.
     */
    private int stepX;
    private int deltaX;
    /**
     * Per-frame scroll step on the y axis, with the same remainder handling as stepX.
     */
    private int stepY;
    private int deltaY;
    private int totalSteps;
    /**
     * Pixels per frame on the shorter axis; 2 normally, raised to 5 for a move that is straight
     * along one axis, and reset to 2 when the move ends.
     */
    private int speed = 2;
    private int bobDirection;      // 面板摆动方向
    private int bobOffset;         // 面板摆动偏移量
    private int slideOffset = 60; // 面板滑入偏移量
    private int nameSwayIndex;       // 当前帧索引
    /**
     * The 16 entries make a small left-right sway for the name image of the task location.
     * nameSwayIndex cycles through them.
     */
    private int[] nameSway = new int[] { 0, 0, -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1 };
    private Image[] mapImages;
    private Image menuImage;
    private Image avatarImage;
    /**
     * Distance scrolled so far in the current move; paint adds it to the start point so the
     * crosshair stays at one screen position while the map slides under it, and it is reset to 0
     * at the end.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Routes keys to the Hud while its dialogue is up. Otherwise -4/104 and -3/102 request a move
     * to the next or previous location, 103/-5/-6 close an open message or try to enter the viewed
     * location, and -7 clears confirmPending.
     */
    public final void handleKey(int key) {
        if (GameMain.instance.hud.dialogueShown) {
            GameMain.instance.hud.onKeyPressed(key);
         } else {
            switch (key) {
                case -4:
                case 104:  // 切换到下一个地点
                    // A move is accepted only when no scroll is running, the previous panel swap
                    // has finished and no start is waiting; a press during a move is dropped, not
                    // queued.
                    if (!this.isMoving && this.idle && !this.startPending) {
                       // From index 9 this wraps to 0.
                       if (this.currentIndex >= this.maxIndex) {
                          this.nextIndex = 0;
                       } else {
                          this.nextIndex = this.currentIndex + 1;
                       }
                       // startIndex and targetIndex fix the endpoints for update's step
                       // calculation, while currentIndex keeps the old value until the panel has
                       // slid out.
                       this.startIndex = this.currentIndex;
                       this.targetIndex = this.nextIndex;
                       this.startPending = true;
                       this.isMoving = true;
                       this.idle = false;
                    }
                    break;
                case -3:
                case 102:  // 切换到上一个地点
                    if (!this.isMoving && this.idle && !this.startPending) {
                       // From 0 this wraps to maxIndex, 9.
                       if (this.currentIndex > 0) {
                          this.nextIndex = this.currentIndex - 1;
                       } else {
                          this.nextIndex = this.maxIndex;
                       }
                       this.startIndex = this.currentIndex;
                       this.targetIndex = this.nextIndex;
                       this.startPending = true;
                       this.isMoving = true;
                       this.idle = false;
                    }
                    break;
                case 103:
                case -5:
                case -6:
                   // The first confirm press after a message only closes it and does not try to
                   // enter a location.
                   if (GameMain.instance.hud.dialogOpen) {
                      GameMain.instance.hud.dialogOpen = false;
                         return;
                      }
                      // A location is entered only when the viewed index equals taskLocation.
                      // Otherwise a message names the location that has to be chosen. Indices 2..8
                      // set levelScreen.stage to 1..7, and index 9 sets stage 12. Each entry stops
                      // the music before switching to screen 9.
                      switch (this.currentIndex) {
                         // Index 0 has no selection check and always switches to screen 10 after
                         // stopping the music.
                         case 0:
                            GameMain.instance.music.stopTrack();
                            GameMain.instance.switchScreen(10);
                            return;
                        case 1:
                            // Entering location 1 leaves levelScreen untouched and sets
                            // confirmPending, so the confirm dialog shows until key -7 is pressed.
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                this.confirmPending = true;
                                return;
                            }
                              // Example: with taskLocation 3, confirming here builds the prompt
                              // around locationNames[3].
                              GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 2:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 1;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                              GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 3:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 2;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                              GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 4:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 3;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                              GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 5:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 4;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                             GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 6:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 5;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                              GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 7:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 6;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                              GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 8:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 7;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                            GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "场景进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        case 9:
                            if (this.taskLocation == this.currentIndex) {
                                GameMain.instance.music.stopTrack();
                                GameMain.instance.hud.enabled = false;
                                GameMain.instance.switchScreen(9);
                                GameMain.instance.levelScreen.phase = 2;
                                GameMain.instance.levelScreen.stage = 12;
                                GameMain.instance.levelScreen.area = 0;
                                return;
                            }
                             GameMain.instance.hud.message = "请选择" + this.locationNames[this.taskLocation] + "进行任务！";
                              GameMain.instance.hud.dialogOpen = true;
                            return;
                        // Not reached while currentIndex stays within 0..9, which the wraparound
                        // in the move keys keeps it to.
                        default:
                              GameMain.instance.hud.dialogOpen = true;
                            GameMain.instance.hud.message = "任务场景未开放！";
                            return;
                         }
                     // Every branch of the inner switch returns, so control never falls from the
                     // confirm keys into this case.
                     case -7:
                         if (this.confirmPending) {
                           this.confirmPending = false;
            }
         }
      }
   }

    /**
     * Advances one frame: it shows the story dialogue at step 96, commits a pending location
     * change, starts or continues a map scroll, and steps each sprite's animation.
     */
    public final void update() {
      // Story step 96 shows the dialogue. While it shows, handleKey sends keys to the Hud's
      // onKeyPressed instead.
      if (!GameMain.instance.hud.dialogueShown && GameMain.instance.hud.storyStep == 96) {
        GameMain.instance.hud.dialogueShown = true;
     }

      // currentIndex only changes once Hud.panelSlideEnded is set. After that, nextIndex is set to -1
      // so the same change is not applied twice. Setting idle back to true lets handleKey accept
      // another move.
      if (Hud.panelSlideEnded && !this.idle && this.nextIndex >= 0) {
        this.currentIndex = this.nextIndex;
        this.nextIndex = -1;
         this.idle = true;
      }

      if (this.isMoving) {
         if (this.startPending) {
            this.startPending = false;
            // The move spans the full difference between the two points, and the step sizes below
            // are worked out only here.
            this.deltaX = this.locationPoints[this.targetIndex][0] - this.locationPoints[this.startIndex][0];
            this.deltaY = this.locationPoints[this.targetIndex][1] - this.locationPoints[this.startIndex][1];
            // The shorter axis moves at speed per frame and the longer axis gets deltaLong /
            // stepsLeft. If the shorter axis changes by less than speed, the move goes straight
            // along the longer axis at speed 5.
            if (Math.abs(this.deltaX) >= Math.abs(this.deltaY)) {
               // Example moving 3 to 4: deltaX is -63 and deltaY 0, so speed becomes 5, stepsLeft
               // 12 and stepX -5; the last step adds back the remaining -3.
               if (Math.abs(this.deltaY) < this.speed) {
                  this.speed = 5;
                  this.stepsLeft = Math.abs(this.deltaX / this.speed);
                  this.stepX = this.deltaX < 0 ? -this.speed : this.speed;
                  this.stepY = 0;
               } else {
                  // Example moving 0 to 1: deltaX 48 and deltaY 23 give stepsLeft 23/2 = 11, stepY
                  // 2 and stepX 48/11 = 4, and the last step adds back 4 and 1. Because deltaY is
                  // at least speed here, stepsLeft is at least 1 and the division is defined.
                  this.stepsLeft = Math.abs(this.deltaY / this.speed);
                  this.stepX = this.deltaX / this.stepsLeft;
                  this.stepY = this.deltaY < 0 ? -this.speed : this.speed;
               }
            } else if (Math.abs(this.deltaX) < this.speed) {
               this.speed = 5;
               this.stepsLeft = Math.abs(this.deltaY / this.speed);
               this.stepY = this.deltaY < 0 ? -this.speed : this.speed;
               this.stepX = 0;
            } else {
               // Example moving 9 to 0: deltaX -39 and deltaY -59 give stepsLeft 19, stepX -2 and
               // stepY -59/19 = -3, and the last step adds back -1 and -2.
               this.stepsLeft = Math.abs(this.deltaX / this.speed);
               this.stepY = this.deltaY / this.stepsLeft;
               this.stepX = this.deltaX < 0 ? -this.speed : this.speed;
            }

            // Kept so the final step can compute what the integer steps missed.
            this.totalSteps = this.stepsLeft;
         }

         if (this.stepsLeft > 0) {
            this.scrollX += this.stepX;
            this.scrollY += this.stepY;
            --this.stepsLeft;
            this.offsetX += this.stepX;
            this.offsetY += this.stepY;
            if (this.stepsLeft == 0) {
               this.offsetX = 0;
               this.offsetY = 0;
               // Adding delta minus the distance already stepped lands the scroll exactly on the
               // target, so rounding never drifts across moves.
               this.scrollX += this.deltaX - this.totalSteps * this.stepX;
               this.scrollY += this.deltaY - this.totalSteps * this.stepY;
               // Ending the scroll does not set idle; that waits until Hud.panelSlideEnded lets
               // update commit nextIndex.
               this.isMoving = false;
               this.speed = 2;
            }
         }
      }

      // All five sprites advance one frame per update, whether or not a move is running.
      this.sprites[0].nextFrame();
      this.sprites[1].nextFrame();
      this.sprites[2].nextFrame();
      this.cursorSprite.nextFrame();
      this.targetSprite.nextFrame();
   }

    /**
     * Draws the map, the location markers, the crosshair, the task markers and the sliding info
     * panel, then the Hud layers on top. It also steps the slide, bob and name-sway animations, so
     * each paint call moves them one notch.
     */
    public final void paint(Graphics g) {
      g.drawImage(this.mapImages[0], -this.scrollX, -this.scrollY, Graphics.TOP|Graphics.LEFT);

      // Covers every index from 0 to maxIndex, all ten points.
      for (int i = 0; i <= this.maxIndex; ++i) {
         // Only the task location gets the highlight sprite at its point.
         if (i == this.taskLocation) {
            this.sprites[0].setPosition(-this.scrollX + this.locationPoints[i][0], -this.scrollY + this.locationPoints[i][1]);
            this.sprites[0].paint(g);
         } else {
            this.sprites[1].setPosition(-this.scrollX + this.locationPoints[i][0], -this.scrollY + this.locationPoints[i][1]);
            this.sprites[1].paint(g);
         }
      }

      // 0xFFFF00 in the RGB form that setColor takes.
      g.setColor(16776960);
      // While moving, the crosshair follows the start point plus the scrolled distance. Once
      // stopped, it marks targetIndex, which starts at 0 like currentIndex.
      if (this.isMoving) {
         g.fillRect(0, -this.scrollY + this.locationPoints[this.startIndex][1] - 4 + this.offsetY, 320, 1);
         // The lines span 320 by 240 pixels; the horizontal one sits 4 pixels above the point and
         // the vertical one 1 pixel left of it.
         g.fillRect(-this.scrollX + this.locationPoints[this.startIndex][0] - 1 + this.offsetX, 0, 1, 240);
      } else {
         g.fillRect(0, -this.scrollY + this.locationPoints[this.targetIndex][1] - 4, 320, 1);
         g.fillRect(-this.scrollX + this.locationPoints[this.targetIndex][0] - 1, 0, 1, 240);
      }

      // Cursor and target markers sit 5 pixels above the task location's point.
      this.cursorSprite.setPosition(-this.scrollX + this.locationPoints[this.taskLocation][0], -this.scrollY + this.locationPoints[this.taskLocation][1] - 5);
      this.targetSprite.setPosition(-this.scrollX + this.locationPoints[this.taskLocation][0], -this.scrollY + this.locationPoints[this.taskLocation][1] - 5);
      this.cursorSprite.paint(g);
      this.targetSprite.paint(g);

      // The side sliders rest at x 18 and x 302 and sit slideOffset pixels further out, up to 60,
      // while the panel is hidden.
      Hud.drawSlider(g, 18 - this.slideOffset, 51, 97, 1);
      Hud.drawSlider(g, 18 - this.slideOffset, 66, 97, 1);
      Hud.drawSlider(g, 302 + this.slideOffset, 51, 96, 2);
      Hud.drawSlider(g, 302 + this.slideOffset, 66, 96, 2);

      // Pictures sit at mapImages 1..10 and names at 12..21, so currentIndex+1 and currentIndex+12
      // pick the viewed location's pair. Vertical positions use twice slideOffset, so at 60 the
      // panel sits 120 pixels higher.
      g.drawImage(this.mapImages[this.currentIndex + 1], 163, 70 - (this.slideOffset << 1), Graphics.TOP|Graphics.HCENTER);
      g.drawImage(this.menuImage, 160, 45 - (this.slideOffset << 1), Graphics.TOP|Graphics.HCENTER);
      if (this.taskLocation == this.currentIndex) {
         g.drawImage(this.mapImages[this.currentIndex + 12], 160 + this.nameSway[this.nameSwayIndex], 45 - (this.slideOffset << 1) + 8, Graphics.TOP|Graphics.HCENTER);
         // The sway advances only while the task location is viewed, and wraps after the sixteenth
         // entry.
         if (this.nameSwayIndex < this.nameSway.length - 1) {
            ++this.nameSwayIndex;
         } else {
            this.nameSwayIndex = 0;
         }
      } else {
         g.drawImage(this.mapImages[this.currentIndex + 12], 160, 45 - (this.slideOffset << 1) + 8, Graphics.TOP|Graphics.HCENTER);
      }

      // Shows the location count 10 to the right of x 163 and the 1-based position of the viewed
      // location ending at x 156, with icon 10 drawn at 156.
      Hud.drawLeftAlignedNumber(g, 163, 72 - this.slideOffset, 10);
      Hud.drawRightAlignedNumber(g, 156, 72 - this.slideOffset, this.currentIndex + 1);
      g.drawImage(Hud.iconImages[10], 156, 72 - this.slideOffset, Graphics.TOP|Graphics.LEFT);
      // The two slot icons move apart by bobOffset: the left one moves left and the right one
      // moves right.
      GameMain.instance.hud.drawSlotIcon(g, 1, 87 - this.bobOffset, 115 - (this.slideOffset << 1));
      GameMain.instance.hud.drawSlotIcon(g, 2, 233 + this.bobOffset, 115 - (this.slideOffset << 1));
      // The slide moves 10 pixels per paint, back to 0 while idle and out to 60 during a move, so
      // each direction takes six paints.
      if (this.idle) {
         if (this.slideOffset > 0) {
            this.slideOffset -= 10;
         }
      } else if (this.slideOffset < 60) {
         this.slideOffset += 10;
      }

      // bobOffset climbs from 0 to 4 and back by one per paint, holding for one paint at each end
      // while the direction flips.
      if (this.bobDirection == 0) {
         if (this.bobOffset < 4) {
            ++this.bobOffset;
         } else {
            this.bobDirection = 1;
         }
      } else if (this.bobDirection == 1) {
         if (this.bobOffset > 0) {
            --this.bobOffset;
         } else {
            this.bobDirection = 0;
         }
      }

      // The avatar is hidden while the story dialogue is up.
      if (!GameMain.instance.hud.dialogueShown) {
        g.drawImage(this.avatarImage, 320, 230, Graphics.BOTTOM|Graphics.RIGHT);
     }

      if (this.confirmPending) {
         Hud.drawDialog(g, "是否进入？");
      }

      // The Hud layers are drawn last so they cover the map and the panel.
      GameMain.instance.hud.drawMessagePanel(g);
      if (!this.confirmPending) {
         // idle is passed on unchanged; the fourth argument is -1 normally and 3 while
         // confirmPending is set.
         GameMain.instance.hud.drawPanel(g, this.idle, 5, -1, 11);
      } else {
         GameMain.instance.hud.drawPanel(g, this.idle, 5, 3, 11);
      }

      GameMain.instance.hud.drawDialog(g);
      GameMain.instance.hud.drawMessageBox(g
      );
   }

   /**
    * Does nothing, so the screen keeps all its state across a pause.
    */
   public final void pause() {
   }

   /**
    * Loads resources before reading player state, picks taskLocation, then starts music track 2,
    * which each entry path in handleKey stops.
    */
   public MapScreen() {
         this.loadResources();
         // The default task location is 2. It becomes 0 when there are no tasks, when storyStep
         // is 127, or when the first task's state is 2.
         this.taskLocation = 2;
         // Task states are turned into text and parsed, so each element read must print as an
         // integer or parseInt throws NumberFormatException.
         if (GameMain.instance.hud.player.activeTasks.size() > 0) {
            if (GameMain.instance.hud.storyStep == 127 || Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 2) {
               this.taskLocation = 0;
            }
         } else {
            this.taskLocation = 0;
         }

         // Only the first active task and its state at index 0 matter. A state of 1 maps the task
         // id to a location and overrides the choice above, even when storyStep is 127. Ids with
         // no case, such as 2 or 12 to 14, keep the earlier value. Example: id 17 with state 1
         // gives location 5.
         if (GameMain.instance.hud.player.activeTasks.size() > 0) {
            // The cast requires that activeTasks holds ItemData objects.
            ItemData task = (ItemData)GameMain.instance.hud.player.activeTasks.elementAt(0);
            switch (task.id) {
               case 4:
               case 7:
               case 9:
                  if (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                     this.taskLocation = 9;
                  }
                  break;
               case 3:
               case 5:
               case 15:
                  if (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                     this.taskLocation = 3;
                  }
                  break;
               case 6:
               case 16:
                  if (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                           this.taskLocation = 4;
                       }
                       break;
               case 17:
                  if (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                     this.taskLocation = 5;
                  }
                  break;
                     case 8:
               case 18:
                           if (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                       this.taskLocation = 6;
                   }
                   break;
               case 10:
               case 19:
                   if (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                       this.taskLocation = 7;
                   }
                   break;
               case 11:
               case 20:
                   if (Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                       this.taskLocation = 8;
                   }
                   break;
                default:
                   // 类型小于 2 时与 4、7、9 同样处理
                   if (task.id < 2 && Integer.parseInt("" + GameMain.instance.hud.player.taskStates.elementAt(0)) == 1) {
                       this.taskLocation = 9;
                   }
            }
         }

         GameMain.instance.music.playTrack(2);
   }

   /**
    * Fills mapImages with the full map at 0, the location pictures at 1..10 and the location names
    * at 12..21; slot 11 is never loaded and no index in paint reaches it. Any exception ends
    * loading at that point and is ignored, so fields after the failing load stay null.
    */
   private void loadResources() {
      try {
         this.mapImages = new Image[22];
         this.mapImages[0] = Image.createImage("/smallMap/ditu.png");
         this.mapImages[1] = Image.createImage("/smallMap/zongbu.png");

         int i;
         for (i = 1; i < 10; ++i) {
            this.mapImages[i+1] = Image.createImage("/smallMap/guanka" + i + ".png");
         }

         for (i = 1; i < 11; ++i) {
            this.mapImages[i+11] = Image.createImage("/smallMap/name" + i + ".png");
          }

          this.sprites = new Sprite[3];
          // sprites[1] and sprites[2] are constructed from sprites[0] and then each set to its own
          // animation and frame, so all three draw from one sprite definition.
          this.sprites[0] = new Sprite("/sprite/didian.sprite", "/sprite/didian.png");
          this.sprites[0].setLooping(true);
          this.sprites[0].setFrame(1);
          this.sprites[1] = new Sprite(this.sprites[0]);
          this.sprites[1].setLooping(true);
          this.sprites[1].setAnimation(2);
          this.sprites[1].setFrame(0);
          this.sprites[2] = new Sprite(this.sprites[0]);
          this.sprites[2].setLooping(true);
          this.sprites[2].setFrame(2);
          this.sprites[2].setAnimation(4);
          // The cursor and target sprites are both placed 5 pixels above the task location in
          // paint and loop their animations.
          this.cursorSprite = new Sprite("/sprite/guangbiao.sprite", "/sprite/guangbiao.png");
          this.cursorSprite.setLooping(true);
          this.targetSprite = new Sprite("/sprite/mudidi.sprite", "/sprite/mudidi.png");
          this.targetSprite.setLooping(true);
          this.avatarImage = Image.createImage("/touxiang/touxiang2.png");
          this.menuImage = Image.createImage("/menu/jiemian9.png");
      } catch (Exception e) {
      }
   }
}
