/*
 * Full-screen canvas that turns platform events into calls on the current Scene. Keys are mapped
 * to one-bit action codes and ORed into heldKeys; a FrameTimer started in showNotify queues run
 * each frame, which updates the scene and requests a repaint, and paint then renders it. Input
 * stays blocked from each showNotify or hideNotify until the next paint, so no key reaches a scene
 * before it has drawn once. Most of the state is static and shared with whatever scene setScene
 * installs.
 */
package engineModule;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas 
	extends Canvas
	implements Runnable, CommandListener{
    
    private static MainMIDlet midlet;
    public static short screenWidth = 240;
	public static short screenHeight = 320;

    public static Font font;
	/**
	 * Frame length in ms that FrameTimer waits for; 40 gives at most 25 frames per second.
	 */
	public static short frameMillis = 40;

    /**
     * SplashScene overwrites both codes with values read from its resource stream.
     */
    public static byte leftSoftKey = -6;
    public static byte rightSoftKey = -7;
    
    /**
     * The midlet and scene are kept in static fields, so quit, getMidlet and setScene work without
     * an instance.
     */
    public GameCanvas(MainMIDlet midlet, Scene scene) {
		GameCanvas.scene = scene;
		GameCanvas.midlet = midlet;
		display = Display.getDisplay(midlet);
		display.setCurrent(this);
		setFullScreenMode(true);
    }

    /**
     * Needs the canvas to be shown, since frameThread is null between hideNotify and showNotify.
     */
    public static void quit() {
		frameThread.requestStop();
		midlet.notifyDestroyed();
    }

    public final void commandAction(Command command, Displayable displayable) {
		if(command == null) {
			keyPressed(leftSoftKey);
		} else
		if(command == null) {
			keyPressed(rightSoftKey);
		}
    }
    
	/**
	 * Blocks input until the next paint and forgets held and repeating keys, so keys held across a
	 * hide are not kept.
	 */
	private final void resetInput() {
		inputBlocked = true;
		lastPointer = null;
		repeatKeys = heldKeys = 0;
	}

	/**
	 * Each action is one bit, so several held keys combine: digits 1 to 9 give bits 0 to 8, '0'
	 * 512, '*' 1024, '#' 2048, the soft keys 4096 and 8192, FIRE, UP, DOWN, LEFT and RIGHT bits 15
	 * to 19, and anything else 16384. Soft keys are tested first, so they never go through
	 * getGameAction.
	 */
	private final int mapKey(int keyCode) {
		if(keyCode == leftSoftKey) {
			return 4096;
		} else
		if(keyCode == rightSoftKey) {
			return 8192;
		} 
		switch (keyCode) {
		case 48: // '0'
			return 512;

		case 49: // '1'
			return 1;

		case 50: // '2'
			return 2;

		case 51: // '3'
			return 4;

		case 52: // '4'
			return 8;

		case 53: // '5'
			return 16;

		case 54: // '6'
			return 32;

		case 55: // '7'
			return 64;

		case 56: // '8'
			return 128;

		case 57: // '9'
			return 256;

		case 35: // '#'
			return 2048;

		case 42: // '*'
			return 1024;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 65536;

		case LEFT:
			return 262144;

		case DOWN:
			return 131072;

		case RIGHT:
			return 0x80000;

		case FIRE:
			return 32768;
		}
		return 16384;
	}


    public static MIDlet getMidlet() {
		return midlet;
    }

    /**
     * The timer is dropped as well as stopped, so showNotify builds a new thread, since a finished
     * Thread cannot be started again.
     */
    public final void hideNotify() {
		if(frameThread != null) {
			frameThread.requestStop();
			frameThread = null;
		}
		resetInput();
    }

    /**
     * The scene gets the action bit, not the raw code; the time stamp feeds the repeat delay in
     * run.
     */
    public final void keyPressed(int keyCode) {
		if(inputBlocked)
			return;
		int action;
		heldKeys |= (action = mapKey(keyCode));
		scene.keyPressed(action);
		lastInputTime = System.currentTimeMillis();
    }

    public final void keyReleased(int keyCode) {
		if(inputBlocked)
			return;
		int action;
		// XOR clears the bit keyPressed set; the repeat bit for this key is dropped too.
		heldKeys ^= (action = mapKey(keyCode));
		if((repeatKeys & action) != 0)
			repeatKeys ^= action;
		scene.keyReleased(action);
    }

    /**
     * The first paint after resetInput unblocks input.
     */
    public final void paint(Graphics g) {
		g.setFont(font);
		scene.render(g);
		inputBlocked = false;
    }

    public final void pointerDragged(int x, int y) {
		scene.pointerDragged(x, y);
    }

    public final void pointerPressed(int x, int y) {
		scene.pointerPressed(x, y);
		lastInputTime = System.currentTimeMillis();
    }

    public final void pointerReleased(int x, int y) {
		scene.pointerReleased(x, y);
		lastPointer = null;
    }

    /**
     * Runs on the event thread once per frame through callSerially. Repeat bits are resent as a
     * key press once repeatDelay ms have passed since the last input; then the scene steps and a
     * repaint is requested.
     */
    public final void run() {
		if(!inputBlocked && repeatKeys != 0 && lastInputTime + 
		        repeatDelay < System.currentTimeMillis()) {
			scene.keyPressed(repeatKeys);
			lastInputTime = System.currentTimeMillis();
		}
		scene.update();
		repaint();
    }

    public static final void setScene(Scene newScene) {
		scene = newScene;
    }

    /**
     * A timer starts only when none is running, so repeated showNotify calls never stack threads.
     */
    public final void showNotify() {
		if(frameThread == null) {
			(frameThread = new FrameTimer(display, this)).start();
		}
		resetInput();
		if(scene != null)
			scene.show();
    }

    private static FrameTimer frameThread;

    private static Display display;

    private static Scene scene;

    private int heldKeys;

    private long lastInputTime;

    private static boolean inputBlocked = true;

    private static int repeatKeys;

    private static short repeatDelay = 40;

    private static int[] lastPointer;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font.charWidth('\u4e00');
        font.getHeight();
    }

}
