package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import engineModule.GameCanvas;
import engineModule.Layer;

/** The side-view battle: moves, skills, items, foes, victory, flight, defeat, tutorial and menu. */
public class BattleTest {

	/** The damage-number list of the battle, recording every number shown. */
	@SuppressWarnings("serial")
	private static final class Numbers extends Vector<Object> {
		final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

		int total() {
			int sum = 0;
			for (String n : shown)
				sum += Integer.parseInt(n);
			return sum;
		}

		public synchronized void addElement(Object spawn) {
			shown.add(((MapSpawn) spawn).name);
			super.addElement(spawn);
		}
	}

	@Before
	public void setUp() throws Exception {
		Emu.start();
		GameState.screen = 0;
	}

	@After
	public void tearDown() {
		GameCanvas.frameMillis = 40;
		GameState.screen = 0;
		GameSession.locked = false;
	}

	/** A new game at level 1 whose next battle is an ordinary one on map 1. */
	private static void newGame() {
		startGame();
		GameData.saveSlot = 1;
	}

	/** A new game out on map 1. */
	private static void startGame() {
		GameData.newGame();
		java.util.Arrays.fill(GameData.unlockFlags, (byte) 0);
		GameData.questFlags[0] = 0; // no talk waiting on the map
		GameData.statC = 1;
	}

	/** Enters a battle as MapScene does and waits for the intro pan to end. */
	private static BattleScene battle(int... ids) throws Exception {
		GameSession.slots = ids;
		GameSession.difficulty = 2;
		Emu.restart(new BattleScene());
		BattleScene scene = Emu.waitLayer(BattleScene.class);
		// The tutorial's first line comes at once and takes the input again.
		Emu.waitFor("the intro pan", () -> !GameSession.muted && (GameState.menuEnabled || GameData.godMode), 10000);
		return scene;
	}

	/** Frames ten times as fast, for fights whose foes take a while to strike. */
	private static void fast() {
		GameCanvas.frameMillis = 10;
	}

	private static BattlePlayer player(BattleScene scene) {
		return (BattlePlayer) Emu.get(BattleScene.class, scene, "player");
	}

	@SuppressWarnings("unchecked")
	private static Vector<EntityHolder> foes(BattleScene scene) {
		return (Vector<EntityHolder>) Emu.get(BattleScene.class, scene, "actors");
	}

	private static Enemy foe(BattleScene scene, int i) {
		EntityHolder h = foes(scene).elementAt(i);
		switch (h.kind) {
		case 1:
			return h.variant1;
		case 2:
			return h.variant2;
		case 3:
			return h.variant3;
		case 4:
			return h.variant4;
		case 5:
			return h.variant5;
		case 6:
			return h.variant6;
		default:
			return h.variant7;
		}
	}

	private static Numbers recordNumbers(BattleScene scene) throws Exception {
		Numbers numbers = new Numbers();
		Object view = Emu.get(BattleScene.class, scene, "damageNumbers");
		Emu.onUi(() -> Emu.set(DamageNumberView.class, view, "numbers", numbers));
		return numbers;
	}

	@SuppressWarnings("unchecked")
	private static Vector<RewardMessage> rewards(BattleScene scene) {
		return (Vector<RewardMessage>) Emu.get(BattleScene.class, scene, "rewards");
	}

	/** Holds a key for some frames, then lets it go. */
	private static void hold(int key, int frames) throws Exception {
		Emu.hold(key);
		try {
			Emu.frames(frames);
		} finally {
			Emu.release(key);
		}
	}

