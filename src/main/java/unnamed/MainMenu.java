/*
 * Shows the in-game main menu as a column of icons with a selection arrow over a ScrollBanner, and
 * opens the chosen screen. GameState.screen and scrollBanner.scrollState together form a state
 * machine. keyPressed starts it, and update advances screen as the banner reports given
 * scrollState values. render draws and then calls update, so the machine moves once per render.
 * The chosen entry is found through the reversed index table that buildMenu fills, and touches
 * become two key codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * 主選單 (Main Menu)
 *
 * 支援：
 *  - 捲動面板（ScrollBanner）
 *  - 選取箭頭（ArrowIndicator）
 *  - 進入商城 / 狀態 / 裝備 / 道具 / 劍法 / 心法 / 任務 / 系統
 *  - 觸控按鈕（ConfirmButton）
 */
public final class MainMenu extends Layer {

    /** 所有可能的主選單項目（中文） */
    private String menu[] = {"商城", "狀態", "裝備", "道具", "劍法", "心法", "任務", "系統"};

    /** 對應圖標檔案路徑 */
    private String iconpaths[] = {
            "/res/menu/1.png",
            "/res/menu/2.png",
            "/res/menu/3.png",
            "/res/menu/4.png",
            "/res/menu/5.png",
            "/res/menu/6.png",
            "/res/menu/7.png",
            "/res/menu/8.png",
    };

    // 捲動面板
    private ScrollBanner scrollBanner;

    /** 選項指示箭頭 */
    private ArrowIndicator cursors[];

    /** 顯示的選單項目在 menu 中的索引（反向排列） */
    private int index[];

    // 繪製用參數（位置、間距）
    private int fixedx = 25, fixedy = GameCanvas.screenHeight - 5;
    private int gapy = 0;

    private int movey = 6;
    private byte buttonOffsetY = 0;

    // 觸控按鈕
    private ConfirmButton buttons[];

    /** 現在被指向的選單 index */
    private int selectedIndex = 0;

    /**
     * 建構子：外部傳入選單項目
     */
    public MainMenu(String menu[]) {
        buildMenu(menu);
    }

    /**
     * 建構子：預設選單項目（不含商城）
     */
    public MainMenu() {
        String menu[] = {"狀態","裝備", "道具", "劍法", "心法", "任務", "系統"};
        buildMenu(menu);
    }

    /**
     * 依傳入的項目建立選單
     */
    private void buildMenu(String menu[]) {

        // index is sized to the passed list, which may be shorter than menu; an entry stays 0, the
        // 商城 position, for any name not found in menu.
        index = new int[menu.length];

        // 反向儲存選項
        String reversed[] = new String[menu.length];
        for (int i = 0; i < menu.length; i++) {
            reversed[i] = menu[menu.length - 1 - i];
        }

        // 對應選單標題圖像索引
        for (int j = 0; j < reversed.length; j++) {
            for (int k = 0; k < this.menu.length; k++) {
                // The first equal name wins; for the default list reversed[0] is 系統, giving
                // index[0] = 7, and the whole table becomes {7, 6, 5, 4, 3, 2, 1}.
                if (reversed[j].equals(this.menu[k])) {
                    index[j] = k;
                    break;
                }
            }
        }

        // 預載選單圖像
        for (int index = 0; index < this.index.length; index++) {
            ImageCache.loadImage(iconpaths[this.index[index]]);
        }

        // 另外預載最後兩個圖示
        ImageCache.loadImage(iconpaths[iconpaths.length - 2]);
        ImageCache.loadImage(iconpaths[iconpaths.length - 1]);

        // 項目間距
        gapy = 24;

        cursors = new ArrowIndicator[1];
        cursors[0] = new ArrowIndicator(fixedx + 48 - 16, fixedy - movey - this.index.length * gapy);

        scrollBanner = new ScrollBanner();

        buttons = new ConfirmButton[1];
        buttons[0] = new ConfirmButton(5, (byte) 1);
        buttons[0].launch(0 - 10, GameCanvas.screenHeight - 40 - 40);

        // Resetting screen to 0 makes the next key press start the banner's opening, whatever
        // state an earlier menu left behind.
        GameState.screen = 0;
    }

