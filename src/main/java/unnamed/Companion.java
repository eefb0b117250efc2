package unnamed;

/**
 * A battle companion slot of BattlePlayer. It has no parts to draw, so it only records whether it
 * is active.
 */
final class Companion
{
   boolean active;

   /**
    * Marks the companion active. It has no parts, so the facing, place and jump offset go unused.
    */
   void spawn(byte facing, short x, short y, int jumpOffset)
   {
      active = true;
   }

   /**
    * Hides the companion's parts. There are none.
    */
   void hideParts()
   {
   }
}
