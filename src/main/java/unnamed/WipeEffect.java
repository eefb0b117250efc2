package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen wipe of vertical black columns that narrow one after another. Once every started
 * column has closed, it sets GameData.paused and pushes a null scene.
 */
public final class WipeEffect extends Layer {
	
	// columns of the curtain
	private ItemSlot[] columns;
	
	// the width of each column
	private int columnWidth = 15;
	
	/**
	 * Instantiates a new {@code WipeEffect}.
	 */
	public WipeEffect() {
		// Integer division: a 240-pixel-wide screen gives 16 columns, and any pixels the division
		// leaves over get no column.
		columns = new ItemSlot[GameCanvas.screenWidth / columnWidth];
		
		// splits the screen into columns
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ItemSlot();
			
			// left position of the column
			columns[i].itemId = i * columnWidth;
			
			// top position of the column
			columns[i].count = 0;
			
			// current width of each column
			columns[i].level = columnWidth;
		}
	}
	
	/**
	 * Draws the layer component on the graphics context.
	 *
	 * @param g the graphics context to use for drawing
	 */
	public final void render(Graphics g) {
		// draw the container on the whole screen
		Painter.resetClip(g);
		
		if (columns == null) {
			return;
		}
		
		// loads the 'ink' color, black being default
		g.setColor(0);
		
		// starts shrinking the rightmost column that hasn't started yet
		for (int i = columns.length - 1; i >= 0; i--) {
			// Only one column starts per render call, so the columns begin one frame apart from
			// right to left.
			if (!columns[i].equipped) {
				columns[i].equipped = true;
				
				break;
			}
		}
		
		// starts the animation
		for (int i = columns.length - 1; i >= 0; i--) {
			// draws the container
			g.fillRect(columns[i].itemId, 0, columns[i].level, GameCanvas.screenHeight);
			
			// if the column is shrinking and hasn't finished yet
			if (columns[i].equipped && !columns[i].locked) {
				// decreases the width of the column by its step
				columns[i].level -= columns[i].stack;
				
				// CLOSED
				if (columns[i].level < 0) {
					// WIDTH = 0
					columns[i].level = 0;
					
					// CLOSED
					columns[i].locked = true;
				}
			}
		}
		
		// Columns not yet started do not count as shrinking. The paused flag also makes pushScene
		// run only once.
		if (!GameData.paused) {
			for (int i = 0; i < columns.length; i++) {
				// if one of the columns is still shrinking
				if (columns[i].equipped && !columns[i].locked) {
					break;
				}
				
				// notifies the SceneStack once every column is done
				if (i == columns.length - 1) {
					GameData.paused = true;
					
					SceneStack.pushScene(null);
				}
			}
		}
	}
}
