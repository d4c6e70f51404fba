/*
 * Runs one enemy as a state machine on mode, stepped once per frame by update(cameraX, cameraY,
 * acting). It waits (0), rises toward the top of the view (5), walks for 60 frames (1), drops to
 * the ground facing the player (6), fires a projectile (2) and starts over; mode 4 plays its
 * death, and mode 3 drops and drifts it while the player is not acting. onHit turns and pushes it
 * and sets hit flags, and turnAround zeroes the timer that every mode shares. Damage is drained
 * from health a slice per update. paint draws the health bar, the sprite, the death burst or hit
 * effect, and moves and resolves the projectile, using the camera saved by update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster
  extends J2ME.Actor
{
  /**
   * State number switched on in update. It starts at 0.
   */
  private int mode;
  private boolean playerActing;
  private boolean hitLanded;
  private int cameraX;
  private int cameraY;
  /**
   * Last kind passed to onHit, forwarded to drawEffectSprite in paint.
   */
  private int hitKind;
  /**
   * Shared by the death effect and the projectile explosion; both advance its frames.
   */
  public Sprite burst;
  /**
   * Set by an upward knock in onHit and cleared when mode 3 finds ground.
   */
  private boolean airborne;
  /**
   * World position of the projectile; paint subtracts the saved camera to draw it.
   */
  private int shellX;
  private int shellY;
  private int launchOffset;
  /**
   * 0 while the projectile falls and 1 to 4 during the bounce after it lands. From 4 on it counts
   * up each frame until, past 30, the burst plays.
   */
  private int fallFrames;
  // Vertical bounce applied to the projectile after it lands
  private int[] fallSpeeds = { 0, -8, -4, 0, -4 };
  private boolean launching;
  
  public Monster()
  {
    this.health = 300;
    this.maxHealth = 300;
    // With timer 30, the first update in mode 0 finds timer not below 30 and moves straight to
    // mode 5.
    this.timer = 30;
  }
  
  public final void update(int cameraX, int cameraY, boolean acting) {
    this.cameraX = cameraX;
    this.cameraY = cameraY;
    this.playerActing = acting;
    int i;
	switch (this.mode)
    {
    // From timer 0 this waits 31 updates, counting 0 up to 30, before rising.
    case 0: this.sprite.setAnimation(0);
      if (this.timer < 30) {
        this.timer += 1;
      } else {
        this.timer = 0;
        this.mode = 5;
        this.animation = 1;
      }
      break;
    case 5: 
      // Rises up to 4 pixels an update until it is within 80 pixels below the camera's y, then
      // starts walking. The loop's remaining passes only set the same mode again.
      for (i = 0; i < 4; i++) {
        if (this.y - cameraY > 80) {
          this.y -= 1;
        } else {
          this.mode = 1;
          this.animation = 1;
        }
      }
      break;
    // The timer counts the walk here. After 60 frames the monster turns around and
    // drops into the falling state.
    case 1: 
      if (this.timer >= 60)
      {
        this.mode = 6;
        turnAround();
        this.timer = 0; break;
      }
      this.timer += 1;
      // The walk timer counts even off-screen, but the monster only moves while its x is within
      // -20 to 340 of the camera.
      if (!(this.x - cameraX >= -20 && this.x - cameraX <= 340)) {
        break;
      }

      switch (this.facing)
      {
      // Facing 2 walks toward smaller x and facing 3 toward larger x, staying 20 pixels inside the
      // map edges. The tile sample is taken after the step, at the new position.
      case 2: 
        if (this.x > 20)
        {
          // Animation 1 walks 2 pixels per step. Any other animation moves 6 pixels.
          if (this.animation == 1) {
            this.x -= 2;
          } else {
            this.x -= 6; }
          if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] != 0)
          {
            turnAround(); }
          break;
        }
        turnAround();
        break;
      case 3: 
        if (this.x < Hud.mapWidth - 20)
        {
          if (this.animation == 1) {
            this.x += 2;
          } else {
            this.x += 6; }
          if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 1)
          {
            turnAround(); }
          break;
        }
        turnAround();
      }
      break;
    case 6: 
      for (i = 0; i < 4; i++) {
        // Falls up to 4 pixels an update while probeTiles index 2 is 0. On contact it faces the
        // player by sprite x (facing 3 when at or left of the player) and starts the attack.
        if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0) {
          this.y += 1;
        } else {
          if (this.sprite.getX() <= GameMain.instance.hud.player.playerSprite.getX())
          {
            if (this.facing == 2)
            {
              turnAround(); }
          }
          else {
            if (this.facing == 3)
            {
              turnAround();
            }
          }
          this.mode = 2;
          this.animation = 2;
          this.timer = 0;
        }
      }
      break;
    case 2: 
      // The attack lasts 6 updates: the projectile is launched on the fifth, and the sixth returns
      // to mode 0 with timer 0.
      this.timer += 1;
      if (this.timer == 5)
      {
        this.launching = true;
        this.fallFrames = 0;
        this.shellX = this.x;
        this.shellY = (this.y - 40);
        // The offset is 10 when facing is 2 and 20 when facing is 3. paint drifts the projectile 8
        // pixels per frame while it counts down from that value.
        this.launchOffset = ((this.facing - 2) * 10 + 10);
      }
      if (this.timer > 5)
      {
        this.mode = 0;
        this.timer = 0;
        this.animation = 1;
      }
      break;
    case 4: 
      // Adds to questCount only on the first death update and only while it is below questGoal.
      // status becomes 1 on the update where timer reaches 43, which stops all painting.
      if ((this.timer == 0) && (GameMain.instance.hud.questCount < GameMain.instance.hud.questGoal)) {
        GameMain.instance.hud.questCount += 1;
      }
      this.timer += 1;
      if (this.timer > 42) {
        this.status = 1;
      }
      break;
    case 3: 
      // Does nothing while the player is acting.
      if (!this.playerActing) {
        if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] != 0)
        {
          // A lifted or dead monster on the ground shows animation 4 and clears airborne.
          // Otherwise it shows animation 0.
          if ((this.airborne) || (this.health <= 0)) {
            this.animation = 4;
            this.timer = 0;
            this.airborne = false;
            break;
          }
          this.animation = 0; break;
        }
        // Drops up to 8 pixels an update. It then slides 2 pixels only when samples 0 and 1 are
        // both 0, inside the 20-pixel margins, with x growing when facing 2 and shrinking
        // otherwise.
        for (i = 0; i < 8; i++) {
          if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0) {
            this.y += 1;
          }
        }
        if ((GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0) && (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0))
        {
          if (this.facing == 2) {
            if (this.x < Hud.mapWidth - 20) {
              this.x += 2;
            }
          } else if (this.x > 20) {
            this.x -= 2;
          }
        }
      }
      break;
    default:
      break;
    }
    // Pending damage is paid off in slices: all of it when under 10, 20 when above 20, else 10.
    // For health 300 and damage 45 this gives 280 with 25 left, then 260 with 5 left, then 255.
    if (this.damage > 0) {
      // A blow that would finish the monster zeroes both damage and health and adds 150 to the
      // player's expGain, once, because health is checked to be above 0 first.
      if ((this.health > 0) && (this.health - this.damage <= 0)) {
        // For example, health 30 with damage 45 ends here at once instead of over three updates.
        this.damage = 0;
        this.health = 0;
        GameMain.instance.hud.player.expGain += 150;
      }
      if (this.damage < 10) {
        this.health -= this.damage;
        this.damage = 0;
      } else if (this.damage > 20) {
        this.damage -= 20;
        this.health -= 20;
      } else {
        this.damage -= 10;
        this.health -= 10;
      }
      // Death moves the monster to mode 4 once, with timer 0, so the quest count and the burst
      // timing start from zero.
      if ((this.health <= 0) && (this.mode != 4)) {
        this.timer = 0;
        this.mode = 4;
      }
    }
  }
  
  public final void update() {}
  
  /**
   * Direction follows the player state. State 3 makes the monster face 2, and any other
   * state makes it face 3. Movement is still blocked by tile samples and the 20-pixel screen
   * margins.
   */
  public final void onHit(int moveX, int moveY, boolean landed, int kind) {
    if (landed) {
      this.hitLanded = landed;
      GameMain.instance.hud.effectPlaying = true;
    }
    this.hitKind = kind;
    // Because turnAround zeroes timer, a hit that flips the monster restarts the count of its
    // current mode, such as the 60-frame walk.
    if (GameMain.instance.hud.player.facing == 3)
    {
      if (this.facing != 2) {
        turnAround();
      }
    } else if (this.facing != 3)
    {
      turnAround();
    }

    // Knockback is 3 pixels in the direction the player faces, only when moveX is positive and the
    // tile sample on that side is 0.
    if (moveX > 0) {
      if (GameMain.instance.hud.player.facing == 3)
      {
        if ((GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0) && (this.x < Hud.mapWidth - 20))
        {
          this.x += 3; }
      } else {
        if ((GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0) && (this.x > 20))
        {
          this.x -= 3;
        }
      }
    }
    if (moveY > 0) {
      this.airborne = true;
      this.y -= 3;
    }
    // In mode 2 the attack animation is kept; otherwise hit animation 3 is shown.
    if (this.mode != 2) {
      this.animation = 3;
    }
  }
  
  // Turns around and mirrors (or un-mirrors) every animation mode
  private void turnAround() {
    if (this.facing == 2) {
      this.facing = 3;
      // The loop leaves the sprite on its last animation index.
      for (int i = 0; i < this.sprite.getAnimationCount(); i++) {
        this.sprite.setAnimation(i);
        this.sprite.setTransform(2);
      }
    } else {
      this.facing = 2;
      for (int i = 0; i < this.sprite.getAnimationCount(); i++) {
        this.sprite.setAnimation(i);
        this.sprite.setTransform(0);
      }
    }
    // Turning also resets the timer, which many states use.
    this.timer = 0;
  }
  
  public final void paint(Graphics graphics) {
    if (this.status == 0) {
      // Bar width is health * 49 / maxHealth, so 150 of 300 gives 24 pixels. Anchors 33 (HCENTER |
      // BOTTOM) and 20 (LEFT | TOP) are MIDP Graphics values. The bar and numbers are hidden once
      // health reaches 0.
      if (this.health > 0) {
        graphics.drawImage(GameMain.instance.hud.uiImages[13], this.sprite.getX(), this.sprite.getY() - 65, 33);
        graphics.setColor(255, 240, 0);
        graphics.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 65 - 7, this.health * 49 / this.maxHealth, 3);
        Hud.drawLeftAlignedNumber(graphics, this.sprite.getX() + 7, this.sprite.getY() - 65 - 19, this.maxHealth);
        Hud.drawRightAlignedNumber(graphics, this.sprite.getX() - 2, this.sprite.getY() - 65 - 19, this.health);
        graphics.drawImage(Hud.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 65 - 19, 20);
      }
      this.sprite.paint(graphics);
      this.sprite.nextFrame();
      // While dying, the monster sinks 3 pixels per paint. The burst sits above it up to timer 14,
      // to the right from 15 to 28, and to the left after 28.
      if (this.mode == 4) {
        this.y += 3;
        if (this.timer > 28) {
          this.burst.paint(graphics, this.sprite.getX() - 10, this.sprite.getY() - 15);
        } else if (this.timer > 14) {
          this.burst.paint(graphics, this.sprite.getX() + 10, this.sprite.getY() - 15);
        } else {
          this.burst.paint(graphics, this.sprite.getX(), this.sprite.getY() - 20);
        }
        this.burst.nextFrame();
      }
      else if (this.hitLanded) {
        // The effect's direction argument is 1 when the monster is left of the player's screenX,
        // else 0.
        if (this.sprite.getX() < GameMain.instance.hud.player.screenX) {
          GameMain.instance.hud.drawEffectSprite(graphics, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, false);
        }
        else {
          GameMain.instance.hud.drawEffectSprite(graphics, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, false);
        }
      }
    // The projectile is handled inside the status check, so it stops once the monster's status
    // leaves 0.
    if (this.launching) {
      // After more than 30 landed frames the burst plays at the landing spot, and launching ends
      // on the burst's last frame.
      if (this.fallFrames > 30) {
        this.burst.paint(graphics, this.shellX - this.cameraX, this.shellY - this.cameraY + 20);
        this.burst.nextFrame();
        if (this.burst.getFrame() >= this.burst.getFrameCount() - 1) {
          this.launching = false;
        }
        if (this.burst.getFrame() == 1) {
          // Only on burst frame 1 is a 60 by 30 box above the shell tested against a 40 by 40 box
          // around the player sprite. A hit sets the shared GameScreen flags and puts the player
          // in animation 10 if not already there; every other frame clears playerHit.
          if (hitTest(this.shellX - this.cameraX - 30, this.shellY - this.cameraY - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40))
          {
            GameScreen.hitEffect = 1;
            GameScreen.playerHit = true;
            GameMain.instance.hud.playerHitPlaying = true;
            if (GameMain.instance.hud.player.playerSprite.getAnimation() != 10) {
              GameMain.instance.levelScreen.setPlayerAnim(10);
            }
          } else {
            GameScreen.playerHit = false;
          }
        } else {
          GameScreen.playerHit = false;
        }
      }
      else if (this.fallFrames < 4) {
        graphics.drawImage(GameMain.instance.hud.uiImages[17], this.shellX - this.cameraX, this.shellY - this.cameraY + 20, 33);
      }
      else {
        // Alternates images 20 and 21 every 3 frames: fallFrames 4 and 5 give 21, and 6 to 8 give
        // 20.
        graphics.drawImage(GameMain.instance.hud.uiImages[(20 + (this.fallFrames % 6 < 3 ? 0 : 1))], this.shellX - this.cameraX, this.shellY - this.cameraY + 20, 33);
      }
      // Facing 2 gives 10, so the shell takes 10 steps of 8, or 80 pixels, toward smaller x.
      // Facing 3 gives 20 and moves toward larger x until the offset reaches 11 and is zeroed,
      // which is 9 steps or 72 pixels.
      if (this.launchOffset > 0) {
        if (this.launchOffset < 11) {
          this.shellX -= 8;
          this.launchOffset--;
          if (this.launchOffset == 0) {
            this.launchOffset = 0;
          }
        } else {
          this.shellX += 8;
          this.launchOffset--;
          if (this.launchOffset == 11) {
            this.launchOffset = 0;
          }
        }
      }
      // Falls 4 pixels a frame while sample index 2 is 0. Once it is not, fallFrames 0 to 3 become
      // 1 to 4 and shellY adds fallSpeeds[1..4]. A rise can leave the shell off the ground, so the
      // fall resumes between bounce steps.
      if (GameMain.instance.levelScreen.probeTiles(this.shellX, this.shellY)[2] == 0) {
        this.shellY += 4; 
      } else if (this.fallFrames < 4) {
        this.fallFrames += 1;
        this.shellY += this.fallSpeeds[this.fallFrames];
      }
      // From 4 on, the count runs every frame whether or not the shell is grounded, which drives
      // the image switch and the burst after 30.
      if (this.fallFrames > 3) {
        this.fallFrames += 1;
      }
    }
    }
  }
}
