/*
 * Defines a flying enemy whose moves reuse Enemy's fields as orbit parameters: animTimer and tempX
 * hold a centre chosen near originX/originY, fireDelay an angle and cooldown a radius. pursue
 * spirals toward points beside the origin until attackTimer runs out. attackStep spirals in and
 * then plays attackFrames3, handing shots to the shared IronBallManager. specialAttack spirals in,
 * plays burstFrames, then drives the beam and magic-ball effect while sliding to a stop. walk
 * stands facing the target and sets action 4 once moveTimer passes moveInterval. Each orbit move
 * starts a new leg when actionFrame is 0 and ends by setting spriteIndex from its own frame table.
 */
package unnamed;

import engineModule.GameCanvas;

/**
 * Flying enemy circling points around originX/originY. specialAttack ends in a beam;
 * attackStep ends in a volley from ironBalls.
 */
public final class HuoyaojingMonster extends Enemy
{
    /**
     * Holds one zero entry; pursue forces frameNo to 0, so it always shows sprite 0.
     */
    private int[] idleFrames3 = new int[1];
    /**
     * Holds walk's frame table. It has one zero entry, so walk holds frameNo at 0.
     */
    private int[] hitFrames = new int[1];
    /**
     * The initializer below fills this to 0, 1, 2, 1, 2, 1, 2. attackStep starts at index 1, so it
     * fires three shots, at indices 2, 4 and 6.
     */
    private int[] attackFrames3 = new int[7];
    /**
     * The initializer below fills this to 0, 1, 3. The last index, 2, shows sprite 3 and triggers
     * the beam.
     */
    private int[] burstFrames = new int[3];
    /**
     * Set to {2} by the initializer below.
     */
    private int[] deathFrames = new int[1];
    private byte frameStep = 1;
    /**
     * Only the first image's size is used, to place the wings.
     */
    String[] huoyaojingFrames = new String[]
        {
            "/res/battle/monster/huoyaojing/0.png",
    	    "/res/battle/monster/huoyaojing/1.png",
    	    "/res/battle/monster/huoyaojing/2.png",
    	    "/res/battle/monster/huoyaojing/3.png",
        };
    private IronBallManager ironBalls;
    BattleScene battleScene;
    Beam beam;
    MagicBallEffect magicBall;
    /**
     * Centre that every leg's point is chosen around. It is compared with screenX() for facing, so
     * it is in screen space, and GameData.offsetX is added to turn it into a world centre.
     */
    int originX;
    int originY;

    {
        attackFrames3[1] = 1;
        attackFrames3[2] = 2;
        attackFrames3[3] = 1;
        attackFrames3[4] = 2;
        attackFrames3[5] = 1;
        attackFrames3[6] = 2;
    }

    {
        burstFrames[1] = 1;
        burstFrames[2] = 3;
    }

    {
        deathFrames[0] = 2;
    }

    public HuoyaojingMonster(int type, int hp, SmokeEffect effects, int startX,
                             int startY, IronBallManager ironBalls, BattleScene scene)
    {
        setUp(effects, hitFrames, idleFrames3, attackFrames3, deathFrames, frameStep);
        battleScene = scene;
        this.ironBalls = ironBalls;
        state = 4;
        moveSpeed = 2;
        maxAttackTimer = 30;
        attackStates = new short[]
            {
            	0, 4, 7
            };
        hpBar = new GaugeBar();
        ImageCache.loadImages(huoyaojingFrames);
        stateDuration = 20;
        alive = true;
        hidden = false;
        worldX = (short)startX;
        // The monster spawns 40 pixels above startY. The wing offset comes from the first frame
        // image: a 200 by 100 image gives x 30 and y -62.
        worldY = (short)(startY - 40);
        hasSpecialAttack = true;
        hitRadius = 77;
        heightOffset = 55;

        loadData(type);
        resetHp(hp);
        setWings(ImageCache.getImage(huoyaojingFrames[0]).getWidth() / 4 - 20,
                 -ImageCache.getImage(huoyaojingFrames[0]).getHeight() / 2 - 12, (byte)0);
        beam = new Beam();
        magicBall = new MagicBallEffect(true);
    }

