/*
 * Callbacks GameCanvas forwards to the active scene: input as action bits, plus a per-frame update
 * and render.
 */
package engineModule;

import javax.microedition.lcdui.Graphics;

public interface Scene {

    void show();

    void keyPressed(int key);

    void keyReleased(int key);

    void render(Graphics g);

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);

    void update();

}
