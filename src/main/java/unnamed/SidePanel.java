/*
 * Draws one vertical side panel from four cached images: a cap (image 3) while scrolly is 0, a top
 * piece (image 0), a column of body tiles (image 1) that grows with scrolly, and a bottom piece
 * (image 2), mirrored for the left side. render also writes the cap's centre into centerX and
 * centerY, so those fields only hold values after a render. setPosition places the panel, and fill
 * adds a separate tile column at fillX from y 0 down to fillBottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SidePanel 
{
	/**
	 * Indices into sourcesPaths for the body, bottom and cap images; render picks the top image
	 * with a literal 0.
	 */
	private byte 	indexZero = 0;
	private byte 	indexBody = 1;
	private byte 	indexBottom = 2;
	private byte 	indexCap = 3;

	
	private String sourcesPaths[] =
	{
		"/res/drawbg/0.png",
		"/res/drawbg/1.png",
		"/res/drawbg/2.png",
		"/res/drawbg/3.png"
	};
	
	/**
	 * 0: izquierda - 1: derecha
	 */
	private byte side;
	
	int x;
	int y;
	
	int angle;
	
	int centerX;
	int centerY;
	
	int scrolly;
	
	/**
	 * True si se dibuja la columna de relleno.
	 */
	boolean fill = false;
	
	int fillX;
	int fillBottom;
	
	public SidePanel(byte side)
	{
		this.side = side;	
		// Loads the images that render, getWidth and getHeight later fetch through ImageCache.
		ImageCache.loadImages(sourcesPaths);
	}
	
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void render(Graphics g) 
	{
		// These defaults stay when side is neither 0 nor 1, so such a panel draws unflipped with
		// zero offsets.
		int flip = 0;
		int imageW = ImageCache.getImage(sourcesPaths[0]).getWidth();
		int imageH = ImageCache.getImage(sourcesPaths[0]).getHeight();
		int offsetX = 0;
		int offsety = 0;
		
		// > DIBUJA LAS IMÁGENES DEL LADO CORRESPONDIENTE AL PARÁMETRO side
		
		if(side == 1)
		{
			flip = 0;
			// Both sides shift down by imageW - imageH; a 30x20 top image gives 10.
			offsety = imageW - imageH;	
			
			offsetX = 10 ;
		}	
		
		if(side == 0)
		{
			flip = 1;    // Voltear imágenes si es izquierda
			// The left panel sits left of x by the top image's width, less 5.
			offsetX = -imageW + 5;
			offsety = imageW - imageH;
		}
		
		// Desplazamiento extra del lado izquierdo
		int special = 0;
		
		if(side == 0)
		{
			special = -6; // cap
		}
		
		// Porción de arriba final (CAP)
		if(scrolly == 0)
		{
			// The cap is drawn only while scrolly is 0, but its centre below is computed either
			// way.
			ImageCache.drawClippedImage(g, ImageCache.getImage(sourcesPaths[indexCap]), x + special + offsetX + 8 , y + offsety - 6 + imageH,     0, 0, 0, 0, ImageCache.getImage(sourcesPaths[indexCap]).getWidth(), ImageCache.getImage(sourcesPaths[indexCap]).getHeight(), 20, flip);
		}

		// Posición central de la cap
		centerX = x + offsetX + 8 + special + ImageCache.getImage(sourcesPaths[indexCap]).getWidth()/2;
		centerY = y + offsety - 6 + imageH + ImageCache.getImage(sourcesPaths[indexCap]).getHeight()/2;
		
		if(fill)
		{
			// Tiles run from y = 0, with i up to fillBottom/h + 1. For example, h 20 and
			// fillBottom 50 give 4 tiles, while fillBottom 0 gives none.
			for(int i = 0; i <= ( (fillBottom==0 ?-2*ImageCache.getImage(sourcesPaths[indexBody]).getHeight():fillBottom)/ ImageCache.getImage(sourcesPaths[indexBody]).getHeight() +1); i++)
			{
				ImageCache.drawClippedImage(g, ImageCache.getImage(sourcesPaths[indexBody]), fillX , i * ImageCache.getImage(sourcesPaths[indexBody]).getHeight(), 0, 0, 0, 0, ImageCache.getImage(sourcesPaths[indexBody]).getWidth(), ImageCache.getImage(sourcesPaths[indexBody]).getHeight() , 20, 0);
			}
		}
		
		// SIDE BODY TOP (TAPA)
		ImageCache.drawClippedImage(g, ImageCache.getImage(sourcesPaths[0]), x + offsetX, y + offsety, 0, 0, 0, 0, imageW, imageH, 20, flip);
	
		if(side == 0)
		{
			// Body and bottom on the left side each get their own x shift, derived from the top
			// image's width.
			special = ImageCache.getImage(sourcesPaths[0]).getWidth() - 13 ;
		}

		// Body del panel, recortado a scrolly
		for(int i = 0; i <= ( scrolly == 0 ? -ImageCache.getImage(sourcesPaths[indexBody]).getHeight():scrolly)/ ImageCache.getImage(sourcesPaths[indexBody]).getHeight() +1; i++)
		{
			// The loop runs i up to scrolly/h + 1, or only i = 0 when scrolly is 0; h 20 and
			// scrolly 50 give tiles 0 to 3. A tile whose top lies below scrolly gets height top
			// minus scrolly: top 30 with scrolly 15 gives 15.
			int tileHeight = ImageCache.getImage(sourcesPaths[indexBody]).getHeight();
			
			if(((y + offsety + imageH + (i) * ImageCache.getImage(sourcesPaths[indexBody]).getHeight()) > scrolly))
			{
				tileHeight = y + offsety + imageH + i * ImageCache.getImage(sourcesPaths[indexBody]).getHeight() - scrolly;
			}	
			ImageCache.drawClippedImage(g, ImageCache.getImage(sourcesPaths[indexBody]),x + special + offsetX + 3 , y + offsety + imageH  + i * ImageCache.getImage(sourcesPaths[indexBody]).getHeight(), 0, 0, 0, 0, ImageCache.getImage(sourcesPaths[indexBody]).getWidth(), tileHeight, 20, flip);
		}
		
		if(side == 0)
		{
			// After this shift the bottom piece is drawn scrolly + imageH + one body tile below y
			// + offsety, so it moves down as scrolly grows.
			special = ImageCache.getImage(sourcesPaths[0]).getWidth() - 32;
		}
		
		// SIDE BOTTOM> Porción final de abajo (bottom) 
		ImageCache.drawClippedImage(g, ImageCache.getImage(sourcesPaths[indexBottom]),  x + special + offsetX + 2 , y + scrolly +  offsety + imageH + ImageCache.getImage(sourcesPaths[indexBody]).getHeight(), 0,  0, 0, 0, ImageCache.getImage(sourcesPaths[indexBottom]).getWidth(), ImageCache.getImage(sourcesPaths[indexBottom]).getHeight(), 20, flip);
	}
	
	public final int getWidth()
	{
		return ImageCache.getImage(sourcesPaths[0]).getWidth();
	}
	
	public final int getHeight()
	{
		// Cap height plus a fixed 5, not the full drawn height.
		return ImageCache.getImage(sourcesPaths[indexCap]).getHeight() + 5;
	}
}
