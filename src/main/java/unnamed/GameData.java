/*
 * Holds the player's whole game state in static fields and moves it to and from a record store.
 * save writes records 1 to 15 of "XuanTian2" in a fixed layout. Record 7 holds the flattened
 * lengths that load must read before it can size records 8 to 15. load and newGame both start from
 * GameSession.reset and call EquipmentScreen.sumEquipmentBonuses to rebuild equipBonus. The calc
 * methods derive maxima from level, equipBonus, bonusStats and skill levels through getSkillBonus,
 * and cache maxHp and maxFuel, which addHp and addFuel then use as caps.
 */
package unnamed;

public final class GameData {
	public static byte modeFlag = 1;
	public static byte[] unlockFlags = new byte[10];
	public static int offsetX;
	static int cameraY;
	public static int shakeXSteps;
	public static int shakeX;
	public static int shakeY;
	public static byte difficulty;
	public static byte shakeYSteps;
	public static byte saveSlot = 1;
	/**
	 * Twenty rows, five consecutive skill levels for each of the four tree-0 skills in
	 * skillLevels[0]; getSkillBonus reads column 0 for effect 2, column 1 for effect 3 and column
	 * 2 for effect 5.
	 */
	public static int[][] swordSkillTable = { { 45, 0, 0 }, { 70, 5, 5 }, { 95, 12, 10 }, { 120, 18, 15 }, { 145, 25, 20 }, { 60, 25, 10 }, 
								  { 85, 55, 14 }, { 105, 80, 18 }, { 135, 110, 22 }, { 160, 130, 25 }, { 75, 4, 0 }, { 95, 10, 10 },
								  { 110, 16, 20 }, { 145, 25, 30 }, { 175, 32, 40 }, { 185, 24, -15 }, { 245, 32, -10 }, { 310, 40, -5 },
								  { 375, 48, 0 }, { 425, 55, 5 } };
	/**
	 * One row per effect, with columns for levels 1 to 5; getSkillBonus maps effects 0 to 6 onto
	 * rows 2, 3, 1, 4, 5, 0 and 6.
	 */
	public static int[][] mindSkillTable = { { 1, 2, 3, 4, 5 }, { -3, -6, -9, -12, -15 }, { 50, 125, 255, 470, 600 },
			{ 15, 30, 45, 60, 75 }, { 5, 15, 25, 35, 50 }, { 5, 12, 20, 32, 45 }, { 10, 20, 30, 40, 50 }, };
	private static int level = 1;
	private static int hp = 200;
	/**
	 * Cached by calcMaxHp and used by addHp as the hp ceiling, so it only changes when calcMaxHp
	 * runs.
	 */
	private static int maxHp = 200;
	private static int fuel = 0;
	/**
	 * Cached by calcMaxFuel; addFuel caps fuel at this value.
	 */
	private static int maxFuel = 100;
	/**
	 * Remaining experience until the next level; addExpToNext counts it down and levels up at zero
	 * or below.
	 */
	private static int expToNext;
	private static int expRequired;
	public static int[] itemCounts = { 3, 4, 1, 6, 10, 0, 0, 10 };
	public static int[] equipCounts = { 0, 0, 0, 0 };
	/**
	 * Row 0 holds four tree-0 skill levels and row 1 holds seven tree-1 levels. getSkillBonus
	 * indexes five columns with level - 1, so levels run 0 to 5, and 0 adds nothing.
	 */
	public static int[][] skillLevels = { { 1, 1, 1, 1 }, { 1, 0, 0, 0, 0, 0, 0 } };
	private static int energy = 0;
	public static boolean paused;
	private static short attack = 20;
	private static short defense = 10;
	private static short speed = 5;
	private static int money = 910;
	public static int playerCol = 3;
	public static int playerRow = 5;
	public static int mapId = 0;
	public static byte playerFacing = 2;
	public static SlotTable takenItems;
	public static SlotTable npcStates;
	private static SlotTable buffs;
	public static SlotTable quests;
	public static SlotTable weapons;
	public static SlotTable armors;
	/**
	 * Permanent per-stat additions, read by the calc methods as 0 hp, 1 fuel, 2 attack, 3 defense
	 * and 4 speed.
	 */
	private static int[] bonusStats = { 0, 0, 0, 0, 0 };
	public static byte tutorialLine = 0;
	public static boolean tutorialBattle = false;
	public static short[] questFlags = new short[2];
	public static short[][] slotData = { { 9, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	public static boolean musicOn = true;
	/**
	 * Per-stat equipment bonuses in the same index order as bonusStats, filled by
	 * EquipmentScreen.sumEquipmentBonuses.
	 */
	static int[] equipBonus = new int[5];
	static byte minLevel = 0;
	/**
	 * The listType value that getItemCount treats as the armor list.
	 */
	static byte armorType = 1;
	private static short levelRank = 1;
	public static boolean isPlaying = false;

	public static void save() {
		RecordStoreHelper.writeByte("XuanTian2", saveSlot, 1);
		RecordStoreHelper.writeByte("XuanTian2", modeFlag, 2);
		// Record 3 packs these nine values in a fixed order, and load unpacks the same indices, so
		// the two lists must change together.
		int[] m = { level, hp, energy, money, playerCol, playerRow, mapId, playerFacing, expToNext };
		RecordStoreHelper.writeIntArray("XuanTian2", m, 3);
		RecordStoreHelper.writeIntArray("XuanTian2", itemCounts, 4);
		RecordStoreHelper.writeIntArray("XuanTian2", equipCounts, 5);
		RecordStoreHelper.writeIntArray("XuanTian2", bonusStats, 6);

		// Record 7 holds the lengths of the arrays stored in records 8 to 15
		int[] n = new int[8];
		// With the initial arrays these are 4 + 7 = 11 skill levels and 5 + 5 = 10 slot values.
		n[0] = skillLevels[0].length + skillLevels[1].length;
		n[1] = slotData[0].length + slotData[1].length;
		// Each table entry is a key/count pair, so it flattens to twice its row count; two entries
		// give 4.
		n[2] = weapons.entries.length << 1;
		n[3] = armors.entries.length << 1;
		n[4] = takenItems.entries.length << 1;
		n[5] = npcStates.entries.length << 1;
		n[6] = buffs.entries.length << 1;
		n[7] = quests.entries.length << 1;
		RecordStoreHelper.writeIntArray("XuanTian2", n, 7);

		// Row 0 is written first, then row 1: with 4 and 7 entries, index 5 takes
		// skillLevels[1][1].
		int[] n2 = new int[skillLevels[0].length + skillLevels[1].length];
		for (int i = 0; i < n2.length; i++) {
			if (i < skillLevels[0].length) {
				n2[i] = skillLevels[0][i];
			} else {
				n2[i] = skillLevels[1][i - skillLevels[0].length];
			}
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n2, 8);
		int[] n3 = new int[slotData[0].length + slotData[1].length];
		for (int i = 0; i < n3.length; i++) {
			if (i < slotData[0].length) {
				n3[i] = slotData[0][i];
			} else {
				n3[i] = slotData[1][i - slotData[0].length];
			}
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n3, 9);

		int[] n4 = new int[weapons.entries.length << 1];
		for (int i = 0; i < n4.length; i++) {
			// Pair i / 2, column i % 2: index 3 reads entries[1][1], the count of the second
			// entry.
			n4[i] = weapons.entries[i / 2][i % 2];
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n4, 10);
		int[] n5 = new int[armors.entries.length << 1];
		for (int i = 0; i < n5.length; i++) {
			n5[i] = armors.entries[i / 2][i % 2];
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n5, 11);
		int[] n6 = new int[takenItems.entries.length << 1];
		for (int i = 0; i < n6.length; i++) {
			n6[i] = takenItems.entries[i / 2][i % 2];
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n6, 12);
		int[] n7 = new int[npcStates.entries.length << 1];
		for (int i = 0; i < n7.length; i++) {
			n7[i] = npcStates.entries[i / 2][i % 2];
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n7, 13);
		int[] n8 = new int[buffs.entries.length << 1];
		for (int i = 0; i < n8.length; i++) {
			n8[i] = buffs.entries[i / 2][i % 2];
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n8, 14);
		int[] n9 = new int[quests.entries.length << 1];
		for (int i = 0; i < n9.length; i++) {
			n9[i] = quests.entries[i / 2][i % 2];
		}
		RecordStoreHelper.writeIntArray("XuanTian2", n9, 15);
	}

	public static void load() {
		int i;
		GameSession.reset();
		// Unlock flags come from the separate "rmb" store, the record saveUnlockFlags writes, not
		// from any record save writes.
		unlockFlags = RecordStoreHelper.readBytes("rmb", unlockFlags, 1);
		// Quest flags are zeroed on every load rather than read back from a record.
		for (i = 0; i < questFlags.length; i++)
			questFlags[i] = 0;
		saveSlot = RecordStoreHelper.readByte("XuanTian2", saveSlot, 1);
		modeFlag = RecordStoreHelper.readByte("XuanTian2", modeFlag, 2);
		// Prefilled in the same order save uses for record 3, so index k here matches index k
		// there.
		int[] m = { level, hp, energy, money, playerCol, playerRow, mapId, playerFacing, expToNext };
		m = RecordStoreHelper.readIntArray("XuanTian2", m, 3);
		level = m[0];
		hp = m[1];
		energy = m[2];
		money = m[3];
		playerCol = m[4];
		playerRow = m[5];
		mapId = m[6];
		playerFacing = (byte) m[7];
		expToNext = m[8];
		// Fresh tables replace whatever the previous game left; their entries are overwritten from
		// records 10 to 15 below.
		weapons = new SlotTable(0);
		armors = new SlotTable(0);
		takenItems = new SlotTable(0);
		npcStates = new SlotTable(0);
		buffs = new SlotTable(0);
		quests = new SlotTable(0);
		itemCounts = RecordStoreHelper.readIntArray("XuanTian2", itemCounts, 4);
		equipCounts = RecordStoreHelper.readIntArray("XuanTian2", equipCounts, 5);
		bonusStats = RecordStoreHelper.readIntArray("XuanTian2", bonusStats, 6);
		int[] n = new int[8];
		// Record 7 must be read first, because its eight lengths size the arrays for records 8 to
		// 15.
		n = RecordStoreHelper.readIntArray("XuanTian2", n, 7);

		int[] n2 = new int[n[0]];
		n2 = RecordStoreHelper.readIntArray("XuanTian2", n2, 8);
		// Splits the flat array back into the two skill rows, relying on n[0] matching the 4 + 7
		// layout that save wrote.
		for (i = 0; i < n2.length; i++) {
			if (i < skillLevels[0].length) {
				skillLevels[0][i] = n2[i];
			} else {
				skillLevels[1][i - skillLevels[0].length] = n2[i];
			}
		}
		
		int[] n3 = new int[n[1]];
		n3 = RecordStoreHelper.readIntArray("XuanTian2", n3, 9);
		for (i = 0; i < n3.length; i++) {
			if (i < slotData[0].length) {
				// Narrowed to short because slotData is a short array; save widened it to int.
				slotData[0][i] = (short) n3[i];
			} else {
				slotData[1][i - slotData[0].length] = (short) n3[i];
			}
		}
		
		int[] n4 = new int[n[2]];
		n4 = RecordStoreHelper.readIntArray("XuanTian2", n4, 10);
		// Regroups consecutive values into key/count pairs, the inverse of save's flattening.
		weapons.entries = new int[n4.length / 2][2];
		for (i = 0; i < n4.length; i++) {
			weapons.entries[i / 2][i % 2] = n4[i];
		}
		int[] n5 = new int[n[3]];
		n5 = RecordStoreHelper.readIntArray("XuanTian2", n5, 11);
		armors.entries = new int[n5.length / 2][2];
		for (i = 0; i < n5.length; i++) {
			armors.entries[i / 2][i % 2] = n5[i];
		}
		int[] n6 = new int[n[4]];
		n6 = RecordStoreHelper.readIntArray("XuanTian2", n6, 12);
		takenItems.entries = new int[n6.length / 2][2];
		for (i = 0; i < n6.length; i++) {
			takenItems.entries[i / 2][i % 2] = n6[i];
		}
		int[] n7 = new int[n[5]];
		n7 = RecordStoreHelper.readIntArray("XuanTian2", n7, 13);
		npcStates.entries = new int[n7.length / 2][2];
		for (i = 0; i < n7.length; i++) {
			npcStates.entries[i / 2][i % 2] = n7[i];
		}
		int[] n8 = new int[n[6]];
		n8 = RecordStoreHelper.readIntArray("XuanTian2", n8, 14);
		buffs.entries = new int[n8.length / 2][2];
		for (i = 0; i < n8.length; i++) {
			buffs.entries[i / 2][i % 2] = n8[i];
		}
		int[] n9 = new int[n[7]];
		n9 = RecordStoreHelper.readIntArray("XuanTian2", n9, 15);
		quests.entries = new int[n9.length / 2][2];
		for (i = 0; i < n9.length; i++) {
			quests.entries[i / 2][i % 2] = n9[i];
		}
		// equipBonus is not saved; it is rebuilt from the loaded equipment.
		EquipmentScreen.sumEquipmentBonuses();
	}

	public static void newGame() {
		GameSession.reset();
		level = 1;
		// hp starts at 100, but the addHp call below adds maxHp and clamps to the freshly cached
		// maxHp, so with no bonuses 100 + 200 ends as 200.
		hp = 100;
		// A new array replaces itemCounts, so anything still holding the old array keeps the old
		// counts.
		itemCounts = new int[8];
		itemCounts[0] = 1;
		itemCounts[2] = 1;
		itemCounts[3] = 6;
		itemCounts[4] = 10;
		itemCounts[7] = 10;
		for (int i = 0; i < equipCounts.length; i++) {
			equipCounts[i] = 0;
		}
		// Must run before calcMaxHp below, which reads equipBonus.
		EquipmentScreen.sumEquipmentBonuses();

		for (int i = 0; i < skillLevels.length; i++) {
			for (int j = 0; j < skillLevels[i].length; j++) {
				// Only two rows exist, so this sets the first skill of each tree to level 1 and
				// every other skill to 0.
				if ((i == 0 || i == 1) && j == 0) {
					skillLevels[i][j] = 1;
				} else {
					skillLevels[i][j] = 0;
				}
			}
		}
		energy = 0;
		attack = 10;
		defense = 5;
		speed = 5;
		money = 0;
		playerCol = 19;
		playerRow = 18;
		mapId = 0;
		questFlags[0] = 1;
		questFlags[1] = 0;
		saveSlot = 0;
		modeFlag = 0;
		playerFacing = 2;
		for (int i = 0; i < bonusStats.length; i++) {
			bonusStats[i] = 0;
		}
		tutorialLine = 0;
		tutorialBattle = false;
		for (int i = 0; i < slotData.length; i++) {  
			for (int j = 0; j < slotData[i].length; j++) {
				slotData[i][j] = 0;
			}
		}
		weapons = new SlotTable(0);
		armors = new SlotTable(0);
		takenItems = new SlotTable(0);
		npcStates = new SlotTable(0);
		buffs = new SlotTable(0);
		quests = new SlotTable(0);
		// Level 1 needs (3 + 10 + 1) * 110 / 100 = 15 experience.
		expToNext = calcExpRequired();
		addHp(calcMaxHp());
		// The first add fills the empty slot a new SlotTable starts with; the second grows the
		// table to two entries, keys 6 and 1, each with count 3.
		weapons.add(6, 3);
		weapons.add(1, 3);
	}

	public static int getFuel() {
		return fuel;
	}

	public static int getEnergy() {
		return energy;
	}

	/**
	 * Clamped to 0..9999 in both directions.
	 */
	public static void addEnergy(int i) {
		energy += i;
		if (energy < 0) {
			energy = 0;
		}
		if (energy > 9999) {
			energy = 9999;
		}
	}

	/**
	 * Before bonuses, level 1 gives 100 and level 99 gives 590. The result is capped at 999, and
	 * tutorialBattle forces 999.
	 */
	public static int calcMaxFuel() {
		// Also caches the value in maxFuel, the cap addFuel applies, so this must run after level,
		// equipment or skill changes.
		maxFuel = 100 + (level - 1) * 5 + equipBonus[1] + bonusStats[1] + getSkillBonus(1, 3, 1);
		if (maxFuel > 999) {
			maxFuel = 999;
		}
		if (tutorialBattle) {
			maxFuel = 999;
		}
		return maxFuel;
	}

	public static int calcMaxHp() {
		// Level 10 with no bonuses gives 200 + 5 * 1 + 9 * 35 = 520, and level 99 gives 3675; the
		// result is cached in maxHp for addHp.
		maxHp = 200 + 5 * (level / 10) + (level - 1) * 35 + equipBonus[0] + bonusStats[0] + getSkillBonus(1, 2, 0);
		if (maxHp > 9999) {
			maxHp = 9999;
		}
		if (tutorialBattle) {
			maxHp = 9999;
		}
		return maxHp;
	}

	public static short calcAttack() {
		// Level 1 gives 20 and level 99 gives 216 before bonuses; only the upper bound of 255 is
		// enforced.
		attack = (short) ((short) (20 + ((level - 1) << 1)) + equipBonus[2] + bonusStats[2] + getSkillBonus(1, 4, 3));
		if (attack > 255) {
			attack = 255;
		}
		return attack;
	}

	public static short calcDefense() {
		// Level 1 gives 10 and level 99 gives 108 before bonuses, capped at 255.
		defense = (short) ((short) (10 + (level - 1)) + equipBonus[3] + bonusStats[3] + getSkillBonus(1, 5, 4));
		if (defense > 255) {
			defense = 255;
		}
		return defense;
	}

	public static short calcSpeed() {
		// Starts from the speed field, which newGame sets to 5, and neither caps nor stores the
		// result.
		return (short) (speed + equipBonus[4] + bonusStats[4] + getSkillBonus(1, 0, 5));
	}

	/**
	 * effectIdx picks the stat. Tree 1 reads a mindSkillTable row, with columns 0..4 for skill
	 * levels 1..5 and level 0 giving 0. Tree 0 reads swordSkillTable, which has five rows per
	 * skill.
	 */
	public static int getSkillBonus(int treeIdx, int skillIdx, int effectIdx) {
		int result = 0;
		switch (effectIdx) {
		case 0:
			// Effect 0 reads mindSkillTable row 2, so a tree-1 skill at level 3 gives 255 and tree
			// 0 gives 0.
			if (treeIdx == 1 && skillLevels[treeIdx][skillIdx] != 0) {
				result = mindSkillTable[2][skillLevels[treeIdx][skillIdx] - 1];
			}
			break;

		case 1:
			if (treeIdx == 1 && skillLevels[treeIdx][skillIdx] != 0) {
				result = mindSkillTable[3][skillLevels[treeIdx][skillIdx] - 1];
			}
			break;

		case 2:
			if (treeIdx == 0 && skillLevels[treeIdx][skillIdx] != 0) {
				// The row is skillIdx * 5 + level - 1; for example, skill 1 at level 3 reads row
				// 7, {105, 80, 18}. Level 0 gives 0.
				result = swordSkillTable[skillIdx * 5 + skillLevels[treeIdx][skillIdx] - 1][0];
			} else if (treeIdx == 1 && skillLevels[treeIdx][skillIdx] != 0) {
				// Row 1 holds negative values, so a tree-1 skill at level 2 lowers the stat by 6.
				result = mindSkillTable[1][skillLevels[treeIdx][skillIdx] - 1];
			}
			break;

		case 3:
			if (treeIdx == 0) {
				if (skillLevels[treeIdx][skillIdx] != 0) {
					result = swordSkillTable[skillIdx * 5 + skillLevels[treeIdx][skillIdx] - 1][1];
				}

			} else if (treeIdx == 1 && skillLevels[treeIdx][skillIdx] != 0) {
				result = mindSkillTable[4][skillLevels[treeIdx][skillIdx] - 1];
			}
			break;

		case 4:
			if (treeIdx == 1 && skillLevels[treeIdx][skillIdx] != 0) {
				result = mindSkillTable[5][skillLevels[treeIdx][skillIdx] - 1];
			}
			break;

		case 5:
			if (treeIdx == 0) {
				if (skillLevels[treeIdx][skillIdx] != 0) {
					result = swordSkillTable[skillIdx * 5 + skillLevels[treeIdx][skillIdx] - 1][2];
				}

			} else if (treeIdx == 1 && skillLevels[treeIdx][skillIdx] != 0) {
				// calcSpeed uses this with tree-1 skill 0: at level 4 it adds 4.
				result = mindSkillTable[0][skillLevels[treeIdx][skillIdx] - 1];
			}
			break;

		case 6:
			if (treeIdx == 1 && skillLevels[treeIdx][skillIdx] != 0) {
				result = mindSkillTable[6][skillLevels[treeIdx][skillIdx] - 1];
			}
			break;

		}
		// An effectIdx outside 0..6 matches no case and returns 0.
		return result;
	}

	public static int getHp() {
		return hp;
	}

	public static short getLevel() {
		return (short) level;
	}

	public static void addBonusStat(int i, int j) {
		// i picks the stat, 0 hp through 4 speed; the running total has no bound or clamp.
		bonusStats[i] += j;
	}

	public static void addHp(int i) {
		hp += i;
		if (hp < 0) {
			hp = 0;
		} else if (hp > 9999) {
			hp = 9999;
		}
		// Applied after the 9999 clamp and uses the cached maxHp, which only calcMaxHp updates.
		if (hp > maxHp) {
			hp = maxHp;
		}
	}

	/**
	 * fuel is capped by the cached maxFuel, and unlockFlags[7] == 1 keeps it full.
	 */
	public static void addFuel(int i) {
		fuel += i;
		if (fuel < 0) {
			fuel = 0;
		}
		if (fuel > maxFuel) {
			fuel = maxFuel;
		}
		if (unlockFlags[7] == 1) {
			fuel = maxFuel;
		}
	}

	public static int getExpToNext() {
		return expToNext;
	}

	public static boolean setLevel(int i) {
		// A level above 99 is clamped and returns false without touching expToNext; otherwise
		// expToNext becomes the full requirement for the new level.
		level = i;
		if (level > 99) {
			level = 99;
			return false;
		} else {
			calcExpRequired();
			expToNext = expRequired;
			return true;
		}
	}

	private static int calcExpRequired() {
		// Integer division truncates: level 2 needs 33 * 110 / 100 = 36, and level 10 needs 441.
		expRequired = (3 * level * level + 10 * level + 1) * 110 / 100;
		return expRequired;
	}

	public static boolean addExpToNext(int exp) {
		// expToNext counts down, so earned experience is passed as a negative exp: level 1 at 15
		// with exp -20 reaches -5, rises to level 2 with 36, and the recursive call leaves 31.
		expToNext = expToNext + exp;
		if (expToNext <= 0) {
			int i = expToNext;
			if (level < 99) {
				level++;
				expToNext = calcExpRequired();
				// A level-up refills hp and fuel to the maxima for the new level and grants 8
				// energy.
				hp = calcMaxHp();
				GameData.fuel = calcMaxFuel();
				energy += 8;
				// i is zero or negative: the surplus is carried into the new level, so one large
				// gain can raise several levels.
				if (i < 0) {
					addExpToNext(i);
				}
			} else {
				// At level 99 the counter pins at 0, and true is still returned.
				expToNext = 0;
			}
			return true;
		} else {
			return false;
		}
	}

	public static int getMoney() {
		return money;
	}

	public static byte getItemCount(int itemId, int listType) {
		if (listType == 0) {
			// listType 0 searches weapons and armorType searches armors; a missing key or any
			// other listType yields 0, and counts fit a byte because add caps them at 99.
			if ((weapons != null) && weapons.entries != null && weapons.entries.length != 0) {
				for (int i = 0; i < weapons.entries.length; i++) {
					if (weapons.entries[i][0] == itemId) {
						return (byte) weapons.entries[i][1];
					}
				}

			} else {
				return 0;
			}

		} else if (listType == armorType) {
			if (armors.entries != null && armors.entries.length != 0) {
				for (int i = 0; i < armors.entries.length; i++) {
					if (armors.entries[i][0] == itemId) {
						return (byte) armors.entries[i][1];
					}
				}

			} else {
				return 0;
			}
		}
		return 0;
	}

	public static void addMoney(int i) {
		money += i;
		// Clamped to 0..99999.
		if (money < 0) {
			money = 0;
		}
		if (money > 99999) {
			money = 99999;
		}
	}

	public static int calcLevelRank() {
		// Levels 1 to 19 give rank 1, 20 to 39 give rank 2, and 99 gives rank 5.
		levelRank = (short) ((level / 20) + 1);
		return levelRank;
	}

	/**
	 * Writes the key into slotData[1][0] and its QuestTable columns 1 and 2 into [1] and [2], using
	 * 0 when the key is absent; then clears [3].
	 */
	public static void setSlotItem(short src) {
		QuestTable itemTable = new QuestTable();
		slotData[1][0] = src;

		short[] row = slotData[1];
		short key = src;
		QuestTable table = itemTable;
		int nameIdx = 0;
		// The first row whose column 0 matches wins; both scans use the same key and table, so
		// columns 1 and 2 come from the same row.
		for (int i = 0; i < table.table.length; i++) {
			if (table.table[i][0] == key) {
				nameIdx = table.table[i][1];
				break;
			}
		}
		row[1] = (short) nameIdx;

		row = slotData[1];
		key = src;
		table = itemTable;
		int iconIdx = 0;
		for (int i2 = 0; i2 < table.table.length; i2++) {
			if (table.table[i2][0] == key) {
				iconIdx = table.table[i2][2];
				break;
			}
		}
		row[2] = (short) iconIdx;
		slotData[1][3] = 0;
	}

	public static void clearSlotItem() {
		// Clears the four values setSlotItem writes and leaves slotData[1][4] unchanged.
		slotData[1][0] = 0;
		slotData[1][1] = 0;
		slotData[1][2] = 0;
		slotData[1][3] = 0;
	}

	public static void saveUnlockFlags() {
		// Writes only the unlock flags, to the "rmb" record that load reads them from; save never
		// writes to this store.
		RecordStoreHelper.writeBytes("rmb", unlockFlags, 1);
	}

}
