/*
 * Shows the system menu: a panel drops from above the screen to its middle, with a list of
 * options, an arrow, and an exit sub menu for the title screen or quitting. render advances the
 * drop and draws either the option list or the sub menu, depending on exitMenuOpen. keyPressed
 * moves the arrow and acts on the chosen option, and pointerPressed turns touches into the same
 * key codes. Options are chosen by the value in index, not by position, so the shorter list used
 * when GameSession.locked is set still opens the right screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * 系統選單 (System Menu)
 *
 * 功能：
 *   1. 顯示系統選項（記錄 / 音樂 / 說明 / 離開）
 *   2. 出場動畫（選單由上方落下）
 *   3. 顯示子選單（回主選單 / 離開遊戲）
 *   4. 支援鍵盤與觸控操作
 */
public final class SystemMenu extends Layer {

    /** 系統選單所有圖像資源 */
    private String iconpaths[] = {
            "/res/drawsystem/bg.png",
            "/res/drawsystem/record.png",
            "/res/drawsystem/music.png",
            "/res/drawsystem/help.png",
            "/res/alluse/exit.png"
    };

    /** 選取箭頭 */
    private ArrowIndicator sel;

    /** iconpaths 索引陣列（選單顯示哪些圖） */
    private byte index[];

    /** 選單中心的 Y 位置 */
    private int fixedy;

    /** 選單中心的 X 位置 */
    private int fixedx;

    /** 目前選取的主選單項目 */
    private int selectedIndex;

    /** true 時顯示子選單（回主選單 / 離開遊戲） */
    private boolean exitMenuOpen;

    /** 兩個觸控按鈕 */
    private ConfirmButton[] buttons;

    /** 落下動畫是否完成 */
    private boolean dropped;

    /** 落下動畫速度 */
    private int scrollPanelSpeed;

    /** 子選單 icon（回主選單 / 離開遊戲） */
    private String exitIconPaths[];

    /** 子選單游標位置 */
    private byte exitIndex;

    /** 側邊面板 */
    private SidePanel decoration;

    public SystemMenu() {
        exitIconPaths = (new String[]{
                "/res/drawsystem/tomenu.png",
                "/res/drawsystem/exit.png"
        });
        // exitIndex is reset only here, so reopening the exit sub menu keeps the previous choice.
        exitIndex = 0;

        // Both icon sets are loaded up front and released only when 8192 closes the menu from its
        // main list.
        ImageCache.loadImages(iconpaths);
        ImageCache.loadImages(exitIconPaths);

        fixedx = (GameCanvas.screenWidth / 2) + 50;
        // fixedy starts half a screen above the top, so the panel enters from above; fixedx sits
        // 50 pixels right of centre.
        fixedy = -GameCanvas.screenHeight / 2;
        scrollPanelSpeed = 0;
        sel = new ArrowIndicator(10, 10);
        exitMenuOpen = false;
        // Values are positions in iconpaths: 1 record, 2 music, 3 help, 4 exit.
        byte index[] = {1, 2, 3, 4};
        this.index = index;
        dropped = false;
        buttons = new ConfirmButton[2];
        buttons[0] = new ConfirmButton(1, (byte) 1);
        buttons[1] = new ConfirmButton(3, (byte) 0);

        // Buttons are launched from the starting fixedy, above the screen, with buttons[0] at
        // fixedx - 78 and buttons[1] at fixedx + 54.
        for (int j = 0; j < buttons.length; j++) {
            buttons[j].launch((j == 0 ? fixedx - 68 : fixedx + 64) - 10, fixedy);
        }

        // 受限模式下只顯示音樂與說明
        if (GameSession.locked) {
            // selectedIndex indexes this array, so wrapping follows its length, which is 2 here.
            this.index = (new byte[]{2, 3});
        }

        decoration = new SidePanel((byte) 1);
        decoration.scrolly = 62;
    }

