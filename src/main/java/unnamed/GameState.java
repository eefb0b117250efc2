/*
 * Holds static state shared across the menu classes. MainMenu drives screen as a state machine,
 * HttpCheckThread writes connectStatus, and LightEffect advances its frames only while menuEnabled
 * is true. panelHeight and centerY are fixed from the canvas height when the class is initialised.
 * keyToAction folds raw key codes into action numbers, with several codes sharing one action.
 */
package unnamed;

import engineModule.GameCanvas;

/**
 * 遊戲狀態 (GameState)
 *
 * 功能：
 *   1. 儲存全域狀態（選單畫面、連線結果等）
 *   2. 提供面板高度等佈局常數
 *   3. 把按鍵碼轉換成遊戲內部的動作編號
 */
public final class GameState {

    /** 主選單的畫面狀態碼 */
    public static byte screen = 0;

    public static int subState = 0;

    public static int counter = 0;

    public static int value = 0;

    public static boolean paused = false;

    /** 面板高度（螢幕高度減 80） */
    public static final int panelHeight = GameCanvas.screenHeight - 40 - 40;

    /** 螢幕中央 Y 座標再往上 30 */
    public static final int centerY = (GameCanvas.screenHeight / 2) - 30;

    /** 為 true 時光效動畫會推進；主選單開啟時設為 false */
    public static boolean menuEnabled = true;

    /** 
     * 連線檢測結果 (connectStatus)
     * 0 = 未檢測，1 = 失敗或回應不含 "ok"，2 = 回應含 "ok"
     */
    public static byte connectStatus = 0;

    public static boolean pendingFlag = false;

    /**
     * 按鍵碼 → 遊戲內部動作編號，未對應時回傳 -1
     */
    public static int keyToAction(int i) {
        // Starts at -1 and is replaced only by a matching case, so a code with no case, such as 0
        // or 512, returns -1; pairs like 2 and 65536 both return 0, and 128 and 131072 both return
        // 1.
        int j = -1;
        switch (i) {

            case 2:
            case 65536:
                j = 0;
                break;

            case 16:
            case 32768:
                j = 6;
                break;

            case 4:
                j = 10;
                break;

            case 64:
                j = 14;
                break;

            case 256:
                j = 16;
                break;

            case 128:
            case 131072:
                j = 1;
                break;

            case 8:
            case 262144:
                j = 2;
                break;

            case 32:
            case 524288:
                j = 3;
                break;

            case 4096:
                j = 4;
                break;

            case 1024:
                j = 17;
                break;

            case 2048:
                j = 18;
                break;

            case 8192:
                j = 5;
                break;

            case 1:
                j = 8;
                break;
        }
        return j;
    }
}
