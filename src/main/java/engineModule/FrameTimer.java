/*
 * Paces the game loop on its own thread: each pass waits out the rest of a GameCanvas.frameMillis
 * frame, then queues the canvas on the Display event thread through callSerially, until
 * requestStop clears the running flag.
 */
package engineModule;

import javax.microedition.lcdui.Display;

public final class FrameTimer extends Thread {

    public FrameTimer(Display display, GameCanvas canvas) {
        this.display = display;
        this.canvas = canvas;
        running = true;
    }

    public final void run() {
        while(running)  {
            // On the first pass lastStart is still 0, so now - lastStart equals now, the test
            // below fails and the first frame is queued at once.
            now = System.currentTimeMillis();
            // sleep for what is left of the frame time
            if(now - lastStart < now)
                try {
                    // Example: with frameMillis 40 and 10 ms since lastStart it sleeps 30 ms; past
                    // 40 ms the argument is negative, sleep throws, and the empty catch moves
                    // straight on.
                    Thread.sleep(GameCanvas.frameMillis - (now - lastStart));
                } catch(Exception exception1) {}
            lastStart = System.currentTimeMillis();
            display.callSerially(canvas);
        }
    }

    public final void requestStop() {
        running = false;
    }

    private Display display;

    private GameCanvas canvas;

    private boolean running;

    private long now;

    private long lastStart;
}
