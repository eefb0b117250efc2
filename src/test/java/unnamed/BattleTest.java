package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;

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
			shown.add(((DamageNumber) spawn).name);
			super.addElement(spawn);
		}
	}

	/** Something to do at the first frame where a condition holds, after the steps queued before it. */
	private static final class Step {
		final BooleanSupplier when;
		final Runnable then;

		Step(BooleanSupplier when, Runnable then) {
			this.when = when;
			this.then = then;
		}
	}

	/**
	 * Does first on the event thread, then after each update the next step whose condition holds,
	 * and waits (at most the given number of frames) until the last is taken.
	 */
	private static void steps(String what, int frames, Runnable first, Step... steps) throws Exception {
		int[] next = { 0 };
		Emu.afterEach("update", what, frames, first, f -> {
			if (steps[next[0]].when.getAsBoolean())
				steps[next[0]++].then.run();
			return next[0] == steps.length;
		});
	}

	/**
	 * Waits until the condition holds after a render (where the foes move and strike), for at most
	 * the given number of renders however slowly they run.
	 */
	private static void waitFrames(String what, BooleanSupplier condition, int frames) throws Exception {
		Emu.afterEach("render", what, frames, null, f -> condition.getAsBoolean());
	}

	/** Presses and releases a key at once; on the event thread. */
	private static void key(int keyCode) {
		TestMIDlet.canvas.keyPressed(keyCode);
		TestMIDlet.canvas.keyReleased(keyCode);
	}

	@Before
	public void setUp() throws Exception {
		Emu.start();
		GameState.screen = 0;
	}

	@After
	public void tearDown() throws Exception {
		GameCanvas.frameMillis = 40;
		GameState.screen = 0;
		GameSession.locked = false;
		Emu.everyFrame(null);
	}

	/** A new game at level 1 whose next battle is an ordinary one on map 1. */
	private static void newGame() throws Exception {
		startGame();
		GameData.saveSlot = 1;
	}

	/** A new game out on map 1 (set on the event thread, where a battle may still be running). */
	private static void startGame() throws Exception {
		Emu.onUi(() -> {
			GameData.newGame();
			Arrays.fill(GameData.unlockFlags, (byte) 0);
			GameData.questFlags[0] = 0; // no talk waiting on the map
			GameData.mapId = 1;
		});
	}

	/** Enters a battle as MapScene does and waits for the intro pan to end. */
	private static BattleScene battle(int... ids) throws Exception {
		GameSession.slots = ids;
		GameSession.encounter = 2;
		Emu.restart(new BattleScene());
		BattleScene scene = Emu.waitLayer(BattleScene.class);
		// The tutorial's first line comes at once and takes the input again.
		Emu.waitFor("the intro pan", () -> !GameSession.muted && (GameState.menuEnabled || GameData.tutorialBattle), 20000);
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
			return h.chengguan;
		case 2:
			return h.hudie;
		case 3:
			return h.shooter;
		case 4:
			return h.hooligan;
		case 5:
			return h.huoyaojing;
		case 6:
			return h.man;
		default:
			return h.heilong;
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

	/**
	 * Fights frame by frame on the event thread as a player would: walks toward the first foe's hit
	 * box (never onto the left edge, where walking flees), strikes with 5 when the box is level with
	 * the combo's reach, and jumps and strikes in the air when it is higher. Keeps the fuel for air
	 * strikes up.
	 */
	private static final class Fighter implements Runnable {
		final BattleScene scene;
		final BattlePlayer p;
		final boolean finish; // foes fall at one hit
		int held; // the direction key held down

		Fighter(BattleScene scene, boolean finish) {
			this.scene = scene;
			this.p = player(scene);
			this.finish = finish;
		}

		void walk(int keyCode) {
			if (keyCode != held) {
				if (held != 0)
					TestMIDlet.canvas.keyReleased(held);
				if (keyCode != 0)
					TestMIDlet.canvas.keyPressed(keyCode);
				held = keyCode;
			}
		}

		public void run() {
			if (Emu.current() != scene || foes(scene).isEmpty()) {
				walk(0);
				return;
			}
			Enemy e = foe(scene, 0);
			if (finish)
				e.hp = Math.min(e.hp, 1);
			if (GameData.getFuel() < 20)
				GameData.addFuel(GameData.calcMaxFuel());
			short[] box = e.hitBoxes[0]; // left, top, right, bottom on the screen
			int ground = GameState.panelHeight, x = p.getPosX(), y = p.getBottomY(), foeX = (box[0] + box[2]) / 2;
			if (p.animState == 1 || p.animState == 2) {
				// In a jump the air strike reaches 35 to either side, 55 above the feet and 21 below.
				walk(0);
				if (y < ground - 50 && box[0] < x + 35 && box[2] > x - 35 && box[1] < y + 21 && box[3] > y - 55)
					key('5');
			} else if (p.animState != 0 && p.animState != 4) {
				walk(0); // striking, hit or down
			} else if (Math.abs(foeX - x) > 24) {
				int goal = Math.max(p.bodyWidth + 16, Math.min(GameCanvas.screenWidth - p.bodyWidth - 16, foeX));
				walk(Math.abs(goal - x) <= 8 ? 0 : goal > x ? Emu.RIGHT : Emu.LEFT);
			} else {
				walk(0);
				// The combo reaches 13 to 33 above the ground; a jump takes the air strike 29 to 133 up.
				if (box[1] < ground - 13 && box[3] > ground - 33)
					key('5');
				else if (box[1] < ground - 29 && box[3] > ground - 133)
					key('2');
			}
		}
	}

	/** Lets a Fighter play until the condition holds (within 3000 frames). */
	private static void fight(BattleScene scene, boolean finish, String what, BooleanSupplier condition) throws Exception {
		Fighter fighter = new Fighter(scene, finish);
		try {
			Emu.afterEach("update", what, 3000, null, f -> {
				fighter.run();
				return condition.getAsBoolean();
			});
		} finally {
			Emu.onUi(() -> fighter.walk(0));
		}
	}

	/**
	 * Holds a direction key until the player has walked the given distance (let go on that very
	 * frame) and returns the way walked.
	 */
	private static int walk(BattlePlayer p, int keyCode, int distance) throws Exception {
		int x = p.getPosX();
		steps("a walk of " + distance, 500, () -> TestMIDlet.canvas.keyPressed(keyCode),
				new Step(() -> Math.abs(p.getPosX() - x) >= distance, () -> TestMIDlet.canvas.keyReleased(keyCode)));
		return p.getPosX() - x;
	}

	@Test
	public void movesJumpsStrikesAndChargesFuelWithKeys() throws Exception {
		newGame();
		BattleScene scene = battle(1);
		BattlePlayer p = player(scene);
		Enemy e = foe(scene, 0);
		int ground = GameState.panelHeight;
		// Each frame the foe is kept out of reach while the player practises, and the player's
		// highest point and changes of action are noted.
		int[] top = { ground };
		List<Integer> actions = Collections.synchronizedList(new ArrayList<Integer>());
		Emu.everyFrame(() -> {
			e.worldX = 470;
			top[0] = Math.min(top[0], p.getBottomY());
			if (actions.isEmpty() || actions.get(actions.size() - 1) != p.animState)
				actions.add((int) p.animState);
		});

		assertTrue("6 walks right", walk(p, '6', 16) > 0);
		int x = p.getPosX();
		Emu.frames(3);
		assertEquals("the walk stops on release", x, p.getPosX());
		assertTrue("4 walks left", walk(p, '4', 8) < 0);
		assertEquals("facing left", 1, p.facing);

		Emu.onUi(() -> top[0] = ground);
		Emu.press('2');
		waitFrames("the jump", () -> top[0] < ground - 40, 200);
		waitFrames("the landing", () -> p.getBottomY() == ground && p.animState == 0, 200);

		// The combo: 5 starts stage 1, a press during each stage queues the next one.
		steps("combo stage 2", 500, () -> {
			actions.clear();
			key('5');
			assertEquals(7, p.animState);
		}, new Step(() -> p.animState == 7, () -> key('5')), new Step(() -> p.animState == 8, () -> key('5')));
		waitFrames("the end of the combo", () -> p.animState == 0, 200);
		assertEquals("a press during each stage queues the next one", Arrays.asList(7, 8, 9, 0), actions);
		assertEquals("the combo costs no fuel", GameData.calcMaxFuel(), GameData.getFuel());

		// The air attack needs a jump higher than 50 pixels and costs 10 fuel.
		steps("a jump higher than 55", 500, () -> {
			actions.clear();
			key('2');
		}, new Step(() -> p.getBottomY() < ground - 55, () -> key('5')));
		waitFrames("the landing", () -> p.getBottomY() == ground && p.animState == 0, 200);
		assertTrue("5 high in a jump strikes in the air: " + actions, actions.contains(11));
		assertEquals(GameData.calcMaxFuel() - 10, GameData.getFuel());

		// Charging with 8 refills fuel while held and stops on release.
		int[] fuel = new int[1];
		Emu.onUi(() -> {
			GameData.addFuel(-10);
			fuel[0] = GameData.getFuel();
			TestMIDlet.canvas.keyPressed('8');
			assertEquals("charging", 10, p.animState);
		});
		try {
			waitFrames("fuel from charging", () -> GameData.getFuel() > fuel[0], 200);
		} finally {
			Emu.release('8');
		}
		assertEquals("the charge stops on release", 0, p.animState);
		int charged = GameData.getFuel();
		Emu.frames(6);
		assertEquals(charged, GameData.getFuel());
		Emu.onUi(() -> {
			TestMIDlet.canvas.keyPressed('8');
			assertEquals("charging", 10, p.animState);
		});
		try {
			waitFrames("a charge to end by itself at full fuel", () -> p.animState == 0, 500);
		} finally {
			Emu.release('8');
		}
		assertEquals(GameData.calcMaxFuel(), GameData.getFuel());
	}

	/**
	 * Once the player stands, puts the foe the given distance ahead (if not 0), presses a skill key
	 * and waits for the skill to end; returns the foe's HP loss.
	 */
	private static int useSkill(BattleScene scene, Enemy e, int key, int skill, int cost, int ahead) throws Exception {
		BattlePlayer p = player(scene);
		int[] at = new int[4]; // foe's HP, fuel before, skill started, fuel after
		steps("the player to stand", 500, () -> {}, new Step(() -> p.animState == 0 && p.getBottomY() == GameState.panelHeight, () -> {
			if (ahead != 0)
				e.worldX = (short) (GameData.offsetX + p.getPosX() + (p.facing == 0 ? ahead : -ahead));
			at[0] = e.hp;
			at[1] = GameData.getFuel();
			key(key);
			at[2] = p.getSkillMode();
			at[3] = GameData.getFuel();
		}));
		assertEquals("the skill in the loadout starts", skill, at[2]);
		assertEquals("the skill costs fuel", at[1] - cost, at[3]);
		waitFrames("the end of skill " + skill, () -> p.getSkillMode() == 0 && p.getBottomY() == GameState.panelHeight, 2000);
		return at[0] - e.hp;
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

		Emu.onUi(() -> GameData.addFuel(-GameData.getFuel() + 50)); // less than skill 3 costs at any level
		Emu.press('3');
		assertEquals("an unlearned skill does not start", 0, p.getSkillMode());
		assertFalse("nor warns of too little fuel", (Boolean) Emu.get(BattlePlayer.class, p, "showWarning"));
		assertEquals(50, GameData.getFuel());

		assertTrue("skill 1 hits", useSkill(scene, e, '1', 1, 45, 110) > 0);
		// Skill 3 at level 5 loops its dash 5 / 2 = 2 times, whatever the level of skill 4.
		int[] dashes = { 0 };
		Emu.onUi(() -> {
			GameData.skillLevels[0][2] = 5;
			GameData.addFuel(999);
		});
		Emu.everyFrame(() -> dashes[0] = Math.max(dashes[0], (Byte) Emu.get(BattlePlayer.class, p, "dashCount")));
		assertTrue("skill 3 hits", useSkill(scene, e, '3', 3, 175, 40) > 0);
		Emu.everyFrame(null);
		assertEquals("skill 3's dash loops", 2, dashes[0]);

		Emu.onUi(() -> GameData.addFuel(-GameData.getFuel() + 40));
		Emu.press('1');
		assertEquals("without the fuel a skill does not start", 0, p.getSkillMode());
		assertEquals(40, GameData.getFuel());

		newGame();
		GameData.setLevel(20);
		GameData.itemCounts[0] = 2;
		GameData.itemCounts[1] = 4;
		GameData.itemCounts[3] = 0; // no fuel item is used by itself after the super skill
		GameData.skillLevels[0][1] = 1;
		GameData.skillLevels[0][3] = 1;
		scene = battle(4);
		e = foe(scene, 0);
		assertTrue("skill 2 hits", useSkill(scene, e, '1', 2, 60, 110) > 0);
		Emu.onUi(() -> GameData.addFuel(999));
		assertTrue("the super skill hits", useSkill(scene, e, '3', 4, 185, 0) > 0);
	}

	/**
	 * Every few frames puts the foe just in front of the player, or far away while the player is
	 * down or revived.
	 */
	private static void foeInFront(BattlePlayer p, Enemy e) throws Exception {
		int[] frame = { 0 };
		Emu.everyFrame(() -> {
			if (p.animState == 6 || p.revived)
				e.worldX = 470;
			else if (frame[0]++ % 5 == 0)
				e.worldX = (short) (GameData.offsetX + p.getPosX() + 20);
		});
	}

	/**
	 * A beam (the super skill's shots, the foes' rays) reports as its hit box the box it is drawn
	 * in: across, at a slant and back, the drawn lines' bounds match it within the lines' 2-pixel
	 * spread and the trig rounding.
	 */
	@Test
	public void aBeamIsDrawnWhereItsHitBoxIs() throws Exception {
		Emu.start();
		List<int[]> lines = new ArrayList<>();
		Graphics lineRecorder = new Graphics() {
			public void drawLine(int x1, int y1, int x2, int y2) {
				lines.add(new int[] { x1, y1, x2, y2 });
			}

			public void setColor(int rgb) {}

			public void setClip(int x, int y, int width, int height) {}
		};
		for (int rotation : new int[] { 0, 45, 225 }) {
			Beam beam = new Beam(GameData.offsetX + 120, 160, rotation, 10, 0, 8, 30, 200, 0xffffff, 0x6982ff, 0, 0);
			Emu.onUi(() -> {
				boolean running = GameState.menuEnabled;
				GameState.menuEnabled = true;
				beam.draw(lineRecorder, null); // grows from 0 to 30
				GameState.menuEnabled = false; // holds it there while it is drawn
				lines.clear();
				beam.draw(lineRecorder, null);
				GameState.menuEnabled = running;
			});
			int[] drawn = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
			for (int[] l : lines)
				for (int end = 0; end < 4; end += 2) {
					drawn[0] = Math.min(drawn[0], l[end]);
					drawn[1] = Math.min(drawn[1], l[end + 1]);
					drawn[2] = Math.max(drawn[2], l[end]);
					drawn[3] = Math.max(drawn[3], l[end + 1]);
				}
			short[] box = ((short[][]) Emu.get(Beam.class, beam, "points"))[0];
			for (int k = 0; k < 4; k++)
				assertTrue("rotation " + rotation + ": drawn in " + Arrays.toString(drawn) + ", hit box " + Arrays.toString(box),
						Math.abs(drawn[k] - box[k]) <= 3);
		}
	}

	@Test
	public void quickItemsOn7And9RestoreAreUsedUpAndAutoUsedAndItem15Revives() throws Exception {
		fast();
		newGame(); // quick items: 1 (life +50) on 7, 6 (fuel +50) on 9; auto-use below 10% life / 10% fuel
		BattleScene scene = battle(1);
		BattlePlayer p = player(scene);
		Enemy e = foe(scene, 0);
		Emu.everyFrame(() -> e.worldX = 470);
		Emu.onUi(() -> {
			GameData.addHp(-100);
			GameData.addFuel(-60);
		});
		Emu.press('7');
		assertEquals(150, GameData.getHp());
		assertEquals(2, GameData.weapons.getValue(1));
		Emu.press('9');
		assertEquals(90, GameData.getFuel());
		assertEquals(2, GameData.weapons.getValue(6));

		Emu.onUi(() -> GameData.addHp(-140));
		waitFrames("the item on 7 to be used", () -> GameData.weapons.getValue(1) < 2, 100);
		assertEquals("life below 10% uses the item on 7", 60, GameData.getHp());
		assertEquals(1, GameData.weapons.getValue(1));
		Emu.onUi(() -> GameData.addFuel(-85));
		waitFrames("the item on 9 to be used", () -> GameData.weapons.getValue(6) < 2, 100);
		assertEquals("fuel below 10% uses the item on 9", 55, GameData.getFuel());
		assertEquals(1, GameData.weapons.getValue(6));

		Emu.press('7');
		assertEquals(110, GameData.getHp());
		assertEquals("the last copy is used up", 0, GameData.weapons.getValue(1));
		assertEquals("and leaves the slot", 0, GameData.itemCounts[2]);
		Emu.press('7');
		assertEquals(110, GameData.getHp());

		// Downed with item 15 in the bag: it is used up and the player stands again at full life.
		int[] revive = { -1, -1 }; // life and action at the frame of the revival
		Emu.onUi(() -> {
			GameData.itemCounts[3] = 0;
			GameData.weapons.add(15, 1);
			GameData.addHp(-109);
		});
		foeInFront(p, e);
		steps("the foe to down the player and item 15 to revive them", 3000, () -> {}, new Step(() -> p.revived, () -> {
			revive[0] = GameData.getHp();
			revive[1] = p.animState;
		}));
		assertEquals("item 15 is used up", 0, GameData.weapons.getValue(15));
		assertEquals(GameData.calcMaxHp(), revive[0]);
		assertEquals(0, revive[1]);
		assertTrue(p.revived);
		Emu.frames(40);
		assertTrue("the battle goes on", Emu.current() instanceof BattleScene);
	}

	@Test
	public void eachMonsterKindMovesAttacksHurtsThePlayerAndIsHurtByHits() throws Exception {
		fast();
		// MonsterTable kinds: 1 Chengguan, 7 Hudie, 11 Shooter, 15 Hooligan, 19 Huoyaojing, 24 Man, 29 Heilong
		for (int id : new int[] { 1, 7, 11, 15, 19, 24, 29 }) {
			newGame();
			GameData.itemCounts[2] = GameData.itemCounts[3] = 0;
			BattleScene scene = battle(id);
			Numbers numbers = recordNumbers(scene);
			Enemy e = foe(scene, 0);
			if (e instanceof HeilongMonster)
				Emu.onUi(() -> {
					e.walk(e.screenX());
					assertEquals("the Heilong walks in frame 2", 2, e.spriteIndex);
				});
			int[] at = new int[3]; // the foe's place, the player's life
			boolean[] seen = new boolean[2]; // the foe moved, attacked
			Emu.afterEach("render", "foe " + id + " to hurt the player", 6000, () -> {
				GameData.setLevel(99); // life for many blows (the strength of the hits stays at level 1)
				GameData.addHp(GameData.calcMaxHp());
				at[0] = e.worldX;
				at[1] = e.worldY;
				at[2] = GameData.getHp();
			}, f -> {
				seen[0] |= e.worldX != at[0] || e.worldY != at[1];
				seen[1] |= e.state == 7 || e.state == 12;
				return GameData.getHp() < at[2];
			});
			int[] before = new int[2];
			Emu.onUi(() -> {
				assertTrue("foe " + id + " moves", seen[0]);
				assertTrue("foe " + id + " attacks", seen[1]);
				assertEquals("the player's loss is shown", at[2] - GameData.getHp(), numbers.total());
				numbers.shown.clear();
				before[0] = e.hp;
				before[1] = GameData.getHp();
			});
			fight(scene, false, "the player's hits to reach " + e.getClass().getSimpleName(), () -> e.hp != before[0]);
			Emu.onUi(() -> assertEquals("the foe's loss is shown", before[0] - e.hp + before[1] - GameData.getHp(), numbers.total()));
			waitFrames("the numbers to fade", numbers::isEmpty, 500);
		}
	}

	/** Strikes until every foe is down and the victory box is up. */
	private static void defeatAll(BattleScene scene) throws Exception {
		fight(scene, true, "the foes to fall", () -> GameSession.counter == 0);
		waitFrames("the victory", () -> (Boolean) Emu.get(BattleScene.class, scene, "winEnded"), 500);
	}

	@Test
	public void victoryShowsOneRewardPerKeyAndReturnsToTheMap() throws Exception {
		fast();
		newGame();
		GameData.addExpToNext(1 - GameData.getExpToNext()); // one point short of level 2
		BattleScene scene = battle(1);
		Enemy e = foe(scene, 0);
		e.dropItems = new int[] { 0, 3, 1, 100, 101, 100 }; // 3 money, item 1 and armor 101 surely
		e.exp = 10; // the experience it gives
		defeatAll(scene);
		Vector<RewardMessage> rewards = rewards(scene);
		assertEquals(5, rewards.size());
		assertEquals(2, GameData.getLevel());
		assertEquals("the 9 left over count toward level 3, which needs (3 * 4 + 20 + 1) * 110 / 100", 36 - 9, GameData.getExpToNext());

		int[] kinds = { 1, 101, 0, 9998, 9999 };
		int[] keys = { '5', Emu.SOFT_LEFT, Emu.FIRE, '2', '6' };
		for (int i = 0; i < kinds.length; i++) {
			assertTrue(Emu.current() instanceof BattleScene);
			assertEquals(kinds[i], rewards.elementAt(0).kind);
			int weapons = GameData.weapons.getValue(1), armors = GameData.armors.getValue(101), money = GameData.getMoney();
			Emu.press(keys[i]);
			assertEquals("no battle menu after victory", 0, GameState.screen);
			int left = kinds.length - 1 - i;
			waitFrames("the reward to be taken", () -> rewards.size() <= left, 100);
			assertEquals("the weapons bag gets item 1", weapons + (kinds[i] == 1 ? 1 : 0), GameData.weapons.getValue(1));
			assertEquals("the armor bag gets armor 101", armors + (kinds[i] == 101 ? 1 : 0), GameData.armors.getValue(101));
			assertEquals("money", money + (kinds[i] == 0 ? 3 : 0), GameData.getMoney());
			assertEquals("one reward per key", left, rewards.size());
		}
		Emu.waitLayer(MapScene.class);
		assertFalse(GameSession.locked);
		assertEquals(0, GameSession.encounter);
	}

	/**
	 * Walks to the left edge and holds there (pressing again whenever the battle let go of the key)
	 * for the given number of frames walking at the edge (at most), or until the battle ends.
	 */
	private static void holdAtLeftEdge(BattleScene scene, int frames) throws Exception {
		BattlePlayer p = player(scene);
		int[] atEdge = { 0 };
		try {
			Emu.afterEach("update", "a hold at the left edge", 600, () -> TestMIDlet.canvas.keyPressed('4'), f -> {
				if (Emu.current() != scene)
					return true;
				foe(scene, 0).worldX = 470;
				if (!p.leftHeld && GameState.menuEnabled) {
					TestMIDlet.canvas.keyReleased('4');
					TestMIDlet.canvas.keyPressed('4');
				}
				if (p.getPosX() == p.bodyWidth && p.animState == 4)
					atEdge[0]++;
				return atEdge[0] >= frames;
			});
		} finally {
			Emu.release('4');
		}
	}

	@Test
	public void holdingAtTheLeftEdgeFleesWithoutRewardButNotFromAScriptedBattle() throws Exception {
		fast();
		newGame();
		GameSession.dirty = true; // a scripted battle
		BattleScene scene = battle(1);
		holdAtLeftEdge(scene, 150); // a flight takes 100 frames
		assertSame("no flight from a scripted battle", scene, Emu.current());
		assertEquals(100, ((GaugeBar) Emu.get(BattleScene.class, scene, "fleeGauge")).current);

		newGame();
		int money = GameData.getMoney(), weapons = GameData.weapons.getValue(1);
		scene = battle(1);
		holdAtLeftEdge(scene, 500);
		Emu.waitLayer(MapScene.class);
		assertEquals(money, GameData.getMoney());
		assertEquals(weapons, GameData.weapons.getValue(1));
		assertEquals(1, GameData.getLevel());
		assertFalse(GameSession.locked);
		assertEquals(0, GameSession.encounter);
	}

	@Test
	public void defeatShowsGameOverAndAKeyReturnsToTheTitle() throws Exception {
		fast();
		newGame();
		GameData.itemCounts[2] = GameData.itemCounts[3] = 0;
		BattleScene scene = battle(1);
		Emu.onUi(() -> GameData.addHp(1 - GameData.getHp()));
		foeInFront(player(scene), foe(scene, 0));
		waitFrames("the foe to down the player", () -> Emu.current() instanceof GameOverScreen, 3000);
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
		long end = System.currentTimeMillis() + 90000;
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
		holdAtLeftEdge(scene, 150);
		assertSame("no flight from the tutorial", scene, Emu.current());
		assertEquals(100, ((GaugeBar) Emu.get(BattleScene.class, scene, "fleeGauge")).current);

		defeatAll(scene);
		long until = System.currentTimeMillis() + 10000;
		while (Emu.current() == scene && System.currentTimeMillis() < until)
			Emu.press('5');
		Emu.waitLayer(MapScene.class);
		assertEquals(1, GameData.saveSlot);
		assertFalse(GameData.tutorialBattle);
		assertEquals("the loadout comes back", 1, GameData.itemCounts[0]);
		assertEquals(0, GameData.itemCounts[1]);

		GameCanvas.frameMillis = 40;
		scene = battle(11);
		assertArrayEquals("an ordinary battle keeps its foes", new int[] { 11 }, GameSession.slots);
		assertFalse(GameData.tutorialBattle);
		Emu.frames(20);
		assertSame("no tutorial talk", scene, Emu.current());
	}

	@Test
	public void leftSoftKeyOpensTheSystemMenuWithMusicAndHelpOnly() throws Exception {
		newGame();
		BattleScene scene = battle(1);
		Enemy e = foe(scene, 0);
		Emu.everyFrame(() -> e.worldX = 470);
		Emu.press(Emu.SOFT_LEFT);
		assertFalse("the battle stops under the menu", GameState.menuEnabled);
		Emu.waitFor("the menu to open", () -> GameState.screen == 3, 5000);
		Emu.press(Emu.SOFT_LEFT);
		Emu.waitLayer(SystemMenu.class);
		assertTrue(GameSession.locked);
		assertArrayEquals("music and help only", new byte[] { 2, 3 }, (byte[]) Emu.get(SystemMenu.class, Emu.current(), "index"));
	}
}
