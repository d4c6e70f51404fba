package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game-play screen. paintGame draws one frame and also advances scrolling, intros, lift, gate,
 * combat and combo state, so every call both renders and steps the game.
 */
public final class GameScreen implements J2ME.Screen {

   public static boolean globalFlag;
   public static int animOffset;
   public static int score;
   public static int level;
   private Graphics graphics;
   private GameModel player = GameMain.instance.entities.player;
   byte phase = 0;
   boolean bossAlive;
   private byte choice;
   private int scrollX = 0;
   private int cameraY = 240;
   private int bgBaseY;
   private int bgX;
   private int bgX2 = 320;
   private byte mode;
   private byte triggerType;
   private int attackTimer;
   private int offsetY;
   private int attackMode = 2;
   byte stage = 0;
   byte cutscene;
   private byte nextScene;
   private byte cutsceneStage;
   private boolean bombPlanted;
   private boolean finished;
   private boolean planeLanded;
   private byte dirX;
   private int comboCount = 0;
   private int comboTimer = 0;
   private int comboSlide = 0;
   private boolean onLift;
   private int frameCount;
   private int delayCount;
   private int hitRange = 8;
   private int offsetX;
   private int gold;
   private int waitCounter;
   private int hudOffset;
   private int[] groundX;
   private int decorX = 340;
   private int[] laneX = {125, 160, 195, 445, 480, 515, 765, 800, 835, 1085, 1120, 1155};
   private int[] pillarX = {54, 300, 540, 780};
   private int bannerX;
   private int bannerX2 = 320;
   private boolean paused;
   boolean enemiesActive = true;
   private boolean missed;
   private Sprite planeSprite;
   private int planeX = -120;
   private int planeY;
   private boolean planeActive;
   private int scrollRemaining = 64;
   private boolean liftReturning;
   private boolean liftMoving;
   private int liftShiftX;
   private int liftShiftY;
   private int liftOffset;
   private byte liftAction;
   private Sprite arrowSprite;
   public boolean canAdvance;
   private Sprite dotSprite;
   private boolean gateOpening;
   private int[] switchPos;
   private int[] gatePos;
   private int gateLift;
   private Image gateHintImage;
   private Image gateImage;
   private Image gateBaseImage;
   private Sprite alertSprite;
   private Image arrowUpImage;
   private Image arrowLeftImage;
   private Image arrowRightImage;
   private byte arrowBounceDir;
   private byte arrowBounce;
   boolean showMarkers;
   private boolean introPlaying;
   private int introX = -70;
   private byte[][] tileMap;
   private byte[][] layer2;
   private byte[][] layer3;
   private byte[][] frontLayer;
   private byte[][] objectLayer;
   private byte[][] markerLayer;
   private Image[] tileImages;
   private Image bgImage;
   private Image decorImage;
   private Image decorFrontImage;
   private Image bannerImage;
   private Image groundImage;
   private Image comboImage;
   private Image comboIcon;
   private byte comboFlash;
   private int lastFlashCombo;
   private Sprite carSprite;
   private ChasingEnemy[] enemies;
   private Monster[] monsters;
   private TriggerScene[] mines;
   private Enemy2[] bombers;
   private EnemyActor[] actors;
   private Sprite liftSprite;
   private Sprite bombSprite;
   private Sprite pillarSprite;
   private int[] elevatorPos;
   private int[][] stopPositions;
   private int[] bombPos;
   private int monsterCount = 0;
   private int mineCount = 0;
   private int bomberCount = 0;
   private int actorCount = 0;
   private int spawnIndex = 0;
   private ItemData currentItem;
   private Image background;
   private Image laneImage;
   private boolean canShoot;
   private Image shengyuImage;
   private int fadeFrame = -1;
   private int fadeX;
   private int fadeY;
   private boolean drawOverlay = true;
   private Random random = new Random();
   private int attackCount;
   private int hitStreak = 0;
   private boolean facingRight;
   private int actionKind;
   private boolean hitLanded;
   private int damageMultiplier = 1;
   private int touchX;
   private int touchY;
   private int effectType;
   private int attackCooldown;
   private int aimX;
   private int aimY;

