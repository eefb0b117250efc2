/*
 * Shows a scrolling list of quests, a description of the selected one and a confirm button, inside
 * a panel owned by a ScrollBanner host. The constructor loads images, parses the task list and
 * reveals names and descriptions only up to the progress value in GameData.slotData[0][0].
 * keyPressed moves a four-row window over the list and refreshes the description, and
 * pointerPressed turns taps into the same key codes. Key 8192 starts closing: update drives the
 * buttons to phase 0, sets the host scrollState to 2, and once the host reports 0 releases the
 * images, pushes a null scene and sets GameState.screen to 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class QuestListScreen extends Layer {
    private byte visibleRows;
    private String[] taskData;
    /**
     * Index of the task drawn in the first row; the selected task is scrollOffset + selectedRow.
     */
    private byte scrollOffset;
    private String statusText;
    /**
     * Row of the cursor inside the visible window, kept from 0 to visibleRows - 1.
     */
    private short selectedRow;
    private ScrollBanner host;
    private String[] taskNames;
    private String[] menuImagePaths;
    private ConfirmButton[] buttons;
    private boolean finished;
    /**
     * Becomes 2 when the confirm key is accepted; update does nothing before that.
     */
    private byte phase;
    private String[] titleImagePaths;
    private ArrowIndicator[] cursors;

    public QuestListScreen(ScrollBanner switcher) {
        this.menuImagePaths = new String[]{"/res/alluse/num1.png", "/res/frame.png", "/res/alluse/yes.png", "/res/alluse/no.png", "/res/alluse/shuom.png", "/res/quest/word.png"};
        this.titleImagePaths = new String[]{"/res/quest/title.png"};
        this.visibleRows = 4;
        this.scrollOffset = 0;
        this.host = switcher;
        ImageCache.loadImages(this.menuImagePaths);
        ImageCache.loadImages(this.titleImagePaths);
        this.buttons = new ConfirmButton[1];
        this.buttons[0] = new ConfirmButton(3, (byte)0);
        this.buttons[0].launch(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 120);
        if (this.cursors == null) {
            this.cursors = new ArrowIndicator[2];
            this.cursors[0] = new ArrowIndicator(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);
            this.cursors[1] = new ArrowIndicator(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
        }
        // four entries per task; the name is the second one
        this.taskData = new ResourceParser().parseEntries("/talk/tasklist");
        // A trailing group of fewer than four entries is dropped: 10 entries give 2 tasks.
        this.taskNames = new String[this.taskData.length / 4];
        for (int n = 0; n < this.taskNames.length; ++n) {
            // Tasks up to and including the progress value are named; with progress 2, tasks 0, 1
            // and 2 show and the rest read ?????.
            if (n <= GameData.slotData[0][0]) {
                this.taskNames[n] = this.taskData[(n << 2) + 1];
                continue;
            }
            this.taskNames[n] = "?????";
        }
        this.updateStatus();
        GameState.screen = 9;
    }

    private void updateStatus() {
        if (GameData.slotData[0][0] >= this.getSelectedIndex()) {
            // The description is the fourth entry of the task's group; for index 2 that is
            // taskData[11].
            this.statusText = this.taskData[(this.getSelectedIndex() << 2) + 3];
        } else {
            this.statusText = "?????";
        }
    }

    public final void render(Graphics g) {
        int x = GameCanvas.screenWidth / 2 - this.host.maxScroll / 2 + 30;
        int y = GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55;
        Painter.drawBackdrop(g, 21, y - 18, this.host.railWidth - 17, 97);
        g.setClip(21, 0, this.host.railWidth, GameCanvas.screenHeight);
        Painter.drawRuleLines(g, 21, y - 19, this.host.railWidth - 17, 20, 40, 8687268, 10593209);
        g.drawImage(ImageCache.getImage(this.menuImagePaths[5]), x + 6, y - 12, 36);
        y = GameCanvas.screenHeight / 2;
        Painter.drawBackdrop(g, 21, y - 10, this.host.railWidth - 17, 81);
        g.setClip(21, 0, this.host.railWidth, GameCanvas.screenHeight);
        Painter.drawRuleLines(g, 21, y - 12, this.host.railWidth - 17, 20, 40, 8687268, 10593209);
        g.drawImage(ImageCache.getImage(this.menuImagePaths[4]), 46, y - 4, 36);
        g.drawImage(ImageCache.getImage(this.titleImagePaths[0]), GameCanvas.screenWidth / 2 + 2, GameCanvas.screenHeight / 2 + 2 - GameCanvas.screenHeight / 2 + 5, 17);
        Painter.setClipRect(g, 0, 0, this.host.railWidth + 5, GameCanvas.screenHeight);
        g.setClip(0, 0, this.host.railWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for (int n = 0; n < this.visibleRows; ++n) {
            if (this.taskNames.length == 0 || this.scrollOffset + n >= this.taskNames.length || this.taskNames[this.scrollOffset + n] == null) continue;
            String suffix = "";
            // Only tasks below the progress value get the suffix; the task equal to it shows none.
            if (GameData.slotData[0][0] > this.scrollOffset + n) {
                suffix = "(\u5b8c\u6210)";
            }
            // Rows are 20 pixels apart starting at y 45, so row 2 is drawn at 85.
            g.drawString(this.taskNames[this.scrollOffset + n] + suffix, GameCanvas.screenWidth / 2 - 20, 30 + n % this.visibleRows * 20 + 20 - 5, 20);
        }
        this.cursors[0].setPosition(GameCanvas.screenWidth / 2 - 40, 50 + this.selectedRow * 20);
        this.cursors[0].draw(g, 3);
        // Scroll arrows appear only when the list is longer than the window; the one at y is drawn
        // unless the last task is selected, the one 16 pixels higher unless the first task is
        // selected.
        if (this.visibleRows < this.taskNames.length) {
            y = GameCanvas.screenHeight / 2 - 20;
            x = GameCanvas.screenWidth - 40 - 20;
            if (this.scrollOffset + this.selectedRow < this.taskNames.length - 1) {
                this.cursors[1].setPosition(x, y);
                this.cursors[1].draw(g, 1);
            }
            if (this.selectedRow + this.scrollOffset > 0) {
                this.cursors[1].setPosition(x, y - 16);
                this.cursors[1].draw(g, 0);
            }
        }
        g.setClip(0, 0, this.host.railWidth, GameCanvas.screenHeight);
        Painter.drawTypewriterText(g, 30, GameCanvas.screenHeight / 2, GameCanvas.screenWidth - 30 - 20, 80, 0xCCFF66, 0xCCFF66, this.statusText);
        // The confirm button is drawn only while the host reports scrollState 3.
        if (this.host.scrollState == 3) {
            this.buttons[0].drawAndStep(g);
        }
    }

    private int getSelectedIndex() {
        // Works in 1-based terms: an index past the end wraps back by the list length and anything
        // below 1 becomes 1. With 5 tasks, offset 2 and row 3 give 6, which wraps to 1 and returns
        // 0; an empty list also returns 0.
        int index = this.scrollOffset + this.selectedRow + 1;
        if (index > this.taskNames.length) {
            index -= this.taskNames.length;
        }
        if (index - 1 < 0) {
            index = 1;
        }
        return index - 1;
    }

    public final void pointerPressed(int x, int y) {
        boolean handled = false;
        if (this.buttons != null) {
            for (int n = 0; n < this.buttons.length; ++n) {
                if (this.buttons[n] == null) continue;
                // Buttons showing image 0 or 1 send 4096, which keyPressed ignores; images 2 or 3
                // send 8192, the confirm key.
                if (this.buttons[n].contains(x, y) && (this.buttons[n].imageIndex == 0 || this.buttons[n].imageIndex == 1)) {
                    this.keyPressed(4096);
                    handled = true;
                    continue;
                }
                if (!this.buttons[n].contains(x, y) || this.buttons[n].imageIndex != 2 && this.buttons[n].imageIndex != 3) continue;
                this.keyPressed(8192);
                handled = true;
            }
        }
        // A tap on no button acts by screen half: with a width of 240, x 100 sends 4096 and x 150
        // sends 8192.
        if (!handled) {
            if (x < GameCanvas.screenWidth >> 1) {
                this.keyPressed(4096);
            } else {
                this.keyPressed(8192);
            }
        }
    }

    public final void update() {
        if (this.phase == 2) {
            if (!this.finished) {
                // First every button not yet at phase 0 is set to phase 2; the loop below returns
                // while any is still nonzero and sets finished only when every button is at 0.
                for (int i = 0; i < this.buttons.length; ++i) {
                    if (this.buttons[i].phase == 0) continue;
                    this.buttons[i].phase = 2;
                }
                for (int i = 0; i < this.buttons.length; ++i) {
                    if (this.buttons[i].phase != 0) {
                        return;
                    }
                    if (i != this.buttons.length - 1) continue;
                    this.finished = true;
                    this.host.scrollState = 2;
                }
            } else if (this.host.scrollState == 0) {
                ImageCache.releaseImages(this.menuImagePaths);
                ImageCache.releaseImages(this.titleImagePaths);
                SceneStack.pushScene(null);
                GameState.screen = 7;
            }
        }
    }

    public final void keyPressed(int key) {
        switch (key) {
            case 2: 
            case 65536: {
                // move the selection up, scrolling the list once the top row is passed
                if (this.taskNames == null) break;
                int index1 = this.getSelectedIndex();
                this.selectedRow = (short)(this.selectedRow - 1);
                // Moving above the top row keeps the cursor at row 0 and scrolls up instead:
                // offset 1, row 0 becomes offset 0, row 0.
                if (this.selectedRow < 0) {
                    this.selectedRow = 0;
                    this.scrollOffset = (byte)(this.scrollOffset - 1);
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                }
                if (this.getSelectedIndex() == index1) break;
                this.updateStatus();
                break;
            }
            // These keys are ignored, so a tap that maps to 4096 does nothing.
            case 16: 
            case 4096: 
            case 32768: {
                break;
            }
            case 128: 
            case 131072: {
                // move the selection down, scrolling the list once the last visible row is passed
                if (this.taskNames == null) break;
                int index2 = this.getSelectedIndex();
                this.selectedRow = (short)(this.selectedRow + 1);
                // A list shorter than the window stops the cursor at its last task.
                if (this.selectedRow > this.taskNames.length - 1) {
                    this.selectedRow = (short)(this.taskNames.length - 1);
                }
                // Passing the bottom row scrolls instead, and the offset is capped so the last
                // task sits on the bottom row: with 6 tasks, row 3 and offset 2, a down press
                // leaves both unchanged.
                if (this.selectedRow > this.visibleRows - 1) {
                    this.selectedRow = (short)(this.visibleRows - 1);
                    this.scrollOffset = (byte)(this.scrollOffset + 1);
                    if (this.scrollOffset > this.taskNames.length - 1 - this.selectedRow) {
                        this.scrollOffset = (byte)(this.taskNames.length - 1 - this.selectedRow);
                        if (this.taskNames.length == 0) {
                            this.scrollOffset = 0;
                        }
                    }
                }
                // An empty list sets the row to -1 above; this restores it to 0.
                if (this.selectedRow < 0) {
                    this.selectedRow = 0;
                }
                if (this.getSelectedIndex() == index2) break;
                this.updateStatus();
                break;
            }
            case 8192: {
                // Confirm is accepted only once, while GameState.screen is 6 and the host is at
                // scrollState 3.
                if (this.phase == 2 || GameState.screen != 6 || this.host.scrollState != 3) break;
                this.phase = 2;
                break;
            }
        }
    }
}
