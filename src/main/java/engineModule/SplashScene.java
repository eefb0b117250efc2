/*
 * First scene: reads an EncryptedReader over a bundled resource holding a header and then a
 * sequence of logo entries. The header is checked and sets the screen size and soft key codes on
 * GameCanvas; a mismatch, a lapsed time or a read error ends the MIDlet. Each loadLogo call shows
 * the next entry, a background colour and an image, and once the stream is used up it closes it
 * and hands over to IntroScreen. A new entry comes after 2000 ms, on the left soft key or on a
 * tap; the right soft key goes straight to IntroScreen.
 */
package engineModule;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.IntroScreen;

public final class SplashScene implements Scene {

    public SplashScene(MIDlet midlet) {
        autoSkipMillis = 2000;
        logoStream = new EncryptedReader(getClass().getResourceAsStream("/res/logo.png"));
        try {
            if(!"1.0.0".equals(logoStream.readUTF())) {
                System.out.println("<logo.key>与引擎版本不匹配");
                midlet.notifyDestroyed();
                return;
            }
            // The scene goes on only while the clock is before the long stored next in the stream.
            if(System.currentTimeMillis() < logoStream.readLong()) {
                GameCanvas.screenWidth = logoStream.readShort();
                GameCanvas.screenHeight = logoStream.readShort();
                GameCanvas.leftSoftKey = logoStream.readByte();
                GameCanvas.rightSoftKey = logoStream.readByte();
                loadLogo(logoStream);
                return;
            } else {
                System.out.println("授权过期");
                midlet.notifyDestroyed();
                return;
            }
        } catch(Exception exception1) {
            // The error is printed and control falls through to notifyDestroyed below.
            System.out.println("载入启动键" + exception1.toString());
        }
        midlet.notifyDestroyed();
    }

    /**
     * startTime is reset on every call, so each logo gets its full 2000 ms from when it was read.
     * A failed read is printed and leaves logoImage null, so only the background is drawn.
     */
    private void loadLogo(EncryptedReader reader) {
        logoImage = null;
        System.gc();
        try {
            if(reader.available() > 0) {
                bgColor = reader.readInt();
                logoImage = reader.readImage();
            } else {
                reader.close();
                GameCanvas.setScene(new IntroScreen());
            }
        } catch(Exception _ex) {
            System.out.println(_ex.toString());
        }
        startTime = System.currentTimeMillis();
    }

    public final void keyPressed(int key) {
        switch(key) {

        // 8192 and 4096 are the bits GameCanvas.mapKey gives the right and left soft keys.
        case 8192:
            GameCanvas.setScene(new IntroScreen());
            break;

        case 4096:
            loadLogo(logoStream);
            break;
        }
    }

    public final void keyReleased(int key) {}

    public final void render(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen.
        if(logoImage != null)
            g.drawImage(logoImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    public final void pointerDragged(int x, int y) {}

    public final void pointerPressed(int x, int y) {
        loadLogo(logoStream);
    }

    public final void pointerReleased(int x, int y) {}

    public final void update() {
        if(System.currentTimeMillis() - (long)autoSkipMillis > startTime)
            loadLogo(logoStream);
    }

    public final void show() {}

    private int autoSkipMillis;

    private int bgColor;

    private EncryptedReader logoStream;

    private Image logoImage;

    private long startTime;
}
