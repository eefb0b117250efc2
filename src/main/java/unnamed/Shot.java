package unnamed;

import java.util.Vector;

/**
 * 射擊管理器 Shot — 依序啟動一組 PlayerStats
 *
 * 功能：
 *   1. 建立指定數量的 PlayerStats
 *   2. 每隔一次更新依序啟動下一個 PlayerStats
 *   3. 推進每個 PlayerStats 的階段並在結束時關閉
 *   4. 將產生的效果加入戰場或外部傳入的 Vector
 */
final class Shot {

    /** 尚未啟動的 PlayerStats 數量 */
    private int countdown;

    /** 控制啟動節奏的計數器（每隔一次更新啟動一個） */
    private int launchWait;

    /** 是否仍在運作（最後一個 PlayerStats 結束時設為 false） */
    boolean active;

    /** 石塊特效層（用來推送粒子效果） */
    private StoneEffect stones;

    /** 是否在 stage 3 時產生 Beam */
    private boolean firesBeams;

    /** 接收 Beam 的容器 */
    private Vector beams;

    /** PlayerStats 陣列 */
    public PlayerStats actor[];

    /**
     * x and y are the start position shared by all count actors, which all get side and kind.
     * beams receives the Beams fired when firesBeams is set.
     */
    public Shot(StoneEffect stones, int x, int y, int count, int side, int kind, boolean firesBeams, Vector beams) {
        this.firesBeams = firesBeams;

        // beams is only read in update when firesBeams is true, at stage 3.
        if (beams != null) {
            this.beams = beams;
        }

        countdown = count;
        actor = new PlayerStats[count];
        active = true;

        for (int n = 0; n < actor.length; n++) {
            actor[n] = new PlayerStats();
            actor[n].kind = (byte) kind;
            actor[n].side = (byte) side;
            actor[n].x = (short) x;
            actor[n].y = (short) y;
        }

        this.stones = stones;
    }

    /**
     * 每幀呼叫：推進所有 PlayerStats 的階段與啟動節奏
     */
    public final void update() {
        if (active) {
            int i = 0;
            do {
                if (i >= actor.length) {
                    break;
                }

                // 存活才更新
                if (actor[i].active == true) {

                    // waitTicks alternates 0 and 1, so each active actor advances one stage every
                    // second update.
                    if (actor[i].waitTicks > 0) {

                        // firesBeams 模式：stage 3 時加入 Beam
                        if (actor[i].stage == 3 && firesBeams == true) {
                            // This is checked before stage++, so the bullet is added on the tick
                            // that moves stage from 3 to 4. Only the skill bonus is halved: attack
                            // 40 and bonus 10 give 45.
                            beams.addElement(new Beam(
                                    actor[i].x - 3, actor[i].y, 270,
                                    0, 0, 8, 30,
                                    GameState.panelHeight,
                                    0xb2b4,
                                    0xffffff,
                                    1,
                                    GameData.calcAttack() + GameData.getSkillBonus(0, 3, 3) / 2));
                        }

                        // 階段推進
                        actor[i].stage++;

                        if (actor[i].stage == 1) {
                            // Each actor that reaches stage 1 sets shakeYSteps to 2.
                            GameData.shakeYSteps = 2;
                        }

                        // An actor turns inactive once stage passes its maximum: after stage 4 for
                        // kinds other than 1, after stage 5 for kind 1.
                        int maxStage = 4; // 預設最大階段
                        if (actor[i].kind == 1) {
                            maxStage = 5;
                        }

                        // 超過最大階段 → 關閉
                        if (actor[i].stage > maxStage) {
                            actor[i].active = false;

                            // Only the last actor finishing ends the Shot, so this relies on
                            // actors finishing in launch order.
                            if (active && i == actor.length - 1) {
                                active = false; // 最後一個結束 → Shot 結束
                            }
                        }

                        actor[i].waitTicks = 0;

                    } else {
                        actor[i].waitTicks++;
                    }
                }
                i++;
            } while (true);

            // launchWait toggles, so a new actor starts at most every second update. Entry n
            // (actor.length - countdown) also waits until actor n - 1 has reached stage 1.
            if (launchWait > 0) {

                // 啟動下一個 PlayerStats（前一個已開始推進階段時）
                if (countdown > 0 &&
                        actor[actor.length - countdown].active != true &&
                        (actor.length - countdown == 0 ||
                                actor.length - countdown > 0 &&
                                        actor[actor.length - countdown - 1].stage > 0)) {

                    // The offset grows with launch order: actor n moves 20 + n * 30 pixels from
                    // the start x, so n = 2 moves 80.
                    actor[actor.length - countdown].active = true;

                    // 依 kind 與 side 決定偏移方向
                    if (actor[actor.length - countdown].kind == 0 &&
                            actor[actor.length - countdown].side == 1 ||

                            actor[actor.length - countdown].kind == 1 &&
                                    actor[actor.length - countdown].side == 0) {

                        // 向左偏移
                        actor[actor.length - countdown].x =
                                (short) (actor[actor.length - countdown].x - 20 -
                                        (actor.length - countdown) * 30);

                    } else {
                        // 向右偏移
                        actor[actor.length - countdown].x =
                                (short) (actor[actor.length - countdown].x + 20 +
                                        (actor.length - countdown) * 30);
                    }

                    actor[actor.length - countdown].y =
                            actor[actor.length - countdown].y;

                    // 啟動時在該位置加入粒子效果
                    stones.groups.addElement(
                            new ParticleGroup(
                                    actor[actor.length - countdown].x - GameData.offsetX,
                                    actor[actor.length - countdown].y,
                                    3
                            ));
                    // countdown is decremented last because every index above is derived from it.
                    countdown--;
                }
                launchWait = 0;

            } else {
                launchWait++;
            }
        }
    }
}
