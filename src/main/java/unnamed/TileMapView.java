/*
 * Renders a scrolling tile map around a player position and answers movement and collision
 * questions for that player. The constructor unpacks each int of tiles into three tile layers and
 * a cell type, builds drawable map objects and atlas source rectangles, places the camera around
 * the start cell, and in buffer mode 2 pre-renders layers 0 and 1 into an oversized front buffer.
 * Input runs handleKey → scroll → canPlayerMove, which asks findCollision, findActor and
 * isBlockingTile about the neighbouring cell. scroll moves either the player's on-screen margin or
 * the camera pixel offset, and then patches the newly exposed strip of tiles into the buffers.
 * paint draws animated and arrow objects into that buffer, advances their frames and copies the
 * buffer out, and paintTopObjects is a second pass for layer-2 objects. The player's map pixel is
 * always marginX + pixelX and marginY + pixelY, the shared state every method reads or moves.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layer subclass whose drawing, movement and query methods all read the same tiles, camera, margin
 * and limit fields, so changing one method's use of these fields affects the others.
 */
public final class TileMapView extends Layer
{
	             /** Bufferizacja całkowita */
	             private byte              bufferMode                                      = 2;
	             
	             /** Obraz z kaflami */
	             private Image            mapImage;
	             
	             /** Mapa kafli (kolejne bajty: trzy warstwy kafli i typ pola) */
	             public int[][]           tiles;	             
	             
	             /** Tilemodele */
	             private TileSprite[]     tileSprites                                     = null;
	             
	             /** Rozmiary (kafli) mapy */
	             private short mapCols, mapRows;         
	             
	             /** Wysokość i szerykość pojedyńczego kafla */
	             public byte             tileWidth                                       = 16;
	             /**
	              * minLeft to maxTop shift by 4 and canPlayerMove tests offsets with % 16 and the
	              * literal 16, and both only agree with these fields while tiles are 16 pixels.
	              */
	             public byte             tileHeight                                      = 16;
	             
	             /** Rozmiar widoku (w pikselach i w kaflach) */
	             private short viewWidth                                                 = 240;
	             private short             viewHeight                                    = 320;
	             /**
	              * Java runs field initialisers in textual order, so these use the values above:
	              * 240 / 16 = 15 columns and 320 / 16 = 20 rows.
	              */
	             private short               viewCols = (short) (this.viewWidth / this.tileWidth);
	             private short               viewRows = (short) (this.viewHeight / this.tileHeight);
	             
	             /** Sklejone obrazy */
	             private Image              frontBuffer                                     = null;
	             /**
	              * The constructor makes both buffers one tile wider and taller than the view (256
	              * by 336 with the defaults), so a partly scrolled extra column and row fit. The
	              * back buffer exists only in mode 2 and receives the shifted copy during scroll.
	              */
	             private Image              backBuffer                                      = null;
	             
	             /** Kamera (w kaflach) */
	             private int                camCol                                          = 0;
	             /**
	              * Top-left visible cell, used only by the constructor's pre-render. After
	              * construction the camera is tracked by pixelX and pixelY.
	              */
	             private int                camRow                                          = 0;
	             
	             /** Buforow grafikia */
	             private Graphics         frontGraphics                                   = null;
	             /**
	              * Obtained once in the constructor and reused by paint and scroll. backGraphics
	              * stays null outside mode 2.
	              */
	             private Graphics         backGraphics                                    = null;
	             
	             /** Przesuniecie po output'cie (w pixelach) */
	             private short				             scrollX, scrollY;
	             
	             /** Przesunienicije kadru na mapie ('w pixelach) */
	             public int              pixelX                                          = 0;
	             /**
	              * Camera offset of the view's top-left corner within the map, in pixels. The
	              * constructor and scroll keep it between 0 and mapCols * tileWidth - viewWidth,
	              * and the vertical equivalent, when the map is larger than the view.
	              */
	             public int	pixelY		= 0;
	             
	             /** Dolne przycięcie widoku przy końcu mapy (w pikselach) */
	              public short								extraY;
	              
	             /** Paddingi */
	              public int                 padX, padY;
	              
	             /** Ograniczniki kafla który zachodzi za daną granicę (w pixelach!) */
	             private int                 minLeft 		= this.viewCols / 2 - 1 << 4;
	             private int                 maxLeft 		= this.viewCols / 2 + 1 << 4;
	             private int                 minTop 		= this.viewRows / 2 - 1 << 4;
	             private int                 maxTop 		= this.viewRows / 2 + 1 << 4;
	             
	             /**
	              * Current screen-pixel bounds for marginX and marginY. scroll lets the player
	              * walk on screen until the margin comes within half a tile of a limit, then moves
	              * the camera instead. Reaching one side resets the opposite limit to its default,
	              * and at a map edge the limit widens to 0 or to the view size so the player can
	              * walk to the border.
	              */
	             private int                 leftLimit 		= this.minLeft;
	             private int                 rightLimit 	= this.maxLeft;
	             private int                 topLimit 		= this.minTop;
	             private int                 bottomLimit 	= this.maxTop;                         
	             
	             /** Marginesy w odniesieniu do krawędzi ekranu (BUFORA), margines pozwala na wyłuskanie
	              *  faktycznej pozycji postaci w maszcze (w pixelach) */
	             public int                 marginX                                         = 8;
	             public int                 marginY                                         = 14;
	             
	             /** Kolizje */
	             private int[][]				             collisions;
	             
	             /**
	              * Loaded through ImageCache by the constructor and fetched again by path in
	              * drawObjects, which treats the image as four equal horizontal strips chosen by
	              * the object's frame.
	              */
	             private String				             arrowPath                                       = "/res/map/playerarrow.png";
	             
	             /** Lista numerów klatek dla danych */
	             private int[]				             animFrames;
	             
	             /**
	              * Built by the constructor: first one object per trigger row, then, in row-major
	              * order, one per cell with a non-empty layer-2 byte and one per cell of type 2.
	              */
	             private UnitState[]      mapObjects;
	             
	             /**
	              * Checked by findActor; only entries whose active flag is set can block a cell.
	              */
	             private MapNpc[]                 actors;
	             
	             /** Margines aktorów, używany przy sprawdzaniu kolizji i jako krok przesuwu */
	             public int                 actorMargin                                     = 4;	             
	             
	             /**
	              * Leaves tiles, tileSprites, the buffers and their Graphics null. paint, scroll
	              * and the query methods depend on state that only the other constructor sets.
	              */
	             public TileMapView()
	             {
	             }
	             
