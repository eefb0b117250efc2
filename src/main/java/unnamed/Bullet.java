package unnamed;

/**
 * A player shot: position and state sit in a PlayerStats, and a Beam draws it and reports hits.
 */
final class Bullet {
    
    // state of the bullet
    PlayerStats sprite;
    
	Beam beam;
	
	/**
	 * Instantiates a new {@code Bullet} fired by the player.
	 *
	 * @param bullet the value passed on to the beam
	 * @param x the x coordinate of the bullet
	 * @param y the y coordinate of the bullet
	 * @param direction the direction
	 * @param speed the speed
	 */
	public Bullet(int bullet, int x, int y, int direction, int speed) {
		// bullet state
		this.sprite = new PlayerStats();
		
		sprite.active = true;
		
		// starting x position
		sprite.startX = (short) x;
		
		// starting y position
		sprite.startY = (short) y;
		
		// current x position
		sprite.x = (short) x;
		
		// current y position
		sprite.y = (short) y;
		
		// direction ahead
		sprite.direction = (short) direction;
		
		// velocity
		sprite.speed = (short) speed;
		
		// radius used to detect collision
		sprite.radius = 5;
		
		// the laser weapon
		beam = new Beam();
		
		// checks the direction and creates the beam respectively
		switch (sprite.direction) {
		// right
		case 0:
			// Angles are in degrees with y growing downward, so 270 is up and 45 lower-right;
			// direction 3 or any unlisted value leaves the beam unset. Adding GameData.offsetX
			// here and subtracting it in Beam.draw keeps the beam fixed as the view scrolls. Type
			// 1 sends hits to attackUnits.
			beam.setup(sprite.x + GameData.offsetX, sprite.y, 0, 0, 0, 10, 0, 1, bullet);
		
			break;
		// left
		case 1:
			beam.setup(sprite.x + GameData.offsetX, sprite.y, 0, 0, 180, 10, 0, 1, bullet);
			
			break;
		// above
		case 2:
			beam.setup(sprite.x + GameData.offsetX, sprite.y, 0, 0, 270, 10, 0, 1, bullet);
			
			break;
		// upper-left corner diagonal
		case 4:
			beam.setup(sprite.x + GameData.offsetX, sprite.y, 0, 0, 225, 10, 0, 1, bullet);
			
			break;
		// upper-right corner diagonal
		case 5:
			beam.setup(sprite.x + GameData.offsetX, sprite.y, 0, 0, 315, 10, 0, 1, bullet);
			
			break;
		// lower-left corner diagonal
		case 6:
			beam.setup(sprite.x + GameData.offsetX, sprite.y, 0, 0, 135, 10, 0, 1, bullet);
			
			break;
		// lower-right corner diagonal
		case 7:
			beam.setup(sprite.x + GameData.offsetX, sprite.y, 0, 0, 45, 10, 0, 1, bullet);
			}
	}
}
