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
    
    SmokeEffect  		settings;
    
    /**
     * Images are preloaded, and a null settings is replaced by a new SmokeEffect.
     */
    public IronBallManager(SmokeEffect settings)
    {
        ImageCache.loadImages(ironballImagePaths);
        effects   = new Vector(); 
        
        if(settings == null)
        {
        	this.settings = new SmokeEffect();
        }
        else
        {
        	this.settings = settings;
        }
    }
    
    /**
     * Each call appends one new SkillEffect. Nothing in this class removes them.
     */
    public final void addEffect(int x,int y,int w,int hp,int ball,int skill, int aX, int aY)
    {
    	SkillEffect bo = new SkillEffect(x,y,w,hp,ball,skill, aX, aY);

        effects.addElement(bo);
    }

}
