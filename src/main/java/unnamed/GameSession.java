/*
 * Holds game-wide session state as static fields: state bytes, flags, counters, map grids, toggled
 * NPC ids and a label. reset() puts these back to their starting values, except debugMode, which
 * it leaves as it is.
 */
package unnamed;

public final class GameSession {
   static boolean ready = false;

    static int counter = 0;
    static boolean mapLoaded = false;
    static boolean mapNameShown = false;

   public static byte encounter = 0;
   public static byte npcToggle = 0;

    public static boolean  muted = false;

   public static boolean soundOn=false;
   
   public static boolean debugMode;

  /**
   * The arrays go back to null, so any code that reads grid, slots, extraGrid or toggledNpcIds
   * after reset needs them assigned again first.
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
        mapLoaded = false;
        mapNameShown = false;
        toggledNpcIds = null;
        label = "";
        encounter = 0;
    npcToggle = 0;
      muted = false;
      soundOn = false;
  }

   static byte state = 0;
   static int[][] grid;
   static int[] slots;
   static int[][] extraGrid;
   static boolean dirty;
   static boolean locked;
   static short[] toggledNpcIds;
   static String label = "";
}
