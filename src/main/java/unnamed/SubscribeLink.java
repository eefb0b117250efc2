/*
 * Keeps one fixed subscription address for getUrl; each startCheck call starts a new
 * HttpCheckThread.
 */
package unnamed;

public final class SubscribeLink {
   private static String url = "http://www.publisher.example/sns/subscribe.php?game_id=GAME_ID";

   public static void startCheck() {
      new HttpCheckThread().start();
   }

   static String getUrl() {
      return url;
   }
}