    public final void specialAttack()
    {
        int offset;

        // Starts a leg with the centre 180 pixels to one side of originX, at originY plus
        // randomRange(-80, 40). beam.progress and frameNo are cleared so the charge starts from
        // nothing.
        if (actionFrame == 0)
        {
            attacking = false;
            stunTimer = 2;

            if ((offset = Painter.randomRange(-1, 1)) >= 0)
            {
                offset = 180;
            }
            else
            {
                offset = -180;
            }

            animTimer = (short)(originX + GameData.offsetX
                                              + offset);
            tempX = (short)(originY + Painter.randomRange(-80, 40));
            fireDelay = (short)Trig.angleTo(animTimer, tempX,
                                                    worldX, worldY);
            cooldown = (short)SqrtUtil.isqrt((worldX - animTimer)
                                                    * (worldX - animTimer)
                                                    + (worldY - tempX)
                                                    * (worldY - tempX));
            // waitCounter paces the burst frames once the monster reaches the centre.
            waitCounter = 0;
            ++actionFrame;
            kind = (byte)Painter.randomRange(0, 1);
            beam.progress = 0;
            frameNo = 0;
        }
        else if (attacking)
        {
            // Charging: after 30 frames the monster slides in its facing direction. Its speed
            // starts at the 10 set below and drops by 1 each frame until it reaches 0.
            if (actionFrame > 30)
            {
                magicBall.reset();
                offset = 0;
                frameNo = 1;

                if (facing == 0)
                {
                    this.moveX(-moveSpeed);
                    offset = 1;
                }

                if (facing == 1)
                {
                    this.moveX((int)moveSpeed);
                }

                --moveSpeed;

                if (moveSpeed < 0)
                {
                    moveSpeed = 0;
                }

                // Checked after the decrement, so puffs appear on the floor at speeds 8, 6, 4 and
                // 2: four puffs per slide. offset passes 1 when facing 0 and 0 otherwise.
                if (worldY + jumpOffset == GameState.panelHeight
                        && moveSpeed % 2 == 0 && moveSpeed != 0)
                {
                	spawner.addPuff(worldX
                                                           - GameData.offsetX,
                                   GameState.panelHeight - 5,
                                   (byte)offset);
                }

                // beam.progress trails the radius by one frame. The radius grows by stunTimer,
                // which starts at 30 and rises by 20 per frame. It goes 30, 80, 150 and 240, then
                // reaches 350 and is clamped to 300 on the fifth frame.
                beam.progress = cooldown;
                cooldown += stunTimer;
                stunTimer += 20;

                // On later frames the radius and beam.progress stay at 300 while the beam plays
                // out.
                if (cooldown >= 300)
                {
                    cooldown = 300;
                    beam.finished = true;

                    // Action 4 starts only once beam.visible is false.
                    if (!beam.visible)
                    {
                        attacking = false;
                        setAction(4);
                    }
                }
            }
            else
            {
                ++actionFrame;
            }
        }
        else
        {
            // The position is computed from the previous radius, and only then does the radius
            // shrink. The step starts at 2 and rises by 1 per frame up to 10.
            worldX = (short)(animTimer + Trig.offsetX(fireDelay, cooldown));
            worldY = (short)(tempX + Trig.offsetY(fireDelay, cooldown));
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

            if (screenX() < originX)
            {
                facing = 0;
            }
            else if (screenX() > originX)
            {
                facing = 1;
            }

            // At the centre or the floor, the landing point is saved in flapSpeed/flapCount. Burst
            // frames then advance once every fourth call, as waitCounter counts 0 to 3. This
            // happens at either bound, so the beam can also fire from the floor.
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

                if (waitCounter > 2)
                {
                    ++frameNo;

                    // After burst index 2, frameNo stays clamped and the attack fires. The ball
                    // starts 38 pixels to the facing side, 45 above worldY + jumpOffset. The beam
                    // heads at angle 0 when facing 0 and at 180 otherwise.
                    if (frameNo > burstFrames.length - 1)
                    {
                        frameNo = (short)(burstFrames.length - 1);
                        offset = 38;

                        if (facing == 0)
                        {
                        	fireDelay = 0;
                        }
                        else
                        {
                            offset = -38;
                        	fireDelay = 180;
                        }

                        magicBall.setColors(15517951, 12611839);
                        magicBall.start(worldX + offset,
                                          worldY + jumpOffset - 45, 6, 0);
                        magicBall.maxHits = 30;
                        beam.setColors(15517951, 12611839);
                        beam.setup((int)worldX, worldY
                                                  + jumpOffset - 48,
                                                  worldX, worldY,
                                                  fireDelay, 0, 0, 2, attackPower);
                        beam.segments = 20;
                        // A speed of 10 and a step of 30 feed the charging branch above.
                        moveSpeed = 10;
                        stunTimer = 30;
                        attacking = true;
                    }

                    waitCounter = 0;
                }
                else
                {
                    ++waitCounter;
                }
            }
        }

