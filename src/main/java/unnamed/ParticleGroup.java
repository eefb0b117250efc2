/*
 * Builds a group of particles that share one origin, shifted horizontally by GameData.offsetX, and
 * gives each an angle stepped evenly by its index, a position taken from that angle, a negated
 * random speed and a random frame.
 */
package unnamed;

final class ParticleGroup {
  PlayerStats[] members;
  boolean active = true;

  public ParticleGroup(int x, int y, int count) {
    // A count of zero falls back to a random group size from Painter.randomRange(3, 2).
    if (count != 0) {
      this.members = new PlayerStats[count];
    }
    else {
      this.members = new PlayerStats[Painter.randomRange(3, 2)];
    }

    for (int i = 0; i < this.members.length; i++) {
      this.members[i] = new PlayerStats();

      this.members[i].baseX = (short)(x + GameData.offsetX);
      this.members[i].baseY = (short)y;

      // spread the particles over the upper half circle
      this.members[i].angle = (short)(180 + (i + 1) * 180 / this.members.length + Painter.randomRange(0, 5));

      // Trig turns the angle and the member's current velocity into an offset from the shared base
      // point; for three members the base angles step as 240, 300 and 360 before the random
      // addition.
      this.members[i].posX = (short)(this.members[i].baseX + Trig.offsetX(this.members[i].angle, this.members[i].velocity));

      this.members[i].posY = (short)(this.members[i].baseY + Trig.offsetY(this.members[i].angle, this.members[i].velocity));

      this.members[i].speed = (short)-Painter.randomRange(5, 2);

      this.members[i].alive = true;
      this.members[i].frame = (short)Painter.randomRange(0, 2);
    }
  }
}
