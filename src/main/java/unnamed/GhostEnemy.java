/*
 * Runs one enemy as a tick-driven state machine. update(int, int, boolean) switches on animation
 * and advances timer each tick to idle, walk, fire a projectile, strike at fixed ticks, or dash
 * and grab. onHit forces the knocked-back state 2, where pending damage drains into health in
 * capped chunks. Shared state is reached through GameMain.instance (tile probes, the hud's player,
 * story step) and static GameScreen flags such as playerHit and hitDirection. paint draws the
 * health bar, sprite and afterimages, and also moves the projectile, so projectile motion advances
 * once per painted frame. moveTo drives scripted walks and clears active, which makes update do
 * nothing until active is set again.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import J2ME.Actor;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss-style enemy driven by update, with 1500 health. animation selects the behaviour and timer
 * counts ticks within it. facing 2 means left, 3 means right.
 */
public final class GhostEnemy extends Actor
{

    /**
     * Copy of the acting flag from the latest update; while true, state 2 neither falls nor
     * drifts, though pending damage still drains.
     */
    private boolean playerActing;
	private boolean hitLanded;
	/**
	 * Passed on to drawEffectSprite in paint to pick the hit effect.
	 */
	private int hitKind;
	private Image trailImages[];

    public GhostEnemy() {
		this.random = new Random();
        // -1 means no projectile in flight. State 4 launches only at -1, and paint sets it back
        // once the shot leaves the x range -40 to 359.
        this.projectileState = -1;
		this.active = true;
        // health is the health left and maxHealth the full amount. paint scales the health
        // bar by their ratio.
        this.health = maxHealth = 1500;
		
		// trailCount is how many afterimages are drawn (0 to 2) and trailStep the pixel spacing
		// between them.
		this.trailCount = 0;
		this.trailStep = 0;
		
        // Four afterimage sprites. Indices 0-1 are drawn when facing 2 and 2-3 otherwise. A
        // failed load leaves that slot null.
        this.trailImages = new Image[4];
		for (int i = 0; i < 4; i++) {
			try {
				this.trailImages[i] = Image.createImage("/sprite/yidonghuanying" + (i + 1) + ".png");
			} catch (IOException e) {}
		}
    }

    /** All behaviour runs in update(int, int, boolean); the frame-end hook has nothing to do. */
    public final void update() {
    }

    public final void update(int cameraX, int cameraY, boolean acting) {
		// A dead enemy still runs while airborne, so it can fall, land and reach state 3.
		if(!this.moving && this.active && (this.health > 0 || this.airborne))
		{
			this.playerActing = acting;
			switch(this.animation)
			{
			case 2:
				if(!this.playerActing)
				{
					this.falling = false;
					// Tile flag 2 marks ground. On landing a dead enemy goes to animation 3
					// (defeated), a living one to idle.
					if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] != 0)
					{
						if(this.health <= 0)
						{
							this.animation = 3;
							this.timer = 0;
							this.airborne = false;
						} else
						{
							this.animation = 0;
						}
					} else
					{
						// Falls at most 8 pixels per tick, one pixel for each probe that finds no
						// ground.
						for(int k = 0; k < 8; k++)
							if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
							{
								this.y++;
								this.falling = true;
							}

						// Knockback drift of 2 pixels per tick runs against facing, and only when
						// neither side flag is set. The limits match applyMovement: mapWidth - 20
						// on the right, and 20 on the left, or 1856 while storyStep is 109 to 122.
						if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0)
							if(this.facing == 2)
							{
								if(this.x < Hud.mapWidth - 20)
									this.x += 2;
							} else
							if(GameMain.instance.hud.storyStep >= 109 && GameMain.instance.hud.storyStep <= 122)
							{
								if(this.x > 1856)
									this.x -= 2;
							} else
							if(this.x > 20)
								this.x -= 2;
					}
				}
				// Damage drains over several ticks. For example, with damage 50 and health 1500,
				// one tick takes 40 (damage 10, health 1460) and the next takes the remaining 10.
				// Amounts from 20 to 40 leave in steps of 20.
				if(this.damage > 0)
				{
					// The kill bonus is paid once, because health is zeroed and this guard then
					// fails.
					if(this.health > 0 && this.health - this.damage <= 0)
					{
						this.damage = 0;
						this.health = 0;
						GameMain.instance.hud.player.expGain += 800;
					}
					if(this.damage < 20)
					{
						this.health -= this.damage;
						this.damage = 0;
						return;
					}
					if(this.damage > 40)
					{
						this.damage -= 40;
						this.health -= 40;
						return;
					}
					this.damage -= 20;
					this.health -= 20;
					return;
				}
				break;

