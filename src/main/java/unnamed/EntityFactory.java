package unnamed;

final class EntityFactory {
   Actor entity;

   /**
    * x is shifted by GameData.offsetX, and both coordinates are truncated to short.
    */
   public EntityFactory(int x, int y, int heightOffset, byte facing, boolean collidable) {
      this.entity = new Actor();
      this.entity.x = (short)(x + GameData.offsetX);
      this.entity.y = (short)y;
      this.entity.active = true;
      this.entity.heightOffset = (short)heightOffset;
      this.entity.facing = facing;
      this.entity.collidable = collidable;
   }
}
