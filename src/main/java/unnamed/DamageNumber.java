/*
 * Holds one label with its position, drift and life; the constructor adds GameData.offsetX to the
 * given x.
 */
package unnamed;

// 浮動傷害數字
final class DamageNumber
{
   String name;
   // 數字文字,x座標,y座標
   int x, y;
   int life = -20;
   int drift;

   public DamageNumber( String monName, int x, int y, int drift, int life )
   {
      this.x = x + GameData.offsetX;
      this.drift = drift;
      this.y = y;
      this.name = monName;
      this.life = life;
   }
}
