package engineModule;

import javax.microedition.lcdui.Graphics;

/**
 * Base for SceneStack layers. Every callback is a no-op unless overridden.
 */
public abstract class Layer {

    public Layer() {}

    /**
     * A layer built with a delegate shows and updates that delegate until its own load finishes on
     * a LayerLoader thread.
     */
    public Layer(Layer delegate) {
        this.delegate = delegate;
    }

    public void load() {}

    public void dispose() {}

    public void keyPressed(int key) {}

    public void keyReleased(int key) {}

    public void render(Graphics graphics) {}

    public void pointerPressed(int x, int y) {}

    public void pointerDragged(int x, int y) {}

    public void pointerReleased() {}

    public void update() {}

    /**
     * LayerLoader clears this field, which hands input, render and update back to the layer
     * itself.
     */
    Layer delegate;
}
