/*
 * Abstract base for a sprite on the map. It holds position, hit box and step fields, and draw
 * picks one of nine player images from the facing plus a walking cycle. While moving is true, each
 * draw advances the cycle; otherwise the first step is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MapCharacter {
    int posX;
    int posY;
    int hitWidth;
    int hitHeight;
    int hitX;
    int hitY;
    int id;
    int stepX;
    int stepY;

    String[] frameImages = new String[]{
        "/res/mapnpc/player/0.png",
        "/res/mapnpc/player/1.png",
        "/res/mapnpc/player/2.png",
        "/res/mapnpc/player/3.png",
        "/res/mapnpc/player/4.png",
        "/res/mapnpc/player/5.png",
        "/res/mapnpc/player/6.png",
        "/res/mapnpc/player/7.png",
        "/res/mapnpc/player/8.png"
    };
    /**
     * Base image indexes per facing. draw adds a frameOrder entry, so the image shown is the base
     * plus 0, 1 or 2.
     */
    byte idleFrame = 0;
    private byte downFrame = 3;
    private byte leftFrame = 6;
    private byte rightFrame = 6;
    byte frameBase;
    /**
     * The walking cycle shows base, base + 1, base, base + 2, so facing 2 at step 1 shows image 4.
     */
    private byte[] frameOrder = new byte[]{0, 1, 0, 2};
    byte frameStep;
    byte frameTicks = 0;
    boolean moving;
    byte facing;

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void draw(Graphics g) {
        // Facing 3 uses base 0, 2 uses 3, and 1 and 0 use 6. Any other facing keeps the last base.
        if (this.facing == 2) {
            this.frameBase = this.downFrame;
        }

        if (this.facing == 3) {
            this.frameBase = this.idleFrame;
        }

        if (this.facing == 1) {
            this.frameBase = this.leftFrame;
        }

        if (this.facing == 0) {
            this.frameBase = this.rightFrame;
        }

        // Facing 0 reuses the left-facing frames with flip set to 1.
        int flip = 0;
        if (this.facing == 0) {
            flip = 1;
        }

        ImageCache.drawClippedImage(g, ImageCache.getImage(this.frameImages[this.frameBase + this.frameOrder[this.frameStep]]), this.posX, this.posY, 0, 0, -ImageCache.getImage(this.frameImages[this.frameBase + this.frameOrder[this.frameStep]]).getWidth() / 2, -ImageCache.getImage(this.frameImages[this.frameBase + this.frameOrder[this.frameStep]]).getHeight(), ImageCache.getImage(this.frameImages[this.frameBase + this.frameOrder[this.frameStep]]).getWidth(), ImageCache.getImage(this.frameImages[this.frameBase + this.frameOrder[this.frameStep]]).getHeight(), 33, flip);
        if (this.moving) {
            // frameTicks runs 0, 1, 2, so the step changes on every third draw while moving.
            if (this.frameTicks > 1) {
                ++this.frameStep;
                if (this.frameStep > this.frameOrder.length - 1) {
                    this.frameStep = 0;
                }

                this.frameTicks = 0;
                return;
            }

            ++this.frameTicks;
        } else {
            // Standing still resets the cycle, so the next walk starts from the base image.
            this.frameStep = 0;
            this.frameTicks = 0;
        }

    }
}
