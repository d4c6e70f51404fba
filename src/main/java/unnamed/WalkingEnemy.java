/*
 * Runs one enemy as a state machine in mode, keeping animation as the pose that update() and
 * paint() read. update(int, boolean) cycles idle (0), patrol (1), windup (2) and strike (3),
 * handles the knocked-back fall (4) that onHit enters, and drains pending damage after every
 * switch. Death sets mode 5 with animation 6, which update() turns into status 1. Strikes reach
 * the player through the shared GameScreen and Hud flags.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.Actor;

/**
 * Enemy that patrols a ledge and strikes when the player stands 70 to 120 pixels ahead on the same
 * row. mode is its behaviour step, facing 2 is left and 3 right, and timer is
 * the step timer.
 */
public final class WalkingEnemy extends Actor
{
	private int			mode;
	private boolean		playerActing;
	private boolean		hitLanded;
	/**
	 * Lets each strike damage the player once; it is cleared when a strike starts.
	 */
	private boolean		hasHitPlayer;
	private int			hitKind;
	/**
	 * update(int, boolean) does nothing while this is false, and only the constructor sets it.
	 */
	private boolean		active;


	public WalkingEnemy()
	{
		new Random();
		this.active = true;
		this.health = this.maxHealth = 300;
		// A starting timer of 30 passes 10 on the first idle tick, so patrol starts on the first
		// update.
		this.timer = 30;
	}