	/** One step of a fight: walk up to the foe, turn to it and strike, jumping at a flyer. */
	private static void strikeAt(BattleScene scene, Enemy e) throws Exception {
		BattlePlayer p = player(scene);
		if (p.animState != 0 && p.animState != 4) {
			Emu.frames(2); // hit, downed, landing or still striking
			return;
		}
		int dx = e.screenX() - p.getPosX();
		if (Math.abs(dx) > 30 || (dx > 0) != (p.facing == 0)) {
			hold(dx > 0 ? Emu.RIGHT : Emu.LEFT, Math.abs(dx) > 30 ? 3 : 1);
			return;
		}
		if (e.screenY() > GameState.panelHeight - 60) {
			Emu.press('5');
			Emu.frames(6);
		} else {
			Emu.press('2');
			Emu.waitFor("the jump", () -> p.getBottomY() < GameState.panelHeight - 55 || p.animState == 5, 3000);
			Emu.press('5');
			Emu.waitFor("the landing", () -> p.getBottomY() == GameState.panelHeight && p.animState == 0, 3000);
		}
	}

	/** Strikes at a foe until its HP drops. */
	private static void strikeUntilHurt(BattleScene scene, Enemy e) throws Exception {
		int hp = e.hp;
		long end = System.currentTimeMillis() + 30000;
		while (e.hp == hp) {
			assertTrue("the player's hits reach " + e.getClass().getSimpleName(), System.currentTimeMillis() < end);
			strikeAt(scene, e);
		}
	}

	@Test
	public void movesJumpsStrikesAndChargesFuelWithKeys() throws Exception {
		newGame();
		BattleScene scene = battle(1);
		BattlePlayer p = player(scene);
		Enemy e = foe(scene, 0);
		int ground = GameState.panelHeight;

		int x = p.getPosX();
		hold('6', 5);
		assertTrue("6 walks right", p.getPosX() > x);
		x = p.getPosX();
		Emu.frames(3);
		assertEquals("the walk stops on release", x, p.getPosX());
		hold(Emu.RIGHT, 5);
		assertTrue("RIGHT walks right", p.getPosX() > x);
		x = p.getPosX();
		hold('4', 5);
		assertTrue("4 walks left", p.getPosX() < x);
		x = p.getPosX();
		hold(Emu.LEFT, 5);
		assertTrue("LEFT walks left", p.getPosX() < x);
		assertEquals("facing left", 1, p.facing);

		e.worldX = 470; // the foe is kept out of reach while the player practises
		for (int key : new int[] { '2', Emu.UP }) {
			Emu.press(key);
			Emu.waitFor("the jump", () -> p.getBottomY() < ground - 40, 2000);
			Emu.waitFor("the landing", () -> p.getBottomY() == ground && p.animState == 0, 3000);
		}

		e.worldX = 470;
		// The combo: 5 starts stage 1, a press during each stage queues the next one.
		Emu.press('5');
		assertEquals(7, p.animState);
		Emu.press('5');
		Emu.waitFor("combo stage 2", () -> p.animState == 8, 2000);
		Emu.press('5');
		Emu.waitFor("combo stage 3", () -> p.animState == 9, 2000);
		Emu.waitFor("the end of the combo", () -> p.animState == 0, 2000);
		Emu.press(Emu.FIRE);
		assertEquals("FIRE strikes too", 7, p.animState);
		Emu.waitFor("the end of the strike", () -> p.animState == 0, 2000);
		assertEquals("the combo costs no fuel", GameData.calcMaxExp(), GameData.getExp());

		e.worldX = 470;
		// The air attack needs a jump higher than 50 pixels and costs 10 fuel.
		Emu.press('2');
		Emu.waitFor("the jump", () -> p.getBottomY() < ground - 55, 2000);
		Emu.press('5');
		assertEquals(11, p.animState);
		assertEquals(GameData.calcMaxExp() - 10, GameData.getExp());
		Emu.waitFor("the landing", () -> p.getBottomY() == ground && p.animState == 0, 3000);

		// Charging with 8 (or DOWN) refills fuel while held and stops on release.
		for (int key : new int[] { '8', Emu.DOWN }) {
			e.worldX = 470;
			GameData.addExp(-10);
			int fuel = GameData.getExp();
			Emu.hold(key);
			try {
				Emu.waitFor("charging", () -> p.animState == 10 && GameData.getExp() > fuel, 2000);
			} finally {
				Emu.release(key);
			}
			Emu.frames(2);
			assertEquals("the charge stops on release", 0, p.animState);
			int charged = GameData.getExp();
			Emu.frames(6);
			assertEquals(charged, GameData.getExp());
		}
		e.worldX = 470;
		Emu.hold('8');
		try {
			Emu.waitFor("a charge to end by itself at full fuel", () -> p.animState == 0, 5000);
		} finally {
			Emu.release('8');
		}
		assertEquals(GameData.calcMaxExp(), GameData.getExp());
	}

