package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * First screen, asking whether to play music. Either answer leaves through openNextScreen.
 */
public final class SoundPromptScreen extends Layer
{
	public SoundPromptScreen()
	{
	}

	/**
	 * Renders a sound prompt screen asking the user if they want to enable
	 * music. Draws "Yes" and "No" options at the bottom corners.
	 *
	 * @param graphics Graphics context used for rendering
	 */

	public final void render( Graphics graphics)
	{
		// Black background
		graphics.setColor( 0x000000);
		graphics.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Prompt text in white
		graphics.setColor( 0xFFFFFF);
		graphics.drawString
			(
				"是否開啟音樂?",
				GameCanvas.screenWidth / 2,
				GameCanvas.screenHeight / 2,
				Graphics.TOP | Graphics.HCENTER
			);

		// "Yes" button at bottom-left
		graphics.drawString
			(
				"是",
				10,
				GameCanvas.screenHeight - 5,
				Graphics.BOTTOM | Graphics.LEFT
			);

		// "No" button at bottom-right
		graphics.drawString
			(
				"否",
				GameCanvas.screenWidth - 10,
				GameCanvas.screenHeight - 5,
				Graphics.BOTTOM | Graphics.RIGHT
			);
	}

	/**
	 * Handles pointer press events on "Yes" or "No".
	 *
	 * @param pointerX X-coordinate of the press
	 * @param pointerY Y-coordinate of the press
	 */

	public final void pointerPressed(final int pointerX, final int pointerY)
	{
		// Determine which option was pressed
		if (pointerX < GameCanvas.screenWidth >> 1)
		{
			// Simulate pressing the "Yes" key
			this.keyPressed( 4096);
		}
		else
		{
			// Simulate pressing the "No" key
			this.keyPressed( 8192);
		}
	}

	/**
	 * Handles key events: enables music if "Yes" is pressed,
	 * disables it otherwise. Also transitions to the title screen.
	 *
	 * @param key Key code
	 */
	public final void keyPressed(final int key)
	{
		// pointerPressed maps the left half of the screen to 4096 and the right half to 8192.
		// Codes 16, 4096 and 32768 answer yes and 8192 answers no; any other key is ignored and
		// the prompt stays.
		switch (key)
		{
			// "Yes" key
			case 16:
			case 4096:
			case 32768:
				// Start background music on loop
				MusicPlayer.play( "/res/mid/0.mid", -1);
				// Enable sound
				GameData.musicOn = true;

				MusicPlayer.setVolume( 50);
				openNextScreen();
				return;

			// "No" key
			case 8192:
				GameData.musicOn = false;
				MusicPlayer.pause();
				openNextScreen();
				return;
		}
	}

	private static void openNextScreen()
	{
		// Both answers end here, restarting the scene stack with a new TitleScreen.
		SceneStack.restart( new TitleScreen());
	}
}
