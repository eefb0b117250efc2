/*
 * Draws and advances super-skill projectiles each frame: render walks the Bullet vector, draws
 * each beam and, for active sprites, a direction-chosen image, then moves the sprite, updates beam
 * progress and emits bursts into the shared GlowEffect. A sprite past the screen margin is
 * deactivated and its beam flagged finished. A second pass drops bullets whose beam is not
 * visible, and done is set once the vector is empty. The constructor loads the images render
 * fetches.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;

/**
 * Administrador de los efectos de la superhabilidad.
 */
public final class SuperSkillManager extends Layer
{
    /**
     * Vector de rutas de las imágenes de los efectos.
     */
    private String 	sourcesPaths[] = new String[]
    {
    	"/res/battle/player/superskill/ss0.png", 
    	"/res/battle/player/superskill/ss1.png",
    	"/res/battle/player/superskill/ss2.png",
    	"/res/battle/player/superskill/ss3.png",
    	"/res/battle/player/superskill/ss4.png",
    	"/res/battle/player/superskill/ss5.png",
    	"/res/battle/player/superskill/ss6.png"
    };

    /**
     * Vector donde se guardan los efectos existentes.
     */
    Vector 	wallEffects;    
    
    /**
     * Receives the glow bursts emitted along each active sprite's path.
     */
    private GlowEffect 	stage;
        
    private BattleScene 	battle;
    
    /**
     * Flag de estado.
     */
    boolean done;
    
    /**
     * Constructor.
     */
    public SuperSkillManager(GlowEffect stage, BattleScene battle)
    {
        this.battle = battle; 
    	
    	// A null stage is replaced by a new GlowEffect, so the bursts in render always have a
    	// target.
    	if(stage == null)
        {
        	this.stage = new GlowEffect();
        }
        else
        {
        	this.stage = stage;
        }

        // This class never adds to the vector, and render casts each element to Bullet.
        wallEffects = new Vector();
        ImageCache.loadImages(sourcesPaths);
    }
        
