/*
 * Shows one of two skill lists with each entry's level, energy cost and required level, and lets
 * the player raise levels or assign list-0 skills to two slots kept in GameData.itemCounts.
 * keyPressed is the only place that changes the panel's state flags, and pointerPressed just turns
 * taps into key codes for it. render reads those flags every frame and stacks the menu, detail,
 * confirm and popup views over the list. The constructor loads images and sets GameState.screen to
 * 9. update does nothing until the back key sets phase 2; it then waits for the widgets and the
 * banner, releases the images, pushes a null scene and sets GameState.screen to 7.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class SkillPanel extends Layer {
  /**
   * The code refers to these by fixed index, so the order must not change: 1 is a digit strip cut
   * into 12 glyphs, 3 to 5 label the detail rows, 9 is the nine-slice frame, 12 and 13 are the
   * popup choices, 16 and 17 are the menu entries, 17 also titles the confirm panel, and 7, 10,
   * 11, 14 and 15 are the popup contents.
   */
  private String[] imagePaths = {
    "/res/drawskill/pic.png", "/res/alluse/num1.png", "/res/state/gift.png", "/res/drawskill/0.png", "/res/drawskill/1.png", "/res/drawskill/2.png", "/res/alluse/shuom.png", "/res/drawskill/xiulian.png", "/res/drawskill/lv.png", "/res/frame.png", 
    "/res/drawskill/nogift.png", "/res/drawskill/nolv.png", "/res/alluse/yes.png", "/res/alluse/no.png", "/res/drawskill/lvmax.png", "/res/drawskill/nolearn.png", "/res/drawskill/learn.png", "/res/drawitem/set.png" };

  private String[] titleImagePaths = {
    "/res/drawskill/3.png", "/res/drawskill/4.png" };

  /**
   * pointerPressed maps these two buttons to key codes by their imageIndex.
   */
  private ConfirmButton[] widgets;
  /**
   * Cursor 0 marks the current row, menu entry, slot or popup choice; cursor 1 draws the scroll
   * arrows beside the list.
   */
  private ArrowIndicator[] cursors;
  /**
   * Row 0 holds four skills and row 1 holds seven. The length of the selected row bounds rowIndex
   * and scrollOffset, and row 0 also supplies the slot images.
   */
  private String[][] skillImagePaths = {
    {
      "/res/drawskill/skill/skill1.png", "/res/drawskill/skill/skill2.png", "/res/drawskill/skill/skill3.png", "/res/drawskill/skill/skill4.png" }, 
    { "/res/drawskill/neiskill/0.png", "/res/drawskill/neiskill/1.png", "/res/drawskill/neiskill/2.png", "/res/drawskill/neiskill/3.png", "/res/drawskill/neiskill/4.png", "/res/drawskill/neiskill/5.png", "/res/drawskill/neiskill/6.png" } };
  private String titleImagePath;
  private byte skillIndex;

  /**
   * Cursor row inside the visible window, from 0 to visibleRows - 1; getSelectedIndex adds
   * scrollOffset to it.
   */
  private short rowIndex;
  /**
   * Only used by the type-0 popup: 0 confirms the upgrade and 1 cancels it.
   */
  private short popupChoice;
  private byte visibleRows = 4;
  private byte scrollOffset = 0;

  /**
   * Row 0 holds three labels, one per swordSkillTable column. Row 1 holds one label per list-1
   * skill, seven in all, and is indexed by the selected skill.
   */
  private String[][] statLabels = {
    { "\u6d88\u8017:", "\u653b\u64ca:", "\u5fc5\u6bba:" }, 
    { "\u5fc5\u6bba", "\u6c23\u529b\u6d88\u8017", "\u751f\u547d\u4e0a\u9650", "\u6c23\u529b\u4e0a\u9650", "\u653b\u64ca", "\u9632\u79a6", "\u5fc5\u6bba\u50b7\u5bb3" } };

  private boolean detailOpen;
  private boolean popupOpen;
  /**
   * Set by keyPressed: 0 asks to confirm an upgrade, 1 means too little energy, 2 means too low a
   * level, 3 means level 5 has been reached, 4 means a list-1 skill has not been learned.
   */
  private byte popupType;
  private ScrollBanner banner;
  private boolean showMenu;
  private String[] slotImagePaths;
  /**
   * Confirm-panel slot, 0 or 1, and the index written into GameData.itemCounts.
   */
  private int slotIndex;
  /**
   * Menu entry, 0 or 1: 0 opens the detail view and 1 opens the slot panel.
   */
  private int menuIndex;
  private boolean confirmOpen;
  /**
   * Set to 2 by the back key once nothing is open; update does nothing in any other phase.
   */
  private byte phase;
  private boolean exitReady;

  public SkillPanel(ScrollBanner banner, byte list)
  {
    this.skillIndex = list;
    this.banner = banner;
    ImageCache.loadImages(this.imagePaths);

    // list indexes two-element arrays here and at skillImagePaths, so it must be 0 or 1.
    this.titleImagePath = this.titleImagePaths[list];
    ImageCache.loadImage(this.titleImagePath);
    ImageCache.loadImages(this.skillImagePaths[this.skillIndex]);
    this.widgets = new ConfirmButton[2];
    this.widgets[0] = new ConfirmButton(1, (byte)1);
    this.widgets[1] = new ConfirmButton(3, (byte)0);
    // Button 0 sits near the bottom-left corner and button 1 near the bottom-right, both 120
    // pixels above the bottom edge.
    this.widgets[0].launch(8, GameCanvas.screenHeight - 120);
    this.widgets[1].launch(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 120);
    if (this.cursors == null) {
      this.cursors = new ArrowIndicator[2];
      this.cursors[0] = new ArrowIndicator(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);

      this.cursors[1] = new ArrowIndicator(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
    }

    // Must run before any render, because the confirm panel reads slotImagePaths[0] and
    // slotImagePaths[1].
    updateSlotImages();
    GameState.screen = 9;
  }

  /**
   * Later draws cover earlier ones: the two framed panels, then the list unless the detail view is
   * open, then the menu, detail or confirm view, then the selected skill's stats, then the popup,
   * and the widgets last.
   */
  public final void render(Graphics g)
  {
    int nameX = GameCanvas.screenWidth / 2 - this.banner.maxScroll / 2 + 30;
    // The two screenHeight / 2 terms cancel, so infoY is always 55 and the first panel's frame
    // starts at 37.
    int infoY = GameCanvas.screenHeight / 2 - GameCanvas.screenHeight / 2 + 55;
    Painter.drawBackdrop(g, 21, infoY - 18, this.banner.railWidth - 17, 97);
    g.setClip(21, 0, this.banner.railWidth, GameCanvas.screenHeight);
    Painter.drawRuleLines(g, 21, infoY - 19, this.banner.railWidth - 17, 20, 40, 8687268, 10593209);

    g.drawImage(ImageCache.getImage(this.imagePaths[2]), nameX + 6, infoY - 12, 36);

    g.drawImage(ImageCache.getImage(this.imagePaths[0]), nameX + 65 - ImageCache.getImage(this.imagePaths[0]).getWidth() - 2, infoY + 90, 20);

    // Glyph width is the strip width divided by 12; the current energy is printed as a number.
    Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), nameX + 65, infoY + 90, ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, String.valueOf(GameData.getEnergy()));

    // The second panel starts 120 pixels lower, with infoY at 175.
    infoY += 120;
    Painter.drawBackdrop(g, 21, infoY - 10, this.banner.railWidth - 17, 81);
    g.setClip(21, 0, this.banner.railWidth, GameCanvas.screenHeight);
    Painter.drawRuleLines(g, 21, infoY - 12, this.banner.railWidth - 17, 20, 40, 8687268, 10593209);

    g.drawImage(ImageCache.getImage(this.imagePaths[6]), nameX + 6, infoY - 4, 36);
    // The height terms cancel here as well, so the title sits at y = 7.
    g.drawImage(ImageCache.getImage(this.titleImagePath), GameCanvas.screenWidth / 2 + 2, GameCanvas.screenHeight / 2 + 2 - GameCanvas.screenHeight / 2 + 5, 17);

    Painter.setClipRect(g, 0, 0, this.banner.railWidth, GameCanvas.screenHeight);
    if (!this.detailOpen) {
      int centerX = GameCanvas.screenWidth / 2;
      for (int i = 0; i < this.visibleRows; i++) {
        g.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
        // For example, with scrollOffset 2, row i = 1 shows skill 3.
        int idx = this.scrollOffset + i;

        if (this.skillImagePaths[this.skillIndex].length != 0)
        {
          // The length check leaves rows past the end of a short list blank.
          if ((idx < this.skillImagePaths[this.skillIndex].length) && 
            (this.skillImagePaths[this.skillIndex][idx] != null))
          {
            // unlearned skills show as "????"
            if (GameData.skillLevels[this.skillIndex][idx] == 0) {
              // Four glyphs 16 pixels apart, at centerX - 28, -12, +4 and +20.
              for (int k = 0; k < 4; k++)
                Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), 
                  centerX + (k << 4) - 28, 48 + i * 21, 
                  ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, 
                  ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, "?");
            }
            else {
              g.drawImage(ImageCache.getImage(this.skillImagePaths[this.skillIndex][idx]), 
                centerX, 48 + i * 20, 17);
              // The level tag is placed after the level digits: half the icon width, plus 8, plus
              // the digit count times the glyph width, plus 5.
              g.drawImage(ImageCache.getImage(this.imagePaths[8]), 
                centerX + ImageCache.getImage(this.skillImagePaths[this.skillIndex][idx]).getWidth() / 2 + 8 + String.valueOf(GameData.skillLevels[this.skillIndex][idx]).length() * ImageCache.getImage(this.imagePaths[1]).getWidth() / 12 + 5, 
                48 + i * 20, 20);
              Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), centerX + ImageCache.getImage(this.skillImagePaths[this.skillIndex][idx]).getWidth() / 2 + 8, 52 + i * 19, ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, String.valueOf(GameData.skillLevels[this.skillIndex][idx]));
            }
          }
        }
      }
      // The cursor x depends on the width of the list's first icon; y moves 20 pixels per row.
      this.cursors[0].setPosition(centerX - ImageCache.getImage(this.skillImagePaths[this.skillIndex][0]).getWidth() / 2 - 20, 53 + this.rowIndex * 20);

      this.cursors[0].draw(g, 3);
      // Arrows appear only when the list is longer than the window, so list 1 (seven skills) gets
      // them and list 0 (four skills) never does.
      if (this.visibleRows < this.skillImagePaths[this.skillIndex].length)
      {
        int yy = GameCanvas.screenHeight / 2 - 10;
        int xx = GameCanvas.screenWidth / 2 + 66;
        // Down arrow while the selection is not on the last skill; the check below draws the up
        // arrow while it is not on the first.
        if (this.scrollOffset + this.rowIndex < this.skillImagePaths[this.skillIndex].length - 1)
        {
          this.cursors[1].setPosition(xx - ImageCache.getImage(this.skillImagePaths[this.skillIndex][0]).getWidth() / 2 + 20, yy);

          this.cursors[1].draw(g, 1);
        }

        if (this.rowIndex + this.scrollOffset > 0) {
          this.cursors[1].setPosition(xx - 
            ImageCache.getImage(this.skillImagePaths[this.skillIndex][0]).getWidth() / 2 + 20, yy - 16);

          this.cursors[1].draw(g, 0);
        }
      }
    }

    // The two-entry menu is drawn only while neither the detail view nor the slot panel covers it.
    if ((this.showMenu) && (!this.detailOpen) && (!this.confirmOpen))
    {
      int centerX = GameCanvas.screenWidth / 2;
      Painter.drawNineSlice(g, ImageCache.getImage(this.imagePaths[9]), 
        centerX - 50, 90, 100, 60, 20);
      g.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
      for (int i = 0; i < 2; i++) {
        g.drawImage(ImageCache.getImage(this.imagePaths[(i + 16)]), 
          centerX, 100 + i * 20, 17);
      }
      this.cursors[0].setPosition(centerX - 32, 103 + this.menuIndex * 20);

      this.cursors[0].draw(g, 3);
    }
    else if (this.detailOpen)
    {
      // Detail rows: level, then getEnergyCost, then getRequiredLevel.
      int centerX = GameCanvas.screenWidth / 2 - 50;

      // An unlearned skill shows four question-mark glyphs in place of its icon.
      if (GameData.skillLevels[this.skillIndex][getSelectedIndex()] == 0) {
        for (int i = 0; i < 4; i++) {
          Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), 
            GameCanvas.screenWidth / 2 + (i << 4) - 28, 40, 
            ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, 
            ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, "?");
        }
      }
      else {
        g.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
        g.drawImage(ImageCache.getImage(this.skillImagePaths[this.skillIndex][getSelectedIndex()]), GameCanvas.screenWidth / 2, 40, 17);
      }
      int k;
      for (int i = 0; i < 3; i++) {
        g.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
        g.drawImage(ImageCache.getImage(this.imagePaths[(i + 3)]), centerX, 64 + i * 22, 20);
        // Row 0 shows the level, row 1 the energy cost and row 2 the required level.
        k = GameData.skillLevels[this.skillIndex][getSelectedIndex()];
        if (i == 1) k = getEnergyCost();
        else if (i == 2) k = getRequiredLevel();
        Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), centerX + ImageCache.getImage(this.imagePaths[3]).getWidth() + 10, 64 + i * 22, ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, String.valueOf(k));
      }
    }
    else if (this.confirmOpen)
    {
      int centerX = GameCanvas.screenWidth / 2;
      Painter.drawNineSlice(g, ImageCache.getImage(this.imagePaths[9]), 
        centerX - 70, 80, 140, 80, 20);
      g.drawImage(ImageCache.getImage(this.imagePaths[17]), centerX, 90, 17);

      // The two slots are labelled 1 and 3; an empty string from updateSlotImages means that slot
      // has no image.
      for (int i = 0; i < 2; i++) {
        String s = "1";
        if (i == 1) s = "3";
        Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), centerX - 30, 110 + i * 20, ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, s);

        g.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
        g.setColor(13434726);
        if (!this.slotImagePaths[i].equals(""))
          g.drawImage(ImageCache.getImage(this.slotImagePaths[i]), centerX - 20, 107 + i * 20, 20);
      }
      this.cursors[0].setPosition(centerX - 50, 113 + this.slotIndex * 20);

      this.cursors[0].draw(g, 3);
    }
    // The stats block below is drawn whatever overlay is open.
    int centerX = GameCanvas.screenWidth / 2;
    int textY = GameCanvas.screenHeight / 2 + 20;
    g.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
    // Unlearned skills show question marks in list 1 and the required level in list 0.
    if (GameData.skillLevels[this.skillIndex][getSelectedIndex()] == 0) {
      if (this.skillIndex == 1) {
        for (int i = 0; i < 4; i++) {
          Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), 
            centerX + (i << 4) - 28, textY, 
            ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, 
            ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, "?");
        }
      }
      else {
        int requiredLevel = getRequiredLevel();
        g.drawImage(ImageCache.getImage(this.imagePaths[5]), centerX - 
          ImageCache.getImage(this.imagePaths[3]).getWidth(), textY + 24, 20);

        Painter.drawSymbols(g, ImageCache.getImage(this.imagePaths[1]), centerX + 10, textY + 26, ImageCache.getImage(this.imagePaths[1]).getWidth() / 12, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, String.valueOf(requiredLevel));
      }
    }
    else if (this.skillIndex == 0)
    {
      for (int i = 0; i < this.statLabels[this.skillIndex].length; i++) {
        String symbol = "";
        // swordSkillTable holds 5 rows per skill, one per level 1..5: row = index * 5 + level - 1.
        // For example, skill 2 at level 3 uses row 12. Level is at least 1 in this branch.
        if (GameData.swordSkillTable[(getSelectedIndex() * 5 + GameData.skillLevels[this.skillIndex][getSelectedIndex()] - 1)][i] >= 0)
          symbol = "+";
        String text = new StringBuffer(String.valueOf(this.statLabels[this.skillIndex][i])).append(symbol).append(GameData.swordSkillTable[(getSelectedIndex() * 5 + GameData.skillLevels[this.skillIndex][getSelectedIndex()] - 1)][i]).toString();

        g.setColor(13434726);
        g.drawString(text, centerX, textY + i * 20, 17);
      }
    }
    else {
      String symbol = "";
      // mindSkillTable is indexed [skill][level - 1], and each list-1 skill has its own label in
      // statLabels[1].
      if (GameData.mindSkillTable[getSelectedIndex()][(GameData.skillLevels[this.skillIndex][getSelectedIndex()] - 1)] >= 0)
        symbol = "+";
      String text = new StringBuffer(String.valueOf(this.statLabels[this.skillIndex][getSelectedIndex()])).append(symbol).append(GameData.mindSkillTable[getSelectedIndex()][(GameData.skillLevels[this.skillIndex][getSelectedIndex()] - 1)]).toString();
      // The last list-1 skill gets a percent sign after its value.
      if ((this.skillIndex == 1) && (getSelectedIndex() == GameData.skillLevels[this.skillIndex].length - 1))
      {
        text = new StringBuffer(String.valueOf(text)).append("%").toString();
      }
      g.setColor(13434726);
      g.drawString(text, centerX, textY, 17);
    }
    if (this.popupOpen)
      paintPopup(g);
    // Widgets are drawn only while banner.scrollState is 3.
    if (this.banner.scrollState == 3)
      paintWidgets(g);
  }

  /**
   * itemCounts holds 1-based indexes into list 0, with 0 meaning empty; for example, a value of 3
   * gives skillImagePaths[0][2]. keyPressed writes getSelectedIndex() + 1 in the same form.
   */
  private void updateSlotImages()
  {
    if (this.slotImagePaths == null) this.slotImagePaths = new String[2];
    for (int i = 0; i < this.slotImagePaths.length; i++)
    {
      if (GameData.itemCounts[i] > 0)
        this.slotImagePaths[i] = this.skillImagePaths[0][(GameData.itemCounts[i] - 1)];
      else
        this.slotImagePaths[i] = "";
    }
  }

  /**
   * Draws the frame and then the content for popupType; only type 0 shows the two choices with the
   * cursor on popupChoice.
   */
  private void paintPopup(Graphics g)
  {
    Painter.drawNineSlice(g, ImageCache.getImage(this.imagePaths[9]), 
      GameCanvas.screenWidth / 2, 120, 160, 96, 3);

    g.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
    if (this.popupType == 0) {
      g.drawImage(ImageCache.getImage(this.imagePaths[7]), 
        GameCanvas.screenWidth / 2, 90, 17);

      for (int i = 0; i < 2; i++) {
        g.drawImage(ImageCache.getImage(this.imagePaths[(i + 12)]), 
          GameCanvas.screenWidth / 2, 110 + i * 20, 17);
      }
      this.cursors[0].setPosition(GameCanvas.screenWidth / 2 - 22, 107 + this.popupChoice * 20);

      this.cursors[0].draw(g, 3);
    }
    else if (this.popupType == 1) {
      g.drawImage(ImageCache.getImage(this.imagePaths[10]), 
        GameCanvas.screenWidth / 2, 120, 17);
    }
    else if (this.popupType == 2) {
      g.drawImage(ImageCache.getImage(this.imagePaths[11]), 
        GameCanvas.screenWidth / 2, 120, 17);
    }
    else if (this.popupType == 3) {
      g.drawImage(ImageCache.getImage(this.imagePaths[14]), 
        GameCanvas.screenWidth / 2, 120, 17);
    }
    else if (this.popupType == 4)
      g.drawImage(ImageCache.getImage(this.imagePaths[15]), 
        GameCanvas.screenWidth / 2, 120, 17);
  }

  /**
   * In list 0 the first expression is kept only for index 0, where 15 * index is 0, so it is level
   * * 6; for example, level 2 gives 12. Other list-0 skills need level * 2, plus 4 once learned,
   * plus index * 10; for example, index 2 at level 3 needs 6 + 4 + 20 = 30. List 1 needs 1. When
   * unlockFlags[0] is 1, the result is 1 for every skill.
   */
  private int getRequiredLevel()
  {
    int result = this.skillIndex == 0 ? GameData.skillLevels[this.skillIndex][getSelectedIndex()] * 6 + 15 * getSelectedIndex() : 1;

    if ((this.skillIndex == 0) && (getSelectedIndex() > 0))
      result = (GameData.skillLevels[this.skillIndex][getSelectedIndex()] << 1) + 4 * (GameData.skillLevels[this.skillIndex][getSelectedIndex()] == 0 ? 0 : 1) + getSelectedIndex() * 10;

    if (GameData.unlockFlags[0] == 1) result = 1;
    return result;
  }

  /**
   * List 0 costs 15, 20, 25 or 30 by index, with 15 for any other index; every list-1 skill costs
   * 10.
   */
  private int getEnergyCost()
  {
    if (this.skillIndex == 0) {
      switch (getSelectedIndex()) {
      case 0:
        return 15;
      case 1:
        return 20;
      case 2:
        return 25;
      case 3:
        return 30;
      }
      return 15;
    }

    return 10;
  }

  private void paintWidgets(Graphics g)
  {
    for (int i = 0; i < 2; i++)
      this.widgets[i].drawAndStep(g);
  }

  // index of the highlighted skill within the current list, wrapped into range
  private int getSelectedIndex() {
    // Adds 1, takes away the list length once if the sum passes it, raises anything below 1 to 1,
    // then subtracts 1 again. For list 0, offset 0 and row 3 give skill 3; offset 1 and row 3 give
    // 5, which wraps to skill 0.
    int index = this.scrollOffset + this.rowIndex + 1;
    if (index > this.skillImagePaths[this.skillIndex].length) {
      index -= this.skillImagePaths[this.skillIndex].length;
    }
    if (index - 1 < 0) {
      index = 1;
    }
    return index - 1;
  }

  /**
   * Each button hit by the tap sends 4096 if its imageIndex is 0 or 1 and 8192 if it is 2 or 3; a
   * tap no button handles sends 4096 on the left half of the screen and 8192 on the right.
   */
  public final void pointerPressed(int x, int y)
  {
    boolean handled = false;

    if (this.widgets != null)
      for (int i = 0; i < this.widgets.length; i++)
      {
        if (this.widgets[i] == null)
          continue;
        if ((this.widgets[i].contains(x, y)) && ((this.widgets[i].imageIndex == 0) || (this.widgets[i].imageIndex == 1)))
        {
          keyPressed(4096);
          handled = true;
        }
        else if ((this.widgets[i].contains(x, y)) && ((this.widgets[i].imageIndex == 2) || (this.widgets[i].imageIndex == 3)))
        {
          keyPressed(8192);
          handled = true;
        }
      }

    if (!handled)
    {
      if (x < GameCanvas.screenWidth >> 1)
        keyPressed(4096);
      else
        keyPressed(8192);
    }
  }

  public final void update()
  {
    if (this.phase == 2) {
      if (!this.exitReady)
      {
        // Moves every widget not at phase 0 to phase 2.
        for (int i = 0; i < this.widgets.length; i++) {
          if (this.widgets[i].phase == 0)
            continue;
          this.widgets[i].phase = 2;
        }

        for (int i = 0; i < this.widgets.length; i++) {
          // Stops at the first widget not yet at phase 0. exitReady is set only when the last
          // widget is reached with all earlier ones at phase 0.
          if (this.widgets[i].phase != 0) break; if (i != this.widgets.length - 1)
            continue;
          this.exitReady = true;
          // Starts the banner moving; the images are released only once its scrollState comes back
          // to 0.
          this.banner.scrollState = 2;
        }
      }
      else if (this.banner.scrollState == 0) {
        ImageCache.releaseImages(this.imagePaths);
        // Both title images are released, not only the one that was shown.
        ImageCache.releaseImages(this.titleImagePaths);
        ImageCache.releaseImages(this.skillImagePaths[this.skillIndex]);

        SceneStack.pushScene(null);

        GameState.screen = 7;
      }
    }
  }

  public final void keyPressed(int key)
  {
    // Any popup other than type 0 is closed by any key, and the key does nothing else.
    if ((this.popupOpen) && (this.popupType != 0))
    {
      this.popupOpen = false;
      return;
    }
    switch (key)
    {
    // Up is checked in this order: slot panel, menu, popup choice, then the list; the first three
    // wrap between 0 and 1.
    case 2:
    case 65536:
      if (this.confirmOpen) {
        this.slotIndex -= 1;
        if (this.slotIndex >= 0) break; this.slotIndex = 1; return;
      }
      if ((this.showMenu) && (!this.popupOpen)) {
        this.menuIndex -= 1;
        if (this.menuIndex >= 0) break; this.menuIndex = 1; return;
      }
      if (this.popupOpen) {
        this.popupChoice = ((short)(this.popupChoice - 1));
        if (this.popupChoice >= 0) break; this.popupChoice = 1; return;
      }
      if ((this.detailOpen) || 
        (this.skillImagePaths[this.skillIndex] == null)) return;

      this.rowIndex = ((short)(this.rowIndex - 1));
      // Moving above the first visible row scrolls the window up by one, stopping at offset 0.
      if (this.rowIndex < 0) {
        this.rowIndex = 0;

        this.scrollOffset = ((byte)(this.scrollOffset - 1));
        if (this.scrollOffset < 0)
          this.scrollOffset = 0;
      }
      break;
    case 128:
    case 131072:
      if (this.confirmOpen) {
        this.slotIndex += 1;
        if (this.slotIndex <= 1) break; this.slotIndex = 0; return;
      }
      if ((this.showMenu) && (!this.popupOpen)) {
        this.menuIndex += 1;
        if (this.menuIndex <= 1) break; this.menuIndex = 0; return;
      }
      if (this.popupOpen) {
        this.popupChoice = ((short)(this.popupChoice + 1));
        if (this.popupChoice <= 1) break; this.popupChoice = 0; return;
      }
      if ((this.detailOpen) || 
        (this.skillImagePaths[this.skillIndex] == null)) return;

      // The row is held to the last skill and then to the window; going past the window scrolls
      // instead.
      this.rowIndex = ((short)(this.rowIndex + 1));
      if (this.rowIndex > this.skillImagePaths[this.skillIndex].length - 1)
        this.rowIndex = ((short)(this.skillImagePaths[this.skillIndex].length - 1));

      if (this.rowIndex > this.visibleRows - 1) {
        this.rowIndex = ((short)(this.visibleRows - 1));

        this.scrollOffset = ((byte)(this.scrollOffset + 1));
        // The offset is capped at length - 1 - rowIndex. For list 1 (seven skills) with rowIndex
        // 3, the cap is 3, so the last row shows skill 6.
        if (this.scrollOffset > this.skillImagePaths[this.skillIndex].length - 1 - this.rowIndex) {
          this.scrollOffset = ((byte)(this.skillImagePaths[this.skillIndex].length - 1 - this.rowIndex));

          if (this.skillImagePaths[this.skillIndex].length == 0) this.scrollOffset = 0;
        }
      }
      if (this.rowIndex < 0) this.rowIndex = 0;
      break;
    case 16:
    case 4096:
    case 32768:
      if (this.confirmOpen) {
        // Stores the selected list-0 skill 1-based in the chosen slot, then refreshes that slot's
        // image.
        GameData.itemCounts[this.slotIndex] = ((byte)(getSelectedIndex() + 1));
        updateSlotImages();
        return;
      }
      // A first select opens the menu in list 0. In list 1 it opens the detail view for a learned
      // skill, or popup type 4 for an unlearned one.
      if ((!this.showMenu) && (!this.detailOpen)) {
        if (this.skillIndex == 0) {
          this.showMenu = true;
          this.detailOpen = false;
          this.confirmOpen = false;
        }
        else if (GameData.skillLevels[this.skillIndex][getSelectedIndex()] > 0) {
          this.detailOpen = true;
        }
        else {
          this.popupOpen = true;
          this.popupType = 4;
        }
        return;
      }
      // Menu entry 1 opens the slot panel only for a learned skill; otherwise the key does
      // nothing.
      if ((this.showMenu) && (!this.detailOpen) && (!this.confirmOpen)) {
        if (this.menuIndex == 0) this.detailOpen = true;
        else if (GameData.skillLevels[0][getSelectedIndex()] > 0)
          this.confirmOpen = true; break;
      } if ((this.popupOpen) && 
        (this.popupType == 0))
      {
        if (this.popupChoice == 0) {
          // The checks ran when the popup opened, so this charges getEnergyCost and raises the
          // level by one. While this popup is open, up and down move only popupChoice, so
          // getSelectedIndex still points at the skill being raised.
          GameData.addEnergy(-getEnergyCost());

          GameData.skillLevels[this.skillIndex][getSelectedIndex()]++; this.popupOpen = false; }
        else if (this.popupChoice == 1) {
          this.popupOpen = false;
        } break;
      }
      if (this.popupOpen) break;
      // Opens the upgrade popup as type 0, then the checks below change the type in order: level 5
      // reached, player level below getRequiredLevel, energy below getEnergyCost.
      this.popupOpen = true;
      this.popupType = 0;
      this.popupChoice = 0;
      if (GameData.skillLevels[this.skillIndex][getSelectedIndex()] >= 5) {
        this.popupType = 3;
        return;
      }
      if (GameData.getLevel() < getRequiredLevel()) {
        this.popupType = 2;
        return;
      }
      if (GameData.getEnergy() >= getEnergyCost()) break; this.popupType = 1;

      break;
    // Back closes the innermost open view: popup, then detail, then slot panel, then menu. With
    // nothing open, it starts the exit phase, but only if GameState.screen is 6 and the banner is
    // at scrollState 3.
    case 8192:
      if (this.popupOpen) {
        this.popupOpen = false; return;
      }
      if (this.detailOpen) {
        this.detailOpen = false; return;
      }
      if (this.confirmOpen) {
        this.confirmOpen = false; return;
      }
      if (this.showMenu) {
        this.showMenu = false; return;
      }
      if ((this.phase != 2) && (GameState.screen == 6) && (this.banner.scrollState == 3))
        this.phase = 2;
      break;
    }
  }
}