	             /**
	              * Sets up all state in a fixed order: map size and objects, atlas rectangles,
	              * buffers, camera cell, pixel camera and player margins, then the pre-render,
	              * which reads camCol, camRow and tileSprites. col and row are the player's start
	              * cell. Any exception stops the remaining steps and is only printed, leaving
	              * later fields at their defaults.
	              */
	             public TileMapView(Image mapImage, int[][] tiles, int col, int row, int[][] collisions, MapNpc[] actors, int[] animFrames, int[][] triggers, int[][] animData)
	             {
	                this.collisions = collisions;
	                this.actors = actors;
	                this.mapImage = mapImage;
	                
	                try
	                {
	                   // Preloads the arrow image so drawObjects can fetch it from the cache by
	                   // path on each frame.
	                   ImageCache.loadImage(this.arrowPath);
	                   
	                   // Sizes come from the array itself; an empty tiles array throws here, and
	                   // the handler below catches it.
	                   this.mapCols = (short) tiles[0].length;
	                   this.mapRows = (short) tiles.length;
	                   this.tiles = tiles;                   
	                   this.animFrames = animFrames;
	                   
	                   // Zbiera obiekty rysowalne
	                   int objectCount = 0;
	                   
	                   // The first pass only counts objects, so the array below can be sized
	                   // exactly. A cell with both a layer-2 tile and type 2 counts twice.
	                   for (int i = 0; i < this.tiles.length; i++)
	                   {
	                      for (int j = 0; j < this.tiles[i].length; j++)
	                      {
	                         // Byte 2 minus one is non-negative exactly when that byte is 1 to
	                         // 255.
	                         if ((this.tiles[i][j] >> 16 & 0xff) - 1 >= 0)
	                         {
	                            objectCount++;
	                         }
	                         
	                         // The shift keeps the sign, so only a top byte of exactly 2 matches.
	                         if ((this.tiles[i][j] >> 24) == 2)
	                         {
	                            objectCount++;	                            
	                         }
	                      }	                      
	                   }
	                   
	                   // Konstruowane są obiekty rysowalne
	                   int id = 0;
	                      	
	                   // Trigger objects come first, and id then starts after them so the
	                   // tile-derived objects fill the remaining slots.
	                   if (triggers != null)
	                   {
	                      this.mapObjects = new UnitState[triggers.length + objectCount];
	                      
	                      for (int i = 0; i < triggers.length; i++)
	                      {
	                         // Each trigger row passes its [0], [2] and [3] values directly and
	                         // picks an animData row through [1]. The last two arguments are that
	                         // row's [2] + 1 and [3] - [2] - 1; for example, an animData row with
	                         // [2] = 5 and [3] = 9 gives 6 and 3.
	                         this.mapObjects[i] = new UnitState(triggers[i][0], triggers[i][2], triggers[i][3], animData[triggers[i][1]][2] + 1, animData[triggers[i][1]][3] - animData[triggers[i][1]][2] - 1);	                            
	                      }
	                      
	                      id = triggers.length;
	                   }
	                   else
	                   {
	                      // Without triggers the array holds only the tile-derived objects, and id
	                      // stays 0.
	                      this.mapObjects = new UnitState[objectCount];
	                   }
	                   
	                   // The second pass repeats the same tests in the same order, so it fills
	                   // exactly objectCount slots after the triggers.
	                   for (int i = 0; i < this.tiles.length; i++)
	                   {
	                      for (int j = 0; j < this.tiles[i].length; j++)
	                      {
	                         if ((this.tiles[i][j] >> 16 & 0xff) - 1 >= 0)
	                         {
	                            // Layer-2 tiles become objects with first argument 2 and their
	                            // atlas tile number, passing column j before row i.
	                            this.mapObjects[id++] = new UnitState(2, j, i, (this.tiles[i][j] >> 16 & 0xff) - 1, 0);
	                         }
	                         
	                         if ((this.tiles[i][j] >> 24) == 2)
	                         {
	                            // Type-2 cells become objects with first argument 3. The fourth
	                            // argument is the type value, which is always 2 on this branch.
	                            this.mapObjects[id++] = new UnitState(3, j, i, this.tiles[i][j] >> 24, 0);
	                         }
	                      }	                      
	                   }

	                   // Kafel z rozmiar obrazka
	                   int width = this.mapImage.getWidth() / this.tileWidth;
	                   int height = this.mapImage.getHeight() / this.tileHeight;
	                   
	                   this.tileSprites = new TileSprite[height * width];
	                   
	                   // Row-major source offsets. With a 128-pixel-wide atlas (8 cells per row),
	                   // tile 10 gets srcX = 10 % 8 * 16 = 32 and srcY = 10 / 8 * 16 = 16.
	                   for (int s = 0; s < this.tileSprites.length; s++)
	                   {
	                      this.tileSprites[s] = new TileSprite(this);
	                      this.tileSprites[s].srcX = (short) (s % width * this.tileWidth);
	                      this.tileSprites[s].srcY = (short) (s / width * this.tileHeight);
	                   }
	                   
	                   if (this.frontBuffer == null)
	                   {
	                      if (this.bufferMode == 2 || this.bufferMode == 1)
	                      {
	                         // One extra tile in each direction leaves room for the partial column
	                         // and row shown while the view is between tile boundaries.
	                         this.frontBuffer = Image.createImage(this.viewWidth + this.tileWidth, this.viewHeight + this.tileHeight);
	                         this.frontGraphics = this.frontBuffer.getGraphics();
	                         	                         
	                         if (this.bufferMode == 2)
	                         {
	                            this.backBuffer = Image.createImage(this.viewWidth + this.tileWidth, this.viewHeight + this.tileHeight);
	                            this.backGraphics = this.backBuffer.getGraphics();
	                         }
	                      }
	                   }
	                   
	                   // Camera
	                   this.camCol = col - this.viewCols / 2;
	                   
	                   if (this.camCol + this.viewCols > this.mapCols)
	                   {
	                      this.camCol = this.mapCols - this.viewCols;
	                   }
	                   
	                   if (this.camCol < 0)
	                   {
	                      this.camCol = 0;
	                   }
	                   
	                   this.camRow = row - this.viewRows / 2;
	                   
	                   if (this.camRow > this.mapRows - this.viewRows)
	                   {
	                      this.camRow = this.mapRows - this.viewRows;
	                   }
	                   
	                   if (this.camRow < 0)
	                   {
	                      this.camRow = 0;
	                   }

	                   // Three horizontal cases: the start cell is within half a view of the right
	                   // edge, more than half a view from the left, or near the left edge or on a
	                   // map narrower than the view. In each case marginX + pixelX ends at col *
	                   // tileWidth before the +8 below. Example, 40 columns and col 35: marginX =
	                   // (15 - 5) * 16 = 160, pixelX = 27 * 16 = 432, capped below to 640 - 240 =
	                   // 400, and 160 + 400 = 560 = 35 * 16.
	                   if (col > this.mapCols - 1 - this.viewCols / 2 && this.mapCols >= this.viewCols)
	                   {
	                      this.marginX = (this.viewCols - (this.mapCols - col)) * this.tileWidth;
	                      this.pixelX = (col - 1 - this.viewCols / 2) * this.tileWidth;
	                   }
	                   else if (col > this.viewCols / 2 && this.mapCols >= this.viewCols)
	                   {
	                      // Keeps the player 7 tiles (112 pixels) from the left edge: col 20 gives
	                      // marginX 112 and pixelX 208.
	                      this.marginX = this.viewCols / 2 * this.tileWidth;
	                      this.pixelX = (col - this.viewCols / 2) * this.tileWidth;
	                   }
	                   else
	                   {	                      
	                      if (this.mapCols < this.viewCols)
	                      {
	                         // Centring pad: a 9-column map leaves (15 - 9) * 16 / 2 = 48 pixels
	                         // on each side.
	                         this.padX = (this.viewCols - this.mapCols) * this.tileWidth / 2;	                         
	                      }
	                      
	                      this.marginX = col * this.tileWidth;
	                   }
	                   
	                   // Caps the camera at the right map edge when the map is at least as wide as
	                   // the view.
	                   if (this.pixelX > this.mapCols * this.tileWidth - this.viewWidth && this.mapCols * this.tileWidth >= this.viewWidth)
	                   {
	                      this.pixelX = this.mapCols * this.tileWidth - this.viewWidth;
	                   }	                   
	                   
	                   // Same three cases vertically, with halves of 10 rows. Example, 30 rows and
	                   // row 25: marginY = (20 - 5) * 16 = 240 and pixelY = 15 * 16 = 240, capped
	                   // below to 480 - 320 = 160, giving 240 + 160 = 400 = 25 * 16.
	                   if (row > this.mapRows - 1 - this.viewRows / 2 && this.mapRows >= this.viewRows)
	                   {
	                      this.marginY = (this.viewRows - (this.mapRows - row)) * this.tileHeight;
	                      this.pixelY = (row - this.viewRows / 2) * this.tileHeight;
	                   }
	                   else if (row > this.viewRows / 2 && this.mapRows >= this.viewRows)
	                   {
	                      this.marginY = this.viewRows / 2 * this.tileHeight;
	                      this.pixelY = (row - this.viewRows / 2) * this.tileHeight;
	                   }	                   
	                   else
	                   {	                      
	                      if (this.mapRows < this.viewRows)
	                      {
	                         this.padY = (this.viewRows - this.mapRows) * this.tileHeight / 2;
	                      }
	                      
	                      // Near the top, or on a short map, the camera stays at 0 and the whole
	                      // offset goes into the margin.
	                      this.marginY = row * this.tileHeight;
	                   }
	                   
	                   // Uses >=, so a camera exactly at the bottom also sets extraY. With the
	                   // defaults extraY stays 0, because 20 rows fill the 320-pixel view exactly.
	                   if (this.pixelY >= this.mapRows * this.tileHeight - this.viewHeight && this.mapRows * this.tileHeight >= this.viewHeight)
	                   {
	                      this.extraY = (short) (this.viewRows * this.tileHeight - this.viewHeight);
	                      this.pixelY = this.mapRows * this.tileHeight - this.viewHeight;
	                   }	                      
	                   
	                   // Mode 2 pre-render: fills the buffer black and draws tiles for the visible
	                   // cells. l runs over 0 and 1 only, so byte 2 is not drawn into the buffer
	                   // here.
	                   if (this.bufferMode == 2)
	                   {
	                      this.frontGraphics.setColor(0);	                      
	                      this.frontGraphics.setClip(0, 0, this.viewWidth + this.tileWidth, this.viewHeight + this.tileHeight);
	                      this.frontGraphics.fillRect(0, 0, this.viewWidth + this.tileWidth, this.viewHeight);
	                      	                      
	                      // r and c run inclusively to these bounds, so one extra row and column
	                      // fill the oversized buffer, but never past the last map row or column.
	                      // A further row is added when the view height is not a whole number of
	                      // tiles.
	                      int lastRow = Math.min(this.mapRows - this.camRow - 1, this.viewRows + (this.viewHeight % this.tileHeight == 0 ? 0 : 1));
	                      int lastCol = Math.min(this.mapCols - this.camCol - 1, this.viewCols);
	                      
	                      for (int l = 0; l < 2; l++)
	                      {
	                         for (int r = 0; r <= lastRow; r++)
	                         {
	                            for (int c = 0; c <= lastCol; c++)
	                            {
	                               if (r + this.camRow >= 0 && r + this.camRow <= this.mapRows - 1 && c + this.camCol >= 0 && c + this.camCol <= this.mapCols - 1)
	                               {
	                                  int tileInt = 0;

	                                  if (l == 0)
	                                  {
	                                     // Each layer byte minus one gives the atlas index, with
	                                     // -1 meaning empty, so empty cells leave the black fill
	                                     // visible.
	                                     tileInt = (this.tiles[r + this.camRow][c + this.camCol] & 0xff) - 1;
	                                  }
	                                  else if (l == 1)
	                                  {
	                                     tileInt = (this.tiles[r + this.camRow][c + this.camCol] >> 8 & 0xff) - 1;
	                                  }
	                                  else if (l == 2)
	                                  {
	                                     tileInt = (this.tiles[r + this.camRow][c + this.camCol] >> 16 & 0xff) - 1;
	                                  }
	                                  
	                                  if (tileInt != -1)
	                                  {
	                                     short tileX = this.tileSprites[tileInt].srcX;
	                                     short tileY = this.tileSprites[tileInt].srcY;
	                                     	                                     
	                                     // Clips to the destination cell and draws the whole atlas
	                                     // shifted by -srcX, -srcY, so only the chosen tile's
	                                     // pixels land in the cell. Every tile draw in this class
	                                     // uses this clip-and-offset method.
	                                     this.frontGraphics.setClip(c * this.tileWidth + this.padX, r * this.tileHeight - this.extraY + this.padY, this.tileWidth, this.tileHeight);
	                                     this.frontGraphics.drawImage(this.mapImage, c * this.tileWidth - tileX + this.padX,
	                                           r * this.tileHeight - this.extraY - tileY + this.padY, Graphics.LEFT | Graphics.TOP);
	                                  }
	                               }
	                            }
	                         }
	                      }
	                   }
	                   
	                   // Adds the player's offset inside its tile: 8 pixels across, half of a
	                   // 16-pixel tile, and 14 down.
	                   this.marginX += 8;
	                   this.marginY += 14;
	                   
	                   if (this.bufferMode == 1)
	                   {
	                      // Mode 1 draws all three layers into its single buffer here; paint
	                      // repeats this on every frame.
	                      drawTileLayers(this.frontGraphics);
	                   }
	                }
	                catch (Exception e)
	                {
	                   // Construction failures are printed and swallowed, so the object can be
	                   // returned only partly set up.
	                   e.printStackTrace();
	                }
	             }	             	             	             	          
	             
