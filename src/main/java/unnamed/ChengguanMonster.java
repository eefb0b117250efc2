/*
 * Builds one enemy kind. The constructor fills the attack tables and passes them with speed 3 to
 * setUp, loads the six frame images, then places the enemy at its origin. loadData runs before
 * resetHp, so the given hp is applied after the data index has been loaded.
 */
package unnamed;

public final class ChengguanMonster extends Enemy
{
    private int[] attackPattern;
    private int[] attackFrameIds;
    String[] frameImagePaths = {
            "/res/battle/monster/chengguan/0.png", "/res/battle/monster/chengguan/1.png", "/res/battle/monster/chengguan/2.png", "/res/battle/monster/chengguan/3.png", "/res/battle/monster/chengguan/4.png", "/res/battle/monster/chengguan/5.png"
    };
    byte speed;
    private int[] hitCounts;
    private int[] animationIds;

    public ChengguanMonster(final int dataIndex, final int hp, final SmokeEffect effectSpawner, final int originX, final int originY)
    {
        this.hitCounts = new int[1];
        // The pattern holds 0, 1, 0, 2; the two unset slots keep Java's default of 0.
        final int[] pattern = new int[4];
        pattern[1] = 1;
        pattern[3] = 1 + 1;
        this.attackPattern = pattern;
        // The attack frames: 4 five times, then 3.
        this.attackFrameIds = new int[]
                {4, 4, 4, 4, 4, 3};
        this.animationIds = new int[]
                {5};
        this.speed = 3;
        this.setUp(effectSpawner, this.hitCounts, this.attackPattern, this.attackFrameIds, this.animationIds, this.speed);
        this.hpBar = new GaugeBar();
        ImageCache.loadImages(this.frameImagePaths);
        this.stateDuration = 20;
        this.alive = true;
        this.hidden = false;
        // Coordinates are narrowed to short, so values outside -32768 to 32767 wrap.
        this.worldX = (short)originX;
        this.worldY = (short)originY;
        this.hitRadius = 27;
        this.heightOffset = 45;
        this.loadData(dataIndex);
        this.resetHp(hp);
    }
}
