/*
 * Base class for a side-scrolling enemy: update dispatches on state once per frame, and setAction
 * picks the next state, resets its counters and turns the enemy toward the last target x. Position
 * is worldX plus a jumpOffset that is 0 on the ground and negative in the air; moveX, act and
 * attackStep change it. Hits go through injure into the knockback state, takeDamage adjusts hp and
 * the hp bar, and render draws the hp bar, optional wings, the body and particles. setUp, which
 * builds effects, and an assigned hpBar are needed before the enemy is injured or drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;

/**
 * An enemy driven by a numbered state. State 0 walks, 4 pursues, 5 and 6 run act, 7 attacks, and
 * 12 runs specialAttack. worldX is a level coordinate, and screenX subtracts GameData.offsetX.
 */
public abstract class Enemy {

    /**
     * Defaults: one walk frame, state 4, facing 1 and worldY at GameState.panelHeight with gravity
     * on; setUp replaces the frame tables.
     */
    public Enemy() {
        walkFrames = new int[1];
        pursueFrames = new int[]{0, 1, 2, 3};
        attackFrames = new int[]{0, 0, 0, 4, 5};
        hurtFrames = new int[]{6};
        moveSpeed = 2;
        worldY = (short)GameState.panelHeight;
        jumpOffset = 0;
        hitRadius = 58;
        heightOffset = 30;
        facing = 1;
        idleDelay = 1;
        moveInterval = 10;
        stateDuration = 20;
        state = 4;
        attackStates = new short[]{0, 4, 7};
        maxAttackTimer = (short)Painter.randomRange(40, 10);
        waitInterval = 1;
        detectRange = 50;
        blinkDuration = 6;
        lungeFrame = 4;
        spawnTimer = 0;
        hitBoxes = new short[][]{
            new short[4]
        };
        attackBoxes = new short[][] {
            new short[4]
        };
        // Eight wing frames, four per set; setWings picks set n as images 4n to 4n+3.
        wingImages = (new String[] {
            '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "0" + '.' + "png", '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "1" + '.' + "png", '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "2" + '.' + "png", '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "3" + '.' + "png", '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "4" + '.' + "png", '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "5" + '.' + "png", '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "6" + '.' + "png", '/' + "res" + '/' + "battle" + '/' + "enemywing" + '/' + "7" + '.' + "png"
        });
        gravity = true;
        actionLock = 0;
        frameCounter = 0;
        frameInterval = 2;
    }

    /**
     * Fills stats from MonsterTable columns 3 to 6 for this id, then copies the later columns of
     * the first row whose column 0 is id into dropItems. Example: a row of length 10 gives three
     * drop entries from columns 7 to 9; with no matching row dropItems is null.
     */
    public final void loadData(int id) {
        MonsterTable table = new MonsterTable();
        maxHp = table.lookup(id, (byte)3);
        attackPower = table.lookup(id, (byte)4);
        defense = table.lookup(id, (byte)5);
        exp = table.lookup(id, (byte)6);
        int[] items = null;
        for(int row = 0; row < table.levels.length; row++) {
            if(table.levels[row][0] != id)
                continue;
            // the columns after the id and the six fixed values
            items = new int[table.levels[row].length - 1 - 6];
            for(int col = 0; col < items.length; col++)
                items[col] = table.levels[row][col + 6 + 1];
            break;
        }
        dropItems = items;
    }

    /**
     * Adds amount to hp, so a negative amount hurts, clamped to 0..maxHp; the hp bar gets the
     * unclamped amount.
     */
    public final void takeDamage(int amount) {
        hp += amount;
        if(hp < 0)
            hp = 0;
        else
        if(hp > maxHp)
            hp = maxHp;
        hpBar.adjust(amount);
    }

    /**
     * A newMax of 0 keeps maxHp. Adding maxHp fills hp from any value at or above 0: hp 3 with
     * maxHp 50 gives 53, clamped to 50.
     */
    public final void resetHp(int newMax) {
        if(newMax != 0)
            maxHp = newMax;
        takeDamage(maxHp);
        hpBar.initValue(maxHp);
    }

