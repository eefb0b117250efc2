package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音樂播放器 (Music Player Wrapper)
 *
 * 功能：
 *   - 讀取 MIDI 音樂檔
 *   - 控制播放 / 暫停 / 繼續
 *   - 循環播放
 *   - 音量調整（透過 VolumeControl）
 */
public final class MusicPlayer {

    /** 是否暫停狀態 */
    private static boolean paused;

    /** 是否已從 RecordStore 讀取音量 */
    private static boolean loadedVolume;

    /** 當前音樂播放器物件 */
    private static Player player;

    /** 音量設定（0~100） */
    private static byte musicVolume = 100;

    /** 音量控制器 */
    private static VolumeControl volumeControl;

    /**
     * 建立 MIDI 播放器
     *
     * @param path 音樂檔資源路徑
     * @return Player 物件，失敗時為 null
     */
    private static final Player createPlayer(String path) {
        try {
            // The path is resolved through the class path of String, so it must be absolute and
            // start with "/".
            InputStream inputstream = "".getClass().getResourceAsStream(path);

            // 建立 Player
            Player p = Manager.createPlayer(inputstream, "audio/midi");

            // Controls such as VolumeControl are only available once the player is realized.
            p.realize();

            // 取得音量控制器
            volumeControl = (VolumeControl) p.getControl("VolumeControl");

            // 第一次建立時載入先前存的音量設定
            if (!loadedVolume && RecordStoreHelper.hasRecords("musicVol")) {
                // The stored volume is read at most once. While no record exists, the check
                // repeats for every new player.
                musicVolume = RecordStoreHelper.readByte("musicVol", musicVolume, 1);
                loadedVolume = true;
            }
            return p;

        } catch (Throwable throwable) {
            // Any failure yields null. play then throws on prefetch, swallows it, and leaves
            // player null.
            return null;
        }
    }

    /**
     * 播放音樂（無限循環）
     *
     * @param path    音樂檔資源路徑
     * @param volume  未使用
     */
    public static final void play(String path, int volume) {
        try {
            // 若已有播放器 → 停止後釋放資源
            if (player != null) {
                try {
                    // Only a running player is stopped and deallocated before close.
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                        player.deallocate();
                    }
                    player.close();
                    player = null;
                } catch (Throwable throwable) {
                }
            }

            // 重新讀取音樂並建立播放器
            player = createPlayer(path);

            player.prefetch();

            // 無限循環
            player.setLoopCount(-1);

            // 套用目前音量
            volumeControl.setLevel(musicVolume);

            // If paused, the new track is prepared but only starts on resume.
            startPlayer();

        } catch (Throwable throwable) {
        }
    }

    /**
     * 將音量設為 50 並存入 RecordStore（參數未使用）
     */
    public static final void setVolume(int v) {
        musicVolume = 50;

        // 若音樂已建立 → 立即套用
        if (volumeControl != null) {
            volumeControl.setLevel(musicVolume);
        }

        // 寫入 RecordStore，下次建立播放器時讀回
        RecordStoreHelper.writeByte("musicVol", musicVolume, 1);
    }

    /**
     * 暫停音樂
     */
    public static final void pause() {
        paused = true;

        if (player != null) {
            try {
                // A prefetched player is already stopped, so stop is skipped.
                if (player.getState() != Player.PREFETCHED) {
                    player.stop();
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * 繼續音樂（resume）
     */
    public static final void resume() {
        // paused must be cleared first, otherwise startPlayer would not start anything.
        paused = false;

        startPlayer();
    }

    /**
     * 啟動播放器（若未暫停）
     */
    private static void startPlayer() {
        if (player == null) {
            return;
        }

        try {
            // 若不是暫停且未播放 → 開始播放
            if (!paused && player.getState() != Player.STARTED) {
                player.start();
            }
        } catch (Exception _ex) {
        }
    }
}
