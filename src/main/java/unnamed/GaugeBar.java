/*
 * Draws a value bar that animates toward a target value. initValue fixes the maximum and starting
 * value, and adjust moves the target and works out a per-call step. render moves the two drawn
 * values toward the target before painting them, from two images when the first is loaded or from
 * filled rectangles otherwise.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;

import javax.microedition.lcdui.Graphics;

public final class GaugeBar extends Layer {
   /**
    * shadowValue and displayed are the two drawn values that chase current; maxValue is the
    * full-bar value set by initValue.
    */
   private int shadowValue;
   int current;
   private int maxValue;
   private int displayed;
   private String[] imagePaths = new String[]{"/res/battle/xue1.png", "/res/battle/xue2.png"};
   private int[] barSize = new int[]{50, 5};
   int[] barColors = new int[]{10818066, 14417920};
   boolean reached;
   boolean snap = false;
   private int stepSpeed = 0;

   public GaugeBar() {
      ImageCache.loadImages(this.imagePaths);
   }

   public final void render(Graphics graphics, int x, int y) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // On a drop, shadowValue jumps to current and displayed trails down by stepSpeed per call,
      // or at once when snap is set, never going below current. On a rise, displayed jumps to
      // current and shadowValue climbs by stepSpeed instead.
      if(this.displayed > this.current) {
         this.shadowValue = this.current;
         if(this.snap) {
            this.displayed = this.shadowValue;
         } else {
            this.displayed -= this.stepSpeed;
         }

         if(this.displayed < this.current) {
            this.displayed = this.current;
         }
      } else if(this.shadowValue < this.current) {
         this.displayed = this.current;
         this.shadowValue += this.stepSpeed;
         if(this.displayed > this.current) {
            this.displayed = this.current;
         }
      } else {
         this.displayed = this.shadowValue;
      }

      if(ImageCache.getImage(this.imagePaths[0]) != null) {
         graphics.setClip(x - 2, y - 2, ImageCache.getImage(this.imagePaths[0]).getWidth(), ImageCache.getImage(this.imagePaths[0]).getHeight());
         graphics.drawImage(ImageCache.getImage(this.imagePaths[0]), x - 2, y - 2, Graphics.TOP | Graphics.LEFT);
         // The fill image is clipped to the width that displayed stands for, so only part of it
         // shows.
         graphics.setClip(x, y, scaledWidth(this.displayed, this.maxValue, ImageCache.getImage(this.imagePaths[1]).getWidth()), ImageCache.getImage(this.imagePaths[1]).getHeight());
         graphics.drawImage(ImageCache.getImage(this.imagePaths[1]), x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(16763904);
         graphics.drawRect(x - 1, y - 1, this.barSize[0] + 1, this.barSize[1] + 1);
         int displayedWidth = scaledWidth(this.displayed, this.maxValue, this.barSize[0]);
         graphics.setColor(this.barColors[0]);
         graphics.fillRect(x, y, displayedWidth, this.barSize[1]);
         int shadowWidth = scaledWidth(this.shadowValue, this.maxValue, this.barSize[0]);
         graphics.setColor(this.barColors[1]);
         graphics.fillRect(x, y, shadowWidth, this.barSize[1]);
         // adjust clears reached; this branch sets it again once displayed has caught up with
         // current.
         if(this.displayed == this.current) {
            this.reached = true;
         }
      }

   }

   /**
    * Makes the maximum equal to the starting value; until this runs maxValue is 0, and adjust
    * would then clamp current to 0.
    */
   public final void initValue(int value) {
      this.shadowValue = value;
      this.current = value;
      this.displayed = value;
      this.maxValue = value;
   }

   /**
    * Maps value onto a width in proportion to max, treating a max of 0 as 1; for example 30 of 60
    * over 50 pixels gives 25.
    */
   private static int scaledWidth(int value, int max, int fullWidth) {
      if(max == 0) {
         max = 1;
      }

      return value * fullWidth / max;
   }

   public final void adjust(int delta) {
      this.current += delta;
      if(this.current < 0) {
         this.current = 0;
      }

      if(this.current > this.maxValue) {
         this.current = this.maxValue;
      }

      this.reached = false;
      // The step is sized so the lag closes in about 15 calls. With maxValue 200, displayed 200
      // and a drop to 140, widths of 35 and 50 give a diff of 15. That maps to 30 percent of the
      // bar, or 60 in value units, so stepSpeed is 4. A span under 15 gives a step of 0.
      int diff = scaledWidth(this.current, this.maxValue, this.barSize[0]) - scaledWidth(this.displayed, this.maxValue, this.barSize[0]);
      if(diff < 0) {
         diff = -diff;
      }

      int span = scaledWidth(diff, this.barSize[0], 100) * this.maxValue / 100;
      this.stepSpeed = span / 15;
   }
}
