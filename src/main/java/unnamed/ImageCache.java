/*
 * Keeps a static table of images keyed by resource path and draws images clipped to the area
 * Painter allows. loadImage creates the table on first use and reads each path from resources
 * once; getImage, releaseImages and clearCache work on that table, so a load has to come before
 * releaseImages, which reads the table without a null check. drawClippedImage intersects a
 * requested region with Painter's clip before drawing.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageCache {
    /**
     * Null until the first loadImage; maps a path string to its Image.
     */
    private static Hashtable cache;

    /**
     * Paths that were never cached are ignored; unlike loadImages, a null entry is not skipped,
     * and Hashtable rejects a null key.
     */
    public static void releaseImages(String[] paths) {
        for (int i = 0; i < paths.length; ++i) {
            String path = paths[i];
            cache.remove(path);
        }
    }

    /**
     * Returns null for a path that isn't cached and, through the catch, when nothing has been
     * loaded yet and the table is still null.
     */
    public static Image getImage(String path) {
        try {
            return (Image)cache.get(path);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static void loadImage(String path) {
        if (cache == null) {
            cache = new Hashtable();
        }
        if (!cache.containsKey(path)) {
            try {
                cache.put(path, Image.createImage(path));
            }
            catch (Exception e) {
                System.out.println(path + " is not found");
            }
        }
    }

    public static void loadImages(String[] paths) {
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i] == null) continue;
            ImageCache.loadImage(paths[i]);
        }
    }

    /**
     * Draws the image with its clip set to the given region, which is shrunk at each edge to
     * Painter's clip rectangle. For example, with Painter clipX 0 and width 240, a region starting
     * at 200 with width 60 gets width 40. The clip is still set to the region after the method
     * returns.
     */
    public static void drawClippedImage(Graphics g, Image img, int x, int y, int scriX, int scriY, int x0, int y0, int regionWidth, int regionHeight, int anchor, int flip) {
        if (flip == 0) {
            int clipWidth = regionWidth;
            int clipHeight = regionHeight;
            // Right and bottom edges are cut first; the left and top checks below then move the
            // origin in and take the overhang off the size. Example: with Painter clipX 0, a
            // region starting at -10 with width 60 becomes x 0, width 50.
            if (x + scriX + x0 + regionWidth > Painter.clipX + Painter.clipWidth) {
                clipWidth = Painter.clipX + Painter.clipWidth - (x + scriX + x0);
            }
            if (y + scriY + y0 + regionHeight > Painter.clipY + Painter.clipHeight) {
                clipHeight = Painter.clipY + Painter.clipHeight - (y + scriY + y0);
            }
            int clipX = x + scriX + x0;
            int clipY = y + scriY + y0;
            if (Painter.clipX > clipX) {
                clipWidth -= Painter.clipX - clipX;
                clipX = Painter.clipX;
            }
            if (Painter.clipY > clipY) {
                clipHeight -= Painter.clipY - clipY;
                clipY = Painter.clipY;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.drawImage(img, x + scriX, y + scriY, anchor);
        } else {
            int clipWidth = regionWidth;
            int clipHeight = regionHeight;
            if (x - scriX + x0 + regionWidth > Painter.clipX + Painter.clipWidth) {
                clipWidth = Painter.clipX + Painter.clipWidth - (x - scriX + x0);
            }
            if (y + scriY + y0 + regionHeight > Painter.clipY + Painter.clipHeight) {
                clipHeight = Painter.clipY + Painter.clipHeight - (y + scriY + y0);
            }
            int clipX = x - scriX + x0;
            int clipY = y + scriY + y0;
            if (Painter.clipX > clipX) {
                clipWidth -= Painter.clipX - clipX;
                clipX = Painter.clipX;
            }
            if (Painter.clipY > clipY) {
                clipHeight -= Painter.clipY - clipY;
                clipY = Painter.clipY;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // map the flip code to a drawRegion transform; other codes pass through unchanged
            int transform = flip;
            if (flip == 1) {
                transform = Sprite.TRANS_MIRROR;
            } else if (flip == 2) {
                transform = Sprite.TRANS_ROT90;
            } else if (flip == 3) {
                transform = Sprite.TRANS_ROT180;
            } else if (flip == 4) {
                transform = Sprite.TRANS_ROT270;
            } else if (flip == 5) {
                transform = Sprite.TRANS_MIRROR_ROT90;
            } else if (flip == 6) {
                transform = Sprite.TRANS_MIRROR_ROT180;
            } else if (flip == 7) {
                transform = Sprite.TRANS_MIRROR_ROT270;
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x - scriX, y + scriY, anchor);
        }
    }

    /**
     * Empties the table but keeps it, so later loads need no new table; does nothing if nothing
     * was ever loaded.
     */
    public static void clearCache() {
        if (cache != null) {
            cache.clear();
            System.out.println("\u91ca\u653e\u56fe\u7247");
        }
    }
}
