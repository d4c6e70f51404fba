/*
 * Runs one enemy as a state machine keyed on the inherited animation number, with timer counting
 * ticks inside each state. update(int, boolean) drives idle, patrol, charge, warning, windup, the
 * timed attack and the knocked-back fall. onHit() starts the fall from outside, update() then
 * finishes the hurt and death states 5 and 6, and paint() draws the health bar, the body and the
 * hit effect. Attacks reach the player only through the shared GameScreen and Hud flags it writes.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.Actor;

/**
 * Enemy that patrols, warns once, then chases and flags the alarm when it sees the player within
 * 80 pixels. animation is its behaviour step and timer times it.
 */
public final class ChasingEnemy extends Actor
{
	/**
	 * Copied from update's acting argument; while it is true the knocked-back state neither falls
	 * nor lands.
	 */
	private boolean	playerActing;
	/**
	 * Set by onHit on a landed hit and cleared when state 5 passes to 6; while set, paint draws
	 * the hit effect.
	 */
	private boolean	hitLanded;
	private boolean warned;
	/**
	 * Last hit kind from onHit, passed through to drawEffectSprite.
	 */
	private int		hitKind;
	
	/**
	 * Set when a hit lifts the enemy; the next landing then goes to state 5 even with health left,
	 * and clears it.
	 */
	public boolean	airborne;

	/**
	 * Used only by update() to choose between charging and alerting.
	 */
	private Random	rng;
	/**
	 * True on ticks when state 4 moved it down; onHit ignores hits on a dead enemy while this is
	 * set.
	 */
	private boolean falling;

	public ChasingEnemy()
	{
		this.rng = new Random();
		// Full health is 300, and the bar in paint() scales against maxHealth.
		this.health = this.maxHealth = 300;
	}

