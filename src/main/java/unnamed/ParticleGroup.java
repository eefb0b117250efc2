package unnamed;

final class ParticleGroup {
  PlayerStats[] stats;
  boolean alive = true;

  public ParticleGroup(int x, int y, int count) {
    if (count != 0) {
      this.stats = new PlayerStats[count];
    }
    else {
      this.stats = new PlayerStats[Painter.randomRange(3, 2)];
    }

    for (int i = 0; i < this.stats.length; i++) {
      this.stats[i] = new PlayerStats();

      // GameData.offsetX shifts only x; y is used as given.
      this.stats[i].startX = (short)(x + GameData.offsetX);
      this.stats[i].startY = (short)y;

      // spread the particles over the upper half circle
      this.stats[i].heading = (short)(180 + (i + 1) * 180 / this.stats.length + Painter.randomRange(0, 5));

      this.stats[i].x = (short)(this.stats[i].startX + Trig.xOffset(this.stats[i].heading, this.stats[i].distance));

      this.stats[i].y = (short)(this.stats[i].startY + Trig.yOffset(this.stats[i].heading, this.stats[i].distance));

      this.stats[i].velX = (short)-Painter.randomRange(5, 2);

      this.stats[i].alive = true;
      this.stats[i].kind = (short)Painter.randomRange(0, 2);
    }
  }
}
