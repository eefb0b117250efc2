/*
 * Holds one monster of seven possible types and gives the battle code a single interface to it.
 * The constructor reads kind and creates only the matching monster field, leaving the other six
 * null. Every other method switches on kind and forwards a read, a write or a call to that one
 * field, so kind has to keep its constructor value, or a switch would reach a null field. For a
 * kind outside 1 to 7 no monster exists, and the accessors fall back to false, 0 or null, with
 * getState and getHitBoxes also printing a diagnostic line.
 */
package unnamed;

import java.util.Vector;

public final class EntityHolder {
    /**
     * One field per monster type; only the one matching kind is ever assigned.
     */
    ManMonster man;
    /**
     * Selects the held monster: 1 chengguan, 2 hudie, 3 shooter, 4 hooligan, 5 huoyaojing, 6 man,
     * 7 heilong. It is public and writable, but every method relies on it naming the field the
     * constructor filled.
     */
    public byte kind = 0;
    ChengguanMonster chengguan;
    HooliganMonster hooligan;
    Shooter shooter;
    HudieMonster hudie;
    HuoyaojingMonster huoyaojing;
    HeilongMonster heilong;

    /**
     * Takes every dependency any monster type might need; each case passes on only its own subset,
     * and the rest are never touched here.
     */
    public EntityHolder(int dataId, int hp, Vector magicBalls, EffectManager effects, SmokeEffect smoke, int monsterKind, int spawnX, int spawnY, int armoredFlag, IronBallManager ironBalls, BattleScene scene) {
        // The cast keeps only the low byte of monsterKind.
        this.kind = (byte)monsterKind;
        // Example: a monsterKind of 257 becomes kind 1 after the cast and builds a chengguan,
        // while 0 or 8 matches no case and leaves every monster field null.
        switch (this.kind) {
            // Every monster is created with hp 0, which keeps the table hp. Only kind 3 receives
            // effects, kind 5 receives ironBalls, kinds 3 and 5 receive scene, and kind 7 receives
            // magicBalls.
            case 1: {
                this.chengguan = new ChengguanMonster(dataId, 0, smoke, spawnX, spawnY);
                // An armoredFlag of 1 creates the monster armored.
                if (armoredFlag != 1) break;
                this.chengguan.setArmored(true);
                break;
            }
            case 2: {
                this.hudie = new HudieMonster(dataId, 0, smoke, spawnX, spawnY);
                if (armoredFlag != 1) break;
                this.hudie.setArmored(true);
                break;
            }
            case 3: {
                this.shooter = new Shooter(dataId, 0, effects, smoke, spawnX, spawnY, scene);
                if (armoredFlag != 1) break;
                this.shooter.setArmored(true);
                break;
            }
            case 4: {
                this.hooligan = new HooliganMonster(dataId, 0, smoke, spawnX, spawnY);
                if (armoredFlag != 1) break;
                this.hooligan.setArmored(true);
                break;
            }
            case 5: {
                this.huoyaojing = new HuoyaojingMonster(dataId, 0, smoke, spawnX, spawnY, ironBalls, scene);
                if (armoredFlag != 1) break;
                this.huoyaojing.setArmored(true);
                break;
            }
            case 6: {
                this.man = new ManMonster(dataId, 0, smoke, spawnX, spawnY);
                if (armoredFlag != 1) break;
                this.man.setArmored(true);
                break;
            }
            case 7: {
                this.heilong = new HeilongMonster(dataId, 0, smoke, spawnX, spawnY, magicBalls);
                // Case 7 is the last case, so leaving it without a break only exits the switch.
                if (armoredFlag != 1) break;
                this.heilong.setArmored(true);
            }
        }
    }

    /**
     * Returns the monster's armored flag.
     */
    public final boolean isArmored() {
        switch (this.kind) {
            case 1: {
                return this.chengguan.armored;
            }
            case 2: {
                return this.hudie.armored;
            }
            case 3: {
                return this.shooter.armored;
            }
            case 4: {
                return this.hooligan.armored;
            }
            case 5: {
                return this.huoyaojing.armored;
            }
            case 6: {
                return this.man.armored;
            }
            case 7: {
                return this.heilong.armored;
            }
        }
        // Reached only for a kind outside 1 to 7, where no monster exists.
        return false;
    }

    /**
     * Passes amount to the monster's takeDamage.
     */
    public final void takeDamage(int amount) {
        // An unknown kind drops the damage silently; unlike applyInjury it prints nothing.
        switch (this.kind) {
            case 1: {
                this.chengguan.takeDamage(amount);
                break;
            }
            case 2: {
                this.hudie.takeDamage(amount);
                break;
            }
            case 3: {
                this.shooter.takeDamage(amount);
                break;
            }
            case 4: {
                this.hooligan.takeDamage(amount);
                break;
            }
            case 5: {
                this.huoyaojing.takeDamage(amount);
                break;
            }
            case 6: {
                this.man.takeDamage(amount);
                break;
            }
            case 7: {
                this.heilong.takeDamage(amount);
            }
        }
    }

