/*
 * Runs a glow effect as a Vector of ObjectSprite particles. On each render call, every living
 * particle is drawn and, while GameState.menuEnabled is set, also advanced; a second pass then
 * removes the dead ones. Inactive particles play a short frame flicker and die. Active ones fly
 * out from their base at a falling speed, then either die at peakTime or, if rebound is set,
 * switch to state 1 and circle their origin on a shrinking radius until it passes zero. The fading
 * flag makes removals count into removedCount until the list empties.
 */
package unnamed;

import engineModule.Layer;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GlowEffect extends Layer {
    private String[] imagePaths;
    Vector particles;
    /**
     * Only grows while fading is set, and returns to 0 together with fading once every particle is
     * gone.
     */
    int removedCount;
    boolean fading;

    public GlowEffect() {
        this.imagePaths = new String[]{
                "/res/battle/player/guang.png",
                "/res/battle/player/guang2.png"
        };
        this.removedCount = 0;
        this.particles = new Vector();
        ImageCache.loadImages(this.imagePaths);
    }

    public final void render(Graphics g) {
        Enumeration elements = this.particles.elements();

        ObjectSprite entity;
        short frameIndex;
        int flipX;

        Painter.resetClip(g);
        while (elements.hasMoreElements()) {
            // Particles already dead are neither drawn nor updated here; the removal loop below
            // drops them.
            if ((entity = (ObjectSprite) elements.nextElement()).body.alive) {
                frameIndex = entity.body.frame;
                flipX = 0;
                // frame 2 reuses the second image, mirrored
                if (entity.body.frame == 2) {
                    frameIndex = 1;
                    flipX = 1;
                }

                ImageCache.drawClippedImage(g, ImageCache.getImage(this.imagePaths[frameIndex]), entity.body.posX - GameData.offsetX, entity.body.posY, 0, 0, -ImageCache.getImage(this.imagePaths[frameIndex]).getWidth() / 2, -ImageCache.getImage(this.imagePaths[frameIndex]).getHeight() / 2, ImageCache.getImage(this.imagePaths[frameIndex]).getWidth(), ImageCache.getImage(this.imagePaths[frameIndex]).getHeight(), 3, flipX);
                int delta;
                // When menuEnabled is false, particles are still drawn but frozen in place and
                // frame.
                if (GameState.menuEnabled) {
                    if (entity.state == 0) {
                        if (!entity.active) {
                            // The timer alternates between 0 and 1, so the frame advances every
                            // second call; from frame 0 that is 1 on the second call and 2 on the
                            // fourth, and at 2 the particle dies and is removed in the same
                            // render.
                            if (entity.body.timer > 0) {
                                ++entity.body.frame;
                                if (entity.body.frame > 1) {
                                    entity.body.alive = false;
                                }

                                entity.body.timer = 0;
                            } else {
                                ++entity.body.timer;
                            }
                        } else {
                            entity.body.velocity += entity.body.speed;
                            entity.body.posX = (short) (entity.body.baseX + Trig.offsetX(entity.body.angle, entity.body.velocity));
                            entity.body.posY = (short) (entity.body.baseY + Trig.offsetY(entity.body.angle, entity.body.velocity));
                            entity.body.speed = (short) (entity.body.speed - 3);
                            if (entity.body.speed <= 1) {
                                entity.body.speed = 1;
                            }

                            if (entity.body.timer > entity.body.peakTime) {
                                if (!entity.body.rebound) {
                                    entity.body.alive = false;
                                } else {
                                    // switch to orbiting around the origin, starting from the current position
                                    entity.state = 1;
                                    entity.body.direction = (short) Painter.randomRange(0, 2);
                                    // Turns the current position into angle and distance around
                                    // the origin, so the orbit starts where the outward flight
                                    // stopped, give or take rounding.
                                    entity.body.angle = (short) Trig.angleTo(entity.body.originX, entity.body.originY, entity.body.posX, entity.body.posY);
                                    // delta holds dx and then dy; e.g. an offset of 3 by 4 gives a
                                    // radius of 5.
                                    entity.body.velocity = (short) SqrtUtil.isqrt((delta = entity.body.posX - entity.body.originX) * delta + (delta = entity.body.posY - entity.body.originY) * delta);
                                    entity.body.posX = (short) (entity.body.originX + Trig.offsetX(entity.body.angle, entity.body.velocity));
                                    entity.body.posY = (short) (entity.body.originY + Trig.offsetY(entity.body.angle, entity.body.velocity));
                                    entity.body.peakTime = (short) Painter.randomRange(7, 5);
                                    entity.body.speed = (short) Painter.randomRange(1, 3);
                                    entity.body.timer = 0;
                                }
                            } else {
                                ++entity.body.timer;
                            }
                        }
                    } else if (entity.state == 1) {
                        // The angle turns by speed each call in the chosen direction; any
                        // direction value other than 0 or 1 leaves it fixed.
                        if (entity.body.direction == 0) {
                            entity.body.angle = (short) ((int) (entity.body.angle + entity.body.speed));
                        } else if (entity.body.direction == 1) {
                            entity.body.angle = (short) ((int) (entity.body.angle - entity.body.speed));
                        }

                        entity.body.posX = (short) (entity.body.originX + Trig.offsetX(entity.body.angle, entity.body.velocity));
                        entity.body.posY = (short) (entity.body.originY + Trig.offsetY(entity.body.angle, entity.body.velocity));
                        // After peakTime calls, the radius shrinks by speed each call, and speed
                        // rises by 1 every fourth shrink as bounceCount cycles from 0 to 3.
                        if (entity.body.timer > entity.body.peakTime) {
                            entity.body.velocity = (short) ((int) (entity.body.velocity - entity.body.speed));
                            if (entity.body.bounceCount > 2) {
                                entity.body.speed++;
                                entity.body.bounceCount = 0;
                            } else {
                                entity.body.bounceCount++;
                            }
                        } else {
                            ++entity.body.timer;
                        }

                        // A radius below zero ends the particle, so the spiral closes onto the
                        // origin.
                        if (entity.body.velocity < 0) {
                            entity.body.velocity = 0;
                            entity.body.alive = false;
                        }
                    }
                }
            }
        }

        // Drops every particle that was marked dead in this call or left dead earlier.
        Enumeration removalElements = this.particles.elements();

        while (removalElements.hasMoreElements()) {
            if (!(entity = (ObjectSprite) removalElements.nextElement()).body.alive) {
                if (this.fading) {
                    ++this.removedCount;
                }

                this.particles.removeElementAt(this.particles.indexOf(entity));
            }
        }

        // Fading ends only once the effect holds no particles at all.
        if (this.particles.isEmpty() && this.fading) {
            this.fading = false;
            this.removedCount = 0;
        }
    }

    public final void addParticle(int posX, int posY) {
        this.particles.addElement(new ObjectSprite(posX, posY));
    }

    /**
     * The reserved argument is not passed on; 0 goes to ObjectSprite in its place.
     */
    public final void addBurst(int posX, int posY, int reserved, int a, int b, int c) {
        this.particles.addElement(new ObjectSprite(posX, posY, 0, a, b, c));
    }

    public final void addBurstDetailed(int posX, int posY, int reserved, int a, int b, int c, int d, int e) {
        this.particles.addElement(new ObjectSprite(posX, posY, 0, a, b, c, d, e));
    }
}
