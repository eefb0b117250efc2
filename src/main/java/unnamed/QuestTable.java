/*
 * Holds a fixed three-by-three int table, filled when the object is built.
 */
package unnamed;

public final class QuestTable {
   int[][] table;

   public QuestTable() {
      this.table = new int[][]{{1, 28, 1}, {2, 11, 5}, {3, 29, 20}};
   }
}
