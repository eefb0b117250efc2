package unnamed;

public final class StageActor extends MapCharacter 
{
    byte facing2 = -1;
    
	/**
	 * Facing comes from GameData.stage before frameImages are loaded.
	 */
	public StageActor()
    {
		facing = GameData.stage;
		ImageCache.loadImages(frameImages);
    }

   
}
