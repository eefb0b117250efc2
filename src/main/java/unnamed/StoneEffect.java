/*
 * Runs a stone debris effect as a Vector of ParticleGroup objects, each with an array of members.
 * While GameState.menuEnabled is set, each render call moves every living member. A member with
 * negative speed flies out from its base along its angle; once speed is zero or more, it falls
 * with a small sideways drift. Speed rises by 1 per call, and a member dies once speed passes 5.
 * When every member is dead the group becomes inactive and is dropped on a later render.
 */
package unnamed;

import engineModule.Layer;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StoneEffect extends Layer {
    Vector groups;
    private String[] imagePaths = new String[]{
            "/res/battle/stone/1.png",
            "/res/battle/stone/2.png",
            "/res/battle/stone/3.png"
    };

    public StoneEffect() {
        ImageCache.loadImages(this.imagePaths);
        this.groups = new Vector();
    }

    public final void render(Graphics g) {
        Painter.resetClip(g);
        Enumeration e = this.groups.elements();

        while (e.hasMoreElements()) {
            ParticleGroup group;
            if ((group = (ParticleGroup) e.nextElement()).active) {
                int i;
                for (i = 0; i < group.members.length; ++i) {
                    if (group.members[i].alive) {
                        g.drawImage(ImageCache.getImage(this.imagePaths[group.members[i].frame]), group.members[i].posX - GameData.offsetX, group.members[i].posY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                ParticleGroup entity;
                if (GameState.menuEnabled) {
                    entity = group;

                    for (i = 0; i < entity.members.length; ++i) {
                        if (entity.members[i].alive) {
                            // Velocity is the distance from the base and grows by -speed each
                            // call, e.g. speed -3 adds 3, then 2, then 1, easing the member to a
                            // stop before it falls.
                            if (entity.members[i].speed < 0) {
                                entity.members[i].posX = (short) ((int) (entity.members[i].baseX + Trig.offsetX(entity.members[i].angle, entity.members[i].velocity)));
                                entity.members[i].posY = (short) ((int) (entity.members[i].baseY + Trig.offsetY(entity.members[i].angle, entity.members[i].velocity)));
                                entity.members[i].velocity = (short) ((int) (entity.members[i].velocity - entity.members[i].speed));
                            } else {
                                // fall down, drifting sideways away from straight down
                                if (entity.members[i].angle < 270) {
                                    entity.members[i].posX = (short) (entity.members[i].posX - entity.members[i].speed % 2);
                                } else if (entity.members[i].angle > 270) {
                                    entity.members[i].posX = (short) (entity.members[i].posX + entity.members[i].speed % 2);
                                }

                                entity.members[i].posY = (short) ((int) (entity.members[i].posY + entity.members[i].speed));
                            }

                            entity.members[i].speed++;
                            // The member dies once speed reaches 6, e.g. a starting speed of -3
                            // gives nine moves.
                            if (entity.members[i].speed > 5) {
                                entity.members[i].alive = false;
                                int j = 0;

                                // Scans only while members are dead; reaching the last index means
                                // all are dead, so the group goes inactive, and any live member
                                // stops the scan first.
                                while (j < entity.members.length && !entity.members[j].alive) {
                                    if (j == entity.members.length - 1) {
                                        entity.active = false;
                                    }

                                    ++j;
                                }
                            }
                        }
                    }
                }
            } else {
                // Inactive groups are neither drawn nor updated; they are removed when the loop
                // reaches them.
                this.groups.removeElementAt(this.groups.indexOf(group));
            }
        }

    }
}
