package unnamed;

import engineModule.GameCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers. clipX, clipY, clipWidth and clipHeight record the clip last set through
 * setClipRect or resetClip, and adjustClip narrows every piece drawn here to that rectangle.
 */
public final class Painter {
    
    /**
     * Every text measurement in this class uses the system face, plain style, small size font.
     */
    public static int sampleCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('\u6211'); // width of a full-width character
    static
    {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('W');
    }
    private static int lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(); // height of one line of text using the selected font
    public static int pageIndex; // page index
    public static int pageCount; // number of text pages
    private static int charIndex;
    public static boolean textFinished;
    
    // the digits used to draw the stats
	private static char[] digitChars = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '?'
	};
	
	// last text written
	private static String lastText = " ";
	private static Vector wrappedLines; // an array with the line result of the text wrapping
	private static int visibleEnd; // end of the visible lines on the page
	private static int lastPage;
	private static int tickCounter;
	public static boolean typewriterMode = true; // if the typewriter mode is enabled
	private static boolean typewriterStarted;
	/**
	 * Compared with tickCounter, which advances twice per call when nothing is revealed, so with 1
	 * a new character or line appears every second call.
	 */
	private static int charsPerTick = 1; // ticks to wait between two revealed characters
	
	// the margins for the clip rectangle
	public static int clipX, clipY, clipWidth = GameCanvas.screenWidth, clipHeight = GameCanvas.screenHeight;
	
	// the random generator
	private static Random random;
	
	private static String framePath;
	private static Image frameImage;
	private static Graphics frameGraphics;
	
	// initializes the static fields
	static {
		random = new Random();
		framePath = "/res/alluse/frame.png";
		// Half the screen high. drawBackdrop tiles the frame into it once and afterwards only
		// copies it.
		frameImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight / 2);
		frameGraphics = frameImage.getGraphics();
        pageIndex = 0;
        pageCount = 0;
        charIndex = 0;

        // unused gradient colors
		//   {r, g, b}
		int[][] colors = {
			{ 
				198, 233, 249  
			}, {
				24, 48, 90
			}, {
				57, 85, 173
			}, {
				24, 48, 90
			}
		};
        textFinished = false;
	}

    /**
     * Sets the color at the given step of a gradient between two colors.
     */
    public static void drawGradientFill(Graphics gfx, int index, int unused, int count, int startColor, int endColor, int unused2) {
        // Shift binds tighter than &, so each channel is taken apart before interpolating and
        // channels never borrow from each other.
        int startR = startColor >>> 16 & 255;
        int startG = startColor >>> 8 & 255;
        int startB = startColor & 255;
        int endR = endColor >>> 16 & 255;
        int endG = endColor >>> 8 & 255;
        int endB = endColor & 255;
        int r = endR - startR;
        int g = endG - startG;
        int b = endB - startB;
        // Integer interpolation per channel: index 1 of count 2 from 0x000000 to 0xFF0000 gives
        // red 127. An index equal to count yields endColor exactly; count must not be zero.
        gfx.setColor(startR + r * index / count,
                startG + g * index / count,
                startB + b * index / count);
    }
	
	/**
     * Draws the rectangle as a 9-slice into the given graphics context.
     */
    public final static void drawNineSlice(Graphics gfx, Image image, int x, int y, int width, int height, int anchor) {
        // checks the size of each patch for errors
        if (width < 64) {
            // Sizes below 64 are raised to 64 on both axes before anchoring.
            width = 64;
        }

        // validate the height
        if (height < 64) {
            height = 64;
        }

        // checks for anchors
        switch (anchor) {
            // centre
            case 3:
                // sets x to the left position
                x -= width >> 1;

                // sets y to the upper position
                y -= height >> 1;

                break;
            // left, vertically centred
            case 6:
                // Anchor values are sums of Graphics flags, e.g. 3 = HCENTER|VCENTER, 6 =
                // LEFT|VCENTER, 24 = TOP|RIGHT. A value not listed, such as 20 (TOP|LEFT), leaves
                // x and y as given.
                y -= height >> 1;

                break;
            // right, vertically centred
            case 10:
                x -= width;
                y -= height >> 1;

                break;
            // top, horizontally centred
            case 17:
                // sets x to the left position
                x -= width >> 1;

                break;
            // bottom, horizontally centred
            case 33:
                x -= width >> 1;
                y -= height;

                break;
            // bottom-left
            case 36:
                y -= height;

                break;
            // bottom-right
            case 40:
                x -= width;
                y -= height;

                break;
            // top-right
            case 24:
                x -= width;

                break;
        }

        // gets the size of each slice
        int sliced_width = image.getWidth() / 3;
        // The image is split into thirds on each axis; an image under 3 pixels on a side gives a
        // zero slice and the repeat counts below divide by zero.
        int sliced_height = image.getHeight() / 3;

        // gets the number of repetitions
        int qtd_x = width / sliced_width;
        int qtd_y = height / sliced_height;

        // the size of the slice
        int[] clipRect = new int[] { x, y, sliced_width, sliced_height };

        // upper-left corner patch
        clipRect = adjustClip(clipRect);
        gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        // Every piece is drawn by placing the whole image so that the wanted third falls inside
        // the clip; the corners use the outer thirds.
        gfx.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);

        // bottom-left corner patch
        clipRect[1] = y + height - sliced_height;

        clipRect = adjustClip(clipRect);
        gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        // Drawn two slices higher so the image's bottom third lands in the clip.
        gfx.drawImage(image, x, clipRect[1] - sliced_height * 2, Graphics.TOP | Graphics.LEFT);

        // upper-right corner patch
        clipRect[0] = x + width - sliced_width;
        clipRect[1] = y;

        clipRect = adjustClip(clipRect);
        gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        gfx.drawImage(image, clipRect[0] - sliced_width * 2, y, Graphics.TOP | Graphics.LEFT);

        // bottom-right corner patch
        clipRect[0] = x + width - sliced_width;
        clipRect[1] = y + height - sliced_height;

        clipRect = adjustClip(clipRect);
        gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        gfx.drawImage(image, clipRect[0] - sliced_width * 2, clipRect[1] - sliced_height * 2, Graphics.TOP | Graphics.LEFT);

        // draw the upper and bottom border
        for (int k = 1; k <= qtd_x + 1; k++) {
            // width of the slice
            clipRect[2] = sliced_width;

            // height of the slice
            clipRect[3] = sliced_height;

            // position x of the slice
            clipRect[0] = x + k * sliced_width;

            // Trims the last edge piece so it stops where the right corner begins. Past that the
            // width turns zero or negative and nothing shows: with width 100 and 16-pixel slices
            // the corner starts at x+84, the fifth piece keeps 4 pixels and the sixth none.
            if (clipRect[0] + clipRect[2] > x + width - sliced_width) {
                clipRect[2] = x + width - sliced_width - clipRect[0];
            }

            // position y of the slice
            clipRect[1] = y;

            clipRect = adjustClip(clipRect);
            gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

            // Placed one slice to the left so the image's middle third shows at x + k * slice.
            gfx.drawImage(image, x + (k - 1) * sliced_width, y, Graphics.TOP | Graphics.LEFT);

            // position x of the slice
            clipRect[0] = x + k * sliced_width;

            if (clipRect[0] + clipRect[2] > x + width - sliced_width) {
                clipRect[2] = x + width - sliced_width - clipRect[0];
            }
            
            clipRect[1] =  y + height - sliced_height;
            
            clipRect = adjustClip(clipRect);
            gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
            
            gfx.drawImage(image, x + (k - 1) * sliced_width, clipRect[1] - sliced_height * 2, Graphics.TOP | Graphics.LEFT);
        }

        // draw the left and right border
        for (int k = 1; k <= qtd_y + 1; k++) {
            // x position of the area slice
            clipRect[0] = x;

            // y position of the area slice
            clipRect[1] = y + k * sliced_height;

            // width of the slice
            clipRect[2] = sliced_width;

            // height of the slice
            clipRect[3] = sliced_height;

            if (clipRect[1] + clipRect[3] > y + height - sliced_height) {
                clipRect[3] = y + height - sliced_height - clipRect[1];
            }

            clipRect = adjustClip(clipRect);
            gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

            gfx.drawImage(image, clipRect[0], y + (k - 1) * sliced_height, Graphics.TOP | Graphics.LEFT);

            clipRect[0] = x + width - sliced_width;
            clipRect[1] = y + k * sliced_height;

            clipRect = adjustClip(clipRect);
            gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

            // Shifted two slices left so the image's right third shows along the right edge.
            gfx.drawImage(image, clipRect[0] - sliced_width * 2, y + (k - 1) * sliced_height, Graphics.TOP | Graphics.LEFT);
        }

        // draw the inner region
        for (int k = 1; k < qtd_x + 1; k++) {
            for (int t = 1; t < qtd_y + 1; t++) {
                // x position of the area slice
                clipRect[0] = x + k * sliced_width;

                // y position of the area slice
                clipRect[1] = y + t * sliced_height;

                // width of the slice
                clipRect[2] = sliced_width;

                // height of the slice
                clipRect[3] = sliced_height;

                if (clipRect[0] + clipRect[2] > x + width - sliced_width) {
                    clipRect[2] = x + width - sliced_width - clipRect[0];
                }

                if (clipRect[1] + clipRect[3] > y + height - sliced_height) {
                    clipRect[3] = y + height - sliced_height - clipRect[1];
                }

                // The graphics clip is left at the last inner piece when this method returns.
                clipRect = adjustClip(clipRect);
                gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

                gfx.drawImage(image, x + k * sliced_width - sliced_width, y + t * sliced_height - sliced_height, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // auxiliary method (wrap text)

    
	/**
     * Divides a string into an array of strings whose results of width are not above
     * the given width.
     *
     * @param fontResult
     *            the font used to measure the characters
     * @param str
     *            the string to be wrapped
     * @param wrapWidth
     *            the maximum width of a line
     * @return a vector of strings (each item in the vector is a line)
     */
    private static Vector wrapText(Font fontResult, String str, int wrapWidth) {
        // A null string yields null rather than an empty vector.
        if (str == null) {
            return null;
        }
        Vector vec = new Vector();

        char[] text = str.toCharArray();

        int line_width = 0;
        StringBuffer temp = new StringBuffer();

        for (int j = 0; j < text.length; j++) {
            line_width += fontResult.charWidth(text[j]);

            // Lines break at any character, not at word boundaries. A newline ends the line and is
            // not kept, so two newlines in a row give an empty line and a trailing newline adds
            // none.
            if ((line_width > wrapWidth) || (text[j] == '\n')) {
                vec.addElement(temp.toString());
                temp = new StringBuffer();
                line_width = fontResult.charWidth(text[j]);

                if (text[j] != '\n') {
                    temp.append(text[j]);
                }
            } else {
                temp.append(text[j]);
            }
        }

        if (temp.length() > 0) {
            vec.addElement(temp.toString());
        }

        return vec;

    }
    
    /**
     * Draws wrapped text page by page, optionally revealing it like a typewriter.
     */
    
    public static void drawTypewriterText(Graphics gfx, int dx, int dy, int areaWidth, int areaHeight, int textColor, int otherColor, String text) {
    	// The exclusive end line index of the current page.
    	int pageEnd = 0;
       
        
        // typewriterStarted is never cleared in this class; once set, pages are revealed gradually
        // instead of drawn whole.
        if (typewriterMode && !typewriterStarted) {
        	typewriterStarted = true;
        }
        
        // the text was changed (a null text is left to the blank-text return below)
        if (text != null && !lastText.equals(text)) {
        	// the page is the first one
            pageIndex = 0;
            
            // resets the last page shown
            lastPage = 0;
            
            lastText = text;
            
            wrappedLines = null;
            
            // wraps the text
            wrappedLines = wrapText(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), text, areaWidth - 20);
            
            
            // number of pages
            pageCount = (wrappedLines.size() / (areaHeight / lineHeight)) + (wrappedLines.size() % (areaHeight / lineHeight) == 0 ? 0 : 1);
            
            // The reveal begins with only the page's first line visible.
            visibleEnd = pageIndex * (areaHeight / lineHeight) + 1;
            
            charIndex = 0;
            textFinished = false;
        }
        
        // A caller changing pageIndex restarts the reveal at the new page's first line and first
        // character.
        if (lastPage != pageIndex && typewriterStarted) {
            lastPage = pageIndex;
			charIndex = 0;
            
            visibleEnd = pageIndex * (areaHeight / lineHeight) + 1;
            
        	textFinished = false;
		}
        
        // Returns before resetClip, so blank text leaves the clip as it was.
        if (text == null || text.equals(" ") || wrappedLines.size() == 0) {
            pageCount = 0;
            
            return;
        }
        
        else {
        	// sets the text color only when both colors match
            if (textColor == otherColor) {
                gfx.setColor(textColor);
            }
            
            // last line of the current page
            if ((pageEnd = (areaHeight / lineHeight) * (pageIndex + 1)) > wrappedLines.size()) {
                pageEnd = wrappedLines.size();
            }
            
            // In line-by-line mode the else branch adds another tick, so with charsPerTick 1 a new
            // line appears every second call.
            tickCounter++;
            
            if (!typewriterStarted) {
            	visibleEnd = pageEnd;
            } else if (typewriterStarted && !typewriterMode) {
        		if (tickCounter > charsPerTick) {
					visibleEnd++;
					
					if (visibleEnd > pageEnd) {
						visibleEnd = pageEnd;
					}
					
					tickCounter = 0;
				} else {
					tickCounter++;
				}
			}
            
            // While textFinished is true the whole page is drawn at once, whatever the reveal
            // position.
            if (textFinished) {
				visibleEnd = pageEnd;
			}
            
            // text printing
            for (int i = pageIndex * (areaHeight / lineHeight); i < visibleEnd; i++) {
            	if (typewriterMode) {
            		String currentLine = wrappedLines.elementAt(i).toString();
            		
            		if (tickCounter > charsPerTick) {
						// reveals one more character
            			charIndex++;
						
            			tickCounter = 0;
					}
            		
            		// The line being typed, once full, moves the reveal to the next line from its
            		// first character. On the page's last line, charIndex stays at the line's length.
            		if (i == visibleEnd - 1 && charIndex > currentLine.length()) {
            			charIndex = currentLine.length();
            			visibleEnd++;
            			
            			if (visibleEnd > pageEnd) {
							visibleEnd = pageEnd;
						} else {
							charIndex = 0;
						}
            		}
            		
            		int tmpCharIdx = charIndex;
            		
            		// lines before the one being typed are shown in full
            		if (i < visibleEnd && visibleEnd != pageIndex * (areaHeight / lineHeight) && i != visibleEnd - 1 || textFinished) {
            			tmpCharIdx = currentLine.length();
            		}
            		
            		// textFinished is set only once the page's last line has been typed out
            		// completely.
            		if (!textFinished && tmpCharIdx == currentLine.length() && i == visibleEnd - 1) {
            			if (visibleEnd == pageEnd) {
							textFinished = true;
						}
            		}
            		
            		// Anchor 20 is TOP|LEFT, and taking i modulo the lines per page puts each
            		// page's first line at dy.
            		StringBuffer strBuff = new StringBuffer();
            	
            		for (int j = 0; j < tmpCharIdx; j++) {
						strBuff.append(currentLine.charAt(j));
					}
            		
            		// draws the typed part of the line
            		gfx.drawString(strBuff.toString(), dx, dy + lineHeight * (i % (areaHeight / lineHeight)), 20);
            	} else {
            		// draws each line using the defined position
            		gfx.drawString((String) wrappedLines.elementAt(i), dx, dy + lineHeight * (i % (areaHeight / lineHeight)), 20);
            	}
            }
        }
        
        // resets the clip to the whole screen
        resetClip(gfx);
    }
    
    /**
    * Draws two 1-pixel rows of line segments in two colors.
    */
    public static void drawRuleLines(Graphics gfx, int dx, int dy, int width, int th, int hh, int topColor, int bottomColor) {
    	// The clip starts at x 21 and y 0 and is width pixels wide, so the right segment, ending
    	// at 81 + width - 60 = 21 + width, meets its right edge. The clip is not reset afterwards.
    	int[] clipRect = new int[4];
        
        // left x position
        clipRect[0] = 21;
        
        // area width
        clipRect[2] = width;
       
        // area height
        clipRect[3] = GameCanvas.screenHeight;
        
        // adjusts the clipping area based on the container's position
        clipRect = Painter.adjustClip(clipRect);
        
        // sets the container
        gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        
        // paints each line individually
        for (int i = 0; i < 2; i++) {
        	// Row dy takes topColor and row dy + 1 takes bottomColor.
        	if (i == 0) {
        		gfx.setColor(topColor);
			} else {
				gfx.setColor(bottomColor);
			}
        	
        	// left segment
        	gfx.fillRect(21, dy + i, 20, 1);
        	
        	// right segment
			gfx.fillRect(81, dy + i, width - 60, 1);
		}
    }
    
    public static void drawShadowText(Graphics gfx, String str, int dx, int dy, byte align, int textColor, int shadowColor) {
		// The shadow, one pixel down and right, is drawn first so the text covers it; the context
		// is left with textColor set.
		gfx.setColor(shadowColor);
		gfx.drawString(str, dx + 1, dy + 1, align);
		gfx.setColor(textColor);
		gfx.drawString(str, dx, dy, align);
    }
    
    /**
     * Sets a fixed clip.
     *
     * @param x
     *            x-coordinate of the top-left point of the fixed clip
     * @param y
     *            y-coordinate of the top-left point of the fixed clip
     * @param width
     *            width of the fixed clip, widened by 5 pixels
     * @param height
     *            height of the fixed clip
     */
    public static void setClipRect(Graphics gfx, int x, int y, int width, int height) {
        width += 5;
    	
    	gfx.setClip(x, y, width, height);
        
        // Recorded with the extra 5 pixels so adjustClip narrows later pieces to the same
        // rectangle as the context: width 100 is stored as 105.
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }
    
    // draws a string of digits from a strip image
    public static void drawSymbols(Graphics gfx, Image dstImg, int dstX, int dstY, int dstW, int dstH, int colIdx, String value) {
        // Characters not in digitChars draw nothing but still take their slot, since slot i sits
        // at dstX + i * dstW. The clip is left at the last glyph.
        for (int i = 0; i < value.length(); i++) {
            // The strip is drawn j glyph widths to the left so glyph j fills slot i. For "12" with
            // dstW 8, the '2' is drawn with the strip at dstX - 8.
            for (int j = 0; j < digitChars.length; j++) {
                // finds the glyph of the character
                if (value.charAt(i) == digitChars[j]) {
                	// creates a rectangle with the area of interest
                	int[] clipRect  = new int[] { dstX + i * dstW, dstY, dstW, dstH };
                    
                    // updates the container
                    clipRect = Painter.adjustClip(clipRect);
                    
                    // sets the container
                    gfx.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                    
                    // draws the small portion of the numbers image
                    gfx.drawImage(dstImg, dstX + i * dstW - j * dstW, dstY - dstH * 0, 20);
                    
                    break;
                }
            }
        }
    }
    
    /**
     * Checks whether two rectangles overlap.
     *
     * @param r1
     *            the first rectangle as (x1, y1, x2, y2)
     * @param r2
     *            the second rectangle as (x1, y1, x2, y2)
     *
     * @return true if the regions intersect, false otherwise
     */
    public static boolean intersects(short[] r1, short[] r2) {
        short Ax1 = r1[0];
        short Ay1 = r1[1];
        short Ax2 = r1[2];
        short Ay2 = r1[3];
        
        short Bx1 = r2[0];
        short By1 = r2[1];
        short Bx2 = r2[2];
        short By2 = r2[3];
        
        // Edges are inclusive, so boxes that only touch count as overlapping: (0,0,10,10) and
        // (10,5,20,15) intersect. Each array must hold x1 <= x2 and y1 <= y2.
        if ((Ax1 <= Bx2) && (Ax2 >= Bx1) // box A horizontal intersection test
                &&
                (Ay1 <= By2) && (Ay2 >= By1)) { // box A vertical intersection test

            return true;
        }

        return false;
    }
    
    public static final int randomRange(int min, int max) {
		// Returns min through min + max inclusive: randomRange(5, 10) gives 5 to 15. Math.abs is
		// needed because nextInt can be negative; a max of 0 or less always returns min.
		return min + (max > 0 ? Math.abs(random.nextInt() % (max + 1)) : 0);
	}
	
	public static final int scale(int value, int divisor, int factor) {
		// Multiplies before dividing to keep precision, so scale(50, 200, 120) = 6000 / 200 = 30.
		// A zero divisor is treated as 1, and value * factor can overflow int.
		return value * factor / (divisor == 0 ? 1 : divisor);
	}
	
	/**
	 * Draws the tiled frame backdrop to the graphics context at the x and y coordinate.
	 *
	 * @param g the graphics context used to draw the layer
	 * @param x the x coordinate of the backdrop
	 * @param y the y coordinate of the backdrop
	 * @param w the width of the backdrop
	 * @param h the height of the backdrop
	 */
	public static void drawBackdrop(Graphics g, int x, int y, int w, int h) {
		// Tiling runs only while the frame is not yet in ImageCache; later calls just copy
		// frameImage.
		if (ImageCache.getImage(framePath) == null) {
			ImageCache.loadImage(framePath);
			
			for (int i = 0; i <= GameCanvas.screenWidth / ImageCache.getImage(framePath).getWidth() + 1; i++) {
				for (int j = 0; j <= GameCanvas.screenHeight / 2 / ImageCache.getImage(framePath).getHeight() + 1; j++) {
					// Tiles step one pixel less than their size so neighbours overlap by a pixel,
					// start 5 pixels left, and run one tile past each edge so no gap remains.
					frameGraphics.drawImage(ImageCache.getImage(framePath), i * (ImageCache.getImage(framePath).getWidth() - 1) - 5, j * (ImageCache.getImage(framePath).getHeight() - 1), 20);
				}
			}
		}
		
		// the size of the backdrop
	    int[] clipRect = new int[] { x, y, w, h };
	    
	    // updates the container
	    clipRect = Painter.adjustClip(clipRect);
	    
	    // sets the container
	    g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	    
	    // draws the image
	    g.drawImage(frameImage, x, y, 20);
	}
	
	/**
     * Erases the clip region by setting it to the size of the screen.
     *
     * @param gfx
     *            the graphics context to reset the clip
     */
    public static void resetClip(Graphics gfx) {
        gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Clearing the record matters, because adjustClip would otherwise keep narrowing to the
        // old rectangle.
        clipX = 0;
        clipY = 0;
        clipWidth = GameCanvas.screenWidth;
        clipHeight = GameCanvas.screenHeight;
    }
    
    /**
     * Validates the clipping area.
     *
     * @param clipRect
     *            the array of the clip rectangle
     * @return the corrected clip rectangle
     */
    public static int[] adjustClip(int[] clipRect) {
    	// Works on a copy, leaving the caller's array unchanged.
    	int[] newClip = new int[4];
    	
    	newClip[0] = clipRect[0];
    	newClip[1] = clipRect[1];
    	newClip[2] = clipRect[2];
    	newClip[3] = clipRect[3];
    	
        if (clipX > newClip[0]) {
        	newClip[2] -= clipX - newClip[0];
        	newClip[0] = clipX;
        }

        if (clipY > newClip[1]) {
        	newClip[3] -= clipY - newClip[1];
        	newClip[1] = clipY;
        }

        // Clip (0,0,100,100) and rect (90,90,20,20) give (90,90,10,10), and with clip
        // (10,10,100,100) rect (0,0,20,20) gives (10,10,10,10): moving x or y in to the clip edge
        // takes the same amount off the width or height. A rect wholly outside ends with zero or
        // negative size.
        if (newClip[0] + newClip[2] > clipX + clipWidth) {
        	newClip[2] = clipX + clipWidth - newClip[0];
        }

        if (newClip[1] + newClip[3] > clipY + clipHeight) {
        	newClip[3] = clipY + clipHeight - newClip[1] + 0;
        }

        return newClip;
    }
    
	/**
	 * Pages are a fixed 80 pixels high. This shares lastText, wrappedLines and pageIndex with
	 * drawTypewriterText, so alternating the two on different texts restarts at page 0.
	 */
	public static void drawWrappedText(Graphics gfx, int dx, int dy, int areaWidth, int areaHeight, int textColor, int otherColor, String text) {
		// the text was changed (a null text is left to the blank-text return below)
        if (text != null && !lastText.equals(text)) {
            pageIndex = 0;
            
            lastText = text;
            
            wrappedLines = null;
            
            // wraps the text
            wrappedLines = wrapText(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), text, areaWidth - 20);
            
            // number of pages
            pageCount = (wrappedLines.size() / (80 / lineHeight)) + (wrappedLines.size() % (80 / lineHeight) == 0 ? 0 : 1);
        }
        
        if (text == null || text.equals(" ")) {
            pageCount = 0;
            
            return;
        }
		
		int pageEnd = 0;
        
        // the text color
        gfx.setColor(textColor);
        
        // Set directly, so clipX and the other recorded fields keep their old values for
        // adjustClip.
        gfx.setClip(dx, dy, areaWidth, 80);
        
        // last line of the current page
        if ((pageEnd = (80 / lineHeight) * (pageIndex + 1)) > wrappedLines.size()) {
            pageEnd = wrappedLines.size();
        }
        
        // text printing
        for (int i = pageIndex * (80 / lineHeight); i < pageEnd; i++) {
        	// draws each line using the defined position
        	gfx.drawString((String) wrappedLines.elementAt(i), dx, dy + lineHeight * (i % (80 / lineHeight)), 20);
        }
        
        // resets the clip to the whole screen
	    gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
    
}
