package unnamed;

import javax.microedition.midlet.MIDlet;

import engineModule.GameCanvas;
import engineModule.MainMIDlet;

/**
 * Does what MainMIDlet does once the splash has passed: opens the game canvas with IntroScreen
 * (the music prompt). The tests begin here, behind the licence check.
 */
public final class TestMIDlet extends MIDlet {

	static volatile GameCanvas canvas;

	static MainMIDlet game;

	protected void startApp() {
		game = new MainMIDlet();
		GameCanvas c = new GameCanvas(game, new IntroScreen());
		c.showNotify();
		canvas = c;
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {}
}
