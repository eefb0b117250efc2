/*
 * Keeps a fixed table of integer rows, built once in the constructor, and returns single cells
 * from it by row id. lookup scans the rows in order and returns the chosen column of the first row
 * whose id matches, or 0 when none does.
 */
package unnamed;

public final class MonsterTable {
    /**
     * Package-private and not final, so same-package code can replace or edit rows and change
     * later lookups. Every row has 11 entries, so valid columns are 0 to 10.
     */
    int[][] levels;

    public MonsterTable() {
        // Each row starts with its id; lookup() selects a row by that id and returns one of its columns.
        levels = new int[][]{
                new int[]{1, 0, 1, 225, 10, 0, 6, 0, 3, 1, 10},
                new int[]{2, 0, 1, 350, 30, 1, 9, 0, 4, 6, 10},
                new int[]{3, 0, 1, 600, 75, 2, 12, 0, 5, 6, 15},
                new int[]{4, 0, 1, 1050, 125, 3, 15, 0, 6, 2, 20},
                new int[]{5, 1, 1, 1550, 55, 5, 500, 0, 100, 2, 20},
                new int[]{6, 1, 1, 15550, 225, 25, 3500, 0, 1000, 2, 20},
                new int[]{7, 0, 2, 325, 20, 1, 8, 0, 5, 1, 20},
                new int[]{8, 0, 2, 550, 45, 3, 12, 0, 7, 6, 20},
                new int[]{9, 0, 2, 725, 70, 5, 16, 0, 9, 2, 25},
                new int[]{10, 0, 2, 1150, 100, 7, 20, 0, 11, 3, 25},
                new int[]{11, 0, 3, 400, 35, 3, 10, 0, 6, 1, 30},
                new int[]{12, 0, 3, 650, 70, 6, 15, 0, 10, 6, 25},
                new int[]{13, 0, 3, 925, 115, 9, 20, 0, 14, 2, 30},
                new int[]{14, 0, 3, 1250, 145, 12, 25, 0, 18, 3, 25},
                new int[]{15, 0, 4, 600, 50, 4, 12, 0, 8, 6, 30},
                new int[]{16, 0, 4, 850, 85, 8, 18, 0, 12, 6, 35},
                new int[]{17, 0, 4, 1150, 115, 12, 25, 0, 16, 2, 30},
                new int[]{18, 0, 4, 1250, 155, 16, 32, 0, 20, 3, 25},
                new int[]{19, 0, 5, 650, 55, 5, 18, 0, 11, 6, 35},
                new int[]{20, 0, 5, 825, 90, 10, 24, 0, 16, 2, 30},
                new int[]{21, 0, 5, 1255, 125, 15, 30, 0, 22, 3, 25},
                new int[]{22, 0, 5, 1550, 160, 20, 36, 0, 30, 7, 20},
                new int[]{23, 1, 5, 2550, 185, 15, 1000, 0, 300, 3, 25},
                new int[]{24, 0, 6, 800, 105, 6, 25, 0, 15, 2, 40},
                new int[]{25, 0, 6, 1500, 155, 12, 32, 0, 24, 3, 35},
                new int[]{26, 0, 6, 1850, 205, 18, 40, 0, 32, 7, 30},
                new int[]{27, 0, 6, 2000, 255, 24, 48, 0, 40, 12, 25},
                new int[]{28, 1, 6, 3250, 300, 25, 1200, 0, 500, 12, 25},
                new int[]{29, 1, 7, 12555, 350, 30, 5000, 0, 500, 1, 0}
        };
    }

    /**
     * A column outside 0 to 10 throws ArrayIndexOutOfBoundsException, but only when the id
     * matches. For example, lookup(3, (byte) 3) matches the third row and returns 600.
     */
    public final int lookup(int monsterId, byte column) {
        // This is a linear scan with no index. It does not rely on ids equalling position plus
        // one.
        for (int i = 0; i < levels.length; i++) {
            if (levels[i][0] == monsterId) {
                return levels[i][column];
            }
        }
        // A missing id also returns 0, so callers can't tell it apart from a stored 0, which many
        // cells hold.
        return 0;
    }
}
