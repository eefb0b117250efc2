/*
 * Tests the in-game menus by pressing keys through Emu and reading each screen's fields by name.
 * openMap restarts a new game on map 0. openMenu, openEntry and closeEntry then move
 * GameState.screen between 0 (closed), 3 (main menu open) and 6 (sub screen taking keys), and each
 * waits for that value before the next key. Recorder stands in for Graphics to capture the digits
 * and gauge widths that a screen draws. Save and continue go through the XuanTian2 record store,
 * and the same save is read back after a reset of GameData.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/** The in-game menus: main menu, status, equipment, items, skills, quests, system menu, save/continue, shop. */
public class MenuTest {

	/** Main menu entries on the map, top to bottom. */
	private static final int STATUS = 0, EQUIPMENT = 1, ITEMS = 2, SWORD = 3, INNER = 4, QUESTS = 5, SYSTEM = 6;

	/**
	 * A new game on map 0 with the new-game talk, the flash and the map-name overlay skipped (set
	 * up on the event thread, so no scene left from before runs in between).
	 */
	private static MapScene openMap() throws Exception {
		Emu.start();
		Emu.onUi(() -> {
			GameData.newGame();
			GameData.questFlags[0] = 0;
			GameData.saveSlot = 1;
			GameData.modeFlag = 1;
			GameSession.mapNameShown = true;
			// The game is unpaused so the map takes keys right away.
			GameState.paused = false;
			SceneStack.restart(new MapScene());
		});
		return Emu.waitLayer(MapScene.class);
	}

	private static MainMenu menu(MapScene map) {
		// The main menu is a field of the map, not a layer of its own, so it is read from
		// MapScene.
		return (MainMenu) Emu.get(MapScene.class, map, "menu");
	}

	private static ScrollBanner banner(MapScene map) {
		return (ScrollBanner) Emu.get(MainMenu.class, menu(map), "scrollBanner");
	}

	/** The left soft key opens the main menu; waits until the panel is fully open. */
	private static void openMenu() throws Exception {
		Emu.press(Emu.SOFT_LEFT);
		// Screen 3 means the panel has finished opening. Keys sent earlier could be lost.
		Emu.waitFor("the main menu", () -> GameState.screen == 3, 20000);
	}

	/** From the open main menu, moves down to an entry and opens it, waiting until it takes keys. */
	private static <T extends Layer> T openEntry(int entry, Class<T> type) throws Exception {
		for (int i = 0; i < entry; i++)
			Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		// Screen 6 together with the matching layer means the sub screen has finished opening.
		Emu.waitFor(type.getSimpleName(), () -> type.isInstance(Emu.current()) && GameState.screen == 6, 20000);
		return type.cast(Emu.current());
	}

	/** Back from a sub screen: it scrolls shut and the main menu opens again on the map. */
	private static void closeEntry() throws Exception {
		Emu.press(Emu.SOFT_RIGHT);
		// Back on screen 3 means the sub screen has closed and the menu is open again.
		Emu.waitFor("the main menu again", () -> Emu.current() instanceof MapScene && GameState.screen == 3, 20000);
	}

	private static SystemMenu openSystemMenu() throws Exception {
		openMenu();
		// No wait follows, because the SystemMenu is the current layer as soon as FIRE has been
		// pressed.
		for (int i = 0; i < SYSTEM; i++)
			Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertTrue(Emu.current() instanceof SystemMenu);
		return (SystemMenu) Emu.current();
	}

	/**
	 * Records what a screen draws: the digit strings drawn from the digit strip (by their y) and the
	 * widths the gauge fill is clipped to.
	 */
	private static final class Recorder extends Graphics {
		/**
		 * Images are matched by identity, so this relies on ImageCache handing back the same Image
		 * objects the screens draw with.
		 */
		final Image strip = ImageCache.getImage("/res/alluse/num1.png"), fill = ImageCache.getImage("/res/state/tiaozi.png");
		/**
		 * A TreeMap keyed by y gives the rows in top-to-bottom order.
		 */
		final Map<Integer, String> digits = new TreeMap<>();
		final List<Integer> fills = new ArrayList<>();
		int clipX, clipWidth;

