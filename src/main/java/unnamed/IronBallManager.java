package unnamed;

import java.util.Vector;

import engineModule.Layer;

public final class IronBallManager extends Layer
{
    Vector      		effects;
    
    String   			ironballImagePaths[] =
    {
    	"/res/battle/ironball/0.png",
    	"/res/battle/ironball/1.png",
    	"/res/battle/ironball/2.png",
    	"/res/battle/ironball/3.png",
    	"/res/battle/ironball/4.png"
    };
    
    SmokeEffect  		smoke;
    
    /**
     * Images are preloaded, and a null smoke is replaced by a new SmokeEffect.
     */
    public IronBallManager(SmokeEffect smoke)
    {
        ImageCache.loadImages(ironballImagePaths);
        effects   = new Vector(); 
        
        if(smoke == null)
        {
        	this.smoke = new SmokeEffect();
        }
        else
        {
        	this.smoke = smoke;
        }
    }
    
    /**
     * Each call appends one new IronBall. Nothing in this class removes them.
     */
    public final void addBall(int x, int y, int kind, int facing, int velX, int velY, int heading, int spin)
    {
        effects.addElement(new IronBall(x, y, kind, facing, velX, velY, heading, spin));
    }

}
