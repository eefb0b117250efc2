package unnamed;

/**
 * LightSprite — 光點物件
 *
 * 由 LightEffect 產生與繪製，代表一個逐幀播放的小光點。
 *
 * 主要功能：
 * 1. 隨機產生初始位置
 * 2. 載入動畫圖片（framePaths）
 * 3. 控制是否存活（active）
 * 4. 控制幀切換速度（frameDelay）
 * 5. 以 kind 決定繪圖時的變換方式
 */
final class LightSprite {

    /** 光點動畫圖片序列 */
    String framePaths[] = {
            "/res/light/0.png",
            "/res/light/1.png",
            "/res/light/2.png",
            "/res/light/3.png",
            "/res/light/4.png",
            "/res/light/5.png",
            "/res/light/6.png"
    };

    /** 光點相對於基準點的 X、Y 位置 */
    int posX;
    int posY;

    /** 是否存活 */
    boolean active;

    /** 目前幀索引（取自 framePaths） */
    int frameIndex = 0;

    /**
     * 幀延遲計數器
     */
    int frameDelay;

    /**
     * 類別，決定繪圖時的變換方式
     */
    byte kind = 0;

    /**
     * Constructor — 建立一顆隨機位置的光點
     *
     * @param i  X 方向的範圍
     * @param j  Y 方向的範圍
     */
    public LightSprite(int i, int j) {
        // 隨機座標：邊界保留 5 pixel
        posX = -8 + Painter.randomRange(-i / 2 + 5, i - 5);
        // Offsets come from a range that is not centred, shifted by -8. For i = 100, randomRange
        // gets -45 and 95, so posX lands around -53 to 87.
        posY = -8 + Painter.randomRange(-j / 2 + 5, j - 5);

        // 載入光點幀圖片
        ImageCache.loadImages(framePaths);

        // New sprites are active, so they are drawn from the next render on.
        active = true;

        // 隨機類別
        kind = (byte) Painter.randomRange(0, 3);
    }
}
