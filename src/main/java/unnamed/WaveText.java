/*
 * Draws a line of text whose characters bob up and down one after another. Each render call draws
 * every character at its current wave offset and then steps that character's wave state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WaveText {
   private String text;
   /**
    * Per character: [0] is the y offset, from 0 up to -8, and [1] the phase: 0 waiting, 1 rising,
    * 2 falling.
    */
   private byte[][] waveState;
   private int baseX = 0;
   private int baseY = 0;
   private byte speed = 2;

   public WaveText(String text, int x, int y) {
      this.baseX = x;
      this.baseY = y;
      this.text = text;
      this.waveState = new byte[this.text.length()][2];

      for(int index = 0; index < this.waveState.length; ++index) {
         this.waveState[index][0] = 0;
         this.waveState[index][1] = 0;
      }

   }

   public final void render(Graphics graphics, int color) {
      graphics.setColor(color);

      for(int index = 0; index < this.text.length(); ++index) {
         // Characters sit sampleCharWidth apart, starting a quarter of that width per character
         // left of baseX. With 4 characters and width 12 they land at baseX-12, baseX, baseX+12
         // and baseX+24. Anchor 17 centres each one horizontally.
         graphics.drawString(String.valueOf(this.text.charAt(index)), this.baseX - this.text.length() * Painter.sampleCharWidth / 4 + Painter.sampleCharWidth * index, this.baseY + this.waveState[index][0], 17);
         // The first character starts at once and each later one once its neighbour has risen 2
         // pixels. With speed 2 the wave therefore moves one character per call, and each
         // character then swings between 0 and -8 without stopping.
         if(this.waveState[index][1] == 0) {
            if(index == 0) {
               this.waveState[index][1] = 1;
            } else if(this.waveState[index - 1][0] <= -2) {
               this.waveState[index][1] = 1;
            }
         } else if(this.waveState[index][1] == 1) {
            this.waveState[index][0] -= this.speed;
            if(this.waveState[index][0] < -8) {
               this.waveState[index][0] = -8;
               this.waveState[index][1] = 2;
            }
         } else if(this.waveState[index][1] == 2) {
            this.waveState[index][0] += this.speed;
            if(this.waveState[index][0] > 0) {
               this.waveState[index][0] = 0;
               this.waveState[index][1] = 1;
            }
         }
      }

   }
}
