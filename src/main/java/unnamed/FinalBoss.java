package unnamed;

import J2ME.Actor;
import javax.microedition.lcdui.Graphics;

/**
 * Boss with 5000 health. The mode field drives it: 0 falls, 1 walks, 2 plays out and ends, 3
 * pauses, 4 attacks and 5 dies.
 */
public final class FinalBoss extends Actor {
   public boolean active = false;
   public Sprite projectileSprite;
   public Sprite deathAnimation;
   /**
    * -1 means no projectile in flight. A new one only spawns at -1, so at most one exists at a
    * time.
    */
   private int projectileState = -1;
   private int projectileDir;
   private int projectileX;
   private int projectileY;
   private boolean hitLanded;
   private int hitKind;
   private boolean projectileHit;
   public int mode;


   public FinalBoss() {
      this.health = this.maxHealth = 5000;
   }

   public final void updateState(int cameraX, boolean acting) {
      if(this.active) {
         switch(this.mode) {
         case 0:
            this.sprite.setAnimation(0);

            // Falls up to 8 px per frame while probe [2] of the tile under it is 0.
            for(int i = 0; i < 8; ++i) {
               if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0) {
                  ++this.y;
                  this.timer = 0;
               }
            }
            break;
         case 1:
            for(int i = 0; i < 8; ++i) {
               if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0) {
                  ++this.y;
                  this.timer = 0;
               }
            }

            // Walking only happens while x - cameraX lies within -40..360.
            if(this.x - cameraX >= -40 && this.x - cameraX <= 360) {
               switch(this.facing) {
               case 2:
                  if(this.x > 20) {
                     if(this.mode == 1) {
                        this.x -= 2;
                     } else {
                        this.x -= 10;
                     }

                     if(this.sprite.getX() < 20) {
                        // A wall, a missing floor ahead or drifting too far from the view turns
                        // the boss. Because mode is 1, turnAround then moves it into the pause
                        // mode 3.
                        this.turnAround(this.facing);
                     } else if(GameMain.instance.levelScreen.probeTiles(this.x - 10, this.y)[0] == 1) {
                        this.turnAround(this.facing);
                     } else if(GameMain.instance.levelScreen.probeTiles(this.x - 10, this.y)[2] == 0) {
                        this.turnAround(this.facing);
                     } else if(this.sprite.getX() < GameMain.instance.hud.player.playerSprite.getX() - 120) {
                        this.turnAround(this.facing);
                     }
                  } else {
                     this.turnAround(this.facing);
                  }
                  break;
               case 3:
                  if(this.x < Hud.mapWidth - 20) {
                     if(this.mode == 1) {
                        this.x += 2;
                     } else {
                        this.x += 10;
                     }

                     if(GameMain.instance.levelScreen.probeTiles(this.x + 10, this.y)[1] == 1) {
                        this.turnAround(this.facing);
                     } else if(GameMain.instance.levelScreen.probeTiles(this.x + 10, this.y)[2] == 0) {
                        this.turnAround(this.facing);
                     } else if(this.sprite.getX() > GameMain.instance.hud.player.playerSprite.getX() + 120) {
                        this.turnAround(this.facing);
                     }
                  } else {
                     this.turnAround(this.facing);
                  }
               default:
                  break;
               }
            }
            break;
         case 2:
            if(this.animation != 1) {
               this.animation = 1;
               this.sprite.setAnimation(this.animation);
            }

            if(this.sprite.finished) {
               this.status = 1;
            }
            break;
         case 3:
            // Pauses for 6 frames, then switches to the attack.
            ++this.timer;
            if(this.timer > 5) {
               this.mode = 4;
               this.animation = 4;
               this.timer = 0;
            }
            break;
         case 4:
            ++this.timer;
            // The projectile spawns on the first attack frame only. It starts 45 px ahead on the
            // facing side and 50 px above the sprite. projectileDir is 0 for facing 2.
            if(this.timer == 1 && this.projectileState == -1) {
               this.projectileState = 0;
               this.projectileHit = false;
               this.projectileDir = this.facing - 2;
               if(this.projectileDir == 0) {
                  this.projectileSprite.setTransform(2);
                  this.projectileX = this.sprite.getX() - 45;
               } else {
                  this.projectileSprite.setTransform(0);
                  this.projectileX = this.sprite.getX() + 45;
               }

               this.projectileY = this.sprite.getY() - 50;
            }

            // Returns to walking after 6 frames.
            if(this.timer > 5) {
               this.mode = 1;
               this.animation = 2;
               this.timer = 0;
            }
            break;
         case 5:
            ++this.timer;
            // The death sequence lasts 81 frames before the status changes.
            if(this.timer > 80) {
               this.status = 1;
            }
         }