		public void setClip(int x, int y, int width, int height) {
			clipX = x;
			clipWidth = width;
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			if (image == strip)
				digits.merge(y, String.valueOf((clipX - x) / (strip.getWidth() / 12)), String::concat);
			else if (image == fill)
				fills.add(clipWidth);
		}
	}

	/** Item menu: opens the popup of the selected item and uses it. */
	private static void useSelectedItem() throws Exception {
		// The first FIRE opens the item's popup and the second uses the item. page closes the
		// message, and the item list must then be current again.
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		Emu.page();
		assertTrue(Emu.current() instanceof ItemMenu);
	}

	private static int[][] copy(SlotTable table) {
		// Each row is cloned, so later changes to the table cannot alter the snapshot.
		int[][] rows = new int[table.entries.length][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = table.entries[i].clone();
		return rows;
	}

	private static Object popup(SkillPanel panel) {
		// This gives the popup's type while a popup is open, and null otherwise.
		return Emu.get(SkillPanel.class, panel, "popupOpen").equals(Boolean.TRUE)
				? Emu.get(SkillPanel.class, panel, "popupType") : null;
	}
	/** Backs out of the open skill, asks to learn the next one and closes the notice it shows. */
	private static Object learnNextSkill(SkillPanel panel) throws Exception {
		// The sequence backs out of the details and the menu, moves down one skill, then goes
		// through menu, learn and prompt. The notice is read before the last FIRE closes it.
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		Object notice = popup(panel);
		Emu.press(Emu.FIRE);
		return notice;
	}


	@Test
	public void mainMenuOpensAScreenAndCloses() throws Exception {
		MapScene map = openMap();
		assertEquals(0, GameState.screen);
		// -60 is scrollX while the menu is closed, and 0 once it is open.
		assertEquals(-60, Emu.get(ScrollBanner.class, banner(map), "scrollX"));
		openMenu();
		assertEquals(3, banner(map).scrollState);
		assertEquals(80, banner(map).railWidth);
		assertEquals(0, Emu.get(ScrollBanner.class, banner(map), "scrollX"));
		// up wraps to the last entry (system); down twice gives the second (equipment)
		Emu.press(Emu.UP);
		// UP from entry 0 wraps to 6. The two DOWN presses then give 0 and 1, which is equipment.
		assertEquals(6, Emu.get(MainMenu.class, menu(map), "selectedIndex"));
		Emu.press(Emu.DOWN);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Emu.waitFor("the equipment screen", () -> Emu.current() instanceof EquipmentScreen && GameState.screen == 6, 20000);
		// A sub screen widens the rail to the screen width minus 20. Going back narrows it to 80
		// again.
		assertEquals(GameCanvas.screenWidth - 20, banner(map).railWidth);
		closeEntry();
		assertEquals(80, banner(map).railWidth);
		Emu.press(Emu.SOFT_RIGHT);
		Emu.waitFor("the closed menu", () -> GameState.screen == 0, 20000);
		// Once fully closed, the banner's scrollState is -4.
		assertEquals(-4, banner(map).scrollState);
		assertEquals(-60, Emu.get(ScrollBanner.class, banner(map), "scrollX"));
		assertTrue(GameState.menuEnabled);
		assertSame(map, Emu.current());
	}

	@Test
	public void statusDrawsLevelChipsAndStatsFromGameData() throws Exception {
		openMap();
		Emu.onUi(() -> {
			// The level, chips and a 30-point loss of life are set before the screen opens, so
			// they show in what it draws.
			GameData.setLevel(7);
			GameData.addEnergy(42);
			GameData.addHp(-30);
		});
		openMenu();
		StatusScreen status = openEntry(STATUS, StatusScreen.class);
		Recorder drawn = new Recorder();
		Emu.onUi(() -> status.render(drawn));
		// The digit rows, top to bottom, are the level, the experience still needed and the chips.
		assertEquals(Arrays.asList("7", String.valueOf(GameData.getExpToNext()), "42"), new ArrayList<>(drawn.digits.values()));
		int full = drawn.fill.getWidth();
		// Each gauge is the fill image width scaled by value over maximum. Life is 170 of
		// calcMaxHp, since 200 minus the 30 lost. Fuel is over 999, attack and defense over 255,
		// and speed over 99.
		assertEquals(Arrays.asList((200 - 30) * full / GameData.calcMaxHp(), GameData.calcMaxFuel() * full / 999,
				GameData.calcAttack() * full / 255, GameData.calcDefense() * full / 255, GameData.calcSpeed() * full / 99), drawn.fills);
		closeEntry();
	}

	@Test
	public void equippingSwapsTheItemAndChangesTheStats() throws Exception {
		openMap();
		Emu.onUi(() -> {
			// Sword 100 is equipped, and sword 101 and armour 201 are put in the bag.
			GameData.equipCounts[0] = 100;
			GameData.armors.add(101, 1);
			GameData.armors.add(201, 1);
		});
		openMenu();
		openEntry(EQUIPMENT, EquipmentScreen.class);
		int attack = GameData.calcAttack(), maxHp = GameData.calcMaxHp(), maxQi = GameData.calcMaxFuel();
		int crit = GameData.calcSpeed(), defense = GameData.calcDefense();
		Emu.press(Emu.FIRE); // the bag's swords
		Emu.press(Emu.FIRE); // equip the one selected
		assertEquals(101, GameData.equipCounts[0]);
		assertEquals(0, GameData.armors.getValue(101));
		assertEquals(1, GameData.armors.getValue(100));
		Emu.press(Emu.FIRE); // the message closes
		// The differences show the two swords' bonuses: 101 gives attack 12, life 50, fuel 5 and
		// speed 5, against 5, 25, 0 and 3 for 100.
		assertEquals(attack + 12 - 5, GameData.calcAttack());
		assertEquals(maxHp + 50 - 25, GameData.calcMaxHp());
		assertEquals(maxQi + 5, GameData.calcMaxFuel());
		assertEquals(crit + 5 - 3, GameData.calcSpeed());
		assertEquals(defense, GameData.calcDefense());
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.DOWN); // body armour
		Emu.press(Emu.FIRE);
		String description = (String) Emu.get(EquipmentScreen.class, Emu.current(), "tooltipText");
		// The armour tooltip ends with "+" and value 9 of item 201 from ItemTable, followed by a
		// space.
		assertTrue("the armour's bonuses: " + description, description.endsWith("+" + new ItemTable().getValue(201, 9) + " "));
		Emu.press(Emu.SOFT_RIGHT);
		closeEntry();
	}

