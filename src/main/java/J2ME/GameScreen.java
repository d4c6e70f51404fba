package J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏屏幕接口
 */
public interface GameScreen {
	/** 更新屏幕的逻辑 */
	void update();
	
	/** 绘制屏幕内容 */
	void paint(Graphics g);
	
	/** 处理键盘按键事件
	 * @param keyCode 按键代码
	 */
	void handleKey(int keyCode);
	
	/** 暂停屏幕 */
	void pause();
}
