package unnamed;

/**
 * Wraps one PlayerStats. The constructor chosen decides which body fields besides the origin are set.
 */
final class ObjectSprite
{
    public ObjectSprite(final int originX, final int originY, final int kind, final int angle, final int duration, final int layer, final int width, final int height)
    {
        this.initBody(originX, originY);
        this.body.frame = (short)kind;
        this.body.angle = (short)angle;
        // Velocity is forced to 0 before x and y are derived, so the position comes from the origin,
        // angle and zero velocity.
        this.body.velocity = 0;
        this.body.speed = (short)duration;
        this.body.timer = 0;
        this.body.peakTime = (short)layer;
        this.active = true;
        this.body.originX = (short)width;
        this.body.originY = (short)height;
        this.body.posX = (short)(this.body.baseX + Trig.offsetX(this.body.angle, this.body.velocity));
        this.body.posY = (short)(this.body.baseY + Trig.offsetY(this.body.angle, this.body.velocity));
        // Only this constructor sets rebound and state.
        this.body.rebound = true;
        this.state = 0;
    }

    /**
     * Places the body directly at x, y. Frame stays 0 and active stays false.
     */
    public ObjectSprite(final int x, final int y)
    {
        this.initBody(x, y);
        this.body.posX = (short)x;
        this.body.posY = (short)y;
    }

    public ObjectSprite(final int originX, final int originY, final int kind, final int angle, final int duration, final int layer)
    {
        this.initBody(originX, originY);
        this.body.frame = (short)kind;
        this.body.angle = (short)angle;
        this.body.velocity = 0;
        this.body.speed = (short)duration;
        this.body.timer = 0;
        this.body.peakTime = (short)layer;
        this.active = true;
        this.body.posX = (short)(this.body.baseX + Trig.offsetX(this.body.angle, this.body.velocity));
        this.body.posY = (short)(this.body.baseY + Trig.offsetY(this.body.angle, this.body.velocity));
    }

    /**
     * Every constructor starts here: a new PlayerStats marked alive, with its origin stored as short.
     */
    private void initBody(final int originX, final int originY) {
        (this.body = new PlayerStats()).alive = true;
        this.body.baseX = (short)originX;
        this.body.baseY = (short)originY;
        this.body.frame = 0;
    }

    PlayerStats body;
    boolean active;
    byte state;
}
