package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * 載入畫面 (LoadingScreen)
 *
 * 功能：
 *   1. 顯示載入動畫（黑色直條逐格展開）
 *   2. 管理進度計數器 (progress)
 *   3. 全部展開後顯示「讀取中...」文字
 *   4. dispose 時決定下一個場景
 */
public final class LoadingScreen extends Layer {

    /**
     * 載入進度 (0~100)
     */
    private int progress = 0;

    /**
     * 顯示在畫面正中央的文字
     */
    private WaveText text;

    /**
     * 單條直條的寬度
     */
    private int barWidth = 15;

    /**
     * 直條陣列
     */
    private ItemSlot bar[];

    /**
     * 已展開的總寬度 (0~screenWidth)
     */
    private int coveredWidth = 0;

    /**
     * 動畫階段 (phase=0 直條動畫 / 其他值直接塗黑)
     */
    private int phase = 0;

    /**
     * 建構子（參數未使用，phase 固定為 0）
     */
    public LoadingScreen(byte b) {
        phase = 0;

        // --- 建立所有直條 ---
        if (phase == 0) {
            // Rounded up, so the bars cover the whole width: a 240-pixel-wide screen gets 16 bars
            // of 15 pixels and a 176-pixel-wide one 12.
            bar = new ItemSlot[(GameCanvas.screenWidth + barWidth - 1) / barWidth];

            for (int i = 0; i < bar.length; i++) {
                bar[i] = new ItemSlot();
                bar[i].itemId = i * barWidth;   // x 座標 = 序號 * 寬度
                bar[i].count = 0;
                bar[i].level = 0;    // 初始寬度 0
            }
        }

        // --- 初始化展開寬度 ---
        coveredWidth = 0;

        GameData.paused = false;
        GameData.isPlaying = false;

        // --- 顯示文字「讀取中...」---
        text = new WaveText("讀取中...",
                GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight / 2);
    }

    /**
     * 每幀呼叫：進行直條動畫與進度推進
     */
    public final void render(Graphics g) {

        // ----------------------------
        // phase = 0 → 顯示直條動畫
        // ----------------------------
        if (phase == 0) {
            g.setColor(0);

            if (bar != null) {
                for (int i = 0; i < bar.length; i++) {

                    // Each bar is drawn at its current width before it grows, so its growth shows
                    // on the next frame.
                    g.fillRect(bar[i].itemId, 0, bar[i].level, GameCanvas.screenHeight);

                    // 進度達到該格 → 啟用動畫
                    if (!bar[i].equipped && i < Painter.scale(progress, 100, bar.length)) {
                        bar[i].equipped = true;
                        coveredWidth += barWidth;
                    }

                    // 已啟用但尚未填滿
                    if (bar[i].equipped && !bar[i].locked) {
                        bar[i].level += bar[i].stack;

                        // 填滿
                        if (bar[i].level > barWidth) {
                            // Width is clamped to barWidth so neighbouring bars never overlap.
                            bar[i].level = barWidth;
                            bar[i].locked = true;
                        }
                    }
                }
            }

            // 進度增長
            progress += 10;
            // progress grows by 10 per frame, so it reaches 100 on the tenth render.
            if (progress > 100) {
                progress = 100;
            }
        }

        // ----------------------------
        // phase != 0 → 直接塗黑全螢幕
        // ----------------------------
        else {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            coveredWidth = GameCanvas.screenWidth;
        }

        // --- 全部展開後顯示文字 ---
        g.setColor(0xffffff);
        // The text appears only after coveredWidth covers the whole width.
        if (coveredWidth >= GameCanvas.screenWidth) {
            text.render(g, 0xffffff);
        }
    }

    /**
     * 清除資源並切換場景
     */
    public final void dispose() {
        bar = null;
        text = null;
        SceneStack.pushScene(null);

        // --- 決定下一步 ---
        if ((GameData.isPlaying) && (GameData.modeFlag != 0)) {
            // isPlaying was cleared in the constructor, so a WipeEffect follows only if it was set
            // true while loading and modeFlag is not 0.
            SceneStack.pushScene(new WipeEffect());
        } else {
            GameData.paused = true;
        }
    }
}
