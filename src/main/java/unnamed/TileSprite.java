/*
 * Holds a source x and y, both starting at zero.
 */
package unnamed;

final class TileSprite {
   public short srcX = 0;
   public short srcY = 0;

   TileSprite(TileMapView view) {
   }
}