    /**
     * Always sets armored and recolours the first two hpBar colours.
     */
    public final void setArmored(boolean flag) {
        armored = true;
        if(armored) {
            hpBar.barColors[0] = 39372;
            hpBar.barColors[1] = 6737151;
        }
    }

    /**
     * effects is created here and used by render and act, so this must run before the enemy is
     * drawn or dies.
     */
    public final void setUp(SmokeEffect smoke, int[] walk, int pursue[], int attack[], int hurt[], byte lunge) {
        spawner = smoke;
        walkFrames = walk;
        pursueFrames = pursue;
        attackFrames = attack;
        hurtFrames = hurt;
        lungeFrame = lunge;
        effects = new ParticleLayer();
    }

    /**
     * Knockback: recoil and upward jump speed are taken only when the enemy can move, and the jump
     * is cancelled without gravity. State 5 starts on the first hurt frame, the action counters
     * reset, and blinking and the hp bar start.
     */
    public void injure(short recoil, short jump, boolean chase) {
        if(moveSpeed != 0) {
            chasing = chase;
            recoilDistance = recoil;
            jumpVelocity = -jump;
        }
        if(!gravity)
            jumpVelocity = 0;
        appearing = true;
        spawnTimer = 0;
        actionFrame = 0;
        state = 5;
        frameNo = 0;
        // hurtFrames must hold at least one entry.
        spriteIndex = (short)hurtFrames[(int)frameNo];
        moveTimer = 0;
        waitCounter = 0;
        attackTimer = 0;
        idleTimer = 0;
        stunTimer = 0;
        attacking = false;
        blinkTimer = 0;
        blinking = true;
    }

    public final void setWings(int offsetX, int offsetY, byte set) {
        wingOffsetX = offsetX;
        wingOffsetY = offsetY;
        // Example: set 1 gives wingBase 4, so the wings use images 4 to 7.
        wingBase = (byte)(set << 1 << 1);
        wingFrame = 0;
        wingsVisible = true;
        ImageCache.loadImages(wingImages);
        wingTimer = 0;
    }

    public final void setWingOffset(int offsetX, int offsetY) {
        wingOffsetX = offsetX;
        wingOffsetY = offsetY;
    }

    public final void update(int targetX, int targetY) {
        // Kept for setAction, which turns the enemy toward it.
        this.targetX = targetX;
        if(GameData.saveSlot == 0 || GameSession.muted)
            state = 0;
        // States advance only while both flags hold; the appearing and blink timers below run
        // regardless.
        if(GameData.paused && GameState.menuEnabled) {
            switch(state) {
            default:
                break;

            case 0:
                walk(targetX);
                break;

            case 5:
            case 6:
                act();
                break;

            case 4:
                pursue(targetX);
                break;

            case 12:
                specialAttack();
                break;

            case 7:
                attackStep();
                break;
            }
        }
        // The appearing phase lasts at least 20 frames, then until hpBar.reached.
        if(appearing && !armored) {
            spawnTimer++;
            if(spawnTimer > 20) {
                spawnTimer = 20;
                if(hpBar.reached) {
                    appearing = false;
                    spawnTimer = 0;
                }
            }
        }
        // The blink counts only while actionLock is 0; with blinkDuration 6 it ends on the seventh
        // counted call.
        if(blinking) {
            if(actionLock == 0)
                if(blinkTimer >= blinkDuration) {
                    blinking = false;
                    blinkTimer = 0;
                } else {
                    blinkTimer++;
                }
            return;
        }
    }

