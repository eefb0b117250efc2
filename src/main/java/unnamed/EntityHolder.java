package unnamed;

import java.util.Vector;

/**
 * Wraps one monster chosen by kind 1 to 7. Only the field for that kind is set and the others stay
 * null. Any other kind leaves all of them null, and the accessors then return false, 0 or null.
 */
public final class EntityHolder {
    ManMonster variant6;
    public byte kind = 0;
    ChengguanMonster variant1;
    HooliganMonster variant4;
    Shooter variant3;
    HudieMonster variant2;
    HuoyaojingMonster variant5;
    HeilongMonster variant7;

    public EntityHolder(int x, int y, Vector target, EffectManager effects, SmokeEffect sfxLauncher, int globalIndex, int rangeA, int rangeB, int activationFlag, IronBallManager ballMgr, BattleScene scene) {
        // The cast keeps only the low byte of globalIndex.
        this.kind = (byte)globalIndex;
        switch (this.kind) {
            // Every variant is created at vertical position 0. Only kind 3 receives effects, kind
            // 5 receives ballMgr, kinds 3 and 5 receive scene, and kind 7 receives target.
            case 1: {
                this.variant1 = new ChengguanMonster(x, 0, sfxLauncher, rangeA, rangeB);
                // An activationFlag of 1 creates the monster frozen.
                if (activationFlag != 1) break;
                this.variant1.freeze(true);
                break;
            }
            case 2: {
                this.variant2 = new HudieMonster(x, 0, sfxLauncher, rangeA, rangeB);
                if (activationFlag != 1) break;
                this.variant2.freeze(true);
                break;
            }
            case 3: {
                this.variant3 = new Shooter(x, 0, effects, sfxLauncher, rangeA, rangeB, scene);
                if (activationFlag != 1) break;
                this.variant3.freeze(true);
                break;
            }
            case 4: {
                this.variant4 = new HooliganMonster(x, 0, sfxLauncher, rangeA, rangeB);
                if (activationFlag != 1) break;
                this.variant4.freeze(true);
                break;
            }
            case 5: {
                this.variant5 = new HuoyaojingMonster(x, 0, sfxLauncher, rangeA, rangeB, ballMgr, scene);
                if (activationFlag != 1) break;
                this.variant5.freeze(true);
                break;
            }
            case 6: {
                this.variant6 = new ManMonster(x, 0, sfxLauncher, rangeA, rangeB);
                if (activationFlag != 1) break;
                this.variant6.freeze(true);
                break;
            }
            case 7: {
                this.variant7 = new HeilongMonster(x, 0, sfxLauncher, rangeA, rangeB, target);
                if (activationFlag != 1) break;
                this.variant7.freeze(true);
            }
        }
    }

    /**
     * Returns the monster's frozen flag.
     */
    public final boolean isReady() {
        switch (this.kind) {
            case 1: {
                return this.variant1.frozen;
            }
            case 2: {
                return this.variant2.frozen;
            }
            case 3: {
                return this.variant3.frozen;
            }
            case 4: {
                return this.variant4.frozen;
            }
            case 5: {
                return this.variant5.frozen;
            }
            case 6: {
                return this.variant6.frozen;
            }
            case 7: {
                return this.variant7.frozen;
            }
        }
        return false;
    }

    /**
     * Passes param to the monster's takeDamage.
     */
    public final void performAction(int param) {
        switch (this.kind) {
            case 1: {
                this.variant1.takeDamage(param);
                break;
            }
            case 2: {
                this.variant2.takeDamage(param);
                break;
            }
            case 3: {
                this.variant3.takeDamage(param);
                break;
            }
            case 4: {
                this.variant4.takeDamage(param);
                break;
            }
            case 5: {
                this.variant5.takeDamage(param);
                break;
            }
            case 6: {
                this.variant6.takeDamage(param);
                break;
            }
            case 7: {
                this.variant7.takeDamage(param);
            }
        }
    }

    /**
     * Returns the monster's state. For an unknown kind it prints a message and returns 0, which
     * cannot be told apart from a real state of 0.
     */
    public final byte getLevel() {
        switch (this.kind) {
            case 1: {
                return this.variant1.state;
            }
            case 2: {
                return this.variant2.state;
            }
            case 3: {
                return this.variant3.state;
            }
            case 4: {
                return this.variant4.state;
            }
            case 5: {
                return this.variant5.state;
            }
            case 6: {
                return this.variant6.state;
            }
            case 7: {
                return this.variant7.state;
            }
        }
        System.out.println("null\u6570\u7ec4");
        return 0;
    }

