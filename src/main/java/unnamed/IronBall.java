package unnamed;

/**
 * One iron ball. Kind 0 gets frame 0. Any other kind gets frame 3 or 4 by parity and a transform of
 * 1, 5, 4, 2 or 7 by rand % 5. Only those kinds record a start position.
 */
final class IronBall {
  PlayerStats stats = new PlayerStats();

  public IronBall(int x, int y, int kind, int facing, int velX, int velY, int heading, int spin)
  {
    this.stats.x = (short)x;
    this.stats.y = (short)y;
    this.stats.speedX = (short)velX;
    this.stats.speedY = (short)velY;

    this.stats.facing = (short)facing;
    this.stats.active = true;

    this.stats.kind = (short)kind;

    if (this.stats.kind == 0) {
      this.stats.frame = 0;
    }
    else {
      int rand = Painter.randomRange(0, 100);

      if (rand % 2 == 0) {
        this.stats.frame = 3;
      }
      else {
        this.stats.frame = 4;
      }
      if (rand % 5 == 0) {
        this.stats.transform = 1;
      } else if (rand % 5 == 1) {
        this.stats.transform = 5;
      } else if (rand % 5 == 2) {
        this.stats.transform = 4;
      } else if (rand % 5 == 3) {
        this.stats.transform = 2;
      } else if (rand % 5 == 4) {
        this.stats.transform = 7;
      }

      this.stats.originX = (short)x;
      this.stats.originY = (short)y;
    }

    this.stats.angle = (short)heading;

    this.stats.radius = 0;
    this.stats.spin = (short)spin;
  }
}