        spriteIndex = (short)burstFrames[frameNo];
    }

    /**
     * Circles in as specialAttack does, then steps through attackFrames3 every third frame and fires
     * at each 2.
     */
    public final void attackStep()
    {
        // Starts a leg with the centre 120 pixels to one side of originX plus randomRange(-20,
        // 40), at originY plus randomRange(-80, 40).
        if (actionFrame == 0)
        {
            attacking = false;
            stunTimer = 2;

            int offset;

            if ((offset = Painter.randomRange(-1, 1)) >= 0)
            {
                offset = 120;
            }
            else
            {
                offset = -120;
            }

            animTimer = (short)(originX + GameData.offsetX
                                              + offset + Painter.randomRange(-20, 40));
            tempX = (short)(originY + Painter.randomRange(-80, 40));
            fireDelay = (short)Trig.angleTo(animTimer, tempX,
                                                    worldX, worldY);
            cooldown = (short)SqrtUtil.isqrt((worldX - animTimer)
                                                    * (worldX - animTimer)
                                                    + (worldY - tempX)
                                                    * (worldY - tempX));
            ++actionFrame;
            kind = (byte)Painter.randomRange(0, 1);
            beam.progress = 0;
        }
        else if (attacking)
        {
            // actionFrame is already 1 once a leg has started, so the shooting animation begins
            // straight away, with no waiting frames.
            if (actionFrame > 0)
            {
                magicBall.reset();

                // Frames advance once every third call. At each 2, a ball launches 25 pixels to
                // the facing side, heightOffset + 8 above worldY + jumpOffset, with 2 * frameNo as
                // an argument; the three shots pass 4, 8 and 12. Past index 6, frameNo returns to
                // 0 and action 4 begins.
                if (waitCounter > 1)
                {
                    ++frameNo;

                    if (frameNo > attackFrames3.length - 1)
                    {
                        frameNo = 0;
                        setAction(4);
                    }
                    else if (attackFrames3[frameNo] == 2)
                    {
                        int offset = 25;

                        if (facing == 1)
                        {
                            offset = -25;
                        }

                        ironBalls.addBall(worldX + offset,
                                                         worldY + jumpOffset - heightOffset - 8, 0, facing, 2 * frameNo, 8, 0, 0);
                    }

                    waitCounter = 0;
                }
                else
                {
                    ++waitCounter;
                }
            }
            else
            {
                ++actionFrame;
            }
        }
        else
        {
            worldX = (short)(animTimer + Trig.offsetX(fireDelay, cooldown));
            worldY = (short)(tempX + Trig.offsetY(fireDelay, cooldown));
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

            if (screenX() < originX)
            {
                facing = 0;
            }
            else if (screenX() > originX)
            {
                facing = 1;
            }

            // A radius of 0 starts the animation at frameNo 1. Landing on the floor with radius
            // left only clamps the height and saves flapSpeed/flapCount.
            if (cooldown <= 0 || worldY + jumpOffset >= GameState.panelHeight)
            {
                flapSpeed = worldX;

                if (worldY + jumpOffset >= GameState.panelHeight)
                {
                    worldY = (short)(GameState.panelHeight - jumpOffset);
                }

                flapCount = worldY;

                if (cooldown <= 0)
                {
                    cooldown = 0;
                }

                if (cooldown == 0)
                {
                    moveSpeed = 10;
                    stunTimer = 30;
                    frameNo = 1;
                    attacking = true;
                }
            }
        }

        spriteIndex = (short)attackFrames3[frameNo];
    }

    public final void walk(int target)
    {
        // moveTimer counts calls; after moveInterval + 1 calls, frameNo is reset and the move
        // hands over to action 4.
        ++moveTimer;

        if (frameCounter > frameInterval)
        {
            ++frameNo;
            frameCounter = 0;
        }
        else
        {
            ++frameCounter;
        }

        if (frameNo > hitFrames.length - 1)
        {
            frameNo = (short)(hitFrames.length - 1);
        }

        // Faces 0 when left of the target and 1 otherwise, including when level with it.
        if (screenX() < target)
        {
            facing = 0;
        }
        else
        {
            facing = 1;
        }

        spriteIndex = (short) hitFrames[frameNo];

        if (moveTimer > moveInterval)
        {
            moveTimer = 0;
            frameNo = 0;
            setAction(4);
        }
    }

    public final void pursue(int target)
    {
        // Starts a leg with the centre exactly 120 pixels to one side of originX. Its height is
        // originY plus randomRange(-40, 40), with a minimum of half the screen height.
        if (actionFrame == 0)
        {
            int offset;

            if ((offset = Painter.randomRange(-1, 1)) >= 0)
            {
                offset = 120;
            }
            else
            {
                offset = -120;
            }

            animTimer = (short)(originX + GameData.offsetX
                                              + offset);
            tempX = (short)(originY + Painter.randomRange(-40, 40));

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
            worldX = (short)(animTimer + Trig.offsetX(fireDelay, cooldown));
            worldY = (short)(tempX + Trig.offsetY(fireDelay, cooldown));
            // The radius falls a fixed 2 per frame; a 100-pixel start reaches the centre in 50
            // frames.
            cooldown -= 2;

            if (kind == 0)
            {
                fireDelay += 2;
            }
            else
            {
                fireDelay -= 2;
            }

            if (screenX() < originX)
            {
                facing = 0;
            }
            else if (screenX() > originX)
            {
                facing = 1;
            }

            // Reaching the ceiling at GameState.centerY clamps y and keeps the leg going. Reaching
            // the centre or the floor clears actionFrame, so a new point is chosen on the next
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

        // frameNo is forced to 0 on every call, so pursue always shows idleFrames3[0].
        frameNo = 0;
        spriteIndex = (short)idleFrames3[frameNo];
        ++attackTimer;

        // Ends the pursuit with setAction(-1) once attackTimer passes maxAttackTimer (30) minus
        // randomRange(0, 10), then restarts the count.
        if (attackTimer > maxAttackTimer - Painter.randomRange(0, 10))
        {
            setAction(-1);
            attackTimer = 0;
        }
    }
}