	/** Presses a skill key and waits for the skill to end; returns the foe's HP loss. */
	private static int useSkill(BattleScene scene, Enemy e, int key, int skill, int cost) throws Exception {
		BattlePlayer p = player(scene);
		Emu.waitFor("the player to stand", () -> p.animState == 0 && p.getBottomY() == GameState.panelHeight, 5000);
		int hp = e.hp;
		int fuel = GameData.getExp();
		Emu.onUi(() -> {
			TestMIDlet.canvas.keyPressed(key);
			TestMIDlet.canvas.keyReleased(key);
			assertEquals("the skill in the loadout starts", skill, p.getSkillMode());
		});
		assertEquals("the skill costs fuel", fuel - cost, GameData.getExp());
		Emu.waitFor("the end of skill " + skill, () -> p.getSkillMode() == 0 && p.getBottomY() == GameState.panelHeight, 20000);
		return hp - e.hp;
	}

	@Test
	public void skillsOn1And3CostFuelAndNeedLearning() throws Exception {
		fast();
		newGame();
		GameData.setLevel(20);
		GameData.itemCounts[0] = 1;
		GameData.itemCounts[1] = 3;
		GameData.skillLevels[0][2] = 0;
		BattleScene scene = battle(4);
		BattlePlayer p = player(scene);
		Enemy e = foe(scene, 0);
		e.worldX = 130;

		int fuel = GameData.getExp();
		Emu.press('3');
		assertEquals("an unlearned skill does not start", 0, p.getSkillMode());
		assertEquals(fuel, GameData.getExp());

		assertTrue("skill 1 hits", useSkill(scene, e, '1', 1, 45) > 0);
		GameData.skillLevels[0][2] = 1;
		GameData.addExp(999);
		e.worldX = (short) (GameData.offsetX + p.getPosX() + 40);
		assertTrue("skill 3 hits", useSkill(scene, e, '3', 3, 75) > 0);

		GameData.addExp(-GameData.getExp() + 40);
		Emu.press('1');
		assertEquals("without the fuel a skill does not start", 0, p.getSkillMode());
		assertEquals(40, GameData.getExp());

		newGame();
		GameData.setLevel(20);
		GameData.itemCounts[0] = 2;
		GameData.itemCounts[1] = 4;
		GameData.itemCounts[3] = 0; // no fuel item is used by itself after the super skill
		GameData.skillLevels[0][1] = 1;
		GameData.skillLevels[0][3] = 1;
		scene = battle(4);
		e = foe(scene, 0);
		e.worldX = 130;
		assertTrue("skill 2 hits", useSkill(scene, e, '1', 2, 60) > 0);
		GameData.addExp(999);
		assertTrue("the super skill hits", useSkill(scene, e, '3', 4, 185) > 0);
	}

