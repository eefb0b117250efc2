/*
 * Holds per-skill effect data indexed by type: image paths, per-frame rows and per-frame
 * trajectory rows. load(type) points the three current fields at that type's rows, then loads its
 * images into ImageCache, so callers should call it before reading currentPaths, currentFrames or
 * currentTrajectories. Only types 0 and 1 exist; any other type throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class SkillEffects
{
	// 攻击效果圖路徑
	private String[][] effectPaths =
	{
	  { "/res/battle/player/skilleffect/skill1/1.png", "/res/battle/player/skilleffect/skill1/2.png", "/res/battle/player/skilleffect/skill1/3.png", "/res/battle/player/skilleffect/skill1/4.png", "/res/battle/player/skilleffect/skill1/5.png" },
	  { "/res/battle/player/skilleffect/skill2/e0.png", "/res/battle/player/skilleffect/skill2/e1.png", "/res/battle/player/skilleffect/skill2/e2.png", "/res/battle/player/skilleffect/skill2/e3.png", "/res/battle/player/skilleffect/skill2/e4.png", "/res/battle/player/skilleffect/skill2/e5.png" },
	};

	/**
	 * Each frame row holds five shorts, and its first value equals its index in the path row, e.g.
	 * {3,0,0,32,31} is frame 3 of type 0.
	 */
	private short[][][] frameData;
	/**
	 * The innermost entries are triples led by the same frame number, e.g. {2,13,-13} for frame 2
	 * of type 0.
	 */
	private short[][][][][] trajectoryData;
	String[] currentPaths;
	short[][] currentFrames;
	short[][][][] currentTrajectories;

	public SkillEffects()
	{
		this.frameData = new short[][][]
		{
		  { { 0, 0, 0, 16, 11 }, { 1, 0, 0, 22, 22 }, { 2, 0, 0, 26, 26 }, { 3, 0, 0, 32, 31 }, { 4, 0, 0, 20, 14 } },
		  { { 0, 0, 0, 54, 21 }, { 1, 0, 0, 44, 33 }, { 2, 0, 0, 62, 51 }, { 3, 0, 0, 71, 63 }, { 4, 0, 0, 66, 62 }, { 5, 0, 0, 64, 59 } }
		};

		this.trajectoryData = new short[][][][][]
		{
		  { { { { 0, 8, -6 }, { 1, 11, -11 }, { 2, 13, -13 }, { 3, 16, -16 }, { 4, 10, -7 } } } },
		  { { { { 0, 0, -11 }, { 1, 1, -17 }, { 2, -7, -26 }, { 3, -13, -32 }, { 4, -12, -31 }, { 5, -8, -30 } } } }
		};
	}

	public final void load(final int type)
	{
		this.selectTrajectories(type);
		this.selectPaths(type);
		this.selectFrames(type);

		// Runs after selectPaths so that it loads the newly chosen row.
		ImageCache.loadImages(this.currentPaths);
	}

	public final void selectPaths(final int type)
	{
		// Assigns the shared row itself, so writes through currentPaths change effectPaths.
		this.currentPaths = this.effectPaths[type];
	}

	public final void selectFrames(final int type)
	{
		this.currentFrames = this.frameData[type];
	}

	public final void selectTrajectories(final int type)
	{
		this.currentTrajectories = this.trajectoryData[type];
	}
}
