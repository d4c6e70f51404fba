/*
 * Starts the game. The first startApp call gets the Display and builds GameMain, and later calls
 * resume the existing canvas. pauseApp forwards to the canvas's hide handler, and any exception
 * during start ends the MIDlet.
 */
package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;

/**
 * J2ME 应用程序的主入口类
 */
public class MyMIDlet extends MIDlet  {
    
    // 显示屏对象
    public Display m_display;

    /**
     * 启动应用程序。
     * <p> 首次启动时创建游戏主类，之后恢复游戏画布</p>
     */
    protected void startApp() {
        try {
            if (m_display == null) {
                // 获取显示屏对象
                m_display = Display.getDisplay(this);
                
                // 初始化游戏主类
                new GameMain(this);
                // This method does not call setCurrent on the first start; a non-null m_display
                // marks later calls as resumes.
                return;
            }
            
            // 恢复暂停的游戏
            GameMain.instance.canvas.showNotify();
            m_display.setCurrent(GameMain.instance.canvas);
        } catch (Exception e) {
            // 发生异常，退出应用程序
            destroyApp(false);
            // After destroyApp, this tells the platform that the MIDlet has ended itself.
            notifyDestroyed();
        }
    }

    /**
     * 暂停应用程序。
     * <p> 暂停游戏画布</p>
     */
    protected void pauseApp() {
        // 如果游戏画布存在，则暂停
        if (GameMain.instance.canvas != null) {
            GameMain.instance.canvas.hideNotify();
        }
    }

    /**
     * 销毁应用程序。
     * <p> 此方法为空实现</p>
     * @param unconditional 是否无条件退出
     */
    protected void destroyApp(boolean unconditional) {
        // 空实现
    }
}
