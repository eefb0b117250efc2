/*
 * Holds five hard-coded tables of map data and offers two lookups over them. The constructor fills
 * every table with newly allocated arrays, so each instance owns its own copies. getEntryValues
 * scans spawnTable by its first column and returns a copy of the rest of the matching row, or
 * null. getMapTier parses the second string column of mapEntries, chosen by row index.
 * mapInfoTable, groupTable and stageTable are filled here but no method of this class reads them;
 * they are exposed only through package-private fields.
 */
package unnamed;

// Static map data tables and lookups over them.

public final class MapTables {

    /**
     * Every table is built from array initializers inside the constructor, so two instances never
     * share arrays. None of the fields is final, so any table can be edited or replaced after
     * construction.
     */
    public MapTables() {
        // 67 rows of six ints each. Column 0 is 0 in every row. Column 1 never decreases from one
        // row to the next, running from 0 at row [0] to 19 at row [66], so rows with the same
        // column-1 value sit next to each other.
        this.mapInfoTable = new int[][] {
            /* [0] */ new int[]{0, 0, 11, 13, 1, 5},
            /* [1] */ new int[]{0, 0, 5, 14, 6, 5},
            /* [2] */ new int[]{0, 0, 5, 4, 100, 1},
            /* [3] */ new int[]{0, 1, 14, 22, 200, 1},
            /* [4] */ new int[]{0, 1, 1, 23, 0, 200},
            /* [5] */ new int[]{0, 1, 29, 8, 21, 1},
            /* [6] */ new int[]{0, 1, 31, 8, 6, 3},
            /* [7] */ new int[]{0, 1, 14, 1, 1, 3},
            /* [8] */ new int[]{0, 1, 15, 1, 1, 3},
            /* [9] */ new int[]{0, 1, 1, 9, 0, 250},
            /* [10]*/ new int[]{0, 2, 1, 31, 300, 1},
            /* [11]*/ new int[]{0, 2, 11, 27, 1, 3},
            /* [12]*/ new int[]{0, 2, 12, 27, 6, 3},
            /* [13]*/ new int[]{0, 2, 22, 0, 0, 250},
            /* [14]*/ new int[]{0, 3, 10, 30, 400, 1},
            /* [15]*/ new int[]{0, 3, 2, 31, 27, 1},
            /* [16]*/ new int[]{0, 3, 19, 0, 1, 5},
            /* [17]*/ new int[]{0, 3, 28, 28, 6, 3},
            /* [18]*/ new int[]{0, 4, 2, 18, 16, 1},
            /* [19]*/ new int[]{0, 4, 4, 18, 7, 3},
            /* [20]*/ new int[]{0, 4, 6, 18, 0, 300},
            /* [21]*/ new int[]{0, 4, 19, 21, 2, 3},
            /* [22]*/ new int[]{0, 4, 8, 7, 7, 3},
            /* [23]*/ new int[]{0, 5, 8, 15, 101, 1},
            /* [24]*/ new int[]{0, 5, 11, 1, 0, 300},
            /* [25]*/ new int[]{0, 5, 29, 12, 2, 3},
            /* [26]*/ new int[]{0, 5, 28, 1, 18, 1},
            /* [27]*/ new int[]{0, 6, 2, 1, 24, 1},
            /* [28]*/ new int[]{0, 6, 20, 14, 201, 1},
            /* [29]*/ new int[]{0, 7, 1, 16, 0, 300},
            /* [30]*/ new int[]{0, 7, 26, 2, 2, 3},
            /* [31]*/ new int[]{0, 7, 25, 8, 301, 1},
            /* [32]*/ new int[]{0, 8, 15, 16, 401, 1},
            /* [33]*/ new int[]{0, 8, 2, 3, 19, 1},
            /* [34]*/ new int[]{0, 9, 19, 12, 0, 500},
            /* [35]*/ new int[]{0, 9, 8, 23, 11, 3},
            /* [36]*/ new int[]{0, 10, 8, 2, 11, 5},
            /* [37]*/ new int[]{0, 10, 8, 6, 2, 3},
            /* [38]*/ new int[]{0, 10, 22, 12, 0, 350},
            /* [39]*/ new int[]{0, 10, 30, 24, 22, 1},
            /* [40]*/ new int[]{0, 11, 1, 3, 17, 1},
            /* [41]*/ new int[]{0, 12, 26, 11, 23, 1},
            /* [42]*/ new int[]{0, 12, 13, 1, 2, 3},
            /* [43]*/ new int[]{0, 12, 17, 11, 3, 3},
            /* [44]*/ new int[]{0, 13, 3, 19, 22, 1},
            /* [45]*/ new int[]{0, 13, 29, 22, 0, 350},
            /* [46]*/ new int[]{0, 13, 3, 7, 2, 3},
            /* [47]*/ new int[]{0, 13, 11, 1, 15, 1},
            /* [48]*/ new int[]{0, 14, 1, 22, 3, 3},
            /* [49]*/ new int[]{0, 14, 17, 16, 3, 3},
            /* [50]*/ new int[]{0, 14, 8, 16, 9, 3},
            /* [51]*/ new int[]{0, 15, 11, 29, 22, 1},
            /* [52]*/ new int[]{0, 15, 26, 34, 12, 2},
            /* [53]*/ new int[]{0, 15, 3, 12, 3, 3},
            /* [54]*/ new int[]{0, 15, 3, 5, 0, 350},
            /* [55]*/ new int[]{0, 16, 14, 15, 3, 3},
            /* [56]*/ new int[]{0, 16, 14, 15, 3, 3},
            /* [57]*/ new int[]{0, 16, 27, 19, 21, 1},
            /* [58]*/ new int[]{0, 16, 32, 21, 26, 1},
            /* [59]*/ new int[]{0, 17, 18, 21, 18, 1},
            /* [60]*/ new int[]{0, 18, 23, 14, 20, 1},
            /* [61]*/ new int[]{0, 18, 9, 24, 0, 400},
            /* [62]*/ new int[]{0, 18, 8, 11, 102, 1},
            /* [63]*/ new int[]{0, 19, 13, 4, 202, 1},
            /* [64]*/ new int[]{0, 19, 13, 21, 302, 1},
            /* [65]*/ new int[]{0, 19, 26, 4, 402, 1},
            /* [66]*/ new int[]{0, 19, 23, 21, 22, 1}
        };

        // Rows of [map resource path, number read by getMapTier, display name]
        this.mapEntries = new String[][] {
            /* [0] */ new String[]{"/map/maptesttouse", "0", "艾麗研究所"},
            /* [1] */ new String[]{"/map/map1touse", "4", "荒涼大陸中部"},
            /* [2] */ new String[]{"/map/map2touse", "4", "荒涼大陸西部"},
            /* [3] */ new String[]{"/map/map3touse", "2", "金屬殘骸"},
            /* [4] */ new String[]{"/map/map4touse", "4", "荒涼大陸東部"},
            /* [5] */ new String[]{"/map/map5touse", "3", "革命軍基地外部"},
            /* [6] */ new String[]{"/map/map6touse", "3", "革命軍基地內部"},
            /* [7] */ new String[]{"/map/map7touse", "5", "新大陸南部"},
            /* [8] */ new String[]{"/map/map8touse", "5", "新大陸中部"},
            /* [9] */ new String[]{"/map/map9touse", "1", "機械都市"},
            /* [10]*/ new String[]{"/map/map10touse", "5", "新大陸東部"},
            /* [11]*/ new String[]{"/map/map11touse", "3", "水晶礦洞外部"},
            /* [12]*/ new String[]{"/map/map12touse", "3", "水晶礦洞內部"},
            /* [13]*/ new String[]{"/map/map13touse", "5", "新大陸西部"},
            /* [14]*/ new String[]{"/map/map14touse", "2", "麥庫羅斯號外層"},
            /* [15]*/ new String[]{"/map/map15touse", "2", "麥庫羅斯號中層"},
            /* [16]*/ new String[]{"/map/map16touse", "2", "麥庫羅斯號內層"},
            /* [17]*/ new String[]{"/map/map17touse", "4", "荒涼大陸東南部"},
            /* [18]*/ new String[]{"/map/map18touse", "1", "革命軍總部"},
            /* [19]*/ new String[]{"/map/map19touse", "1", "革命軍總部"},
            /* [20]*/ new String[]{"/map/map20touse", "1", "革命軍總部"},
            /* [21]*/ new String[]{"/map/mapsmallhousetouse", "0", "艾麗研究所"}
        };

        // One group of six-value rows per map entry.
        this.groupTable = new int[][][] {
            // [0]
            new int[][]{
                new int[]{7, 2, 1, 24, 28, 0},
                new int[]{8, 2, 1, 24, 28, 0},
                new int[]{9, 2, 1, 24, 28, 0},
                new int[]{29, 18, 21, 1, 6, 0},
                new int[]{29, 19, 21, 1, 6, 0}
            },
            // [1]
            new int[][]{
                new int[]{23, 27, 0, 7, 3, 0},
                new int[]{24, 27, 0, 8, 3, 0},
                new int[]{25, 27, 0, 9, 3, 0},
                new int[]{0, 16, 2, 22, 24, 0},
                new int[]{0, 17, 2, 22, 24, 0},
                new int[]{19, 0, 7, 21, 28, 3},
                new int[]{20, 0, 7, 21, 28, 3},
                new int[]{21, 0, 7, 21, 28, 3},
                new int[]{31, 14, 4, 1, 14, 2},
                new int[]{31, 15, 4, 1, 14, 2}
            },
            // [2]
            new int[][]{
                new int[]{23, 24, 1, 1, 16, 0},
                new int[]{23, 25, 1, 1, 16, 0},
                new int[]{4, 1, 3, 15, 11, 0}
            },
            // [3]
            new int[][]{
                new int[]{15, 10, 2, 4, 2, 0},
                new int[]{16, 10, 2, 4, 2, 0}
            },
            // [4]
            new int[][]{
                new int[]{0, 14, 1, 30, 14, 0},
                new int[]{0, 15, 1, 30, 14, 0},
                new int[]{18, 4, 5, 5, 4, 0},
                new int[]{19, 4, 5, 5, 4, 0},
                new int[]{17, 31, 17, 18, 1, 9},
                new int[]{18, 31, 17, 18, 1, 9},
                new int[]{19, 31, 17, 18, 1, 9}
            },
            // [5]
            new int[][]{
                new int[]{5, 3, 4, 18, 5, 0},
                new int[]{24, 31, 6, 24, 1, 0},
                new int[]{25, 31, 6, 24, 1, 0}
            },
            // [6]
            new int[][]{
                new int[]{24, 0, 5, 24, 30, 0},
                new int[]{25, 0, 5, 24, 30, 0}
            },
            // [7]
            new int[][]{
                new int[]{21, 29, 1, 19, 1, 0},
                new int[]{22, 29, 1, 19, 1, 0},
                new int[]{6, 0, 8, 6, 34, 0}
            },
            // [8]
            new int[][]{
                new int[]{5, 35, 7, 6, 1, 0},
                new int[]{6, 35, 7, 6, 1, 0},
                new int[]{7, 35, 7, 6, 1, 0},
                new int[]{13, 28, 9, 19, 3, 0},
                new int[]{14, 28, 9, 19, 3, 0},
                new int[]{15, 28, 9, 19, 3, 0},
                new int[]{0, 23, 13, 30, 10, 0},
                new int[]{0, 24, 13, 30, 10, 0},
                new int[]{27, 16, 10, 1, 16, 4},
                new int[]{27, 17, 10, 1, 16, 4}
            },
            // [9]
            new int[][]{
                new int[]{19, 2, 8, 14, 29, 0},
                new int[]{20, 2, 8, 14, 29, 0}
            },
            // [10]
            new int[][]{
                new int[]{0, 16, 8, 26, 16, 0},
                new int[]{0, 17, 8, 26, 16, 0},
                new int[]{28, 5, 11, 4, 26, 4}
            },
            // [11]
            new int[][]{
                new int[]{3, 27, 10, 28, 6, 0},
                new int[]{4, 27, 10, 28, 6, 0},
                new int[]{5, 27, 10, 28, 6, 0},
                new int[]{24, 2, 12, 35, 1, 0}
            },
            // [12]
            new int[][]{
                new int[]{34, 0, 11, 24, 3, 0},
                new int[]{35, 0, 11, 24, 3, 0},
                new int[]{36, 0, 11, 24, 3, 0}
            },
            // [13]
            new int[][]{
                new int[]{31, 10, 8, 1, 23, 0},
                new int[]{31, 11, 8, 1, 23, 0},
                new int[]{31, 12, 8, 1, 23, 0},
                new int[]{7, 19, 14, 14, 23, 6},
                new int[]{8, 19, 14, 14, 23, 6},
                new int[]{9, 19, 14, 14, 23, 6}
            },
            // [14]
            new int[][]{
                new int[]{13, 23, 13, 8, 20, 0},
                new int[]{14, 23, 13, 8, 20, 0},
                new int[]{15, 23, 13, 8, 20, 0},
                new int[]{16, 1, 15, 22, 34, 0},
                new int[]{17, 1, 15, 22, 34, 0}
            },
            // [15]
            new int[][]{
                new int[]{21, 35, 14, 16, 2, 0},
                new int[]{22, 35, 14, 16, 2, 0},
                new int[]{23, 35, 14, 16, 2, 0},
                new int[]{9, 0, 16, 2, 21, 0},
                new int[]{10, 0, 16, 2, 21, 0},
                new int[]{11, 0, 16, 2, 21, 0},
                new int[]{12, 0, 16, 2, 21, 0},
                new int[]{13, 0, 16, 2, 21, 0}
            },
            // [16]
            new int[][]{
                new int[]{1, 22, 15, 11, 1, 0},
                new int[]{2, 22, 15, 11, 1, 0},
                new int[]{3, 23, 15, 11, 1, 0}
            },
            // [17]
            new int[][]{
                new int[]{17, 0, 4, 18, 30, 0},
                new int[]{18, 0, 4, 18, 30, 0},
                new int[]{19, 0, 4, 18, 30, 0},
                new int[]{16, 32, 18, 7, 3, 0},
                new int[]{17, 32, 18, 7, 3, 0},
                new int[]{18, 32, 18, 7, 3, 0}
            },
            // [18]
            new int[][]{
                new int[]{7, 2, 17, 17, 33, 0},
                new int[]{7, 2, 17, 17, 33, 0},
                new int[]{8, 2, 17, 17, 33, 0},
                new int[]{25, 31, 19, 5, 2, 0},
                new int[]{26, 31, 19, 5, 2, 0}
            },
            // [19]
            new int[][]{
                new int[]{3, 1, 18, 25, 30, 0},
                new int[]{4, 1, 18, 25, 30, 0},
                new int[]{5, 1, 18, 25, 31, 0},
                new int[]{6, 1, 18, 25, 32, 0},
                new int[]{33, 1, 20, 3, 28, 0},
                new int[]{34, 1, 20, 3, 28, 0},
                new int[]{35, 1, 20, 3, 28, 0},
                new int[]{36, 1, 20, 3, 28, 0}
            },
            // [20]
            new int[][]{
                new int[]{3, 29, 19, 35, 2, 0},
                new int[]{4, 29, 19, 35, 2, 0}
            },
            // [21]
            new int[][]{
                new int[]{0, 6, 0, 28, 18, 0},
                new int[]{0, 7, 0, 28, 19, 0}
            }
        };

        // 27 rows of nine ints each. The first column holds a different value in every row,
        // running from 27 down to 19 and then from 0 upward. Column 5 is always 0 or 1. No method
        // of this class searches this table, so rows are reached only by position.
        this.stageTable = new int[][] {
            /* [0]  */ new int[]{27, 1, 20, 14, 13, 0, 0, 2, 4},
            /* [1]  */ new int[]{26, 3, 17, 18, 32, 1, 0, 10, 17},
            /* [2]  */ new int[]{25, 3, 17, 17, 32, 1, 0, 10, 17},
            /* [3]  */ new int[]{24, 1, 0, 19, 17, 0, 0, 9, 16},
            /* [4]  */ new int[]{23, 5, 16, 31, 2, 0, 0, 0, 0},
            /* [5]  */ new int[]{22, 6, 9, 27, 21, 0, 0, 8, 20},
            /* [6]  */ new int[]{21, 3, 13, 8, 19, 1, 0, 7, 13},
            /* [7]  */ new int[]{20, 3, 10, 28, 5, 1, 0, 5, 21},
            /* [8]  */ new int[]{19, 9, 0, 19, 17, 0, 0, 2, 4},
            /* [9]  */ new int[]{0, 1, 0, 19, 17, 1, 0, 0, 0},
            /* [10] */ new int[]{1, 2, 0, 2, 5, 1, 1, 0, 0},
            /* [11] */ new int[]{2, 3, 0, 7, 13, 1, 2, 0, 0},
            /* [12] */ new int[]{4, 3, 0, 23, 4, 1, 4, 0, 0},
            /* [13] */ new int[]{5, 4, 3, 29, 28, 1, 0, 1, 2},
            /* [14] */ new int[]{6, 5, 6, 3, 7, 1, 0, 3, 5},
            /* [15] */ new int[]{7, 1, 6, 4, 6, 1, 0, 3, 5},
            /* [16] */ new int[]{8, 6, 9, 27, 21, 1, 0, 4, 8},
            /* [17] */ new int[]{9, 7, 9, 20, 20, 1, 1, 0, 0},
            /* [18] */ new int[]{10, 7, 9, 8, 20, 1, 2, 0, 6},
            /* [19] */ new int[]{11, 3, 9, 13, 21, 1, 3, 0, 0},
            /* [20] */ new int[]{12, 7, 9, 32, 7, 1, 4, 0, 0},
            /* [21] */ new int[]{13, 2, 9, 3, 6, 1, 5, 0, 0},
            /* [22] */ new int[]{14, 3, 9, 26, 12, 1, 6, 0, 0},
            /* [23] */ new int[]{15, 7, 9, 4, 13, 1, 7, 0, 0},
            /* [24] */ new int[]{16, 5, 12, 3, 14, 1, 0, 5, 10},
            /* [25] */ new int[]{17, 4, 16, 30, 3, 1, 0, 7, 14},
            /* [26] */ new int[]{18, 5, 20, 15, 12, 1, 0, 10, 18}
        };

        // Rows keyed by their first column; getEntryValues returns a copy
        // of the values past the first column for the matching key.
        this.spawnTable = new int[][] {
            /* [0] */ new int[]{1, 1, 50, 7, 30, 11, 30},
            /* [1] */ new int[]{2, 2, 40, 7, 40, 11, 40},
            /* [2] */ new int[]{3, 2, 40, 7, 30, 15, 30},
            /* [3] */ new int[]{4, 2, 30, 7, 40, 15, 40},
            /* [4] */ new int[]{5, 3, 30, 8, 30, 15, 50},
            /* [5] */ new int[]{6, 3, 45, 8, 45, 15, 45},
            /* [6] */ new int[]{7, 4, 45, 9, 45, 12, 40, 20, 35},
            /* [7] */ new int[]{8, 4, 45, 9, 40, 12, 35, 20, 30},
            /* [8] */ new int[]{10, 9, 45, 12, 30, 16, 35, 24, 40},
            /* [9] */ new int[]{11, 9, 45, 12, 30, 16, 35, 24, 40},
            /* [10]*/ new int[]{12, 10, 40, 13, 40, 21, 40, 25, 35},
            /* [11]*/ new int[]{13, 10, 40, 13, 40, 21, 40, 25, 35},
            /* [12]*/ new int[]{14, 10, 40, 13, 40, 21, 40, 25, 35},
            /* [13]*/ new int[]{15, 10, 35, 17, 50, 22, 35, 26, 30},
            /* [14]*/ new int[]{16, 10, 35, 17, 50, 22, 35, 26, 30},
            /* [15]*/ new int[]{17, 10, 35, 17, 50, 22, 35, 26, 30},
            /* [16]*/ new int[]{18, 14, 40, 18, 40, 23, 40, 27, 55},
            /* [17]*/ new int[]{18, 14, 40, 18, 40, 23, 40, 27, 55},
            /* [18]*/ new int[]{19, 14, 40, 18, 40, 23, 40, 27, 55},
            /* [19]*/ new int[]{20, 14, 40, 18, 45, 22, 50, 23, 25, 27, 55, 28, 20}
        };
    }

