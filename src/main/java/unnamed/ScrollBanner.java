/*
 * Draws a sliding banner as a Layer and animates it through the states in scrollState. update()
 * moves scrollX between -60 and 0 (states -3 and -2), or widens and narrows railWidth between the
 * rail image width and maxScroll (states 1 and 2). In these moves step grows on each call and is
 * reset to 10 at the end of most of them. keyPressed() starts the moves, and render() draws the
 * three images at positions derived from scrollX and railWidth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engineModule.GameCanvas;
import engineModule.Layer;

public final class ScrollBanner
   extends
      Layer
{
   private byte skyIndex = 0;
   private byte railIndex = 1;
   private byte groundIndex = 2;
   private String[] framePaths =
   {
      "/res/drawbg/frame0.png",
      "/res/drawbg/frame1.png",
      "/res/drawbg/frame2.png"
   };
   /**
    * Starts in -4, a resting state; keyPressed() moves 0 to 1 or -3, 3 to 2, and -3 to -2.
    */
   byte scrollState = -4;
   private int scrollX = -60;
   /**
    * Serves as both the clip width of the ground strip and the x offset of the rail image in
    * render().
    */
   int railWidth;
   private Image buffer;
   private Graphics bufferGraphics;
   int maxScroll = 0;
   private int step = 10;

   public ScrollBanner()
   {
      ImageCache.loadImages( this.framePaths );
      this.railWidth = ImageCache.getImage( this.framePaths[ this.railIndex ] ).getWidth();
      // The widest railWidth allowed: screen width minus the rail image width minus 20.
      this.maxScroll = GameCanvas.screenWidth - ImageCache.getImage( this.framePaths[ this.railIndex ] ).getWidth() - 20;
      // Off-screen buffer one screen wide and as tall as the ground image; render() fills it with
      // ground tiles.
      this.buffer = Image.createImage( GameCanvas.screenWidth, ImageCache.getImage( this.framePaths[ this.groundIndex ] ).getHeight() );
      this.bufferGraphics = this.buffer.getGraphics();
   }

   public final void render( Graphics g )
   {
      int i;
      Painter.resetClip( g );
      g.setClip( 0 + 17 + this.scrollX, 14, this.railWidth, ImageCache.getImage( this.framePaths[ this.groundIndex ] ).getHeight() );
      // The tile count is maxScroll divided by the tile width plus one, so any remainder is still
      // covered.
      for( i = 0; i < this.maxScroll / ImageCache.getImage( this.framePaths[ this.groundIndex ] ).getWidth() + 1; ++i )
      {
         this.bufferGraphics.drawImage( ImageCache.getImage( this.framePaths[ this.groundIndex ] ), i * ImageCache.getImage( this.framePaths[ this.groundIndex ] ).getWidth(), 0, 20 );
      }
      // The clip limits the visible strip to railWidth pixels starting 17 right of scrollX, so
      // widening railWidth reveals more ground.
      g.drawImage( this.buffer, 0 + 17 + this.scrollX, 14, 20 );
      Painter.resetClip( g );
      // Image 0 is drawn at scrollX with a second copy just below it through drawClippedImage();
      // the rail image follows the same pattern at scrollX + railWidth.
      g.drawImage( ImageCache.getImage( this.framePaths[ 0 ] ), this.scrollX, 0, 20 );
      ImageCache.drawClippedImage( g, ImageCache.getImage( this.framePaths[ 0 ] ), this.scrollX, 0 + ImageCache.getImage( this.framePaths[ 0 ] ).getHeight(), 0, 0, 0, 0,
                                   ImageCache.getImage( this.framePaths[ 0 ] ).getWidth(), ImageCache.getImage( this.framePaths[ 0 ] ).getHeight(), 20, 6 );
      Painter.resetClip( g );
      g.drawImage( ImageCache.getImage( this.framePaths[ this.railIndex ] ), this.scrollX + this.railWidth, 9, 20 );
      ImageCache.drawClippedImage( g, ImageCache.getImage( this.framePaths[ this.railIndex ] ), this.scrollX + this.railWidth, 9 + ImageCache.getImage( this.framePaths[ this.railIndex ] ).getHeight(), 0, 0, 0, 0,
                                   ImageCache.getImage( this.framePaths[ this.railIndex ] ).getWidth(), ImageCache.getImage( this.framePaths[ this.railIndex ] ).getHeight(), 20, 6 );
   }

   public final void update()
   {
      switch( this.scrollState )
      {
      case -4:
         break;
      case -3:
         // Slides left, with step growing by 1 per call, until scrollX reaches -60.
         this.scrollX -= this.step;
         if( this.scrollX <= -60 )
         {
            this.scrollX = -60;
            this.scrollState = -4;
            break;
         }
         this.step++;
         break;
      case -2:
         // step is raised twice per call here, so the slide back to 0 speeds up by 2 each call; on
         // arrival step returns to 10 and the state becomes -1.
         this.scrollX += this.step;
         ++this.step;
         if( this.scrollX >= 0 )
         {
            this.scrollX = 0;
            this.step = 10;
            this.scrollState = -1;
            break;
         }
         ++this.step;
         break;
      case -1:
         break;
      case 0:
         break;
      case 1:
         // step grows by 10 per call (10, 20, 30), so railWidth gains 10, 30, 60 in total, and it
         // stops clamped at maxScroll in state 3.
         this.railWidth += this.step;
         if( this.railWidth > this.maxScroll )
         {
            this.railWidth = this.maxScroll;
            this.step = 10;
            this.scrollState = 3;
            break;
         }
         this.step += 10;
         break;
      case 2:
         this.railWidth -= this.step;
         if( this.railWidth < ImageCache.getImage( this.framePaths[ this.railIndex ] ).getWidth() )
         {
            this.railWidth = ImageCache.getImage( this.framePaths[ this.railIndex ] ).getWidth();
            this.step = 10;
            this.scrollState = 0;
            break;
         }
         this.step += 10;
         break;
      case 3:
         break;
      }
   }

   /**
    * Any key pressed while sliding out (-3) reverses the slide to -2. Action 4 opens from 0, and
    * action 5 closes from 3 or slides out from 0.
    */
   public final void keyPressed( int keyCode )
   {
      if( this.scrollState == -3 )
      {
         this.scrollState = -2;
      }
      else if( GameState.keyToAction( keyCode ) == 4 && this.scrollState == 0 )
      {
         this.scrollState = 1;
      }
      if( GameState.keyToAction( keyCode ) == 5 )
      {
         if( this.scrollState == 3 )
         {
            this.scrollState = 2;
         }
         if( this.scrollState == 0 )
         {
            this.scrollState = -3;
         }
      }
   }
}