    /**
     * Returns the held monster's state byte. For a kind outside 1 to 7 it prints a diagnostic line
     * and returns 0, so a caller cannot tell that case from a monster whose state is 0.
     */
    public final byte getState() {
        switch (this.kind) {
            case 1: {
                return this.chengguan.state;
            }
            case 2: {
                return this.hudie.state;
            }
            case 3: {
                return this.shooter.state;
            }
            case 4: {
                return this.hooligan.state;
            }
            case 5: {
                return this.huoyaojing.state;
            }
            case 6: {
                return this.man.state;
            }
            case 7: {
                return this.heilong.state;
            }
        }
        System.out.println("null\u6570\u7ec4");
        return 0;
    }

    /**
     * Returns the held monster's hitBoxes array itself, not a copy, so a caller that writes into
     * it changes the monster's boxes. An unknown kind prints a diagnostic line and returns null,
     * which callers have to check before indexing.
     */
    public final short[][] getHitBoxes() {
        switch (this.kind) {
            case 1: {
                return this.chengguan.hitBoxes;
            }
            case 2: {
                return this.hudie.hitBoxes;
            }
            case 3: {
                return this.shooter.hitBoxes;
            }
            case 4: {
                return this.hooligan.hitBoxes;
            }
            case 5: {
                return this.huoyaojing.hitBoxes;
            }
            case 6: {
                return this.man.hitBoxes;
            }
            case 7: {
                return this.heilong.hitBoxes;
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
                return this.chengguan.alive;
            }
            case 2: {
                return this.hudie.alive;
            }
            case 3: {
                return this.shooter.alive;
            }
            case 4: {
                return this.hooligan.alive;
            }
            case 5: {
                return this.huoyaojing.alive;
            }
            case 6: {
                return this.man.alive;
            }
            case 7: {
                return this.heilong.alive;
            }
        }
        // An unknown kind reads as not alive.
        return false;
    }

    /**
     * Forwards to the monster's injure. An unknown kind only prints a message.
     */
    public final void applyInjury(short recoil, short jump, boolean chase) {
        switch (this.kind) {
            case 1: {
                this.chengguan.injure(recoil, jump, chase);
                break;
            }
            case 2: {
                this.hudie.injure(recoil, jump, chase);
                break;
            }
            case 3: {
                this.shooter.injure(recoil, jump, chase);
                break;
            }
            case 4: {
                this.hooligan.injure(recoil, jump, chase);
                break;
            }
            case 5: {
                this.huoyaojing.injure(recoil, jump, chase);
                break;
            }
            case 6: {
                this.man.injure(recoil, jump, chase);
                break;
            }
            case 7: {
                this.heilong.injure(recoil, jump, chase);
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
        // For a kind outside 1 to 7 the facing is ignored.
        switch (this.kind) {
            case 1: {
                this.chengguan.facing = facing;
                break;
            }
            case 2: {
                this.hudie.facing = facing;
                break;
            }
            case 3: {
                this.shooter.facing = facing;
                break;
            }
            case 4: {
                this.hooligan.facing = facing;
                break;
            }
            case 5: {
                this.huoyaojing.facing = facing;
                break;
            }
            case 6: {
                this.man.facing = facing;
                break;
            }
            case 7: {
                this.heilong.facing = facing;
            }
        }
    }

    /**
     * Narrows the monster's int screenX() to a short; a value past the short range wraps, so 32768
     * comes back as -32768. An unknown kind gives 0.
     */
    public final short getScreenX() {
        switch (this.kind) {
            case 1: {
                return (short)this.chengguan.screenX();
            }
            case 2: {
                return (short)this.hudie.screenX();
            }
            case 3: {
                return (short)this.shooter.screenX();
            }
            case 4: {
                return (short)this.hooligan.screenX();
            }
            case 5: {
                return (short)this.huoyaojing.screenX();
            }
            case 6: {
                return (short)this.man.screenX();
            }
            case 7: {
                return (short)this.heilong.screenX();
            }
        }
        return 0;
    }

    /**
     * Returns the held monster's hp field; an unknown kind returns 0, the same as a monster with
     * no hp left.
     */
    public final int getHp() {
        switch (this.kind) {
            case 1: {
                return this.chengguan.hp;
            }
            case 2: {
                return this.hudie.hp;
            }
            case 3: {
                return this.shooter.hp;
            }
            case 4: {
                return this.hooligan.hp;
            }
            case 5: {
                return this.huoyaojing.hp;
            }
            case 6: {
                return this.man.hp;
            }
            case 7: {
                return this.heilong.hp;
            }
        }
        return 0;
    }
}