    /**
     * Linear search over spawnTable that compares each row's column 0 with mapId; the first match
     * wins and the scan stops there. For example, mapId 7 matches row [6] {7, 4, 45, 9, 45, 12,
     * 40, 20, 35} and returns {4, 45, 9, 45, 12, 40, 20, 35}. Key 18 appears in both row [16] and
     * row [17], so row [17] is never returned. Key 9 appears in no row, so it yields null.
     */
    public final int[] getEntryValues(int mapId) {
        for (int i = 0; i < spawnTable.length; i++) {
            if (spawnTable[i][0] == mapId) {
                // The result is one shorter than the row because column 0 is the key and is left
                // out. Row lengths differ, so results have 6, 8 or 12 values; row [19] (key 20)
                // gives 12. Each row must keep at least its key, since an empty row would ask for
                // a size of -1 and throw NegativeArraySizeException.
                int[] result = new int[spawnTable[i].length - 1];
                for (int j = 0; j < result.length; j++) {
                    // The offset j + 1 skips the key column: result[0] takes column 1, result[1]
                    // takes column 2, and so on up to the row's last column.
                    result[j] = spawnTable[i][j + 1];
                }

                // The returned array is newly allocated, so a caller that writes into it leaves
                // spawnTable unchanged. Writes made through the public spawnTable field, by
                // contrast, change what later calls return.
                return result;
            }
        }
        // Reached only after every row has been checked without a match. That covers any mapId
        // below 1 or above 20, and gaps such as 9. Callers must test for null before indexing the
        // result.
        return null;
    }

