package unnamed;

/**
 * Wraps one Actor. The constructor chosen decides which body fields besides the origin are set.
 */
final class ObjectSprite
{
    public ObjectSprite(final int originX, final int originY, final int kind, final int angle, final int duration, final int layer, final int width, final int height)
    {
        this.initBody(originX, originY);
        this.body.kind = (short)kind;
        this.body.angle = (short)angle;
        // Speed is forced to 0 before x and y are derived, so the position comes from the origin,
        // angle and zero speed.
        this.body.speed = 0;
        this.body.duration = (short)duration;
        this.body.timer = 0;
        this.body.layer = (short)layer;
        this.active = true;
        this.body.width = (short)width;
        this.body.height = (short)height;
        this.body.x = (short)(this.body.originX + Trig.offsetX(this.body.angle, this.body.speed));
        this.body.y = (short)(this.body.originY + Trig.offsetY(this.body.angle, this.body.speed));
        // Only this constructor sets locked and state.
        this.body.locked = true;
        this.state = 0;
    }

    /**
     * Places the body directly at x, y. Kind stays 0 and active stays false.
     */
    public ObjectSprite(final int x, final int y)
    {
        this.initBody(x, y);
        this.body.x = (short)x;
        this.body.y = (short)y;
    }

    public ObjectSprite(final int originX, final int originY, final int kind, final int angle, final int duration, final int layer)
    {
        this.initBody(originX, originY);
        this.body.kind = (short)kind;
        this.body.angle = (short)angle;
        this.body.speed = 0;
        this.body.duration = (short)duration;
        this.body.timer = 0;
        this.body.layer = (short)layer;
        this.active = true;
        this.body.x = (short)(this.body.originX + Trig.offsetX(this.body.angle, this.body.speed));
        this.body.y = (short)(this.body.originY + Trig.offsetY(this.body.angle, this.body.speed));
    }

    /**
     * Every constructor starts here: a new Actor marked placed, with its origin stored as short.
     */
    private void initBody(final int originX, final int originY) {
        (this.body = new Actor()).placed = true;
        this.body.originX = (short)originX;
        this.body.originY = (short)originY;
        this.body.kind = 0;
    }

    Actor body;
    boolean active;
    byte state;
}
