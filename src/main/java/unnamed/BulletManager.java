package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

/**
 * Administrador de convertidas.
 */
public final class BulletManager extends Layer
{
    /**
	 * Almacenador de convertidas existentes. Es un vector.
	 */
    Vector 	items 			= 		new Vector();
    
    /**
     * Constructor.
     */
    public BulletManager(	)
    {
    
    }
    
    /**
     * Bucle de renderización.
     */
    public final void render(Graphics g)
    {
    	Enumeration elements = items.elements();
    	
		ManagedBullet b = null;
		
    	while(elements.hasMoreElements())
    	{
    		elements.nextElement();
    	}
    	
    	elements = items.elements();
    	
    	while(	elements.hasMoreElements()	)
    	{		
    		// Every entry in items must be a ManagedBullet, or this cast throws ClassCastException.
    		// render itself draws nothing.
    		b = (ManagedBullet)elements.nextElement();
    		
    		items.removeElementAt(items.indexOf(b));
    		
    		b = null;
    	}
    }
    
    /**
     * Key input is ignored.
     */
    public final void keyPressed(int k) 
    {
    	
		
    }
}
