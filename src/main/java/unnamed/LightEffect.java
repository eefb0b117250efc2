package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;

/**
 * 光效特效層 (LightEffect Layer)
 *
 * 功能：
 *   - 在指定範圍內隨機產生多個光點 (LightSprite)
 *   - 光點逐幀播放，播完後消失並被移除
 *
 * Vector lights → 存放目前存活中的所有光點物件
 */
public final class LightEffect extends Layer {

    /** 光點繪製的基準座標 */
    private int x = GameCanvas.screenWidth / 2, y = GameCanvas.screenHeight / 2;

    /** 控制光點出現間隔的 timer */
    private int timer;
    /**
     * Spawning happens when timer reaches delay, and timer then restarts at 0, so after the first
     * burst a new one comes every 11th update call.
     */
    private int delay = 10;

    /** 是否是第一次更新（第一次更新時立即產生光點） */
    private boolean init = true;

    /** 存放光點的容器 */
    Vector lights;

    /**  
     * 建構子：初始化 lights Vector  
     */
    public LightEffect() {
        lights = new Vector();
    }

    /**  
     * 描畫所有光點 (LightSprite)，並移除已結束的光點
     */
    public final void render(Graphics g) {
        // Walked by index, so removing a finished light does not skip the one after it.
        for (int n = 0; n < lights.size(); n++) {
            LightSprite light = (LightSprite) lights.elementAt(n);

            // 確認 active 狀態
            if (light.active == true) {
                // 繪製單一光點
                // 依 kind 決定繪圖變換參數
                int transform = 0;
                // kind 0, and any value outside 1 to 3, keeps transform 0.
                if (light.kind == 1) {
                    transform = 1;
                } else if (light.kind == 2) {
                    transform = 4;
                } else if (light.kind == 3) {
                    transform = 2;
                }

                // 實際繪圖
                ImageCache.drawClippedImage(g,
                        ImageCache.getImage(light.framePaths[light.frameIndex]),
                        x + light.posX,
                        y + light.posY,
                        0, 0,
                        0, 0,
                        ImageCache.getImage(light.framePaths[light.frameIndex]).getWidth(),
                        ImageCache.getImage(light.framePaths[light.frameIndex]).getHeight(),
                        Graphics.TOP | Graphics.LEFT,
                        transform);

                // menuEnabled 為 false 時不推進動畫
                if (GameState.menuEnabled != true) {
                    // While menuEnabled is false a light keeps its current frame and stays in the
                    // list, since it is only removed after going inactive.
                    continue;
                }

                // 更新動畫幀
                if (light.active != true) {
                    continue;
                }

                // 每隔一幀換一張圖
                if (light.frameDelay > 0) {
                    // frameDelay alternates 0 and 1, so a frame advances every second render. The
                    // 7 frames take 14 renders, and the light is removed on the render after that.
                    light.frameIndex++;

                    // frame 播完 → 關閉光點
                    if (light.frameIndex > light.framePaths.length - 1) {
                        // Resetting to 0 keeps frameIndex inside framePaths even though the light
                        // is no longer drawn.
                        light.frameIndex = 0;
                        light.active = false;
                    }
                    light.frameDelay = 0;
                    continue;
                }

                light.frameDelay++;
                continue;
            }

            // 光點消失 → 從 lights 移除
            lights.removeElementAt(n--);
        }
    }

    /**  
     * 設定基準座標，並決定是否要產生新的光點
     */
    public final void update(int x, int y, int rangeX, int rangeY) {
        this.x = x;
        this.y = y;

        // 初次更新
        if (init) {
            // Setting timer to delay makes the very first update spawn at once.
            timer = delay;
            init = false;
        }

        // 到達間隔 → 生成新的光點
        if (timer >= delay) {
            // Attempts per burst are rangeX / 5, with at least one: rangeX = 30 gives 6, rangeX = 4
            // gives 1.
            for (int i1 = 0; i1 < (rangeX / 5 == 0 ? 1 : rangeX / 5); i1++) {
                // 約 50% 機率生成光點
                if (Painter.randomRange(0, 100) < 50) {
                    lights.addElement(new LightSprite(rangeX, rangeY));
                }
                timer = 0;
            }
            // Returning here skips timer++, so counting resumes from 0 on the next call.
            return;
        }

        // 尚未到時間 → 計時
        timer++;
    }
}
