/*
 * Creates one active PlayerStats entity from spawn arguments, shifting x by the shared
 * GameData.offsetX and narrowing both coordinates to short.
 */
package unnamed;

final class EntityFactory {
   PlayerStats entity;

   public EntityFactory(int x, int y, int heightOffset, byte facing, boolean collidable) {
      this.entity = new PlayerStats();
      this.entity.x = (short)(x + GameData.offsetX);
      this.entity.y = (short)y;
      this.entity.active = true;
      this.entity.kind = (short)heightOffset;
      this.entity.boomType = facing;
      this.entity.hasBounds = collidable;
   }
}
