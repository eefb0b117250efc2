package unnamed;

final class Emitter
{
	/**
	 * Six PlayerStats segments are created, and the emitter starts active.
	 */
	public Emitter(int centerX, int baseY, int spreadWidth, int riseHeight, int maxCount, byte kind)
	{
		this.maxCount = maxCount;
		this.centerX = centerX;
		this.baseY = baseY;
		this.kind = kind;
		segments = new PlayerStats[6];
		for (int j = 0; j < segments.length; j++)
		{
			segments[j] = new PlayerStats();
		}

		this.spreadWidth = spreadWidth;
		this.riseHeight = riseHeight;
		active = true;
	}

	/* Particles to emit */
	int maxCount;
	int count;
	PlayerStats segments[];
	/* Where particles start */
	int centerX;
	int baseY;
	/* Spread and rise of the particles */
	int spreadWidth;
	int riseHeight;
	/* Tipo */
	byte kind;
	/* Activo */
	boolean active;
}
