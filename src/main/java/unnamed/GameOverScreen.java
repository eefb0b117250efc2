/*
 * Draws a black game-over screen with a centred title, and after about ten frames enables exit and
 * blinks a prompt below it. Once exit is enabled, any key or touch restarts the scene stack with a
 * new TitleScreen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends Layer {

	private int blinkCounter;
	private boolean canExit = false;

	public final void load() {
	}

	public final void render(Graphics g) {
		Painter.resetClip(g);
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Painter.drawShadowText(g, "遊戲結束", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
				(byte) (Graphics.BOTTOM | Graphics.HCENTER), 0xffffff, 0x972C10);
		// The counter runs 0..10, so the prompt shows on values 0, 1, 5, 6 and 10; canExit turns
		// on the first time it passes 10.
		if (this.canExit && this.blinkCounter % 5 < 2) {
			Painter.drawShadowText(g, "按任意鍵退出", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20,
					(byte) (Graphics.TOP | Graphics.HCENTER), 0xffffff, 0x972C10);
		}
		this.blinkCounter++;
		if (this.blinkCounter > 10) {
			this.blinkCounter = 0;
			this.canExit = true;
		}
	}

	public final void pointerPressed(int x, int y) {
		if (x < (GameCanvas.screenWidth >> 1)) {
			keyPressed(4096);
		} else {
			keyPressed(8192);
		}
	}

	public final void keyPressed(int keyCode) {
		if (this.canExit) {
			SceneStack.restart(new TitleScreen());
		}
	}
}
