package unnamed;

/**
 * Plain data holder. skills starts as one row of four zero entries.
 */
final class PlayerStats {
	short hp;
	short maxHp;
	short mp;
	short maxMp;
	short attack;
	short defense;
	short speed;
	short luck;
	short agility;
	short intelligence;
	short vitality;
	short critical;
	short evasion;
	short accuracy;
	short resistance;
	short stamina;
	short charm;
	short wisdom;
	short[][] skills = new short[1][4];
	boolean active;
	boolean visible;
	boolean locked = false;
	short level;
	boolean flag;
	int exp;
}
