/*
 * Shows the ending text on a black screen and, after 30 frames, a prompt below it. A key press
 * first skips the wait, then restarts the scene stack at a new TitleScreen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Layer {
   private String endingText = "\u65bc\u662f\u5c31\u9019\u6a23\u5728\u7121\u6578\u500b\u5c0f\u63d2\u66f2\u7684\u4ea4\u7e54\u4e2d\u958b\u666e\u5766\u661f\u7403\u53c8\u5ea6\u904e\u4e86\u5be7\u975c\u7965\u548c\u7684\u4e00\u5929...........\u5b8c";
   private int ticks = 0;

   public final void render(Graphics graphics) {
      Painter.resetClip(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      Painter.drawTypewriterText(graphics, 30, GameCanvas.screenHeight / 2 - 10, GameCanvas.screenWidth - 30, 80, 16777215, 16777215, this.endingText);
      // ticks is held at 30 once past it, so the prompt is drawn on every later call; anchor 17 is
      // HCENTER|TOP.
      ++this.ticks;
      if(this.ticks > 30) {
         this.ticks = 30;
         graphics.drawString("\u6309\u4efb\u610f\u9375\u8fd4\u56de", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20, 17);
      }

   }

   public final void keyPressed(int keyCode) {
      // A key before the prompt only sets ticks to 30; the next render raises it to 31 and shows
      // the prompt, and the next key leaves.
      if(this.ticks < 30) {
         this.ticks = 30;
      } else {
         SceneStack.restart(new TitleScreen());
      }
   }
}
