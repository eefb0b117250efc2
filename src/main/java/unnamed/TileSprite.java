package unnamed;

/**
 * Plain position holder; the view argument is not stored.
 */
final class TileSprite {
   public short x = 0;
   public short y = 0;

   TileSprite(TileMapView view) {
   }
}
