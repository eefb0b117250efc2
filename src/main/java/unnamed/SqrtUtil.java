/*
 * Computes a rounded integer square root of a long from the 256-entry sqrtTable, without floating
 * point. isqrt() scales the input so its top bits index the table and scales the entry back. For
 * large inputs it then applies up to two Newton steps, and refineSqrt() moves the estimate by one
 * where a neighbour's square is closer. Negative input returns -1.
 */
package unnamed;

public abstract class SqrtUtil
{
   private static final int[] sqrtTable;

   /**
    * Given estimate s, compares |s*s - value|, |value - (s-1)^2| and (s+1)^2 - value, and returns
    * s-1, s or s+1 accordingly; for value 10 and s 3 these are 1, 6 and 6, so 3 stays.
    */
   private static long refineSqrt( long value, long sqrtVal )
   {
      long squareErr;
      if( ( squareErr = sqrtVal * sqrtVal - value ) < 0L )
      {
         squareErr = -squareErr;
      }
      long diff;
      if( ( diff = value - ( sqrtVal * sqrtVal ) + ( sqrtVal << 1 ) - 1L ) < 0L )
      {
         diff = -diff;
      }
      long diff2;
      if( squareErr > diff )
      {
         if( diff > ( diff2 = sqrtVal * sqrtVal + ( sqrtVal << 1 ) + 1L - value ) )
         {
            return sqrtVal + 1L;
         }
         return sqrtVal - 1L;
      }
      else
      {
         if( squareErr > ( diff2 = sqrtVal * sqrtVal + ( sqrtVal << 1 ) + 1L - value ) )
         {
            return sqrtVal + 1L;
         }
      }
      return sqrtVal;
   }

   public static int isqrt( long value )
   {
      // value must stay below 2^32, since value >> 24 has to index one of the table's 256 entries.
      if( value >= 65536L )
      {
         long sqrtVal;
         if( value >= 16777216L )
         {
            // Each branch shifts value right by an even count so the index lands in 64..255, then
            // shifts the entry left by half that count less 4; for example >> 24 pairs with << 8.
            if( value >= 268435456L )
            {
               if( value >= 1073741824L )
               {
                  sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 24 ) ] << 8;
               }
               else
               {
                  sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 22 ) ] << 7;
               }
            }
            else if( value >= 67108864L )
            {
               sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 20 ) ] << 6;
            }
            else
            {
               sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 18 ) ] << 5;
            }
            // Newton step s = (s + 1 + value / s) >> 1, since + binds tighter than >>. Two steps
            // run here, one in the smaller range below, and none under 65536.
            sqrtVal = sqrtVal + 1L + value / sqrtVal >> 1;
            sqrtVal = sqrtVal + 1L + value / sqrtVal >> 1;
            sqrtVal = refineSqrt( value, sqrtVal );
         }
         else
         {
            if( value >= 1048576L )
            {
               if( value >= 4194304L )
               {
                  sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 16 ) ] << 4;
               }
               else
               {
                  sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 14 ) ] << 3;
               }
            }
            else if( value >= 262144L )
            {
               sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 12 ) ] << 2;
            }
            else
            {
               sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 10 ) ] << 1;
            }
            sqrtVal = sqrtVal + 1L + value / sqrtVal >> 1;
            sqrtVal = refineSqrt( value, sqrtVal );
         }
         return (int) sqrtVal;
      }
      if( value >= 256L )
      {
         long sqrtVal;
         if( value >= 4096L )
         {
            if( value >= 16384L )
            {
               // Below 65536 the entry is shifted right instead, and 1 is added before refinement.
               sqrtVal = SqrtUtil.sqrtTable[ (int) ( value >> 8 ) ] + 1;
            }
            else
            {
               sqrtVal = ( SqrtUtil.sqrtTable[ (int) ( value >> 6 ) ] >> 1 ) + 1;
            }
         }
         else if( value >= 1024L )
         {
            sqrtVal = ( SqrtUtil.sqrtTable[ (int) ( value >> 4 ) ] >> 2 ) + 1;
         }
         else
         {
            sqrtVal = ( SqrtUtil.sqrtTable[ (int) ( value >> 2 ) ] >> 3 ) + 1;
         }
         sqrtVal = refineSqrt( value, sqrtVal );
         return (int) sqrtVal;
      }
      if( value >= 0L )
      {
         // Example: value 8 reads sqrtTable[8] = 45, 45 >> 4 gives 2, and refineSqrt(8, 2) sees
         // errors 4, 7 and 1, so it returns 3.
         final long sqrtVal = SqrtUtil.sqrtTable[ (int) value ] >> 4;
         return (int) refineSqrt( value, sqrtVal );
      }
      // Negative input yields -1 rather than a root.
      return -1;
   }

   static
   {
      sqrtTable = new int[]
      {
               0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101,
               102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 128, 128, 129, 130, 131, 132, 133, 134, 135, 136,
               137, 138, 139, 140, 141, 142, 143, 144, 144, 145, 146, 147, 148, 149, 150, 150, 151, 152, 153, 154, 155, 155, 156, 157, 158, 159, 160, 160, 161, 162, 163, 163, 164,
               165, 166, 167, 167, 168, 169, 170, 170, 171, 172, 173, 173, 174, 175, 176, 176, 177, 178, 178, 179, 180, 181, 181, 182, 183, 183, 184, 185, 185, 186, 187, 187,
               188, 189, 189, 190, 191, 192, 192, 193, 193, 194, 195, 195, 196, 197, 197, 198, 199, 199, 200, 201, 201, 202, 203, 203, 204, 204, 205, 206, 206, 207, 208, 208, 209,
               209, 210, 211, 211, 212, 212, 213, 214, 214, 215, 215, 216, 217, 217, 218, 218, 219, 219, 220, 221, 221, 222, 222, 223, 224, 224, 225, 225, 226, 226, 227, 227, 228,
               229, 229, 230, 230, 231, 231, 232, 232, 233, 234, 234, 235, 235, 236, 236, 237, 237, 238, 238, 239, 240, 240, 241, 241, 242, 242, 243, 243, 244, 244, 245, 245, 246,
               246, 247, 247, 248, 248, 249, 249, 250, 250, 251, 251, 252, 252, 253, 253, 254, 254, 255 };
   }
}
