package unnamed;

public final class HooliganMonster extends Enemy {

    String[] imagePaths = { "/res/battle/monster/liumang/0.png",
    "/res/battle/monster/liumang/1.png",
    "/res/battle/monster/liumang/2.png",
    "/res/battle/monster/liumang/3.png" };

    private int[] counts = new int[1];

    private int[] states = new int[]{0,1,0,2};

    private int[] frames = new int[]{1,1,1,1,1,3};

    private int[] extras = new int[]{1};

    byte kind2;

    /**
     * Sets up with kind 3 and fixed animation tables, loads four images, and starts alive and
     * visible at the spawn point. loadData(pathIndex) runs before resetHp(startHp).
     */
    public HooliganMonster(int pathIndex, int startHp, SmokeEffect smokeEffect, int spawnX, int spawnY) {
        kind2 = 3;
        setUp(smokeEffect, counts, states, frames, extras, kind2);
        hpBar = new GaugeBar();
        ImageCache.loadImages(imagePaths);
        stateDuration = 20;
        alive = true;
        hidden = false;
        worldX = (short) spawnX;
        worldY = (short) spawnY;
        hitRadius = 41;
        heightOffset = 34;
        loadData(pathIndex);
        resetHp(startHp);
    }
}
