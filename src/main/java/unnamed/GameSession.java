package unnamed;

/**
 * Static session state shared across the game.
 */
public final class GameSession {
   static boolean ready = false;

    static int counter = 0;
    static boolean finished = false;
    static boolean failed = false;

   public static byte difficulty = 0;
   public static byte speed = 0;

    public static boolean  muted = false;

   public static boolean soundOn=false;
   
   public static boolean debugMode;

  /**
   * Restores every field to its declared starting value except debugMode, which keeps its setting.
   */
  public static void reset() {
        state = 0;
        ready = false;
        locked = false;
        grid = null;
        slots = null;
        extraGrid = null;
        dirty = false;
        counter = 0;
        finished = false;
        failed = false;
        timers = null;
        label = "";
        difficulty = 0;
    speed = 0;
      muted = false;
      soundOn = false;
  }

   static byte state = 0;
   static int[][] grid;
   static int[] slots;
   static int[][] extraGrid;
   static boolean dirty;
   static boolean locked;
   static short[] timers;
   static String label = "";
}
