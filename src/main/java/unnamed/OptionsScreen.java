/*
 * Shows a music on/off choice on a framed panel and applies the chosen setting. The constructor
 * preselects the row that matches GameData.musicOn, and render places the cursor on selectedIndex.
 * pointerPressed turns taps into the same key codes that keyPressed handles, so touch and keys
 * share one path. Confirming on row 0 resumes music at volume 50 and row 1 pauses it. Both the
 * confirm keys and key 8192 end with SceneStack.pushScene(null).
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Layer {
	private String[] frameImagePaths = { "/res/frame.png", "/res/drawsystem/music.png", "/res/drawsystem/kai.png", "/res/drawsystem/guan.png" };

	private ArrowIndicator cursor;

	private ConfirmButton[] buttons;

	/**
	 * Row 0 is "on" and row 1 is "off". keyPressed wraps the value, so it stays within 0..1.
	 */
	private int selectedIndex;

	public OptionsScreen() {
		ImageCache.loadImages(frameImagePaths);
		cursor = new ArrowIndicator(10, 10);
		buttons = new ConfirmButton[2];
		buttons[0] = new ConfirmButton(1);
		buttons[1] = new ConfirmButton(3);
		if (!GameData.musicOn) {
			selectedIndex = 1;
		}
	}

	/**
	 * Draws the music option frame with its "on" and "off" choices, the cursor
	 * and the two buttons.
	 */
	public final void render(Graphics g) {
		int x = GameCanvas.screenWidth / 2;
		int y = GameCanvas.screenHeight - 120;
		Painter.drawNineSlice(g, ImageCache.getImage(frameImagePaths[0]), GameCanvas.screenWidth / 2, y, 128, 160, Graphics.HCENTER | Graphics.VCENTER);
		int rowGap = 20;
		Painter.resetClip(g);
		// music label, then the "on" and "off" choices
		g.drawImage(ImageCache.getImage(frameImagePaths[1]), x, y - rowGap * 3 / 2, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < 2; ++i) {
			g.drawImage(ImageCache.getImage(frameImagePaths[i + 2]), x, y - rowGap / 2 + i * rowGap, Graphics.HCENTER | Graphics.TOP);
		}
		// Choice rows sit at y - rowGap/2 + i*rowGap. With rowGap 20 that is y-10 and y+10, and the
		// cursor follows the same formula.
		cursor.setPosition(x - rowGap - 16, y - rowGap / 2 + selectedIndex * rowGap);
		cursor.draw(g, 3);
		for (int i = 0; i < 2; ++i) {
			// The left button sits at x-58 and the right one at x+28 (x + 64 - 36), both 60 px
			// below the panel centre.
			buttons[i].launch(i == 0 ? x - 58 : x + 64 - 36, y + 60);
			buttons[i].draw(g);
		}
	}

	public final void pointerPressed(int x, int y) {
		boolean confirm = false;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; ++i) {
				if (buttons[i] != null) {
					// Image index 0 or 1 acts as confirm (key 4096), and 2 or 3 sends key 8192.
					// Setting confirm records that a button handled the tap.
					if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 0 || buttons[i].imageIndex == 1)) {
						keyPressed(4096);
						confirm = true;
					} else if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 2 || buttons[i].imageIndex == 3)) {
						keyPressed(8192);
						confirm = true;
					}
				}
			}
		}
		// A tap that hits no button falls back to screen halves: the left half confirms and the
		// right half sends 8192.
		if (!confirm) {
			if (x < (GameCanvas.screenWidth >> 1)) {
				keyPressed(4096);
			} else {
				keyPressed(8192);
			}
		}
	}

	public final void keyPressed(int key) {
		switch (key) {
		case 2:
		case 65536:
			// Up keys wrap, so from row 0 the cursor moves to row 1; down keys wrap the other way.
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 1;
			}
			break;
		case 128:
		case 131072:
			selectedIndex++;
			if (selectedIndex > 1) {
				selectedIndex = 0;
			}
			break;
		case 16:
		case 4096:
		case 32768:
			if (selectedIndex == 0) {
				MusicPlayer.resume();
				MusicPlayer.setVolume(50);
				GameData.musicOn = true;
			} else if (selectedIndex == 1) {
				MusicPlayer.pause();
				GameData.musicOn = false;
			}
			SceneStack.pushScene(null);
			break;
		case 8192:
			SceneStack.pushScene(null);
			break;
		}
	}
}