	/**
	 * One behaviour tick for the states below; states 5 and 6 are left to update(), and any other
	 * value does nothing here.
	 */
	public final void update(int cameraX, boolean acting)
	{
		this.playerActing = acting;
		
		switch (this.animation)
		{
			case 0:
			{
				// Idle counts timer from 0 to 30 and switches to patrol (3) on the next tick, 31
				// ticks in all.
				if (this.timer < 30)
				{
					++this.timer;
				}
				else
				{
					this.timer = 0;
					this.animation = 3;
				}
				break;
			}
			case 1:
			{
				// Windup takes 11 ticks from timer 0, then the attack state 2.
				if (this.timer < 10)
				{
					++this.timer;
				}
				else
				{
					this.timer = 0;
					this.animation = 2;
				}
				break;
			}
			case 2:
			{
				// Each attack tick first clears playerHit, so it is true only on ticks when this
				// state lands a blow.
				GameScreen.hitEffect = 1;
				
				++this.timer;
				GameScreen.playerHit = false;
				int playerX = GameMain.instance.hud.player.playerSprite.getX();
				// The range is open at both ends: for playerX 100, enemy x 20 or 180 is out. Out
				// of range, the state waits until timer passes 40, then idles.
				if ((this.sprite.getX() > playerX - 80 && this.sprite.getX() < playerX + 80) == false)
				{
					if (this.timer <= 40)
					{
						break;
					}
					this.timer = 0;
					this.animation = 0;
					break;
				}
				else if ((this.sprite.getX() < playerX && this.facing == 3) || (this.sprite.getX() > playerX && this.facing == 2))
				{
					if (this.timer > 40)
					{
						this.timer = 0;
						this.animation = 0;
						break;
					}
					else if (!acting)
					{
						GameScreen.playerHit = true;
						// Every fifth tick (timer 5, 10 and so on up to 40) replays the player's
						// hit reaction; animation 2 is forced only while the player's animation is
						// below 17.
						if (this.timer % 5 == 0)
						{
							GameMain.instance.hud.playerHitPlaying = true;
							if (GameMain.instance.hud.player.playerSprite.getAnimation() < 17)
							{
								GameMain.instance.levelScreen.setPlayerAnim(2);
							}
						}

						// GameScreen.hitDirection is 0 when the player is to the right or level, and 1
						// when the player is to the left.
						if (this.sprite.getX() <= playerX)
						{
							GameScreen.hitDirection = 0;
							break;
						}
						
						GameScreen.hitDirection = 1;
						break;
					}
					break;
				}
				else
				{
					this.timer = 0;
					this.animation = 0;
					break;
				}
			}
			case 3:
			case 7:
			{
				// Patrol (3) and charge (7) share this timer: 60 moving ticks from 0, then the
				// 61st returns to idle without moving.
				if (this.timer < 60)
				{
					++this.timer;
				}
				else
				{
					this.animation = 0;
					this.timer = 0;
					break;
				}
				
				// Movement is skipped outside -40 to 360 pixels relative to cameraX. Animation 3
				// walks at 2 pixels per tick, animation 7 charges at 6.
				if ((this.x - cameraX < -40 || this.x - cameraX > 360) == false)
				{
					if (this.animation == 3)
					{
						final int playerX = GameMain.instance.hud.player.playerSprite.getX();
						// A sighting needs the same sprite y, the 80-pixel range and facing the
						// player. Only walking (3) looks, so a charge runs until its timer ends or
						// it turns.
						if (GameMain.instance.hud.player.playerSprite.getY() == this.sprite.getY() && (this.sprite.getX() > playerX - 80 && this.sprite.getX() < playerX + 80) && ((this.sprite.getX() < playerX && this.facing == 3) || (this.sprite.getX() > playerX && this.facing == 2)))
						{
							// Only the first sighting plays the 9-tick warning animation 8. Later
							// sightings go straight to the alert windup.
							if (!this.warned)
							{
								this.warned = true;
								this.animation = 8;
							}
							else
							{
								this.animation = 1;
							}
							this.timer = 0;
							break;
						}
					}
					
					// Reapplied on each moving tick because turnAround leaves the sprite on its
					// last animation.
					this.sprite.setAnimation(this.animation);
					switch (this.facing)
					{
						case 2:
						{
							// The left limit is x 40; reaching it turns the enemy, and turnAround
							// also drops it to idle.
							if (this.x > 40)
							{
								if (animation == 3)
								{
									this.x -= 2;
								}
								else
								{
									this.x -= 6;
								}
								
								// Element 0 equal to 1 at 16 pixels ahead counts as a wall, and
								// element 2 equal to 0 as no ground ahead.
								if (GameMain.instance.levelScreen.probeTiles(this.x - 16, this.y)[0] == 1)
								{
									this.turnAround();
									break;
								}
								else if (GameMain.instance.levelScreen.probeTiles(this.x - 16, this.y)[2] == 0)
								{
									this.turnAround();
									break;
								}
								break;
							}
							else
							{
								this.turnAround();
								break;
							}
						}
						case 3:
						{
							// The right limit is mapWidth - 20, and here any non-zero element 1
							// counts as a wall.
							if (this.x < Hud.mapWidth - 20)
							{
								if (animation == 3)
								{
									this.x += 2;
								}
								else
								{
									this.x += 6;
								}
								
								if (GameMain.instance.levelScreen.probeTiles(this.x + 16, this.y)[1] != 0)
								{
									this.turnAround();
									break;
								}
								else if (GameMain.instance.levelScreen.probeTiles(this.x + 16, this.y)[2] == 0)
								{
									this.turnAround();
									break;
								}
								break;
							}
							else
							{
								this.turnAround();
								break;
							}
						}
					}
				}
				break;
			}
			case 8:
			{
				// The warning then leads into the windup 1, so a first sighting takes 9 + 11 ticks
				// before the attack starts.
				if (timer < 8)
				{
					++timer;
				}
				else
				{
					timer = 0;
					animation = 1;
				}
				break;
			}
			case 4:
			{
				// The knocked-back state, entered from onHit, stays frozen while the player is
				// acting.
				if (!this.playerActing)
				{
					this.falling = false;
					
					if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] != 0)
					{
						// On landing it dies or recovers. A lift (airborne) or health that
						// the pending damage takes to zero sends it to animation 5, which starts the
						// death or reaction path in update().
						if (this.airborne || this.health - this.damage <= 0)
						{
							this.animation = 5;
							this.timer = 0;
							this.airborne = false;
						}
						else
						{
							// A survivor lands straight into the attack state 2 rather than
							// idling.
							this.timer = 0;
							this.animation = 2;
						}
					}
					else
					{
						// Falls at most 8 pixels a tick, one pixel at a time, and stops as soon as
						// element 2 reports ground.
						for (int i = 0; i < 8; ++i)
						{
							if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
							{
								++this.y;
								this.falling = true;
							}
						}
						
						// With both side elements clear it drifts 2 pixels against its facing,
						// which onHit turned toward the attacker, so it moves away from the blow;
						// it keeps 20 pixels from either map edge.
						if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0)
						{
							if (this.facing == 2)
							{
								if (this.x < Hud.mapWidth - 20)
								{
									this.x += 2;
								}
							}
							else if (this.x > 20)
							{
								this.x -= 2;
							}
						}
					}
				}
				// Pending damage drains like WalkingEnemy's, 20 or 10 per tick, but only in
				// animation 4 and for 100 points.
				if (this.damage > 0)
				{
					// A lethal remainder zeroes health and damage at once and gives the player 100
					// experience; the zero damage then takes the last branch without effect.
					if (this.health > 0 && this.health - this.damage <= 0)
					{
						this.damage = 0;
						this.health = 0;
						GameMain.instance.hud.player.expGain += 100;
					}
					// For damage 35 and health 300: 20 goes first (health 280), then 10 of the
					// remaining 15 (270), then the last 5 (265).
					if (this.damage >= 10)
					{
						if (this.damage > 20)
						{
							this.damage -= 20;
							this.health -= 20;
							break;
						}
						this.damage -= 10;
						this.health -= 10;
						break;
					}
					else
					{
						this.health -= this.damage;
						this.damage = 0;
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Handles a hit from the player: a dead enemy past the fall ignores it; otherwise the enemy
	 * turns to the attacker, is pushed and lifted, and enters state 4.
	 */
	public final void onHit(int moveX, int moveY, boolean landed, int kind)
	{
		if (landed)
		{
			this.hitLanded = landed;
			GameMain.instance.hud.effectPlaying = true;
		}

		// hitKind is stored even when the hit is then ignored.
		this.hitKind = kind;
		
		// A dead enemy ignores hits once it is falling or in animations 5 or 6.
		if (this.health <= 0)
		{
			if (this.falling)
			{
				return;
			}
			
			if (this.animation == 5)
			{
				return;
			}
			
			if (this.animation == 6)
			{
				return;
			}
		}
		
		// Player facing 3 means the enemy must face 2, and the reverse. The reset of animation and
		// timer in turnAround is overwritten by state 4 below.
		if (GameMain.instance.hud.player.facing == 3)
		{
			if (this.facing != 2)
			{
				this.turnAround();
			}
		}
		else if (this.facing != 3)
		{
			this.turnAround();
		}
		
		// The push is 3 pixels along the player's facing, only when that side's probe element is 0
		// and the enemy stays 20 pixels inside the map.
		if (moveX > 0)
		{
			if (GameMain.instance.hud.player.facing == 3)
			{
				if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0 && this.x < Hud.mapWidth - 20)
				{
					this.x += 3;
				}
			}
			else if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && this.x > 20)
			{
				this.x -= 3;
			}
		}
		if (moveY > 0)
		{
			this.airborne = true;
			this.y -= 3;
		}
		this.animation = 4;
	}

