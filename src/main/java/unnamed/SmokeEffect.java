/*
 * Runs a smoke effect as a Vector of Particle puffs added by addPuff. Each render call draws every
 * living puff with the image chosen by its frameIndex. While GameState.menuEnabled is set, it also
 * advances that index every second call until the index passes 5 and the puff is marked dead. A
 * dead puff is removed the next time the loop reaches it.
 */
package unnamed;

import engineModule.Layer;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SmokeEffect extends Layer {
    private String[] imagePaths = new String[]{
            "/res/battle/smoke/0.png",
            "/res/battle/smoke/1.png",
            "/res/battle/smoke/2.png",
            "/res/battle/smoke/3.png",
            "/res/battle/smoke/4.png",
            "/res/battle/smoke/5.png"
    };
    private Vector puffs;

    public SmokeEffect() {
        short[][] frameSequences = new short[][]{
                {0, 0, 0, 10, 11},
                {1, 0, 0, 14, 12},
                {2, 0, 0, 20, 16},
                {3, 0, 0, 20, 17},
                {4, 0, 0, 21, 17},
                {5, 0, 0, 16, 13}
        };
        short[][][][] types = new short[1][][][];
        types[0] = new short[][][]{
                {
                        {5, 5, -6},
                        {6, 6, -6},
                        {7, 7, -8},
                        {8, 6, -9},
                        {9, 7, -9},
                        {10, 6, -7}
                }
        };
        ImageCache.loadImages(this.imagePaths);
        this.puffs = new Vector();
    }

    public final void addPuff(int posX, int posY, byte frame) {
        this.puffs.addElement(new Particle((short) posX, (short) posY, frame));
    }

    public final void render(Graphics g) {
        Painter.resetClip(g);
        Enumeration e = this.puffs.elements();

        while (e.hasMoreElements()) {
            Particle p;
            // Dead puffs are removed in this same loop instead of being drawn.
            if ((p = (Particle) e.nextElement()).alive) {
                if (p.state.alive) {
                    int w = ImageCache.getImage(this.imagePaths[p.state.frameIndex]).getWidth();
                    int h = ImageCache.getImage(this.imagePaths[p.state.frameIndex]).getHeight();
                    int flipDir = 0;
                    // Frame 1 sets the flip argument, so those puffs draw mirrored.
                    if (p.state.frame == 1) {
                        flipDir = 1;
                    }

                    Particle entity = p;
                    // Subtracting GameData.offsetX undoes the amount added when the Particle was
                    // built, so a puff stays put in the scene if offsetX changes after it was
                    // added.
                    ImageCache.drawClippedImage(g, ImageCache.getImage(this.imagePaths[p.state.frameIndex]), entity.state.posX - GameData.offsetX, entity.state.posY, 0, 0, -ImageCache.getImage(this.imagePaths[p.state.frameIndex]).getWidth() / 2, -ImageCache.getImage(this.imagePaths[p.state.frameIndex]).getHeight() / 2, w, h, 3, flipDir);
                }

                Particle puff;
                if (GameState.menuEnabled) {
                    puff = p;
                    // advance one animation frame every other tick
                    if (p.idleTicks > 0) {
                        if (puff.state.alive) {
                            ++puff.state.frameIndex;
                            if (puff.state.frameIndex > 5) {
                                puff.state.alive = false;
                                puff.alive = false;
                            }
                        }

                        puff.idleTicks = 0;
                    } else {
                        ++puff.idleTicks;
                    }
                }
            } else {
                this.puffs.removeElementAt(this.puffs.indexOf(p));
            }
        }

    }
}
