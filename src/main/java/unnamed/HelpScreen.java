/*
 * Shows either the help text or the about text in a framed panel, with a return button and page
 * arrows. Paging state is shared with Painter through its static pageIndex and pageCount. The
 * constructor resets pageIndex, render hands the whole text to drawWrappedText each frame, and
 * keyPressed moves pageIndex within 0..pageCount-1. Pointer taps are turned into key codes and
 * sent through keyPressed, and code 8192 leaves the screen by pushing a null scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class HelpScreen extends Layer
{
    /**
     * Holds a single frame image; the constructor loads it into ImageCache, and render fetches it
     * by path on each frame.
     */
    private String[] framePaths = new String[] { "/res/frame.png" };
    private String helpText;
    private ConfirmButton returnButton;
    private ArrowIndicator arrows;

    /**
     * showHelp picks the /talk/help entries and false picks /talk/about. Both are joined into one
     * string that render draws on every frame.
     */
    public HelpScreen(boolean showHelp)
    {
        Painter.typewriterMode = false;

        if (showHelp)
        {
            helpText = (new ResourceParser()).joinEntries("/talk/help");
        }
        else
        {
            helpText = (new ResourceParser()).joinEntries("/talk/about");
        }

        // pageIndex is static, so it is reset here, or the page from the last text shown would
        // carry over.
        Painter.pageIndex = 0;
        arrows = new ArrowIndicator(10, 10);
        returnButton = new ConfirmButton(3);
        ImageCache.loadImages(framePaths);
    }

    public final void render(Graphics g)
    {
        Painter.resetClip(g);
        int centerX = GameCanvas.screenWidth / 2;
        int centerY = GameCanvas.screenHeight / 2 + 20;
        // The panel is 160 by 192, around a centre placed 20 pixels below the screen middle. The
        // text box, button and arrows are all placed relative to this same centre.
        Painter.drawNineSlice(g, ImageCache.getImage(framePaths[0]), centerX, centerY, 160, 192, 3);
        Painter.resetClip(g);
        Painter.drawWrappedText(g, centerX - 60, centerY - 70, 140, 140, 16777215, 16777215, helpText);
        returnButton.launch(centerX + 64 - 36, centerY + 70);
        returnButton.draw(g);

        // The arrows sit 80 pixels below the centre. Arrow 1 shows only when a later page exists,
        // and arrow 0, 16 pixels higher, shows only when an earlier page exists. A single page
        // therefore shows neither arrow.
        if (Painter.pageIndex < Painter.pageCount)
        {
            centerY += 80;
            int arrowX = GameCanvas.screenWidth / 2 - 8;

            if (Painter.pageIndex < Painter.pageCount - 1)
            {
                arrows.setPosition(arrowX, centerY);
                arrows.draw(g, 1);
            }

            if (Painter.pageIndex > 0)
            {
                arrows.setPosition(arrowX, centerY - 16);
                arrows.draw(g, 0);
            }
        }
    }

    /**
     * A tap on returnButton counts only when imageIndex is 2 or 3 and acts as 8192 to close. Any
     * other tap sends 4096 on the left half of the screen and 8192 on the right half.
     */
    public final void pointerPressed(int x, int y)
    {
        boolean handled = false;

        if (returnButton != null && returnButton.contains(x, y) && (returnButton.imageIndex == 2 || returnButton.imageIndex == 3))
        {
            keyPressed(8192);
            handled = true;
        }

        if (!handled)
        {
            // On a 240-wide screen, x from 0 to 119 sends 4096, which matches no case in
            // keyPressed, and x from 120 to 239 closes.
            if (x < GameCanvas.screenWidth >> 1)
            {
                this.keyPressed(4096);
            }
            else
            {
                this.keyPressed(8192);
            }
        }
    }

    public final void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
            // Codes 2 and 65536 go back one page, with a floor of 0.
            case 2:
            case 65536:
                --Painter.pageIndex;

                if (Painter.pageIndex < 0)
                {
                    Painter.pageIndex = 0;
                }

                return;
            // Codes 128 and 131072 go forward, with a ceiling of pageCount - 1. With pageCount 0,
            // this sets pageIndex to -1.
            case 128:
            case 131072:
                ++Painter.pageIndex;

                if (Painter.pageIndex > Painter.pageCount - 1)
                {
                    Painter.pageIndex = Painter.pageCount - 1;
                }

                return;
            // Closes the screen by pushing a null scene after switching off typewriter mode; the
            // case then falls into the empty default.
            case 8192:
                Painter.typewriterMode = false;
                SceneStack.pushScene(null);
            default:
        }
    }

    public final void keyReleased(int keyCode)
    {
    }
}