    public void walk(int playerX) {
        // The walk frame advances once the counter passes frameInterval: with 2, on every fourth
        // call.
        if(frameCounter > frameInterval) {
            frameNo++;
            frameCounter = 0;
        } else {
            frameCounter++;
        }
        if(frameNo > walkFrames.length - 1)
            frameNo = 0;
        // Facing 0 when the player's x is larger.
        if(screenX() < playerX)
            facing = 0;
        else
            facing = 1;
        spriteIndex = (short)walkFrames[(int)frameNo];
        // After moveInterval + 1 calls, 11 by default, a random next state is chosen.
        if(++moveTimer > moveInterval) {
            moveTimer = 0;
            setAction(-1);
        }
    }

    public void pursue(int playerX) {
        // Moves moveSpeed pixels per call, toward larger x when facing 0; the pursue frame
        // advances on every second call.
        if(facing == 0)
            moveX(moveSpeed);
        else
            moveX(-moveSpeed);
        if(stepTimer > 0) {
            frameNo++;
            stepTimer = 0;
        } else {
            stepTimer++;
        }
        attackTimer++;
        if(frameNo > pursueFrames.length - 1)
            frameNo = 0;
        spriteIndex = (short)pursueFrames[(int)frameNo];
        // Range is checked only on calls 5, 15, 25 and so on, and setAction(7) still rolls whether
        // the attack happens.
        if(attackTimer % 10 == 5 && Math.abs(screenX() - playerX) < hitRadius)
            setAction(7);
        // Once attackTimer passes maxAttackTimer, a random next state is chosen.
        if(attackTimer > maxAttackTimer) {
            setAction(-1);
            attackTimer = 0;
        }
    }

    public void attackStep() {
        // With waitInterval 1 the attack frame advances on every second call and stays on the last
        // frame once reached.
        if(waitCounter >= waitInterval) {
            frameNo++;
            if(frameNo > attackFrames.length - 1)
                frameNo = (byte)(attackFrames.length - 1);
            // Reaching the attack frame equal to lungeFrame starts the lunge. It spawns a puff when
            // first reached.
            if(attackFrames[(int)frameNo] == lungeFrame)
                spawner.addPuff(worldX - GameData.offsetX, GameState.panelHeight, (byte)facing);
            waitCounter = 0;
        } else {
            waitCounter++;
        }
        // While on the lunge frame the enemy moves lungeDistance pixels, one less each call, and
        // returns to state 4 once it reaches 0.
        if(attackFrames[(int)frameNo] == lungeFrame) {
            if(facing == 0)
                moveX(lungeDistance);
            else
                moveX(-lungeDistance);
            lungeDistance--;
        }
        spriteIndex = (short)attackFrames[(int)frameNo];
        // Example: a lunge of 10 moves 10 + 9 + ... + 1 = 55 pixels before state 4 resumes.
        if(lungeDistance <= 0)
            setAction(4);
    }

    public void specialAttack() {}

    public void act() {
        // Knockback pushes away from the facing side; the push grows while rising and chasing,
        // otherwise shrinks, and stays within 0 to 10.
        if(!armored || armored && state != 7 && state != 12) {
            if(facing == 0)
                moveX((short)-recoilDistance);
            else
                moveX(recoilDistance);
            if(jumpOffset < 0 && chasing)
                recoilDistance++;
            else
                recoilDistance--;
            if(recoilDistance < 0)
                recoilDistance = 0;
            if(recoilDistance > 10)
                recoilDistance = 10;
        }
        // In state 5 the jump rises and falls. Example: a jump of 5 gives offsets -5, -9, -12,
        // -14, -15, -15, -14 and back to 0. In any other state, such as state 6 after death, the
        // enemy is shown 3 of every 5 calls until stateDuration passes, then is no longer alive.
        if(state == 5) {
            if(gravity) {
                jumpOffset += jumpVelocity;
                jumpVelocity++;
                if(jumpOffset > 0)
                    jumpOffset = 0;
            }
            // Recovery waits for idleDelay calls, landing (or no gravity), no push left and the
            // end of the blink. A living enemy picks a new state and raises waitCounter; one with
            // no hp switches to state 6 and sprays particles.
            if(++idleTimer > idleDelay && (!gravity || jumpOffset == 0 && gravity) && recoilDistance == 0 && !blinking) {
                if(hp > 0) {
                    setAction(-1);
                    waitCounter++;
                } else {
                    state = 6;
                    stateTimer = 0;
                    effects.spawn(screenX(), screenY(), hitRadius, heightOffset, 10, (byte)1);
                }
                chasing = false;
                return;
            }
        } else
        if(stateTimer > stateDuration)
            alive = false;
        else
        if(++stateTimer % 5 < 3)
            hidden = false;
        else
            hidden = true;
    }

