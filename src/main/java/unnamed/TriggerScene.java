/*
 * A proximity trap: updateTrigger arms it when the player's box overlaps a 60x30 box whose bottom
 * edge is the sprite's y, then counts updates until exploding is set, and paint plays the
 * explosion, flags a player hit on frame 1 and retires the actor with status 1 after the last
 * frame. Both methods share mode, timer and exploding, so updateTrigger must run each tick for
 * paint to show anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TriggerScene extends J2ME.Actor {

    /**
     * Mode 0 waits for overlap and mode 1 counts toward the explosion; no other value is ever set.
     */
    private int mode;
    private boolean exploding;
    public Sprite  explosionSprite;

    public final void   updateTrigger() {
        switch (mode) {
            case 0:
                this.sprite.setAnimation(0);
                if (this.hitTest(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40)) {
                    this.mode = 1;
                    this.animation = 1;
                    break;
                }
                break;
            case 1:
                // Counts updates after triggering; the animation starts only once timer reaches
                // exactly 40.
                this.timer++;
                if (this.timer == 40)
                    this.exploding = true;

                break;
        }
    }

    @Override		public final void   update() {
    }

    @Override		public final  void   paint(final Graphics g) {
        if (this.status == 0) {
            if (this.exploding) {
                this.explosionSprite.paint(g, this.sprite.getX(), this.sprite.getY());
                this.explosionSprite.nextFrame();

                // Status 1 stops all later painting, so the actor vanishes once the explosion's
                // last frame is reached.
                if (this.explosionSprite.getFrame() >= this.explosionSprite.getFrameCount() - 1) {
                    this.exploding = false;
                    this.status = 1;
                }

                // Only frame 1 can hit the target; every other frame clears GameScreen.playerHit again.
                if (this.explosionSprite.getFrame() == 1) {
                    if (this.hitTest(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40)) {
                        GameScreen.playerHit = true;
                        GameScreen.hitEffect = 1;
                        GameMain.instance.hud.playerHitPlaying = true;

                        // Skips restarting animation 10 while the player already shows it.
                        if (GameMain.instance.hud.player.playerSprite.getAnimation() != 10)
                            GameMain.instance.levelScreen.setPlayerAnim(10);

                    }
                } else { GameScreen.playerHit = false; }
            } else this.sprite.paint(g);

            this.sprite.nextFrame();
        }
    }
}
