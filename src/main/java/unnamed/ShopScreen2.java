/*
 * Runs a shop list whose entries are bought through repeated paid connections. The constructor
 * picks which itemTable rows to list through itemIds. render switches between the scrolling list,
 * a purchase prompt and a connection result, and keyPressed moves between these three modes
 * through the confirming and resultShown flags. The second confirm starts a LoaderThread.
 * keyPressed then reads GameState.connectStatus, counts successes in GameData.unlockFlags, and
 * grants the item once enough have succeeded. Closing happens in stages: key 8192 sets stage, then
 * update waits for the buttons and the banner scroll before it releases the images and leaves.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen2 extends Layer {

	private String[] shopImagePaths = { "/res/alluse/bigframe.png", "/res/alluse/num1.png", "/res/drawshop/item0.png", "/res/drawshop/item1.png", "/res/drawshop/item2.png", "/res/alluse/yes.png", "/res/alluse/no.png", "/res/alluse/money.png", "/res/alluse/shuom.png", "/res/drawshop/have.png", "/res/drawshop/buy.png", "/res/drawshop/sell.png" };

	private String[] cityImagePaths = { "/res/shopcity/1.png" };

	private String[] infoImagePaths = { "/res/shopcity/2.png", "/res/alluse/shuom.png" };

	private ConfirmButton[] buttons;

	private ArrowIndicator[] arrows;

	/**
	 * current selected description
	 */
	private String description;

	/**
	 * Cursor row within the visible window, 0..visibleRows-1. selectedIndex combines it with
	 * scrollOffset.
	 */
	private short selectedRow;

	private byte visibleRows = 4;

	/**
	 * Index of the first entry shown. When the list is longer than the window, keyPressed clamps
	 * it to 0..rows.length - visibleRows.
	 */
	private byte scrollOffset = 0;

	private boolean enabled = true;

	/**
	 * The columns are name, description, the number of successful connections needed, and the
	 * unlockFlags slot that the confirm check reads. The slot is "-1" for rows with no feature
	 * flag, and those rows always reach the prompt.
	 */
	private String[][] itemTable = { { "購買金錢", "獲得遊戲幣10000.", "2", "-1" }, { "等級提升", "人物等級提升5級.", "2", "-1" }, { "購買芯片", "獲得100個芯片.", "2", "-1" }, { "機能解限", "角色1級即可習得機能.", "2", String.valueOf(0) }, { "金錢三倍", "開啟戰鬥獲得金錢提高三倍.", "2", String.valueOf(1) }, { "經驗三倍", "開啟戰鬥獲得經驗提高三倍.", "2", String.valueOf(2) }, { "戰鬥恢復", "開啟戰鬥後能量全滿.", "2", String.valueOf(3) }, { "戰鬥掉寶", "開啟戰鬥勝利後必掉物品.", "2", String.valueOf(4) }, { "本戰勝利", "本條戰鬥立刻勝利.", "2", "-1" }, { "加速逃跑", "開啟快速逃跑.", "2", String.valueOf(5) }, { "豪華禮包", "金錢+經驗三倍,燃料無消耗,芯片50個", "6", String.valueOf(6) }, };

	/**
	 * Parts of the prompt shown before an item is bought.
	 */
	private String[] promptTexts = { "需連接", "次,10元新臺幣/次,是否連接?" };

	/**
	 * Maps list positions to itemTable rows. Row 8 is left out here and appears only in the locked
	 * set.
	 */
	private byte[] itemIds = { 0, 1, 2, 3, 4, 5, 6, 7, 9, 10 };

	/**
	 * Set to 2 when the screen starts closing.
	 */
	private byte stage;

	private boolean exitReady;
	private boolean resultShown;
	private boolean confirming;
	private boolean purchaseDone = false;
	private ScrollBanner gameState;
	private String[][] rows;

	public ShopScreen2(ScrollBanner gameState) {
		this.gameState = gameState;
		// Under GameSession.locked the list becomes a six-entry subset that starts with row 8.
		if (GameSession.locked) {
			itemIds = new byte[] { 8, 4, 5, 7, 9, 10 };
		}
		if (enabled) {
			rows = new String[itemIds.length][];
			for (int i = 0; i < rows.length; ++i) {
				rows[i] = itemTable[itemIds[i]];
			}
		}
		updateDescription();
		ImageCache.loadImages(shopImagePaths);
		ImageCache.loadImages(cityImagePaths);
		ImageCache.loadImages(infoImagePaths);
		buttons = new ConfirmButton[2];
		buttons[0] = new ConfirmButton(1, (byte) 1);
		buttons[1] = new ConfirmButton(3, (byte) 0);
		buttons[0].launch(8, GameCanvas.screenHeight - 120);
		buttons[1].launch(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 120);
		if (arrows == null) {
			arrows = new ArrowIndicator[2];
			arrows[0] = new ArrowIndicator(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);
			arrows[1] = new ArrowIndicator(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
		}
		GameState.screen = 9;
	}

	private void updateDescription() {
		if (enabled) {
			// The lookup goes through itemIds so the text follows the list order, not the table
			// order.
			description = itemTable[itemIds[selectedIndex()]][1];
		}
	}

	/**
	 * Draws the menu frame, background image.
	 * 
	 */
	public final void render(Graphics g) {
		gameState.render(g);
		// City
		g.setClip(21, 0, gameState.railWidth, GameCanvas.screenHeight);
		// The y expression cancels to 7. Anchor 0x11 is HCENTER | TOP.
		g.drawImage(ImageCache.getImage(cityImagePaths[0]), GameCanvas.screenWidth / 2 + 2, GameCanvas.screenHeight / 2 + 2 - GameCanvas.screenHeight / 2 + 5, 0x11);
		Painter.setClipRect(g, 0, 0, gameState.railWidth, GameCanvas.screenHeight);

		if (resultShown) {
			if (enabled) {
				String st = "請稍等...";
				// While connectStatus is still 0, the default waiting text stays on screen.
				switch (GameState.connectStatus) {
				case -1:
					st = "已開啟功能.";
					break;
				case 1:
					st = "連接失敗.\n按任意鍵返回.";
					break;
				case 2:
					// Progress is kept in unlockFlags at the list position. Once the counter has
					// reached its last step (5 for row 10, 1 otherwise), the text shows the
					// description; otherwise it shows how many connections are still needed.
					if (itemIds[selectedIndex()] == 10 && GameData.unlockFlags[selectedIndex()] == 5 || itemIds[selectedIndex()] != 10 && GameData.unlockFlags[selectedIndex()] == 1) {
						st = "連接成功.\n" + itemTable[itemIds[selectedIndex()]][1] + (itemIds[selectedIndex()] == 8 ? "\n請保存遊戲." : "") + "\n" + "按任意鍵返回.";
					} else {
						// Remaining = required - counter - 1, because keyPressed raises the
						// counter only after this result is dismissed. For a row that needs 2 with
						// a counter of 0, this shows 1.
						st = "連接成功.\n" + "還需連接" +
								(Byte.parseByte(itemTable[itemIds[selectedIndex()]][2]) - GameData.unlockFlags[selectedIndex()] - 1) + "次." + "\n" + "按任意鍵返回.";
					}
					break;
				default:
					break;
				}
				Painter.drawBackdrop(g, 21, GameCanvas.screenHeight / 2 - 92, gameState.railWidth - 17, 130);
				Painter.drawWrappedText(g, 40, 94, GameCanvas.screenWidth - 10, 80, 0xFFFFFF, 0xFFFFFF, st);
			}
		} else if (confirming || purchaseDone) {
			// The prompt includes the required connection count. For counts other than 1 it also
			// adds how many connections have been made so far.
			String promptText1 = promptTexts[0] + itemTable[itemIds[selectedIndex()]][2] + promptTexts[1];
			if (Byte.parseByte(itemTable[itemIds[selectedIndex()]][2]) != 1) {
				promptText1 += "已連接" + GameData.unlockFlags[selectedIndex()] + "次.";
			}
			Painter.drawBackdrop(g, 21, GameCanvas.screenHeight / 2 - 92, gameState.railWidth - 17, 130);
			Painter.drawWrappedText(g, 27, 84, GameCanvas.screenWidth - 25, 80, 0xFFFFFF, 0xFFFFFF, promptText1);
		} else {
			drawItemList(g);
			g.setClip(0, 0, gameState.railWidth, GameCanvas.screenHeight);
			// Description of item
			Painter.drawTypewriterText(g, 27, GameCanvas.screenHeight / 2 + 15, GameCanvas.screenWidth - 25, 60, 0xFFFFFF, 0xFFFFFF, description);
		}
		drawButtons(g);
	}

	private void drawItemList(Graphics g) {
		int xr = GameCanvas.screenWidth / 2;
		int fsHeight = 20;
		// The y expression cancels to 37. The lower panel below uses the same pattern.
		Painter.drawBackdrop(g, 21, GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55 - 18, gameState.railWidth - 17, 97);
		Painter.drawRuleLines(g, 21, GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55 - 19, gameState.railWidth - 17, 20, 40, 0x848EA4, 0xA1A3B9);
		g.drawImage(ImageCache.getImage(infoImagePaths[0]), 61, GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55 - 19, 3);
		Painter.drawBackdrop(g, 21, GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55 + 110, gameState.railWidth - 17, 97);
		Painter.drawRuleLines(g, 21, GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55 + 109, gameState.railWidth - 17, 20, 40, 0x848EA4, 0xA1A3B9);
		g.drawImage(ImageCache.getImage(infoImagePaths[1]), 61, GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55 + 109, 3);
		g.setColor(0x0FFFFF);
		// Each visible row is 20 px below the previous one. Entry j = scrollOffset + i is skipped
		// when it is past the end of rows.
		for (int i = 0; i < visibleRows; ++i) {
			g.setClip(0, 0, gameState.railWidth, GameCanvas.screenHeight);
			int yc = (i % visibleRows) * fsHeight;
			// draw list
			int j = scrollOffset + i;
			if (rows.length != 0 && j < rows.length && rows[j] != null) {
				int flags = 20;
				if (enabled) {
					// 17 is TOP | HCENTER and 20 is TOP | LEFT.
					flags = 17;
				}
				g.drawString(rows[j][0], xr + 2, 32 + yc + fsHeight - 5, flags);
			}
		}
		int px = 0;
		if (enabled) {
			px = -30;
		}
		// arrows[0] serves as both the list cursor and, further down, the scroll-down marker, so
		// it is repositioned before each draw.
		arrows[0].setPosition(xr - 16 + px, 49 + selectedRow * fsHeight);
		arrows[0].draw(g, 3);
		// Scroll markers appear only when the list is longer than the window. The lower one shows
		// while entries remain below the cursor, and the upper one while the cursor is past the
		// first entry.
		if (visibleRows < rows.length) {
			int ax = GameCanvas.screenHeight / 2 - 10;
			int ay = GameCanvas.screenWidth - 40;
			if (scrollOffset + selectedRow < rows.length - 1) {
				arrows[0].setPosition(ay, ax);
				arrows[0].draw(g, 1);
			}
			if (selectedRow + scrollOffset > 0) {
				arrows[1].setPosition(ay, ax - 16);
				arrows[1].draw(g, 0);
			}
		}
	}

	private void drawButtons(Graphics g) {
		for (int i = 0; i < 2; ++i) {
			buttons[i].drawAndStep(g);
		}
	}

	/**
	 * @return the currently selected menu item index.
	 */
	private int selectedIndex() {
		int index;
		// An overflowing position wraps back by rows.length, and the result is floored at 0.
		// Example: scrollOffset 6 and selectedRow 3 with 10 rows give 1+6+3 = 10, which is not
		// above 10, so the method returns 9.
		if ((index = 1 + scrollOffset + selectedRow) > rows.length) {
			index -= rows.length;
		}
		if (index - 1 < 0) {
			index = 1;
		}
		return index - 1;
	}

	public final void pointerPressed(int x, int y) {
		if (buttons != null) {
			for (int i = 0; i < buttons.length; ++i) {
				if (buttons[i] != null) {
					if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 0 || buttons[i].imageIndex == 1)) {
						keyPressed(4096);
					} else if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 2 || buttons[i].imageIndex == 3)) {
						keyPressed(8192);
					}
				}
			}
		}
		// Arrow taps map to keys 65536, 131072, 262144 or 524288 by direction. keyPressed handles
		// only the first two.
		for (byte i = 0; i < arrows.length; ++i) {
			if (arrows[i].contains(x, y)) {
				if (arrows[i].getDirection() == 0) {
					keyPressed(65536);
				} else if (arrows[i].getDirection() == 1) {
					keyPressed(131072);
				} else if (arrows[i].getDirection() == 2) {
					keyPressed(262144);
				} else if (arrows[i].getDirection() == 3) {
					keyPressed(524288);
				}
			}
		}
	}

	public final void keyPressed(int key) {
		// In result mode, keys are ignored while connectStatus is 0. After that, any key closes
		// both the result and the prompt.
		if (resultShown) {
			if (GameState.connectStatus != 0) {
				resultShown = false;
				confirming = false;
				if (GameState.connectStatus == 2) {// 成功完成交易
					// 判斷功能是否已解限 若無繼續
					if (itemIds[selectedIndex()] == 10 && GameData.unlockFlags[selectedIndex()] < 5 || itemIds[selectedIndex()] != 10 && GameData.unlockFlags[selectedIndex()] < 1) {
						GameData.unlockFlags[selectedIndex()]++;
						purchaseDone = true;
					} else {// 已解限
						purchaseDone = false;
						GameData.unlockFlags[selectedIndex()] = 0;
						switch (itemIds[selectedIndex()]) {
						case 0:
							GameData.addMoney(10000);
							break;
						case 1:
							GameData.setLevel(GameData.getLevel() + 5);
							break;
						case 2:
							GameData.addEnergy(100);
							break;
						case 3:
							GameData.unlockFlags[0] = 1;
							break;
						case 4:
							GameData.unlockFlags[1] = 1;
							break;
						case 5:
							GameData.unlockFlags[2] = 1;
							break;
						case 6:
							GameData.unlockFlags[3] = 1;
							break;
						case 7:
							GameData.unlockFlags[4] = 1;
							break;
						case 8:
							GameSession.ready = true;
							break;
						case 9:
							GameData.unlockFlags[5] = 1;
							break;
						case 10:
							GameData.unlockFlags[1] = 1;
							GameData.unlockFlags[2] = 1;
							GameData.unlockFlags[7] = 1;
							GameData.unlockFlags[6] = 1;
							GameData.unlockFlags[9] = 0;
							GameData.addEnergy(50);
							GameData.addFuel(GameData.calcMaxFuel());
							break;
						}
					}
					// Saved after every successful connection, whether that connection raised a
					// counter or granted the item.
					GameData.saveUnlockFlags();
				}
				// Resetting the status to 0 makes the next result start in the waiting state.
				GameState.connectStatus = 0;
			}
		} else {
			switch (key) {
			case 2:
			case 65536:
				if (!confirming && rows != null) {
					int old = selectedIndex();
					selectedRow--;
					if (selectedRow < 0) {
						// Moving above the first visible row scrolls the list instead. At the top
						// of the list nothing changes.
						selectedRow = 0;// scroll the list up instead
						scrollOffset--;
						if (scrollOffset < 0) {// Prevent the index from
							// reaching minus values
							scrollOffset = 0;
						}
					}
					if (selectedIndex() != old) {
						updateDescription();
					}
				}
				break;
			case 128:
			case 131072:
				if (!confirming && rows != null) {
					int old = selectedIndex();
					selectedRow++;
					// The row is clamped to the list first, so a list shorter than the window
					// stops at its last entry.
					if (selectedRow > rows.length - 1) {
						selectedRow = (short) (rows.length - 1);
					}
					// At the bottom of the window the list scrolls, capped so the last entry stays
					// on the bottom row. For example, 10 entries and 4 rows allow scrollOffset up
					// to 6.
					if (selectedRow > visibleRows - 1) {// Menu scrolling happens
						selectedRow = (short) (visibleRows - 1);
						scrollOffset++;
						if (scrollOffset > (rows.length - 1) - selectedRow) {
							scrollOffset = (byte) (rows.length - 1 - selectedRow);
							if (rows.length == 0) {
								scrollOffset = 0;
							}
						}
					}
					if (selectedRow < 0) {
						selectedRow = 0;// Minus values cause exceptions
					}
					if (selectedIndex() != old) {
						updateDescription();
					}
				}
				break;
			case 16:
			case 4096:
			case 32768:
				if (enabled) {
					if (!confirming) {
						// 判斷功能是否已解限 若無進入這裡
						boolean unlocked = (Byte.parseByte(itemTable[itemIds[selectedIndex()]][3]) == -1 || GameData.unlockFlags[Byte.parseByte(itemTable[itemIds[selectedIndex()]][3])] != 1);
						if (unlocked) {
							confirming = true;
						} else {// 已解限
							resultShown = true;
							GameState.connectStatus = -1;
						}
					} else {// 詢問確定購買 進入這裡
						// The second confirm switches to result mode and starts the connection.
						// render shows the waiting text until connectStatus changes.
						resultShown = true;
						new LoaderThread().start();
					}
				}
				break;
			case 8192:
				if (enabled) {
					if (confirming) {
						confirming = false;
					} else if (stage != 2 && GameState.screen == 6 && gameState.scrollState == 3) {
						stage = 2;
					}
				}
				break;
			}
		}
		System.out.println(selectedIndex());
	}

	public final void update() {
		if (stage == 2) {
			if (!exitReady) {
				// Every button not yet at phase 0 is set to phase 2. The next loop then checks
				// whether all buttons are at phase 0.
				for (int i = 0; i < buttons.length; ++i) {
					if (buttons[i].phase != 0) {
						buttons[i].phase = 2;
					}
				}
				for (int i = 0; i < buttons.length; ++i) {
					if (buttons[i].phase != 0) {
						break;
					} else if (i == buttons.length - 1) {
						// Once every button is at phase 0, the banner's scrollState is set to 2,
						// and the else branch waits for it to become 0.
						exitReady = true;
						gameState.scrollState = 2;
					}
				}
			} else {
				if (gameState.scrollState == 0) {
					// This branch runs once the banner's scrollState reaches 0. The images are
					// released before the two SceneStack.pushScene(null) calls.
					ImageCache.releaseImages(shopImagePaths);
					ImageCache.releaseImages(cityImagePaths);
					ImageCache.releaseImages(infoImagePaths);
					SceneStack.pushScene(null);
					SceneStack.pushScene(null);
					GameState.screen = 7;
				}
			}
		}
	}
}
