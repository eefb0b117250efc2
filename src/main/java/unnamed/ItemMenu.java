/*
 * Shows an inventory screen over the ScrollBanner owner: a list of the held items from
 * GameData.weapons.entries, with money, a description of the selected item, and a popup for acting
 * on that item. Input moves through nested modes: the list, then detailMode (choose use or set),
 * then useMode (choose one of two slots), then subMenuOpen (adjust two percentages for that slot).
 * The back key leaves the innermost open mode first. At the list, it starts an exit that closes
 * the buttons, hands scrolling back to the owner, and frees images before leaving the screen.
 * render draws from the same fields that keyPressed changes, and update drives held-key repeat and
 * the exit.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class ItemMenu extends Layer {
    private String[] uiImagePaths;
    private String[] itemImagePaths = {"/res/drawitem/item.png"};
    private ConfirmButton[] buttons;
    private ArrowIndicator[] arrows;
    private String[][] itemRows;
    private String description;
    /**
     * Row of the cursor inside the visible window, kept in 0 to visibleRows - 1; the list index is
     * scrollOffset + selectedRow, resolved by currentIndex.
     */
    private short selectedRow;
    /**
     * In the plain detail popup, 0 is the first option image and 1 the second; in useMode it picks
     * slot 0 or 1 instead, and render and adjustStat read it as a slot number.
     */
    private short selectedColumn;
    private byte visibleRows;
    /**
     * List index of the first visible row; render draws rows scrollOffset through scrollOffset +
     * visibleRows - 1.
     */
    private byte scrollOffset;
    private boolean detailMode;
    private byte detailTimer;
    private String[] itemIconPaths;
    private ScrollBanner owner;
    /**
     * Only the value 2 is tested; it is set by the back key at the list and makes update run the
     * exit sequence.
     */
    private byte state;
    /**
     * Becomes true once every button has reached phase 0; after that update waits for
     * owner.scrollState to reach 0.
     */
    private boolean exitReady;
    private boolean subMenuOpen;
    /**
     * 0 or 1, choosing which of the slot's two percentage values adjustStat changes; the value
     * lives at itemCounts[(selectedColumn << 1) + 4 + subIndex].
     */
    private int subIndex;
    /**
     * Names of the items stored in itemCounts[2] and itemCounts[3], filled by loadStatLabels;
     * render reads it only while useMode is set.
     */
    private String[] statLabels;
    private boolean useMode;
    /**
     * 1 for a held decrease and 2 for a held increase, repeated by update; keyReleased resets it
     * to 0, which stops the repeat.
     */
    private byte pendingAction;
    /**
     * Counts update ticks while a key is held; repeat starts only after it passes 2, so the first
     * repeated step comes on about the fourth tick.
     */
    private int holdTicks;

    public ItemMenu(ScrollBanner owner) {
        String[] iconPaths = new String[7];
        iconPaths[0] = "/res/alluse/itemicon/0.png";
        iconPaths[1] = "/res/alluse/itemicon/1.png";
        iconPaths[2] = "/res/alluse/itemicon/2.png";
        iconPaths[3] = "/res/alluse/itemicon/3.png";
        iconPaths[4] = "/res/alluse/itemicon/4.png";
        iconPaths[5] = "/res/alluse/itemicon/5.png";
        iconPaths[6] = "/res/alluse/itemicon/6.png";
        this.itemIconPaths = iconPaths;
        // Four rows fit in the list; render, the scroll arrows and the down-key clamping all use
        // this window size.
        this.visibleRows = 4;
        this.scrollOffset = 0;
        this.pendingAction = 0;
        this.holdTicks = 0;

        // UI image paths
        String[] uiPaths = new String[10];
        uiPaths[0] = "/res/alluse/num1.png";
        uiPaths[1] = "/res/state/hp.png";
        uiPaths[2] = "/res/frame.png";
        uiPaths[3] = "/res/alluse/yes.png";
        uiPaths[4] = "/res/alluse/no.png";
        uiPaths[5] = "/res/alluse/money.png";
        uiPaths[6] = "/res/alluse/shuom.png";
        uiPaths[7] = "/res/drawitem/use.png";
        uiPaths[8] = "/res/drawitem/set.png";
        uiPaths[9] = "/res/drawitem/itemword.png";
        this.uiImagePaths = uiPaths;

        this.owner = owner;
        // All three image groups are loaded here and released together in update when the exit
        // finishes, so render may fetch them freely in between.
        ImageCache.loadImages(uiImagePaths);
        ImageCache.loadImages(itemImagePaths);
        ImageCache.loadImages(itemIconPaths);
        buttons = new ConfirmButton[2];
        buttons[0] = new ConfirmButton(1, (byte) 1);
        buttons[1] = new ConfirmButton(3, (byte) 0);
        // The two buttons sit at the bottom left and bottom right; pointerPressed maps touches on
        // them to confirm or back.
        buttons[0].launch(8, GameCanvas.screenHeight - 120);
        buttons[1].launch(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 120);
        if (arrows == null) {
            arrows = new ArrowIndicator[2];
            arrows[0] = new ArrowIndicator(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);
            arrows[1] = new ArrowIndicator(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
        }
        // The list must be built before updateDescription, because currentIndex reads
        // itemRows.length.
        buildItemList();
        updateDescription();
        GameState.screen = 9;
    }

    /**
     * Fills itemRows from the first count entries of weapons.entries, where count is the number of
     * non-zero ids, so non-empty entries must sit at the front. Column 1 holds the category as
     * text; render parses it as an index into the seven item icons, so it must be 0 to 6. A null
     * weapons leaves itemRows as it was.
     */
    private void buildItemList() {
        // When weapons is null, nothing changes and itemRows keeps its last value, which may still
        // be null on the first call.
        if (GameData.weapons != null) {
            ItemTable table = new ItemTable();
            int count = 0;
            itemRows = null;
            if (GameData.weapons.entries != null) {
                for (int i = 0; i < GameData.weapons.entries.length; i++) {
                    if (GameData.weapons.entries[i][0] != 0) {
                        count++;
                    }
                }
            }
            // Example: ids {5, 9, 0, 0} give count 2, so rows come from entries 0 and 1; a
            // non-zero id placed after a zero would be left out.
            itemRows = new String[count][2];
            for (int i = 0; i < itemRows.length; i++) {
                itemRows[i][0] = table.getName(GameData.weapons.entries[i][0]);
                // Stored as text and turned back into an int by render, to index itemIconPaths.
                itemRows[i][1] = String.valueOf(table.getCategory(GameData.weapons.entries[i][0]));
            }
        }
    }

    private void updateDescription() {
        // This tests entries, not itemRows; with an empty entries array the description becomes
        // the empty string.
        if (GameData.weapons.entries != null && GameData.weapons.entries.length != 0) {
            ItemTable table = new ItemTable();
            description = table.getDescription(GameData.weapons.entries[currentIndex()][0]);
        } else {
            description = "";
        }
    }

    public final void render(Graphics g) {
        // Everything is clipped to the owner's current rail width, so the panel only shows as far
        // as the owner has scrolled it open.
        Painter.setClipRect(g, 0, 0, owner.railWidth + 5, GameCanvas.screenHeight);

        int centerOffset = GameCanvas.screenWidth / 2 - owner.maxScroll / 2 + 30;
        // The two screenHeight / 2 terms cancel, so centerY is always 55 on any screen size.
        int centerY = (GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2) + 55;

        Painter.drawBackdrop(g, 21, centerY - 18, owner.railWidth - 17, 97);
        g.setClip(21, 0, owner.railWidth, GameCanvas.screenHeight);
        Painter.drawRuleLines(g, 21, centerY - 19, owner.railWidth - 17, 20, 40, 8687268, 10593209);
        g.drawImage(ImageCache.getImage(uiImagePaths[9]), centerOffset + 6, centerY - 12, 36);

        int moneyX = GameCanvas.screenWidth / 2 + 30;
        int moneyY = GameCanvas.screenHeight / 2 + 50;

        g.setClip(21, 0, owner.railWidth, GameCanvas.screenHeight);
        g.drawImage(ImageCache.getImage(uiImagePaths[5]), moneyX, moneyY + 18, 20);

        // The digit strip is cut into 12 equal cells, so each glyph is the image width divided by
        // 12 wide; the money value is drawn as a decimal string.
        Painter.drawSymbols(g, ImageCache.getImage(uiImagePaths[0]),
            moneyX + 3 + ImageCache.getImage(uiImagePaths[5]).getWidth(), moneyY + 23,
            ImageCache.getImage(uiImagePaths[0]).getWidth() / 12,
            ImageCache.getImage(uiImagePaths[0]).getHeight(), 0, String.valueOf(GameData.getMoney()));

        int skillCenterX = GameCanvas.screenWidth / 2 - owner.maxScroll / 2 + 30;
        int skillTextY = GameCanvas.screenHeight / 2;

        Painter.drawBackdrop(g, 21, skillTextY - 10, owner.railWidth - 17, 81);
        g.setClip(21, 0, owner.railWidth, GameCanvas.screenHeight);

        Painter.drawRuleLines(g, 21, skillTextY - 12, owner.railWidth - 17, 20, 40, 8687268,
            10593209);

        g.drawImage(ImageCache.getImage(uiImagePaths[6]), skillCenterX + 6, skillTextY - 4, 36);
        // The screenHeight terms cancel here as well, so this image always sits at y = 7,
        // horizontally centred at the screen middle.
        g.drawImage(ImageCache.getImage(itemImagePaths[0]), GameCanvas.screenWidth / 2 + 2,
            GameCanvas.screenHeight / 2 + 2 - GameCanvas.screenHeight / 2 + 5, 17);

        // Description of the selected item
        int textY = GameCanvas.screenHeight / 2 + 5;

        g.setClip(0, textY, owner.railWidth, GameCanvas.screenHeight);
        Painter.drawTypewriterText(g, 42, textY, GameCanvas.screenWidth - 50 + 8,
            50, 13434726, 13434726, description);

        // The two buttons are drawn and stepped only while the owner reports scrollState 3.
        if (owner.scrollState == 3) {
            for (int i = 0; i < 2; i++) {
                buttons[i].drawAndStep(g);
            }
        }

        int listTopY = 30;
        int listItemHeight = 20;
        int listStartX = 50;

        g.setClip(0, listTopY, owner.railWidth, GameCanvas.screenHeight);

        if (GameData.weapons.entries != null) {
            for (int i = 0; i < visibleRows; i++) {
                int rowIndex = scrollOffset + i;
                // Row indices match entry indices because buildItemList copies entries in order,
                // so the quantity drawn at 222 belongs to the same item as the name.
                if (itemRows.length != 0 && rowIndex < itemRows.length && itemRows[rowIndex] != null) {
                    // The category text must parse to 0 to 6, the range of itemIconPaths, or the
                    // lookup fails.
                    int iconIndex = Integer.parseInt(itemRows[rowIndex][1]);
                    g.drawImage(ImageCache.getImage(itemIconPaths[iconIndex]), listStartX,
                        listTopY + i % visibleRows * listItemHeight + 20 - 5, 24);

                    g.setColor(13434726);
                    g.drawString(itemRows[rowIndex][0], listStartX + 2,
                        listTopY + i % visibleRows * listItemHeight + 20 - 5, 20);

                    g.drawString(String.valueOf(GameData.weapons.entries[rowIndex][1]),
                        GameCanvas.screenWidth - 70,
                        listTopY + i % visibleRows * listItemHeight + 20 - 5, 24);
                }
            }
        }

        // Pointer for the selected row; it uses only selectedRow because the window moves while
        // the cursor stays inside it.
        arrows[0].setPosition(18, listTopY + 20 + selectedRow * listItemHeight);
        arrows[0].draw(g, 3);

        // Scroll arrows appear only when the list is longer than four rows. The down arrow shows
        // unless the last item is selected, and the up arrow unless the first is.
        if (visibleRows < itemRows.length) {
            int arrowTop = GameCanvas.screenHeight / 2 - listItemHeight;
            int arrowX = GameCanvas.screenWidth - 40 - 20;
            if (scrollOffset + selectedRow < itemRows.length - 1) {
                arrows[1].setPosition(arrowX, arrowTop);
                arrows[1].draw(g, 1);
            }
            if (selectedRow + scrollOffset > 0) {
                arrows[1].setPosition(arrowX, arrowTop - 16);
                arrows[1].draw(g, 0);
            }
        }

        if (detailMode) {
            int popupX = GameCanvas.screenWidth / 2;

            if (useMode) {
                Painter.drawNineSlice(g, ImageCache.getImage(uiImagePaths[2]), popupX - 50 - 20, 80,
                    140, 115, 20);

                int labelX = popupX - 15;

                g.drawImage(ImageCache.getImage(uiImagePaths[8]), labelX + 15, 75, 17);

                // The loop runs from i = 2 while i < itemCounts.length - 4, reading statLabels[i -
                // 2]; statLabels holds two names, so itemCounts.length must be at most 8. The
                // usual case is 8, which draws slots 2 and 3.
                for (int i = 2; i < GameData.itemCounts.length - 4; i++) {
                    String digit = "7";
                    if (i == 3) {
                        digit = "9";
                    }
                    Painter.drawSymbols(g, ImageCache.getImage(uiImagePaths[0]),
                        labelX, 95 + (i - 2) * 20,
                        ImageCache.getImage(uiImagePaths[0]).getWidth() / 12,
                        ImageCache.getImage(uiImagePaths[0]).getHeight(), 0, digit);

                    g.setColor(13434726);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.drawString(statLabels[i - 2], labelX + 10, 92 + (i - 2) * 20, 20);
                }

                g.setClip(0, 0, owner.railWidth, GameCanvas.screenHeight);
                g.setColor(13434726);

                g.drawString("自動回復", labelX + 15, 129, 17);

                // selectedColumn << 1 picks the slot's pair. Example: slot 1 reads itemCounts[6]
                // for this line and itemCounts[7] for the next.
                g.drawString(new StringBuffer().append("生命<").append(GameData.itemCounts[(selectedColumn << 1) + 4]).append(
                    "%").toString(), labelX + 15, 149, 17);

                g.drawString(new StringBuffer().append("氣力<").append(GameData.itemCounts[(selectedColumn << 1) + 5]).append(
                    "%").toString(), labelX + 15, 169, 17);

                // While adjusting, arrows flank the value row chosen by subIndex; otherwise the
                // pointer marks the chosen slot row.
                if (subMenuOpen) {
                    arrows[1].setPosition(labelX + 15 - 50, 155 + subIndex * 20);
                    arrows[1].draw(g, 2);

                    arrows[1].setPosition(labelX + 15 + 40, 155 + subIndex * 20);
                    arrows[1].draw(g, 3);

                } else {
                    arrows[0].setPosition(labelX - 20, 99 + selectedColumn * 20);
                    arrows[0].draw(g, 3);
                }

            } else {
                // Plain popup: two option images, the use and set images, with the pointer on
                // selectedColumn.
                Painter.drawNineSlice(g, ImageCache.getImage(uiImagePaths[2]), popupX - 50, 90,
                    100, 60, 20);

                g.setClip(0, 0, owner.railWidth, GameCanvas.screenHeight);

                for (int i = 0; i < 2; i++) {
                    g.drawImage(ImageCache.getImage(uiImagePaths[i + 7]), popupX,
                        105 + i * 20, 17);
                }

                arrows[0].setPosition(popupX - 30, 108 + selectedColumn * 20);
                arrows[0].draw(g, 3);
            }

        }
    }

    public final void update() {
        // Held-key repeat: once holdTicks passes 2, the pending step is applied on every update. A
        // pendingAction of 0 applies nothing.
        if (subMenuOpen) {
            if (holdTicks > 2) {
                if (pendingAction == 1) {
                    adjustStat(-1);
                } else if (pendingAction == 2) {
                    adjustStat(1);
                }
            } else {
                holdTicks++;
            }
        }

        if (state == 2) {
            if (!exitReady) {
                // Every button that is not yet at phase 0 is pushed to phase 2; the wait that
                // follows needs all of them to come back to 0.
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].phase != 0) {
                        buttons[i].phase = 2;
                    }
                }

                // This returns at the first button still active, so exitReady and
                // owner.scrollState = 2 are set only on the tick when every button is at phase 0.
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].phase != 0) {
                        return;
                    }
                    if (i == buttons.length - 1) {
                        exitReady = true;
                        owner.scrollState = 2;
                    }
                }
                return;
            }

            // Once the owner reports scrollState 0, the images loaded in the constructor are
            // released, a null scene is pushed and the screen id becomes 7.
            if (owner.scrollState == 0) {
                ImageCache.releaseImages(uiImagePaths);
                ImageCache.releaseImages(itemImagePaths);
                ImageCache.releaseImages(itemIconPaths);

                SceneStack.pushScene(null);
                GameState.screen = 7;
            }
        }
    }

    private void loadStatLabels() {
        ItemTable table = new ItemTable();
        if (statLabels == null) {
            statLabels = new String[2];
        }
        // itemCounts[2] and itemCounts[3] hold item ids for the two slots, written by the confirm
        // key in useMode.
        statLabels[0] = table.getName(GameData.itemCounts[2]);
        statLabels[1] = table.getName(GameData.itemCounts[3]);
    }

    private int currentIndex() {
        // Turns the window position into a list index, wrapping past the end and never going below
        // 0. Example: scrollOffset 2, selectedRow 3 and 5 rows give index 6, which wraps to 1 and
        // returns 0. An empty list also returns 0.
        int index = scrollOffset + selectedRow + 1;
        if (index > itemRows.length) {
            index -= itemRows.length;
        }

        if (index - 1 < 0) {
            index = 1;
        }

        return index - 1;
    }

    private void adjustStat(int delta) {
        // Changes the chosen slot value and clamps it to 0 to 100. Example: 100 + 1 becomes 101
        // and is set back to 100.
        GameData.itemCounts[(selectedColumn << 1) + 4 + subIndex] += delta;
        if (GameData.itemCounts[(selectedColumn << 1) + 4 + subIndex] < 0) {
            GameData.itemCounts[(selectedColumn << 1) + 4 + subIndex] = 0;
        }
        if (GameData.itemCounts[(selectedColumn << 1) + 4 + subIndex] > 100) {
            GameData.itemCounts[(selectedColumn << 1) + 4 + subIndex] = 100;
        }
    }

    public final void pointerPressed(int x, int y) {
        boolean handled = false;
        if (buttons != null) {
            for (int idx = 0; idx < buttons.length; idx++) {
                if (buttons[idx] != null) {
                    // Buttons with imageIndex 0 or 1 act as confirm (4096), and 2 or 3 act as back
                    // (8192). One touch inside several buttons sends one key per button.
                    if ((buttons[idx].contains(x, y)) && ((buttons[idx].imageIndex == 0) || (buttons[idx].imageIndex == 1))) {
                        keyPressed(4096);
                        handled = true;
                    } else if ((buttons[idx].contains(x, y)) && ((buttons[idx].imageIndex == 2) || (buttons[idx].imageIndex == 3))) {
                        keyPressed(8192);
                        handled = true;
                    }
                }
            }
        }
        if (!handled) {
            // A touch outside every button counts as confirm on the left half of the screen and as
            // back on the right half.
            if (x < GameCanvas.screenWidth >> 1) {
                keyPressed(4096);
                return;
            }
            keyPressed(8192);
        }
    }

    public final void keyReleased(int key) {
        // Releasing any key ends the held repeat that update applies, and the next hold must again
        // wait past 2 ticks.
        pendingAction = 0;
        holdTicks = 0;
    }

    public final void keyPressed(int key) {
        int eatenEverything = 0;
        int oldIndex;
        EventScript script;
        switch (key) {
            case 65536:
            case 2:
                // This key steps backward through the innermost active mode. subIndex and
                // selectedColumn wrap between 0 and 1, while the list moves up one row and scrolls
                // when it is already at row 0.
                if (subMenuOpen) {
                    subIndex--;
                    if (subIndex < 0) {
                        subIndex = 1;
                    }
                } else if (detailMode) {
                    selectedColumn--;
                    if (selectedColumn < 0) {
                        selectedColumn = 1;
                    }
                } else if (!detailMode && itemRows != null) {
                    oldIndex = currentIndex();
                    selectedRow--;
                    if (selectedRow < 0) {
                        selectedRow = 0;
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                    // The description is rebuilt only when the resolved item changes, for example
                    // not when the cursor is already at the top of the list.
                    if (currentIndex() != oldIndex) {
                        updateDescription();
                        return;
                    }
                }
                break;
            case 262144:
            case 8:
                // Decrease key: it only works inside the sub menu, and it also arms pendingAction
                // so update repeats the step while the key is held.
                if (subMenuOpen) {
                    pendingAction = 1;
                    adjustStat(-1);
                }
                break;
            case 32768:
            case 4096:
            case 16:
                if (subMenuOpen) {
                    subMenuOpen = false;
                } else if (useMode) {
                    // Stores the selected item id in slot selectedColumn (itemCounts[2] or [3]),
                    // refreshes the labels and opens the percentage adjustment for that slot.
                    GameData.itemCounts[selectedColumn + 2] = GameData.weapons.entries[currentIndex()][0];

                    loadStatLabels();
                    subMenuOpen = true;
                } else if (detailMode) {
                    if (selectedColumn == 0) {
                        detailMode = false;
                        eatenEverything = 0;
                        // Id 15 has no use effect; choosing it only closes the popup and leaves
                        // the item unconsumed.
                        if (GameData.weapons.entries[currentIndex()][0] != 15) {
                            String msg = "";
                            if (GameData.weapons.entries[currentIndex()][0] == 16) {
                                GameData.addBonusStat(0, 300);
                            } else if (GameData.weapons.entries[currentIndex()][0] == 17) {
                                GameData.addBonusStat(1, 50);
                            } else if (GameData.weapons.entries[currentIndex()][0] == 18) {
                                GameData.addBonusStat(2, 5);
                            } else if (GameData.weapons.entries[currentIndex()][0] == 21) {
                                GameData.addBonusStat(4, 1);
                            } else if (GameData.weapons.entries[currentIndex()][0] == 20) {
                                GameData.addEnergy(10);
                            } else if (GameData.weapons.entries[currentIndex()][0] == 22) {
                                // Passes the negative of the current getExpToNext value to
                                // addExpToNext.
                                GameData.addExpToNext(-GameData.getExpToNext());
                            }

                            ItemTable table = new ItemTable();

                            int alreadyLearned = 0;
                            // Ids 23 to 27 map to skillLevels[1][id - 21], which are entries 2 to
                            // 6. Example: id 25 sets skillLevels[1][4] to 1 when it was 0.
                            if ((GameData.weapons.entries[currentIndex()][0] >= 23) && (GameData.weapons.entries[currentIndex()][0] <= 27) && (GameData.skillLevels[1][(GameData.weapons.entries[currentIndex()][0] - 21)] == 0)) {
                                GameData.skillLevels[1][(GameData.weapons.entries[currentIndex()][0] - 21)] = 1;
                                msg = new StringBuffer().append("習得").append(table.getName(GameData.weapons.entries[currentIndex()][0])).toString();
                            } else if ((GameData.weapons.entries[currentIndex()][0] >= 23) && (GameData.weapons.entries[currentIndex()][0] <= 27) && (GameData.skillLevels[1][(GameData.weapons.entries[currentIndex()][0] - 21)] == 1)) {
                                msg = new StringBuffer().append("已習得").append(table.getName(GameData.weapons.entries[currentIndex()][0])).toString();
                                alreadyLearned = 1;
                            } else {
                                // A full-HP message for ids below 15 does not stop use; the item
                                // is still consumed below.
                                if ((GameData.weapons.entries[currentIndex()][0] < 15) && (GameData.getHp() == GameData.calcMaxHp())) {
                                    msg = "能量全滿";
                                }
                                if (((GameData.weapons.entries[currentIndex()][0] < 15) && (GameData.getHp() != GameData.calcMaxHp())) || ((GameData.weapons.entries[currentIndex()][0] > 15) && (GameData.weapons.entries[currentIndex()][0] <= 22))) {
                                    msg = table.getDescription(GameData.weapons.entries[currentIndex()][0]);
                                }
                            }

                            String[] text = new String[2];
                            text[0] = "-1";
                            text[1] = msg;
                            // The message is shown in an EventScript built from the text pair,
                            // with "-1" as its first entry.
                            script = new EventScript(text, true);
                            SceneStack.changeScene(script);
                            // An already learned skill item is not consumed. Any other use adds HP
                            // equal to the item's table price and removes one unit.
                            if (alreadyLearned == 0) {
                                // The remaining count is read before consume, because afterward
                                // the entry at this index may change. Count 1 means the last unit
                                // is being used.
                                if (GameData.weapons.entries[currentIndex()][1] - 1 == 0) {
                                    eatenEverything = 1;
                                }
                                GameData.addHp(table.getPrice(GameData.weapons.entries[currentIndex()][0]));
                                GameData.weapons.consume(currentIndex(), 1);

                                buildItemList();
                            }
                            // After the last unit the list shrinks, so the window scrolls back one
                            // row and selectedRow is kept inside the new length. Example: 5 rows,
                            // offset 1, row 3 becomes 4 rows, offset 0, row 3.
                            if (eatenEverything != 0) {
                                scrollOffset--;
                                if (scrollOffset < 0) {
                                    scrollOffset = 0;
                                }
                                if (selectedRow > itemRows.length - 1) {
                                    selectedRow = (short) (itemRows.length - 1);
                                }
                                if (selectedRow < 0) {
                                    selectedRow = 0;
                                }
                                updateDescription();
                                return;
                            }
                        }
                    } else if ((selectedColumn == 1) &&
                        (GameData.weapons.entries[currentIndex()][0] < 15)) {
                        selectedColumn = 0;
                        loadStatLabels();
                        useMode = true;
                    }
                } else if ((!detailMode) && (GameData.weapons.entries != null) &&
                    (GameData.weapons.entries.length != 0) &&
                    (GameData.weapons.entries[currentIndex()][1] != 0)) {
                    detailMode = true;
                    detailTimer = 0;
                    selectedColumn = 0;
                }
                break;
            case 524288:
            case 32:
                // Increase key: the mirror of the decrease case, arming pendingAction 2 for
                // repeat.
                if (subMenuOpen) {
                    pendingAction = 2;
                    adjustStat(1);
                }
                break;
            case 131072:
            case 128:
                if (subMenuOpen) {
                    subIndex += 1;
                    if (subIndex > 1) {
                        subIndex = 0;
                    }

                } else if (detailMode) {
                    selectedColumn += 1;
                    if (selectedColumn > 1) {
                        selectedColumn = 0;
                    }

                } else if (!detailMode && itemRows != null) {
                    oldIndex = currentIndex();
                    selectedRow = (short) (selectedRow + 1);
                    // Moves down one row, first clamped to the last item and then to the last
                    // visible row, which scrolls instead. Example: with 6 items at offset 2 and
                    // row 3, the cursor stays at offset 2 and row 3.
                    if (selectedRow > itemRows.length - 1) {
                        selectedRow = (short) (itemRows.length - 1);
                    }
                    if (selectedRow > visibleRows - 1) {
                        selectedRow = (short) (visibleRows - 1);
                        scrollOffset = (byte) (scrollOffset + 1);
                        if (scrollOffset > itemRows.length - 1 - selectedRow) {
                            scrollOffset = (byte) (itemRows.length - 1 - selectedRow);
                            if (itemRows.length == 0) {
                                scrollOffset = 0;
                            }
                        }
                    }
                    if (selectedRow < 0) {
                        selectedRow = 0;
                    }
                    if (currentIndex() != oldIndex) {
                        updateDescription();
                        return;
                    }
                }
                break;
            case 8192:
                // Back closes one mode per press, from innermost outward. Leaving useMode also
                // resets selectedColumn to 0 for the plain popup.
                if (subMenuOpen) {
                    subMenuOpen = false;
                    return;
                }
                if (useMode) {
                    useMode = false;
                    selectedColumn = 0;
                    return;
                }
                if (detailMode) {
                    detailMode = false;
                    return;
                }
                // The exit starts only at the plain list, when not already exiting, with
                // GameState.screen 6 and the owner at scrollState 3.
                if ((state != 2) && (GameState.screen == 6) && (owner.scrollState == 3)) {
                    state = 2;
                }
                break;
        }
    }
}
