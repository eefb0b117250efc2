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
                // An activationFlag of 1 creates the monster armored.
                if (activationFlag != 1) break;
                this.variant1.setArmored(true);
                break;
            }
            case 2: {
                this.variant2 = new HudieMonster(x, 0, sfxLauncher, rangeA, rangeB);
                if (activationFlag != 1) break;
                this.variant2.setArmored(true);
                break;
            }
            case 3: {
                this.variant3 = new Shooter(x, 0, effects, sfxLauncher, rangeA, rangeB, scene);
                if (activationFlag != 1) break;
                this.variant3.setArmored(true);
                break;
            }
            case 4: {
                this.variant4 = new HooliganMonster(x, 0, sfxLauncher, rangeA, rangeB);
                if (activationFlag != 1) break;
                this.variant4.setArmored(true);
                break;
            }
            case 5: {
                this.variant5 = new HuoyaojingMonster(x, 0, sfxLauncher, rangeA, rangeB, ballMgr, scene);
                if (activationFlag != 1) break;
                this.variant5.setArmored(true);
                break;
            }
            case 6: {
                this.variant6 = new ManMonster(x, 0, sfxLauncher, rangeA, rangeB);
                if (activationFlag != 1) break;
                this.variant6.setArmored(true);
                break;
            }
            case 7: {
                this.variant7 = new HeilongMonster(x, 0, sfxLauncher, rangeA, rangeB, target);
                if (activationFlag != 1) break;
                this.variant7.setArmored(true);
            }
        }
    }

    /**
     * Returns the monster's armored flag.
     */
    public final boolean isArmored() {
        switch (this.kind) {
            case 1: {
                return this.variant1.armored;
            }
            case 2: {
                return this.variant2.armored;
            }
            case 3: {
                return this.variant3.armored;
            }
            case 4: {
                return this.variant4.armored;
            }
            case 5: {
                return this.variant5.armored;
            }
            case 6: {
                return this.variant6.armored;
            }
            case 7: {
                return this.variant7.armored;
            }
        }
        return false;
    }

    /**
     * Passes amount to the monster's takeDamage.
     */
    public final void takeDamage(int amount) {
        switch (this.kind) {
            case 1: {
                this.variant1.takeDamage(amount);
                break;
            }
            case 2: {
                this.variant2.takeDamage(amount);
                break;
            }
            case 3: {
                this.variant3.takeDamage(amount);
                break;
            }
            case 4: {
                this.variant4.takeDamage(amount);
                break;
            }
            case 5: {
                this.variant5.takeDamage(amount);
                break;
            }
            case 6: {
                this.variant6.takeDamage(amount);
                break;
            }
            case 7: {
                this.variant7.takeDamage(amount);
            }
        }
    }

    /**
     * Returns the monster's state. For an unknown kind it prints a message and returns 0, which
     * cannot be told apart from a real state of 0.
     */
    public final byte getState() {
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
    public final short[][] getHitBoxes() {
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
     * Returns the monster's alive flag.
     */
    public final boolean isAlive() {
        switch (this.kind) {
            case 1: {
                return this.variant1.alive;
            }
            case 2: {
                return this.variant2.alive;
            }
            case 3: {
                return this.variant3.alive;
            }
            case 4: {
                return this.variant4.alive;
            }
            case 5: {
                return this.variant5.alive;
            }
            case 6: {
                return this.variant6.alive;
            }
            case 7: {
                return this.variant7.alive;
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
     * Sets the monster's facing.
     */
    public final void setFacing(byte facing) {
        switch (this.kind) {
            case 1: {
                this.variant1.facing = facing;
                break;
            }
            case 2: {
                this.variant2.facing = facing;
                break;
            }
            case 3: {
                this.variant3.facing = facing;
                break;
            }
            case 4: {
                this.variant4.facing = facing;
                break;
            }
            case 5: {
                this.variant5.facing = facing;
                break;
            }
            case 6: {
                this.variant6.facing = facing;
                break;
            }
            case 7: {
                this.variant7.facing = facing;
            }
        }
    }

    /**
     * Returns the monster's screenX cast to short, so values outside -32768 to 32767 wrap.
     */
    public final short getScreenX() {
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
    public final int getHp() {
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
