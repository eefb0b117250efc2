/*
 * A shop layer with three views: a buy/sell menu, a tabbed item list and a quantity dialog, all
 * driven by keyPressed and drawn by render. pointerPressed turns taps into the same key codes.
 * Choosing buy or sell loads labels through loadItems, from the fixed itemIds in buy mode or from
 * GameData.weapons and armors entries in sell mode. refreshItemText and refreshOwned then update
 * the description and owned count for the selection. Confirming in the dialog moves money through
 * GameData.addMoney and stock through add or consume, then shows a result message that the next
 * key press dismisses, and keys do nothing unless panel.scrollState is 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class ShopScreen extends Layer {
    /**
     * Indices matter to render: 0 is the dialog frame, 1 a digit strip cut into 12 equal cells,
     * 2+tab the tab title, 6 the money icon, 7 the image beside the description, 8 the owned-count
     * tag, and 9 and 10 the two main-menu entries.
     */
    private String[] imagePaths = {
        "/res/frame.png",
        "/res/alluse/num1.png",
        "/res/drawitem/itemword.png",
        "/res/drawshop/weapon.png",
        "/res/alluse/yes.png",
        "/res/alluse/no.png",
        "/res/alluse/money.png",
        "/res/alluse/shuom.png",
        "/res/drawshop/have.png",
        "/res/drawshop/buy.png",
        "/res/drawshop/sell.png"
    };
    private String[] shopImagePaths = {
        "/res/drawshop/shop.png"
    };

    /**
     * Three slots, of which the constructor fills the first two; pointerPressed skips null entries
     * and render draws only indices 0 and 1.
     */
    private ConfirmButton[] buttons;
    /**
     * Cursor 0 marks the menu or list row, 1 the scroll hints, 2 and 3 the tab arrows, and 4 to 7
     * the four arrows around the quantity.
     */
    private ArrowIndicator[] cursors;
    private String itemName;
    /**
     * Tab 0 lists weapons and a tab equal to GameData.armorType lists armors; the next-tab key
     * caps it at 1, or at 2 while paused.
     */
    private byte tab;
    /**
     * Row of the cursor inside the visible window, from 0 to visibleRows-1; the list index is
     * scrollOffset plus this row, see selectedIndex.
     */
    private short selectedRow;
    /**
     * 0 for buy and 1 for sell in the main menu; confirm copies it into buyMode, and render uses
     * it to title the dialog and the result box.
     */
    private short tradeMode;

    /**
     * Window height of the list in rows; cursor movement and the scroll hints compare against it.
     */
    private byte visibleRows = 4;
    /**
     * Index of the first visible item in itemLabels.
     */
    private byte scrollOffset = 0;
    private boolean quantityMode;
    private boolean buyMode=true;
    /**
     * When true, refreshOwned does nothing, the owned count is hidden, and the tab limit rises
     * from 1 to 2.
     */
    private boolean paused;
    /**
     * True while the buy/sell choice is shown; it starts true and is set true again when backing
     * out of the list.
     */
    private boolean inMainMenu;
    /**
     * Indexed by the category column of itemLabels, which render parses back to an int, so
     * categories must lie in 0..6.
     */
    private String[] itemIconPaths = {
        "/res/alluse/itemicon/0.png",
        "/res/alluse/itemicon/1.png",
        "/res/alluse/itemicon/2.png",
        "/res/alluse/itemicon/3.png",
        "/res/alluse/itemicon/4.png",
        "/res/alluse/itemicon/5.png",
        "/res/alluse/itemicon/6.png"
    };

    /**
     * Row 0 is the weapon stock and row 1 the armor stock; buy mode indexes this by tab and then
     * by selectedIndex.
     */
    private int[][] itemIds = {
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
        {100, 200, 300, 400}
    };
    /**
     * One row per listed item holding name, price as decimal text and category as decimal text;
     * prices are parsed back with Integer.parseInt for checks and totals.
     */
    private String[][] itemLabels;
    private String message;
    /**
     * X of the money icon, shared by the wallet display at the top and by every row's price
     * column.
     */
    private int priceX = GameCanvas.screenWidth / 2;
    /**
     * quantity, maxQuantity and totalPrice belong to the dialog; adjustQuantity keeps quantity
     * inside 1..maxQuantity, and updateTotal recomputes totalPrice after each change.
     */
    private int quantity;
    private ScrollBanner panel = new ScrollBanner();
    /**
     * Owned amount of the selection, filled by refreshOwned and drawn after imagePaths[8]; a value
     * of 99 blocks buying.
     */
    private int ownedCount;
    private int maxQuantity;
    private int totalPrice;
    /**
     * While true, render draws the message box instead of the list, and the next key press only
     * clears it.
     */
    private boolean messagePending;
    /**
     * 1 is set when money is short, 2 when 99 are already owned, and 4 after a finished trade
     * whose text is in message.
     */
    private byte messageType;

    /**
     * Loads all three image sets, places two buttons 120 pixels above the bottom, one at each
     * edge, and opens in the buy/sell menu.
     */
    public ShopScreen(boolean z) {
        this.panel.scrollState = (byte) -2;
        this.paused = false;
        this.inMainMenu = true;
        ImageCache.loadImages(this.imagePaths);
        ImageCache.loadImages(this.shopImagePaths);
        ImageCache.loadImages(this.itemIconPaths);
        this.buttons = new ConfirmButton[3];
        this.buttons[0] = new ConfirmButton(1, (byte) 1);
        this.buttons[1] = new ConfirmButton(3, (byte) 0);
        this.buttons[0].launch(0, GameCanvas.screenHeight - 120);
        this.buttons[1].launch(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 120);
        if (this.cursors == null) {
            this.cursors = new ArrowIndicator[8];
            for (int i = 0; i < this.cursors.length; i++) {
                // Every cursor starts at the same spot; render moves each one before drawing it.
                this.cursors[i] = new ArrowIndicator((GameCanvas.screenWidth / 2) - 16, (GameCanvas.screenHeight - 16) - 5);
            }
        }
        // mapId 0 and 9 replace the stock lists. Any other value keeps the defaults.
        if (GameData.mapId == (byte) 0) {
            this.itemIds = new int[][]{
                new int[]{1, 2, 3, 6, 7, 8, 11, 12},
                new int[]{100, 101, 102, 200, 201, 202, 300, 301, 302, 400, 401, 402}
            };
            return;
        }
        if (GameData.mapId == (byte) 9) {
            this.itemIds = new int[][]{
                new int[]{4, 5, 9, 10, 13, 14, 23, 24, 25, 26, 27},
                new int[]{103, 104, 203, 204, 303, 304, 403, 404}
            };
        }
    }

    /**
     * Rebuilds itemLabels for the current tab. Buy mode reads itemIds[tab] and takes value slot 11
     * as price, while sell mode reads the inventory entries and takes value slot 12.
     */
    private void loadItems() {
        if (this.buyMode) {
            ItemTable  itemTable= new ItemTable();
            this.itemLabels = new String[this.itemIds[this.tab].length][3];
            for (int i = 0; i < this.itemLabels.length; i++) {
                this.itemLabels[i][0] = itemTable.getName(this.itemIds[this.tab][i]);
                this.itemLabels[i][1] = String.valueOf(itemTable.getValue(this.itemIds[this.tab][i], 11));
                this.itemLabels[i][2] = String.valueOf(itemTable.getCategory(this.itemIds[this.tab][i]));
            }
            return;
        }
        // Sell mode starts from two null rows, which stay when the tab is neither 0 nor armorType
        // or no weapon store exists; render skips null rows.
        this.itemLabels = new String[2][];
        if (this.tab == (byte) 0) {
            ShopScreen shopScreen = this;
            if (GameData.weapons != null) {
                ItemTable itemTable = new ItemTable();
                int i2 = 0;
                if (GameData.weapons.entries != null) {
                    // Counts entries whose id in column 0 is non-zero, and the labels then take
                    // the first that many entries, so used entries must sit at the front. For
                    // example, entries {5,2},{8,1},{0,0} give two rows, built from entries 0 and
                    // 1.
                    for (int i3 = 0; i3 < GameData.weapons.entries.length; i3++) {
                        if (GameData.weapons.entries[i3][0] != 0) {
                            i2++;
                        }
                    }
                }
                shopScreen.itemLabels = new String[i2][3];
                for (int i4 = 0; i4 < shopScreen.itemLabels.length; i4++) {
                    shopScreen.itemLabels[i4][0] = itemTable.getName(GameData.weapons.entries[i4][0]);
                    shopScreen.itemLabels[i4][1] = String.valueOf(itemTable.getValue(GameData.weapons.entries[i4][0], 12));
                    shopScreen.itemLabels[i4][2] = String.valueOf(itemTable.getCategory(GameData.weapons.entries[i4][0]));
                }
                return;
            }
            return;
        }
        if (this.tab == GameData.armorType) {
            ShopScreen shopScreen2 = this;
            // Starts empty, so with no armor entries the list has no rows to draw.
            shopScreen2.itemLabels = new String[0][];
            if (GameData.armors.entries != null) {
                ItemTable itemTable2 = new ItemTable();
                int i5 = 0;
                for (int i6 = 0; i6 < GameData.armors.entries.length; i6++) {
                    if (GameData.armors.entries != null && GameData.armors.entries[i6][0] != 0) {
                        i5++;
                    }
                }
                shopScreen2.itemLabels = new String[i5][3];
                for (int i7 = 0; i7 < shopScreen2.itemLabels.length; i7++) {
                    shopScreen2.itemLabels[i7][0] = itemTable2.getName(GameData.armors.entries[i7][0]);
                    shopScreen2.itemLabels[i7][1] = String.valueOf(itemTable2.getValue(GameData.armors.entries[i7][0], 12));
                    shopScreen2.itemLabels[i7][2] = String.valueOf(itemTable2.getCategory(GameData.armors.entries[i7][0]));
                }
                return;
            }
            return;
        }
    }

    /**
     * Sets ownedCount for the selection: in buy mode from GameData.getItemCount for the stocked
     * id, in sell mode from column 1 of the matching inventory entry.
     */
    private void refreshOwned() {
        if (!this.paused) {
            if (this.buyMode) {
                this.ownedCount = GameData.getItemCount(this.itemIds[this.tab][selectedIndex()], this.tab);
                return;
            }
            // Cleared first, so a missing or empty store shows 0.
            this.ownedCount = 0;
            if (this.tab == (byte) 0) {
                if (GameData.weapons == null || GameData.weapons.entries == null || GameData.weapons.entries.length == 0) {
                    return;
                }
                this.ownedCount = GameData.weapons.entries[selectedIndex()][1];
                return;
            }
            if (this.tab == GameData.armorType && GameData.armors != null && GameData.armors.entries != null && GameData.armors.entries.length != 0) {
                this.ownedCount = GameData.armors.entries[selectedIndex()][1];
            }
        }
    }

    /**
     * Finds the id under the cursor the same way as refreshOwned, using id 0 when sell mode has
     * nothing to show. It then takes the description from ItemTable and refreshes the owned count.
     */
    private void refreshItemText() {
        ItemTable itemTable = new ItemTable();
        int itemId = 0;
        if (!this.buyMode) {
            if (this.tab == (byte) 0) {
                if (GameData.weapons == null || GameData.weapons.entries == null || GameData.weapons.entries.length == 0) {
                    itemId = 0;
                } else {
                    itemId = GameData.weapons.entries[selectedIndex()][0];
                }
            } else if (this.tab == GameData.armorType) {
                if (GameData.armors == null || GameData.armors.entries == null || GameData.armors.entries.length == 0) {
                    itemId = 0;
                } else {
                    itemId = GameData.armors.entries[selectedIndex()][0];
                }
            } else {
                itemId = 0;
            }
        } else {
            itemId = this.itemIds[this.tab][selectedIndex()];
        }
        this.itemName = itemTable.getDescription(itemId);
        refreshOwned();
        if (this.tab == 1) {
            // stat bonuses are stored in value slots 6..10
            for (int param = 0; param < 5; param++) {
                // Each non-zero bonus adds its label, the value and a space to the description;
                // for example, slot 8 holding 5 appends the attack label followed by 5.
                if (itemTable.getValue(itemId, param + 6) != 0) {
                    int value = itemTable.getValue(itemId, param + 6);
                    switch (param + 6) {
                        case 6:
                            this.itemName = new StringBuffer(String.valueOf(this.itemName)).append("能量+").append(value).append(" ").toString();
                            break;
                        case 7:
                            this.itemName = new StringBuffer(String.valueOf(this.itemName)).append("燃料+").append(value).append(" ").toString();
                            break;
                        case 8:
                            this.itemName = new StringBuffer(String.valueOf(this.itemName)).append("攻擊+").append(value).append(" ").toString();
                            break;
                        case 9:
                            this.itemName = new StringBuffer(String.valueOf(this.itemName)).append("防禦+").append(value).append(" ").toString();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws the panel, wallet, tab title and description area, then exactly one of the menu, the
     * message box, the item list or the quantity dialog.
     */
    public final void render(Graphics graphics) {
        panel.render(graphics);
        // Left x of the content, from the screen centre minus half of panel.maxScroll plus 30.
        int i = (GameCanvas.screenWidth / 2) - (panel.maxScroll / 2) + 30;
        // The two halves of screenHeight cancel, so this is always 55.
        int i2 = (GameCanvas.screenHeight / 2) - (GameCanvas.screenHeight / 2) + 55;
        Painter.drawBackdrop( graphics, 21 , (i2 - 18), panel.railWidth-17, (byte) 97);

        Painter.setClipRect( graphics, 21, 0, panel.railWidth, GameCanvas.screenHeight);
        Painter.drawRuleLines(graphics, 21 , i2 - 19, panel.railWidth-17, 20, 40,8687268,10593209);
        
        
        int i3 = i - 5;
        Graphics graphics2 = graphics;
        ShopScreen shopScreen = this;
        // The title for the current tab is imagePaths[2+tab], so tab 0 shows index 2 and tab 1
        // index 3.
        graphics2.drawImage(ImageCache.getImage(shopScreen.imagePaths[2 + shopScreen.tab]), i3 + 3, 30, 20);
        int width = i3 + 3 + 1;

        Painter.setClipRect( graphics2, 0, 0, shopScreen .panel.railWidth, GameCanvas.screenHeight);
        // The tab arrows sit just right of the title and 16 pixels left of it, both at y 31.
        shopScreen.cursors[2].setPosition(width + ImageCache.getImage(shopScreen.imagePaths[2 + shopScreen.tab]).getWidth(), 31);
        shopScreen.cursors[2].draw(graphics2, 3);
        shopScreen.cursors[3].setPosition(width - 16, 31);
        shopScreen.cursors[3].draw(graphics2, 2);
        shopScreen.cursors[2].stop(false);
        shopScreen.cursors[3].stop(false);
        int i4 = this.priceX;
         Painter.setClipRect( graphics, 21, 0, panel.railWidth , GameCanvas.screenHeight);
        graphics.drawImage(ImageCache.getImage(this.imagePaths[6]), i4, 28, 20);
        // The wallet amount is drawn from the digit strip, each cell a twelfth of its width, right
        // after the money icon.
        Painter.drawSymbols(graphics, ImageCache.getImage(this.imagePaths[1]), i4 + ImageCache.getImage(this.imagePaths[6]).getWidth(), 33, ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, String.valueOf(GameData.getMoney()));
        int i5 = (GameCanvas.screenWidth / 2) - (this.panel.maxScroll / 2) + 30;
        int i6 = GameCanvas.screenHeight / 2;
        Painter.drawBackdrop( graphics, 21  ,i6 - 10,panel.railWidth -17,(byte)81);
        graphics.setClip(21, 0, panel.railWidth, GameCanvas.screenHeight);
        Painter.drawRuleLines(graphics, 21, i6 - 12, panel.railWidth-17,20, 40, 8687268, 10593209);
        graphics.drawImage(ImageCache.getImage(this.imagePaths[7]), i5 - 3, i6 - 4, 36);
        // The owned count appears only in the list and dialog views, not in the menu or while
        // paused.
        if (!this.paused && !this.inMainMenu) {
            int i7 = i6 - 18;
            int i8 = i5 + 50;
            graphics.setClip(i8, i7, ImageCache.getImage(this.imagePaths[8]).getWidth(), ImageCache.getImage(this.imagePaths[8]).getHeight());
            graphics.drawImage(ImageCache.getImage(this.imagePaths[8]), i8, i7, 20);
            Painter.drawSymbols(graphics, ImageCache.getImage(this.imagePaths[1]), i8 + ImageCache.getImage(this.imagePaths[8]).getWidth() + 2, i7 + 2, ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, String.valueOf(this.ownedCount));
        }
        graphics.setClip(21, 0, this.panel.railWidth, GameCanvas.screenHeight);
        graphics.drawImage(ImageCache.getImage(this.shopImagePaths[0]), GameCanvas.screenWidth / 2, (GameCanvas.screenHeight / 2) + 2 - (GameCanvas.screenHeight / 2) + 5, 17);
        Graphics graphics3 = graphics;
        ShopScreen shopScreen3 = this;
        // Both buttons are drawn and stepped on every render, whatever the view.
        for (int i9 = 0; i9 < 2; i9++) {
            shopScreen3.buttons[i9].drawAndStep(graphics3);
        }
        // Menu view: the two entries sit 25 pixels apart at y 80 and 105, with cursor 0 at 82 plus
        // 25 times tradeMode; nothing else is drawn.
        if (this.inMainMenu) {
            Graphics graphics4 = graphics;
            ShopScreen shopScreen4 = this;
            int i10 = GameCanvas.screenWidth / 2;
            Painter.setClipRect(graphics4, 21, 0, shopScreen4.panel.railWidth, GameCanvas.screenHeight);
            for (int i11 = 0; i11 < 2; i11++) {
                graphics4.drawImage(ImageCache.getImage(shopScreen4.imagePaths[i11 + 9]), i10, 80 + (i11 * 25), 17);
            }
            shopScreen4.cursors[0].setPosition((i10 - 16) - 20, 82 + (shopScreen4.tradeMode * 25));
            shopScreen4.cursors[0].draw(graphics4, 3);
            return;
        }
        Graphics graphics5 = graphics;
        ShopScreen shopScreen5 = this;
        int i12 = (GameCanvas.screenHeight / 2) + 10;
        graphics5.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The description box starts 52 pixels in and leaves 20 pixels at the right edge.
        Painter.drawTypewriterText( graphics5, 21 + 30+1, i12, (GameCanvas.screenWidth- (21 + 30+1))-20, 50, 13434726, 13434726, shopScreen5.itemName);
        if (this.messagePending) {
            Graphics graphics6 = graphics;
            ShopScreen shopScreen6 = this;
            int i13 = GameCanvas.screenWidth / 2;
            Painter.drawNineSlice( graphics6, ImageCache.getImage(shopScreen6.imagePaths[0]), (i13 - 50) - 20, 90, 140, 60, 20);
            Painter.resetClip(graphics6);
            // Types 1 and 2 overwrite message with fixed text, while type 4 keeps the text built
            // when the trade finished.
            switch (shopScreen6.messageType) {
                case 1:
                    shopScreen6.message = "金錢不夠";
                    break;
                case 2:
                    shopScreen6.message = "背包已滿";
                    break;
                default:
                    break;
            }
            graphics6.setColor(13434726);
            // A finished trade gets a buy or sell heading at y 100 and the message at y 130; other
            // types draw only the message, at y 110.
            if (shopScreen6.messageType == (byte) 4 && shopScreen6.tradeMode == 0) {
                graphics6.drawString("購買", i13, 100, 17);
                graphics6.drawString(shopScreen6.message, i13, 130, 17);
            } else {
                if (shopScreen6.messageType != (byte) 4 || shopScreen6.tradeMode != 1) {
                    graphics6.drawString(shopScreen6.message, i13, 110, 17);
                    return;
                }
                graphics6.drawString("出售", i13, 100, 17);
                graphics6.drawString(shopScreen6.message, i13, 130, 17);
            }
        } else {
            if (!this.quantityMode) {
                Graphics graphics7 = graphics;
                ShopScreen shopScreen7 = this;
                graphics7.setColor(13434726);
                // Draws up to visibleRows items starting at scrollOffset and skips indices past
                // the end or null rows; for example, offset 2 shows items 2 to 5.
                for (int i16 = 0; i16 < shopScreen7.visibleRows; i16++) {
                    int i17 = shopScreen7.scrollOffset + i16;
                    if (shopScreen7.itemLabels.length != 0 && i17 < shopScreen7.itemLabels.length && shopScreen7.itemLabels[i17] != null) {
                        // Row baselines come to 50 plus 20 per row, since the modulo leaves the
                        // row unchanged; cursor 0 at 52 plus 20 times selectedRow lines up with
                        // them.
                        graphics7.drawImage(ImageCache.getImage(shopScreen7.itemIconPaths[Integer.parseInt(shopScreen7.itemLabels[i17][2])]), 50, 35 + (((i16 % shopScreen7.visibleRows) * 20) + 20) - 5, 24);
                        graphics7.drawString(shopScreen7.itemLabels[i17][0], 52, 35 + (((i16 % shopScreen7.visibleRows) * 20) + 20) - 5, 20);
                        graphics7.drawString(shopScreen7.itemLabels[i17][1], shopScreen7.priceX + ImageCache.getImage(shopScreen7.imagePaths[6]).getWidth() + 3, 35 + (((i16 % shopScreen7.visibleRows) * 20) + 20) - 5, 20);
                        graphics7.drawImage(ImageCache.getImage(shopScreen7.imagePaths[6]), shopScreen7.priceX, (35 + (((i16 % shopScreen7.visibleRows) * 20) + 20)) - 7, 20);
                    }
                }
                shopScreen7.cursors[0].setPosition(18, 52 + (shopScreen7.selectedRow * 20));
                shopScreen7.cursors[0].draw(graphics7, 3);
                // Scroll hints appear only when the list is longer than the window: the down arrow
                // while the selection is not the last item, and the up arrow 60 pixels higher
                // while it is not the first.
                if (shopScreen7.visibleRows < shopScreen7.itemLabels.length) {
                    int i18 = (GameCanvas.screenHeight / 2) - 40;
                    int i19 = (GameCanvas.screenWidth - 30) - 20;
                    if (shopScreen7.scrollOffset + shopScreen7.selectedRow < shopScreen7.itemLabels.length - 1) {
                        shopScreen7.cursors[1].setPosition(i19, i18);
                        shopScreen7.cursors[1].draw(graphics7, 1);
                    }
                    if (shopScreen7.selectedRow + shopScreen7.scrollOffset > 0) {
                        shopScreen7.cursors[1].setPosition(i19, i18 - 60);
                        shopScreen7.cursors[1].draw(graphics7, 0);
                        return;
                    }
                    return;
                }
                return;
            }
            if (this.quantityMode) {
                Graphics graphics8 = graphics;
                ShopScreen shopScreen8 = this;
                int i20 = GameCanvas.screenWidth / 2;
                Painter.drawNineSlice( graphics8, ImageCache.getImage(shopScreen8.imagePaths[0]), (i20 - 60) - 10, 55, 140, 165, 20);
                graphics8.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics8.setColor(13434726);
                String str = "購買";
                if (shopScreen8.tradeMode == (byte) 1) {
                    str = "出售";
                }
                graphics8.drawString(str, i20, 100, 33);
                graphics8.drawString("合計:", i20 - 50, 158, 20);
                // Centres the quantity by shifting left by half the digit count in cells; integer
                // halving shifts one digit by 0 cells and two or three digits by one cell.
                Painter.drawSymbols(graphics8, ImageCache.getImage(shopScreen8.imagePaths[1]), i20 - (((String.valueOf(shopScreen8.quantity).length() / 2) * ImageCache.getImage(shopScreen8.imagePaths[1]).getWidth()) / 12), 122, ImageCache.getImage(shopScreen8.imagePaths[1]).getWidth() / 12, ImageCache.getImage(shopScreen8.imagePaths[1]).getHeight(), 0, String.valueOf(shopScreen8.quantity));
                Painter.drawSymbols(graphics8, ImageCache.getImage(shopScreen8.imagePaths[1]), (i20 - 50) + 40, 163, ImageCache.getImage(shopScreen8.imagePaths[1]).getWidth() / 12, ImageCache.getImage(shopScreen8.imagePaths[1]).getHeight(), 0, String.valueOf(shopScreen8.totalPrice));
                // The arrows sit left and right of the number at y 120 and above and below it at y
                // 100 and 140, matching the keys that step the quantity by 1 and by 10.
                shopScreen8.cursors[4].setPosition((i20 - 8) - 20, 120);
                shopScreen8.cursors[4].draw(graphics8, 2);
                shopScreen8.cursors[5].setPosition((i20 - 8) + 20, 120);
                shopScreen8.cursors[5].draw(graphics8, 3);
                shopScreen8.cursors[6].setPosition(i20 - 8, 100);
                shopScreen8.cursors[6].draw(graphics8, 0);
                shopScreen8.cursors[7].setPosition(i20 - 8, 140);
                shopScreen8.cursors[7].draw(graphics8, 1);
                shopScreen8.cursors[4].stop(false);
                shopScreen8.cursors[5].stop(false);
                shopScreen8.cursors[6].stop(false);
                shopScreen8.cursors[7].stop(false);
            }
        }
    }

    /**
     * Turns panel state -1 into 1 before stepping the panel; keyPressed acts only when the state
     * is 3.
     */
    public final void update() {
        if (this.panel.scrollState == -1) {
            this.panel.scrollState = 1;
        }
        this.panel.update();
    }

    // index of the selected entry, wrapped into the list bounds
    private int selectedIndex() {
        // Counts from 1. With 5 items, offset 3 and row 2 give 6, which wraps to 1 and returns
        // index 0; an empty list also returns 0.
        int i = this.scrollOffset + this.selectedRow + 1;
        if (i > this.itemLabels.length) {
            i -= this.itemLabels.length;
        }
        // A negative result is clamped to index 0.
        if (0 + (i - 1) < 0) {
            i = 1;
        }
        return (0 + i) - 1;
    }

    /**
     * Buttons with image index 0 or 1 send key 4096, and those with 2 or 3 send 8192. A tap over
     * several buttons sends one key per button.
     */
    public final void pointerPressed(int x, int y) {
        boolean handled = false;
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                if (this.buttons[i] != null) {
                    if (this.buttons[i].contains(x, y) && (this.buttons[i].imageIndex == 0 || this.buttons[i].imageIndex == 1)) {
                        keyPressed(4096);
                        handled = true;
                    } else if (this.buttons[i].contains(x, y) && (this.buttons[i].imageIndex == 2 || this.buttons[i].imageIndex == 3)) {
                        keyPressed(8192);
                        handled = true;
                    }
                }
            }
        }
        if (!handled) {
            // a tap outside the buttons confirms on the left half, goes back on the right half
            if (x < (GameCanvas.screenWidth >> 1)) {
                keyPressed(4096);
            } else {
                keyPressed(8192);
            }
        }
    }

    /**
     * Each pair of key codes acts by view (menu, list or dialog). While a message is pending, any
     * key only dismisses it.
     */
    public final void keyPressed(int key) {
        if (this.messagePending) {
            this.messagePending = false;
            return;
        }
        if (this.panel.scrollState != (byte) 3) {
            return;
        }
        switch (key) {
            // Codes 2 and 65536 select buy in the menu, add 10 in the dialog, and move the cursor
            // up in the list.
            case 2:
            case 65536:
                if (this.inMainMenu) {
                    this.tradeMode = (short) 0;
                    return;
                }
                if (this.quantityMode) {
                    adjustQuantity(3);
                    return;
                }
                if (!this.quantityMode) {
                    ShopScreen shopScreen = this;
                    if (shopScreen.itemLabels != null) {
                        // The index is taken before the move, so the text is rebuilt only when the
                        // selection really changed.
                        int selectedIndex = shopScreen.selectedIndex();
                        shopScreen.selectedRow = (short) (shopScreen.selectedRow - 1);
                        // Moving above row 0 scrolls the window up instead, stopping at offset 0.
                        if (shopScreen.selectedRow < 0) {
                            shopScreen.selectedRow = (short) 0;
                            shopScreen.scrollOffset = (byte) (shopScreen.scrollOffset - 1);
                            if (shopScreen.scrollOffset < 0) {
                                shopScreen.scrollOffset = (byte) 0;
                            }
                        }
                        if (shopScreen.selectedIndex() != selectedIndex) {
                            shopScreen.refreshItemText();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Codes 8 and 262144 subtract 1 in the dialog and switch to the previous tab in the
            // list, resetting cursor and scroll and reloading; at tab 0 nothing is reloaded.
            case 8:
            case 262144:
                if (this.inMainMenu) {
                    return;
                }
                if (this.quantityMode) {
                    adjustQuantity(0);
                    return;
                }
                if (!this.quantityMode) {
                    this.tab--;
                    if (this.tab < 0) {
                        this.tab = (byte) 0;
                        return;
                    } else {
                        this.selectedRow = (short) 0;
                        this.scrollOffset = (byte) 0;
                        loadItems();
                        refreshItemText();
                        return;
                    }
                }
                return;
            // Codes 16, 4096 and 32768 confirm: they leave the menu, open the dialog, or complete
            // the trade.
            case 16:
            case 4096:
            case 32768:
                // tradeMode 1 chooses selling and 0 buying; the list opens on tab 0 at the top.
                if (this.inMainMenu) {
                    if (this.tradeMode == 1) {
                        this.buyMode = false;
                    } else if (this.tradeMode == 0) {
                        this.buyMode = true;
                    }
                    this.inMainMenu = false;
                    this.selectedRow = (short) 0;
                    this.scrollOffset = (byte) 0;
                    this.tab = (byte) 0;
                    loadItems();
                    refreshItemText();
                    return;
                }
                ShopScreen shopScreen2 = this;
                if (!shopScreen2.quantityMode) {
                    if (shopScreen2.buyMode) {
                        shopScreen2.refreshOwned();
                        // Buying opens the dialog only if fewer than 99 are owned and the money
                        // covers one unit; otherwise a type 2 or type 1 message is shown.
                        if (shopScreen2.ownedCount == 99) {
                            shopScreen2.messagePending = true;
                            shopScreen2.messageType = (byte) 2;
                            return;
                        } else if (GameData.getMoney() < Integer.parseInt(shopScreen2.itemLabels[shopScreen2.selectedIndex()][1])) {
                            shopScreen2.messagePending = true;
                            shopScreen2.messageType = (byte) 1;
                            return;
                        } else {
                            shopScreen2.startQuantity();
                            return;
                        }
                    }
                    if (!shopScreen2.buyMode) {
                        // Selling opens the dialog only when the tab's first inventory entry has a
                        // non-zero id, so an emptied store shows nothing.
                        if ((shopScreen2.tab == (byte) 0 && GameData.weapons != null && GameData.weapons.entries[0][0] != 0) || (shopScreen2.tab == GameData.armorType && GameData.armors != null && GameData.armors.entries[0][0] != 0)) {
                            shopScreen2.startQuantity();
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (shopScreen2.quantityMode) {
                    // Money moves first by totalPrice, then stock through add or consume; z keeps
                    // consume's result for the cursor clean-up below.
                    boolean z = false;
                    shopScreen2.refreshOwned();
                    if (shopScreen2.buyMode) {
                        GameData.addMoney(-shopScreen2.totalPrice);
                        if (shopScreen2.tab == (byte) 0) {
                            GameData.weapons.add(shopScreen2.itemIds[shopScreen2.tab][shopScreen2.selectedIndex()], shopScreen2.quantity);
                        } else if (shopScreen2.tab == GameData.armorType) {
                            GameData.armors.add(shopScreen2.itemIds[shopScreen2.tab][shopScreen2.selectedIndex()], shopScreen2.quantity);
                        }
                    } else {
                        GameData.addMoney(shopScreen2.totalPrice);
                        if (shopScreen2.tab == (byte) 0) {
                            z = GameData.weapons.consume(shopScreen2.selectedIndex(), shopScreen2.quantity);
                        } else if (shopScreen2.tab == GameData.armorType) {
                            z = GameData.armors.consume(shopScreen2.selectedIndex(), shopScreen2.quantity);
                        }
                    }
                    // Built before loadItems replaces itemLabels, so the message names the traded
                    // item and its count.
                    shopScreen2.message = new StringBuffer(String.valueOf(shopScreen2.itemLabels[shopScreen2.selectedIndex()][0])).append(shopScreen2.quantity).append("個").toString();
                    shopScreen2.loadItems();
                    if (z) {
                        // After consume returns true, the window moves back one row and the cursor
                        // is clamped to the new length; for example, row 2 in a list that shrank
                        // to 2 items becomes row 1.
                        shopScreen2.scrollOffset = (byte) (shopScreen2.scrollOffset - 1);
                        if (shopScreen2.scrollOffset < 0) {
                            shopScreen2.scrollOffset = (byte) 0;
                        }
                        if (shopScreen2.selectedRow > shopScreen2.itemLabels.length - 1) {
                            shopScreen2.selectedRow = (short) (shopScreen2.itemLabels.length - 1);
                        }
                        if (shopScreen2.selectedRow < 0) {
                            shopScreen2.selectedRow = (short) 0;
                        }
                        shopScreen2.refreshItemText();
                    }
                    shopScreen2.messagePending = true;
                    shopScreen2.messageType = (byte) 4;
                    shopScreen2.quantityMode = false;
                    return;
                }
                return;
            // Codes 32 and 524288 add 1 in the dialog and go to the next tab in the list; past the
            // limit the tab is clamped and nothing reloads.
            case 32:
            case 524288:
                if (this.inMainMenu) {
                    return;
                }
                if (this.quantityMode) {
                    adjustQuantity(1);
                    return;
                }
                if (!this.quantityMode) {
                    this.tab++;
                    int i2 = 1;
                    if (this.paused) {
                        i2 = 2;
                    }
                    if (this.tab > i2) {
                        this.tab = (byte) i2;
                        return;
                    } else {
                        this.selectedRow = (short) 0;
                        this.scrollOffset = (byte) 0;
                        loadItems();
                        refreshItemText();
                        return;
                    }
                }
                return;
            // Codes 128 and 131072 select sell in the menu, subtract 10 in the dialog, and move
            // the cursor down in the list.
            case 128:
            case 131072:
                if (this.inMainMenu) {
                    this.tradeMode = (short) 1;
                    return;
                }
                if (this.quantityMode) {
                    adjustQuantity(2);
                    return;
                }
                if (!this.quantityMode) {
                    ShopScreen shopScreen4 = this;
                    if (shopScreen4.itemLabels != null) {
                        int selectedIndex2 = shopScreen4.selectedIndex();
                        shopScreen4.selectedRow = (short) (shopScreen4.selectedRow + 1);
                        // The row is clamped first to the list end, then to the window. Past the
                        // window the cursor stays on the last row and the window scrolls, capped
                        // so the last row shows the last item: with 10 items, row 3 and offset 6,
                        // moving down gives offset 7, clamped to 10-1-3 = 6.
                        if (shopScreen4.selectedRow > shopScreen4.itemLabels.length - 1) {
                            shopScreen4.selectedRow = (short) (shopScreen4.itemLabels.length - 1);
                        }
                        if (shopScreen4.selectedRow > shopScreen4.visibleRows - 1) {
                            shopScreen4.selectedRow = (short) (shopScreen4.visibleRows - 1);
                            shopScreen4.scrollOffset = (byte) (shopScreen4.scrollOffset + 1);
                            if (shopScreen4.scrollOffset > shopScreen4.itemLabels.length - 1 - shopScreen4.selectedRow) {
                                shopScreen4.scrollOffset = (byte) (shopScreen4.itemLabels.length - 1 - shopScreen4.selectedRow);
                                if (shopScreen4.itemLabels.length == 0) {
                                    shopScreen4.scrollOffset = (byte) 0;
                                }
                            }
                        }
                        // An empty list drives the row to -1 above, so it is reset to 0.
                        if (shopScreen4.selectedRow < 0) {
                            shopScreen4.selectedRow = (short) 0;
                        }
                        if (shopScreen4.selectedIndex() != selectedIndex2) {
                            shopScreen4.refreshItemText();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Code 8192 backs out one level: from the dialog to the list, from the list to the
            // menu, and from the menu it releases the frame and shop images and calls
            // SceneStack.pushScene(null).
            case 8192:
                if (this.quantityMode) {
                    this.quantityMode = false;
                    return;
                }
                if (!this.inMainMenu) {
                    this.inMainMenu = true;
                    this.tab = (byte) 0;
                    return;
                } else {
                    ImageCache.releaseImages(this.imagePaths);
                    ImageCache.releaseImages(this.shopImagePaths);
                    SceneStack.pushScene(null);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Opens the dialog at quantity 1 and sets maxQuantity. In buy mode that is the room left under
     * 99, capped by how many units the money buys: 90 owned, price 30 and money 200 give min(9, 6)
     * = 6. In sell mode it is the entry's owned count.
     */
    private void startQuantity() {
        this.quantityMode = true;
        this.quantity = 1;
        updateTotal();
        int i = 0;
        // The equip type passed to getItemCount is 0 for tab 0 and armorType for tab 1.
        if (this.tab == 1) {
            i = GameData.armorType;
        }
        if (this.buyMode) {
            // limited by the 99-item cap and by the money available
            this.maxQuantity = 99 - GameData.getItemCount(this.itemIds[this.tab][this.selectedIndex()], i);
            if (this.maxQuantity > GameData.getMoney() / Integer.parseInt(this.itemLabels[this.selectedIndex()][1])) {
                this.maxQuantity = GameData.getMoney() / Integer.parseInt(this.itemLabels[this.selectedIndex()][1]);
                return;
            }
            return;
        }
        if (this.tab == GameData.armorType) {
            i = GameData.armors.entries[this.selectedIndex()][1];
        } else if (this.tab == 0) {
            i = GameData.weapons.entries[this.selectedIndex()][1];
        }
        this.maxQuantity = i;
    }

    /**
     * Steps 0 to 3 mean -1, +1, -10 and +10. The result is clamped to at least 1 first and then to
     * at most maxQuantity, so a maxQuantity of 0 leaves quantity at 0.
     */
    private void adjustQuantity(int step) {
        if (step == 0) {
            this.quantity--;
        } else if (step == 1) {
            this.quantity++;
        } else if (step == 2) {
            this.quantity -= 10;
        } else if (step == 3) {
            this.quantity += 10;
        }
        if (this.quantity < 1) {
            this.quantity = 1;
        }
        if (this.quantity > this.maxQuantity) {
            this.quantity = this.maxQuantity;
        }
        updateTotal();
    }

    private void updateTotal() {
        // Quantity times the selected row's price text; for example, 3 units at price 25 give 75.
        this.totalPrice = this.quantity * Integer.parseInt(this.itemLabels[selectedIndex()][1]);
    }
    
}