         // pending damage is drained in chunks of at most 40 per frame
         if(this.damage > 0) {
            // A lethal hit is checked before any subtraction. Zeroing damage here makes the
            // branches below subtract nothing. The health > 0 guard awards the score once.
            if(this.health > 0 && this.health - this.damage <= 0) {
               this.damage = 0;
               this.health = 0;
               this.mode = 5;
               this.animation = 4;
               this.timer = 0;
               GameMain.instance.hud.player.expGain += 1500;
            }

            // For example, damage 100 drains as 40, 40, 20 over three frames, and damage 30 drains
            // as 20, then 10.
            if(this.damage < 20) {
               this.health -= this.damage;
               this.damage = 0;
            } else if(this.damage > 40) {
               this.damage -= 40;
               this.health -= 40;
            } else {
               this.damage -= 20;
               this.health -= 20;
            }
         }
      }

   }

   /**
    * Only positive moveX and moveY have an effect. hitLanded latches on and is never cleared here.
    */
   public final void onHit(int moveX, int moveY, boolean landed, int kind) {
      if(landed) {
         this.hitLanded = landed;
         GameMain.instance.hud.effectPlaying = true;
      }

      this.hitKind = kind;
      if(this.health > 0 || this.animation != 4) {
         if(moveX > 0) {
            if(GameMain.instance.hud.player.facing == 3) {
               // When the player's facing is 3, a positive moveX pushes right. Otherwise it pushes
               // left.
               if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0 && this.x < Hud.mapWidth - 20) {
                  this.x += moveX;
               }
            } else if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0) {
               // On maps 109..122 the left limit is 1856 instead of 20.
               if(GameMain.instance.hud.storyStep >= 109 && GameMain.instance.hud.storyStep <= 122) {
                  if(this.x > 1856) {
                     this.x -= moveX;
                  }
               } else if(this.x > 20) {
                  this.x -= moveX;
               }
            }
         }

         if(moveY > 0) {
            // A positive moveY moves the boss up.
            this.y -= moveY;
         }

         // The result is facing 2 when the player's facing is 3, and facing 3 otherwise.
         if(GameMain.instance.hud.player.facing == 3) {
            if(this.facing != 2) {
               this.turnAround(this.facing);
            }
         } else if(this.facing != 3) {
            this.turnAround(this.facing);
         }

      }
   }

   /**
    * Flips the facing: an argument of 2 gives facing 3, anything else gives 2. The loop leaves the
    * sprite on its last animation. A walk or attack in progress turns into the pause mode 3. The
    * counter restarts.
    */
   public final void turnAround(int fromFacing) {
      if(fromFacing == 2) {
         this.facing = 3;

         for(int i = 0; i < this.sprite.getAnimationCount(); ++i) {
            this.sprite.setAnimation(i);
            this.sprite.setTransform(2);
         }
      } else {
         this.facing = 2;

         for(int i = 0; i < this.sprite.getAnimationCount(); ++i) {
            this.sprite.setAnimation(i);
            this.sprite.setTransform(0);
         }
      }

      if(this.mode == 1 || this.mode == 3 || this.mode == 4) {
         this.mode = 3;
         this.animation = 3;
      } else {
         this.mode = 0;
         this.animation = 0;
      }

      this.timer = 0;
   }

   public final void update() {
   }

   public final void paint(Graphics g) {
      if(this.status == 0) {
         if(this.health > 0 && this.sprite.getX() > -40 && this.sprite.getX() < 360 && this.active) {
            g.drawImage(GameMain.instance.hud.uiImages[18], 140, 85, 33);
            g.setColor(11184810);
            g.fillRect(97, 69, 86, 5);
            g.setColor(255, 240, 0);
            // 5000 health maps to 86 px. For example, 2500 gives 43 px.
            g.fillRect(97, 69, this.health * 86 / this.maxHealth, 5);
            Hud.drawLeftAlignedNumber(g, 147, 56, this.maxHealth);
            Hud.drawRightAlignedNumber(g, 138, 56, this.health);
            g.drawImage(Hud.iconImages[10], 139, 56, 20);
         }

         this.sprite.paint(g);
         if(!GameMain.instance.hud.dialogueShown || GameMain.instance.hud.storyStep != 21) {
            this.sprite.nextFrame();
         }

         if(this.projectileState >= 0) {
            this.projectileSprite.paint(g, this.projectileX, this.projectileY);
            this.projectileSprite.nextFrame();
            // Tests the projectile's 60x30 box against the player's 40x40 box. projectileHit limits
            // damage to 20 per projectile, and view state 10 takes none. GameScreen.playerHit is
            // true only on the frame of the hit.
            if(!this.projectileHit && hitTest(this.projectileX - 30, this.projectileY - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 100, 40, 40)) {
               GameScreen.playerHit = true;
               this.projectileHit = true;
               GameMain.instance.hud.playerHitPlaying = true;
               if(GameMain.instance.hud.player.playerSprite.getAnimation() != 10) {
                  GameMain.instance.hud.player.takeDamage(20);
               }
            } else {
               GameScreen.playerHit = false;
            }

            if(this.projectileDir == 0) {
               // The projectile moves 10 px per frame until it passes -40 or 360, which frees the
               // slot for the next attack.
               if(this.projectileX >= -40) {
                  this.projectileX -= 10;
               } else {
                  this.projectileState = -1;
               }
            } else if(this.projectileX < 360) {
               this.projectileX += 10;
            } else {
               this.projectileState = -1;
            }
         }

         if(this.mode != 5) {
            if(this.hitLanded) {
               if(this.sprite.getX() < GameMain.instance.hud.player.screenX) {
                  GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, true);
               } else {
                  GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, true);
               }
            }
         } else {
            // The dying boss sinks 2 px per frame. The death effect jumps at timer 14 and again
            // at 28.
            this.y += 2;
            if(this.timer > 28) {
               this.deathAnimation.paint(g, this.sprite.getX() - 10, this.sprite.getY() - 15);
            } else if(this.timer > 14) {
               this.deathAnimation.paint(g, this.sprite.getX() + 10, this.sprite.getY() - 15);
            } else {
               this.deathAnimation.paint(g, this.sprite.getX(), this.sprite.getY() - 20);
            }

            this.deathAnimation.nextFrame();
         }
      }

   }
}