    /**
     * 畫面繪製（含動畫）
     */
    public final void render(Graphics g) {

        // ------------------------------
        // 落下動畫
        // ------------------------------
        if (!dropped) {
            // The drop speeds up by 10 each frame. With a 320-pixel-high screen, fixedy goes -160,
            // -150, -130, -100, -60, -10, 50, 120, then 200, which is clamped to 162. On the tenth
            // frame it is over 160, so it snaps to 160 and dropped is set.
            if (fixedy > GameCanvas.screenHeight / 2) {
                fixedy = GameCanvas.screenHeight / 2;
                dropped = true;
                scrollPanelSpeed = 0;
            } else {
                fixedy += scrollPanelSpeed;
                scrollPanelSpeed += 10;
                if (fixedy > GameCanvas.screenHeight / 2) {
                    fixedy = (GameCanvas.screenHeight / 2) + 2;
                }
            }
        }

        // 設定側邊面板位置
        decoration.setPosition(
                fixedx - (decoration.getWidth() / 2) - 30,
                fixedy - (decoration.scrolly) - 30
        );

        // 畫背景選單框
        Painter.resetClip(g);
        // The background, side panel and icons are all placed from fixedx and fixedy, so they fall
        // together during the drop.
        g.drawImage(ImageCache.getImage(iconpaths[0]), fixedx, fixedy + 5, Graphics.HCENTER | Graphics.VCENTER);
        // fillX, fillBottom and fill are set on every render before decoration.render, so they
        // follow the current fixedy.
        decoration.fillX = fixedx - decoration.getWidth() / 2 - 17;
        decoration.fillBottom = fixedy;
        decoration.fill = true;
        decoration.render(g);
        Painter.resetClip(g);

        // ------------------------------
        // Sub Menu（回主選單 / 離開遊戲）
        // ------------------------------
        if (exitMenuOpen) {
            Painter.resetClip(g);
            g.setColor(0xffffff);
            int i;

            // Sub menu rows start at fixedy - 10, 18 pixels apart, and the arrow sits 46 pixels
            // left of centre; exitIndex 1 puts it at fixedy + 8.
            for (i = 0; i < exitIconPaths.length; i++) {
                g.drawImage(ImageCache.getImage(exitIconPaths[i]), fixedx, ((fixedy + 20) - 30) + i * 18, Graphics.HCENTER | Graphics.TOP);
            }

            sel.setPosition(fixedx - 30 - 16, (fixedy + 20 - 30) + exitIndex * 18);
            sel.draw(g, 3);

        }else {
            int i;
            // Main list rows start at fixedy - 30, 18 pixels apart; with selectedIndex 2 the arrow
            // is at fixedy + 6, level with the third icon. In locked mode only two rows are drawn.
            for (i = 0; i < index.length; i++) {
                g.drawImage(ImageCache.getImage(iconpaths[index[i]]), fixedx, (fixedy - 30) + i * 18, Graphics.HCENTER | Graphics.TOP);
            }
            sel.setPosition((fixedx - 20 - 16), (fixedy - 30) + selectedIndex * 18);
            sel.draw(g, 3);
        }

        // 顯示觸控按鈕
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].drawAndStep(g);
        }
    }

    /**
     * 觸控處理
     */
    public final void pointerPressed(int x, int y) {
        boolean flag = false;

        // 觸控按鈕處理
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null) {
                    // Every button containing the point sends its key, so a point inside both
                    // sends two. imageIndex 0 or 1 sends 4096, and 2 or 3 sends 8192. A button
                    // with any other imageIndex counts as no hit.
                    if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 0 || buttons[i].imageIndex == 1)) {
                        keyPressed(4096);
                        flag = true;
                    } else if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 2 || buttons[i].imageIndex == 3)) {
                        keyPressed(8192);
                        flag = true;
                    }
                }
            }
        }

        // 沒點到按鈕時依螢幕左右半邊判斷
        if (!flag) {
            // As in MainMenu, y is ignored here: the left half confirms and the right half goes
            // back.
            if (x < GameCanvas.screenWidth >> 1) {
                keyPressed(4096);
            } else {
                keyPressed(8192);
            }
        }
    }

    /**
     * 鍵盤處理
     */
    public final void keyPressed(int key) {
        // Keys are handled even while the panel is still dropping.
        switch (key) {

            case 16:
            case 32768:
            case 4096:

                // 子選單：回主選單 / 離開遊戲
                if (exitMenuOpen) {
                    // exitIndex 0 restarts the scene stack with a new TitleScreen; 1 quits through
                    // GameCanvas.
                    if (exitIndex == 0) {
                        SceneStack.restart(new TitleScreen());
                        break;
                    }
                    if (exitIndex == 1) {
                        GameCanvas.quit();
                        break;
                    }
                } else {

                    // 記錄
                    if (index[selectedIndex] == 1) {
                        // The record option pushes an EventScript built from these four lines.
                        String lines[] = {"9999", "保存中....", "-2", "保存完畢"};
                        SceneStack.pushScene(new EventScript(lines, false));
                        break;
                    }

                    // 音樂
                    if (index[selectedIndex] == 2) {
                        SceneStack.pushScene(new OptionsScreen());
                        break;
                    }

                    // 說明
                    if (index[selectedIndex] == 3) {
                        SceneStack.pushScene(new HelpScreen(true));
                        break;
                    }

                    // 離開
                    if (index[selectedIndex] == 4) {
                        // The exit option only opens the sub menu; confirming again there acts on
                        // exitIndex.
                        exitMenuOpen = true;
                    }
                }
                break;

            case 2:
            case 65536:

                // 游標上移
                if (!exitMenuOpen) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = index.length - 1;
                    }
                } else {
                    // Unlike the main list, the sub menu sel stops at either end instead of
                    // wrapping.
                    exitIndex--;
                    if (exitIndex < 0) {
                        exitIndex = 0;
                    }
                }
                break;

            case 8192:

                // 子選單返回系統選單，否則關閉系統選單
                if (exitMenuOpen) {
                    exitMenuOpen = false;
                } else {
                    // Back in the sub menu only returns to the main list. Otherwise the main and sub
                    // menu icons are released before the menu closes.
                    ImageCache.releaseImages(iconpaths);
                    ImageCache.releaseImages(exitIconPaths);

                    SceneStack.pushScene(null);
                }
                break;

            case 128:
            case 131072:
                if (!exitMenuOpen) {
                    selectedIndex++;
                    if (selectedIndex > index.length - 1) {
                        selectedIndex = 0;
                    }
                } else {
                    // Down in the sub menu stops at exitIconPaths.length - 1, which is 1, while
                    // the main list wraps back to 0.
                    exitIndex++;
                    if (exitIndex > exitIconPaths.length - 1) {
                        exitIndex = (byte) (exitIconPaths.length - 1);
                    }
                }
                break;
        }
    }
}
