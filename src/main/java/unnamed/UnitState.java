package unnamed;

final class UnitState
{
    byte layer;
    byte frame;
    byte lastFrame;
    int col;
    int row;
    byte frameTimer;
    byte subType;
    short tile;
    boolean animated = false;
    boolean arrow = false;

    public UnitState(int kind, int x, int y, int speed, int type)
    {
        this.layer = (byte)kind;
        frame = 0;
        this.lastFrame = (byte)type;
        subType = 0;
        this.tile = (short)speed;
        this.col = x;
        this.row = y;
        frameTimer = 0;

        if (this.lastFrame != 0)
        {
            animated = true;
        }

        // Tests the int arguments, not the narrowed fields. Kind 3 with speed 2 forces lastFrame 3 and
        // animated, whatever type was passed.
        if (kind == 3 && speed == 2)
        {
            arrow = true;
            animated = true;
            this.lastFrame = 3;
        }
    }
}