    /**
     * Returns column 1 of the mapEntries row at index, parsed as a decimal int. For example, index
     * 3 reads "2" and returns 2, and index 21 reads "0" and returns 0. The index must lie in
     * 0..21, or the array access throws ArrayIndexOutOfBoundsException. The column must stay a
     * plain integer string, or Integer.parseInt throws NumberFormatException.
     */
    public final int getMapTier(int index) {
        // The string is parsed again on every call and nothing is cached, so an edit to mapEntries
        // shows up in the very next call.
        return Integer.parseInt(mapEntries[index][1]);
    }

    /**
     * Rows of six ints. No method of this class reads this field, so every use of it lies outside
     * the two lookups here.
     */
    int[][] mapInfoTable;
    /**
     * Three strings per row. Only column 1 is read here, by getMapTier. A map is identified by its
     * row position, since no row stores its own index.
     */
    String[][] mapEntries;
    /**
     * Group i lines up with mapEntries row i, and both hold 22 entries, so adding or removing a
     * map entry means adding or removing a group at the same position. Each group holds between
     * two and ten rows of six ints.
     */
    int[][][] groupTable;
    /**
     * Rows of nine ints, reached only by position, since no lookup in this class keys on any
     * column.
     */
    int[][] stageTable;
    /**
     * This is the only public field, so code in any package can read, edit or replace its rows
     * directly. Such access bypasses the copy that getEntryValues makes and changes what that
     * method returns afterwards.
     */
    public int[][] spawnTable;
}
