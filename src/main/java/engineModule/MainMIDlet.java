/*
 * Entry point: the first startApp builds the GameCanvas with a SplashScene, later calls resume it
 * through showNotify, and pauseApp stops its frame timer through hideNotify.
 */
package engineModule;

import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
    
	protected final void destroyApp(boolean unconditional) {}

    protected final void pauseApp() {
        canvas.hideNotify();
    }

    protected final void startApp() {
		/*
		 * 当进入此方法时，MIDlet处于ACTIVE状态
		 * 
		 * 如果canvas未初始化，说明程序开始，设置当前画布为GameCanvas
		 * 否则程序返回，调用canvas.showNotify()函数
		 */
		if(canvas == null) {
            canvas = new GameCanvas(this, new SplashScene(this));
        } else {
            canvas.showNotify();
        }
    }

    private GameCanvas canvas;
}
