/*
 * Defines a flying enemy that reuses Enemy's fields as orbit parameters: animTimer and tempX hold
 * a centre point, fireDelay an angle and cooldown a radius, and Trig turns these into worldX and
 * worldY. tempY is compared with screenX() for facing and gets GameData.offsetX added when it
 * becomes a world centre, so it serves as the target's screen x. pursue keeps choosing a point
 * beside the target and spiralling in on it until attackTimer runs out. attackStep spirals in the
 * same way, then swings out from the landing point until the radius reaches detectRange, and then
 * sets action 4. Both methods start a new leg when actionFrame is 0 and end by picking spriteIndex
 * from a frame table.
 */
package unnamed;

import engineModule.GameCanvas;

public final class HudieMonster extends Enemy
{
    /**
     * Holds one zero entry; pursue reads its sprite index from this table.
     */
    private int[] yOffsets = new int[ 1];
    private int[] xOffsets = new int[ 1];
    /**
     * Holds twelve zero entries; attackStep reads its sprite index from this table.
     */
    private int[] frameIndexes = new int[ 12];
    private int[] animSequence = new int[]
        {
            1
        };
    byte phase;
    int effectFrame;
    private byte attackState = 0;
    /**
     * Only the first image's size is used, to place the wings.
     */
    String[] hudieFrames = new String[]
        {
            "/res/battle/monster/hudie/0.png",
    	    "/res/battle/monster/hudie/1.png",
        };

    String[] effectFrames = new String[]
        {
            "/res/battle/enemyeffect/0.png",
            "/res/battle/enemyeffect/1.png",
            "/res/battle/enemyeffect/2.png"
        };
    public HudieMonster(int type, int hp, SmokeEffect effects, int startX,
                        int startY)
    {
        setUp(effects, xOffsets, yOffsets, frameIndexes, animSequence, (byte)0);

        ImageCache.loadImages(effectFrames);
        state = 4;
        moveSpeed = 1;
        attackStates = new short[]
            {
            	0, 4, 7
            };
        hpBar = new GaugeBar();
        ImageCache.loadImages(hudieFrames);
        stateDuration = 20;
        alive = true;
        hidden = false;
        worldX = (short)startX;
        worldY = (short)startY;
        hitRadius = 57;
        heightOffset = 49;

        loadData(type);
        resetHp(hp);
        // The wing offset comes from the first frame image; a 200 by 100 image gives x 30 and y
        // -62.
        setWings(ImageCache.getImage(hudieFrames[0]).getWidth() / 4 - 20,
                 -ImageCache.getImage(hudieFrames[0]).getHeight() / 2 - 12, (byte)0);
    }
    public final void attackStep()
    {
        // Starts a leg. The centre is placed 60 plus randomRange(50, 50) pixels to one side of the
        // target, at height attackRange + 40. The angle and radius are measured from that centre
        // to the current position, so the orbit begins where the monster is.
        if (actionFrame == 0)
        {
            attacking = false;
            stunTimer = 2;

            int offset;

            // A result of 0 or 1 from randomRange(-1, 1) puts the centre to the right of the
            // target, and -1 puts it to the left.
            if ((offset = Painter.randomRange(-1, 1)) >= 0)
            {
                offset = 60 + Painter.randomRange(50, 50);
            }
            else
            {
                offset = -60 - Painter.randomRange(50, 50);
            }

            animTimer = (short)(tempY + GameData.offsetX
                                              + offset);
            tempX = (short)(attackRange + 40);
            fireDelay = (short)Trig.angleTo(animTimer, tempX,
                                                    worldX, worldY);
            // The radius is the integer distance from the centre; for example, offsets of 30 and
            // 40 give 50.
            cooldown = (short)SqrtUtil.isqrt((worldX - animTimer)
                                                    * (worldX - animTimer)
                                                    + (worldY - tempX)
                                                    * (worldY - tempX));
            ++actionFrame;
            // kind sets the spin: 0 adds 2 to the angle on each frame, and 1 subtracts 2.
            kind = (byte)Painter.randomRange(0, 1);
        }
        else if (attacking)
        {
            // The swing waits ten frames, since actionFrame counts up from 1. After that, the
            // monster moves out from flapSpeed/flapCount along fireDelay, and the radius step
            // grows by 2 per frame: 3, 5, 7 and so on.
            if (actionFrame > 10)
            {
                worldX = (short)(flapSpeed
                                                   + Trig.offsetX(fireDelay, cooldown));
                worldY = (short)(flapCount
                                                   + Trig.offsetY(fireDelay, cooldown));
                cooldown += stunTimer;
                stunTimer += 2;

                // The radius is clamped to detectRange, the swing ends and control passes to
                // action 4.
                if (cooldown >= detectRange)
                {
                    cooldown = (short)detectRange;
                    attacking = false;
                    setAction(4);
                }
            }
            else
            {
                ++actionFrame;
            }
        }
        else
        {
            // Spiral phase: the radius shrinks by stunTimer, which starts at 2 and rises by 1 per
            // frame up to 10. This gives steps of 2, 3, 4 and so on up to 10.
            cooldown -= stunTimer;
            ++stunTimer;

            if (stunTimer > 10)
            {
                stunTimer = 10;
            }

            if (kind == 0)
            {
                fireDelay += 2;
            }
            else
            {
                fireDelay -= 2;
            }

            worldX = (short)(animTimer
                                               + Trig.offsetX(fireDelay, cooldown));
            worldY = (short)(tempX
                                               + Trig.offsetY(fireDelay, cooldown));

            // Facing is 0 left of the target and 1 right of it, and is left unchanged when level
            // with it.
            if (screenX() < tempY)
            {
                facing = 0;
            }
            else if (screenX() > tempY)
            {
                facing = 1;
            }

            // The spiral stops at the centre or at the floor line, GameState.panelHeight minus
            // jumpOffset. The landing point is saved in flapSpeed/flapCount as the origin for the
            // swing.
            if (cooldown <= 0 || worldY + jumpOffset >= GameState.panelHeight)
            {
                flapSpeed = worldX;

                if (cooldown <= 0)
                {
                    cooldown = 0;
                }

                if (worldY + jumpOffset >= GameState.panelHeight)
                {
                    worldY = (short)(GameState.panelHeight - jumpOffset);
                }

                flapCount = worldY;

                // Only reaching the centre starts the swing. On the floor with radius left, the
                // spiral goes on from the clamped height on the next frame.
                if (cooldown == 0)
                {
                    // The swing heads at angle 0 when facing 0 and at 180 otherwise. Its radius
                    // limit is 200 plus randomRange(-50, 100), and its step restarts at 3.
                    if (facing == 0)
                    {
                    	fireDelay = 0;
                    }
                    else
                    {
                    	fireDelay = 180;
                    }

                    detectRange = 200 + Painter.randomRange(-50, 100);
                    stunTimer = 3;
                    attacking = true;
                }
            }
        }

        spriteIndex = (short)frameIndexes[frameNo];
    }

