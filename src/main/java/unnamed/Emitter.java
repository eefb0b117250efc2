package unnamed;

final class Emitter
{
	/**
	 * illusionCount is stored as kind. Six PlayerStats segments are created, and the emitter
	 * starts active.
	 */
	public Emitter(int targetX, int targetY, int originX, int originY, int speed, byte illusionCount)
	{
		this.speed = speed;
		this.targetX = targetX;
		this.targetY = targetY;
		this.kind = illusionCount;
		segments = new PlayerStats[6];
		for (int j = 0; j < segments.length; j++)
		{
			segments[j] = new PlayerStats();
		}

		this.originX = originX;
		this.originY = originY;
		active = true;
	}

	/* Velocidad de la emission */
	int speed;
	int count;
	PlayerStats segments[];
	/* Objetivos */
	int targetX;
	int targetY;
	/* Orígenes */
	int originX;
	int originY;
	/* Tipo */
	byte kind;
	/* Activo */
	boolean active;
}