	@Test
	public void usingItemsAppliesThemAndQuickSlotsAreSet() throws Exception {
		openMap();
		Emu.onUi(() -> {
			// The bag is replaced by a new table holding exactly these five items, so the row
			// order is known.
			GameData.weapons = new SlotTable(0);
			GameData.weapons.add(1, 2);
			GameData.weapons.add(16, 1);
			GameData.weapons.add(20, 1);
			GameData.weapons.add(22, 1);
			GameData.weapons.add(23, 1);
			// Life is lowered by 100, so the healing that follows can be measured against the cap.
			GameData.addHp(-100);
		});
		openMenu();
		openEntry(ITEMS, ItemMenu.class);

		useSelectedItem(); // 扳手: life +50
		assertEquals(150, GameData.getHp());
		assertEquals(1, GameData.weapons.getValue(1));
		Emu.press(Emu.DOWN);
		int maxHp = GameData.calcMaxHp();
		// Using the last 鋼之魂 removes its row, so the next item slides under the cursor. The three
		// uses after this one need no cursor move.
		useSelectedItem(); // 鋼之魂: life cap +300, the last one, so the cursor stays on the next row
		assertEquals(maxHp + 300, GameData.calcMaxHp());
		assertEquals(0, GameData.weapons.getValue(16));
		useSelectedItem(); // 黑芯片: chips +10
		assertEquals(10, GameData.getEnergy());
		assertEquals(0, GameData.weapons.getValue(20));
		useSelectedItem(); // 神芯片: one level up
		assertEquals(2, GameData.getLevel());
		assertEquals(0, GameData.weapons.getValue(22));
		useSelectedItem(); // 機械論: learns inner skill 2
		assertEquals(1, GameData.skillLevels[1][2]);
		assertEquals(0, GameData.weapons.getValue(23));
		// Only the two-stack of item 1 survives, now with one left.
		assertEquals(1, GameData.weapons.entries.length);

		// 扳手 into quick slot 2, then its life threshold up and its fuel threshold down
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.DOWN); // "set"
		Emu.press(Emu.FIRE);
		Emu.press(Emu.DOWN); // slot 2
		Emu.press(Emu.FIRE);
		// Quick slot 2 is stored as itemCounts[3] = 1, the item id.
		assertEquals(1, GameData.itemCounts[3]);
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.RIGHT);
		// Each RIGHT press raises the life threshold in itemCounts[6] by 1, from 0 to 2.
		assertEquals(2, GameData.itemCounts[6]);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.LEFT);
		// LEFT lowers the fuel threshold in itemCounts[7] from 10 to 9.
		assertEquals(9, GameData.itemCounts[7]);
		// held, the threshold keeps moving and stops at 0
		Emu.hold(Emu.LEFT);
		Emu.waitFor("the fuel threshold at 0", () -> GameData.itemCounts[7] == 0, 20000);
		// The key is held for three more frames at 0, to show that the threshold stops there and
		// does not go below.
		Emu.frames(3);
		Emu.release(Emu.LEFT);
		assertEquals(0, GameData.itemCounts[7]);
		assertEquals(2, GameData.itemCounts[6]);
		assertArrayEquals(new int[] { 1, 0, 1, 1, 10, 0, 2, 0 }, GameData.itemCounts);
	}

	@Test
	public void swordSkillsAreLearnedLevelledAndAssigned() throws Exception {
		openMap();
		Emu.onUi(() -> {
			// Level 24 and 100 chips are enough for both purchases below.
			GameData.setLevel(24);
			GameData.addEnergy(100);
			GameData.skillLevels[0][0] = 4;
		});
		openMenu();
		SkillPanel panel = openEntry(SWORD, SkillPanel.class);
		// skill 1, level 4 -> 5 (needs level 24) for 15 chips
		Emu.press(Emu.FIRE); // menu
		Emu.press(Emu.FIRE); // "learn": details
		Emu.press(Emu.FIRE); // prompt
		assertEquals((byte) 0, popup(panel));
		Emu.press(Emu.FIRE); // yes
		// Learning costs 15 chips: 100 goes to 85.
		assertEquals(5, GameData.skillLevels[0][0]);
		assertEquals(85, GameData.getEnergy());
		// skill 2, not learned yet (needs level 10) for 20 chips
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		assertEquals(1, GameData.skillLevels[0][1]);
		// The new skill costs 20 chips: 85 goes to 65.
		assertEquals(65, GameData.getEnergy());
		// skill 2 into battle slot 1, skill 1 into battle slot 3
		Emu.press(Emu.SOFT_RIGHT); // details closed, menu stays
		Emu.press(Emu.DOWN); // "set"
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		assertEquals(2, GameData.itemCounts[0]);
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE); // menu, still on "set"
		Emu.press(Emu.FIRE);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals(2, GameData.itemCounts[0]);
		assertEquals(1, GameData.itemCounts[1]);
		// Assigning skills to slots costs no chips, so the count stays at 65.
		assertEquals(65, GameData.getEnergy());
	}

	@Test
	public void innerSkillIsLevelledForTenChips() throws Exception {
		openMap();
		// Exactly 25 chips are given, so the 10-chip level-up leaves 15.
		Emu.onUi(() -> GameData.addEnergy(25));
		openMenu();
		SkillPanel panel = openEntry(INNER, SkillPanel.class);
		int crit = GameData.calcSpeed();
		Emu.press(Emu.FIRE); // details of the learned inner skill 1 (crit)
		Emu.press(Emu.FIRE); // prompt
		assertEquals((byte) 0, popup(panel));
		Emu.press(Emu.FIRE); // yes
		assertEquals(2, GameData.skillLevels[1][0]);
		assertEquals(15, GameData.getEnergy());
		assertEquals(crit + 1, GameData.calcSpeed());
	}

	@Test
	public void questListShowsTheTasksReached() throws Exception {
		openMap();
		// Progress 2 makes tasks 0 to 2 known.
		Emu.onUi(() -> GameData.slotData[0][0] = 2);
		openMenu();
		QuestListScreen quests = openEntry(QUESTS, QuestListScreen.class);
		String[] tasks = new ResourceParser().parseEntries("/talk/tasklist");
		String[] names = (String[]) Emu.get(QuestListScreen.class, quests, "taskNames");
		// tasklist holds four entries per task: the name at 4n+1 and the status text at 4n+3. Task
		// 2's status is therefore tasks[11].
		assertEquals(tasks.length / 4, names.length);
		for (int n = 0; n < names.length; n++)
			assertEquals(n <= 2 ? tasks[4 * n + 1] : "?????", names[n]);
		assertEquals(tasks[3], Emu.get(QuestListScreen.class, quests, "statusText"));
		Emu.press(Emu.DOWN);
		Emu.press(Emu.DOWN);
		assertEquals(tasks[11], Emu.get(QuestListScreen.class, quests, "statusText"));
		Emu.press(Emu.DOWN);
		// Task 3 has not been reached, so its status shows as question marks.
		assertEquals("?????", Emu.get(QuestListScreen.class, quests, "statusText"));
		closeEntry();
	}

	@Test
	public void systemMenuSaves() throws Exception {
		openMap();
		Emu.onUi(() -> GameData.addMoney(1234));
		// The store is deleted first, so the value read back can only come from this save. A store
		// that does not exist yet is fine.
		try {
			RecordStore.deleteRecordStore("XuanTian2");
		} catch (RecordStoreNotFoundException e) {
		}
		openSystemMenu();
		Emu.press(Emu.FIRE);
		Emu.page();
		assertTrue(Emu.current() instanceof SystemMenu);
		// Element 3 of what readIntArray returns must be the money saved.
		assertEquals(1234, RecordStoreHelper.readIntArray("XuanTian2", new int[9], 3)[3]);
		Emu.press(Emu.SOFT_RIGHT);
		assertTrue(Emu.current() instanceof MapScene);
	}

	@Test
	public void systemMenuOpensTheMusicOptionsAndTheHelpAndBackReturnsToIt() throws Exception {
		openMap();
		openSystemMenu();
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertTrue(Emu.current() instanceof OptionsScreen);
		Emu.press(Emu.SOFT_RIGHT);
		assertTrue(Emu.current() instanceof SystemMenu);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertTrue(Emu.current() instanceof HelpScreen);
		assertEquals(new ResourceParser().joinEntries("/talk/help"), Emu.get(HelpScreen.class, Emu.current(), "helpText"));
		Emu.press(Emu.SOFT_RIGHT);
		assertTrue(Emu.current() instanceof SystemMenu);
	}

	@Test
	public void systemMenuExitsToTheTitle() throws Exception {
		openMap();
		openSystemMenu();
		Emu.press(Emu.UP); // exit
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE); // "to the title"
		Emu.waitLayer(TitleScreen.class);
	}

	@Test
	public void systemMenuQuitEndsTheMidlet() throws Exception {
		openMap();
		openSystemMenu();
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.DOWN); // "quit"
		// The frame thread is captured before the quit, so its running flag can be checked after
		// it stops.
		Object timer = Emu.get(GameCanvas.class, null, "frameThread");
		List<String> calls = Emu.pressWatchingDevice(Emu.FIRE);
		// pressWatchingDevice reports the MIDlet calls made by that key press. A quit must include
		// both notifyDestroyed and destroyed.
		assertTrue(calls.toString(), calls.contains("notifyDestroyed") && calls.contains("destroyed"));
		assertEquals(Boolean.FALSE, Emu.get(timer.getClass(), timer, "running"));
		// the restarted canvas drops keys until it has painted: the next test's first key must count
		Emu.waitFor("keys taken again", () -> Boolean.FALSE.equals(Emu.get(GameCanvas.class, null, "inputBlocked")), 10000);
	}

	@Test
	public void continueRestoresWhatWasSaved() throws Exception {
		openMap();
		Emu.onUi(() -> {
			GameData.mapId = 1;
			GameData.playerCol = 24;
			GameData.playerRow = 28;
		});
		Emu.press(Emu.LEFT); // turns the player to face left (1) without a step
		assertEquals(1, GameData.playerFacing);
		Emu.onUi(() -> {
			GameData.setLevel(12);
			GameData.addEnergy(33);
			GameData.addMoney(4321);
			GameData.weapons.add(3, 7);
			GameData.armors.add(202, 2);
			GameData.equipCounts[0] = 101;
			GameData.equipCounts[3] = 400;
			// Equipment bonuses are added up again after the equipment is changed directly, so the
			// captured stats include them.
			EquipmentScreen.sumEquipmentBonuses();
			GameData.addBonusStat(2, 5);
			GameData.calcMaxHp();
			// The +9999 fills life to the new cap, whatever that is.
			GameData.addHp(9999);
			GameData.skillLevels[0][2] = 3;
			GameData.skillLevels[1][4] = 2;
			GameData.itemCounts = new int[] { 2, 3, 1, 6, 40, 20, 30, 50 };
			GameData.slotData[0][0] = 3;
			GameData.slotData[1] = new short[] { 2, 11, 5, 1, 0 };
			GameData.takenItems.add(5, 1);
			GameData.npcStates.setValue(7, 2);
			GameData.quests.add(9, 1);
		});
		// All values are captured before saving, and compared again after Continue has loaded them
		// into a reset GameData.
		int[] stats = { GameData.getLevel(), GameData.getHp(), GameData.getEnergy(), GameData.getMoney(), GameData.getExpToNext(),
				GameData.calcMaxHp(), GameData.calcMaxFuel(), GameData.calcAttack(), GameData.calcDefense(), GameData.calcSpeed() };
		int[][][] bags = { copy(GameData.weapons), copy(GameData.armors), copy(GameData.takenItems), copy(GameData.npcStates),
				copy(GameData.quests) };
		int[][] skills = { GameData.skillLevels[0].clone(), GameData.skillLevels[1].clone() };
		short[][] progress = { GameData.slotData[0].clone(), GameData.slotData[1].clone() };

		openSystemMenu();
		Emu.press(Emu.FIRE); // save
		Emu.page();
		Emu.press(Emu.UP); // exit
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE); // to the title
		Emu.waitLayer(TitleScreen.class);

		Emu.onUi(() -> {
			GameData.newGame();
			Arrays.fill(GameData.equipBonus, 0); // as at a fresh start of the MIDlet
		});
		// On the title screen, FIRE opens the prompt, and its second entry continues the saved
		// game.
		Emu.press(Emu.FIRE); // the prompt
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE); // continue
		MapScene map = Emu.waitLayer(MapScene.class);

		// The rebuilt MapScene itself must hold map 1, not only GameData.
		assertEquals(1, Emu.get(MapScene.class, map, "mapId"));
		assertEquals(1, GameData.mapId);
		assertEquals(24, GameData.playerCol);
		assertEquals(28, GameData.playerRow);
		assertEquals(1, GameData.playerFacing);
		assertArrayEquals(stats, new int[] { GameData.getLevel(), GameData.getHp(), GameData.getEnergy(), GameData.getMoney(),
				GameData.getExpToNext(), GameData.calcMaxHp(), GameData.calcMaxFuel(), GameData.calcAttack(), GameData.calcDefense(),
				GameData.calcSpeed() });
		assertArrayEquals(bags, new int[][][] { copy(GameData.weapons), copy(GameData.armors), copy(GameData.takenItems),
				copy(GameData.npcStates), copy(GameData.quests) });
		assertArrayEquals(new int[] { 101, 0, 0, 400 }, GameData.equipCounts);
		assertArrayEquals(new int[] { 2, 3, 1, 6, 40, 20, 30, 50 }, GameData.itemCounts);
		assertArrayEquals(skills, GameData.skillLevels);
		assertArrayEquals(progress, GameData.slotData);
		assertEquals(1, GameData.saveSlot);

		// A record read with a default array of another length gives the values stored.
		RecordStoreHelper.writeIntArray("lengths", new int[] { 7, 8, 9 }, 1);
		try {
			assertArrayEquals(new int[] { 7, 8, 9 }, RecordStoreHelper.readIntArray("lengths", new int[5], 1));
			assertArrayEquals(new int[] { 7, 8, 9 }, RecordStoreHelper.readIntArray("lengths", new int[2], 1));
		} finally {
			RecordStore.deleteRecordStore("lengths");
		}
	}

	/**
	 * What the screens draw text and pieces through: a missing text draws no page, and a piece
	 * reaching past the left or top of the recorded clip keeps only the part inside it.
	 */
	@Test
	public void painterDrawsNoPageForAMissingTextAndClipsPiecesToTheRecordedRectangle() throws Exception {
		Emu.start();
		int[] clip = new int[4];
		Graphics screen = new Graphics() {
			public void setClip(int x, int y, int width, int height) {
				clip[0] = x;
				clip[1] = y;
				clip[2] = width;
				clip[3] = height;
			}

			public void drawImage(Image image, int x, int y, int anchor) {}

			public void setColor(int rgb) {}

			public void drawString(String text, int x, int y, int anchor) {}
		};
		Emu.onUi(() -> {
			// A null text draws no page, so pageCount is 0 after both text painters.
			Painter.drawTypewriterText(screen, 30, 200, 200, 40, 0, 0, null);
			assertEquals(0, Painter.pageCount);
			Painter.drawWrappedText(screen, 30, 200, 200, 40, 0, 0, null);
			assertEquals(0, Painter.pageCount);
			Painter.drawTypewriterText(screen, 30, 200, 200, 40, 0, 0, "a");
			assertEquals(1, Painter.pageCount);
			Painter.setClipRect(screen, 10, 10, 100, 100);
			// The 20×20 rectangle at (0,0), clipped by the rectangle starting at (10,10), keeps
			// only its 10×10 part from (10,10).
			assertArrayEquals(new int[] { 10, 10, 10, 10 }, Painter.adjustClip(new int[] { 0, 0, 20, 20 }));
			ImageCache.drawClippedImage(screen, Image.createImage(20, 20), 0, 0, 0, 0, 0, 0, 20, 20, 20, 0);
			// drawClippedImage passes the same clipped rectangle on to setClip.
			assertArrayEquals(new int[] { 10, 10, 10, 10 }, clip);
			Painter.resetClip(screen);
		});
	}

	@Test
	public void shopBuysAndSellsInBothTabs() throws Exception {
		openMap(); // map 0: its own stock
		Emu.onUi(() -> {
			GameData.addMoney(1000);
			// ShopScreen(false) on map 0 opens the shop's own stock, not the city merchant's.
			SceneStack.pushScene(new ShopScreen(false));
		});
		ShopScreen shop = (ShopScreen) Emu.current();
		ScrollBanner panel = (ScrollBanner) Emu.get(ShopScreen.class, shop, "panel");
		Emu.waitFor("the shop", () -> panel.scrollState == 3, 20000);

		Emu.press(Emu.FIRE); // buy
		Emu.press(Emu.FIRE); // 扳手, 50 each
		Emu.press(Emu.RIGHT);
		// The count starts at 1, RIGHT adds 1 and UP adds 10, giving 12. At 50 each, 1000 drops to
		// 400, and the bag's 3 become 15.
		Emu.press(Emu.UP); // 1 + 1 + 10
		Emu.press(Emu.FIRE);
		assertEquals(1000 - 12 * 50, GameData.getMoney());
		assertEquals(3 + 12, GameData.weapons.getValue(1));
		Emu.press(Emu.FIRE); // the message
		Emu.press(Emu.RIGHT); // equipment tab: 處理劍, 250
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		// The equipment tab's first item costs 250: 400 goes to 150.
		assertEquals(400 - 250, GameData.getMoney());
		assertEquals(1, GameData.armors.getValue(100));
		Emu.press(Emu.FIRE);

		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.DOWN); // sell
		Emu.press(Emu.FIRE);
		Emu.press(Emu.DOWN); // the bag's second row: 扳手, 5 each
		Emu.press(Emu.FIRE);
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.RIGHT);
		// The count starts at 1 and two RIGHT presses make 3. At 5 each, 150 becomes 165 and item
		// 1 drops from 15 to 12.
		Emu.press(Emu.FIRE);
		assertEquals(150 + 3 * 5, GameData.getMoney());
		assertEquals(12, GameData.weapons.getValue(1));
		assertEquals(3, GameData.weapons.getValue(6));
		Emu.press(Emu.FIRE);
		Emu.press(Emu.RIGHT); // equipment tab
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		// Selling the sword returns 25: 165 goes to 190.
		assertEquals(165 + 25, GameData.getMoney());
		assertEquals(0, GameData.armors.getValue(100));
		Emu.press(Emu.FIRE);
		Emu.press(Emu.SOFT_RIGHT);
		// The first SOFT_RIGHT leaves the sell list and the second closes the shop.
		Emu.press(Emu.SOFT_RIGHT);
		assertTrue(Emu.current() instanceof MapScene);
	}

	@Test
	public void skillMistakesShowTheirNoticeAndChangeNothing() throws Exception {
		openMap();
		Emu.onUi(() -> {
			// Level 6 and 14 chips are one chip short of skill 1's 15.
			GameData.setLevel(6);
			GameData.addEnergy(14);
			GameData.skillLevels[0][0] = 1;
			GameData.skillLevels[0][1] = 5;
		});
		openMenu();
		SkillPanel panel = openEntry(SWORD, SkillPanel.class);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE); // skill 1: 14 chips, 15 needed
		// Notice 1 is for too few chips. Notice 3 is for a skill already at 5, and notice 2 for a
		// level that is too low.
		assertEquals((byte) 1, popup(panel));
		Emu.press(Emu.FIRE); // any key closes the notice
		assertNull(popup(panel));
		Emu.onUi(() -> GameData.addEnergy(100));
		assertEquals("skill 2 is at 5", (byte) 3, learnNextSkill(panel));
		assertEquals("skill 3 needs level 20", (byte) 2, learnNextSkill(panel));
		assertArrayEquals(new int[] { 1, 5, 0, 0 }, GameData.skillLevels[0]);
		// No notice spends anything: 14 plus 100 leaves exactly 114.
		assertEquals(114, GameData.getEnergy());
	}

	@Test
	public void shopMistakesShowTheirMessageOrCapAndChangeNothing() throws Exception {
		openMap();
		Emu.onUi(() -> {
			// With 40 money, the 50-a-piece item cannot be bought: message type 1.
			GameData.addMoney(40);
			GameData.weapons.add(2, 99);
			GameData.armors.add(100, 95);
			SceneStack.pushScene(new ShopScreen(false));
		});
		ShopScreen shop = (ShopScreen) Emu.current();
		ScrollBanner panel = (ScrollBanner) Emu.get(ShopScreen.class, shop, "panel");
		Emu.waitFor("the shop", () -> panel.scrollState == 3, 20000);
		Emu.press(Emu.FIRE); // buy
		Emu.press(Emu.FIRE); // 扳手 costs 50
		assertEquals(Boolean.TRUE, Emu.get(ShopScreen.class, shop, "messagePending"));
		assertEquals((byte) 1, Emu.get(ShopScreen.class, shop, "messageType"));
		Emu.press(Emu.FIRE);
		Emu.onUi(() -> GameData.addMoney(99999));
		// With 99 already in the bag, the buy gets message type 2 and no quantity entry opens.
		Emu.press(Emu.DOWN); // 螺母, 99 in the bag
		Emu.press(Emu.FIRE);
		assertEquals((byte) 2, Emu.get(ShopScreen.class, shop, "messageType"));
		Emu.press(Emu.FIRE);
		assertEquals(Boolean.FALSE, Emu.get(ShopScreen.class, shop, "quantityMode"));
		Emu.press(Emu.RIGHT); // 處理劍: 95 in the bag, so at most 4 more
		Emu.press(Emu.FIRE);
		// With 95 in the bag, UP would add 10 but stops at 4, bringing the total to 99.
		Emu.press(Emu.UP);
		assertEquals(4, Emu.get(ShopScreen.class, shop, "quantity"));
		Emu.press(Emu.SOFT_RIGHT); // leave the count without buying
		assertEquals(99999, GameData.getMoney());
		assertEquals(99, GameData.weapons.getValue(2));
		assertEquals(95, GameData.armors.getValue(100));
		// with 120 money the 50-a-piece 扳手 stops at 2
		Emu.onUi(() -> GameData.addMoney(120 - 99999));
		Emu.press(Emu.LEFT);
		Emu.press(Emu.FIRE);
		// The count is capped by money: 120 allows two items at 50 each.
		Emu.press(Emu.UP);
		assertEquals(2, Emu.get(ShopScreen.class, shop, "quantity"));
		Emu.press(Emu.SOFT_RIGHT);
		assertEquals(120, GameData.getMoney());
	}
}
