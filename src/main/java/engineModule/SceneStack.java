/*
 * Static scene manager built from groups of Layers. sceneStack holds the groups, scenes is the top
 * group, and current is its top layer, the only one that gets input. Each frame, every layer of
 * the top group updates and renders bottom to top, with its delegate standing in while a
 * LayerLoader thread loads it. pushScene adds or pops single layers within the group, changeScene
 * opens or closes whole groups, and restart replaces the top group. Lower groups are seen only
 * through a back buffer image captured when the group above them opened.
 */
package engineModule;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneStack implements Scene {

    /**
     * The static sceneStack is replaced here, so groups from an earlier instance are dropped and
     * the given layer forms the only group.
     */
    public SceneStack(Layer layer) {
        sceneStack = new Vector();
        init(layer);
    }

    public abstract void show();

    /**
     * Disposes every layer of the top group and swaps in a new group holding only the given layer;
     * groups below it are kept.
     */
    public static final void restart(Layer layer) {
        for(Enumeration en = scenes.elements(); en.hasMoreElements();((Layer)en.nextElement()).dispose());
        sceneStack.removeElement(scenes);
        scenes = null;
        System.gc();
        init(layer);
    }

    /**
     * The group is pushed before activate, so the layer is already in place when its load starts.
     */
    private static final void init(Layer layer) {
        scenes = new Vector();
        scenes.addElement(layer);
        scenes.lastIndexOf(layer);
        sceneStack.addElement(scenes);
        activate(layer);
        current = layer;
    }

    /**
     * null closes the top group, disposes its layers and returns to the previous group and its top
     * layer; with one group left it does nothing. The back buffer is dropped then, since it showed
     * the group that is now on top.
     */
    public static final void changeScene(Layer layer) {
        if(layer == null) {
            if(sceneStack.size() > 1) {
                for(Enumeration en = scenes.elements(); en.hasMoreElements();((Layer)en.nextElement()).dispose());
                sceneStack.removeElement(scenes);
                backBuffer = null;
                System.gc();
                scenes = (Vector)sceneStack.lastElement();
                current = (Layer)scenes.lastElement();
            }
            return;
        }
        // Before a new group opens, the old group's layers are painted into the back buffer so
        // render can show them behind it; the old group stays on sceneStack without being
        // disposed.
        if(backBuffer != null) {
            Enumeration en = scenes.elements();
            do {
                if(!en.hasMoreElements())
                    break;
                Layer previous = (Layer)en.nextElement();
                // The delegate is read once: the loader thread may clear it at any moment.
                Layer shown = previous.delegate;
                if(shown != null)
                    shown.render(backBuffer.getGraphics());
                else {
                    Graphics graphics = backBuffer.getGraphics();
                    graphics.setFont(GameCanvas.font);
                    previous.render(graphics);
                }
            } while(true);
        }
        scenes = null;
        init(layer);
    }

    /**
     * Input is ignored while the current layer still has a delegate, that is, while its load runs
     * on a LayerLoader thread.
     */
    public final void keyPressed(int key) {
        if(current.delegate == null)
            current.keyPressed(key);
    }

    public final void keyReleased(int key) {
        if(current.delegate == null)
            current.keyReleased(key);
    }

    public final void pointerPressed(int x, int y) {
        if(current.delegate == null)
            current.pointerPressed(x, y);
    }

    public final void pointerDragged(int x, int y) {
        if(current.delegate == null)
            current.pointerDragged(x, y);
    }

    public final void pointerReleased(int x, int y) {
        if(current.delegate == null)
            current.pointerReleased();
    }

    /**
     * null pops and disposes the top layer unless it is the only one; otherwise the layer goes on
     * top of the group and takes the input.
     */
    public static final void pushScene(Layer layer) {
        if(layer == null) {
            if(scenes.size() > 1) {
                Layer top;
                (top = (Layer)scenes.lastElement()).dispose();
                scenes.removeElement(top);
                System.gc();
                current = (Layer)scenes.lastElement();
            }
            return;
        }
        scenes.addElement(layer);
        activate(layer);
        current = layer;
    }

    /**
     * A layer without a delegate loads on the calling thread; with one, loading runs on a
     * LayerLoader so the delegate can be shown meanwhile.
     */
    private static final void activate(Layer layer) {
        if(layer.delegate == null)
            layer.load();
        else
            new LayerLoader(layer).start();
    }

    /**
     * The back buffer is drawn first, then the top group in insertion order, so later layers draw
     * over earlier ones.
     */
    public final void render(Graphics g) {
        if(backBuffer != null)
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        for(Enumeration en = scenes.elements(); en.hasMoreElements();) {
            Layer layer = (Layer)en.nextElement();
            // The delegate is read once: the loader thread may clear it between two reads.
            Layer shown = layer.delegate;
            if(shown == null)
                layer.render(g);
            else
                shown.render(g);
        }
    }

    /**
     * Any previous buffer is dropped first; with 0 for both sizes none is left.
     */
    public static final void createBackBuffer(int width, int height) {
        backBuffer = null;
        if(width > 0 || height > 0)
            backBuffer = Image.createImage(width, height);
    }

    public final void update() {
        for(Enumeration en = scenes.elements(); en.hasMoreElements();) {
            Layer layer = (Layer)en.nextElement();
            Layer shown = layer.delegate;
            if(shown == null)
                layer.update();
            else
                shown.update();
        }
    }

    /**
     * The layers of the scene now shown, bottom first.
     */
    private static Vector scenes;

    private static Layer current;

    /**
     * One Vector per group; its last element is always scenes.
     */
    private static Vector sceneStack;

    /**
     * Snapshot of lower groups drawn under the top group; null means nothing is drawn beneath.
     */
    private static Image backBuffer;
}
