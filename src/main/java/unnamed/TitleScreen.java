/*
 * Runs the title screen: a blinking prompt phase, then a seven-entry menu moved with up/down keys
 * and chosen with confirm keys. load clears the image cache, loads the title images and starts a
 * looping tune before render draws anything. Taps become key 4096 or 8192 depending on which half
 * of the screen is touched. Confirming starts or restores a game, opens the options, help or about
 * screens, sends a platform request, or quits.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends Layer {

	private String[] imagePaths = { "/res/gamebegin/0.png", "/res/gamebegin/jx.png", "/res/gamebegin/kaishi.png", "/res/gamebegin/xx.png" };

	private String[] menuItems = { "開始遊戲", "繼續遊戲", "更多精彩", "遊戲設置", "遊戲幫助", "遊戲關於", "退出遊戲" };

	private int selectedItem;

	/**
	 * Stays true until a key arrives while GameData.paused is set. While true, render draws only
	 * the background and the blinking prompt.
	 */
	private boolean introPending = true;

	/**
	 * Cycles through 0..10 during the intro. The prompt is drawn when frameCounter % 10 is below
	 * 6, which is on counts 0–5 and 10.
	 */
	private byte frameCounter = 0;

	public TitleScreen() {
		super(new LoadingScreen((byte) 0));
	}

	public final void load() {
		ImageCache.clearCache();
		ImageCache.loadImages(imagePaths);
		ImageCache.getImage(imagePaths[2]).getHeight();
		MusicPlayer.play("/mid/0.mid", -1);
		GameData.isPlaying = true;
	}

	public final void render(Graphics g) {
		g.drawImage(ImageCache.getImage(imagePaths[0]), 0, 0, Graphics.TOP | Graphics.LEFT);
		if (introPending) {
			if (frameCounter % 10 < 6) {
				g.drawImage(ImageCache.getImage(imagePaths[1]), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 40, Graphics.HCENTER | Graphics.VCENTER);
			}
			++frameCounter;
			if (frameCounter > 10) {
				frameCounter = 0;
			} else {
				return;
			}
		} else {
			// The highlight moves down by one seventh of the menu image's height for each item. A
			// 140 px image gives 20 px steps.
			g.drawImage(ImageCache.getImage(imagePaths[3]), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 7 + selectedItem * ImageCache.getImage(imagePaths[2]).getHeight() / menuItems.length, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(ImageCache.getImage(imagePaths[2]), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final void pointerPressed(int x, int y) {
		if (x < (GameCanvas.screenWidth >> 1)) {
			keyPressed(4096);
		} else {
			keyPressed(8192);
		}
	}

	public final void keyPressed(int key) {
		// The key that ends the intro is consumed and selects nothing.
		if ((introPending) && (GameData.paused)) {
			introPending = false;
		} else {
			switch (key) {
			case 2:
			case 65536:
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = menuItems.length - 1;
				}
				break;
			case 128:
			case 131072:
				selectedItem++;
				if (selectedItem > menuItems.length - 1) {
					selectedItem = 0;
				}
				break;
			case 16:
			case 4096:
			case 32768:
				if (selectedItem == 0) {
					GameData.newGame();
					RecordStoreHelper.hasRecords("rmb");
					SceneStack.restart(new MapScene());
				} else if (selectedItem == 1) {
					// Continue acts only when the "XuanTian2" record store has records. Otherwise
					// the press does nothing.
					if (RecordStoreHelper.hasRecords("XuanTian2")) {
						RecordStoreHelper.hasRecords("rmb");
						GameData.load();
						SceneStack.restart(new MapScene());
					}
				} else if (selectedItem == 2) {
					// If the platform cannot handle the request, the exception is swallowed and
					// the menu stays.
					try {
						GameCanvas.getMidlet().platformRequest("http://www.publisher.example/wap/");
					} catch (ConnectionNotFoundException e) {
					}
				} else if (selectedItem == 3) {
					SceneStack.pushScene(new OptionsScreen());
				} else if (selectedItem == 4) {
					SceneStack.pushScene(new HelpScreen(true));
				} else if (selectedItem == 5) {
					SceneStack.pushScene(new HelpScreen(false));
				} else if (selectedItem == 6) {
					GameCanvas.quit();
				}
				break;
			}
		}
	}
}