    /**
     * 繪圖
     */
    public final void render(Graphics g) {

        // 按鈕與捲動面板
        buttons[0].drawAndStep(g);
        scrollBanner.render(g);
        // The icons and arrow drawn next are cut off at x = scrollBanner.railWidth, and the clip
        // is not reset before render returns.
        Painter.setClipRect(g, 0, 0, scrollBanner.railWidth, GameCanvas.screenHeight);

        // 若不是進入子選單 → 正常顯示
        if (GameState.screen != 5 && GameState.screen != 6) {
            // Reached only when screen is not 5 or 6, the states update passes through after
            // screen 9; rows are laid out upward from baseY.
            int baseY = GameCanvas.screenHeight - 70;

            // 繪製選單標題圖
            for (int i = 0; i <= index.length; i++) {
                // i runs from 1 to index.length, so entry i - 1 has its bottom edge about i rows
                // of gapy above baseY; index[0], the last name passed in, is lowest and the first
                // name is highest.
                if (i != 0) {
                    g.drawImage(ImageCache.getImage(iconpaths[index[i - 1]]), 52, baseY - movey - i * gapy - 9 + ImageCache.getImage(iconpaths[index[i - 1]]).getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

            // 選單選取標記
            cursors[0].stop(false);
            // With 7 items and gapy 24, selectedIndex 0 puts the arrow at baseY - 6 - 168 - 15 =
            // baseY - 189, level with the top row.
            cursors[0].setPosition(fixedx - 2, baseY - movey - index.length * gapy + selectedIndex * gapy - 9 - 6);
            cursors[0].draw(g, 3);
        }

        // UI更新
        update();
    }

    /**
     * 更新
     */
    public final void update() {

        // 進入選中的子畫面
        if (GameState.screen == 4 || GameState.screen == 9) {
            // For screen 4 (a confirmed item) or 9, scrollState is set to 2 on each pass while it
            // is not 0. Once it reads 0, screen 4 becomes 8 and the scene for the selected entry
            // is pushed. Screen 9 instead becomes 5 with maxScroll widened.
            if (scrollBanner.scrollState != 0) {
                scrollBanner.scrollState = 2;
            } else if (scrollBanner.scrollState == 0 && (GameState.screen != 8) && (GameState.screen != 9)) {
                GameState.screen = 8;
                // selectedIndex 0 is the top row, which holds the first name passed in; with the
                // default list index[6] is 1, so it opens StatusScreen. Entry 7 has no case
                // because keyPressed opens SystemMenu for it directly.
                switch (index[index.length - 1 - selectedIndex]) {
                    case 1:
                        SceneStack.pushScene(new StatusScreen(scrollBanner));
                        break;

                    case 0:
                        SceneStack.pushScene(new ShopScreen2(scrollBanner));
                        break;

                    case 2:
                        SceneStack.pushScene(new EquipmentScreen(scrollBanner));
                        break;

                    case 3:
                        SceneStack.pushScene(new ItemMenu(scrollBanner));
                        break;

                    case 4:
                        SceneStack.pushScene(new SkillPanel(scrollBanner, (byte) 0));
                        break;

                    case 5:
                        SceneStack.pushScene(new SkillPanel(scrollBanner, (byte) 1));
                        break;

                    case 6:
                        SceneStack.pushScene(new QuestListScreen(scrollBanner));
                        break;
                }

            } else if (GameState.screen == 9) {
                scrollBanner.maxScroll = GameCanvas.screenWidth - 20;
                GameState.screen = 5;
            }
        } else if (GameState.screen == 5) {
            // Screen 5 keeps setting scrollState 1 until the banner reports 3, then settles on 6,
            // where update changes nothing further.
            if (scrollBanner.scrollState != 3) {
                scrollBanner.scrollState = 1;
            } else {
                GameState.screen = 6;
            }
        } else if (GameState.screen == 7) {
            // Screen 7 restarts the opening: screen 1 with scrollState -1 is picked up by the next
            // branch on a later pass, which sets scrollState 1 and maxScroll 80.
            GameState.screen = 1;
            scrollBanner.scrollState = -1;
        } else if (GameState.screen != 6) {

            // 主畫面出現動畫
            if (GameState.screen == 1 && scrollBanner.scrollState == -1) {
                scrollBanner.scrollState = 1;
                scrollBanner.maxScroll = 80;
            }
            if (scrollBanner.scrollState == 3) {
                GameState.screen = 3;
            }
            // Screen 2 is the closing path: scrollState 0 becomes -3, and when the banner reports
            // -4 the menu returns to screen 0 and light effects resume.
            if (GameState.screen == 2 && scrollBanner.scrollState == 0) {
                scrollBanner.scrollState = -3;
            }
            if (GameState.screen == 2 && scrollBanner.scrollState == -4) {
                GameState.screen = 0;
                GameState.menuEnabled = true;
            }
        }

        scrollBanner.update();
    }

    /**
     * 觸控處理：左半邊視為 4096，右半邊視為 8192
     */
    public final void pointerPressed(int x, int y) {
        // The y coordinate is ignored: a touch on the left half acts as 4096, which confirms the
        // selection, and the right half as 8192, which starts closing the menu.
        if (x < GameCanvas.screenWidth >> 1) {
            keyPressed(4096);
        } else {
            keyPressed(8192);
        }
    }

    /**
     * 鍵盤處理
     */
    public final void keyPressed(int key) {
        // In screen 0 any key, 8192 included, only starts the opening and stops light effects;
        // after that, keys are ignored until the banner reports scrollState 3.
        if (GameState.screen == 0) {
            GameState.screen = 1;
            scrollBanner.scrollState = -2;
            GameState.menuEnabled = false;
        } else if (scrollBanner.scrollState == 3) {
            switch (key) {

                case 16:
                case 32768:
                case 4096:
                    if ((GameState.screen != 3) || scrollBanner.scrollState == 2) {
                        break;
                    }

                    // Entry 7 opens SystemMenu on top without changing screen. Any other entry
                    // sets screen 4 for update to act on, then falls through into the 8192 case.
                    // That case's screen == 3 test now fails, so nothing more happens.
                    if (index[index.length - 1 - selectedIndex] == 7) {
                        SceneStack.pushScene(new SystemMenu());
                        break;
                    } else {
                        GameState.screen = 4;
                    }

                case 8192:
                    if ((GameState.screen == 3) && (scrollBanner.scrollState == 3)) {
                        GameState.screen = 2;
                        scrollBanner.scrollState = 2;
                    }
                    break;

                case 2:
                case 65536:
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = index.length - 1;
                    }
                    break;

                case 128:
                case 131072:
                    selectedIndex++;
                    if (selectedIndex > index.length - 1) {
                        selectedIndex = 0;
                    }
                    break;
            }
        }
    }
}
