/*
 * Defines a ground enemy built only from data. The constructor passes four frame tables and an
 * attack state of 5 to Enemy.setUp, loads its eight frame images, sets its hit size and hp, and
 * places it at the start point. No behaviour method is overridden here.
 */
package unnamed;

public final class ManMonster extends Enemy
{
    /**
     * The initializer below fills this to 0, 1, 2, 3.
     */
    private int[] xOffsets = new int[4];
    /**
     * Fifteen entries: four frames of sprite 4, ten of sprite 5, then one of sprite 6.
     */
    private int[] yOffsets = new int[]
        {
            4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6
        };
    private int[] frameIndexes = new int[]
        {
            7
        };
    private int[] animSequence = new int[]
        {
            1
        };
    byte attackState = 5;
    String[] manFrames = new String[]
        {
            "/res/battle/monster/man/0.png", 
            "/res/battle/monster/man/1.png", 
            "/res/battle/monster/man/2.png", 
            "/res/battle/monster/man/3.png", 
            "/res/battle/monster/man/4.png", 
            "/res/battle/monster/man/5.png", 
            "/res/battle/monster/man/6.png", 
            "/res/battle/monster/man/7.png"
        };

    {
        xOffsets[1] = 1;
        xOffsets[2] = 2;
        xOffsets[3] = 3;
    }

    public ManMonster(int type, int hp, SmokeEffect effects, int startX,
                      int startY)
    {
        setUp(effects, animSequence, xOffsets, yOffsets, frameIndexes, attackState);
        hpBar = new GaugeBar();
        ImageCache.loadImages(manFrames);
        stateDuration = 20;
        alive = true;
        hidden = false;
        hitRadius = 58;
        heightOffset = 50;

        loadData(type);
        resetHp(hp);

        worldX = (short)startX;
        worldY = (short)startY;
    }
}
