/*
 * Draws a beam of parallel lines that grows out from an origin along a rotation, and each frame
 * reports its bounding box to a BattleScene. The full constructor calls setup to place the beam;
 * draw is then called once per frame. Each call paints the lines, advances progress while the beam
 * grows, and once progress reaches maxProgress fades the beam from its outer lines inward. The
 * same call fills the shared points box and passes it to attackUnits for kind 1 or hitBattleTarget
 * for kind 2, only while the beam is visible.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import javax.microedition.lcdui.Graphics;

public final class Beam extends Layer
{
    boolean visible; // A flag indicating whether the beam is visible or not
    /**
     * Holds one box as x1, y1, x2, y2 with x1 <= x2 and y1 <= y2; every visible draw call rewrites
     * it and hands it to the battle scene.
     */
    private short[][] points;

    // The side angle used to spread the beam's lines
    private int angle;
    // The X-coordinate of the beam's starting point
    private int originX;
    // The Y-coordinate of the beam's starting point
    private int originY;
    // The rotation angle of the beam
    private int rotation;
    // The distance from the origin where the beam starts
    private int length;

    /// The progress of the beam
    int progress;

    // The maximum progress value of the beam
    private int maxProgress;
    // The growth step value of the beam
    private int growStep;

    // A flag indicating whether the beam is growing or not
    private boolean growing;

    // The type of the beam
    private byte kind;

    // The value passed to the battle scene when the beam hits
    private int power;

    // The X-offset value of the beam
    private int offsetX;
    // The Y-offset value of the beam
    private int offsetY;

    /**
     * Set once progress is clamped at maxProgress; from then on, draw removes one line from each
     * edge every second call until the beam hides.
     */
    boolean finished;
    /**
     * Number of parallel lines drawn; for axis-aligned rotations it is also the thickness of the
     * box.
     */
    int segments;
    /**
     * Counts the lines peeled from each edge during the fade; tick alternates 0 and 1, so frame
     * advances every other draw call.
     */
    private int frame;
    private int tick;
	private int colorA;
	private int colorB;

	public Beam()
	{
		points = new short[][] {new short[4]};
		angle = 0;
		segments = 5;
		colorA = 0xFFFFFF;
		colorB = 0x6982FF;
		visible = true;
	}

	public Beam(int ox, int oy, int r, int len, int a1, int a2, int speed, int maxProg, int colA, int colB, int kind, int power) 
	{
		points = new short[][] {new short[4]};
		angle = 0;
		segments = 5;
		colorA = 0xFFFFFF;
		colorB = 0x6982FF;
		setup(ox, oy, 0, 0, r, len, 0, kind, power);
		// Overrides the 5 lines set above, so the fade ends when frame reaches (8-1)/2 = 3.
		segments = 8;
		this.maxProgress = maxProg;
		growStep = speed;
		// Only this constructor turns growth on; a beam made with the default constructor keeps
		// the progress given to setup.
		growing = true;
		setColors(colA, colB);
	}
	
    public final void setup(int origX, int origY, int offsetX, int offsetY, int rotation, int length, int progress, int type, int power)
    {
        this.originX = origX;
        this.originY = origY;

        this.offsetX = offsetX;
        this.offsetY = offsetY;

		// Restarts the fade timer; frame is reset only when a fade completes.
		tick = 0;

        this.rotation = rotation;
        this.length = length;
        this.progress = progress;

        visible = true;

		finished = false;
		
        this.kind = (byte)type;
        this.power = power;
    }
    
    public final void setColors(int color1, int color2)
    {
        colorA = color1;
        colorB = color2;
    }

    public final void draw(Graphics g, BattleScene battle)
    {
    	// Nothing is painted until progress is positive, but the growth and hit steps below still
    	// run.
    	if (progress > 0 && visible) {
	        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	        
			if (finished) {
				if (tick > 0) {
					frame++;
					
					// With 5 lines the limit is (5-1)/2 = 2: frame 1 leaves only the middle line,
					// and at frame 2 the beam hides.
					if (frame >= (segments - 1) / 2) {
						visible = false;
						
						frame = 0;
					}
					
					tick = 0;
				} else {
					tick++;
				}
			}
			
			if (visible) {
		        for (int i = 0; i < segments; i++) {
					// During the fade only lines strictly between frame and segments-1-frame are
					// drawn, so the beam narrows evenly from both sides.
					if (!finished || finished && i > frame && i < segments - 1 - frame) {
						int color;
						
						// The color index is the distance from the nearer edge, so the gradient
						// runs from colorB at the edges to colorA in the middle; with 5 lines the
						// indices are 0,1,2,1,0 over 2 steps, so the center line is fully colorA.
						if (i < segments / 2) {
							color = i;
						} else {
							color = segments - 1 - i;
						}
						
						Painter.drawGradientFill(g, color, 0, segments / 2, colorB, colorA, 0);
						
						if (i < 2) {
							angle = (90 - rotation) >= 0 ? (90 - rotation) : (rotation - 90);
						} else if (i > 2) {
							angle = 90 + rotation;
						}
						
						if (rotation != 180 && rotation != 0) {
							if (rotation != 90 && rotation != 270 ) {
								g.drawLine(originX - GameData.offsetX + Trig.offsetX(angle, Math.abs(2 - i) % 3) + Trig.offsetX(rotation, length + progress),
									this.originY + Trig.offsetY(angle, Math.abs(2 - i) %3) + Trig.offsetY(rotation, length + progress),
									originX - GameData.offsetX + Trig.offsetX(angle, Math.abs(2 - i) % 3) + Trig.offsetX(rotation, length),
									this.originY + Trig.offsetY(angle, Math.abs(2 - i) % 3) + Trig.offsetY(rotation, length));
							} else {
								// Axis-aligned beams skip the trig helpers and step the lines one
								// pixel apart, starting 2 pixels left of originX for vertical
								// rotations.
								if (rotation == 90) {
									g.drawLine(originX - 2 + i - GameData.offsetX, this.originY + length + progress, originX - GameData.offsetX - 2 + i, this.originY + length);
								} else {
									g.drawLine(originX - 2 + i - GameData.offsetX, this.originY + length - progress, originX - GameData.offsetX - 2 + i, this.originY + length);
								}
							}
						} else if (rotation == 180) {
							g.drawLine(originX - GameData.offsetX + length - progress, this.originY + i, originX - GameData.offsetX + length, this.originY + i);
						} else {
							g.drawLine(originX - GameData.offsetX + length + progress, this.originY + i, originX - GameData.offsetX + length, this.originY + i);
						}
					}
		        }
			}
    	}
    	
    	// Growth speeds up each frame and stops while GameState.menuEnabled is false: with speed
    	// 10, progress goes 10, 40, 90 as the step grows by 20.
    	if (growing && visible && GameState.menuEnabled) {
			progress += growStep;
			
			growStep += 20;
			
			// Clamping to maxProgress starts the fade on the next draw call.
			if (progress > maxProgress) {
				progress = maxProgress;
				
				finished = true;
			}
		}
        
    	if (visible) {
			if (rotation != 180 && rotation != 0) {
				if (rotation != 90 && rotation != 270) {
					// The box for diagonal beams uses spread 2 with whatever angle the drawing
					// loop left, which is 90+rotation once the loop has reached a line above 2.
					int headX = originX - GameData.offsetX + Trig.offsetX(angle, 2) + Trig.offsetX(rotation, length + progress);
					int tailX = originX - GameData.offsetX + Trig.offsetX(angle, Math.abs(2)) + Trig.offsetX(rotation, length);
					int headY = this.originY + Trig.offsetY(angle, 2) + Trig.offsetY(rotation, length + progress);
					int tailY = this.originY + Trig.offsetY(angle, Math.abs(2)) + Trig.offsetY(rotation, length);
					
					// Ordering the ends keeps x1 <= x2 and y1 <= y2 whichever way the beam points.
					if (headX > tailX) {
						points[0][0] = (short) tailX;
						points[0][2] = (short) headX;
					} else {
						points[0][0] = (short) headX;
						points[0][2] = (short) tailX;
					}
					
					if (headY > tailY) {
						points[0][1] = (short) tailY;
						points[0][3] = (short) headY;
					} else {
						points[0][1] = (short) headY;
						points[0][3] = (short) tailY;
					}
				} else {
					if (rotation == 90) {
						points[0][0] = (short) (originX - 2 - GameData.offsetX);
						points[0][1] = (short) (this.originY + length);
						// Axis-aligned boxes are segments pixels thick, covering the lines drawn
						// above.
						points[0][2] = (short) (originX - 2 - GameData.offsetX + segments);
						points[0][3] = (short) (this.originY + length + progress);
					}
					else
					{
						points[0][0] = (short) (originX - 2 - GameData.offsetX);
						points[0][1] = (short) (this.originY + length - progress);
						points[0][2] = (short) (originX - 2 - GameData.offsetX + segments);
						points[0][3] = (short) (this.originY + length);
					}
				}
			} else
			{
				if (rotation == 180) {
					points[0][0] = (short) (originX - GameData.offsetX + length - progress);
					points[0][1] = (short) this.originY;
					points[0][2] = (short) (originX - GameData.offsetX + length);
					points[0][3] = (short) (this.originY + segments);
				} else {
					points[0][0] = (short) (originX - GameData.offsetX + length);
					points[0][1] = (short) this.originY;
					points[0][2] = (short) (originX - GameData.offsetX + length + progress);
					points[0][3] = (short) (this.originY + segments);
				}
			}
			
	        // passes the beam's bounding box to the battle scene
	        if (kind == 1) {
				battle.attackUnits(power, 0, points, 0, -2, false);
	        }
	        
	        if (kind == 2) {				
				// Kind 2 also passes offsetX shifted by GameData.offsetX.
				battle.hitBattleTarget(power, points, (short) (offsetX - GameData.offsetX), 3, 0);
			}
    	}
    }
}