    public final void render(Graphics g)
    {
    	Enumeration elements = wallEffects.elements();
		
		Bullet b = null;
		
		while(elements.hasMoreElements())
		{			
			b = (Bullet)elements.nextElement();
			
			// Every bullet's beam is drawn, active or not, until the second pass removes it.
			b.beam.draw(g, battle);
			
			if(b.sprite.active)
			{
				// Imagen y transformación según la dirección
				short useEffect = b.sprite.direction;
				int flip = 0;
				
				// Direction picks image and flip: 0 and 1 use image 5 (1 with flip 1), 2 uses
				// image 6, and 4, 5, 6, 7 use image 4 with flips 5, 4, 1, 0; any other value, such
				// as 3, is used as the index itself.
				switch(useEffect)
				{
					case 0:
					case 1:
						if(useEffect == 1) flip = 1;
						useEffect = 5;
					break;
					case 2: useEffect = 6;
					break;
					case 4:
					case 5:
					case 6:
					case 7:
						if(useEffect == 6) flip = 1;
						if(useEffect == 4) flip = 5;
						if(useEffect == 5) flip = 4;
						useEffect = 4;
					break;
					default:
					break;
				}
				
				if(useEffect == 6)
				{
					ImageCache.drawClippedImage(g, ImageCache.getImage(sourcesPaths[2]), b.sprite.x + 3 - ImageCache.getImage(sourcesPaths[2]).getWidth() /2, b.sprite.y, -8, -15, 0, 0, ImageCache.getImage(sourcesPaths[2]).getWidth(), ImageCache.getImage(sourcesPaths[2]).getHeight(), 20, flip);
				}
				
				ImageCache.drawClippedImage(g, ImageCache.getImage(sourcesPaths[useEffect]), b.sprite.x, b.sprite.y, 0, 0, -ImageCache.getImage(sourcesPaths[useEffect]).getWidth() / 2, -ImageCache.getImage(sourcesPaths[useEffect]).getHeight() / 2, ImageCache.getImage(sourcesPaths[useEffect]).getWidth(), ImageCache.getImage(sourcesPaths[useEffect]).getHeight(), 3, flip);
				Painter.resetClip(g);
				
				GlowEffect glow = stage;
				if(b.sprite.active)
				{
					// Each case moves by the current speed, deactivates past a margin off screen,
					// and sets progress to the absolute distance from the start on x for
					// directions 0 and 1 and on y otherwise; startY 200 and y 140 give 60.
					// Direction 3 neither moves nor updates progress.
					switch(b.sprite.direction)
					{
						case 0: // Derecha
							b.sprite.x += b.sprite.speed;
						
							if(b.sprite.x > (GameCanvas.screenWidth+35))
							{
								b.sprite.active = false;
							}
							b.beam.progress = b.sprite.x - b.sprite.startX < 0 ? (-(b.sprite.x - b.sprite.startX)) : (b.sprite.x - b.sprite.startX);
						break;
					
						case 1:// Izquierda
							b.sprite.x -= b.sprite.speed;	
							
							if(b.sprite.x < (-35))
							{
								b.sprite.active = false;
							}
							
							b.beam.progress = b.sprite.x - b.sprite.startX < 0 ? (-(b.sprite.x - b.sprite.startX)) : (b.sprite.x - b.sprite.startX);
						break;
					
						case 2: // Arriba
							b.sprite.y -= b.sprite.speed;	
							
							if(b.sprite.y < (-54))
							{
								b.sprite.active = false;
							}
							
							b.beam.progress = b.sprite.y - b.sprite.startY < 0 ? (-(b.sprite.y - b.sprite.startY)) : (b.sprite.y - b.sprite.startY);
						break;
							
						case 4:// Izquierda-Arriba
							b.sprite.x -= b.sprite.speed;
							b.sprite.y -= b.sprite.speed;
						
							if(b.sprite.x < (-32) || b.sprite.y < (-32))
							{
								b.sprite.active = false;
							}
							
							b.beam.progress = b.sprite.y - b.sprite.startY < 0 ? (-(b.sprite.y - b.sprite.startY)) : (b.sprite.y - b.sprite.startY);
						break;
						case 5:// Derecha-Arriba
							b.sprite.x += b.sprite.speed;
							b.sprite.y -= b.sprite.speed;
						
							if(b.sprite.x > (GameCanvas.screenWidth+32) || b.sprite.y < (-32))
							{
								b.sprite.active = false;
							}	
							b.beam.progress = b.sprite.y - b.sprite.startY < 0 ? (-(b.sprite.y - b.sprite.startY)) : (b.sprite.y - b.sprite.startY);
						break;
						case 6: // Izquierda-Abajo
							b.sprite.x -= b.sprite.speed;
							b.sprite.y += b.sprite.speed;
							
							if(b.sprite.x < (-32) || b.sprite.y > (GameCanvas.screenHeight+32))
							{
								b.sprite.active = false;
							}
							b.beam.progress = b.sprite.y - b.sprite.startY < 0 ? (-(b.sprite.y - b.sprite.startY)) : (b.sprite.y - b.sprite.startY);
						break;
						case 7: // Derecha-Abajo
							b.sprite.x += b.sprite.speed;
							b.sprite.y += b.sprite.speed;
						
							if(b.sprite.x > (GameCanvas.screenWidth+32) || b.sprite.y > (GameCanvas.screenHeight+32))
							{
								b.sprite.active = false;
							}
							b.beam.progress = b.sprite.y - b.sprite.startY < 0 ? (-(b.sprite.y - b.sprite.startY)) : (b.sprite.y - b.sprite.startY); 
						break;				
					}
					
					// Speed grows after the move, so with speed 4 and acceleration 2 the steps are
					// 4, 6, 8.
					b.sprite.speed  += b.sprite.acceleration;
				
					// The counter alternates between 0 and 1, so bursts come every other frame.
					if(b.sprite.trailCounter > 0)
					{
						for(int i =0; i < Painter.randomRange(1, 1); i++)
						{
							// Horizontal shots scatter bursts along y, all other directions along
							// x.
							if(b.sprite.direction != 1 && b.sprite.direction != 0)
							{
								glow.addBurst(b.sprite.x + Painter.randomRange(-15,30), b.sprite.y, 0, 90 , 1, Painter.randomRange(5,5));
							}
							else
							{
								glow.addBurst(b.sprite.x, b.sprite.y + Painter.randomRange(-15,30), 0, 90 , 1, Painter.randomRange(5,5));
							}
						}
						b.sprite.trailCounter = 0;
					}
					else
					{
						b.sprite.trailCounter ++;
					}					
				}
				
				if(!b.sprite.active)
				{
					b.beam.finished = true;
				}
			}
    	}
    	
    	elements = wallEffects.elements();

    	while(	elements.hasMoreElements()	)
    	{				
    		b = (Bullet)elements.nextElement();

    		// Removal depends on beam.visible, not on the sprite being inactive.
    		if(!b.beam.visible)
    		{
    			wallEffects.removeElementAt(wallEffects.indexOf(b));
      		}
    	}
    	
    	// With an empty vector, done becomes true on the first render; this class never clears it.
    	if(wallEffects.isEmpty())
    	{
    		done = true;
    	}

    	Painter.resetClip(g);
    }
}