    /**
     * Returns the monster's hitBoxes, or null after printing a message for an unknown kind.
     */
    public final short[][] getGrid() {
        switch (this.kind) {
            case 1: {
                return this.variant1.hitBoxes;
            }
            case 2: {
                return this.variant2.hitBoxes;
            }
            case 3: {
                return this.variant3.hitBoxes;
            }
            case 4: {
                return this.variant4.hitBoxes;
            }
            case 5: {
                return this.variant5.hitBoxes;
            }
            case 6: {
                return this.variant6.hitBoxes;
            }
            case 7: {
                return this.variant7.hitBoxes;
            }
        }
        System.out.println("null\u6570\u7ec42");
        return null;
    }

    /**
     * Returns the monster's invincible flag.
     */
    public final boolean isActive() {
        switch (this.kind) {
            case 1: {
                return this.variant1.invincible;
            }
            case 2: {
                return this.variant2.invincible;
            }
            case 3: {
                return this.variant3.invincible;
            }
            case 4: {
                return this.variant4.invincible;
            }
            case 5: {
                return this.variant5.invincible;
            }
            case 6: {
                return this.variant6.invincible;
            }
            case 7: {
                return this.variant7.invincible;
            }
        }
        return false;
    }

    /**
     * Forwards to the monster's spawn. An unknown kind only prints a message.
     */
    public final void applyInjury(short x, short y, boolean rotationFlag) {
        switch (this.kind) {
            case 1: {
                this.variant1.spawn(x, y, rotationFlag);
                break;
            }
            case 2: {
                this.variant2.spawn(x, y, rotationFlag);
                break;
            }
            case 3: {
                this.variant3.spawn(x, y, rotationFlag);
                break;
            }
            case 4: {
                this.variant4.spawn(x, y, rotationFlag);
                break;
            }
            case 5: {
                this.variant5.spawn(x, y, rotationFlag);
                break;
            }
            case 6: {
                this.variant6.spawn(x, y, rotationFlag);
                break;
            }
            case 7: {
                this.variant7.spawn(x, y, rotationFlag);
                break;
            }
            default: {
                System.out.println("no initinjure");
            }
        }
    }

    /**
     * Stores rank in the monster's facing field.
     */
    public final void setRank(byte rank) {
        switch (this.kind) {
            case 1: {
                this.variant1.facing = rank;
                break;
            }
            case 2: {
                this.variant2.facing = rank;
                break;
            }
            case 3: {
                this.variant3.facing = rank;
                break;
            }
            case 4: {
                this.variant4.facing = rank;
                break;
            }
            case 5: {
                this.variant5.facing = rank;
                break;
            }
            case 6: {
                this.variant6.facing = rank;
                break;
            }
            case 7: {
                this.variant7.facing = rank;
            }
        }
    }

    /**
     * Returns the monster's screenX cast to short, so values outside -32768 to 32767 wrap.
     */
    public final short getRange() {
        switch (this.kind) {
            case 1: {
                return (short)this.variant1.screenX();
            }
            case 2: {
                return (short)this.variant2.screenX();
            }
            case 3: {
                return (short)this.variant3.screenX();
            }
            case 4: {
                return (short)this.variant4.screenX();
            }
            case 5: {
                return (short)this.variant5.screenX();
            }
            case 6: {
                return (short)this.variant6.screenX();
            }
            case 7: {
                return (short)this.variant7.screenX();
            }
        }
        return 0;
    }

    /**
     * Returns the monster's hp.
     */
    public final int getPriority() {
        switch (this.kind) {
            case 1: {
                return this.variant1.hp;
            }
            case 2: {
                return this.variant2.hp;
            }
            case 3: {
                return this.variant3.hp;
            }
            case 4: {
                return this.variant4.hp;
            }
            case 5: {
                return this.variant5.hp;
            }
            case 6: {
                return this.variant6.hp;
            }
            case 7: {
                return this.variant7.hp;
            }
        }
        return 0;
    }
}
