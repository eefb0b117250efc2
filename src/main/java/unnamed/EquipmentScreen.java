/*
 * Shows the four equipment slots with stat bars and lets the player pick a slot. It then opens a
 * scrolling list of owned items for that slot and equips the chosen one. keyPressed is the single
 * input path: pointerPressed turns taps into two of its key codes, and keyPressed switches between
 * slot mode and detail mode (inDetailMode). Equipping moves items between GameData.armors and
 * GameData.equipCounts; the next key press dismisses the message and recomputes
 * GameData.equipBonus and the stat bars. render draws whichever mode is active, and update runs
 * the closing sequence that releases the cached images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class EquipmentScreen extends Layer
{
    /**
     * Outward shift of the slot arrows, cycling 0, 1, 2; render advances it every fourth frame
     * using arrowTimer.
     */
    private byte arrowOffset;
    private String[] imagePaths;
    private String[] slotItemNames;
    /**
     * Becomes 2 when the screen starts closing; update does nothing in any other phase.
     */
    private byte phase;
    private String[] weaponPaths;
    /**
     * Index-aligned with itemRows: column 0 holds the item name and column 1 the category as text,
     * which render parses back to pick an icon. Null when the selected slot has no items.
     */
    private String[][] itemNames;
    private ConfirmButton[] buttons;
    private ScrollBanner owner;
    /**
     * Rebuilt by buildItemList for the selected slot; rows follow the order of
     * GameData.armors.entries.
     */
    private int[][] itemRows;
    /**
     * Set once every button reports phase 0 during closing; after that, update waits for the
     * owner's scrollState to reach 0.
     */
    private boolean phaseDone;
    private String tooltipText;
    /**
     * While true, the next key press of any code only dismisses the message and recomputes bonuses
     * and stats.
     */
    private boolean showingMessage;
    private String message;
    private boolean inDetailMode;
    private byte visibleRows;
    private byte scrollOffset;
    /**
     * Cursor row inside the visible window, 0 to visibleRows - 1; the list position is
     * scrollOffset + selectedRow.
     */
    private short selectedRow;
    /**
     * Slot 0 to 3: slots 0 and 1 form the left column and 2 and 3 the right, with odd slots in the
     * lower row.
     */
    private short selectedSlot;
    private String[] itemIconPaths;
    private ArrowIndicator[] arrows;
    private byte arrowTimer;
    /**
     * Bar counts per stat, set by refreshStatValues. render draws at least one bar per stat and
     * reads bar images at imagePaths 11 to 16, so a value must not exceed 6.
     */
    private short[] statValues;
    private String[] statPaths;

    public EquipmentScreen(ScrollBanner owner)
    {
        this.imagePaths = new String[]{
                "/res/alluse/4.png", "/res/state/hp.png", "/res/frame.png", "/res/alluse/yes.png", "/res/alluse/no.png", "/res/alluse/money.png",
                "/res/alluse/shuom.png",
                "/res/drawweapon/toushi.png", "/res/drawweapon/cloth.png",
                "/res/drawweapon/shoe.png", "/res/drawweapon/ring.png", "/res/drawweapon/0.png",
                "/res/drawweapon/1.png", "/res/drawweapon/2.png", "/res/drawweapon/3.png",
                "/res/drawweapon/4.png", "/res/drawweapon/5.png"
        };
        this.weaponPaths = new String[]
                {"/res/drawweapon/weapon.png"};
        // Number of item rows the detail list shows at once. selectedRow stays below this value.
        this.visibleRows = 4;
        this.scrollOffset = 0;
        this.statValues = new short[4];
        this.statPaths = new String[]
                {
                        "/res/state/hp.png", "/res/state/sp.png", "/res/state/def.png", "/res/state/atk.png"
                };
        this.itemIconPaths = new String[]
                {
                        "/res/alluse/itemicon/0.png", "/res/alluse/itemicon/1.png", "/res/alluse/itemicon/2.png", "/res/alluse/itemicon/3.png", "/res/alluse/itemicon/4.png", "/res/alluse/itemicon/5.png", "/res/alluse/itemicon/6.png"
                };
        this.owner = owner;
        ImageCache.loadImages(this.imagePaths);
        ImageCache.loadImages(this.weaponPaths);
        ImageCache.loadImages(this.statPaths);
        ImageCache.loadImages(this.itemIconPaths);
        // pointerPressed tells the two buttons apart by imageIndex, not by their array position;
        // both sit 120 px above the bottom edge.
        this.buttons = new ConfirmButton[2];
        this.buttons[0] = new ConfirmButton(1, (byte)1);
        this.buttons[1] = new ConfirmButton(3, (byte)0);
        this.buttons[0].launch(8, GameCanvas.screenHeight - 52 - 68);
        this.buttons[1].launch(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 52 - 68);
        // arrows[0] and arrows[1] are shared by both modes: in slot mode they flank the selected
        // slot, and in detail mode arrows[0] marks the row while arrows[1] draws the scroll hints.
        if (this.arrows == null) {
            this.arrows = new ArrowIndicator[2];
            this.arrows[0] = new ArrowIndicator(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);
            this.arrows[1] = new ArrowIndicator(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
        }
        // Bonuses are summed before the stat bars are scaled, the same order keyPressed uses after
        // an equip.
        this.refreshSlotItemNames();
        sumEquipmentBonuses();
        this.refreshStatValues();
        GameState.screen = 9;
    }

    /**
     * Rebuilds GameData.equipBonus from scratch. It zeroes every entry, then for each equipped
     * item id adds ItemTable columns 6 to 10 into bonus entries 0 to 4. Zeroing first keeps
     * repeated calls from accumulating. Column 6 maps to entry 0, so an item with 20 in column 7
     * adds 20 to entry 1.
     */
    static void sumEquipmentBonuses() {
        final ItemTable itemTable = new ItemTable();
        for (int i = 0; i < GameData.equipBonus.length; ++i) {
            GameData.equipBonus[i] = 0;
        }
        for (int j = 0; j < GameData.equipCounts.length; ++j) {
            GameData.equipBonus[0] += itemTable.getValue(GameData.equipCounts[j], 0 + 6);
            GameData.equipBonus[1] += itemTable.getValue(GameData.equipCounts[j], 1 + 6);
            GameData.equipBonus[2] += itemTable.getValue(GameData.equipCounts[j], 2 + 6);
            GameData.equipBonus[3] += itemTable.getValue(GameData.equipCounts[j], 3 + 6);
            GameData.equipBonus[4] += itemTable.getValue(GameData.equipCounts[j], 4 + 6);
        }
    }

    /**
     * Lazily creates the four name slots, then fills slot j from the item id in
     * GameData.equipCounts[j], which must have at least four entries. Called again whenever detail
     * mode closes, so the names follow any equip.
     */
    private void refreshSlotItemNames() {
        if (this.slotItemNames == null) {
            this.slotItemNames = new String[4];
            for (int i = 0; i < this.slotItemNames.length; ++i) {
                this.slotItemNames[i] = "";
            }
        }
        final ItemTable itemTable = new ItemTable();
        for (int j = 0; j < this.slotItemNames.length; ++j) {
            this.slotItemNames[j] = itemTable.getName(GameData.equipCounts[j]);
        }
    }

    public final void render(final Graphics graphics) {
        graphics.setClip(0, 0, this.owner.railWidth, GameCanvas.screenHeight);
        // The weapon picture is drawn top-centred (anchor 17) at y 7, because the half-height
        // terms cancel: h/2 + 2 - h/2 + 5.
        graphics.drawImage(ImageCache.getImage(this.weaponPaths[0]), GameCanvas.screenWidth / 2 + 2, GameCanvas.screenHeight / 2 + 2 - GameCanvas.screenHeight / 2 + 5, 17);
        if (!this.inDetailMode) {
            // The four stat icons are spaced 40 px apart and start 80 px left of statCenterX,
            // because statPaths.length / 2 is 2; icon i sits at statCenterX - 80 + 40 * i.
            final int statCenterX = this.owner.maxScroll / 2 + 30;
            final int statBaseY = GameCanvas.screenHeight / 2 + 65;
            graphics.setClip(0, 0, this.owner.railWidth, GameCanvas.screenHeight);
            graphics.setColor(8070150);
            graphics.drawImage(ImageCache.getImage(this.statPaths[0]), statCenterX - 40 * (this.statPaths.length / 2) + 0 * 40, statBaseY + 6, 17);
            graphics.drawImage(ImageCache.getImage(this.statPaths[1]), statCenterX - 40 * (this.statPaths.length / 2) + 1 * 40, statBaseY + 6, 17);
            graphics.drawImage(ImageCache.getImage(this.statPaths[2]), statCenterX - 40 * (this.statPaths.length / 2) + 2 * 40, statBaseY + 6, 17);
            graphics.drawImage(ImageCache.getImage(this.statPaths[3]), statCenterX - 40 * (this.statPaths.length / 2) + 3 * 40, statBaseY + 6, 17);
            graphics.setColor(16400962);
            for (int i = 0; i < this.statPaths.length; ++i) {
                int barCount;
                // A stat below 1 still shows one bar, so no stat column is ever left empty.
                if ((barCount = this.statValues[i]) < 1) {
                    barCount = 1;
                }
                for (int j = 0; j < barCount; ++j) {
                    // Bar j uses image 11 + j, centred on its icon, and stacks upward by its
                    // height minus 3, so bars overlap by 3 px. With 16 px tall bars, bar 2 sits 26
                    // px above bar 0.
                    graphics.drawImage(ImageCache.getImage(this.imagePaths[j + 11]), statCenterX - 40 * (this.statPaths.length / 2) + i * 40 - ImageCache.getImage(this.imagePaths[j + 11]).getWidth() / 2, statBaseY + 6 - 6 - 16 - j * (ImageCache.getImage(this.imagePaths[j + 11]).getHeight() - 3), 20);
                }
            }
        }
        if (!this.inDetailMode) {
            graphics.setColor(13434726);
            graphics.setClip(0, 0, this.owner.railWidth, GameCanvas.screenHeight);
            // Slots are laid out two per column: k > 1 moves 90 px right and k % 2 moves 37 px
            // down, giving centres (47, 54), (47, 91), (137, 54) and (137, 91).
            for (int k = 0; k < 4; ++k) {
                // The clip is narrowed to the slot frame's bounds before the frame and icon are
                // drawn, then widened again for the name text.
                final int[] adjustClip = Painter.adjustClip(new int[]{47 + ((k > 1) ? 1 : 0) * 90 - ImageCache.getImage(this.imagePaths[0]).getWidth() / 2, 22 + k % 2 * 37 + 37 - 5 - ImageCache.getImage(this.imagePaths[0]).getHeight() / 2, ImageCache.getImage(this.imagePaths[0]).getWidth(), ImageCache.getImage(this.imagePaths[0]).getHeight()});
                graphics.setClip(adjustClip[0], adjustClip[1], adjustClip[2], adjustClip[3]);
                graphics.drawImage(ImageCache.getImage(this.imagePaths[0]), 47 + ((k > 1) ? 1 : 0) * 90, 22 + k % 2 * 37 + 37 - 5, 3);
                graphics.drawImage(ImageCache.getImage(this.imagePaths[7 + k]), 47 + ((k > 1) ? 1 : 0) * 90, 22 + k % 2 * 37 + 37 - 5, 3);
                graphics.setClip(0, 0, this.owner.railWidth, GameCanvas.screenHeight);
                graphics.drawString(this.slotItemNames[k], 47 + ((k > 1) ? 1 : 0) * 90 + 20, 22 + k % 2 * 37 + 37 - 5 - 7, 20);
            }
            this.arrows[0].stop(false);
            this.arrows[1].stop(false);
            // The two arrows sit on either side of the selected slot and move outward by
            // arrowOffset, 0 to 2 px.
            this.arrows[0].setPosition(25 + ((this.selectedSlot > 1) ? 1 : 0) * 90 + 32 + this.arrowOffset, 22 + this.selectedSlot % 2 * 37 + 37 - 5 - 2);
            this.arrows[0].draw(graphics, 3);
            this.arrows[1].setPosition(25 + ((this.selectedSlot > 1) ? 1 : 0) * 90 - this.arrowOffset, 22 + this.selectedSlot % 2 * 37 + 37 - 5 - 2);
            this.arrows[1].draw(graphics, 2);
            // arrowTimer counts 0 to 3, so arrowOffset steps once every four rendered frames, and
            // a value of 3 is reset to 0 in the same frame.
            if (this.arrowTimer > 2) {
                ++this.arrowOffset;
                this.arrowTimer = 0;
            }
            else {
                ++this.arrowTimer;
            }
            if (this.arrowOffset > 2) {
                this.arrowOffset = 0;
            }
            graphics.setClip(0, 0, this.owner.railWidth, GameCanvas.screenHeight);
            graphics.setColor(8053299);
            graphics.fillRect(47 - 22, GameCanvas.screenHeight / 2 - 43, this.owner.railWidth - 2, 1);
            graphics.setColor(8053299);
            graphics.fillRect(47 - 22, GameCanvas.screenHeight / 2 + 69, this.owner.railWidth - 2, 1);
        }
        else if (this.inDetailMode) {
            final int centerX = GameCanvas.screenWidth / 2;
            final int centerY = GameCanvas.screenHeight / 2;
            final int panelWidth = this.owner.railWidth - 60;
            Painter.drawNineSlice(graphics, ImageCache.getImage(this.imagePaths[2]), centerX, centerY, panelWidth, 50 + 75, 33);
            final int descY = GameCanvas.screenHeight / 2 + 5;
            graphics.setClip(0 + 40, descY, Painter.clipWidth, GameCanvas.screenHeight);
            graphics.drawImage(ImageCache.getImage(this.imagePaths[6]), 0 + 40, descY, 20);
            Painter.drawBackdrop(graphics, GameCanvas.screenWidth / 2 - this.owner.railWidth / 2 + 11, GameCanvas.screenHeight / 2 + 25 - 3 - 1, panelWidth + 50, 50 + 10);
            Painter.setClipRect(graphics, 0, 22 + 8, this.owner.railWidth + 5, GameCanvas.screenHeight);
            if (GameData.armors.entries != null) {
                for (int l = 0; l < this.visibleRows; ++l) {
                    // Rows show items scrollOffset to scrollOffset + visibleRows - 1. Indices past
                    // the list end are skipped.
                    final int itemIndex = this.scrollOffset + l;
                    if (this.itemNames != null && this.itemNames.length != 0 && itemIndex < this.itemNames.length) {
                        // The icon comes from the category text in itemNames[itemIndex][1], which
                        // must parse to 0 to 6 to index itemIconPaths. Row l has y 45 + 20 * l,
                        // and the owned count is right-aligned (anchor 24) 70 px from the right
                        // edge.
                        graphics.drawImage(ImageCache.getImage(this.itemIconPaths[Integer.parseInt(this.itemNames[itemIndex][1])]), 0 + 25 + 40, 22 + 8 + l % this.visibleRows * 20 + 20 - 5, 24);
                        graphics.setColor(13434726);
                        graphics.drawString(this.itemNames[itemIndex][0], 0 + 25 + 42, 22 + 8 + l % this.visibleRows * 20 + 20 - 5, 20);
                        graphics.drawString(String.valueOf(this.itemRows[itemIndex][2]), GameCanvas.screenWidth - (40 + 30), 22 + 8 + l % this.visibleRows * 20 + 20 - 5, 24);
                    }
                }
            }
            // The cursor uses the list's 20 px row spacing, placed 5 px lower than the row's text
            // top.
            this.arrows[0].setPosition(0 + 25 + 8, 22 + 8 + this.selectedRow % this.visibleRows * 20 + 20);
            this.arrows[0].draw(graphics, 3);
            // Scroll hints appear only when the list is longer than the window. The down hint
            // shows while the cursor is before the last item and the up hint while it is past the
            // first; both use arrows[1] at two heights.
            if (this.itemNames != null && this.visibleRows < this.itemNames.length) {
                final int arrowY = GameCanvas.screenHeight / 2 + 20;
                final int arrowX = GameCanvas.screenWidth - 40 - 20;
                if (this.scrollOffset + this.selectedRow < this.itemNames.length - 1) {
                    this.arrows[1].setPosition(arrowX, arrowY);
                    this.arrows[1].draw(graphics, 1);
                }
                if (this.selectedRow + this.scrollOffset > 0) {
                    this.arrows[1].setPosition(arrowX, arrowY - 16);
                    this.arrows[1].draw(graphics, 0);
                }
            }
            // showItemTooltip never leaves tooltipText null, so once it has run, this box is drawn
            // even when the text is empty.
            if (this.tooltipText != null) {
                final int tooltipY = GameCanvas.screenHeight / 2 + 25;
                graphics.setClip(0, 0, this.owner.railWidth, GameCanvas.screenHeight);
                Painter.drawTypewriterText(graphics, 0 + 25 + 27, tooltipY, this.owner.railWidth - 60, 50, 13434726, 13434726, this.tooltipText);
            }
        }
        // The equip message is drawn over either mode, centred at y 90 with the whole screen as
        // clip.
        if (this.showingMessage) {
            final int messageX = GameCanvas.screenWidth / 2;
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(13434726);
            graphics.drawString(this.message, messageX, 90, 17);
        }
        // Buttons animate only while the owner's scrollState is 3; update's closing sequence waits
        // for their phase to return to 0.
        if (this.owner.scrollState == 3) {
            for (int i = 0; i < 2; ++i) {
                this.buttons[i].drawAndStep(graphics);
            }
        }
    }

    /**
     * Makes two passes over GameData.armors.entries: the first counts the entries for the selected
     * slot so itemRows can be sized exactly, and the second fills it. An item belongs to slot s
     * when id / 100 equals s + 1, so id 305 belongs to slot 2. With no matching entry, itemNames
     * becomes null, which is how the rest of the class recognises an empty list.
     */
    private void buildItemList() {
        int count = 0;
        if (GameData.armors.entries == null || GameData.armors.entries.length == 0) {
            this.itemNames = null;
        }
        else {
            final ItemTable itemTable = new ItemTable();
            for (int i = 0; i < GameData.armors.entries.length; ++i) {
                if (GameData.armors.entries[i][0] / 100 == this.selectedSlot + 1) {
                    ++count;
                }
            }
            if (count != 0) {
                this.itemRows = new int[count][4];
                this.itemNames = new String[this.itemRows.length][2];
                int row = 0;
                for (int j = 0; j < GameData.armors.entries.length; ++j) {
                    if (GameData.armors.entries[j][0] / 100 == this.selectedSlot + 1) {
                        // Row layout: 0 item id, 1 index in GameData.armors.entries, 2 owned count,
                        // 3 category.
                        this.itemRows[row][0] = GameData.armors.entries[j][0];
                        this.itemRows[row][1] = j;
                        this.itemRows[row][2] = GameData.armors.entries[j][1];
                        this.itemRows[row][3] = itemTable.getCategory(GameData.armors.entries[j][0]);
                        ++row;
                        if (row > this.itemRows.length - 1) {
                            break;
                        }
                    }
                }
                // Names and category text are filled after the rows, so itemNames stays
                // index-aligned with itemRows.
                for (int k = 0; k < this.itemRows.length; ++k) {
                    this.itemNames[k][0] = itemTable.getName(this.itemRows[k][0]);
                    this.itemNames[k][1] = String.valueOf(this.itemRows[k][3]);
                }
            }
            else {
                this.itemNames = null;
            }
        }
    }

    /**
     * Builds tooltipText from the item's description, followed by a labelled bonus for each
     * nonzero ItemTable column 6 to 9. Column 10 is read by the loop but falls to the default case
     * and adds nothing. An item failing the check gets an empty tooltip. Example: values 0, 15, 0,
     * 0 in columns 6 to 9 append only the column 7 label with +15.
     */
    private void showItemTooltip(final int itemId) {
        final ItemTable itemTable = new ItemTable();
        // Only items owned and fitting the selected slot get a description
        if (GameData.armors.entries != null && GameData.armors.entries.length != 0 && GameData.armors.getValue(itemId) != 0 && itemId / 100 - 1 == this.selectedSlot) {
            this.tooltipText = itemTable.getDescription(itemId);
            for (int i = 0; i < 5; ++i) {
                if (itemTable.getValue(itemId, i + 6) != 0) {
                    final int value = itemTable.getValue(itemId, i + 6);
                    switch (i + 6) {
                        case 6: {
                            this.tooltipText = String.valueOf(this.tooltipText) + "\u751F\u547D+" + value + " ";
                            break;
                        }
                        case 7: {
                            this.tooltipText = String.valueOf(this.tooltipText) + "\u6C23\u529B+" + value + " ";
                            break;
                        }
                        case 8: {
                            this.tooltipText = String.valueOf(this.tooltipText) + "\u653B\u64CA+" + value + " ";
                            break;
                        }
                        case 9: {
                            this.tooltipText = String.valueOf(this.tooltipText) + "\u9632\u79A6+" + value + " ";
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            return;
        }
        this.tooltipText = "";
    }

    /**
     * Each stat is scaled against its own ceiling into the six bar slots. The ceilings are 9999
     * for max HP, 999 for max fuel, 55 for the summed skill levels and 255 for defense.
     */
    private void refreshStatValues() {
        this.statValues[0] = (short)Painter.scale(GameData.calcMaxHp(), 9999, 6);
        this.statValues[1] = (short)Painter.scale(GameData.calcMaxFuel(), 999, 6);
        // The third stat is the sum of the skill levels across every skill group.
        int total = 0;
        for (int i = 0; i < GameData.skillLevels.length; ++i) {
            for (int j = 0; j < GameData.skillLevels[i].length; ++j) {
                if (GameData.skillLevels[i][j] != 0) {
                    total += GameData.skillLevels[i][j];
                }
            }
        }
        this.statValues[2] = (short)Painter.scale(total, 55, 6);
        this.statValues[3] = (short)Painter.scale(GameData.calcDefense(), 255, 6);
    }

    /**
     * List position of the cursor, scrollOffset + selectedRow. It wraps once by the list length
     * when past the end and never goes below 0. Example: offset 2, row 3, length 4 gives 5, which
     * wraps to 1.
     */
    private int currentItemIndex()
    {
        int index = (this.scrollOffset + this.selectedRow) + 1;
        if (this.itemNames != null && index > this.itemNames.length) {
            index -= this.itemNames.length;
        }
        if (index - 1 < 0) {
            index = 1;
        }
        return index - 1;
    }

    /**
     * Turns taps into key presses. A button whose imageIndex is 0 or 1 sends 4096, the branch that
     * opens detail mode or equips, and one with 2 or 3 sends 8192, the branch that leaves detail
     * mode or starts closing. A tap that hits no button falls back to screen halves: on a 240 px
     * wide screen, x 119 sends 4096 and x 120 sends 8192.
     */
    public final void pointerPressed(final int x, final int y) {
        boolean handled = false;
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i] != null) {
                    if (this.buttons[i].contains(x, y) && (this.buttons[i].imageIndex == 0 || this.buttons[i].imageIndex == 1)) {
                        this.keyPressed(4096);
                        handled = true;
                    }
                    else if (this.buttons[i].contains(x, y) && (this.buttons[i].imageIndex == 2 || this.buttons[i].imageIndex == 3)) {
                        this.keyPressed(8192);
                        handled = true;
                    }
                }
            }
        }
        if (!handled) {
            if (x < GameCanvas.screenWidth >> 1) {
                this.keyPressed(4096);
            }
            else {
                this.keyPressed(8192);
            }
        }
    }

    /**
     * Closing runs in two steps once phase is 2. First, every button not yet at phase 0 is told to
     * go to phase 2, and when all report 0 the owner's scrollState is set to 2. Then, after the
     * owner's scrollState has reached 0, the four image groups are released, a null scene is
     * pushed and GameState.screen is set to 7.
     */
    public final void update() {
        if (this.phase == 2) {
            if (!this.phaseDone) {
                for (int i = 0; i < this.buttons.length; ++i) {
                    if (this.buttons[i].phase != 0) {
                        this.buttons[i].phase = 2;
                    }
                }
                // The check loop breaks at the first button still active, so phaseDone is set only
                // when the last index is reached with all phases at 0.
                for (int j = 0; j < this.buttons.length; ++j) {
                    if (this.buttons[j].phase != 0) {
                        break;
                    }
                    if (j == this.buttons.length - 1) {
                        this.phaseDone = true;
                        this.owner.scrollState = 2;
                    }
                }
            }
            else if (this.owner.scrollState == 0) {
                ImageCache.releaseImages(this.imagePaths);
                ImageCache.releaseImages(this.weaponPaths);
                ImageCache.releaseImages(this.statPaths);
                ImageCache.releaseImages(this.itemIconPaths);
                SceneStack.pushScene(null);
                GameState.screen = 7;
            }
        }
    }

    /**
     * Dispatches one key code, with paired cases sharing a branch; for example, 65536 and 2 behave
     * the same. A pending message swallows the key completely: it is dismissed and the bonuses and
     * stat bars are recomputed, which is how an equip reaches the stats.
     */
    public final void keyPressed(int keyCode) {
        if (this.showingMessage) {
            this.showingMessage = false;
            sumEquipmentBonuses();
            this.refreshStatValues();
        }
        else {
            switch (keyCode) {
                case 65536:
                case 2: {
                    // In slot mode this moves back one slot, clamped at 0. In detail mode it moves
                    // the cursor up, scrolling the window when the cursor is already on the top
                    // row.
                    if (!this.inDetailMode) {
                        --this.selectedSlot;
                        if (this.selectedSlot < 0) {
                            this.selectedSlot = 0;
                        }
                        break;
                    }
                    if (this.itemNames != null) {
                        final int previousIndex = this.currentItemIndex();
                        --this.selectedRow;
                        if (this.selectedRow < 0) {
                            this.selectedRow = 0;
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                        }
                        // The tooltip is rebuilt only when the list position really changed, so
                        // pressing at the top keeps the current text.
                        if (this.currentItemIndex() != previousIndex) {
                            this.showItemTooltip(this.itemRows[this.currentItemIndex()][0]);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 8192: {
                    // Leaving detail mode refreshes the slot names, so an equip made there appears
                    // at once.
                    if (this.inDetailMode) {
                        this.inDetailMode = false;
                        this.refreshSlotItemNames();
                        break;
                    }
                    if (this.showingMessage) {
                        this.showingMessage = false;
                        break;
                    }
                    // Closing starts only when GameState.screen is 6 and the owner's scrollState
                    // is 3; setting phase to 2 hands control to update.
                    if (this.phase != 2 && GameState.screen == 6 && this.owner.scrollState == 3) {
                        this.phase = 2;
                        break;
                    }
                    break;
                }
                case 262144:
                case 8: {
                    if (!this.showingMessage && !this.inDetailMode) {
                        // Moves from the right column (slots 2 and 3) to the same row in the left
                        // column; in the left column nothing changes.
                        if (this.selectedSlot > 1) {
                            this.selectedSlot -= 2;
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 524288:
                case 32: {
                    if (!this.showingMessage && !this.inDetailMode) {
                        // Moves from the left column to the same row in the right column; in the
                        // right column nothing changes.
                        if (this.selectedSlot <= 1) {
                            this.selectedSlot += 2;
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 32768:
                case 4096:
                case 16: {
                    if (!this.inDetailMode) {
                        // Entering detail mode starts at the top of a freshly built list for the
                        // selected slot and shows the first item's tooltip when itemRows exists.
                        this.inDetailMode = true;
                        this.selectedRow = 0;
                        this.scrollOffset = 0;
                        this.buildItemList();
                        if (this.itemRows != null) {
                            this.showItemTooltip(this.itemRows[0][0]);
                            break;
                        }
                        break;
                    }
                    else {
                        // Equipping: the item already in the slot, if its id is nonzero, goes back
                        // into GameData.armors. One unit of the chosen entry is consumed by its
                        // entries index, and the slot takes the new id. The list is then rebuilt
                        // from the changed inventory, the window moves up by one, and the cursor
                        // is clamped inside the new length. The message stays until the next key
                        // press.
                        if (!this.showingMessage && this.itemNames != null) {
                            this.showingMessage = true;
                            this.message = "\u88DD\u5099" + this.itemNames[this.currentItemIndex()][0];
                            if (GameData.equipCounts[this.selectedSlot] != 0) {
                                GameData.armors.add(GameData.equipCounts[this.selectedSlot], 1);
                            }
                            GameData.armors.consume(this.itemRows[this.currentItemIndex()][1], 1);
                            GameData.equipCounts[this.selectedSlot] = this.itemRows[this.currentItemIndex()][0];
                            this.buildItemList();
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                            if (this.itemNames != null && this.selectedRow > this.itemNames.length - 1) {
                                this.selectedRow = (short)(this.itemNames.length - 1);
                            }
                            if (this.selectedRow < 0 || this.itemNames == null) {
                                this.selectedRow = 0;
                            }
                            this.showItemTooltip(this.itemRows[this.currentItemIndex()][0]);
                            break;
                        }
                        break;
                    }
                }
                case 131072:
                case 128: {
                    // In slot mode this moves forward one slot, clamped at 3.
                    if (!this.inDetailMode) {
                        ++this.selectedSlot;
                        if (this.selectedSlot > 3) {
                            this.selectedSlot = 3;
                            break;
                        }
                        break;
                    }
                    else {
                        if (this.itemNames != null) {
                            final int previousIndex = this.currentItemIndex();
                            ++this.selectedRow;
                            // The cursor cannot pass the last item or the last visible row. Once
                            // on the last row, scrollOffset advances instead. It is capped so
                            // scrollOffset + selectedRow stays at most length - 1. Example: 6 items
                            // and 4 rows give row 3 and a maximum offset of 2.
                            if (this.selectedRow > this.itemNames.length - 1) {
                                this.selectedRow = (short)(this.itemNames.length - 1);
                            }
                            if (this.selectedRow > this.visibleRows - 1) {
                                this.selectedRow = (short)(this.visibleRows - 1);
                                ++this.scrollOffset;
                                if (this.scrollOffset > this.itemNames.length - 1 - this.selectedRow) {
                                    this.scrollOffset = (byte)(this.itemNames.length - 1 - this.selectedRow);
                                    if (this.itemNames.length == 0) {
                                        this.scrollOffset = 0;
                                    }
                                }
                            }
                            if (this.selectedRow < 0) {
                                this.selectedRow = 0;
                            }
                            if (this.currentItemIndex() != previousIndex) {
                                this.showItemTooltip(this.itemRows[this.currentItemIndex()][0]);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                default:
                    break;
            }
        }
    }
}