			case 0:
				// Idle clears playerHit left over from an attack.
				GameScreen.playerHit = false;
				// Each pixel of falling resets timer and calls onFallStep, so the idle countdown
				// only runs while grounded.
				for(int j = 0; j < 8; j++)
					if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
					{
						this.y++;
						this.timer = 0;
						GameMain.instance.levelScreen.onFallStep();
					} else
					{
						this.animation = 0;
					}

				// After timer counts 0 to 15 the enemy starts walking, but only while the player
				// has hp left.
				if(this.timer < 15)
					this.timer++;
				else
				{
					this.timer = 0;
					if(GameMain.instance.hud.player.hp > 0)
						this.animation = 1;
				}
				break;

			case 1:
				// Walking lasts 60 ticks and then returns to idle, whether or not the enemy is on
				// screen.
				if(this.timer < 60)
				{
					this.timer++;
					// Acts only while x - cameraX is between -40 and 360.
					if(this.x - cameraX >= -40 && this.x - cameraX <= 360)
					{
						if(GameMain.instance.hud.player.hp > 0)
						{
							int playerX = GameMain.instance.hud.player.playerSprite.getX();

							// Attacks are only considered when the player sprite is at exactly the
							// same y.
							if(GameMain.instance.hud.player.playerSprite.getY() == this.sprite.getY())
							{
								GameScreen.hitEffect = 0;

								// There is a 1-in-10 chance when the player is 70 to 120 pixels
								// away and in front (facing 3 with the player to the right, or
								// facing 2 with the player to the left). The attack is then a
								// 50/50 pick between the fireball state 4 and the dash state 8.
								if(Math.abs(this.random.nextInt()) % 10 == 2 && (this.sprite.getX() > playerX - 120 && this.sprite.getX() < playerX - 70 || this.sprite.getX() > playerX + 70 && this.sprite.getX() < playerX + 120) && (this.sprite.getX() < playerX && this.facing == 3 || this.sprite.getX() > playerX && this.facing == 2))
								{
									if(Math.abs(this.random.nextInt()) % 10 < 5)
										this.animation = 4;
									else
										this.animation = 8;
									this.timer = 0;
									break;
								}
								// Within 30 pixels and in front, one of the melee states 5, 6 or 7
								// is picked; Math.abs of nextInt() % 3 gives 0 to 2.
								if(this.sprite.getX() > playerX - 30 && this.sprite.getX() < playerX + 30 && (this.sprite.getX() < playerX && this.facing == 3 || this.sprite.getX() > playerX && this.facing == 2))
								{
									this.animation = Math.abs(this.random.nextInt() % 3) + 5;
									this.timer = 0;
									break;
								}
							}
							this.sprite.setAnimation(this.animation);
							// Walks 6 pixels per tick. It turns at the left limit, at a wall (flag
							// 0), or at a ledge with no ground. turnAround sets animation to 0, so
							// any turn also ends the walk.
							if(this.facing == 2)
							{
								if(GameMain.instance.hud.storyStep >= 109 && GameMain.instance.hud.storyStep <= 122)
								{
									if(this.x <= 1856)
									{
										this.turnAround(this.facing);
										break;
									}
									this.x -= 6;
								} else
								{
									if(this.x <= 20)
									{
										this.turnAround(this.facing);
										break;
									}
									this.x -= 6;
								}
								if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] != 0)
								{
									this.turnAround(this.facing);
									break;
								}
								if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
								{
									this.turnAround(this.facing);
									break;
								}
							} else
							if(this.facing == 3)
								if(this.x < Hud.mapWidth - 20)
								{
									this.x += 6;
									if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 1)
									{
										this.turnAround(this.facing);
										break;
									}
									if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
									{
										this.turnAround(this.facing);
									}
								} else
								{
									this.turnAround(this.facing);
								}
						} else
						{
							// The player has no hp left, so the enemy stays idle instead of
							// chasing.
							this.animation = 0;
							this.timer = 0;
						}
					}
				} else
				{
					this.animation = 0;
					this.timer = 0;
				}
				break;

			case 4:
				// Fireball: an effect shows at tick 0, the shot launches at tick 18, and the state
				// ends once timer passes 27.
				if(this.timer == 0)
					GameMain.instance.levelScreen.showEffect(this.sprite.getX(), this.sprite.getY() - 50);
				if(this.timer >= 18 && this.projectileState == -1)
				{
					this.projectileState = 0;
					this.projectileHit = false;
					// Facing 2 gives direction 0 (moving left) and facing 3 gives 1. The shot
					// starts 15 pixels ahead of the sprite and 50 above it.
					this.projectileDir = this.facing - 2;
					if(this.projectileDir == 0)
					{
						GameMain.instance.hud.fireball.setTransform(0);
						this.projectileX = this.sprite.getX() - 15;
					} else
					{
						GameMain.instance.hud.fireball.setTransform(2);
						this.projectileX = this.sprite.getX() + 15;
					}
					this.projectileY = this.sprite.getY() - 50;
				}
				this.timer++;
				if(this.timer > 27)
				{
					this.animation = 0;
					GameScreen.playerHit = false;
					this.timer = 0;
				}
				break;

			case 5:
				// Melee states keep playerHit true throughout. Ticks 2 and 8 each deal 10 damage
				// unless the player's animation is 17 or higher.
				GameScreen.playerHit = true;
				if(this.timer == 8 || this.timer == 2)
				{
					GameMain.instance.hud.playerHitPlaying = true;
					if(GameMain.instance.hud.player.playerSprite.getAnimation() < 17)
						GameMain.instance.hud.player.takeDamage(10);
				}
				// hitDirection is 0 when the enemy is left of or level with the player, else 1.
				if(this.sprite.getX() <= GameMain.instance.hud.player.playerSprite.getX())
					GameScreen.hitDirection = 0;
				else
					GameScreen.hitDirection = 1;
				this.timer++;
				// Lasts 12 ticks (timer 0 to 11).
				if(this.timer > 11)
				{
					this.animation = 0;
					GameScreen.playerHit = false;
					this.timer = 0;
				}
				break;

			case 6:
				// applyMovement receives the camera offsets as its inputs. The 2-pixel push and
				// the 4-pixel lift therefore happen only while those offsets are positive.
				applyMovement(cameraX, cameraY, this.facing, 2, 4);
				alignPlayerFacing(2, 4);
				GameScreen.playerHit = true;
				if(this.timer == 8 || this.timer == 2)
				{
					GameMain.instance.hud.playerHitPlaying = true;
					if(GameMain.instance.hud.player.playerSprite.getAnimation() < 17)
						GameMain.instance.hud.player.takeDamage(10);
				}
				if(this.sprite.getX() <= GameMain.instance.hud.player.playerSprite.getX())
					GameScreen.hitDirection = 0;
				else
					GameScreen.hitDirection = 1;
				this.timer++;
				if(this.timer > 11)
				{
					this.animation = 0;
					GameScreen.playerHit = false;
					this.timer = 0;
				}
				break;

			case 7:
				applyMovement(cameraX, cameraY, this.facing, 2, 5);
				alignPlayerFacing(2, 5);
				GameScreen.playerHit = true;
				// The combo hits four times, at ticks 3, 9, 15 and 21, and lasts 24 ticks.
				if(this.timer == 3 || this.timer == 9 || this.timer == 15 || this.timer == 21)
				{
					GameMain.instance.hud.playerHitPlaying = true;
					if(GameMain.instance.hud.player.playerSprite.getAnimation() < 17)
						GameMain.instance.hud.player.takeDamage(10);
				}
				if(this.sprite.getX() <= GameMain.instance.hud.player.playerSprite.getX())
					GameScreen.hitDirection = 0;
				else
					GameScreen.hitDirection = 1;
				this.timer++;
				if(this.timer > 23)
				{
					this.animation = 0;
					GameScreen.playerHit = false;
					this.timer = 0;
				}
				break;

			case 8:
			case 9:
			case 10:
				// Dash family: state 8 winds up for ticks 0 to 7, 9 is the dash and 10 is the
				// grab.
				if(this.timer == 0)
					GameMain.instance.levelScreen.showEffect(this.sprite.getX(), this.sprite.getY() - 50);
				if(this.timer < 28)
				{
					// Ticks 9-27 dash 8 pixels per tick. Contact jumps to tick 28 and advances
					// animation, entering the grab phase.
					if(this.timer > 8)
					{
						applyMovement(cameraX, cameraY, this.facing, 8, 0);
						if(hitTest(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40))
						{
							this.timer = 28;
							GameScreen.playerHit = true;
							this.animation++;
						}
					}
					// If there is no contact by tick 27, the dash ends back in idle.
					if(this.timer >= 27 && !GameScreen.playerHit)
					{
						this.animation = 0;
						this.timer = 0;
					}
				} else
				{
					// After tick 40 the grab also drags the enemy and adjusts the player's facing
					// and the camera.
					if(this.timer > 40)
					{
						applyMovement(cameraX, cameraY, this.facing, 2, 2);
						alignPlayerFacing(2, 2);
					}
					GameScreen.playerHit = true;
					// Contact jumps timer to 28 and the increment makes it 29. Damage then lands
					// on ticks 29, 32, ... 74, which is 16 hits of 10, skipped while the player's
					// animation is 10.
					if((this.timer - 5) % 3 == 0)
					{
						GameMain.instance.hud.playerHitPlaying = true;
						if(GameMain.instance.hud.player.playerSprite.getAnimation() != 10)
							GameMain.instance.hud.player.takeDamage(10);
					}
					if(this.sprite.getX() <= GameMain.instance.hud.player.playerSprite.getX())
						GameScreen.hitDirection = 0;
					else
						GameScreen.hitDirection = 1;
				}
				this.timer++;
				// Tick 8 moves to the next dash animation and restarts the afterimage trail.
				if(this.timer == 8)
				{
					this.animation++;
					this.trailCount = 0;
					this.trailStep = 0;
				}
				// The dash ends once timer passes 75. A grab lasts from tick 29 to 75.
				if(this.timer > 75)
				{
					this.animation = 0;
					GameScreen.playerHit = false;
					this.timer = 0;
				}
				break;
			}
		}
	}

    public final void onHit(int moveX, int moveY, boolean landed, int kind)
    {
        // landed turns the hit effect on, and it stays on until tryRevive clears it.
        if(landed)
        {
            this.hitLanded = landed;
            GameMain.instance.hud.effectPlaying = true;
        }
        this.hitKind = kind;
        // A dead enemy that is already falling or lying defeated takes no further knockback.
        if(this.health <= 0)
        {
            if(this.falling)
                return;
            if(this.animation == 3)
                return;
        }
		
        // The knockback moves 3 pixels in the player's facing direction only when moveX > 0, and
        // lifts 3 pixels and sets airborne when moveY > 0.
        applyMovement(moveX, moveY, GameMain.instance.hud.player.facing, 3, 3);
        // Turns to face the player: a player facing 3 leaves the enemy facing 2.
        if(GameMain.instance.hud.player.facing == 3)
        {
            if(this.facing != 2)
                turnAround(this.facing);
        } else
        if(this.facing != 3)
            turnAround(this.facing);
        // Animation 2 is the knocked-back, falling state handled by update.
        this.animation = 2;
    }

    /**
     * Moves by horizontalStep toward requestedDirection (3 means right, anything else left) only
     * when horizontalInput > 0, the side flag is clear and the map limits allow it. Any positive
     * verticalInput sets airborne and raises y by airborneLift.
     */
    private void applyMovement(int horizontalInput, int verticalInput, int requestedDirection, int horizontalStep, int airborneLift)
    {
        if(horizontalInput > 0)
            if(requestedDirection == 3)
            {
                if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0 && this.x < Hud.mapWidth - 20)
                    this.x += horizontalStep;
            } else
            if(GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0)
                if(GameMain.instance.hud.storyStep >= 109 && GameMain.instance.hud.storyStep <= 122)
                {
                    if(this.x > 1856)
                        this.x -= horizontalStep;
                } else
                if(this.x > 20)
                    this.x -= horizontalStep;
        if(verticalInput > 0)
        {
            this.airborne = true;
            this.y -= airborneLift;
        }
    }

    /**
     * Turning from 2 faces right (facing 3) and anything else faces left. The mirroring is set on
     * every animation so later setAnimation calls keep it. The current animation and its tick count
     * are reset.
     */
    public final void turnAround(int fromFacing)
    {
        if(fromFacing == 2)
        {
            this.facing = 3;
            for(int i = 0; i < this.sprite.getAnimationCount(); i++)
            {
                this.sprite.setAnimation(i);
                this.sprite.setTransform(2);
            }

        } else
        {
            this.facing = 2;
            for(int i = 0; i < this.sprite.getAnimationCount(); i++)
            {
                this.sprite.setAnimation(i);
                this.sprite.setTransform(0);
            }

        }
        this.animation = 0;
        this.timer = 0;
    }

    // A defeated enemy comes back to life on level 114.
    public final void tryRevive()
    {
        switch(this.animation)
        {
        // While knocked back, nothing changes.
        case 2:
            return;

        case 3:
            // Clears the hit effect that stayed on since onHit.
            this.hitLanded = false;
            if(GameMain.instance.hud.storyStep == 114)
            {
                this.animation = 1;
                this.timer = 0;
            }
            break;
        }
    }

    public final void paint(Graphics g)
    {
        // Any nonzero status hides everything, including the projectile.
        if(this.status != 0)
            return;
        // The health bar shows only for a living, active enemy whose sprite is between -40 and 360
        // on screen.
        if(this.health > 0 && this.sprite.getX() > -40 && this.sprite.getX() < 360 && this.active)
        {
			g.drawImage(GameMain.instance.hud.uiImages[18], 140, 85, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(0xaaaaaa);
            g.fillRect(97, 69, 86, 5);
            g.setColor(255, 240, 0);
            // Width scales with health, for example 750 of 1500 gives 86 * 750 / 1500 = 43 pixels.
            // Multiplying first keeps integer precision.
            g.fillRect(97, 69, (86 * this.health) / this.maxHealth, 5);
            Hud.drawLeftAlignedNumber(g, 147, 56, this.maxHealth);
            Hud.drawRightAlignedNumber(g, 138, 56, this.health);
			g.drawImage(Hud.iconImages[10], 139, 56, Graphics.TOP | Graphics.LEFT);
        }
        // While knocked back, playerHit is cleared every frame.
        if(this.animation == 2)
            GameScreen.playerHit = false;
        // A defeated enemy blinks; a living one is always drawn.
        if(this.animation != 3 || (this.timer % 2 == 0 && this.health <= 0 || this.health > 0) && this.animation == 3)
        {
            this.sprite.paint(g);
			
			// Afterimage trail behind the sprite
			if (this.trailStep != 0 || this.sprite.getAnimation() == 9) {
				if (this.facing == 2) {
					for (int i = 0; i < this.trailCount; i++) {
						g.drawImage(this.trailImages[i], this.sprite.getX() + (this.trailStep * (i + 1)), this.sprite.getY(), Graphics.BOTTOM | Graphics.HCENTER);
					}
				} else {
					for (int i = 0; i < this.trailCount; i++) {
						g.drawImage(this.trailImages[i + 2], this.sprite.getX() - (this.trailStep * (i + 1)), this.sprite.getY(), Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				
				if (this.trailCount < 2) {
					this.trailCount++;
				}
				
				if (this.sprite.getAnimation() == 9) {
					if (this.trailStep < 25) {
						this.trailStep += 5;
					}
				} else {
					this.trailStep -= 5;
				}
			}
			
            // The frame stays frozen while dialogue is shown at story step 21.
            if(!GameMain.instance.hud.dialogueShown || GameMain.instance.hud.storyStep != 21)
                this.sprite.nextFrame();
        }
        // The effect's direction argument is 1 when the enemy is left of the player's screenX,
        // else 0.
        if(this.hitLanded)
            if(this.sprite.getX() < GameMain.instance.hud.player.screenX)
                GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, true);
            else
                GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, true);
        if(this.projectileState >= 0)
        {
            GameMain.instance.hud.fireball.paint(g, this.projectileX, this.projectileY);
            // projectileHit limits each shot to one hit of 20 damage, skipped while the player's
            // animation is 10. The hit box is measured 100 pixels above the player's y.
            if(!this.projectileHit && hitTest(this.projectileX - 30, this.projectileY - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 100, 40, 40))
            {
                GameScreen.playerHit = true;
                this.projectileHit = true;
                GameMain.instance.hud.playerHitPlaying = true;
                if(GameMain.instance.hud.player.playerSprite.getAnimation() != 10)
                    GameMain.instance.hud.player.takeDamage(20);
            } else
            {
                // Every frame without a new hit, including those after the shot already struck,
                // clears playerHit.
                GameScreen.playerHit = false;
            }
            // The shot moves 10 pixels per painted frame. It frees projectileState once x is below
            // -40 (left) or at least 360 (right).
            if(this.projectileDir == 0)
            {
                if(this.projectileX >= -40)
                    this.projectileX -= 10;
                else
                    this.projectileState = -1;
            } else
            if(this.projectileX < 360)
                this.projectileX += 10;
            else
                this.projectileState = -1;
        }
    }

    // Walks toward targetX by one step per call; returns true while still moving.
    public final boolean moveTo(int targetX, int arrivalFacing)
    {
        // Overshooting is snapped back to targetX, so any distance ends exactly there. It stays
        // inactive, so update ignores it, until active is set again elsewhere.
        int step = 8;
        // Already at targetX, the call returns false at once and only clears active.
        this.moving = this.x != targetX;
        this.active = false;
        if(this.x != targetX)
        {
            this.animation = 1;
            if(this.x < targetX)
            {
                if(this.facing != 3)
                    turnAround(2);
                // Example: x 100, target 120. Calls give 108 and 116, then 124 is snapped to 120
                // and that third call returns false.
                this.x += step;
                if(this.x >= targetX)
                {
                    this.animation = 0;
                    this.moving = false;
                    this.x = targetX;
                    // arrivalFacing chooses the facing on arrival.
                    if(arrivalFacing == 2)
                        turnAround(3);
                }
            } else
            {
                this.x -= step;
                if(this.x <= targetX)
                {
                    this.x = targetX;
                    this.animation = 0;
                    this.moving = false;
                    if(arrivalFacing == 3)
                        turnAround(2);
                }
            }
        }
        this.sprite.setAnimation(this.animation);
        return this.moving;
    }

    /**
     * If the enemy faces the player (player ahead of it), the player is turned to face the enemy
     * and the camera is moved by airborneLift.
     */
    private void alignPlayerFacing(int horizontalStep, int airborneLift)
    {
        if(this.facing == 2)
        {
            if(this.sprite.getX() > GameMain.instance.hud.player.playerSprite.getX())
            {
                GameMain.instance.levelScreen.moveCamera(this.facing, 2, airborneLift);
                GameMain.instance.hud.player.facing = 3;
            }
        } else
        if(this.sprite.getX() < GameMain.instance.hud.player.playerSprite.getX())
        {
            GameMain.instance.levelScreen.moveCamera(this.facing, 2, airborneLift);
            GameMain.instance.hud.player.facing = 2;
        }
    }

	private Random random;
	private int trailCount;
	private int trailStep;
	/**
	 * True during a moveTo walk; update does nothing while set.
	 */
	private boolean moving;
	public boolean active;
    /**
     * Set while falling in state 2; a dead enemy that is falling ignores onHit.
     */
    private boolean falling;
    private int projectileState;
    private int projectileDir;
    private int projectileX;
    private int projectileY;
    private boolean projectileHit;
    /**
     * Set by any upward movement and cleared only when a dead enemy lands in state 2.
     */
    public boolean airborne;
}
