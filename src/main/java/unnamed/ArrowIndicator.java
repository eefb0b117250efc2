/*
 * Draws a small animated arrow from one sprite strip of four frames side by side, turned to one of
 * four directions. The constructor preloads the strip through ImageCache. Each draw call paints
 * the current frame and then advances the animation, so its speed follows how often the owner
 * draws. drawFrame clips to one frame cell and moves or rotates the whole strip so the wanted cell
 * lands inside the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowIndicator {
    private int x;
    private int y;
    private String[] framePaths;
    private int[] frameOrder = new int[]{0, 1, 2, 3};
    private byte frameIndex = 0;
    private int direction;
    private int frameTicks = 0;
    private boolean animating = true;

    public ArrowIndicator(int x, int y) {
        this.framePaths = new String[]{"/res/drawarrow/0.png"};
        this.setPosition(x, y);
        ImageCache.loadImages(this.framePaths);
    }

    public final void draw(Graphics g, int direction) {
        this.direction = direction;
        // Direction 3 draws the strip as stored, 2 turns it 180 degrees, 0 by 270 and 1 by 90.
        // Other codes draw nothing, but the animation below still advances.
        if (this.direction == 3) {
            drawFrame(g, ImageCache.getImage(this.framePaths[0]), this.x, this.y, this.frameOrder[this.frameIndex], 4, 20, 0);
        }

        if (this.direction == 2) {
            drawFrame(g, ImageCache.getImage(this.framePaths[0]), this.x, this.y, this.frameOrder[this.frameIndex], 4, 20, 3);
        }

        if (this.direction == 0) {
            drawFrame(g, ImageCache.getImage(this.framePaths[0]), this.x, this.y, this.frameOrder[this.frameIndex], 4, 20, 4);
        }

        if (this.direction == 1) {
            drawFrame(g, ImageCache.getImage(this.framePaths[0]), this.x, this.y, this.frameOrder[this.frameIndex], 4, 20, 2);
        }

        if (this.animating) {
            // frameTicks runs 0, 1, 2 and the frame changes on the call that finds 2, so each
            // frame lasts three draws. After index 3 the frame wraps to 0.
            if (this.frameTicks > 1) {
                ++this.frameIndex;
                if (this.frameIndex > this.frameOrder.length - 1) {
                    this.frameIndex = 0;
                }

                this.frameTicks = 0;
                return;
            }

            ++this.frameTicks;
        }

    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getDirection() {
        return this.direction;
    }

    /**
     * Freezes the animation on its current frame, and draw keeps painting that frame.
     */
    public final void stop(boolean stopped) {
        this.animating = false;
    }

    public final boolean contains(int px, int py) {
        // The hit box covers the whole strip image from (x, y), not one cell, and its edges count
        // as inside.
        if (px >= this.x && px <= this.x + ImageCache.getImage(this.framePaths[0]).getWidth() && py >= this.y && py <= this.y + ImageCache.getImage(this.framePaths[0]).getHeight()) {
            return true;
        }

        return false;
    }

    //方向与翻转看具体图片决定,这里是负责图片的翻转.
    private void drawFrame(Graphics g, Image image, int x, int y, int frame, int frameCount, int anchor, int transform) {
        int clipWidth = image.getWidth() / 4;
        int clipHeight = image.getHeight();
        int offsetX;
        int[] clip;
        int[] adjusted;
        if (transform == 0) {
            clip = new int[]{x, y, clipWidth, clipHeight};
            adjusted = Painter.adjustClip(clip);
            g.setClip(adjusted[0], adjusted[1], adjusted[2], adjusted[3]);
            // Shifting the strip left by whole cells puts the wanted cell at x: an 80-pixel strip
            // at frame 2 starts at x - 40. Anchor 20 is TOP | LEFT.
            g.drawImage(image, x - frame * image.getWidth() / 4, y, 20);
            return;
        }

        // Maps the transform code to the Sprite constant that drawRegion takes. The quarter-turn
        // cases swap the clip's sides because the strip then stands upright.
        int region = transform;
        if (transform == 1) {
            region = 2;
        } else if (transform == 2) {
            region = 5;
            clipWidth = image.getHeight();
            clipHeight = image.getWidth() / 4;
        } else if (transform == 3) {
            region = 3;
        } else if (transform == 4) {
            region = 6;
            clipWidth = image.getHeight();
            clipHeight = image.getWidth() / 4;
        } else if (transform == 5) {
            region = 7;
            clipWidth = image.getHeight();
            clipHeight = image.getWidth() / 4;
        } else if (transform == 6) {
            region = 1;
        } else if (transform == 7) {
            region = 4;
            clipWidth = image.getHeight();
            clipHeight = image.getWidth() / 4;
        }

        offsetX = 0;
        int offsetY = 0;
        // Turning changes the order or the axis of the cells, so the offset picks the cell that
        // now sits at (x, y). Regions 2 and 3 reverse the order, so an 80-pixel strip at frame 1
        // gives 80 * 2 / 4 = 40. Regions 4 to 7 step along y instead.
        switch (region) {
            case 1:
                offsetX = frame * image.getWidth() / 4;
                break;
            case 2:
            case 3:
                offsetX = image.getWidth() * (4 - 1 - frame) / 4;
                break;
            case 4:
            case 5:
                offsetY = frame * image.getWidth() / 4;
                break;
            case 6:
            case 7:
                offsetY = image.getWidth() * (4 - 1 - frame) / 4;
        }

        clip = new int[]{x, y, clipWidth, clipHeight};
        adjusted = Painter.adjustClip(clip);
        g.setClip(adjusted[0], adjusted[1], adjusted[2], adjusted[3]);
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), region, x - offsetX, y - offsetY, 20);
    }
}
