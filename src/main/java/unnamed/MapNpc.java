/*
 * Drives one map character as either a static NPC or a roaming monster, chosen by the
 * constructor's monster flag. NPCs draw a pair of images, the upper one bobbing by a pixel.
 * Monsters cycle walk frames and, through moveAlong, wander within moveLimit tiles of their home
 * tile (tileX, tileY). A monster reverses when its path is blocked or it strays too far, and picks
 * a new random direction once it is back home. It chases the player when within 2 tiles and walks
 * home once it gets too far from home. moveAlong keeps hitX and hitY as pixel offsets from home,
 * and hitWidth and hitHeight as the tile currently occupied, which getScreenX and getScreenY
 * return.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapNpc extends MapCharacter {
    int kind;
    int tileX;
    int tileY;
    public boolean active;
    /**
     * NPC index n uses images 2n (upper) and 2n+1 (lower), except that index 8 maps to 16, the
     * last entry, which stands alone.
     */
    private String[] npcImagePaths = new String[]{
            "/res/mapnpc/npc/1.png",
            "/res/mapnpc/npc/2.png",
            "/res/mapnpc/npc/3.png",
            "/res/mapnpc/npc/4.png",
            "/res/mapnpc/npc/5.png",
            "/res/mapnpc/npc/6.png",
            "/res/mapnpc/npc/7.png",
            "/res/mapnpc/npc/8.png",
            "/res/mapnpc/npc/9.png",
            "/res/mapnpc/npc/10.png",
            "/res/mapnpc/npc/11.png",
            "/res/mapnpc/npc/12.png",
            "/res/mapnpc/npc/13.png",
            "/res/mapnpc/npc/14.png",
            "/res/mapnpc/npc/15.png",
            "/res/mapnpc/npc/16.png",
            "/res/mapnpc/npc/100.png"
    };
    private String[] monsterImagePaths = new String[]{
            "/res/mapnpc/mon/0.png",
            "/res/mapnpc/mon/1.png",
            "/res/mapnpc/mon/2.png",
            "/res/mapnpc/mon/3.png",
            "/res/mapnpc/mon/4.png",
            "/res/mapnpc/mon/5.png",
            "/res/mapnpc/mon/6.png",
            "/res/mapnpc/mon/7.png",
            "/res/mapnpc/mon/8.png"
    };
    String[] baseTalk;
    /**
     * Walk frames cycle through these offsets added to frameBase, giving three frames per facing.
     */
    private int[] frameOffsets = new int[]{0, 1, 2};
    /**
     * Also sets the chase trigger distance, moveLimit / 2 = 2 tiles.
     */
    private byte moveLimit = 4;
    private boolean returningHome;
    private boolean turning;
    private boolean chasing;
    private boolean bouncing = false;
    private int counter = 0;
    String[] questTalk;
    boolean questTalkPending;
    byte questTalkKey = 0;
    short questId = 0;
    short questStep;
    String[] questPathTalk;

    public MapNpc(int kind, int id, int tileX, int tileY, byte npcIndex, boolean monster) {
        this.kind = kind;
        this.id = id;
        this.tileX = tileX;
        this.tileY = tileY;
        this.facing = 3;
        // The monster flag also serves as the moving flag. Monsters start active, while NPCs keep
        // active false, so draw shows nothing for them until it is set elsewhere.
        this.moving = monster;
        if (this.moving) {
            this.active = true;
            this.frameImages = this.monsterImagePaths;
            ImageCache.loadImages(this.monsterImagePaths);
        } else {
            // each NPC uses two consecutive images, except the last single one
            this.idleFrame = (byte) (npcIndex << 1);
            this.frameImages = this.npcImagePaths;
            ImageCache.loadImage(this.npcImagePaths[npcIndex << 1]);
            // Index 8 lands on the last path, which has no partner image to load.
            if (npcIndex << 1 != this.npcImagePaths.length - 1) {
                ImageCache.loadImage(this.npcImagePaths[(npcIndex << 1) + 1]);
            }
        }

    }

    public final void draw(Graphics g, boolean usePlayerFrames) {
        if (this.active) {
            int yOffset;
            // frameBase picks three images per facing: facing 3 uses 0..2, facing 2 uses 3..5, and
            // facings 0 and 1 share 6..8. Facing 1 sets the last draw argument, the one GlowEffect
            // calls flipX, so it mirrors the facing-0 frames.
            if (usePlayerFrames) {
                yOffset = 0;
                if (this.facing == 1) {
                    yOffset = 1;
                }

                switch (this.facing) {
                    case 0:
                        this.frameBase = 6;
                        break;
                    case 1:
                        this.frameBase = 6;
                        break;
                    case 2:
                        this.frameBase = 3;
                        break;
                    case 3:
                        this.frameBase = 0;
                }

                ImageCache.drawClippedImage(g, ImageCache.getImage(this.frameImages[this.frameBase + this.frameOffsets[this.frameStep]]), this.posX, this.posY - 4, 0, 0, -ImageCache.getImage(this.frameImages[this.frameBase + this.frameOffsets[this.frameStep]]).getWidth() / 2, -ImageCache.getImage(this.frameImages[this.frameBase + this.frameOffsets[this.frameStep]]).getHeight() / 2, ImageCache.getImage(this.frameImages[this.frameBase + this.frameOffsets[this.frameStep]]).getWidth(), ImageCache.getImage(this.frameImages[this.frameBase + this.frameOffsets[this.frameStep]]).getHeight(), 3, yOffset);
                if (this.moving) {
                    // frameTicks counts 0, 1, 2, so the walk frame advances on every third call
                    // and wraps from 2 back to 0.
                    if (this.frameTicks > 1) {
                        ++this.frameStep;
                        if (this.frameStep > this.frameOffsets.length - 1) {
                            this.frameStep = 0;
                        }

                        this.frameTicks = 0;
                    } else {
                        ++this.frameTicks;
                    }
                } else {
                    // A standing monster always shows the first frame of its facing.
                    this.frameStep = 0;
                    this.frameTicks = 0;
                }
            } else {
                yOffset = 0;
                if (this.facing == 0) {
                    yOffset = 1;
                }

                int bobOffset = 0;
                // NPC pairs starting at image 4 or 14 sit 10 pixels lower and the other listed
                // pairs 3 pixels lower; the single last image gets no shift.
                switch (this.idleFrame) {
                    case 0:
                        bobOffset = 3;
                        break;
                    case 2:
                        bobOffset = 3;
                        break;
                    case 4:
                        bobOffset = 10;
                        break;
                    case 6:
                        bobOffset = 3;
                        break;
                    case 8:
                        bobOffset = 3;
                        break;
                    case 10:
                        bobOffset = 3;
                        break;
                    case 12:
                        bobOffset = 3;
                        break;
                    case 14:
                        bobOffset = 10;
                        break;
                    default:
                        break;
                }

                int bodyHeight;
                // Anchor 33 is Graphics.HCENTER | BOTTOM. The lower image stands on posY, and the
                // upper image is raised by its height so the two stack; the single last image is
                // raised by half its own height instead.
                if (this.idleFrame != this.npcImagePaths.length - 1) {
                    ImageCache.drawClippedImage(g, ImageCache.getImage(this.frameImages[this.idleFrame + 1]), this.posX, this.posY, 0, 0, -ImageCache.getImage(this.frameImages[this.idleFrame + 1]).getWidth() / 2, -ImageCache.getImage(this.frameImages[this.idleFrame + 1]).getHeight(), ImageCache.getImage(this.frameImages[this.idleFrame + 1]).getWidth(), ImageCache.getImage(this.frameImages[this.idleFrame + 1]).getHeight(), 33, yOffset);
                    bodyHeight = ImageCache.getImage(this.frameImages[this.idleFrame + 1]).getHeight();
                } else {
                    bodyHeight = ImageCache.getImage(this.frameImages[this.idleFrame]).getHeight() / 2;
                }

                ImageCache.drawClippedImage(g, ImageCache.getImage(this.frameImages[this.idleFrame]), this.posX, this.posY + this.frameStep + bobOffset - bodyHeight, 0, 0, -ImageCache.getImage(this.frameImages[this.idleFrame]).getWidth() / 2, -ImageCache.getImage(this.frameImages[this.idleFrame]).getHeight(), ImageCache.getImage(this.frameImages[this.idleFrame]).getWidth(), ImageCache.getImage(this.frameImages[this.idleFrame]).getHeight(), 33, yOffset);
                if (this.idleFrame != this.npcImagePaths.length - 1) {
                    // frameTicks must pass 3, so frameStep changes on every fifth call. Starting
                    // from 0 unbounced, it goes 1, 0, 0, 1, 0, 0, so the upper image sits one
                    // pixel lower a third of the time.
                    if (this.frameTicks > 3) {
                        if (!this.bouncing) {
                            ++this.frameStep;
                            if (this.frameStep > 0) {
                                this.bouncing = true;
                            }
                        } else {
                            --this.frameStep;
                            if (this.frameStep < 0) {
                                this.frameStep = 0;
                                this.bouncing = false;
                            }
                        }

                        this.frameTicks = 0;
                    } else {
                        ++this.frameTicks;
                    }
                }
            }
        }

    }

    /**
     * Picks from {2, 3, 1, 0} with Painter.randomRange and repeats the pick recursively until it
     * differs from exclude.
     */
    private byte randomDirection(byte exclude) {
        byte picked = new byte[]{2, 3, 1, 0}[Painter.randomRange(0, 3)];
        if (picked == exclude) {
            picked = this.randomDirection(picked);
        }

        return picked;
    }

    /**
     * With pixel true this returns the tile column last computed by moveAlong; with false it
     * returns the home column.
     */
    public final int getScreenX(boolean pixel) {
        return pixel ? this.hitWidth : this.tileX;
    }

    public final int getScreenY(boolean pixel) {
        return pixel ? this.hitHeight : this.tileY;
    }

    public final void moveAlong(TileMapView map) {
        // hitX is a pixel offset from the home tile; the +8 rounds to the nearest tile, e.g.
        // 16-pixel tiles, home column 5 and hitX 10 give (10 + 80 + 8) / 16 = 6.
        this.hitWidth = (this.hitX + this.tileX * map.tileWidth + 8) / map.tileWidth;
        this.hitHeight = (this.hitY + this.tileY * map.tileHeight + 8) / map.tileHeight;
        // Steps on both axes at once by stepY, ignoring the map; when both axes differ, facing
        // ends up horizontal.
        if (this.returningHome) {
            // walk back to the home tile
            if (this.hitHeight < this.tileY) {
                this.hitY += this.stepY;
                this.facing = 3;
            } else if (this.hitHeight > this.tileY) {
                this.hitY -= this.stepY;
                this.facing = 2;
            }

            if (this.hitWidth < this.tileX) {
                this.hitX += this.stepY;
                this.facing = 0;
            } else if (this.hitWidth > this.tileX) {
                this.hitX -= this.stepY;
                this.facing = 1;
            }

            if (this.hitWidth == this.tileX && this.hitHeight == this.tileY) {
                this.returningHome = false;
                // Restores the wandering step from stepX after the chase raised stepY to 4.
                this.stepY = this.stepX;
                this.randomDirection(this.facing);
            }
        } else if (!this.chasing) {
            // Each case probes the tile that the leading edge would reach after one step, and
            // reverses instead of moving if isPathFree refuses it.
            switch (this.facing) {
                case 0:
                    if (!map.isPathFree((this.hitX + 16 + this.tileX * map.tileWidth + this.stepY) / map.tileWidth, this.hitHeight, this.hitWidth, this.hitHeight, (byte) 0)) {
                        this.turnBack(this.facing);
                    } else {
                        this.hitX += this.stepY;
                    }
                    break;
                case 1:
                    if (!map.isPathFree((this.hitX + 8 + this.tileX * map.tileWidth - this.stepY) / map.tileWidth, this.hitHeight, this.hitWidth, this.hitHeight, (byte) 1)) {
                        this.turnBack(this.facing);
                    } else {
                        this.hitX -= this.stepY;
                    }
                    break;
                case 2:
                    if (!map.isPathFree(this.hitWidth, (this.hitY + this.tileY * map.tileHeight - this.stepY) / map.tileHeight, this.hitWidth, this.hitHeight, (byte) 2)) {
                        this.turnBack(this.facing);
                    } else {
                        this.hitY -= this.stepY;
                    }
                    break;
                case 3:
                    if (!map.isPathFree(this.hitWidth, (this.hitY + this.tileY * map.tileHeight + 12 + this.stepY) / map.tileHeight, this.hitWidth, this.hitHeight, (byte) 3)) {
                        this.turnBack(this.facing);
                    } else {
                        this.hitY += this.stepY;
                    }
            }
            // Recomputes the current tile after the step so the range, home and chase checks below
            // use the new position.
            this.hitWidth = (this.hitX + 8 + this.tileX * map.tileWidth) / map.tileWidth;
            this.hitHeight = (this.hitY + this.tileY * map.tileHeight) / map.tileHeight;
            // Reverses once more than moveLimit tiles from home on either axis, e.g. home column
            // 10 and column 15 gives 5 > 4.
            if (Math.abs(this.hitWidth - this.tileX) > this.moveLimit || Math.abs(this.hitHeight - this.tileY) > this.moveLimit) {
                this.turnBack(this.facing);
            }

            // turning is set by turnBack, so a monster that has reversed picks a new random
            // direction, other than its current one, when it reaches the home tile.
            if (this.turning && this.hitWidth == this.tileX && this.hitHeight == this.tileY) {
                this.facing = this.randomDirection(this.facing);
                this.turning = false;
            }

            // A player within moveLimit/2 = 2 tiles on both axes (GameData.playerCol, playerRow)
            // starts pursuit at a step of 4.
            if (Math.abs(GameData.playerCol - this.hitWidth) <= this.moveLimit / 2 && Math.abs(GameData.playerRow - this.hitHeight) <= this.moveLimit / 2) {
                this.chasing = true;
                this.stepY = 4;
            }
        } else {
            // follow the player until too far from home
            if (this.hitHeight < GameData.playerRow) {
                this.hitY += this.stepY;
                this.facing = 3;
            } else if (this.hitHeight > GameData.playerRow) {
                this.hitY -= this.stepY;
                this.facing = 2;
            }

            if (this.hitWidth < GameData.playerCol) {
                this.hitX += this.stepY;
                this.facing = 0;
            } else if (this.hitWidth > GameData.playerCol) {
                this.hitX -= this.stepY;
                this.facing = 1;
            }

            // Once the player has drawn the monster more than moveLimit tiles from home, it gives
            // up and walks back on the following calls.
            if (Math.abs(this.hitWidth - this.tileX) > this.moveLimit || Math.abs(this.hitHeight - this.tileY) > this.moveLimit) {
                this.chasing = false;
                this.returningHome = true;
            }
        }

    }

    /**
     * Reverses the given facing and sets turning, so the next arrival at the home tile picks a new
     * random direction.
     */
    private void turnBack(byte dir) {
        if (dir == 2) {
            this.facing = 3;
        } else if (dir == 3) {
            this.facing = 2;
        } else if (dir == 1) {
            this.facing = 0;
        } else if (dir == 0) {
            this.facing = 1;
        }

        this.turning = true;
    }
}
