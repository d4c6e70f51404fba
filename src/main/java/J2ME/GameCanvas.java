/*
 * Runs the frame loop for one GameScreen and forwards key presses and releases to it. run()
 * updates and repaints about every 40 ms while the canvas is shown and not paused. hideNotify sets
 * the paused flag, pauses the screen and stops the music. The pause view then waits for key -7,
 * which clears the flag and replays MusicPlayer.currentTrack. setScreen(null) only clears
 * hasScreen, which makes paint, keys and updates skip the screen.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Fonts;
import unnamed.GameMain;
import unnamed.MusicPlayer;

/**
 * 游戏主画布类
 * <p>管理游戏的主要循环和屏幕渲染。</p>
 */
public final class GameCanvas extends Canvas implements Runnable {

	/** 当前游戏屏幕 */
	private GameScreen screen;
	
	/** 是否有可用的游戏屏幕 */
	private boolean hasScreen;
	
	/** 画布是否处于暂停状态 */
	private volatile boolean paused = false;
	
	/** 画布是否正在运行 */
	private boolean running = true;
	
	/** 帧延迟时间（毫秒） */
	private static long frameDelay = 40L;
	
	/** 帧开始时间 */
	private static long frameStart;
	
	/** 帧消耗时间 */
	private static long elapsed;
	
	/**
	 * 构造函数
	 * <p>设置画布为全屏模式</p>
	 */
	public GameCanvas() {
		setFullScreenMode(true);
	}

	/**
	 * 设置当前游戏屏幕
	 * @param screen 要显示的游戏屏幕
	 */
	public final synchronized void setScreen(GameScreen screen) {
		if (screen != null) {
			this.screen = screen;
			hasScreen = true;
		} else {
			hasScreen = false;
		}
	}

	/**
	 * 绘制游戏画面
	 * @param g 图形上下文
	 */
	protected final void paint(Graphics g) {
		if (!hasScreen) {
			return;
		}

		g.setFont(Fonts.font);

		if (paused) {
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			g.setColor(0xffffff);
			// Anchor 17 is TOP|HCENTER, so the label is centred on x 160.
			g.drawString("暂停", 160, 90, 17);
			// Anchor 40 is BOTTOM|RIGHT, which puts this label in the bottom-right corner of the
			// 320 by 240 fill.
			g.drawString("返回", 320, 240, 40);
		} else {
			screen.paint(g);
		}
	}

	/**
	 * 处理按键事件
	 * @param keyCode 按键代码
	 */
	protected final void keyPressed(int keyCode) {
		if (!hasScreen) {
			return;
		}

		if (!paused) {
			screen.handleKey(keyCode);
		} else if (keyCode == -7) {
			paused = false;
                        GameMain.instance.music.playTrack(MusicPlayer.currentTrack);
		}
	}

	/**
	 * 处理按键释放事件
	 * @param keyCode 按键代码
	 */
	protected final void keyReleased(int keyCode) {
		if (hasScreen && !paused) {
			// Every release reaches the screen as the same code 1000, so the screen cannot tell
			// which key was let go.
			screen.handleKey(1000);
		}
	}

	/**
	 * 实现Runnable接口，处理游戏主循环
	 */
	public final void run() {
		while (running) {
			if (!paused) {
				frameStart = System.currentTimeMillis();

				if (isShown()) {
					if (hasScreen && !paused) {
						screen.update();
					}
					repaint();
					serviceRepaints();
				}

				try {
					// Sleeps only what is left of the 40 ms frame: 15 ms of work gives a 25 ms
					// sleep. A negative elapsed value or a frame of 40 ms or more skips the sleep.
					if ((elapsed = System.currentTimeMillis() - frameStart) >= 0L && elapsed < frameDelay) {
						Thread.sleep(frameDelay - elapsed);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 当画布隐藏时的回调
	 */
	protected final void hideNotify() {
		paused = true;

		if (hasScreen) {
			screen.pause();
                        GameMain.instance.music.stopTrack();
		}
	}

	/**
	 * 当画布显示时的回调
	 */
	protected final void showNotify() {
	}
}
