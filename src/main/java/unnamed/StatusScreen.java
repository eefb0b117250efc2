/*
 * Draws a status panel inside an open ScrollBanner and handles leaving it. render paints a frame
 * with a moving light band, three number rows and five stat bars, all clipped to the banner's
 * railWidth, and shows the confirm button once the banner's scrollState is 3. keyPressed with code
 * 8192 starts the exit. update then winds the button down and sets the banner's scrollState to 2.
 * Once the banner reports 0, update releases the images, pushes a null scene and sets
 * GameState.screen to 7.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;

public final class StatusScreen extends Layer {
   private String[] imagePaths = new String[]{"/res/alluse/num1.png", "/res/state/lv.png", "/res/state/exp.png", "/res/state/gift.png", "/res/state/hp.png", "/res/state/sp.png", "/res/state/atk.png", "/res/state/def.png", "/res/state/cri.png", "/res/state/player.png", "/res/state/state.png", "/res/state/light.png", "/res/state/frame.png", "/res/state/tiaozi.png", "/res/state/tiaozibg.png"};
   private ConfirmButton[] buttons;
   private ScrollBanner banner;
   private byte blinkTick = 0;
   /**
    * mode 3 turns on the moving band in render.
    */
   private byte mode = 3;
   private boolean finished = false;
   /**
    * Set to 2 by keyPressed; update does nothing until then.
    */
   private byte phase = 1;
   private short bandOffset;

   public StatusScreen(ScrollBanner banner) {
      this.banner = banner;
      ImageCache.loadImages(this.imagePaths);
      this.buttons = new ConfirmButton[1];
      this.buttons[0] = new ConfirmButton(3, (byte)0);
      this.buttons[0].launch(GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 120);
      GameState.screen = 9;
   }

   public final void render(Graphics graphics) {
      Painter.setClipRect(graphics, 0, 0, this.banner.railWidth + 5, GameCanvas.screenHeight);
      // The y works out to 7 whatever the screen height, since the two half-height terms cancel;
      // anchor 17 is HCENTER|TOP.
      graphics.drawImage(ImageCache.getImage(this.imagePaths[10]), GameCanvas.screenWidth / 2 + 2, GameCanvas.screenHeight / 2 + 2 - GameCanvas.screenHeight / 2 + 5, 17);
      graphics.drawImage(ImageCache.getImage(this.imagePaths[12]), 60, 35, 17);
      // The clip keeps the band inside the frame image, starting at y 40 and leaving out the
      // band's height plus 5 pixels.
      graphics.setClip(0, 40, Painter.clipWidth, ImageCache.getImage(this.imagePaths[12]).getHeight() - ImageCache.getImage(this.imagePaths[11]).getHeight() - 5);
      if(this.mode == 3) {
         graphics.drawImage(ImageCache.getImage(this.imagePaths[11]), 60, 35 + this.bandOffset, 17);
      }

      graphics.setClip(0, 0, Painter.clipWidth, Painter.clipHeight);
      // While blinkTick is not negative, the band moves down one pixel per call. After passing the
      // frame's height it wraps to minus its own height, so it enters again from above.
      if(this.blinkTick > -1) {
         if(this.mode == 3) {
            ++this.bandOffset;
            if(this.bandOffset > ImageCache.getImage(this.imagePaths[12]).getHeight()) {
               this.bandOffset = (short)(-ImageCache.getImage(this.imagePaths[11]).getHeight());
            }
         }

         this.blinkTick = 0;
      } else {
         ++this.blinkTick;
      }

      graphics.drawImage(ImageCache.getImage(this.imagePaths[9]), 60, 50, 17);
      int rowHeight = ImageCache.getImage(this.imagePaths[1]).getHeight() + 8;

      for(int row = 0; row < 3; ++row) {
         graphics.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
         graphics.drawImage(ImageCache.getImage(this.imagePaths[row + 1]), 120, 40 + row * rowHeight, 17);
         int value;
         if(row == 0) {
            value = GameData.getLevel();
         } else if(row == 1) {
            value = GameData.getExpToNext();
         } else {
            value = GameData.getEnergy();
         }

         // num1.png is read as 12 equal cells, and the number is centred on x 178. A 3-digit value
         // with 8-pixel cells therefore starts at 166.
         Painter.drawSymbols(graphics, ImageCache.getImage(this.imagePaths[0]), 178 - String.valueOf(value).length() * ImageCache.getImage(this.imagePaths[0]).getWidth() / 12 / 2, 42 + row * rowHeight, ImageCache.getImage(this.imagePaths[0]).getWidth() / 12, ImageCache.getImage(this.imagePaths[0]).getHeight(), 0, String.valueOf(value));
      }

      int barTop = GameCanvas.screenHeight / 2 - 18 - 10;
      int barSpacing = ImageCache.getImage(this.imagePaths[1]).getHeight() + 5;
      Painter.drawBackdrop(graphics, 21, barTop - 10 - 5, this.banner.railWidth - 17, 130);

      for(int bar = 0; bar < 5; ++bar) {
         graphics.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
         graphics.drawImage(ImageCache.getImage(this.imagePaths[bar + 4]), 60, barTop + bar * barSpacing, 17);
         int fillWidth = 0;
         if(bar == 0) {
            // Each bar has its own scale over the fill image's width: hp against the computed max
            // hp, the others against fixed caps of 999, 255, 255 and 99.
            fillWidth = Painter.scale(GameData.getHp(), GameData.calcMaxHp(), ImageCache.getImage(this.imagePaths[13]).getWidth());
         } else if(bar == 1) {
            fillWidth = Painter.scale(GameData.calcMaxFuel(), 999, ImageCache.getImage(this.imagePaths[13]).getWidth());
         } else if(bar == 2) {
            fillWidth = Painter.scale(GameData.calcAttack(), 255, ImageCache.getImage(this.imagePaths[13]).getWidth());
         } else if(bar == 3) {
            fillWidth = Painter.scale(GameData.calcDefense(), 255, ImageCache.getImage(this.imagePaths[13]).getWidth());
         } else if(bar == 4) {
            fillWidth = Painter.scale(GameData.calcSpeed(), 99, ImageCache.getImage(this.imagePaths[13]).getWidth());
         }

         graphics.setClip(0, 0, this.banner.railWidth, GameCanvas.screenHeight);
         graphics.drawImage(ImageCache.getImage(this.imagePaths[14]), 90, barTop - 1 + bar * barSpacing, 20);
         // The fill is cut so it ends at the banner's railWidth, 94 being the fill's left edge.
         if(fillWidth + 94 > this.banner.railWidth) {
            fillWidth = this.banner.railWidth - 94;
         }

         graphics.setClip(94, barTop - 1 + 5 + bar * barSpacing, fillWidth, GameCanvas.screenHeight);
         graphics.drawImage(ImageCache.getImage(this.imagePaths[13]), 94, barTop - 1 + 5 + bar * barSpacing, 20);
      }

      // The button appears only once the banner's scrollState is 3, the same state keyPressed
      // waits for.
      if(this.banner.scrollState == 3) {
         for(int index = 0; index < this.buttons.length; ++index) {
            this.buttons[index].drawAndStep(graphics);
         }

      }
   }

   /**
    * A tap on the button counts as key 8192 only while its imageIndex is 2 or 3. Any other tap
    * maps by screen half, so on a 240-wide screen x 100 sends 4096 and x 150 sends 8192.
    */
   public final void pointerPressed(int x, int y) {
      boolean handled = false;
      if(this.buttons != null && this.buttons[0].contains(x, y)) {
         if(this.buttons[0].imageIndex == 2 || this.buttons[0].imageIndex == 3) {
            this.keyPressed(8192);
            handled = true;
         }
      }

      if(!handled) {
         if(x < GameCanvas.screenWidth >> 1) {
            this.keyPressed(4096);
         } else {
            this.keyPressed(8192);
         }
      }

   }

   public final void update() {
      if(this.phase == 2) {
         if(!this.finished) {
            // First every button still running is asked to go to phase 2. The second loop sets
            // finished only when every button's phase is 0, and then tells the banner to scroll
            // away with state 2.
            for(int index = 0; index < this.buttons.length; ++index) {
               if(this.buttons[index].phase != 0) {
                  this.buttons[index].phase = 2;
               }
            }

            for(int index = 0; index < this.buttons.length; ++index) {
               if(this.buttons[index].phase != 0) {
                  break;
               }

               if(index == this.buttons.length - 1) {
                  this.finished = true;
                  this.banner.scrollState = 2;
               }
            }
         } else {
            // The exit waits for the banner to reach state 0, and this screen's images are
            // released before the scene change.
            if(this.banner.scrollState == 0) {
               ImageCache.releaseImages(this.imagePaths);
               SceneStack.pushScene(null);
               GameState.screen = 7;
            }

         }
      }
   }

   public final void keyPressed(int keyCode) {
      // Closing starts only on 8192, only once, and only while GameState.screen is 6 and the
      // banner's scrollState is 3.
      if(keyCode == 8192) {
         if(this.phase != 2) {
            if(GameState.screen == 6) {
               if(this.banner.scrollState == 3) {
                  this.phase = 2;
               }
            }
         }
      }
   }
}
