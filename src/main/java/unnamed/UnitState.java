package unnamed;

final class UnitState
{
    byte kind;
    byte direction;
    byte type;
    int x;
    int y;
    byte flag;
    byte subType;
    short speed;
    boolean active = false;
    boolean special = false;

    public UnitState(int kind, int x, int y, int speed, int type)
    {
        this.kind = (byte)kind;
        direction = 0;
        this.type = (byte)type;
        subType = 0;
        this.speed = (short)speed;
        this.x = x;
        this.y = y;
        flag = 0;

        if (this.type != 0)
        {
            active = true;
        }

        // Tests the int arguments, not the narrowed fields. Kind 3 with speed 2 forces type 3 and
        // active, whatever type was passed.
        if (kind == 3 && speed == 2)
        {
            special = true;
            active = true;
            this.type = 3;
        }
    }
}
