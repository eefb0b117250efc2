/*
 * Runs the explorable map screen: load builds the player, NPCs, item pickups and monsters from
 * table data and GameSession state, then update, render and the key and pointer handlers drive
 * each frame. load must run before anything else. Inside it, initMonsters must run before
 * initSprites because the draw list is sized from spriteCount. GameSession flags and grids outlive
 * this object, so a later MapScene created while mapLoaded is true reuses met-monster and
 * collected-item marks, while an exit tile clears the flags so the next map rebuilds. Input
 * becomes a pending key and a facing on the player. update consumes it through the tile map, then
 * handles exits, monster contact, encounter setup and NPC visibility toggles.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

// ═══════════════════════════════════════════════════════════════
// MapScene — Explorable map with scrolling tiles
// ═══════════════════════════════════════════════════════════════
public final class MapScene extends Layer {
    /**
     * Holds the tile grid, the scroll offsets and the player's tile position. The high byte of
     * each tile (value >> 24) is its type: 3 marks a monster spawn and 2 an exit.
     */
    private TileMapView tileMap;
    private StageActor player;
    /**
     * Stays null when no stage row matches this map. Slots are filled in stage-table order by
     * load, and findActor results are used as indexes into this array.
     */
    private MapNpc[] npcs;
    /**
     * Has one slot per grid row, but only unmet monsters get a sprite, so trailing slots may be
     * null.
     */
    private MapNpc[] monsters;
    /**
     * Rows are matched on [0] column and [1] row. On a match, [2] is the target map, [3] and [4]
     * the target column and row, and [5] the progress value slotData[0][0] must reach.
     */
    private int[][] eventTable;
    private MainMenu menu;
    /**
     * Copied from GameData.mapId when the scene is constructed. The two values agree until an exit
     * tile changes GameData.mapId, and then a new MapScene is created.
     */
    private int mapId = GameData.mapId;
    /**
     * Counts the player, the NPCs and the monster sprites actually created, and sizes drawEntries.
     */
    private int spriteCount = 0;
    /**
     * Filled only when questFlags[0] is set during load. update pushes it as a dialogue scene.
     */
    private String[] talkLines;
    /**
     * Flat (value, percent) pairs for this map, read by the encounter roll in update.
     */
    private int[] encounterWeights;
    private String itemIconPath = "/res/map/item.png";
    private static String[] menuLabels = {"\u72c0\u614b", "\u88dd\u5099", "\u9053\u5177", "\u528d\u6cd5", "\u5fc3\u6cd5",
            "\u4efb\u52d9", "\u7cfb\u7d71"};
    /**
     * One entry per sprite, re-sorted by sortY every frame so lower rows draw later and overlap
     * higher ones.
     */
    private DrawEntry[] drawEntries;
    /**
     * Counts frames of the full-screen flash shown while GameData.modeFlag is 0.
     */
    private int flashTicks = 0;
    private int flashColor = 0;
    private String frameImagePath = "/res/frame.png";
    /**
     * lastTileX and lastTileY keep the arrival tile. update compares against them to set moved.
     */
    private int lastTileX = GameData.playerCol;
    private int lastTileY = GameData.playerRow;
    private boolean moved = false;
    /**
     * Last key accepted by keyPressed. update replays it through tileMap.handleKey every frame
     * while a direction is held.
     */
    private int pendingKey;
    /**
     * update recomputes this each frame from player.facing2, so values set elsewhere last only
     * until the next update.
     */
    private boolean hasTarget;
    /**
     * Counts intro overlay frames and is capped at 50. keyPressed dismisses the overlay early once
     * it passes 5.
     */
    private int introTicks = 0;
    /**
     * Taken from the task list by current progress and shown when an exit is still locked.
     */
    private String helpText;

    /**
     * Hands a loading screen to Layer. All real setup happens in load.
     */
    public MapScene() { super(new LoadingScreen((byte) 0)); }

    /**
     * Builds the draw list from the sprite arrays. For example, 1 player, 2 NPCs and 3 monsters
     * give spriteCount 6: slot 3 reads monsters[0] and slot 5 reads monsters[2]. spriteCount
     * counts only the monster sprites that were created, so monster entries reach only the filled
     * front part of monsters. An exception is printed and leaves the remaining entries null.
     */
    private void initSprites() {
        try {
            int npcLen = (npcs == null) ? 0 : npcs.length;
            // spriteCount must by now equal 1 for the player, plus the NPC count, plus the monster
            // sprites created. load adds these in that order, so this runs after initMonsters.
            drawEntries = new DrawEntry[spriteCount];
            for (int i = 0; i < drawEntries.length; i++) {
                drawEntries[i] = new DrawEntry();
                // Slot 0 is the player, slots 1..npcLen are the NPCs in array order, and the rest
                // are monsters. render re-sorts them every frame.
                if (i == 0) { drawEntries[i].type = 1; drawEntries[i].sortY = GameData.playerRow; }
                else if (i > 0 && npcs != null && i <= npcs.length) {
                    drawEntries[i].type = 2; drawEntries[i].sortY = npcs[i - 1].getScreenY(false);
                    drawEntries[i].index = npcs[i - 1].kind;
                } else if (i > npcLen && monsters != null) {
                    drawEntries[i].type = 3;
                    drawEntries[i].sortY = monsters[(i - npcLen) - 1].getScreenY(true);
                    drawEntries[i].index = monsters[(i - npcLen) - 1].kind;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds GameSession.grid in two passes over the tile grid, first counting type-3 tiles and
     * then filling rows, both in row-major order, so grid ids follow that scan order. For example,
     * type-3 tiles at row 4 column 7 and at row 9 column 2 give rows {0,7,4,0} and {1,2,9,0}.
     */
    private void initMonsters() {
        try {
            // On a fresh entry the monster grid is rebuilt from the tiles. While mapLoaded is still
            // true the existing grid is reused, so the met flags in column 3 survive.
            if (!GameSession.mapLoaded) {
                int count = 0;
                for (int i = 0; i < tileMap.tiles.length; i++)
                    for (int k = 0; k < tileMap.tiles[i].length; k++)
                        if (tileMap.tiles[i][k] >> 24 == 3) count++;
                // With no type-3 tiles the grid is nulled and monsters stays null, so spriteCount
                // is unchanged and render and update skip all monster work.
                if (count != 0) {
                    GameSession.grid = new int[count][4];
                    int idx = 0;
                    for (int i = 0; i < tileMap.tiles.length; i++)
                        for (int k = 0; k < tileMap.tiles[i].length; k++)
                            if (tileMap.tiles[i][k] >> 24 == 3) {
                                // Row layout is [0] id, [1] column, [2] row, [3] met flag (0
                                // means still there). tiles is indexed [row][column], hence k
                                // before i.
                                GameSession.grid[idx][0] = idx;
                                GameSession.grid[idx][1] = k;
                                GameSession.grid[idx][2] = i;
                                GameSession.grid[idx][3] = 0;
                                idx++;
                            }
                    initMonsterSprites(GameSession.grid.length);
                } else { GameSession.grid = null; }
            } else if (GameSession.mapLoaded && GameSession.grid != null) {
                initMonsterSprites(GameSession.grid.length);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Packs unmet grid rows into the front of monsters. For example, with 3 grid rows where row 1
     * is met, monsters[0] comes from grid row 0, monsters[1] from grid row 2, monsters[2] stays
     * null, and spriteCount grows by 2. Slot indexes and grid ids can therefore differ, and later
     * code reaches the met flag through monsters[k].id rather than k.
     */
    private void initMonsterSprites(int count) {
        try {
            // The array is sized for every grid row, but only monsters not yet met get a sprite, so
            // trailing slots can stay null. render and update skip nulls.
            monsters = new MapNpc[count];
            int idx = 0;
            for (int i = 0; i < GameSession.grid.length; i++)
                if (GameSession.grid[i][3] == 0) {
                    // The arguments are slot index, grid id, tile column, tile row, the byte 7 and
                    // true, the same flag render and update pass for monsters.
                    monsters[idx] = new MapNpc(idx, GameSession.grid[i][0],
                        GameSession.grid[i][1], GameSession.grid[i][2], (byte) 7, true);
                    // Both step sizes are set to 1.
                    monsters[idx].stepX = 1;
                    monsters[idx].stepY = monsters[idx].stepX;
                    idx++;
                }
            spriteCount += idx;
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Rebuilds all scene state in a fixed order: caches, menu and player, item grid, NPCs, tile
     * map, exits and encounters, overlay label, monsters, draw list, help text, pending dialogue,
     * then the loaded flag, music and the optional heal. One try block wraps everything, so a
     * failure part-way leaves later fields unset.
     */
    public final void load() {
        try {
            ImageCache.clearCache();
            menu = new MainMenu(menuLabels);
            player = new StageActor();
            // The player is always the first sprite, which initSprites relies on by putting it in
            // slot 0.
            spriteCount++;

            // Build extra grid (item tiles)
            if (!GameSession.mapLoaded) {
                MapTables mi = new MapTables();
                int itemCount = 0;
                GameSession.extraGrid = null;
                // Counting pass: a row qualifies when column 0 is 0, column 1 is the current map
                // and its takenItems key (i + 1) is not 1. The fill pass below repeats the same
                // test so the array fills exactly.
                for (int i = 0; i < mi.mapInfoTable.length; i++)
                    if (mi.mapInfoTable[i][0] == 0 && mi.mapInfoTable[i][1] == GameData.mapId
                        && GameData.takenItems.getValue(i + 1) != 1) itemCount++;
                if (itemCount != 0) {
                    GameSession.extraGrid = new int[itemCount][];
                    int idx = 0;
                    for (int i = 0; i < mi.mapInfoTable.length; i++) {
                        if (mi.mapInfoTable[i][0] == 0 && mi.mapInfoTable[i][1] == GameData.mapId && GameData.takenItems.getValue(i + 1) != 1) {
                            // Each row copies a mapInfoTable row plus one trailing cell holding
                            // the source row index i. That index + 1 is the takenItems key set when
                            // the item is taken.
                            GameSession.extraGrid[idx] = new int[mi.mapInfoTable[i].length + 1];
                            for (int k = 0; k < GameSession.extraGrid[idx].length; k++) {
                                if (k != GameSession.extraGrid[idx].length - 1)
                                    GameSession.extraGrid[idx][k] = mi.mapInfoTable[i][k];
                                else
                                    GameSession.extraGrid[idx][k] = i;
                            }
                            idx++;
                        }
                    }
                }
            }
            // The icon is loaded whenever items exist, including a reused grid, because clearCache
            // ran at the start of load.
            if (GameSession.extraGrid != null) ImageCache.loadImage(itemIconPath);

            // Load NPCs
            MapTables mi = new MapTables();
            ResourceParser rp = new ResourceParser();
            int npcCount = 0;
            // Counting pass for NPCs. Rows on other maps are always skipped.
            for (int i = 0; i < mi.stageTable.length; i++) {
                // && binds tighter than ||, so when stageTable[i][2] equals mapId this reduces to
                // skipping only rows whose npcStates value is 2. Every other row on this map gets an
                // NPC. The fill loop below must keep the identical test so npcs fills exactly.
                if ((mi.stageTable[i][2] != mapId || GameData.npcStates.getValue(mi.stageTable[i][0] + 1) == 2)
                    && GameData.npcStates.getValue(mi.stageTable[i][0] + 1) != 1 || mi.stageTable[i][2] != mapId)
                    continue;
                npcCount++;
            }
            // With no matching rows npcs stays null, and the map dialogue file is never read.
            if (npcCount != 0) {
                npcs = new MapNpc[npcCount];
                int ni = 0;
                spriteCount += npcs.length;
                // Base dialogue for every NPC on this map comes from one file named by the map id.
                String[] talkData = rp.parseEntries(new StringBuffer("/talk/talkmap").append(GameData.mapId).toString());
                for (int i = 0; i < mi.stageTable.length; i++) {
                    if ((mi.stageTable[i][2] != mapId || GameData.npcStates.getValue(mi.stageTable[i][0] + 1) == 2)
                        && GameData.npcStates.getValue(mi.stageTable[i][0] + 1) != 1 || mi.stageTable[i][2] != mapId)
                        continue;
                    // The arguments are slot index, the stage id from column 0, the tile position
                    // from columns 3 and 4, column 1 minus 1 as a byte, and false.
                    npcs[ni] = new MapNpc(ni, mi.stageTable[i][0], mi.stageTable[i][3],
                        mi.stageTable[i][4], (byte) (mi.stageTable[i][1] - 1), false);
                    // Quest dialogue
                    if (mi.stageTable[i][8] != 0) {
                        // Column 7 > 0 gives alternate dialogue while progress slotData[0][0]
                        // equals the value - 1. A negative value gives it while this NPC's quest is not yet
                        // done. Zero, with column 8 set, loads progress-path dialogue instead.
                        if ((mi.stageTable[i][7] > 0 && GameData.slotData[0][0] == mi.stageTable[i][7] - 1)
                            || (mi.stageTable[i][7] < 0 && GameData.quests.getValue(mi.stageTable[i][0]) != 1)) {
                            String[] qData = rp.parseEntries(new StringBuffer("/talk/talk").append(mi.stageTable[i][8]).toString());
                            npcs[ni].questTalkPending = true;
                            new ResourceParser();
                            // The alternate lines are the slice of the quest file keyed "2000"
                            // with -99999.
                            npcs[ni].questTalk = ResourceParser.sliceByKey(qData, "2000", -99999);
                            npcs[ni].questStep = (short) mi.stageTable[i][7];
                        } else if (mi.stageTable[i][7] == 0) {
                            String[] qData = rp.parseEntries(new StringBuffer("/talk/talk").append(mi.stageTable[i][8]).toString());
                            npcs[ni].questPathTalk = qData;
                            new ResourceParser();
                            // questId is the first number parsed from the second entry of the
                            // quest file.
                            npcs[ni].questId = ResourceParser.parseShortArray(qData[1])[0];
                            // A nonzero questTalkKey marks the NPC as a quest-path NPC. keyPressed
                            // recomputes the key on each talk.
                            npcs[ni].questTalkKey = 1;
                        }
                    }
                    // Base dialogue
                    npcs[ni].baseTalk = ResourceParser.sliceByKey(talkData, "2000", mi.stageTable[i][6]);
                    // The NPC is hidden unless column 5 is 1 or this NPC's npcStates value is 1.
                    if (mi.stageTable[i][5] != 1 && GameData.npcStates.getValue(mi.stageTable[i][0] + 1) != 1)
                        npcs[ni].active = false;
                    else
                        npcs[ni].active = true;
                    ni++;
                }
            }

            // Load tile map
            ImageCache.loadImage(new StringBuffer("/res/map/").append(mi.getMapTier(mapId)).append(".png").toString());
            String content;
            // The map text is loaded once into content, and the same text supplies the animation
            // block, arrays and infos and the hex tile matrix.
            int[] animBlock = ResourceParser.parseIntArray(
                content = rp.loadText(mi.mapEntries[mapId][0]), "AnimBlock");
            int[][] animArrays = ResourceParser.parseIntMatrix(content, "AnimArray");
            int[][] animInfos = ResourceParser.parseIntMatrix(content, "AnimInfo");
            // The scene and the tile map share the same extraGrid and npcs arrays, and keyPressed
            // uses findCollision and findActor results as indexes into them.
            tileMap = new TileMapView(
                ImageCache.getImage(new StringBuffer("/res/map/").append(mi.getMapTier(mapId)).append(".png").toString()),
                ResourceParser.parseHexMatrix(content.toString()),
                GameData.playerCol, GameData.playerRow, GameSession.extraGrid, npcs,
                animBlock, animArrays, animInfos);

            // Exit rows for this map, scanned in update when the player stands on a type-2 tile.
            eventTable = mi.groupTable[mapId];
            encounterWeights = mi.getEntryValues(GameData.mapId);

            // The frame image and label are prepared only when the name overlay will be shown.
            if (!GameSession.mapNameShown) {
                ImageCache.loadImage(frameImagePath);
                GameSession.label = mi.mapEntries[mapId][2];
            }

            // initMonsters must run before initSprites so spriteCount includes the monster
            // sprites.
            initMonsters();
            initSprites();

            // Load help text
            String[] taskData = rp.parseEntries("/talk/tasklist");
            // The task list holds four entries per progress step, and this takes the fourth. For
            // example, progress 2 gives index (2 << 2) + 3 = 11.
            helpText = taskData[(GameData.slotData[0][0] << 2) + 3];

            // Pending dialogue
            if (GameData.questFlags[0] != 0) {
                GameSession.state = 1;
                talkLines = rp.parseEntries(new StringBuffer("/talk/talk").append(GameData.questFlags[1]).toString());
            }
            // Set only after monsters and items are built, so a later MapScene reuses them instead
            // of rebuilding.
            GameSession.mapLoaded = true;
            MusicPlayer.play("/mid/0.mid", -1);

            // When unlockFlags[3] is 1, entering a map adds the full max HP.
            if (GameData.unlockFlags[3] == 1) GameData.addHp(GameData.calcMaxHp());
            GameData.isPlaying = true;
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * While modeFlag is 0 only the flash and the player are drawn. Afterwards the frame is drawn
     * as tiles, item icons, depth-sorted sprites, top objects, menu and name overlay, in that
     * order.
     */
    public final void render(Graphics g) {
        if (GameData.modeFlag == 0) {
            // Flash effect
            this.flashTicks++;
            // flashTicks % 5 gives black for three frames and white for two. Ticks 1 and 2 are
            // black, 3 and 4 white, 5 to 7 black, 8 and 9 white, 10 black, and on tick 11 modeFlag
            // becomes 1, so the flash lasts 11 frames.
            if (this.flashTicks % 5 <= 2) this.flashColor = 0;
            else this.flashColor = 0xFFFFFF;
            if (this.flashTicks > 10) GameData.modeFlag = 1;
            g.setColor(this.flashColor);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.player.setPosition(this.tileMap.marginX + this.tileMap.padX, this.tileMap.marginY + this.tileMap.padY);
            this.player.draw(g);
            return;
        }

        this.tileMap.paint(g);
        Painter.resetClip(g);

        // Draw item indicators on extra tiles
        if (GameSession.extraGrid != null)
            for (int i = 0; i < GameSession.extraGrid.length; i++)
                if (GameSession.extraGrid[i][0] == 0) {
                    // Tile coordinates become screen pixels as column * tileWidth - pixelX + half
                    // a tile + padX. For example, column 5, tileWidth 16, pixelX 40 and padX 0
                    // give 48. Anchor 3 is HCENTER | VCENTER, so the icon is centred on that
                    // point.
                    g.drawImage(ImageCache.getImage(this.itemIconPath),
                        GameSession.extraGrid[i][2] * this.tileMap.tileWidth - this.tileMap.pixelX + this.tileMap.tileWidth / 2 + this.tileMap.padX,
                        GameSession.extraGrid[i][3] * this.tileMap.tileHeight + this.tileMap.padY - this.tileMap.pixelY + this.tileMap.tileHeight / 2 - this.tileMap.extraY,
                        3);
                }

        // Update sort positions and sort
        for (int i = 0; i < this.drawEntries.length; i++) {
            if      (this.drawEntries[i].type == 1) this.drawEntries[i].sortY = GameData.playerRow;
            else if (this.drawEntries[i].type == 3) this.drawEntries[i].sortY = this.monsters[this.drawEntries[i].index].getScreenY(true);
            else if (this.drawEntries[i].type == 2) this.drawEntries[i].sortY = this.npcs[this.drawEntries[i].index].getScreenY(false);
        }
        // Exchange sort by ascending sortY. The XOR swaps exchange all three fields together, and
        // since k is always greater than i, the two operands are never the same entry.
        for (int i = 0; i < this.drawEntries.length - 1; i++)
            for (int k = i + 1; k < this.drawEntries.length; k++)
                if (this.drawEntries[i].sortY > this.drawEntries[k].sortY) {
                    this.drawEntries[i].sortY ^= this.drawEntries[k].sortY;
                    this.drawEntries[k].sortY ^= this.drawEntries[i].sortY;
                    this.drawEntries[i].sortY ^= this.drawEntries[k].sortY;
                    this.drawEntries[i].type ^= this.drawEntries[k].type;
                    this.drawEntries[k].type ^= this.drawEntries[i].type;
                    this.drawEntries[i].type ^= this.drawEntries[k].type;
                    this.drawEntries[i].index ^= this.drawEntries[k].index;
                    this.drawEntries[k].index ^= this.drawEntries[i].index;
                    this.drawEntries[i].index ^= this.drawEntries[k].index;
                }

        // Draws in sorted order, so entries with larger sortY are drawn over smaller ones.
        for (int i = 0; i < this.drawEntries.length; i++) {
            if (this.drawEntries[i].type == 1) {
                // The player always sits at the same screen point while the map scrolls beneath
                // it.
                this.player.setPosition(this.tileMap.marginX + this.tileMap.padX, this.tileMap.marginY + this.tileMap.padY);
                this.player.draw(g);
            } else if (this.drawEntries[i].type == 3) {
                int k = this.drawEntries[i].index;
                if (this.monsters[k] == null) continue;
                // Monsters already met stay in the draw list but are skipped.
                if (GameSession.grid[this.monsters[k].id][3] == 1) continue;
                // Same tile-to-pixel formula as the item icons, plus the monster's own hit offset,
                // raised 4 pixels and shifted by extraY.
                this.monsters[k].setPosition(
                    this.monsters[k].hitX + this.monsters[k].tileX * this.tileMap.tileWidth + this.tileMap.padX - this.tileMap.pixelX + this.tileMap.tileWidth / 2,
                    this.monsters[k].hitY + this.monsters[k].tileY * this.tileMap.tileHeight + this.tileMap.padY - this.tileMap.pixelY + this.tileMap.tileHeight / 2 - 4 - this.tileMap.extraY);
                // Culling keeps a 16-pixel margin so monsters partly on screen still draw.
                if (this.monsters[k].posX >= -16 && this.monsters[k].posX < GameCanvas.screenWidth + 16 &&
                    this.monsters[k].posY >= -16 && this.monsters[k].posY < GameCanvas.screenHeight + 16)
                    this.monsters[k].draw(g, true);
            } else if (this.drawEntries[i].type == 2) {
                int k = this.drawEntries[i].index;
                // Hidden NPCs keep their draw entry but are skipped.
                if (!this.npcs[k].active) continue;
                // The NPC's y is tileHeight - 2 below the tile's top, so it sits near the tile's
                // bottom edge.
                this.npcs[k].setPosition(
                    this.npcs[k].tileX * this.tileMap.tileWidth + this.tileMap.padX - this.tileMap.pixelX + this.tileMap.tileWidth / 2,
                    this.npcs[k].tileY * this.tileMap.tileHeight + this.tileMap.padY - this.tileMap.pixelY + this.tileMap.tileHeight - 2 - this.tileMap.extraY);
                // NPC culling margins are uneven: 32 pixels on each side, 8 above the top edge and
                // 64 below the bottom edge.
                if (this.npcs[k].posX >= -32 && this.npcs[k].posX <= GameCanvas.screenWidth + 32 &&
                    this.npcs[k].posY >= -8 && this.npcs[k].posY <= GameCanvas.screenHeight + 64)
                    this.npcs[k].draw(g, false);
            }
        }

        // Top-layer map objects are painted after the sprites so they cover them.
        this.tileMap.paintTopObjects(g);
        // The menu is drawn only while GameState.paused is false.
        if (!GameState.paused) this.menu.render(g);

        // Intro overlay
        if (!GameSession.mapNameShown) {
            int cx = GameCanvas.screenWidth / 2;
            int cy = GameCanvas.screenHeight / 2;
            Painter.resetClip(g);
            // The frame width grows by 20 pixels per label character, and its height is fixed at
            // 32.
            Painter.drawNineSlice(g, ImageCache.getImage(this.frameImagePath), cx, cy,
                GameSession.label.length() * 20, 32, 3);
            // The clip is reset to the full screen so the label is not cut off by the nine-slice
            // drawing.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString(GameSession.label, cx, cy - 15, Graphics.TOP | Graphics.HCENTER);
            this.introTicks++;
            // The overlay holds for 50 frames. Setting mapNameShown ends it and unlocks input in
            // keyPressed.
            if (this.introTicks > 50) { this.introTicks = 50; GameSession.mapNameShown = true; }
        }
    }

    /**
     * menuEnabled follows GameData.paused each frame, and every later step here runs only while it
     * is true.
     */
    public final void update() {
        if (!GameData.paused) { GameState.menuEnabled = false; }
        else { GameState.menuEnabled = true; }

        // Moving to state 2 ensures the pending dialogue is pushed once.
        if (GameSession.state == 1 && GameData.paused) {
            SceneStack.pushScene(new EventScript(talkLines, false));
            GameSession.state = 2;
        }

        if (GameState.menuEnabled) {
            // Move player
            if (this.player.facing2 == -1) { hasTarget = false; }
            else hasTarget = true;

            if (hasTarget) {
                // The tile map moves or scrolls for the held key, and GameData is then synced to
                // the player's new tile.
                this.tileMap.handleKey(this.pendingKey);
                GameData.playerCol = this.tileMap.getPlayerCol();
                GameData.playerRow = this.tileMap.getPlayerRow();
                // The tile type under the player decides whether an exit fires.
                int tileType = this.tileMap.tiles[this.tileMap.getPlayerRow()][this.tileMap.getPlayerCol()] >> 24;

                // This parses as (!moved && playerCol != lastTileX) || playerRow != lastTileY. moved
                // latches once the player leaves the arrival tile, so an exit tile the player
                // arrives on does not fire until they step off it.
                if (!moved && GameData.playerCol != lastTileX || GameData.playerRow != lastTileY) moved = true;

                // Only exit tiles (type 2) have handling here. Other types fall through.
                switch (tileType) {
                    case 2: // Exit tile
                        if (moved) {
                            for (int i = 0; i < this.eventTable.length; i++)
                                if (this.eventTable[i][0] == this.tileMap.getPlayerCol() && this.eventTable[i][1] == this.tileMap.getPlayerRow()) {
                                    // For example, an exit needing 3 with progress 2 stays locked
                                    // and shows helpText.
                                    if (GameData.slotData[0][0] >= this.eventTable[i][5]) {
                                        // Map transition
                                        GameData.playerCol = this.eventTable[i][3];
                                        GameData.playerRow = this.eventTable[i][4];
                                        GameData.mapId = this.eventTable[i][2];
                                        // Facing carries over to the new map through GameData.
                                        GameData.playerFacing  = this.player.facing;
                                        // Clearing both flags makes the new scene rebuild monsters
                                        // and items and show its name overlay.
                                        GameSession.mapLoaded = false;
                                        GameSession.mapNameShown = false;
                                        // restart replaces the scene, and the new MapScene reads
                                        // the updated GameData position and map id when it is
                                        // constructed.
                                        SceneStack.restart(new MapScene());
                                    } else {
                                        // Locked - show help text
                                        String[] helpLines = {"-1", this.helpText};
                                        // Face away from event tile
                                        switch (this.player.facing) {
                                            case 0: this.tileMap.scroll((byte) 1, this.tileMap.actorMargin); this.player.facing = 1; break;
                                            case 1: this.tileMap.scroll((byte) 0, this.tileMap.actorMargin); this.player.facing = 0; break;
                                            case 2: this.tileMap.scroll((byte) 3, this.tileMap.actorMargin); this.player.facing = 3; break;
                                            case 3: this.tileMap.scroll((byte) 2, this.tileMap.actorMargin); this.player.facing = 2; break;
                                        }
                                        // Input is cleared first, so the player does not keep
                                        // walking once the dialogue closes.
                                        this.resetInput();
                                        SceneStack.changeScene(new EventScript(helpLines, true));
                                    }
                                    // Only the first matching exit row is used.
                                    break;
                                }
                        }
                        break;
                }
            }

            // Move map sprites and check contact with the player
            if (GameState.menuEnabled && GameSession.mapNameShown && this.monsters != null)
                for (int i = 0; i < this.monsters.length; i++) {
                    if (this.monsters[i] != null && GameSession.grid[this.monsters[i].id][3] != 1) {
                        // Monsters move only on screen 0 when not paused, but the contact check
                        // below still runs.
                        if (GameState.menuEnabled && GameState.screen == 0 && !GameState.paused)
                            this.monsters[i].moveAlong(this.tileMap);
                        // Contact means being on the same tile as the player. The monster is marked
                        // taken before the battle, so it is not met again.
                        if (this.monsters[i].getScreenX(true) == GameData.playerCol && this.monsters[i].getScreenY(true) == GameData.playerRow) {
                            GameSession.grid[this.monsters[i].id][3] = 1;
                            GameSession.encounter = 1; // trigger battle
                        }
                    }
                }

            // Battle encounter
            if (GameSession.encounter == 1) {
                // There are one to three slots. encounterWeights holds (value, percent chance)
                // pairs. Each pass gives every pair a fresh roll, and the first hit fills the
                // slot. i advances only on a hit, so passes repeat until one lands.
                GameSession.slots = new int[Painter.randomRange(1, 2)];
                for (int i = 0; i < GameSession.slots.length; ) {
                    for (int k = 0; k < this.encounterWeights.length; k += 2) {
                        // The roll is compared against the percent. For example, with pairs {5,30,
                        // 8,50}, a roll of 42 misses the first pair (42 >= 30), and a roll of 10
                        // on the second hits, so the slot gets 8.
                        int v = Painter.randomRange(0, 100);
                        if (v < this.encounterWeights[k + 1]) {
                            GameSession.slots[i] = this.encounterWeights[k];
                            i++; break;
                        }
                    }
                }
                // Setting 2 before the restart keeps this block from rerunning.
                GameSession.encounter = 2;
                SceneStack.restart(new BattleScene());
            }

            // NPC visibility updates
            if (GameSession.npcToggle != 0) {
                // npcToggle 1 hides and 2 shows the NPCs whose ids are listed in toggledNpcIds, and
                // each id affects only the first matching NPC. Both are cleared afterwards so this
                // runs once.
                if (GameSession.npcToggle == 1 && this.npcs != null) {
                    for (int i = 0; i < GameSession.toggledNpcIds.length; i++)
                        for (int k = 0; k < this.npcs.length; k++)
                            if (this.npcs[k].active && this.npcs[k].id == GameSession.toggledNpcIds[i]) {
                                this.npcs[k].active = false; break;
                            }
                }
                if (GameSession.npcToggle == 2 && this.npcs != null) {
                    for (int i = 0; i < GameSession.toggledNpcIds.length; i++)
                        for (int k = 0; k < this.npcs.length; k++)
                            if (!this.npcs[k].active && this.npcs[k].id == GameSession.toggledNpcIds[i]) {
                                this.npcs[k].active = true; break;
                            }
                }
                // Both are cleared so the toggle applies once.
                GameSession.toggledNpcIds = null;
                GameSession.npcToggle = 0;
            }
        }
    }

    /**
     * Maps the pointer's angle around the player to one of four sectors. For example, 100 degrees
     * gives 1 and 0 degrees gives 4. The boundaries 45 and 135 fall in sector 1, and 225 and 315
     * in sector 3.
     */
    public final void pointerDragged(int x, int y) {
        this.pointerAngle = Trig.angleTo(x, y, this.player.posX, this.player.posY); // angle from the player
        int check;
        if (this.pointerAngle >= 45 && this.pointerAngle <= 135) check = 1;
        else if (this.pointerAngle > 135 && this.pointerAngle < 225) check = 2;
        else if (this.pointerAngle >= 225 && this.pointerAngle <= 315) check = 3;
        else if (this.pointerAngle < 45 || this.pointerAngle > 315) check = 4;
        else return;
        // keyPressed is sent only when the sector changes, so dragging within one sector does not
        // resend the key.
        if (check != this.pointerDir) {
            this.pointerDir = (byte) check;
            int keyCode = 0;
            switch (this.pointerDir) {
                // Each sector sends a fixed key code, which keyPressed maps through
                // GameState.keyToAction like a real key.
                case 1: keyCode = 65536;  break;
                case 2: keyCode = 524288; break;
                case 3: keyCode = 131072; break;
                case 4: keyCode = 262144; break;
            }
            this.keyPressed(keyCode);
        }
    }

    /**
     * Clearing pointerDir lets the next press resend even the same sector.
     */
    public final void pointerReleased() { this.resetInput(); this.pointerDir = 0; }

    /**
     * pointerAngle is the last computed angle. pointerDir is 0 for none and 1 to 4 for the last
     * sector sent.
     */
    private int pointerAngle = 0;
    private byte pointerDir = 0;

    /**
     * Works the same way as pointerDragged, so a press can also start movement at once.
     */
    public final void pointerPressed(int x, int y) {
        this.pointerAngle = Trig.angleTo(x, y, this.player.posX, this.player.posY);
        int check;
        if (this.pointerAngle >= 45 && this.pointerAngle <= 135) check = 1;
        else if (this.pointerAngle > 135 && this.pointerAngle < 225) check = 2;
        else if (this.pointerAngle >= 225 && this.pointerAngle <= 315) check = 3;
        else if (this.pointerAngle < 45 || this.pointerAngle > 315) check = 4;
        else return;
        if (check != this.pointerDir) {
            this.pointerDir = (byte) check;
            int keyCode = 0;
            switch (this.pointerDir) {
                case 1: keyCode = 65536;  break;
                case 2: keyCode = 524288; break;
                case 3: keyCode = 131072; break;
                case 4: keyCode = 262144; break;
            }
            this.keyPressed(keyCode);
        }
    }

    /**
     * Handles keys in order: overlay dismissal, open menu screens, the state and pause gate, then
     * direction, menu and interact actions.
     */
    public final void keyPressed(int key) {
        if (!GameSession.mapNameShown) {
            // Keys are ignored for the first 5 overlay frames. After that, a key closes the
            // overlay without doing anything else.
            if (this.introTicks > 5) GameSession.mapNameShown = true;
            return;
        }
        // While a menu screen is open, all keys go to the menu.
        if (GameState.screen != 0) { this.menu.keyPressed(key); return; }
        if (GameSession.state != 0 || !GameData.paused) return;

        this.hasTarget = true;
        this.pendingKey = key;
        StageActor c = this.player;

        switch (GameState.keyToAction(this.pendingKey)) {
            // Actions 0 to 3 give facing 2, 3, 1 and 0. facing2 mirrors facing so update keeps
            // moving, and other actions leave facing2 unchanged.
            case 0: c.facing = 2; c.moving = true; c.facing2 = c.facing; break;
            case 1: c.facing = 3; c.moving = true; c.facing2 = c.facing; break;
            case 2: c.facing = 1; c.facing2 = c.facing; c.moving = true; break;
            case 3: c.facing = 0; c.facing2 = c.facing; c.moving = true; break;
        }
        // frameTicks is set to 2 whenever a direction is held.
        if (c.facing2 != -1) c.frameTicks = 2;
        GameData.playerFacing = c.facing;

        // Action 4 on screen 0 forwards the key to the menu.
        if (GameState.screen == 0 && GameState.keyToAction(key) == 4)
            this.menu.keyPressed(this.pendingKey);

        // Interact
        if (GameState.keyToAction(key) == 6) {
            // Facing 0 looks at column + 1, facing 1 at column - 1, facing 2 at row - 1 and facing
            // 3 at row + 1. A result of -1 from findCollision or findActor means nothing is there.
            int itemIdx = 0, npcIdx = 0;
            switch (this.player.facing) {
                case 0:
                    itemIdx = this.tileMap.findCollision(this.tileMap.getPlayerCol() + 1, this.tileMap.getPlayerRow());
                    npcIdx  = this.tileMap.findActor(this.tileMap.getPlayerCol() + 1, this.tileMap.getPlayerRow());
                    break;
                case 1:
                    itemIdx = this.tileMap.findCollision(this.tileMap.getPlayerCol() - 1, this.tileMap.getPlayerRow());
                    npcIdx  = this.tileMap.findActor(this.tileMap.getPlayerCol() - 1, this.tileMap.getPlayerRow());
                    break;
                case 2:
                    itemIdx = this.tileMap.findCollision(this.tileMap.getPlayerCol(), this.tileMap.getPlayerRow() - 1);
                    npcIdx  = this.tileMap.findActor(this.tileMap.getPlayerCol(), this.tileMap.getPlayerRow() - 1);
                    break;
                case 3:
                    itemIdx = this.tileMap.findCollision(this.tileMap.getPlayerCol(), this.tileMap.getPlayerRow() + 1);
                    npcIdx  = this.tileMap.findActor(this.tileMap.getPlayerCol(), this.tileMap.getPlayerRow() + 1);
                    break;
            }
            // Chest rows store (kind, amount) pairs from column 4 up to, but not including, the
            // last cell. Kind 0 is money, below 100 a weapon, otherwise an armor. The first pass
            // builds the message and checks limits, and rewards are applied only if every pair
            // fits. For example, [0,map,x,y,0,500,12,2,src] gives 500 money and 2 of weapon 12.
            if (itemIdx != -1) {
                IntArrayBox rewards = new IntArrayBox(GameSession.extraGrid[itemIdx]);
                ItemTable nameTable = new ItemTable();
                String[] result = {"-1", "\u7372\u5f97"};
                boolean success = true;
                for (int k = 4; k < rewards.values.length - 1; k += 2) {
                    if (rewards.values[k] == 0) {
                        if (k != 4) result[1] = new StringBuffer(String.valueOf(result[1])).append("\n").toString();
                        // Money is capped at 99999. For example, 99700 + 500 = 100200 fails and
                        // nothing is granted.
                        if (GameData.getMoney() + rewards.values[k + 1] > 99999) {
                            result[1] = "\u91d1\u9322\u5df2\u9054\u5230\u6700\u5927";
                            success = false; break;
                        }
                        result[1] = new StringBuffer(String.valueOf(result[1])).append("\u91d1\u9322+").append(rewards.values[k + 1]).toString();
                    } else {
                        if (k != 4) result[1] = new StringBuffer(String.valueOf(result[1])).append("\n").toString();
                        if (rewards.values[k] < 100) {
                            // Weapon and armor counts are capped at 99 per kind.
                            if (GameData.weapons.getValue(rewards.values[k]) + rewards.values[k + 1] > 99) {
                                result[1] = new StringBuffer("\u5bf6\u7bb1\u88cf\u653e\u8457")
                                    .append(rewards.values[k + 1]).append("\u500b")
                                    .append(nameTable.getName(rewards.values[k])).append(",\u53ef\u662f\u4f60\u62ff\u4e0d\u4e0b\u4e86...").toString();
                                success = false;
                            }
                        } else if (GameData.armors.getValue(rewards.values[k]) + rewards.values[k + 1] > 99) {
                            success = false;
                        }
                        // Any failed pair replaces the whole message and stops the check, so
                        // partial messages are discarded.
                        if (!success) {
                            result[1] = new StringBuffer("\u5bf6\u7bb1\u88cf\u653e\u8457")
                                .append(rewards.values[k + 1]).append("\u500b")
                                .append(nameTable.getName(rewards.values[k])).append("\n\u53ef\u662f\u4f60\u62ff\u4e0d\u4e0b\u4e86...").toString();
                            break;
                        }
                        result[1] = new StringBuffer(String.valueOf(result[1])).append(nameTable.getName(rewards.values[k])).append(rewards.values[k + 1]).append("\u500b").toString();
                    }
                }
                // Second pass: grants every pair only after all have passed.
                if (success) {
                    for (int k = 4; k < rewards.values.length - 1; k += 2) {
                        if (rewards.values[k] == 0) GameData.addMoney(rewards.values[k + 1]);
                        else if (rewards.values[k] < 100) GameData.weapons.add(rewards.values[k], rewards.values[k + 1]);
                        else GameData.armors.add(rewards.values[k], rewards.values[k + 1]);
                    }
                    result[0] = "-1";
                } else { result[0] = "0"; }
                // result[0] serves as a success flag here and is set back to "-1" before the
                // dialogue shows. A failure leaves the chest uncollected so it can be opened
                // again.
                if (!result[0].equals("0")) {
                    // The last cell is the source row index, so index + 1 is the takenItems key
                    // that load checks to leave the item out next time.
                    GameData.takenItems.add(GameSession.extraGrid[itemIdx][GameSession.extraGrid[itemIdx].length - 1] + 1, 1);
                    GameSession.extraGrid[itemIdx][0] = 1; // mark collected
                } else { result[0] = "-1"; }
                this.resetInput();
                // Chest messages are pushed over the map, while NPC dialogue below replaces the
                // scene with changeScene.
                SceneStack.pushScene(new EventScript(result));
            }
            // Starts from base dialogue and may switch to alternate or quest-path lines. Those
            // checks run in order, so quest-path lines override alternate ones.
            if (npcIdx != -1) {
                this.resetInput();
                String[] dlg = this.npcs[npcIdx].baseTalk;
                // Alternate dialogue is used for a flagged NPC when progress equals questStep - 1.
                // It is also used for a negative questStep once progress reaches -questStep and the
                // quest is not done. Clearing questTalkPending shows it only once, and negative ones
                // record the quest as done.
                if ((this.npcs[npcIdx].questTalkPending && this.npcs[npcIdx].questStep - 1 == GameData.slotData[0][0]) ||
                    (this.npcs[npcIdx].questStep < 0 && GameData.slotData[0][0] >= -this.npcs[npcIdx].questStep &&
                     GameData.quests.getValue(this.npcs[npcIdx].id) != 1)) {
                    // A negative questStep marks the quest done here, so the negative branch
                    // cannot fire again.
                    if (this.npcs[npcIdx].questStep < 0) GameData.quests.add(this.npcs[npcIdx].id, 1);
                    dlg = this.npcs[npcIdx].questTalk;
                    this.npcs[npcIdx].questTalkPending = false;
                }
                // Quest-path NPCs pick their lines from questPathTalk by a recomputed key.
                if (this.npcs[npcIdx].questTalkKey != 0) {
                    MapNpc npc = this.npcs[npcIdx];
                    // In quest state 2 the tracked count is refreshed from the weapon inventory
                    // for item slotData[1][1] and capped at the target slotData[1][2]. For
                    // example, target 5 and 7 held gives 5.
                    if (GameData.slotData[1][0] == 2) {
                        GameData.slotData[1][3] = (short) GameData.weapons.getValue(GameData.slotData[1][1]);
                        if (GameData.slotData[1][3] > GameData.slotData[1][2]) GameData.slotData[1][3] = GameData.slotData[1][2];
                    }
                    // State 0 gives dialogue key -1. At questId, key 3 is used when the count
                    // has met the target, otherwise key 2.
                    if (GameData.slotData[1][0] == 0) { npc.questTalkKey = 1; }
                    else if (GameData.slotData[1][0] == npc.questId) {
                        if (GameData.slotData[1][3] == GameData.slotData[1][2]) npc.questTalkKey = 3;
                        else npc.questTalkKey = 2;
                    }
                    // In other quest states the key keeps its previous value. Keys 1, 2 and 3
                    // slice with -1, 2 and 3, and any other key gives null lines.
                    byte status = this.npcs[npcIdx].questTalkKey;
                    new ResourceParser();
                    switch (status) {
                        case 1: dlg = ResourceParser.sliceByKey(npc.questPathTalk, "2000", -1); break;
                        case 2: dlg = ResourceParser.sliceByKey(npc.questPathTalk, "2000", 2);  break;
                        case 3: dlg = ResourceParser.sliceByKey(npc.questPathTalk, "2000", 3);  break;
                        default: dlg = null; break;
                    }
                }
                // A full-screen back buffer is created before the scene switch.
                SceneStack.createBackBuffer(GameCanvas.screenWidth, GameCanvas.screenHeight);
                SceneStack.changeScene(new EventScript(dlg, true));
            }
        }
    }

    /**
     * Clears every sign of a held direction, so update stops moving the player.
     */
    private void resetInput() {
        this.hasTarget = false;
        this.player.moving = false;
        this.player.facing2 = -1;
    }

    /**
     * Releasing a direction stops movement only when that key's facing (same mapping as
     * keyPressed) is the current facing. For example, releasing an older key while a newer one is
     * held leaves the player moving.
     */
    public final void keyReleased(int key) {
        if (GameData.paused) {
            int tile = -1;
            switch (GameState.keyToAction(key)) {
                case 0: tile = 2; break; case 1: tile = 3; break;
                case 2: tile = 1; break; case 3: tile = 0; break;
            }
            if (tile == this.player.facing) { this.player.facing2 = -1; this.player.moving = false; }
        }
    }
}
