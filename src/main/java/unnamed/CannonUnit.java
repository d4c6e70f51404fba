/*
 * Stationary enemy with 300 health whose per-frame work all happens in paint, since update is
 * empty. While status is 0, paint draws a health bar for a living, on-screen cannon, animates it,
 * and once health is 0 plays the explosion for 60 frames before setting status 1 and granting 1500
 * experience. onHit records the hit kind and latches the hit effect, which paint then draws facing
 * the player.
 */
package unnamed;

import J2ME.Actor;
import javax.microedition.lcdui.Graphics;

public final class CannonUnit extends Actor {
   private boolean hitLanded;
   private int hitKind;
   public Sprite explosionSprite;

   public CannonUnit() {
      this.health = this.maxHealth = 300;
      // timer serves as the death-frame counter. It rises once per paint while health is 0 or
      // less.
      this.timer = 0;
   }

   /**
    * hitLanded can only be latched on here, never cleared. The hit kind is stored on every call.
    */
   public final void onHit(boolean landed, int kind) {
      if(landed) {
         this.hitLanded = landed;
         GameMain.instance.hud.effectPlaying = true;
      }

      this.hitKind = kind;
   }

   public final void update() {
   }

   public final void paint(Graphics g) {
      if(this.status == 0) {
         // The bar is shown only while the sprite's x lies strictly between -40 and 360.
         if(this.health > 0 && this.sprite.getX() > -40 && this.sprite.getX() < 360) {
            g.drawImage(GameMain.instance.hud.uiImages[18], 140, 85, 33);
            g.setColor(11184810);
            g.fillRect(97, 69, 86, 5);
            g.setColor(255, 240, 0);
            // The fill width is proportional to remaining health, e.g. 150 of 300 health gives 150
            // * 86 / 300 = 43 px.
            g.fillRect(97, 69, this.health * 86 / this.maxHealth, 5);
            Hud.drawLeftAlignedNumber(g, 147, 56, this.maxHealth);
            Hud.drawRightAlignedNumber(g, 138, 56, this.health);
            g.drawImage(Hud.iconImages[10], 139, 56, 20);
         }

         this.sprite.paint(g);
         if(this.health <= 0) {
            this.explosionSprite.paint(g, this.sprite.getX(), this.sprite.getY());
            this.explosionSprite.nextFrame();
            ++this.timer;
            // Setting status 1 stops all further painting, so the 1500 experience is added only
            // once.
            if(this.timer >= 60) {
               this.status = 1;
               GameMain.instance.hud.player.expGain += 1500;
            }
         }

         // Animation is held still while the dialogue is shown at story step 21.
         if(!GameMain.instance.hud.dialogueShown || GameMain.instance.hud.storyStep != 21) {
            this.sprite.nextFrame();
         }

         if(this.hitLanded) {
            // Direction 1 is used when the cannon lies left of the player's screen x, and
            // direction 0 otherwise.
            if(this.sprite.getX() < GameMain.instance.hud.player.screenX) {
               GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, false);
            } else {
               GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, false);
            }
         }
      }

   }
}
