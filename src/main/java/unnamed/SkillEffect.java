package unnamed;

/**
 * One effect entry. Kind 0 gets angle 0. Any other kind gets angle 3 or 4 by parity and a speed of
 * 1, 5, 4, 2 or 7 by rand % 5. Only those kinds record a start position.
 */
final class SkillEffect {
  PlayerStats stats = new PlayerStats();

  public SkillEffect(int x, int y, int kind, int delay, int velX, int velY, int heading, int life)
  {
    this.stats.x = (short)x;
    this.stats.y = (short)y;
    this.stats.velX = (short)velX;
    this.stats.velY = (short)velY;

    this.stats.delay = (short)delay;
    this.stats.alive = true;

    this.stats.kind = (short)kind;

    if (this.stats.kind == 0) {
      this.stats.angle = 0;
    }
    else {
      int rand = Painter.randomRange(0, 100);

      if (rand % 2 == 0) {
        this.stats.angle = 3;
      }
      else {
        this.stats.angle = 4;
      }
      if (rand % 5 == 0) {
        this.stats.speed = 1;
      } else if (rand % 5 == 1) {
        this.stats.speed = 5;
      } else if (rand % 5 == 2) {
        this.stats.speed = 4;
      } else if (rand % 5 == 3) {
        this.stats.speed = 2;
      } else if (rand % 5 == 4) {
        this.stats.speed = 7;
      }

      this.stats.startX = (short)x;
      this.stats.startY = (short)y;
    }

    this.stats.heading = (short)heading;

    this.stats.distance = 0;
    this.stats.life = (short)life;
  }
}