	public final void update(int cameraX, boolean acting)
	{
		if (this.active == false)
		{
			return;
		}

		this.playerActing = acting;

		switch (this.mode)
		{
		// Idle falls through into the windup check, so timer rises twice a tick. From 0, idle
		// reads 1, 3 and so on up to 11 and starts patrol on the sixth tick, while the check below
		// sees 2, 4 and so on up to 10, never 11.
		case 0:
			this.sprite.setAnimation(0);
			if (++this.timer > 10)
			{
				this.timer = 0;
				this.mode = 1;
				this.animation = 1;
			}
			// fall through
		case 2:
			// The windup takes 11 ticks from 0, then the strike starts with a fresh hit allowance.
			if (++this.timer >= 11)
			{
				this.timer = 0;
				this.mode = 3;
				this.hasHitPlayer = false;
				this.animation = 4;
			}
			break;
		case 1:
			// The patrol lasts about 61 ticks, then goes back to idle. Movement is skipped while
			// the enemy is more than 100 pixels left of cameraX or 320 pixels right of it.
			if (this.timer++ >= 60)
			{
				this.mode = 0;
				this.timer = 0;
			}
			else if (this.x - cameraX < -100 || this.x - cameraX > 420)
			{
				break;
			}
			else
			{
				int playerX = GameMain.instance.hud.player.playerSprite.getX();
				// A sighting needs the same sprite y, a gap strictly between 70 and 120 pixels,
				// and facing the player. For playerX 200, x 100 or 300 qualifies; x 150 or 270
				// does not.
				if (GameMain.instance.hud.player.playerSprite.getY() == this.sprite.getY() && ((this.sprite.getX() > playerX - 120 && this.sprite.getX() < playerX - 70) || (this.sprite.getX() > playerX + 70 && this.sprite.getX() < playerX + 120)) && ((this.sprite.getX() < playerX && this.facing == 3) || (this.sprite.getX() > playerX && this.facing == 2)))
				{
					this.mode = 2;
					this.animation = 2;
					this.timer = 0;
					break;
				}
				switch (this.facing)
				{
				case 2:
					// Steps 4 pixels and turns at x 20, at a wall 10 pixels ahead, or where
					// element 2 of that probe is 0. turnAround resets timer, so each turn restarts
					// the patrol count.
					if (this.x > 20)
					{
						this.x -= 4;
						if (GameMain.instance.levelScreen.probeTiles(this.x - 10, this.y)[0] != 0)
						{
							this.turnAround();
							break;
						}
						if (GameMain.instance.levelScreen.probeTiles(this.x - 10, this.y)[2] == 0)
						{
							this.turnAround();
						}
						break;
					}
					else
					{
						this.turnAround();
						break;
					}
				case 3:
					if (this.x < Hud.mapWidth - 20)
					{
						this.x += 4;
						// On this side only element 1 equal to 1 counts as a wall.
						if (GameMain.instance.levelScreen.probeTiles(this.x + 10, this.y)[1] == 1)
						{
							this.turnAround();
							break;
						}
						if (GameMain.instance.levelScreen.probeTiles(this.x + 10, this.y)[2] == 0)
						{
							this.turnAround();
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
			break;
		case 3:
			++this.timer;
			// Lunges 8 pixels a tick toward its facing while the side element is 0 and there is
			// ground.
			if (this.facing == 2)
			{
				if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && GameMain.instance.levelScreen.probeTiles(this.x - 10, this.y)[2] != 0)
				{
					this.x -= 8;
				}
			}
			else if (GameMain.instance.levelScreen.probeTiles(this.x + 10, this.y)[1] == 0 && GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] != 0)
			{
				this.x += 8;
			}
			// playerHit is cleared every tick and set only on the tick the strike connects.
			GameScreen.playerHit = false;
			// Compares a 60 by 30 box above the enemy's feet with a 40 by 40 box above the
			// player's.
			if (!this.hasHitPlayer && this.hitTest(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameMain.instance.hud.player.playerSprite.getX() - 20, GameMain.instance.hud.player.playerSprite.getY() - 40, 40, 40))
			{
				this.hasHitPlayer = true;
				GameScreen.playerHit = true;
				GameScreen.hitEffect = 0;
				GameMain.instance.hud.playerHitPlaying = true;
				if (GameMain.instance.hud.player.playerSprite.getAnimation() != 10)
				{
					GameMain.instance.levelScreen.setPlayerAnim(10);
				}
			}
			// A strike lasts 21 ticks.
			if (this.timer > 20)
			{
				this.mode = 0;
				GameScreen.playerHit = false;
				this.timer = 0;
				this.animation = 0;
			}
			break;
		case 4:
			// While knocked back it stays frozen if the player is acting. On ground a survivor
			// idles and a dead one enters mode 5; otherwise it falls up to 8 pixels and drifts 2
			// pixels against its facing.
			if (!this.playerActing)
			{
				if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] != 0)
				{
					if (this.health > 0)
					{
						this.timer = 0;
						this.mode = 0;
						this.animation = 0;
						break;
					}
					this.mode = 5;
					this.animation = 6;
					this.timer = 0;
					break;
				}
				else
				{
					for (int i = 0; i < 8; ++i)
					{
						if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[2] == 0)
						{
							++this.y;
						}
					}
					if (GameMain.instance.levelScreen.probeTiles(this.x, this.y)[0] == 0 && GameMain.instance.levelScreen.probeTiles(this.x, this.y)[1] == 0)
					{
						if (this.facing == 2)
						{
							if (this.x < Hud.mapWidth - 20)
							{
								this.x += 2;
								break;
							}
							break;
						}
						else
						{
							if (this.x > 20)
							{
								this.x -= 2;
								break;
							}
							break;
						}
					}
					break;
				}
			}
			break;
		}
		// Runs in every mode, so damage keeps draining during a strike or a fall. A lethal
		// remainder pays 300 experience, and the check below enters mode 5 whenever health reaches
		// zero.
		if (this.damage > 0)
		{
			if (this.health > 0 && this.health - this.damage <= 0)
			{
				this.damage = 0;
				this.health = 0;
				GameMain.instance.hud.player.expGain += 300;
			}
			if (this.damage >= 10)
			{
				if (this.damage > 20)
				{
					this.damage -= 20;
					this.health -= 20;
				}
				else
				{
					this.damage -= 10;
					this.health -= 10;
				}
			}
			else
			{
				this.health -= this.damage;
				this.damage = 0;
			}
			if (this.health <= 0 && this.mode != 5)
			{
				this.timer = 0;
				this.mode = 5;
				this.animation = 6;
			}
		}
	}


	/**
	 * Ignored during a strike (3) or while dying (5). Otherwise it faces the enemy toward the
	 * attacker, pushes it 3 pixels away if moveX is positive, lifts it 3 pixels on knockback, and
	 * enters the knocked-back state.
	 */
	public final void onHit(int moveX, int moveY, boolean landed, int kind)
	{
		if (this.mode == 3)
		{
			return;
		}
		if (this.mode == 5)
		{
			return;
		}
		if (landed)
		{
			this.hitLanded = landed;
			GameMain.instance.hud.effectPlaying = true;
		}
		this.hitKind = kind;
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
			this.y -= 3;
		}
		this.mode = 4;
		this.animation = 5;
	}


	/**
	 * Flips facing and sets every sprite animation's transform, 0 for facing 3 and 2 for facing 2.
	 * Only timer is reset, so the current mode carries on.
	 */
	public final void turnAround()
	{
		if (this.facing == 2)
		{
			this.facing = 3;
			for (int i = 0; i < this.sprite.getAnimationCount(); ++i)
			{
				this.sprite.setAnimation(i);
				this.sprite.setTransform(0);
			}
		}
		else
		{
			this.facing = 2;
			for (int i = 0; i < this.sprite.getAnimationCount(); ++i)
			{
				this.sprite.setAnimation(i);
				this.sprite.setTransform(2);
			}
		}
		this.timer = 0;
	}


	/**
	 * Animation 6 marks the actor finished (status 1) and bumps the shared questCount counter, which is
	 * capped at questGoal.
	 */
	public final void update()
	{
		switch (this.animation)
		{
		case 4:
			break;
		case 6:
			this.status = 1;
			if (GameMain.instance.hud.questCount < GameMain.instance.hud.questGoal)
			{
				++GameMain.instance.hud.questCount;
				break;
			}
			break;
		}
	}


	public final void paint(Graphics g)
	{
		if (this.status == 0)
		{
			if (this.health > 0)
			{
				g.drawImage(GameMain.instance.hud.uiImages[13], this.sprite.getX(), this.sprite.getY() - 65, 33);
				g.setColor(255, 240, 0);
				g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 65 - 7, 49 * this.health / this.maxHealth, 3);
				Hud.drawLeftAlignedNumber(g, this.sprite.getX() + 7, this.sprite.getY() - 65 - 19, this.maxHealth);
				Hud.drawRightAlignedNumber(g, this.sprite.getX() - 2, this.sprite.getY() - 65 - 19, this.health);
				g.drawImage(Hud.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 65 - 19, 20);
			}
			// blink while dying
			if (this.animation != 5 || ((this.timer % 2 == 0 && this.health <= 0) || this.health > 0) && this.animation == 5)
			{
				this.sprite.paint(g);
			}
			// nextFrame runs on every paint, including ticks when the dying body is not drawn.
			this.sprite.nextFrame();
			if (this.hitLanded)
			{
				// The effect side is 1 when the enemy is left of the player's screenX; the last
				// argument is false for this enemy.
				if (this.sprite.getX() < GameMain.instance.hud.player.screenX)
				{
					GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 1, this.hitKind, false);
				}
				else
				{
					GameMain.instance.hud.drawEffectSprite(g, this.sprite.getX(), this.sprite.getY() - 20, 0, this.hitKind, false);
				}
			}
		}
	}
}
