/*
 * Integer trigonometry in whole degrees using lookup tables scaled by 1024. angleTo turns a vector
 * into a degree from 0 to 360 by comparing its slope against the tangent table. offsetX and
 * offsetY turn an angle and distance back into x and y parts, with 90 degrees pointing along +y.
 */
package unnamed;

public final class Trig {
   // sine of 0..90 degrees, scaled by 1024
   private static final short[] sineTable;
   // tangent bounds per degree up to 45, scaled by 1024
   private static final short[] tangentTable = new short[]{17, 35, 53, 71, 89, 107, 125, 143, 162, 180, 199, 217, 236, 255, 274, 293, 313, 332, 352, 372, 393, 413, 434, 455, 477, 499, 521, 544, 567, 591, 615, 639, 664, 690, 717, 743, 771, 800, 829, 859, 890, 922, 954, 988, 1024};

   public static final int angleTo(int fromX, int fromY, int toX, int toY) {
      toX -= fromX;
      toY -= fromY;
      // Each octant divides the smaller component by the larger, so the ratio stays within 0 to
      // 1024. For (10, 5), slopeIndex(5, 10) gives a ratio of 512, which first fits under 521 at
      // index 26, so the result is 26 degrees. The zero vector and the +x axis fall through to 0.
      if(toX >= 0 && toY > 0) {
         return toX < toY?90 - slopeIndex(toX, toY):(toX > toY?slopeIndex(toY, toX):(toX == toY?45:90));
      } else if(toX < 0 && toY >= 0) {
         return Math.abs(toX) < toY?90 + slopeIndex(toX, toY):(Math.abs(toX) > toY?180 - slopeIndex(toY, toX):(Math.abs(toX) == toY?135:180));
      } else if(toX <= 0 && toY < 0) {
         return Math.abs(toX) < Math.abs(toY)?270 - slopeIndex(toX, toY):(Math.abs(toX) > Math.abs(toY)?180 + slopeIndex(toY, toX):(Math.abs(toX) == Math.abs(toY)?225:270));
      } else {
         return toX > 0 && toY < 0?(toX < Math.abs(toY)?270 + slopeIndex(toX, toY):(toX > Math.abs(toY)?360 - slopeIndex(toY, toX):315)):0;
      }
   }

   private static final int slopeIndex(int numerator, int denominator) {
      // ratio is the slope scaled by 1024; the result is the first index whose bound is not below
      // it.
      int ratio = (Math.abs(numerator) << 10) / Math.abs(denominator);

      for(int index = 0; index < tangentTable.length; ++index) {
         if(ratio <= tangentTable[index]) {
            return index;
         }
      }

      return 0;
   }

   private static final int sinValue(int degrees) {
      int angle;
      // The Java remainder keeps the sign, so negative angles are lifted into 0 to 359 before
      // folding into the quarter-wave table.
      if((angle = degrees % 360) < 0) {
         angle += 360;
      }

      if(angle <= 90) {
         return sineTable[angle];
      } else if(angle <= 180) {
         return sineTable[180 - angle];
      } else {
         return angle <= 270?-sineTable[angle - 180]:-sineTable[360 - angle];
      }
   }

   public static final int offsetX(int degrees, int distance) {
      // Cosine comes from a 90-degree shift, and the product is shifted down by 10 to undo the
      // table scale. So offsetX(0, 100) is 100 and offsetY(30, 100) is 50.
      return distance * sinValue(degrees + 90) >> 10;
   }

   public static final int offsetY(int degrees, int distance) {
      return distance * sinValue(degrees) >> 10;
   }

   static {
      sineTable = new short[]{0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 193, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 417, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 936, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};
   }
}