	/**
	 * Flips facing and sets the transform on every sprite animation, 2 when facing 3 and 0 when
	 * facing 2. It also resets animation and timer, so any turn during patrol or charge ends in
	 * idle.
	 */
	private void turnAround()
	{
		if (this.facing == 2)
		{
			this.facing = 3;
			for (int i = 0; i < this.sprite.getAnimationCount(); ++i)
			{
				this.sprite.setAnimation(i);
				this.sprite.setTransform(2);
			}
		}
		else
		{
			this.facing = 2;
			for (int i = 0; i < this.sprite.getAnimationCount(); ++i)
			{
				this.sprite.setAnimation(i);
				this.sprite.setTransform(0);
			}
		}
		this.animation = 0;
		this.timer = 0;
	}

	/**
	 * Animation 6 after a hit: a dead enemy finishes after 5 ticks. A living one goes idle while
	 * storyStep < 22, otherwise it has a 3 in 10 chance to charge (animation 7) and else alerts.
	 */
	public final void update()
	{
		switch (this.animation)
		{
			case 5:
			{
				// State 5 lasts one tick: it clears the hit effect and starts the state-6 timer at
				// 0.
				this.hitLanded = false;
				this.animation = 6;
				this.timer = 0;
				break;
			}
			case 6:
			{
				if (this.health <= 0)
				{
					// A dead enemy finishes on the sixth tick, when timer passes 5. It adds to
					// questCount unless questCount has already reached questGoal.
					if (++this.timer > 5)
					{
						this.status = 1;
						if (GameMain.instance.hud.questCount < GameMain.instance.hud.questGoal)
						{
							++GameMain.instance.hud.questCount;
						}
					}
				}
				else
				{
					if (GameMain.instance.hud.storyStep < 22)
					{
						this.animation = 0;
						return;
					}
					
					if (Math.abs(this.rng.nextInt()) % 10 < 3)
					{
						this.animation = 7;
						return;
					}
					
					this.animation = 1;
				}
				break;
			}
			case 4:
			{
				break;
			}
		}
	}