    public final void pursue(int target)
    {
        // Starts a leg with the centre exactly 60 pixels to one side of the target. Its height is
        // attackRange plus randomRange(-40, 40), with a minimum of half the screen height.
        if (actionFrame == 0)
        {
            int offset;

            if ((offset = Painter.randomRange(-1, 1)) >= 0)
            {
                offset = 60;
            }
            else
            {
                offset = -60;
            }

            animTimer = (short)(tempY + GameData.offsetX
                                              + offset);
            tempX = (short)(attackRange + Painter.randomRange(-40, 40));

            if (tempX < GameCanvas.screenHeight / 2)
            {
                tempX = (short)(GameCanvas.screenHeight / 2);
            }

            fireDelay = (short)Trig.angleTo(animTimer, tempX,
                                                    worldX, worldY);
            cooldown = (short)SqrtUtil.isqrt((worldX - animTimer)
                                                    * (worldX - animTimer)
                                                    + (worldY - tempX)
                                                    * (worldY - tempX));
            ++actionFrame;
            kind = (byte)Painter.randomRange(0, 1);
        }
        else
        {
            // The radius falls a fixed 2 per frame, so a 100-pixel start reaches the centre in 50
            // frames unless a bound stops it first.
            cooldown -= 2;

            if (kind == 0)
            {
                fireDelay += 2;
            }
            else
            {
                fireDelay -= 2;
            }

            worldX = (short)(animTimer
                                               + Trig.offsetX(fireDelay, cooldown));
            worldY = (short)(tempX
                                               + Trig.offsetY(fireDelay, cooldown));

            if (screenX() < tempY)
            {
                facing = 0;
            }
            else if (screenX() > tempY)
            {
                facing = 1;
            }

            // Reaching the ceiling at GameState.centerY clamps y but keeps the leg going. Reaching
            // the centre or the floor resets actionFrame, so a new point is chosen on the next
            // call.
            if (cooldown <= 0 || worldY + jumpOffset >= GameState.panelHeight
                    || worldY + jumpOffset <= GameState.centerY)
            {
                if (worldY + jumpOffset <= GameState.centerY)
                {
                    worldY = (short)(GameState.centerY - jumpOffset);
                }

                if (cooldown <= 0 || worldY + jumpOffset >= GameState.panelHeight)
                {
                    actionFrame = 0;
                }
            }
        }

        spriteIndex = (short)yOffsets[frameNo];
        // attackTimer counts pursue frames. Once it passes maxAttackTimer minus randomRange(0,
        // 10), setAction(-1) ends the pursuit and the counter restarts.
        ++attackTimer;

        if (attackTimer > maxAttackTimer - Painter.randomRange(0, 10))
        {
            setAction(-1);
            attackTimer = 0;
        }
    }
}
