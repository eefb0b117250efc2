package unnamed;

public final class StageActor extends MapCharacter 
{
    byte facing2 = -1;
    
	/**
	 * Facing comes from GameData.playerFacing before frameImages are loaded.
	 */
	public StageActor()
    {
		facing = GameData.playerFacing;
		ImageCache.loadImages(frameImages);
    }

   
}