   /**
    * Draw order sets the layering. Fill, background, tile layers 1 to 3, props, markers, lift,
    * gate, enemies, player, front tile layer, then HUD. Moving a block changes what covers what.
    */
   private void paintGame() {
      // background fill colour depends on the stage
      if(this.stage != 0 && this.stage != 4) {
         // Stages 0 and 4 use one fill colour, 1 and 6 another, 2 and 3 a third, and 5 and 7
         // black. Any other stage keeps whatever colour the Graphics already holds.
         if(this.stage != 1 && this.stage != 6) {
            if(this.stage != 2 && this.stage != 3) {
               if(this.stage == 5 || this.stage == 7) {
                  this.graphics.setColor(0);
               }
            } else {
               this.graphics.setColor(6330616);
            }
         } else {
            this.graphics.setColor(16299128);
         }
      } else {
         this.graphics.setColor(3215450);
      }

      // Clears the whole 320x240 screen before any layer is drawn.
      this.graphics.fillRect(0, 0, 320, 240);
      // Stage 12 draws no tile layers. It builds its scene from images, four 320-wide background
      // copies and fixed lane and pillar positions, all shifted by scrollX.
      if(this.stage == 12) {
         this.graphics.drawImage(this.background, this.bgX, this.bgBaseY - this.cameraY + this.offsetY, 20);
         this.graphics.drawImage(this.background, this.bgX2, this.bgBaseY - this.cameraY + this.offsetY, 20);

         for(int idx = 0; idx < 4; ++idx) {
            this.graphics.drawImage(this.bgImage, idx * 320 - this.scrollX, this.bgBaseY - this.cameraY + this.offsetY, 20);
         }

         // laneX and pillarX are world x positions, so subtracting scrollX gives screen x.
         for(int idx = 0; idx < this.laneX.length; ++idx) {
            this.graphics.drawImage(this.laneImage, this.laneX[idx] - this.scrollX, 202 - this.cameraY + this.offsetY, 20);
         }

         for(int idx = 0; idx < this.pillarX.length; ++idx) {
            this.pillarSprite.setX(this.pillarX[idx] - this.scrollX);
            this.pillarSprite.setY(265 - this.cameraY + this.offsetY);
            this.pillarSprite.paint(this.graphics);
         }

         // The frame advances once per frame after all pillars are drawn, so every pillar shares
         // one animation frame.
         this.pillarSprite.updateFrame();
      } else if(this.stage == 3) {
         // Stage 3 draws its background 64 pixels lower than the other stages do.
         this.graphics.drawImage(this.bgImage, this.bgX, 64 + this.bgBaseY - this.cameraY + this.offsetY, 20);
         this.graphics.drawImage(this.bgImage, this.bgX2, 64 + this.bgBaseY - this.cameraY + this.offsetY, 20);
      } else {
         this.graphics.drawImage(this.bgImage, this.bgX, this.bgBaseY - this.cameraY + this.offsetY, 20);
         this.graphics.drawImage(this.bgImage, this.bgX2, this.bgBaseY - this.cameraY + this.offsetY, 20);
      }

      if(this.stage != 12) {
         if(this.stage == 1 || this.stage == 6) {
            // The ground strip is created the first time it is needed. It has 12 tiles at x =
            // idx*32, so 0, 32, ... 352, which covers the 320-wide screen plus one spare tile.
            if(this.groundX == null) {
               this.groundX = new int[12];

               for(int idx = 0; idx < this.groundX.length; ++idx) {
                  this.groundX[idx] = idx << 5;
               }
            }

            // the two background halves wrap around to scroll endlessly
            if(this.bgX <= -320) {
               // The two 320-wide halves swap places once one is fully off screen. For example,
               // bgX = -320 jumps to 320, right after the other half.
               this.bgX += 640;
            }

            if(this.bgX2 <= -320) {
               this.bgX2 += 640;
            }

            // The far background moves 2 pixels a frame and the decor and ground move 8 pixels a
            // frame, which gives a parallax effect.
            this.bgX -= 2;
            this.bgX2 -= 2;
            if(!this.introPlaying) {
               // The decor returns to x=340, just past the right edge, once it is 64 pixels off
               // the left edge.
               if(this.decorX <= -64) {
                  this.decorX = 340;
               } else {
                  this.decorX -= 8;
               }

               this.graphics.drawImage(this.decorImage, this.decorX, this.bgBaseY + 240 - 40 - this.cameraY, 36);
            }

            for(int idx = 0; idx < this.groundX.length; ++idx) {
               this.graphics.drawImage(this.groundImage, this.groundX[idx], this.bgBaseY + 240 - this.cameraY, 36);
               // A ground tile that reaches -32 is fully off screen and goes back to x=320.
               // Because the tiles are 32 apart and each moves 8 pixels, the strip stays unbroken.
               if(this.groundX[idx] <= -32) {
                  this.groundX[idx] = 320;
               } else {
                  this.groundX[idx] -= 8;
               }
            }
         }

         if(this.introPlaying) {
            // intro: the car drives in
            if(this.stage == 1) {
               this.carSprite.setX(this.introX);
               this.carSprite.setY(190);
               this.carSprite.paint(this.graphics);
               this.carSprite.updateFrame();
               // The intro pans the camera by 2 a frame until scrollX reaches 32, which takes 16
               // frames. It then waits 10 more frames before it hands over to scene 1 with
               // bombPlanted set.
               if(this.scrollX < 32) {
                  if(this.introX < 160) {
                     this.introX += 2;
                  }

                  this.scrollX += 2;
               } else if(this.waitCounter < 10) {
                  ++this.waitCounter;
               } else {
                  this.nextScene = 1;
                  this.bombPlanted = true;
                  this.introPlaying = false;
               }
            }
         } else if(this.stage == 6) {
            // Outside the intro, stage 6 keeps pushing introX right. Once it passes 370 the plane
            // sprite is dropped and introX is parked at 2000, so this branch and the plane draw
            // below never run again.
            if(this.introX < 370) {
               this.introX += 5;
            } else if(this.introX < 1000) {
               this.planeSprite = null;
               this.introX = 2000;
            }
         }

         // The plane is built lazily. It is needed again after the branch above nulls it out.
         if(this.stage == 6 && this.introX < 370) {
            if(this.planeSprite == null) {
               this.planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
            }

            this.planeSprite.setX(this.introX);
            this.planeSprite.setY(100);
            this.planeSprite.paint(this.graphics);
            this.planeSprite.updateFrame();
            // This uses the same 16-frame pan and 10-frame wait as the stage 1 car intro. The
            // handover happens only once because introPlaying is cleared here.
            if(this.scrollX < 32) {
               if(this.introX < 160) {
                  this.introX += 2;
               }

               this.scrollX += 2;
            } else if(this.waitCounter < 10) {
               ++this.waitCounter;
            } else if(this.introPlaying) {
               this.nextScene = 2;
               this.introPlaying = false;
            }
         }

         // This culls tiles to the visible window. It covers 32-pixel tiles from one row or column
         // before the view to a couple past it, which is 10 columns and 7 or more rows for
         // 320x240. The bounds check skips cells outside the map.
         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.tileMap.length && col < this.tileMap[row].length && this.tileMap[row][col] > 0) {
                  // col<<5 is col*32, the tile's world x. Tile id 0 means empty, and any other id
                  // indexes tileImages.
                  this.graphics.drawImage(this.tileImages[this.tileMap[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.offsetY, 20);
               }
            }
         }

         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.layer2.length && col < this.layer2[row].length && this.layer2[row][col] > 0) {
                  this.graphics.drawImage(this.tileImages[this.layer2[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.offsetY, 20);
               }
            }
         }

         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.layer3.length && col < this.layer3[row].length && this.layer3[row][col] > 0) {
                  this.graphics.drawImage(this.tileImages[this.layer3[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.offsetY, 20);
               }
            }
         }
      }

      if(this.stage == 2) {
         this.graphics.drawImage(this.bannerImage, this.bannerX, 0 - this.cameraY + this.offsetY, 20);
         this.graphics.drawImage(this.bannerImage, this.bannerX2, 0 - this.cameraY + this.offsetY, 20);
      }

      if(this.bombPos != null) {
         this.bombSprite.setX(this.bombPos[0] - this.scrollX);
         this.bombSprite.setY(this.bombPos[1] - this.cameraY + 70);
         this.bombSprite.paint(this.graphics);
         this.bombSprite.updateFrame();
         // The bomb logic runs once the player has walked past the bomb, or while standing on
         // trigger 33.
         if(this.triggerType == 33 || this.player.screenX > this.bombPos[0] - this.scrollX) {
            // The alert marker shows on trigger 33 at progress 124 while shooting is not allowed,
            // or while the held item has type 2.
            if(this.triggerType == 33 && (GameMain.instance.entities.progress == 124 && !this.canShoot || this.currentItem != null && this.currentItem.type == 2)) {
               this.alertSprite.setX(this.player.screenX);
               this.alertSprite.setY(this.player.screenY - 65);
               this.alertSprite.paint(this.graphics);
               this.alertSprite.updateFrame();
            }

            // progress steps through 108 and then 109. At 109 the view pans right 2 a frame for 64
            // pixels, which is 32 frames. player.screenX moves back by the same amount so the
            // player keeps the same world position. taskDone is set only when the pan ends exactly
            // at 0.
            if(!GameMain.instance.entities.taskDone && GameMain.instance.entities.progress < 108) {
               GameMain.instance.entities.progress = 108;
               if(!this.bombPlanted) {
                  ColorTextLayout.layoutDone = false;
                  GameMain.instance.entities.taskDone = true;
                  this.nextScene = 0;
                  this.cutsceneStage = 0;
               }
            } else if(!GameMain.instance.entities.taskDone && GameMain.instance.entities.progress == 108) {
               if(!this.bombPlanted) {
                  GameMain.instance.entities.taskDone = true;
                  this.nextScene = 0;
                  this.cutsceneStage = 0;
               }
            } else if(!GameMain.instance.entities.taskDone && GameMain.instance.entities.progress == 109 && this.scrollRemaining > 0) {
               this.scrollRemaining -= 2;
               this.scrollX += 2;
               this.player.screenX -= 2;
               this.nextScene = 0;
               this.cutsceneStage = 0;
               if(this.scrollRemaining == 0) {
                  GameMain.instance.entities.taskDone = true;
               }
            }
         }
      }

      // direction markers, tiles 16..19 pick animations 0..3
      if(this.showMarkers && (this.stage != 5 || GameMain.instance.entities.progress > 236) || this.canAdvance) {
         // This marker loop ends one row earlier than the tile loops.
         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 1; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.markerLayer.length && col < this.markerLayer[row].length) {
                  if(this.markerLayer[row][col] == 16) {
                     // setAnim runs only when the animation really changes, so the running frame
                     // is not restarted for each marker.
                     if(this.arrowSprite.getAnim() != 0) {
                        this.arrowSprite.setAnim(0);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.updateFrame();
                  }

                  if(this.markerLayer[row][col] == 17) {
                     if(this.arrowSprite.getAnim() != 1) {
                        this.arrowSprite.setAnim(1);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.updateFrame();
                  }

                  if(this.markerLayer[row][col] == 18) {
                     if(this.arrowSprite.getAnim() != 2) {
                        this.arrowSprite.setAnim(2);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.updateFrame();
                  }

                  if(this.markerLayer[row][col] == 19) {
                     if(this.arrowSprite.getAnim() != 3) {
                        this.arrowSprite.setAnim(3);
                     }

                     this.arrowSprite.setX((col << 5) - this.scrollX);
                     this.arrowSprite.setY((row << 5) - this.cameraY);
                     this.arrowSprite.paint(this.graphics);
                     this.arrowSprite.updateFrame();
                  }
               }
            }
         }
      }

      // lift
      if(this.liftSprite != null) {
         // Trigger 31 shows the alert when the lift sits on the other level from the player. That
         // is either lift up with the player below, or lift down with the player above.
         if(this.triggerType == 31 && this.liftOffset < 0 && this.player.screenY > this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.updateFrame();
         }

         if(this.triggerType == 31 && this.liftOffset == 0 && this.player.screenY < this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.updateFrame();
         }

         // A lift ride has three steps. First the lift slides out diagonally to 36, in steps of 2,
         // which takes 18 frames. Then liftOffset moves toward 0 in steps of 4. Finally it slides
         // back. liftOffset must be a multiple of 4 or it would step over 0 and never stop.
         if(this.liftMoving) {
            if(this.liftOffset < 0) {
               if(this.liftShiftX < 36) {
                  this.liftShiftX += 2;
                  this.liftShiftY += 2;
               } else {
                  this.liftOffset += 4;
               }
            } else if(this.liftOffset == 0) {
               if(this.liftShiftX > 0) {
                  this.liftShiftX -= 2;
                  this.liftShiftY -= 2;
               } else {
                  this.liftMoving = false;
                  this.liftSprite.setAnim(0);
               }
            }

            // This second check uses the state left by the first block, so it picks up the case
            // where liftOffset became positive in the same frame.
            if(this.liftOffset > 0) {
               if(this.liftShiftX < 36) {
                  this.liftShiftX += 2;
                  this.liftShiftY += 2;
               } else {
                  this.liftOffset -= 4;
               }
            } else if(this.liftOffset == 0) {
               if(this.liftShiftX > 0) {
                  this.liftShiftX -= 2;
                  this.liftShiftY -= 2;
               } else {
                  this.liftMoving = false;
                  this.liftSprite.setAnim(0);
               }
            }
         } else if(this.triggerType == 30 && !this.onLift && this.player.screenY == this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.updateFrame();
         } else if(this.triggerType == 32 && !this.onLift && this.player.screenY == this.elevatorPos[1] - this.cameraY + this.liftOffset) {
            this.alertSprite.setX(this.player.screenX);
            this.alertSprite.setY(this.player.screenY - 65);
            this.alertSprite.paint(this.graphics);
            this.alertSprite.updateFrame();
         }

         // While the player rides the lift, once the slide-out reaches 36, action 1 sends a
         // synthetic key -1 and action 2 switches to scene 2.
         if(this.onLift && !this.liftReturning) {
            if(this.liftShiftX < 36) {
               this.liftShiftX += 2;
               this.liftShiftY += 2;
            } else if(this.liftAction == 1) {
               this.handleKey(-1);
            } else if(this.liftAction == 2) {
               this.nextScene = 2;
            }

            // The player is held in the idle animation while riding. animOffset picks the combat
            // set, if one is active.
            if(this.player.playerSprite.getAnim() != 0 + animOffset) {
               this.setPlayerAnim(0 + animOffset);
            }
         }

         if(this.liftReturning) {
            if(this.liftShiftX > 0) {
               this.liftShiftX -= 2;
               this.liftShiftY -= 2;
            } else {
               this.onLift = false;
               this.liftReturning = false;
               this.liftAction = 0;
               this.liftSprite.setAnim(0);
            }
         }

         // The lift is drawn at its world position plus the slide shift and the vertical offset.
         // The dot sprite then marks each stop position.
         this.liftSprite.setX(this.elevatorPos[0] - this.scrollX + 5 - this.liftShiftX);
         this.liftSprite.setY(this.elevatorPos[1] - this.cameraY + 22 + this.liftOffset + this.liftShiftY);
         this.liftSprite.paint(this.graphics);
         this.liftSprite.updateFrame();

         for(int idx = 0; idx < this.stopPositions.length; ++idx) {
            this.dotSprite.setX(this.stopPositions[idx][0] + 5 - this.scrollX);
            this.dotSprite.setY(this.stopPositions[idx][1] - this.cameraY + 10);
            this.dotSprite.paint(this.graphics);
         }

         // A single frame step after the loop keeps all stop dots in sync.
         this.dotSprite.updateFrame();
      }

      // gate and its switch
      if(this.switchPos != null) {
         this.dotSprite.setX(this.switchPos[0] + 10 - this.scrollX);
         this.dotSprite.setY(this.switchPos[1] + 10 - this.cameraY);
         this.dotSprite.paint(this.graphics);
         this.dotSprite.updateFrame();
         // The gate image rises by gateLift. The base is drawn only while the gate is fully
         // closed.
         this.graphics.drawImage(this.gateImage, this.gatePos[0] - this.scrollX, this.gatePos[1] - 32 - this.cameraY - this.gateLift, 20);
         if(this.gateLift == 0) {
            this.graphics.drawImage(this.gateBaseImage, this.gatePos[0] + 8 - this.scrollX, this.gatePos[1] + 34 - this.cameraY, 20);
         }

         if(this.stage == 0 && this.cutscene == 0) {
            this.graphics.drawImage(this.gateHintImage, this.gatePos[0] - 20 - this.scrollX, this.gatePos[1] - 32 - this.cameraY, 36);
         }

         if(this.gateOpening) {
            // The gate rises 5 pixels a frame until it reaches 60, which takes 12 frames. Then
            // every tile 25 in the object layer is cleared so the path opens, and the tile flags
            // are rebuilt. This happens once, because gateOpening is reset.
            if(this.gateLift < 60) {
               this.gateLift += 5;
            } else {
               // gate fully raised: clear its blocking tiles
               for(int row = 0; row < this.objectLayer.length; ++row) {
                  for(int col = 0; col < this.objectLayer[0].length; ++col) {
                     if(this.objectLayer[row][col] == 25) {
                        this.objectLayer[row][col] = 0;
                     }
                  }
               }

               this.gateOpening = false;
               this.dotSprite.setAnim(1);
               this.updateTileFlags();
            }
         }
      }

      // Standing on trigger 26 at progress 10 with the gate closed fires the scripted event once.
      // It sends key 1000, marks the task done and resets state.
      if(this.triggerType == 26 && this.gateLift == 0) {
         if(!GameMain.instance.entities.taskDone && GameMain.instance.entities.progress == 10) {
            this.handleKey(1000);
            GameMain.instance.entities.taskDone = true;
            this.resetState();
         }
      } else if(this.gateLift == 0 && this.stage == 0 && this.cutscene == 0 && GameMain.instance.entities.progress > 9) {
         // bouncing direction arrows around the player
         this.graphics.drawImage(this.arrowUpImage, this.player.screenX, this.player.screenY - 50 - this.arrowBounce, 33);
         this.graphics.drawImage(this.arrowLeftImage, this.player.screenX - 40 - this.arrowBounce, this.player.screenY, 33);
         this.graphics.drawImage(this.arrowRightImage, this.player.screenX + 40 + this.arrowBounce, this.player.screenY, 33);
         // The hint arrows bounce between offsets 0 and 3, one pixel per frame, going back and
         // forth.
         if(this.arrowBounceDir == 0) {
            if(this.arrowBounce < 3) {
               ++this.arrowBounce;
            } else {
               this.arrowBounceDir = 1;
            }
         } else if(this.arrowBounceDir == 1) {
            if(this.arrowBounce > 0) {
               --this.arrowBounce;
            } else {
               this.arrowBounceDir = 0;
            }
         }
      }

      // This is a short fade. Starting from fadeFrame 0, it covers the screen black for 7 frames
      // with panel 4 on top. After that fadeFrame sits at 7 and the fade stops drawing.
      if(this.fadeFrame >= 0 && this.fadeFrame < 7) {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 320, 240);
         ++this.fadeFrame;
         GameMain.instance.entities.panels[4].drawAt(this.graphics, this.fadeX, this.fadeY);
         GameMain.instance.entities.panels[4].updatePanel();
      }

      // animOffset and effectType are reset every frame. The enemy loop sets animOffset to 16
      // again if any enemy is close enough.
      animOffset = 0;
      this.effectType = 0;
      if(this.enemies != null) {
         for(int idx = 0; idx < this.enemies.length; ++idx) {
            if(this.enemies[idx].status == 0) {
               // At progress 11, a live enemy within 80 pixels across and on the same row as the
               // player starts a scripted event, once, because taskDone is set.
               if(GameMain.instance.entities.progress == 11 && this.player.screenX > this.enemies[idx].getX() - this.scrollX - 80 && this.player.screenX < this.enemies[idx].getX() - this.scrollX + 80 && this.player.screenY == this.enemies[idx].getY() - this.cameraY && !GameMain.instance.entities.taskDone) {
                  this.enemies[idx].followCamera(this.scrollX, this.cameraY - 20);
                  GameMain.instance.entities.taskDone = true;
                  this.handleKey(1000);
                  this.nextScene = 0;
                  this.cutsceneStage = 0;
               }

               // Enemies move only when no task, menu or lift ride is running, and only when
               // canScroll allows it.
               if(!GameMain.instance.entities.taskDone && !GameMain.instance.entities.menuOpen && this.enemiesActive && !this.liftMoving) {
                  if(this.canScroll()) {
                     this.enemies[idx].update(this.scrollX, this.facingRight);
                  }

                  this.enemies[idx].followCamera(this.scrollX, this.cameraY - 20);
               }

               // While enemies are frozen, their sprites are still placed relative to the camera
               // so they scroll with the view.
               if(!this.enemiesActive) {
                  this.enemies[idx].sprite.setPosition(this.enemies[idx].getX() - this.scrollX, this.enemies[idx].getY() - this.cameraY + 20);
               }

               this.enemies[idx].paint(this.graphics);
               // an enemy near the player switches the player to combat animations
               if(this.enemies[idx].sprite.getX() > 0 && this.enemies[idx].sprite.getX() < 320 && this.enemies[idx].sprite.getY() > this.player.screenY - 50 && this.enemies[idx].sprite.getY() < this.player.screenY + 50) {
                  animOffset = 16;
               }

               // A hit is either a 40x60 box around the touch point overlapping the enemy's 20x40
               // body, or canHitTarget.
               if(this.isInsideHitbox(this.touchX - 20, this.touchY - 30, 40, 60, this.enemies[idx].sprite.getX() - 10, this.enemies[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.enemies[idx].sprite.getX(), this.enemies[idx].sprite.getY())) {
                  this.enemies[idx].onHit(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        // A skill hit adds the damage from the current skillTable row and shows it
                        // with effect 0.
                        this.enemies[idx].damage += this.player.skillTable[this.player.skillIndex][0];
                        GameMain.instance.entities.spawnText(this.enemies[idx].sprite.getX() + 10 + this.scrollX, this.enemies[idx].sprite.getY() - 60 + this.cameraY, this.player.skillTable[this.player.skillIndex][0], 0);
                     } else {
                        this.endTurn();
                        // This is the crit roll. Below 6 hits in a streak, a roll of at least
                        // critRate is a normal hit, so the crit chance is about critRate percent.
                        // From 6 hits on, every hit crits, doubles the damage and uses effect 1
                        // and attack mode 4. Math.abs of Integer.MIN_VALUE stays negative, so in
                        // that one case the roll is negative and counts as a crit.
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critRate) {
                           this.attackMode = 2;
                           this.attackTimer = 6;
                        } else {
                           // damageMultiplier stays at 2 after a crit, and this method never sets
                           // it back to 1.
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.attackMode = 4;
                           this.attackTimer = 6;
                           this.attackCooldown = 5;
                        }

                        // actionKind 2 sets attackCount to 2.
                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        this.enemies[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.entities.spawnText(this.enemies[idx].sprite.getX() + 10 + this.scrollX, this.enemies[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.missed = true;
                  }
               }
            }
         }
      }

      // Monsters, mines, bombers and actors are filled up to their count fields. Slots past the
      // count are never touched.
      if(this.monsterCount > 0) {
         for(int idx = 0; idx < this.monsterCount; ++idx) {
            if(this.monsters[idx].status == 0) {
               this.monsters[idx].followCamera(this.scrollX, this.cameraY - 20);
               if(this.canScroll()) {
                  this.monsters[idx].update(this.scrollX, this.cameraY, this.facingRight);
               }

               this.monsters[idx].paint(this.graphics);
               if(this.isInsideHitbox(this.touchX - 20, this.touchY - 30, 40, 60, this.monsters[idx].sprite.getX() - 10, this.monsters[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.monsters[idx].sprite.getX(), this.monsters[idx].sprite.getY())) {
                  this.monsters[idx].onHit(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        this.monsters[idx].damage += this.player.skillTable[this.player.skillIndex][0];
                        GameMain.instance.entities.spawnText(this.monsters[idx].sprite.getX() + 10 + this.scrollX, this.monsters[idx].sprite.getY() - 60 + this.cameraY, this.player.skillTable[this.player.skillIndex][0], 0);
                     } else {
                        this.endTurn();
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critRate) {
                           this.attackMode = 2;
                           this.attackTimer = 6;
                        } else {
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.attackCooldown = 5;
                           this.attackMode = 4;
                           this.attackTimer = 6;
                        }

                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        this.monsters[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.entities.spawnText(this.monsters[idx].sprite.getX() + 10 + this.scrollX, this.monsters[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.missed = true;
                  }
               }
            }
         }
      }

      // Mines only step and draw. They have no hit test here.
      if(this.mineCount > 0) {
         for(int idx = 0; idx < this.mineCount; ++idx) {
            if(this.mines[idx].status == 0) {
               this.mines[idx].followCamera(this.scrollX, this.cameraY - 20);
               if(this.canScroll()) {
                  this.mines[idx].step();
               }

               this.mines[idx].paint(this.graphics);
            }
         }
      }

      if(this.bomberCount > 0) {
         for(int idx = 0; idx < this.bomberCount; ++idx) {
            if(this.bombers[idx].status == 0) {
               this.bombers[idx].followCamera(this.scrollX, this.cameraY - 20);
               if(this.canScroll()) {
                  this.bombers[idx].update(this.scrollX, this.cameraY, this.facingRight);
               }

               this.bombers[idx].paint(this.graphics);
               if(this.isInsideHitbox(this.touchX - 20, this.touchY - 30, 40, 60, this.bombers[idx].sprite.getX() - 10, this.bombers[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.bombers[idx].sprite.getX(), this.bombers[idx].sprite.getY())) {
                  this.bombers[idx].applyInput(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        this.bombers[idx].damage += this.player.skillTable[this.player.skillIndex][0];
                        GameMain.instance.entities.spawnText(this.bombers[idx].sprite.getX() + 10 + this.scrollX, this.bombers[idx].sprite.getY() - 60 + this.cameraY, this.player.skillTable[this.player.skillIndex][0], 0);
                     } else {
                        this.endTurn();
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critRate) {
                           this.attackMode = 2;
                           this.attackTimer = 6;
                        } else {
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.attackCooldown = 5;
                           this.attackMode = 4;
                           this.attackTimer = 6;
                        }

                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        this.bombers[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.entities.spawnText(this.bombers[idx].sprite.getX() + 10 + this.scrollX, this.bombers[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.missed = true;
                  }
               }
            }
         }
      }

      if(this.actorCount > 0) {
         for(int idx = 0; idx < this.actorCount; ++idx) {
            if(this.actors[idx].status == 0) {
               this.actors[idx].followCamera(this.scrollX, this.cameraY - 20);
               if(this.canScroll()) {
                  this.actors[idx].update(this.scrollX, this.facingRight);
               }

               this.actors[idx].paint(this.graphics);
               if(this.isInsideHitbox(this.touchX - 20, this.touchY - 30, 40, 60, this.actors[idx].sprite.getX() - 10, this.actors[idx].sprite.getY() - 40, 20, 40) || this.canHitTarget(this.actors[idx].sprite.getX(), this.actors[idx].sprite.getY())) {
                  this.actors[idx].onHit(this.aimX, this.aimY, this.hitLanded, this.actionKind);
                  if(this.hitLanded) {
                     if(this.actionKind == 1) {
                        this.actors[idx].damage += this.player.skillTable[this.player.skillIndex][0];
                        GameMain.instance.entities.spawnText(this.actors[idx].sprite.getX() + 10 + this.scrollX, this.actors[idx].sprite.getY() - 60 + this.cameraY, this.player.skillTable[this.player.skillIndex][0], 0);
                     } else {
                        this.endTurn();
                        if(this.hitStreak < 6 && Math.abs(this.random.nextInt()) % 100 >= this.player.critRate) {
                           this.attackMode = 2;
                           this.attackTimer = 6;
                        } else {
                           this.damageMultiplier = 2;
                           this.effectType = 1;
                           this.attackCooldown = 5;
                           this.attackMode = 4;
                           this.attackTimer = 6;
                        }

                        if(this.actionKind == 2) {
                           this.attackCount = 2;
                        }

                        this.actors[idx].damage += this.player.attack * this.damageMultiplier;
                        GameMain.instance.entities.spawnText(this.actors[idx].sprite.getX() + 10 + this.scrollX, this.actors[idx].sprite.getY() - 60 + this.cameraY, this.player.attack * this.damageMultiplier, this.effectType);
                     }
                  } else {
                     this.missed = true;
                  }
               }
            }
         }
      }

      this.updateProjectiles();
      this.updateTraps();
      this.updateItems();
      this.updateShells();
      this.updateSparks();
      this.updatePickups();
      // the plane flies in and lines up with the player
      if(this.planeActive) {
         if(this.planeSprite == null) {
            try {
               this.planeSprite = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
               this.planeX = -120;
            } catch (Exception ignored) {
            }
         } else {
            this.planeSprite.setX(110 + this.planeX);
            this.planeSprite.setY(100 + this.planeY);
            this.planeSprite.paint(this.graphics);
            this.planeSprite.updateFrame();
            // The plane first moves right 2 a frame until it reaches the player's x. Then it moves
            // up or down 2 a frame until it is 10 pixels above the player, where it sets
            // planeLanded and finished and clears dirX, all once.
            if(110 + this.planeX < this.player.screenX) {
               this.planeX += 2;
            } else if(!this.planeLanded) {
               if(100 + this.planeY < this.player.screenY - 10) {
                  this.planeY += 2;
                  if(100 + this.planeY >= this.player.screenY - 10) {
                     this.planeLanded = true;
                     this.finished = true;
                     this.dirX = 0;
                  }
               } else if(100 + this.planeY > this.player.screenY - 10) {
                  this.planeY -= 2;
                  if(100 + this.planeY <= this.player.screenY - 10) {
                     this.planeLanded = true;
                     this.finished = true;
                     this.dirX = 0;
                  }
               }
            }
         }
      }

      // While the lift slides, the player is drawn without the slide shift. Otherwise the shift is
      // applied so the player moves with the lift.
      if(!this.introPlaying) {
         if(!this.liftMoving) {
            this.player.playerSprite.setX(this.player.screenX - this.liftShiftX);
            this.player.playerSprite.setY(this.player.screenY + 20 + this.liftShiftY);
            this.player.drawJingling(this.graphics, this.player.screenX - this.liftShiftX, this.player.screenY + 20 + this.liftShiftY);
         } else {
            this.player.playerSprite.setX(this.player.screenX);
            this.player.playerSprite.setY(this.player.screenY + 20);
            this.player.drawJingling(this.graphics, this.player.screenX, this.player.screenY + 20);
         }

         if(this.player.effectFrame >= 0) {
            this.drawOverlay = GameMain.instance.entities.drawHud(this.graphics);
         }

         GameMain.instance.entities.drawObjects(this.graphics);
         if(this.nextScene == 3 || this.nextScene == 4) {
            GameMain.instance.entities.setHudVisible(false);
         }

         if(this.player.playerSprite.getAnim() == 6) {
            GameMain.instance.entities.setHudVisible(true);
         }

         this.drawDust(this.graphics);
         this.player.playerSprite.paint(this.graphics);
         this.drawEffects(this.graphics);
         // The player animation is paused while an effect plays or while scrolling is blocked.
         if(this.player.effectFrame < 0 && this.canScroll()) {
            this.player.playerSprite.updateFrame();
         }
      }

      // The front decor is drawn 40 pixels behind the back decor's x, over the player, for the
      // parallax.
      if((this.stage == 1 || this.stage == 6) && !this.introPlaying) {
         this.graphics.drawImage(this.decorFrontImage, this.decorX - 40, this.bgBaseY + 240 - this.cameraY, 36);
      }

      if(this.stage != 12 && this.drawOverlay) {
         // The front tile layer is drawn after the player so it can cover the player. drawHud can
         // turn this off through drawOverlay.
         for(int row = this.cameraY / 32 - 1; row < this.cameraY / 32 + 7 + 2; ++row) {
            for(int col = this.scrollX / 32 - 1; col < this.scrollX / 32 + 10 + 2; ++col) {
               if(row > -1 && col > -1 && row < this.frontLayer.length && col < this.frontLayer[row].length && this.frontLayer[row][col] > 0) {
                  this.graphics.drawImage(this.tileImages[this.frontLayer[row][col]], (col << 5) - this.scrollX, (row << 5) - this.cameraY + this.offsetY, 20);
               }
            }
         }
      }

      if(this.phase == 3 && this.drawOverlay) {
         GameMain.instance.entities.drawTop(this.graphics);
         GameMain.instance.entities.drawBottom(this.graphics);
         if(this.comboFlash <= 0) {
            this.graphics.drawImage(this.comboImage, 335 - this.comboSlide, 108, 36);
            // The count moves 16 pixels right when it has a single digit, so it lines up with a
            // two-digit count.
            GameMain.instance.entities.drawCounter(this.graphics, 419 - this.comboSlide - (this.comboCount > 9?0:16), 90, this.comboCount);
         }

         if(this.comboCount > 0) {
            // every seventh hit of a combo flashes once
            if(this.comboCount % 7 == 0 && this.comboFlash == 0 && this.lastFlashCombo != this.comboCount) {
               this.comboFlash = 30;
               this.lastFlashCombo = this.comboCount;
            }

            // The combo label slides in 10 pixels a frame up to 100, and slides back out once the
            // combo resets.
            if(this.comboSlide < 100) {
               this.comboSlide += 10;
            }

            ++this.comboTimer;
            // A combo lasts 51 frames after its first hit. comboTimer is not reset on a new hit
            // here, so the combo ends 51 frames from its start.
            if(this.comboTimer > 50) {
               this.comboCount = 0;
               this.comboTimer = 0;
            }
         } else if(this.comboCount == 0 && this.comboSlide > 0) {
            this.comboSlide -= 10;
         }

         if(this.comboFlash > 0) {
            --this.comboFlash;
            // While flashing, the icon moves 3 pixels on every odd frame, which makes it jitter.
            this.graphics.drawImage(this.comboIcon, 318, 98 - this.comboFlash % 2 * 3, 24);
         }

         if(GameMain.instance.entities.shengyuShown) {
            // The remaining-enemies image loads the first time it is needed. If loading fails it
            // stays null and is tried again next frame.
            if(this.shengyuImage == null) {
               try {
                  this.shengyuImage = Image.createImage("/game3/shengyudiren.png");
               } catch (Exception ignored) {
               }
            }

            this.graphics.drawImage(this.shengyuImage, 0, 50, 20);
            Hud.drawLeftAlignedNumber(this.graphics, 70, 62, GameMain.instance.entities.enemyTotal - GameMain.instance.entities.enemyKilled);
         }

         this.paintBossHud();
      }

      // The shared layers and the per-frame updates run last, after all game drawing.
      GameMain.instance.entities.drawBackground(this.graphics, this.scrollX, this.cameraY);
      GameMain.instance.entities.drawForeground(this.graphics, this.player.screenX, this.player.screenY, level, score);
      this.updateAnimation();
      this.render();
   }

}
