/*
 * Keeps key/count pairs in entries, with key 0 marking an empty slot. add fills a matching or
 * empty slot, caps counts at 99 and grows the array one pair at a time up to maxSize. consume
 * lowers a count and, at zero, compacts the pairs and drops one slot. Lookups return 0 for an
 * absent key.
 */
package unnamed;

public final class SlotTable {

   int[][] entries;
   private short maxSize = 40;

   /**
    * Starts with one empty pair, so the first add fills slot 0 without growing.
    */
   public SlotTable(int dummy) {
      this.entries = new int[1][2];
   }

   public final int getValue(int key) {
      if(this.entries != null) {
         for(int i = 0; i < this.entries.length; ++i) {
            if(this.entries[i][0] == key) {
               return this.entries[i][1];
            }
         }

         return 0;
      } else {
         return 0;
      }
   }

   /**
    * An absent key also yields 0, the same result as a match in the first slot.
    */
   public final int indexOfKey(int key) {
      if(this.entries != null) {
         for(int i = 0; i < this.entries.length; ++i) {
            if(this.entries[i][0] == key) {
               return i;
            }
         }

         return 0;
      } else {
         return 0;
      }
   }

   /**
    * index is a slot position, not a key, and true means the slot was removed: [[6,3],[1,3]] with
    * consume(0, 3) becomes [[1,3]].
    */
   public final boolean consume(int index, int amount) {
      if(this.entries != null) {
         this.entries[index][1] -= amount;
         if(this.entries[index][1] <= 0) {
            this.entries[index][1] = 0;
            this.entries[index][0] = 0;
            SlotTable table = this;
            if(this.entries != null) {
               // Move non-empty entries forward over empty ones
               for(int i = 0; i < table.entries.length; ++i) {
                  if(table.entries[i][0] == 0) {
                     for(int j = i + 1; j < table.entries.length; ++j) {
                        if(table.entries[j][0] != 0) {
                           table.entries[i][0] = table.entries[j][0];
                           table.entries[i][1] = table.entries[j][1];
                           table.entries[j][0] = 0;
                           table.entries[j][1] = 0;
                           break;
                        }
                     }
                  }
               }

               // Compaction pushes every empty slot to the end and at least one exists, so
               // dropping the last slot removes an empty pair; the array keeps at least one slot.
               int newLength = table.entries.length - 1;
               if(newLength <= 0) {
                  newLength = 1;
               }

               int[][] shrunk = new int[newLength][2];

               for(int i = 0; i < shrunk.length; ++i) {
                  shrunk[i][0] = table.entries[i][0];
                  shrunk[i][1] = table.entries[i][1];
               }

               table.entries = shrunk;
            }

            return true;
         }
      }

      return false;
   }

   public final void setValue(int key, int value) {
      // Stores under key + 1, so key 0 never collides with the empty marker; read it back with
      // getValue(key + 1). If add cannot make room, the value is dropped.
      ++key;
      this.add(key, 0);

      for(int i = 0; i < this.entries.length; ++i) {
         if(this.entries[i][0] == key) {
            this.entries[i][1] = value;
            return;
         }
      }

   }

   public final boolean add(int key, int amount) {
      if(this.entries == null) {
         this.entries = new int[1][2];
         this.entries[0][0] = key;
         this.entries[0][1] += amount;
         return true;
      } else {
         boolean flag = false;
         int newLength = 0;

         // Stops at the first slot holding the key or an empty slot; flag records that the scan
         // reached the last slot without stopping.
         for(; newLength < this.entries.length; ++newLength) {
            if(this.entries[newLength][0] == key) {
               break;
            }

            if(this.entries[newLength][0] == 0) {
               break;
            }

            if(newLength == this.entries.length - 1) {
               flag = true;
            }
         }

         if(newLength < this.entries.length) {
            if(this.entries[newLength][0] == 0) {
               this.entries[newLength][0] = key;
            }

            this.entries[newLength][1] += amount;
            // The count is capped at 99, and false reports the cap even though the key stays
            // stored.
            if(this.entries[newLength][1] > 99) {
               this.entries[newLength][1] = 99;
               return false;
            } else {
               return true;
            }
         } else {
            if(flag) {
               ++newLength;
               // A table already holding 40 keys refuses a new one and returns false.
               if(newLength > this.maxSize) {
                  return false;
               } else {
                  int[][] grown = new int[newLength][2];

                  for(int i = 0; i < grown.length; ++i) {
                     if(i < grown.length - 1) {
                        grown[i][0] = this.entries[i][0];
                        grown[i][1] = this.entries[i][1];
                     } else {
                        grown[i][0] = key;
                        grown[i][1] += amount;
                     }
                  }

                  this.entries = grown;
                  return true;
               }
            } else {
               return false;
            }
         }
      }
   }
}