    /**
     * Position is not clamped, but near either end of a level twice the screen width wide the
     * enemy turns back inward, except while attacking. Example: screenWidth 240 and hitRadius 58
     * turn it below 29 or above 451.
     */
    public final void moveX(int dx) {
        worldX += dx;
        if(worldX < hitRadius / 2) {
            if(state != 7)
                facing = 0;
        } else
        if(worldX > 2 * GameCanvas.screenWidth - (hitRadius / 2) && state != 7)
            facing = 1;
    }

    public final int screenX() {
        return worldX + drawOffset - GameData.offsetX;
    }

    public final int screenY() {
        return worldY + jumpOffset;
    }

    public final void render(Graphics g, String imageName, int shiftX, int shiftY) {
        if(hidden)
            return;
        // The hp bar shows above the head while the enemy is appearing or armored, and only when
        // actionLock is 0.
        if((appearing || armored) && actionLock == 0)
            hpBar.render(g, worldX + shiftX - GameData.offsetX - 25, worldY + jumpOffset - heightOffset - 15);
        // Facing 0 draws mirrored, and the wing offset is mirrored across the sprite width.
        int mirror = 0;
        int wingX = wingOffsetX;
        if(facing == 0) {
            mirror = 1;
            wingX = -wingOffsetX + ImageCache.getImage(imageName).getWidth();
        }
        if(wingsVisible) {
            ImageCache.drawClippedImage(g, ImageCache.getImage(wingImages[wingBase + wingFrame]), worldX + shiftX - GameData.offsetX, worldY + wingOffsetY + jumpOffset, wingX, 0, 0, 0, ImageCache.getImage(wingImages[wingBase + wingFrame]).getWidth(), ImageCache.getImage(wingImages[wingBase + wingFrame]).getHeight(), 20, mirror);
            // Wings animate per render call; each wing frame lasts wingInterval + 2 calls.
            if(wingTimer > wingInterval) {
                wingFrame++;
                if(wingFrame > 3)
                    wingFrame = 0;
                wingTimer = 0;
            } else {
                wingTimer++;
            }
        }
        // The body is drawn only when its screen x is within half a hitRadius of the screen and it
        // is not above the top edge.
        if(worldX - GameData.offsetX + shiftX >= -hitRadius / 2 && worldX - GameData.offsetX + shiftX <= GameCanvas.screenWidth + hitRadius / 2 && worldY + jumpOffset >= 0)
            ImageCache.drawClippedImage(g, ImageCache.getImage(imageName), worldX + shiftX - GameData.offsetX, worldY + jumpOffset, drawOffset, 0, -ImageCache.getImage(imageName).getWidth() / 2, -ImageCache.getImage(imageName).getHeight(), ImageCache.getImage(imageName).getWidth(), ImageCache.getImage(imageName).getHeight(), 33, mirror);
        effects.render(g);
    }