	@Test
	public void quickItemsOn7And9RestoreAreUsedUpAndAutoUsedAndItem15Revives() throws Exception {
		fast();
		newGame(); // quick items: 1 (life +50) on 7, 6 (fuel +50) on 9; auto-use below 10% life / 10% fuel
		BattleScene scene = battle(1);
		Enemy e = foe(scene, 0);
		e.worldX = 470;
		GameData.addHp(-100);
		GameData.addExp(-60);
		Emu.press('7');
		assertEquals(150, GameData.getHp());
		assertEquals(2, GameData.weapons.getValue(1));
		Emu.press('9');
		assertEquals(90, GameData.getExp());
		assertEquals(2, GameData.weapons.getValue(6));

		GameData.addHp(-140);
		Emu.frames(2);
		assertEquals("life below 10% uses the item on 7", 60, GameData.getHp());
		assertEquals(1, GameData.weapons.getValue(1));
		GameData.addExp(-85);
		Emu.frames(2);
		assertEquals("fuel below 10% uses the item on 9", 55, GameData.getExp());
		assertEquals(1, GameData.weapons.getValue(6));

		Emu.press('7');
		assertEquals(110, GameData.getHp());
		assertEquals("the last copy is used up", 0, GameData.weapons.getValue(1));
		assertEquals("and leaves the slot", 0, GameData.itemCounts[2]);
		Emu.press('7');
		assertEquals(110, GameData.getHp());

		// Downed with item 15 in the bag: it is used up and the player stands again at full life.
		GameData.itemCounts[3] = 0;
		GameData.weapons.add(15, 1);
		GameData.addHp(-109);
		BattlePlayer p = player(scene);
		long end = System.currentTimeMillis() + 30000;
		while (GameData.weapons.getValue(15) > 0) {
			assertTrue("the foe downs the player", System.currentTimeMillis() < end);
			// The foe is kept in front of the player, and sent away once the player is down.
			e.worldX = (short) (p.animState == 6 ? 470 : GameData.offsetX + p.getPosX() + 20);
			Emu.frames(5);
		}
		assertEquals(GameData.calcMaxHp(), GameData.getHp());
		assertEquals(0, p.animState);
		assertTrue(p.revived);
		Emu.frames(40);
		assertTrue("the battle goes on", Emu.current() instanceof BattleScene);
	}

	@Test
	public void eachMonsterKindMovesAttacksHurtsThePlayerAndIsHurtByHits() throws Exception {
		fast();
		// LevelTable kinds: 1 Chengguan, 7 Hudie, 11 Shooter, 15 Hooligan, 19 Huoyaojing, 24 Man, 29 Heilong
		for (int id : new int[] { 1, 7, 11, 15, 19, 24, 29 }) {
			newGame();
			GameData.itemCounts[2] = GameData.itemCounts[3] = 0;
			BattleScene scene = battle(id);
			GameData.setLevel(99); // life for many blows (the strength of the hits stays at level 1)
			GameData.addHp(GameData.calcMaxHp());
			Numbers numbers = recordNumbers(scene);
			Enemy e = foe(scene, 0);
			int x = e.worldX, y = e.worldY, hp = GameData.getHp();
			boolean moved = false, attacked = false;
			long end = System.currentTimeMillis() + 30000;
			while (GameData.getHp() == hp) {
				assertTrue("foe " + id + " hurts the player", System.currentTimeMillis() < end);
				moved |= e.worldX != x || e.worldY != y;
				attacked |= e.state == 7 || e.state == 12;
				Thread.sleep(2);
			}
			assertTrue("foe " + id + " moves", moved);
			assertTrue("foe " + id + " attacks", attacked);
			Emu.onUi(() -> assertEquals("the player's loss is shown", hp - GameData.getHp(), numbers.total()));

			int[] before = new int[2];
			Emu.onUi(() -> {
				numbers.shown.clear();
				before[0] = e.hp;
				before[1] = GameData.getHp();
			});
			strikeUntilHurt(scene, e);
			Emu.onUi(() -> assertEquals("the foe's loss is shown", before[0] - e.hp + before[1] - GameData.getHp(), numbers.total()));
			Emu.waitFor("the numbers to fade", numbers::isEmpty, 5000);
		}
	}