	             /**
	              * In mode 2, clears the target view, draws arrow and animated objects into the
	              * front buffer (which also advances their frames), and copies the buffer to (0,
	              * 0). The clip set here is one tile smaller than the buffer, so the extra column
	              * and row stay hidden.
	              */
	             public final void paint(Graphics g)
	             {
	                if (this.bufferMode == 2)
	                {
	                   g.setColor(0);
	                   g.fillRect(0, 0, this.viewWidth, this.viewHeight);
	                   g.setClip(0, 0, this.viewWidth, this.viewHeight);
	                   
	                   // Objects are drawn into the persistent buffer rather than onto g, so each
	                   // frame overwrites the previous one in place. drawObjects also redraws the
	                   // cell's stored layers, so the overwritten cell stays complete.
	                   drawObjects(this.frontGraphics, false);
	                   
	                   g.drawImage(this.frontBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	                }
	                else if (this.bufferMode == 1)
	                {
	                   // Mode 1 clears and fully redraws the single buffer on each paint.
	                   this.frontGraphics.setColor(0);
	                   this.frontGraphics.setClip(0, 0, this.viewWidth + this.tileWidth, this.viewHeight + this.tileHeight);	                   
	                   this.frontGraphics.fillRect(0, 0, this.viewWidth + this.tileWidth, this.viewHeight);	                   
	                   
	                   drawTileLayers(this.frontGraphics);

	                   g.drawImage(this.frontBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	                }	                   
	                else
	                {
	                   // Other modes draw the tile layers straight onto g, with no buffer.
	                   drawTileLayers(g);
	                }
	             }
	             
	             /**
	              * Serves two passes. With topLevel false, it draws every arrow or animated object
	              * inside the visible cell range, then advances the animation of every animated
	              * object, visible or not. With topLevel true, it draws every object whose layer
	              * is 2 with no range test and leaves animation alone. It ends by resetting the
	              * clip to the full screen size.
	              */
	             private void drawObjects(Graphics g, boolean topLevel)
	             {
	                // The range starts one cell before the first visible cell. Java's division
	                // truncates toward zero, so pixelY 0 gives (0 - 16) / 16 = -1, which the clamp
	                // below turns into 0. Example: pixelY 208 covers rows 12 up to, but excluding,
	                // 12 + 20 + 2 = 34, capped at the map height.
	                int tileStartY = (this.pixelY - this.tileHeight) / this.tileHeight;	                
	                int tileStartX = (this.pixelX - this.tileWidth) / this.tileWidth; 
	                
	                int lastRow = this.viewHeight / this.tileHeight + 2 + tileStartY;
				    int lastCol = this.viewWidth / this.tileWidth + 2 + tileStartX;	   
				    
				    // Upper bounds are exclusive, so clamping them to the array length still
				    // covers the last row and column.
				    if (lastRow >= this.tiles.length)
				    {
				       lastRow = this.tiles.length;
				    }
				    
				    if (lastCol >= this.tiles[0].length)
				    {
				       lastCol = this.tiles[0].length;
				    }
				    
				    if (tileStartY < 0)
				    {
				       tileStartY = 0;
				    }
				    
				    if (tileStartX < 0)
				    {
				       tileStartX = 0;
				    }	                   
	                   
				    if (this.mapObjects != null)
				    {
				       for (int i = 0; i < this.mapObjects.length; i++)
				       {
				          // && binds tighter than ||, so the range test applies only to the second
				          // alternative, the non-top pass.
				          if ((topLevel && this.mapObjects[i].layer == 2) || (this.mapObjects[i].arrow || this.mapObjects[i].animated) && !topLevel &&
			                   this.mapObjects[i].col >= tileStartX && this.mapObjects[i].col < lastCol && this.mapObjects[i].row >= tileStartY && this.mapObjects[i].row < lastRow)
			             {
			                if (this.mapObjects[i].arrow)
			                {
			                   // The arrow is drawn 8 pixels above its cell. extraY is subtracted
			                   // from the draw position except when the camera sits exactly at the
			                   // bottom limit.
			                   short y = this.extraY;
			                   
							   if (this.pixelY == this.mapRows * this.tileHeight - this.viewHeight)
							   {
								   y = 0;
							   }
							   
							   // The clip shows a quarter of the arrow image, and the draw
							   // position moves left by frame quarters, so frames 0 to 3 choose
							   // the strip that shows.
							   g.setClip(this.mapObjects[i].col * this.tileWidth - this.pixelX + this.padX, this.mapObjects[i].row * this.tileHeight - this.pixelY + this.padY - 8, ImageCache.getImage(this.arrowPath).getWidth() / 4, ImageCache.getImage(this.arrowPath).getHeight());
			                   g.drawImage(ImageCache.getImage(this.arrowPath), this.mapObjects[i].col * this.tileWidth + this.padX - this.pixelX - ImageCache.getImage(this.arrowPath).getWidth() / 4 * this.mapObjects[i].frame, this.mapObjects[i].row * this.tileHeight + this.padY - 8 - this.pixelY - y, Graphics.LEFT | Graphics.TOP);
			                }
			                else
			                {
			                   // tile holds the object's atlas tile, or, for animated objects, the
			                   // base offset into animFrames.
			                   int tileInt = 0;
			                   int aTileInt = 0;
			                   
			                   tileInt = this.mapObjects[i].tile;
			                   
			                   if (this.mapObjects[i].animated)			                   
			                   {			                      
			                      // Animated objects look up their frame: tile 12 with frame 2
			                      // draws animFrames[14].
			                      tileInt = this.animFrames[this.mapObjects[i].tile + this.mapObjects[i].frame];
			                   }

			                   // The object's layer decides where the animated tile sits among the
			                   // cell's stored layers. On layer 0 it is drawn first with layers 1
			                   // and 2 over it. On layer 1 it goes under layer 2 only. On layer 2,
			                   // layers 0 and 1 are drawn first and it ends on top.
			                   if (this.mapObjects[i].animated)
			                   {
			                      if (this.mapObjects[i].layer == 0)
			                      {
			                         drawTileAt(g, tileInt, this.mapObjects[i].col, this.mapObjects[i].row);
			                         
			                         // Stored layers come from the cell under the object, read
			                         // from tiles at the object's row and column.
			                         if ((aTileInt = (this.tiles[this.mapObjects[i].row][this.mapObjects[i].col] >> 8 & 0xff) - 1) >= 0)
			                         {
			                            drawTileAt(g, aTileInt, this.mapObjects[i].col, this.mapObjects[i].row);	                            
			                         }
			                         
			                         if ((aTileInt = (this.tiles[this.mapObjects[i].row][this.mapObjects[i].col] >> 16 & 0xff) - 1) >= 0)
			                         {
			                            drawTileAt(g, aTileInt, this.mapObjects[i].col, this.mapObjects[i].row);
			                         }
			                      }
			                      else if (this.mapObjects[i].layer == 1)
			                      {
			                         drawTileAt(g, tileInt, this.mapObjects[i].col, this.mapObjects[i].row);
			                         
			                         if ((aTileInt = (this.tiles[this.mapObjects[i].row][this.mapObjects[i].col] >> 16 & 0xff) - 1) >= 0)
			                         {
			                            drawTileAt(g, aTileInt, this.mapObjects[i].col, this.mapObjects[i].row);
			                         }
			                      }
			                      else if (this.mapObjects[i].layer == 2)
			                      {
			                         if ((aTileInt = (this.tiles[this.mapObjects[i].row][this.mapObjects[i].col] & 0xff) - 1) >= 0)
			                         {
			                            drawTileAt(g, aTileInt, this.mapObjects[i].col, this.mapObjects[i].row);
			                         }
			                         
			                         if ((aTileInt = (this.tiles[this.mapObjects[i].row][this.mapObjects[i].col] >> 8 & 0xff) - 1) >= 0)
			                         {
			                            drawTileAt(g, aTileInt, this.mapObjects[i].col, this.mapObjects[i].row);	                            
			                         }
			                         
			                         drawTileAt(g, tileInt, this.mapObjects[i].col, this.mapObjects[i].row);
			                      }
			                   }
			                   else
			                   {
			                      // A non-animated, non-arrow object reaches this branch only in
			                      // the top-level pass; it is drawn as its stored tile.
			                      drawTileAt(g, tileInt, this.mapObjects[i].col, this.mapObjects[i].row);
			                   }
			                }
			             }
				          
				          // The frame timer alternates when it starts at 0: one paint increments
				          // it, and the next advances the frame and resets it, so each frame lasts
				          // two paints. With lastFrame 3 the frames run 0, 1, 2, 3, 0.
				          if (this.mapObjects[i].animated && !topLevel)
				          {
		                     if (this.mapObjects[i].frameTimer > 0)
		                     {
						        this.mapObjects[i].frame++;
						            
						        if (this.mapObjects[i].frame > this.mapObjects[i].lastFrame)
						        {
						           this.mapObjects[i].frame = 0;
						        }
						            
						        this.mapObjects[i].frameTimer = 0;
		                     }
						         else
						         {
						            this.mapObjects[i].frameTimer++;
	                         }

				             }
					      }
				    }
					   
					// Restores a full-screen clip, since each draw above narrowed it to one tile
					// or arrow strip.
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	             }
	             
	             /**
	              * Draws atlas tile `tile` at map cell (x, y), converted to view pixels through
	              * pixelX, pixelY and the pads, with the same extraY rule as the arrow.
	              */
	             private void drawTileAt(Graphics g, int tile, int x, int y)
	             {
	                short tileX = this.tileSprites[tile].srcX;
	                short tileY = this.tileSprites[tile].srcY;
	                short yy = this.extraY;
	                
					// At exactly the bottom camera limit, no extraY correction is applied.
					if (this.pixelY == this.mapRows * this.tileHeight - this.viewHeight)
					{
						yy = 0;
					}
					
					g.setClip(x * this.tileWidth - this.pixelX + this.padX, y * this.tileHeight - this.pixelY + this.padY - yy, this.tileWidth, this.tileHeight);		                   
					g.drawImage(this.mapImage, x * this.tileWidth + this.padX - this.pixelX - tileX, y * this.tileHeight + this.padY - this.pixelY - yy - tileY, Graphics.LEFT | Graphics.TOP);
	             }
	             
	             /**
	              * Redraws all three layers over the visible range, starting one cell before it
	              * and ending one cell past it. It finishes each layer before the next, so a lower
	              * layer of a neighbouring cell never covers an upper one.
	              */
	             private void drawTileLayers(Graphics g)
	             {
	                int tileStartY = (this.pixelY - this.tileWidth) / this.tileHeight;
	                int tileStartX = (this.pixelX - this.tileHeight) / this.tileWidth; 
	                
	                int lastRow = this.viewHeight / this.tileHeight + 3 + tileStartY;
				    int lastCol = this.viewWidth / this.tileWidth + 3 + tileStartX;	   
				    
				    if (lastRow >= this.tiles.length)
				    {
				       lastRow = this.tiles.length;
				    }
				    
				    if (lastCol >= this.tiles[0].length)
				    {
				       lastCol = this.tiles[0].length;
				    }
				    
				    if (tileStartY < 0)
				    {
				       tileStartY = 0;
				    }
				    
				    if (tileStartX < 0)
				    {
				       tileStartX = 0;
				    }
				    					   
				    for (int l = 0; l < 3; l++)
                    {                       
				       for (int r = tileStartY; r < lastRow; r++)
                       {
                          for (int c = tileStartX; c < lastCol; c++)
                          {
                             int tileInt = 0;

                             if (l == 0)
                             {
                                tileInt = (this.tiles[r][c] & 0xff) - 1;
                             }
                             else if (l == 1)
                             {
                                tileInt = (this.tiles[r][c] >> 8 & 0xff) - 1;
                             }
                             else if (l == 2)
                             {
                                tileInt = (this.tiles[r][c] >> 16 & 0xff) - 1;
                             }
                             
                             // Empty cells (-1) draw nothing, so whatever is already in the target
                             // stays visible there.
                             if (tileInt != -1)
                             {
                                short tileX = this.tileSprites[tileInt].srcX;
                                short tileY = this.tileSprites[tileInt].srcY;
                                
                                short y = this.extraY;
								   
								if (this.pixelY == this.mapRows * this.tileHeight - this.viewHeight)
								{
								   y = 0;
								}
								   
								g.setClip(c * this.tileWidth - this.pixelX + this.padX, r * this.tileHeight - this.pixelY + this.padY - y, this.tileWidth, this.tileHeight);		                   
								g.drawImage(this.mapImage, c * this.tileWidth + this.padX - this.pixelX - tileX, r * this.tileHeight + this.padY - this.pixelY - y - tileY, Graphics.LEFT | Graphics.TOP);
							 }
                          }
                       }
				    }
	             }
	             
	             /**
	              * Second pass for objects whose layer is 2: draws them onto g in view
	              * coordinates, with no visibility test and without advancing animation.
	              */
	             public final void paintTopObjects(Graphics g)
	             {
	                drawObjects(g, true);
	             }	             
	             
	             public final int getPlayerRow()
	             {
	                // Cell under the player's reference point: a player at map y 94 is in row 94 /
	                // 16 = 5.
	                return getPlayerY() / this.tileHeight;
	             }
	             
	             public final int getPlayerCol()
	             {
	                return getPlayerX() / this.tileWidth;
	             }
	             
	             private int getPlayerX()
	             {	                
	                // Screen margin plus camera offset gives the player's map pixel, for example
	                // 120 + 208 = 328, which is column 20.
	                return this.marginX + this.pixelX;
	             }
	             
	             private int getPlayerY()
	             {	                
	                return this.marginY + this.pixelY;
	             }	             

	             /** Czy w radiusie nie ma obstruckji? */
	             public final boolean isPathFree(int fx, int fy, int tx, int ty, byte dir)
	             {
	                int t = 0;
	                
	                // Direction codes: 0 tests column tx + 1 and 1 tests column tx - 1 (both on
	                // row fy); 2 tests row ty - 1 and 3 tests row ty + 1 (both in column fx). The
	                // test runs only once fx or fy has reached the neighbouring cell; otherwise
	                // the switch breaks and the method returns true. Example: dir 0 with fx 5 and
	                // tx 5 returns true at once, while fx 6 and tx 5 tests cell (6, fy).
	                switch (dir)
	                {
	                   case 0:
	                   {
	                      if (fx < tx + 1)
	                      {
	                         break;
	                      }
	                      
	                      // The column is bounds-checked before tiles is read; fy itself must
	                      // already be a valid row.
	                      if (tx + 1 > this.mapCols - 1)
	                      {
	                         return false;
	                      }
	                      
	                      // An active actor blocks the step just like a collision row.
	                      if (findCollision(tx + 1, fy) != -1 || findActor(tx + 1, fy) != -1)
	                      {	                      
	                         return false;
	                      }	                      
	                      
	                      // A cell of type 1 blocks the step in every direction.
	                      if ((t = this.tiles[fy][tx + 1] >> 24) == 1)
	                      {
	                         return false;
	                      }
	                      
	                      return true;
	                   }

	                   case 1:
	                   {
	                      if (fx > tx - 1)
	                      {
	                         break;
	                      }
	                      
	                      if (tx - 1 < 0)
	                      {
	                         return false;
	                      }	                      
	                      
	                      if (findCollision(tx - 1, fy) != -1 || findActor(tx - 1, fy) != -1)
	                      {	                      
	                         return false;
	                      }
	                      
	                      if ((t = this.tiles[fy][tx - 1] >> 24) == 1)
	                      {
	                         return false;
	                      }
	                      
	                      return true;
	                   }
	                   
	                   case 2:
	                   {
	                      if (fy > ty - 1)
	                      {
	                         break;
	                      }
	                      
	                      if (ty - 1 < 0)
	                      {
	                         return false;
	                      }	                      
	                      
	                      if (findCollision(fx, ty - 1) != -1 || findActor(fx, ty - 1) != -1)
	                      {
	                         return false;
	                      }
	                      
	                      if ((t = this.tiles[ty - 1][fx] >> 24) == 1)
	                      {
	                         return false;
	                      }
	                      	                      
	                      return true;
	                   }
	                   
	                   case 3:
	                   {
	                      if (fy < ty + 1)
	                      {
	                         break;
	                      } 
	                      
	                      if (ty + 1 > this.mapRows - 1)
	                      {
	                         return false;
	                      }	                      	                      
	                         
	                      if (findCollision(fx, ty + 1) != -1 || findActor(fx, ty + 1) != -1)
	                      {
	                         return false;
	                      }

	                      if ((t = this.tiles[ty + 1][fx] >> 24) == 1)
	                      {
	                         return false;
	                      }	                      
	                      
	                      return true;
	                   }

	                   default:
	                   {
	                      break;
	                   }
	                }
	                
	                return true;
	             }
	             
	             /** Czy w radiusie nie ma obstruckji, kalkuluje lokalnie */
	             private boolean canPlayerMove(byte dir)
	             {
	                // Uses the same direction codes as isPathFree, but for the player at marginX +
	                // pixelX, marginY + pixelY. Each case first projects the player's leading
	                // edge. If that edge stays inside the current cell, the move is allowed.
	                // Otherwise the neighbouring cell must be on the map and free of collision
	                // rows, active actors and type-1 tiles, as must one diagonal neighbour,
	                // depending on the offset inside the tile.
	                switch (dir)
	                {
	                   case 0:
	                   {
	                      // The right edge is x + actorMargin + 7: x 88 (column 5) gives 99 / 16 =
	                      // 6, so column 6 is tested, while x 80 gives 91 / 16 = 5 and the move is
	                      // free.
	                      if ((this.marginX + this.pixelX + this.actorMargin + 7) / this.tileWidth < getPlayerCol() + 1)
	                      {
	                         break;
	                      }
	                      
	                      if (getPlayerCol() + 1 > this.mapCols - 1)
	                      {
	                         return false;
	                      }
	                      
	                      // isBlockingTile treats off-map cells such as row -1 as not blocking, so
	                      // the diagonal tests below need no extra bounds check.
	                      if (findCollision(getPlayerCol() + 1, getPlayerRow()) != -1 || findActor(getPlayerCol() + 1, getPlayerRow()) != -1 || isBlockingTile(getPlayerCol() + 1, getPlayerRow()))
	                      {
	                         return false;
	                      }	                      
	                      
	                      // A y offset below 12 within the tile also tests the cell up and to the
	                      // right; the starting offset of 14 does not.
	                      if (getPlayerY() % 16 < 12)
	                      {
	                         if (findCollision(getPlayerCol() + 1, getPlayerRow() - 1) != -1 || findActor(getPlayerCol() + 1, getPlayerRow() - 1) != -1 || isBlockingTile(getPlayerCol() + 1, getPlayerRow() - 1))
	                         {
	                            return false;	                         
	                         }	                         
	                      }	                      
	                      
	                      return true;
	                   }

	                   case 1:
	                   {
	                      // The left edge is x - actorMargin - 7: x 88 gives 77 / 16 = 4, which is
	                      // not greater than 4, so column 4 is tested, while x 95 gives 84 / 16 =
	                      // 5 and the move is free. The diagonal test below uses a threshold of 10
	                      // instead of 12.
	                      if ((this.marginX + this.pixelX - this.actorMargin - 7) / this.tileWidth > getPlayerCol() - 1)
	                      {
	                         break;
	                      }
	                      
	                      if (getPlayerCol() - 1 < 0)
	                      {
	                         return false;
	                      }	                      
	                      
	                      if (findCollision(getPlayerCol() - 1, getPlayerRow()) != -1 || findActor(getPlayerCol() - 1, getPlayerRow()) != -1 || isBlockingTile(getPlayerCol() - 1, getPlayerRow()))
	                      {
	                         return false;
	                      }
	                      
	                      if (getPlayerY() % 16 < 10)
	                      {
	                         if (findCollision(getPlayerCol() - 1, getPlayerRow() - 1) != -1 || findActor(getPlayerCol() - 1, getPlayerRow() - 1) != -1 || isBlockingTile(getPlayerCol() - 1, getPlayerRow() - 1))
	                         {
	                            return false;	                         
	                         }	                         
	                      }	                      
	                      
	                      return true;
	                   }
	                   
	                   case 2:
	                   {
	                      // The upward edge is y - 16: y 94 (row 5) gives 78 / 16 = 4, so row 4 is
	                      // tested, while y 100 gives 84 / 16 = 5 and the move is free.
	                      if ((this.marginY + this.pixelY - 16) / this.tileHeight > getPlayerRow() - 1)
	                      {	                      
	                         break;
	                      }
	                      
	                      if (getPlayerRow() - 1 < 0)
	                      {
	                         return false;
	                      }	                      
	                      
	                      if (findCollision(getPlayerCol(), getPlayerRow() - 1) != -1 || findActor(getPlayerCol(), getPlayerRow() - 1) != -1 || isBlockingTile(getPlayerCol(), getPlayerRow() - 1))
	                      {                     
	                         return false;
	                      }
	                      
	                      // A horizontal offset below 8 also tests the cell up-left, and one above
	                      // 8 the cell up-right. Exactly 8, the starting offset, tests only the
	                      // cell straight above.
	                      if (getPlayerX() % 16 < 8)
	                      {
	                         if (findCollision(getPlayerCol() - 1, getPlayerRow() - 1) != -1 || findActor(getPlayerCol() - 1, getPlayerRow() - 1) != -1 || isBlockingTile(getPlayerCol() - 1, getPlayerRow() - 1))
	                         {
	                            return false;
	                         }
	                      }
	                      else if (getPlayerX() % 16 > 8)
	                      {
	                         if (findCollision(getPlayerCol() + 1, getPlayerRow() - 1) != -1 || findActor(getPlayerCol() + 1, getPlayerRow() - 1) != -1 || isBlockingTile(getPlayerCol() + 1, getPlayerRow() - 1))
	                         {
	                            return false;	                            
	                         }
	                      }	                      
	                      
	                      return true;
	                   }
	                   
	                   case 3:
	                   {
	                      // The downward edge is y + actorMargin: y 94 gives 98 / 16 = 6, so row 6
	                      // is tested, while y 90 gives 94 / 16 = 5 and the move is free.
	                      if ((this.marginY + this.pixelY + this.actorMargin) / this.tileHeight < getPlayerRow() + 1)
	                      {
	                         break;
	                      } 
	                      
	                      if (getPlayerRow() + 1 > this.mapRows - 1)
	                      {
	                         return false;
	                      }	
	                      
	                      if (findCollision(getPlayerCol(), getPlayerRow() + 1) != -1 || findActor(getPlayerCol(), getPlayerRow() + 1) != -1 || isBlockingTile(getPlayerCol(), getPlayerRow() + 1))
	                      {
	                         return false;
	                      }                      
	                      
	                      // Same left and right diagonal rule as moving up, applied to the row
	                      // below.
	                      if (getPlayerX() % 16 < 8)
	                      {
	                         if (findCollision(getPlayerCol() - 1, getPlayerRow() + 1) != -1 || findActor(getPlayerCol() - 1, getPlayerRow() + 1) != -1 || isBlockingTile(getPlayerCol() - 1, getPlayerRow() + 1))
	                         {
	                            return false;
	                         }
	                      }
	                      else if (getPlayerX() % 16 > 8)
	                      {
	                         if (findCollision(getPlayerCol() + 1, getPlayerRow() + 1) != -1 || findActor(getPlayerCol() + 1, getPlayerRow() + 1) != -1 || isBlockingTile(getPlayerCol() + 1, getPlayerRow() + 1))
	                         {
	                            return false;	                            
	                         }
	                      }                      
	                      
	                      return true;
	                   }

	                   default:
	                   {
	                      break;
	                   }
	                }
	                
	                return true;
	             }
	             
	             /**
	              * Cells outside the map count as not blocking, so callers do their own bounds
	              * checks. Only a type byte of 1 blocks.
	              */
	             private boolean isBlockingTile(int col, int row)
	             {
	                int tile = 0;
	                
	                if (col < 0 || row < 0 || row >= this.tiles.length || col >= this.tiles[row].length)
	                {
	                   return false;
	                }
	                
	                if ((tile = this.tiles[row][col] >> 24) == 1)
	                {
	                   return true;
	                }
	                
	                return false;
	             }
	             
	             /**
	              * Linear scan that returns the index of the first collision row with row[0] == 0
	              * at (col, row), or -1. A null table means no collisions.
	              */
	             public final int findCollision(int col, int row)
	             {	                
	                if (this.collisions != null)
                    {
                       for (int i = 0; i < this.collisions.length; i++)
                       {
                          if (this.collisions[i][0] == 0 && this.collisions[i][2] == col && this.collisions[i][3] == row)
                          {
                             return i;
                          }
                       }
                    }
	                
	                return -1;
	             }
	                   
	             /**
	              * Returns the index of the first active actor whose getScreenX(false) and
	              * getScreenY(false) equal col and row, or -1. It scans the whole actor array on
	              * every movement check that reaches it.
	              */
	             public final int findActor(int col, int row)
	             {	                
	                if (this.actors != null)
	                {
	                   for (int i = 0; i < this.actors.length; i++)	                   
	                   {
	                      if (this.actors[i].active && this.actors[i].getScreenX(false) == col && this.actors[i].getScreenY(false) == row)
	                      {
	                         return i;
	                      }
	                   }
	                }
	                
	                return -1;
	             }
	             
	             /** Scroll mapy */
	             public final void handleKey(int keyCode)
	             {
	                // Maps a key code to a scroll direction: both codes in a case share one
	                // direction, and every step is actorMargin pixels (4 by default). Any other
	                // code does nothing.
	                switch (keyCode)
	                {
	                   case 32:
	                   case 524288:
	                   {
	                      scroll((byte) 0, this.actorMargin);
	                      break;
	                   }	                   

	                   case 8:
	                   case 262144:
	                   {
	                      scroll((byte) 1, this.actorMargin);
	                      break;
	                   }
	                   
	                   case 2:
	                   case 65536:
	                   {
	                      scroll((byte) 2, this.actorMargin);
	                      break;
	                   }
	                   
	                   case 128:
	                   case 131072:
	                   {
	                      scroll((byte) 3, this.actorMargin);
	                      break;
	                   }

	                   default:
	                   {
	                      break;
	                   }
	                }
	             }
	             
	             /** Scroll okna */
	             public final void scroll(byte dir, int s)
	             {	                
	                // Moves the player s pixels in dir if canPlayerMove allows it. Inside the
	                // current limits only the screen margin changes. At a limit the margin is
	                // pinned and the camera offset moves instead, and scrollX or scrollY records
	                // the buffer shift. In mode 2 it then shifts the buffered picture and draws
	                // the newly exposed column or row.
	                switch (dir)
	                {	                   
	                   case 0:
	                   {
	                      if (canPlayerMove((byte) 0))
	                      {
							  // At the right camera limit, or on a map no wider than the view, the
							  // right limit grows to the view width so the player can walk to the
							  // screen edge.
							  if (this.pixelX >= this.mapCols * this.tileWidth - this.viewWidth || this.mapCols * this.tileWidth <= this.viewWidth)
							  {
								 this.rightLimit = this.viewWidth;
							  }							  
						                      
							  // Example with the defaults: rightLimit 128 pins marginX at 120,
							  // exactly where the constructor's middle case leaves the player, so
							  // the camera scrolls from the first step. leftLimit is reset to 96,
							  // so after turning left the player walks from 120 down to 104 before
							  // the camera follows.
							  if (this.marginX >= this.rightLimit - this.tileWidth / 2)
							  {
								 this.marginX = this.rightLimit - this.tileWidth / 2;
								 this.leftLimit = this.minLeft;								 
								 
								 // The camera moves only while it has room; otherwise the pinned
								 // margin keeps the player in place for this step.
								 if (this.pixelX < this.mapCols * this.tileWidth - this.viewWidth)
								 {
									this.scrollX -= s;
									this.pixelX += s;
								 }	                                     
							  }
							  else
							  {
							     this.marginX += s;	                                     
							  }
										          
							  // Clamps the overshoot of a final step when the scrollable width is
							  // not a multiple of s.
							  if (this.pixelX >= this.mapCols * this.tileWidth - this.viewWidth && this.mapCols * this.tileWidth >= this.viewWidth)
							  {
								 this.pixelX = this.mapCols * this.tileWidth - this.viewWidth;
							  } 
	                      }
	                      break;
	                   }
	                   
	                   case 1:
	                   {
	                      if (canPlayerMove((byte) 1))
	                      {
							  // At the left map edge the left limit drops to 0, so the player can
							  // walk to the screen edge.
							  if (this.pixelX <= 0)
							  {
								 this.leftLimit = 0;									 
							  }	                                                     
							  
							  if (this.marginX <= this.leftLimit + this.tileWidth / 2)
							  {
								 this.marginX = this.leftLimit + this.tileWidth / 2;
								 this.rightLimit = this.maxLeft;									 
								 
								 if (this.pixelX > 0)
								 {
									this.scrollX += s;
									this.pixelX -= s;
								 }	                                        
							  }
							  else
							  {
							     this.marginX -= s;	                                     
							  }
							  
							  // Keeps the camera from going left of the map.
							  if (this.pixelX <= 0)
							  {
								 this.pixelX = 0;
							  }	                                  
	                      }
	                      break;
	                   }
	                   
	                   case 2:
	                   {
	                      if (canPlayerMove((byte) 2))
	                      {
							  if (this.pixelY <= 0)
							  {
								 this.topLimit = 0;									 
							  }							  
							  
							  
							  // With the defaults topLimit 144 pins marginY at 152. From the
							  // constructor's 174 the player walks up in 4-pixel steps to 150, and
							  // the next step pins it at 152 and moves the camera.
							  if (this.marginY <= this.topLimit + this.tileHeight / 2)
							  {
								 this.marginY = this.topLimit + this.tileHeight / 2;
								 this.bottomLimit = this.maxTop;									 
								 
								 // The camera moves up while pixelY - extraY is positive. A
								 // pending extraY is consumed first, as a single step of that
								 // size, and then reset.
								 if (this.pixelY - this.extraY > 0)
								 {                                    
									if (this.extraY != 0)
									{
									   this.scrollY += s - this.extraY;
									   this.pixelY -= this.extraY;
									   this.extraY = 0;
									}
									else
									{
									   this.scrollY += s;
									   this.pixelY -= s;
									}
									
									// Clamps an overshoot and corrects the buffer shift by it:
									// pixelY 2 with s 4 gives pixelY -2, then scrollY 4 - 2 = 2
									// and pixelY 0, so the buffer moves only the 2 pixels the
									// camera did.
									if (this.pixelY - this.extraY <= 0)
									{
									   if (this.pixelY - this.extraY < 0)
									   {
									      this.scrollY += (short) (this.pixelY - this.extraY);
									   }
									   
									   this.extraY = 0;
									   this.pixelY = 0;
									}	                                        
								 }
							  }
							  else
							  {
							     this.marginY -= s;	                                     
							  }
	                      }
	                      break;
	                   }
	                   
	                   case 3:
	                   {
	                      if (canPlayerMove((byte) 3))
	                      { 	                         
							  // At the bottom camera limit, or on a map shorter than the view, the
							  // bottom limit grows to the view height.
							  if (this.pixelY == this.mapRows * this.tileHeight - this.viewHeight || this.mapRows * this.tileHeight < this.viewHeight)
							  {
								 this.bottomLimit = this.viewHeight;								 
							  }	                                                     
							  
							  // With the defaults bottomLimit 176 pins marginY at 168, and the
							  // constructor's 174 already exceeds that, so the first step down
							  // pins the margin and moves the camera.
							  if (this.marginY >= this.bottomLimit - this.tileHeight / 2)
							  {                                     
								 this.marginY = this.bottomLimit - this.tileHeight / 2;                                     
								 this.topLimit = this.minTop;                                     
								 
								 if (this.pixelY < this.mapRows * this.tileHeight - this.viewHeight)
								 {
									this.scrollY -= s;
									this.pixelY += s;
									
									// Caps the camera at the bottom map edge.
									if (this.pixelY > this.mapRows * this.tileHeight - this.viewHeight && this.mapRows * this.tileHeight >= this.viewHeight)
									{
									   this.pixelY = this.mapRows * this.tileHeight - this.viewHeight;
									}
								 }                                     
							  }
							  else
							  {
							     this.marginY += s;
							  }
	                      }
	                      break;
	                   }

	                   default:
	                   {
	                      break;
	                   }
	                }
	                
	                // Mode 2 patch: clears the back buffer, copies the front buffer into it
	                // shifted by scrollX and scrollY, draws layers 0 and 1 of the strip the shift
	                // uncovered, then copies the back buffer over the front one. Only one branch
	                // of the chain runs, and at most one shift is non-zero, because each call
	                // zeroes the one it used.
	                if (this.bufferMode == 2)
	                {
	                   this.backGraphics.setColor(0);
	                   this.backGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
	                	                   
	                   this.backGraphics.drawImage(this.frontBuffer, this.scrollX, this.scrollY, Graphics.LEFT | Graphics.TOP);
	                   
	                   int tile = 0;
	                   
	                   // Dorysowanie odsłoniętej kolumny lub wiersza kafli
	                   if (this.scrollX < 0)
	                   {
	                      // Camera moved right: the new column is the one just past the view,
	                      // pixelX / 16 + 15, drawn at x 16 * 15 - pixelX % 16. pixelX 212 gives
	                      // column 28 at x 236, which matches 28 * 16 - 212.
	                      short tileStartY = (short) Math.max(0, this.pixelY / this.tileHeight);
	                      short tileStartX = (short) Math.min(this.mapCols - 1, this.pixelX / this.tileWidth + this.viewCols);
	                      // j runs inclusively to min(mapRows, viewRows), so the partial extra row
	                      // is covered, and rows past the map are skipped.
	                      short objRenders = (short) Math.min(this.mapRows, this.viewRows);
	                      
	                      for (int l = 0; l < 2; l++)
	                      {
	                         for (int j = 0; j <= objRenders; j++)
	                         {
	                            if (j + tileStartY < this.mapRows)
	                            {
	                               int tileInt = 0;
	                               
	                               if (l == 0)
	                               {
	                                  tileInt = (this.tiles[j + tileStartY][tileStartX] & 0xff) - 1;
	                               }
	                               else if (l == 1)
	                               {
	                                  tileInt = (this.tiles[j + tileStartY][tileStartX] >> 8 & 0xff) - 1;  
	                               }
	                               else if (l == 2)
	                               {
	                                  tileInt = (this.tiles[j + tileStartY][tileStartX] >> 16 & 0xff) - 1;  
	                               }
	                               
	                               if (j + tileStartY < this.mapRows)
	                               {
	                                  tile = tileInt;
	                                  
	                                  if (tileInt != -1)
	                                  {
	                                     short tileX = this.tileSprites[tile].srcX;
	                                     short tileY = this.tileSprites[tile].srcY;
	                                     
	                                     this.backGraphics.setClip(this.tileWidth * this.viewCols - this.pixelX % this.tileWidth + this.padX, j * this.tileHeight - this.pixelY % this.tileHeight + this.padY, this.tileWidth, this.tileHeight);
	                                     this.backGraphics.drawImage(this.mapImage, this.tileWidth * this.viewCols - this.pixelX % this.tileWidth - tileX + this.padX, j * this.tileHeight - this.pixelY % this.tileHeight + this.padY - tileY, Graphics.LEFT | Graphics.TOP);	                            
	                                  }
	                                  else if (tile == -1 && l == 0)
	                                  {
	                                     this.backGraphics.setClip(this.tileWidth * this.viewCols - this.pixelX % this.tileWidth + this.padX, j * this.tileHeight - this.pixelY % this.tileHeight + this.padY, this.tileWidth, this.tileHeight);
	                                     this.backGraphics.fillRect(this.tileWidth * this.viewCols - this.pixelX % this.tileWidth + this.padX, j * this.tileHeight - this.pixelY % this.tileHeight + this.padY, this.tileWidth, this.tileHeight);
	                                  }	                                  
	                               }
	                            }
	                         }
	                      }
	                   }
	                   else if (this.scrollX > 0)
	                   {
	                      // Camera moved left: the new column is the first visible one, pixelX /
	                      // 16, drawn at x -pixelX % 16. pixelX 204 gives column 12 at x -12.
	                      short tileStartY = (short) Math.max(0, this.pixelY / this.tileHeight);
	                      short tileStartX = (short) Math.max(0, this.pixelX / this.tileWidth);
	                      short objRenders = (short) Math.min(this.mapRows, this.viewRows);
	                      
	                      for (int l = 0; l < 2; l++)
	                      {
	                         for (int j = 0; j <= objRenders; j++)
	                         {
	                            if (j + tileStartY < this.mapRows)
	                            {
	                               int tileInt = 0;
	                               
	                               if (l == 0)
	                               {
	                                  tileInt = (this.tiles[j + tileStartY][tileStartX] & 0xff) - 1;
	                               }
	                               else if (l == 1)
	                               {
	                                  tileInt = (this.tiles[j + tileStartY][tileStartX] >> 8 & 0xff) - 1;  
	                               }
	                               else if (l == 2)
	                               {
	                                  tileInt = (this.tiles[j + tileStartY][tileStartX] >> 16 & 0xff) - 1;  
	                               }
	                               
	                               if (j + tileStartY < this.mapRows)
	                               {
	                                  tile = tileInt;
	                                  
	                                  if (tileInt != -1)
	                                  {
	                                     short tileX = this.tileSprites[tile].srcX;
	                                     short tileY = this.tileSprites[tile].srcY;
	                                     
	                                     this.backGraphics.setClip(-this.pixelX % this.tileWidth + this.padX, j * this.tileHeight - this.pixelY % this.tileHeight + this.padY, this.tileWidth, this.tileHeight);
	                                     this.backGraphics.drawImage(this.mapImage, -this.pixelX % this.tileWidth - tileX + this.padX, j * this.tileHeight - this.pixelY % this.tileHeight + this.padY - tileY, Graphics.LEFT | Graphics.TOP);	                            
	                                  }	                                  
	                               }
	                            }
	                         }
	                      }
	                   }
	                   else if (this.scrollY < 0)
	                   {
	                      // Camera moved down: the new row is the one just past the view, pixelY /
	                      // 16 + 20, drawn at y 320 - pixelY % 16. Here tileStartX is the last
	                      // value of i (at most viewCols), and objRenders is the first map column,
	                      // pixelX / 16.
	                      short tileStartY = (short) Math.min(this.mapRows - 1, this.pixelY / this.tileHeight + this.viewRows);
	                      short tileStartX = (short) Math.min(this.mapCols - 1, this.viewCols);
	                      short objRenders = (short) Math.max(0, this.pixelX / this.tileWidth);
	                      
	                      for (int l = 0; l < 2; l++)
	                      {
	                         for (int i = 0; i <= tileStartX; i++)
	                         {
	                            if (i + objRenders < this.mapCols)
	                            {
	                               int tileInt = 0;
	                               
	                               if (l == 0)
	                               {
	                                  tileInt = (this.tiles[tileStartY][i + objRenders] & 0xff) - 1;
	                               }
	                               else if (l == 1)
	                               {
	                                  tileInt = (this.tiles[tileStartY][i + objRenders] >> 8 & 0xff) - 1;  
	                               }
	                               else if (l == 2)
	                               {
	                                  tileInt = (this.tiles[tileStartY][i + objRenders] >> 16 & 0xff) - 1;  
	                               } 

	                               if (i + objRenders < this.mapCols)
	                               {
	                                  tile = tileInt;
	                                  
	                                  if (tileInt != -1)
	                                  {
	                                     short tileX = this.tileSprites[tile].srcX;
	                                     short tileY = this.tileSprites[tile].srcY;
	                                     
	                                     this.backGraphics.setClip(i * this.tileWidth - this.pixelX % this.tileWidth + this.padX, this.viewRows * this.tileHeight - this.pixelY % this.tileHeight + this.padY, this.tileWidth, this.tileHeight);
	                                     this.backGraphics.drawImage(this.mapImage, i * this.tileWidth + this.padX - this.pixelX % this.tileWidth - tileX, this.viewRows * this.tileHeight + this.padY - this.pixelY % this.tileHeight - tileY, Graphics.LEFT | Graphics.TOP);
	                                  }	                                  
	                               }
	                            }
	                         }
	                      }
	                   }
	                   else if (this.scrollY > 0)
	                   {   
	                      // Camera moved up: the new row is the first visible one, pixelY / 16,
	                      // drawn at y -pixelY % 16, across the same columns as the downward case.
	                      short tileStartY = (short) Math.max(0, this.pixelY / this.tileHeight);
	                      short tileStartX = (short) Math.min(this.mapCols - 1, this.viewCols);
	                      short objRenders = (short) Math.max(0, this.pixelX / this.tileWidth);
	                      
	                      for (int l = 0; l < 2; l++)
	                      {
	                         for (int i = 0; i <= tileStartX; i++)
	                         {
	                            if (i + objRenders < this.mapCols)
	                            {
	                               int tileInt = 0;
	                               
	                               if (l == 0)
	                               {
	                                  tileInt = (this.tiles[tileStartY][i + objRenders] & 0xff) - 1;
	                               }
	                               else if (l == 1)
	                               {
	                                  tileInt = (this.tiles[tileStartY][i + objRenders] >> 8 & 0xff) - 1;  
	                               }	                               
	                               else if (l == 2)
	                               {
	                                  tileInt = (this.tiles[tileStartY][i + objRenders] >> 16 & 0xff) - 1;  
	                               } 

	                               if (i + objRenders < this.mapCols)
	                               {
	                                  tile = tileInt;
	                                  
	                                  if (tileInt != -1)
	                                  {
	                                     short tileX = this.tileSprites[tile].srcX;
	                                     short tileY = this.tileSprites[tile].srcY;
	                                     
	                                     this.backGraphics.setClip(i * this.tileWidth + this.padX - this.pixelX % this.tileWidth, -this.pixelY % this.tileHeight + this.padY, this.tileWidth, this.tileHeight);
	                                     this.backGraphics.drawImage(this.mapImage, i * this.tileWidth + this.padX - this.pixelX % this.tileWidth - tileX, -this.pixelY % this.tileHeight + this.padY - tileY, Graphics.LEFT | Graphics.TOP);
	                                  }	                                  
	                               }
	                            }
	                         }
	                      }
	                   }	   	                   	                   	                   

	                   // Restores the full clip on the back buffer, so the next call's clear and
	                   // copy are not limited to the last tile drawn.
	                   this.backGraphics.setClip(0, 0, this.viewWidth + this.tileWidth, this.viewHeight + this.tileHeight);

	                   this.frontGraphics.setColor(0);
	                   this.frontGraphics.setClip(0, 0, this.viewWidth + this.tileWidth, this.viewHeight + this.tileHeight);
	                   // Copies the patched picture back, so paint and the next scroll both start
	                   // from the front buffer.
	                   this.frontGraphics.drawImage(this.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	                }
	                
	                // Zeroes the shift of the axis just handled, so the next call starts with no
	                // pending shift.
	                if (dir != 2 && dir != 3)
	                {
	                   this.scrollX = 0;
	                }
	                else
	                {
	                   this.scrollY = 0;
	                }
	             }

}
