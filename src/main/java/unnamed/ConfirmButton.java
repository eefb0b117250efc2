/*
 * Loads one image from a fixed list through ImageCache, then either draws it at a fixed spot or
 * flies it along a spiral on a SidePanel. With the one-argument constructor, launch sets posX and
 * posY, which draw and contains then use. The styled constructor creates a SidePanel parked off
 * screen, and launch sets phase 1. From then on, each drawAndStep call moves the panel inward
 * along a shrinking spiral to the start point and ends in phase 3. In phase 2 the panel spirals
 * outward until it is fully off screen, then returns to phase 0.
 */
package unnamed;

import engineModule.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class ConfirmButton {
    int imageIndex;
    private byte style;
    private SidePanel orbit;
    /**
     * imageIndex selects from this array, so any index outside 0..5 makes loadImage, draw and
     * contains throw.
     */
    private String[] imagePaths = new String[]{
            "/res/alluse/yes.png",
            "/res/alluse/queren.png",
            "/res/alluse/no.png",
            "/res/alluse/return.png",
            "/res/alluse/exit.png",
            "/res/menu/menu.png"
    };
    private boolean orbiting;
    private int posX;
    private int posY;
    private int startX;
    private int startY;
    private int speed = 10;
    private int radius;
    /**
     * Phase 0 is idle, 1 spirals inward, 2 spirals outward, 3 has arrived; drawAndStep only draws
     * in phases 0 and 3.
     */
    byte phase = 0;

    public ConfirmButton(int imageIndex) {
        this.loadImage(imageIndex);
    }

    public ConfirmButton(int imageIndex, byte style) {
        this.style = style;
        this.orbiting = true;
        this.loadImage(imageIndex);
        this.orbit = new SidePanel(style);
        // Keeps the panel left of the visible area until launch and drawAndStep move it.
        this.orbit.setPosition(-100, 0);
    }

    private void loadImage(int index) {
        this.imageIndex = index;
        ImageCache.loadImage(this.imagePaths[index]);
    }

    /**
     * Orbiting buttons ignore posX and posY here; the arguments become the spiral centre, and the
     * start angle depends on style (225 for style 1, 315 for style 0).
     */
    public final void launch(int startX, int startY) {
        if (!this.orbiting) {
            this.posX = startX;
            this.posY = startY;
        } else {
            if (this.orbiting) {
                this.phase = 1;
                this.startX = startX;
                this.startY = startY;
                // The spiral starts half a screen width from the centre, e.g. 120 pixels on a
                // 240-pixel-wide screen.
                this.radius = GameCanvas.screenWidth / 2;
                if (this.style == 1) {
                    this.orbit.angle = 225;
                } else if (this.style == 0) {
                    this.orbit.angle = 315;
                }
            }

        }
    }

    public final void draw(Graphics g) {
        // Anchor 20 is Graphics.TOP | LEFT, so posX and posY mark the image's top-left corner,
        // matching the box that contains tests.
        g.drawImage(ImageCache.getImage(this.imagePaths[this.imageIndex]), this.posX, this.posY, 20);
    }

    public final void drawAndStep(Graphics g) {
        Painter.resetClip(g);
        this.orbit.render(g);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.phase == 1) {
            // spiral inwards to the start point
            this.orbit.x = this.startX + Trig.offsetX(this.orbit.angle, this.radius);
            this.orbit.y = this.startY + Trig.offsetY(this.orbit.angle, this.radius);
            if (this.style == 1) {
                this.orbit.angle += this.speed;
            } else if (this.style == 0) {
                this.orbit.angle -= this.speed;
            }

            // Speed grows every frame, so the turn and the radius change both speed up.
            ++this.speed;
            // One correction keeps the angle in 0..360 as long as a single step stays below 360.
            if (this.orbit.angle > 360) {
                this.orbit.angle -= 360;
            } else if (this.orbit.angle < 0) {
                this.orbit.angle = 360 + this.orbit.angle;
            }

            // From radius 120 and speed 10, the radius drops by 11, 12, ... 18 to 4, then by 19
            // below zero, so the panel lands on the start point on the ninth call.
            this.radius -= this.speed;
            if (this.radius < 0) {
                this.radius = 0;
                this.speed = 10;
                this.orbit.x = this.startX;
                this.orbit.y = this.startY;
                this.phase = 3;
            }
        } else if (this.phase == 2) {
            // spiral outwards until off screen
            this.orbit.x = this.startX + Trig.offsetX(this.orbit.angle, this.radius);
            this.orbit.y = this.startY + Trig.offsetY(this.orbit.angle, this.radius);
            if (this.style == 1) {
                this.orbit.angle -= this.speed;
            } else if (this.style == 0) {
                this.orbit.angle += this.speed;
            }

            ++this.speed;
            if (this.orbit.angle > 360) {
                this.orbit.angle -= 360;
            } else if (this.orbit.angle < 0) {
                this.orbit.angle = 360 + this.orbit.angle;
            }

            this.radius += this.speed;
            // Tests the panel's centre against the screen using half its size, so the outward
            // phase ends only once the whole panel has left the screen.
            if ((this.orbit.centerX - this.orbit.getWidth() / 2 > GameCanvas.screenWidth || this.orbit.centerX + this.orbit.getWidth() / 2 < 0 || this.orbit.centerY + this.orbit.getHeight() / 2 < 0 || this.orbit.centerY - this.orbit.getHeight() / 2 > GameCanvas.screenHeight)) {
                this.radius = GameCanvas.screenWidth;
                this.speed = 10;
                this.phase = 0;
            }
        }

        // Anchor 3 is HCENTER | VCENTER, so the image follows the panel's centre rather than posX
        // and posY.
        g.drawImage(ImageCache.getImage(this.imagePaths[this.imageIndex]), this.orbit.centerX, this.orbit.centerY, 3);
    }

    public final boolean contains(int x, int y) {
        // Inclusive bounds on the image at posX and posY, so on an orbiting button it tests the
        // last position given to launch, not where the spiral drew the image.
        return !(x < this.posX || x > this.posX + ImageCache.getImage(this.imagePaths[this.imageIndex]).getWidth() || y < this.posY || y > this.posY + ImageCache.getImage(this.imagePaths[this.imageIndex]).getHeight());
    }
}