    public final void setAction(int action) {
        actionLock = 0;
        if(state == 7)
            frameNo = 0;
        if(action == -1) {
            byte previous = state;
            // -1 picks from attackStates; a repeat of the same walk or pursue state becomes an
            // attack instead.
            state = (byte)attackStates[Painter.randomRange(0, attackStates.length - 1)];
            if(previous == state && state != 7)
                state = 7;
        } else
        if(action == 7) {
            // The attack goes ahead when the roll falls below twice waitCounter; each miss returns
            // to pursuit and raises waitCounter, so the chance grows. Example: waitCounter 10
            // needs a roll under 20.
            if(Painter.randomRange(0, 100) < waitCounter << 1) {
                state = (byte)action;
                waitCounter = 0;
            } else {
                state = 4;
                waitCounter++;
            }
        } else {
            state = (byte)action;
        }
        if(state == 7) {
            // a random roll may turn the attack into state 12, depending on the remaining hp
            if(hasSpecialAttack && Painter.randomRange(0, 100) <= 100 - Painter.scale(hp, maxHp, 80))
                state = 12;
            // A moving enemy starts its lunge at 10 pixels.
            if(moveSpeed != 0)
                lungeDistance = 10;
            attacking = false;
            waitCounter = 0;
            frameNo = 0;
        }
        attackTimer = 0;
        if(state == 4) {
            stepTimer = 0;
            Painter.randomRange(-20, 40);
        } else
        if(state == 0) {
            frameCounter = 0;
            moveTimer = 0;
            frameNo = 0;
        }
        // b holds 0 and 1: at an exact tie with targetX the facing is chosen at random.
        byte b[] = new byte[1 << 1];
        b[1] = 1;
        if(screenX() > targetX)
            facing = 1;
        else
        if(screenX() == targetX)
            facing = b[Painter.randomRange(1 ^ 1, b.length - 1)];
        else
            facing = 0;
        actionFrame = 0;
    }

    private int[] walkFrames;

    private int[] pursueFrames;

    private int[] attackFrames;

    private int[] hurtFrames;

    int stunTimer;

    byte kind;

    int moveSpeed;

    short actionFrame;

    short animTimer;

    short tempX;

    short tempY;

    short attackRange;

    short fireDelay;

    short cooldown;

    int flapSpeed;

    int flapCount;

    short worldX;

    short worldY;

    /**
     * Vertical offset from worldY; at most 0 while gravity is on.
     */
    short jumpOffset;

    short hitRadius;

    short heightOffset;

    /**
     * 0 faces and moves toward larger x, 1 toward smaller x.
     */
    short facing;

    short spriteIndex;

    short frameNo;

    short idleTimer;

    private short idleDelay;

    short moveTimer;

    short moveInterval;

    short stateTimer;

    short stateDuration;

    boolean attacking;

    boolean alive;

    boolean hidden;

    byte state;

    /**
     * States setAction(-1) picks from.
     */
    short attackStates[];

    short attackTimer;

    short maxAttackTimer;

    /**
     * Grows with failed attack rolls and recoveries and sets the attack chance in setAction(7);
     * attackStep also uses it as a frame wait counter.
     */
    short waitCounter;

    private short waitInterval;

    private int lungeDistance;

    private int recoilDistance;

    private int jumpVelocity;

    public int hp;

    private int maxHp;

    public int attackPower;

    public int defense;

    public int exp;

    public int dropItems[];

    int detectRange;

    boolean blinking;

    private short blinkTimer;

    private short blinkDuration;

    boolean appearing;

    SmokeEffect spawner;

    /**
     * Value in attackFrames at which the lunge happens; compared with frame values, not indices.
     */
    byte lungeFrame;

    byte spawnTimer;

    private boolean chasing;

    boolean armored;

    GaugeBar hpBar;

    private short stepTimer;

    short drawOffset;

    short hitBoxes[][];

    short attackBoxes[][];

    ParticleLayer effects;

    boolean gravity;

    private String wingImages[];

    private int targetX;

    private byte wingBase;

    private byte wingFrame;

    private int wingOffsetX;

    private int wingOffsetY;

    boolean wingsVisible;

    private byte wingTimer;

    byte wingInterval;

    /**
     * While nonzero the blink stops counting and the hp bar is hidden; setAction resets it.
     */
    byte actionLock;

    int frameCounter;

    int frameInterval;

    /**
     * Lets setAction turn an attack into state 12.
     */
    boolean hasSpecialAttack;
}
