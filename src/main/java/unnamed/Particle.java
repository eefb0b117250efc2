/*
 * Wraps the PlayerStats state of one smoke puff, storing x with GameData.offsetX added at
 * creation.
 */
package unnamed;

final class Particle {
    PlayerStats state;
    int idleTicks;
    boolean alive;

    public Particle(short posX, short posY, byte frame) {
        alive = true;
        state = new PlayerStats();
        state.posX = (short) (posX + GameData.offsetX);
        state.posY = posY;
        state.frame = frame;
        state.alive = true;
    }
}
