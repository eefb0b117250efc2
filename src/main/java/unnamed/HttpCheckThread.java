package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP 連線檢測執行緒（Thread）
 * 
 * 功能：
 *   - 在背景執行緒中進行 HTTP GET 請求
 *   - 讀取伺服器的文字回應
 *   - 依回應是否包含 "ok" 設定 GameState.connectStatus
 *
 * 流程：
 *   Connector.open() → 建立 HttpConnection  
 *   openDataInputStream() → 接收伺服器資料  
 *   byte[] → String → 判斷是否包含 "ok"
 */
final class HttpCheckThread extends Thread {

    /**
     * connectStatus changes only on a 200 response or an IOException. Any other response code
     * leaves it as it was.
     */
    public final void run() {
        int i;
        byte abyte0[] = null;
        String s1 = null;

        try {
            // 建立 HTTP 連線（唯讀）
            HttpConnection httpconnection =
                    (HttpConnection) Connector.open(SubscribeLink.getUrl(), Connector.READ);

            // 設定為 GET 方式
            httpconnection.setRequestMethod("GET");

            // 取得回應代碼（200 = OK）
            i = httpconnection.getResponseCode();

            if (i == 200) {  // 200 OK

                // 讀取回應資料
                DataInputStream datainputstream =
                        httpconnection.openDataInputStream();

                ByteArrayOutputStream bytearrayoutputstream =
                        new ByteArrayOutputStream();

                // 逐 byte 讀取內容
                int j;
                // The whole body is buffered in memory, one byte at a time, until end of stream
                // (-1).
                while ((j = datainputstream.read()) != -1) {
                    bytearrayoutputstream.write(j);
                }

                // 轉成 byte[]
                abyte0 = bytearrayoutputstream.toByteArray();
                bytearrayoutputstream.close();

                // 將 byte[] 轉成 UTF-8 字串
                // 依序嘗試不同的編碼名稱寫法
                try {
                    // Platforms differ in which encoding spellings they accept. If the last
                    // spelling also fails, its UnsupportedEncodingException is an IOException,
                    // reaches the outer catch and sets status 1.
                    s1 = new String(abyte0, "utf-8");
                } catch (Exception exception2) {
                    try {
                        s1 = new String(abyte0, "utf8");
                    } catch (Exception exception3) {
                        try {
                            s1 = new String(abyte0, "UTF-8");
                        } catch (Exception exception) {
                            s1 = new String(abyte0, "UTF8");
                        }
                    }
                }

                // 驗證伺服器是否回傳 "ok"
                if (s1.indexOf("ok") != -1) {
                    // This is a case-sensitive substring test: "ok" anywhere in the body counts,
                    // "OK" does not.
                    GameState.connectStatus = 2;
                } else {
                    GameState.connectStatus = 1;
                }

                // 關閉資源
                datainputstream.close();
                httpconnection.close();
            }

        } catch (IOException ioexception) {
            // 網路錯誤 → 與回應不含 "ok" 相同處理
            GameState.connectStatus = 1;
        }
        return;
    }
}
