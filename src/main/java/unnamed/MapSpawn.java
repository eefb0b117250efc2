package unnamed;

// 地图刷怪点
final class MapSpawn
{
   String name;
   // 地图怪物昵称,地图刷怪x坐标,地图刷怪y坐标
   int x, y;
   int life = -20;
   int radius;

   public MapSpawn( String monName, int x, int y, int radius, int life )
   {
      // Only x is moved by GameData.offsetX. y stays as given.
      this.x = x + GameData.offsetX;
      this.radius = radius;
      this.y = y;
      this.name = monName;
      this.life = life;
   }
}