	public final void paint(Graphics g)
	{
		if (this.status != 0) return;
		
		if (this.health > 0)
		{
			// Anchor 33 is HCENTER|BOTTOM and 20 is TOP|LEFT in MIDP Graphics.
			g.drawImage(GameMain.instance.hud.uiImages[13], this.sprite.getX(), this.sprite.getY() - 65, 33);
			g.setColor(255, 240, 0);
			// Integer division sets the width: health 300 of 300 gives 49 pixels, and 150 gives
			// 24.
			g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 65 - 7, 49 * this.health / this.maxHealth, 3);
			Hud.drawLeftAlignedNumber(g, this.sprite.getX() + 7, this.sprite.getY() - 65 - 19, this.maxHealth);
			Hud.drawRightAlignedNumber(g, this.sprite.getX() - 2, this.sprite.getY() - 65 - 19, this.health);
			g.drawImage(Hud.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 65 - 19, 20);
		}
		
		// blink while dying
		if (this.animation != 6 || ((this.timer % 2 == 0 && this.health <= 0) || this.health > 0) && this.animation == 6)
		{
			// Frames advance only when the body is drawn, so a dying enemy advances on even timer
			// ticks only.
			this.sprite.paint(g);
			// Animation stops advancing while dialogueShown is set and storyStep is 21.
			if (!GameMain.instance.hud.dialogueShown || GameMain.instance.hud.storyStep != 21)
			{
				this.sprite.nextFrame();
			}
		}
		
		if (this.hitLanded)
		{
			// The effect side is 1 when the enemy is left of the player's screenX, else 0; the
			// last argument is true for this enemy.
			if (this.sprite.getX() < GameMain.instance.hud.player.screenX)
			{
				GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, true);
			}
			else
			{
				GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, true);
			}
		}
	}
}
