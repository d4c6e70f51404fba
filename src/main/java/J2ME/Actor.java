package J2ME;

import javax.microedition.lcdui.Graphics;

import unnamed.Sprite;

/**
 * 游戏中的行为者基类
 * <p>定义了游戏中所有角色（如玩家、敌人等）的基本属性和行为。</p>
 */
public abstract class Actor 
{
	public Sprite sprite;
	
	/**	行为者的X坐标 */
	public int x;
	
	/**	行为者的Y坐标 */
	public int y;

	/**	行为者的状态计时器 */
	public int timer;

	/**	行为者的当前状态（0 为活动） */
	public int status;

	/**	行为者的当前动画编号 */
	public int animation;

	/**	X坐标的偏移量 */
	public int offsetX;
	
	/**	待结算的伤害 */
	public int damage;
	
	/**	行为者的当前生命值 */	
	public int health;
	
	/**	行为者的总生命值 */
	public int maxHealth;

	/**	朝向（2 向左，3 向右） */
        public int facing = 2;

	/**	出生点的X坐标（关卡重来时行为者回到这里） */
	public int spawnX;

	/**
	 * 检测两个矩形区域是否发生碰撞
	 * @param x1 第一个矩形的X坐标
	 * @param y1 第一个矩形的Y坐标
	 * @param width1 第一个矩形的宽度
	 * @param height1 第一个矩形的高度
	 * @param x2 第二个矩形的X坐标
	 * @param y2 第二个矩形的Y坐标
	 * @param width2 第二个矩形的宽度
	 * @param height2 第二个矩形的高度
	 * @return 如果发生碰撞返回true，否则返回false
	 */
	public static boolean hitTest(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// Edges that touch count as a hit. Example: x1=100, width1 60 and width2 40 give a hit
		// for x2 from 60 to 160.
		return y2 + height2 >= y1 && y2 <= y1 + height1 && x2 + width2 >= x1 &&
				x2 <= x1 + width1;
	}

	/**
	 * 更新行为者的精灵状态
	 * @param cameraX 相机的X偏移量
	 * @param cameraY 相机的Y偏移量
	 */
	public final void updateSprite(int cameraX, int cameraY) {
		if (status == 0) {
			// Animation and position are only refreshed while status is 0, so a finished actor
			// keeps its last sprite state.
			sprite.setAnimation(animation);
			sprite.setPosition(x - cameraX + offsetX, y - cameraY);

			// update() runs on the last frame of the animation, or once the sprite reports it
			// ended, so subclasses step their state per cycle, not per tick.
			if (sprite.finished || sprite.getFrame() == sprite.getFrameCount() - 1) {
				update();
			}
		}
	}

	/**
	 * 更新行为者的状态
	 * 子类必须实现此方法
	 */
	public abstract void update();

	/**
	 * 绘制行为者
	 * 子类必须实现此方法
	 */
	public abstract void paint(Graphics g);

	/** 获取行为者的X坐标 */
	public final int getX() {
		return x;
	}

	/** 获取行为者的Y坐标 */
	public final int getY() {
		return y;
	}
}
