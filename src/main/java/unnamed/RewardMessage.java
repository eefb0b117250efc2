/*
 * Builds a two-line reward text from a kind code and an amount: texts[0] holds the heading and
 * texts[1] the detail.
 */
package unnamed;

final class RewardMessage {
    int kind;
    String[] texts;
    int amount;

    public RewardMessage(int kind, int amount) {

        this.texts = new String[2];
        this.amount = amount;
        this.kind = kind;
        this.texts[1] = " ";
        // Kinds 1 to 600 name an item from ItemTable, and -1 uses amount as the dropped item's id.
        // 9999 shows amount, then the current level. Any other kind leaves texts[0] null.
        if (kind == 0) {
            this.texts[0] = "獲得金錢";
            this.texts[1] = String.valueOf(amount);
        } else if (kind > 0 && kind < 601) {
            this.texts[0] = "獲得物品";
            ItemTable itemTable = new ItemTable();
            this.texts[1] = new StringBuffer(String.valueOf(itemTable.getName(kind))).append("1個").toString();
        } else if (kind == -1) {
            this.texts[0] = "背包已滿";
            ItemTable itemTable = new ItemTable();
            this.texts[1] = new StringBuffer("丟棄").append(itemTable.getName(amount)).append("1個").toString();
        } else if (kind == 9998) {
            this.texts[0] = "獲得經驗";
            this.texts[1] = String.valueOf(amount);
        } else if (kind == 9999) {
            this.texts[0] = "人物升級";
            this.texts[1] = new StringBuffer(String.valueOf(amount)).append("->").append(GameData.getLevel()).toString();
        }

    }
}