	/** Strikes until every foe is down and the victory box is up. */
	private static void defeatAll(BattleScene scene) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (GameSession.counter > 0) {
			assertTrue("the foes fall", System.currentTimeMillis() < end);
			Enemy e = foe(scene, 0);
			e.hp = Math.min(e.hp, 1);
			strikeAt(scene, e);
		}
		Emu.waitFor("the victory", () -> (Boolean) Emu.get(BattleScene.class, scene, "winEnded"), 5000);
	}

	@Test
	public void victoryShowsOneRewardPerKeyAndReturnsToTheMap() throws Exception {
		fast();
		newGame();
		GameData.addExpToNext(1 - GameData.getExpToNext()); // one point short of level 2
		BattleScene scene = battle(1);
		Enemy e = foe(scene, 0);
		e.dropItems = new int[] { 0, 3, 1, 100, 101, 100 }; // 3 money, item 1 and armor 101 surely
		defeatAll(scene);
		Vector<RewardMessage> rewards = rewards(scene);
		assertEquals(5, rewards.size());
		assertEquals(2, GameData.getLevel());

		int[] kinds = { 1, 101, 0, 9998, 9999 };
		int[] keys = { '5', Emu.SOFT_LEFT, Emu.FIRE, '2', '6' };
		for (int i = 0; i < kinds.length; i++) {
			assertTrue(Emu.current() instanceof BattleScene);
			assertEquals(kinds[i], rewards.elementAt(0).kind);
			int weapons = GameData.weapons.getValue(1), armors = GameData.armors.getValue(101), money = GameData.getMoney();
			Emu.press(keys[i]);
			assertEquals("no battle menu after victory", 0, GameState.screen);
			assertEquals("the weapons bag gets item 1", weapons + (kinds[i] == 1 ? 1 : 0), GameData.weapons.getValue(1));
			assertEquals("the armor bag gets armor 101", armors + (kinds[i] == 101 ? 1 : 0), GameData.armors.getValue(101));
			assertEquals("money", money + (kinds[i] == 0 ? 3 : 0), GameData.getMoney());
			if (i < kinds.length - 1)
				assertEquals("one reward per key", kinds.length - 1 - i, rewards.size());
		}
		Emu.waitLayer(MapScene.class);
		assertFalse(GameSession.locked);
		assertEquals(0, GameSession.difficulty);
	}

	/** Walks to the left edge and holds there until the battle ends or the time is up. */
	private static void holdAtLeftEdge(BattleScene scene, long millis) throws Exception {
		BattlePlayer p = player(scene);
		long end = System.currentTimeMillis() + millis;
		while (Emu.current() == scene && System.currentTimeMillis() < end) {
			foe(scene, 0).worldX = 470;
			if (!p.leftHeld) {
				Emu.hold('4');
				Emu.frames(1);
				Emu.release('4');
				Emu.hold('4');
			}
			Emu.frames(2);
		}
		Emu.release('4');
	}

	@Test
	public void holdingAtTheLeftEdgeFleesWithoutRewardButNotFromAScriptedBattle() throws Exception {
		fast();
		newGame();
		GameSession.dirty = true; // a scripted battle
		BattleScene scene = battle(1);
		holdAtLeftEdge(scene, 2000);
		assertSame("no flight from a scripted battle", scene, Emu.current());
		assertEquals(100, ((EffectSet) Emu.get(BattleScene.class, scene, "fleeGauge")).current);

		newGame();
		int money = GameData.getMoney(), weapons = GameData.weapons.getValue(1);
		scene = battle(1);
		holdAtLeftEdge(scene, 5000);
		Emu.waitLayer(MapScene.class);
		assertEquals(money, GameData.getMoney());
		assertEquals(weapons, GameData.weapons.getValue(1));
		assertEquals(1, GameData.getLevel());
		assertFalse(GameSession.locked);
		assertEquals(0, GameSession.difficulty);
	}

	@Test
	public void defeatShowsGameOverAndAKeyReturnsToTheTitle() throws Exception {
		fast();
		newGame();
		GameData.itemCounts[2] = GameData.itemCounts[3] = 0;
		BattleScene scene = battle(1);
		BattlePlayer p = player(scene);
		Enemy e = foe(scene, 0);
		GameData.addHp(1 - GameData.getHp());
		long end = System.currentTimeMillis() + 30000;
		while (!(Emu.current() instanceof GameOverScreen)) {
			assertTrue("the foe downs the player", System.currentTimeMillis() < end);
			if (p.animState != 6)
				e.worldX = (short) (GameData.offsetX + p.getPosX() + 20);
			Emu.frames(5);
		}
		assertEquals(0, GameData.getHp());
		Layer over = Emu.current();
		Emu.frames(60);
		assertSame("one game-over screen", over, Emu.current());
		Emu.press('5');
		Emu.waitLayer(TitleScreen.class);
	}

	@Test
	public void firstBattleOfANewGameIsTheTutorialWithNoFlightThenBattlesAreOrdinary() throws Exception {
		fast();
		startGame();
		assertEquals(0, GameData.saveSlot);
		BattleScene scene = battle(1);
		assertArrayEquals("the tutorial's foes", new int[] { 2, 7 }, GameSession.slots);
		assertEquals(2, foes(scene).size());
		String[] lines = (String[]) Emu.get(BattleScene.class, scene, "talkLines");

		// Each line pair of talk1 is shown in turn; a key in the battle lets the next one come.
		List<String> shown = new ArrayList<>();
		Layer dialog = null;
		long end = System.currentTimeMillis() + 60000;
		while (GameData.saveSlot == 0 || Emu.current() != scene) {
			assertTrue("the tutorial ends", System.currentTimeMillis() < end);
			Layer now = Emu.current();
			if (now instanceof EventScript) {
				if (now != dialog) {
					String[] pair = (String[]) Emu.get(EventScript.class, now, "script");
					shown.add(pair[0] + "&" + pair[1]);
					dialog = now;
				}
				Emu.press('5');
			} else if (now == scene) {
				Emu.press(Emu.SOFT_LEFT);
				assertEquals("no battle menu in the tutorial", 0, GameState.screen);
				Emu.press('5');
			}
			Emu.frames(2);
		}
		List<String> pairs = new ArrayList<>();
		for (int i = 0; i + 1 < lines.length; i += 2)
			pairs.add(lines[i] + "&" + lines[i + 1]);
		assertEquals(pairs, shown);
		holdAtLeftEdge(scene, 2000);
		assertSame("no flight from the tutorial", scene, Emu.current());
		assertEquals(100, ((EffectSet) Emu.get(BattleScene.class, scene, "fleeGauge")).current);

		defeatAll(scene);
		long until = System.currentTimeMillis() + 10000;
		while (Emu.current() == scene && System.currentTimeMillis() < until)
			Emu.press('5');
		Emu.waitLayer(MapScene.class);
		assertEquals(1, GameData.saveSlot);
		assertFalse(GameData.godMode);
		assertEquals("the loadout comes back", 1, GameData.itemCounts[0]);
		assertEquals(0, GameData.itemCounts[1]);

		GameCanvas.frameMillis = 40;
		scene = battle(11);
		assertArrayEquals("an ordinary battle keeps its foes", new int[] { 11 }, GameSession.slots);
		assertFalse(GameData.godMode);
		Emu.frames(20);
		assertSame("no tutorial talk", scene, Emu.current());
	}

	@Test
	public void leftSoftKeyOpensTheSystemMenuWithMusicAndHelpOnly() throws Exception {
		newGame();
		BattleScene scene = battle(1);
		foe(scene, 0).worldX = 470;
		Emu.press(Emu.SOFT_LEFT);
		assertFalse("the battle stops under the menu", GameState.menuEnabled);
		Emu.waitFor("the menu to open", () -> GameState.screen == 3, 5000);
		Emu.press(Emu.SOFT_LEFT);
		Emu.waitLayer(SystemMenu.class);
		assertTrue(GameSession.locked);
		assertArrayEquals("music and help only", new byte[] { 2, 3 }, (byte[]) Emu.get(SystemMenu.class, Emu.current(), "index"));
	}
}
