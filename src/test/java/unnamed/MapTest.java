/*
 * Drives the overworld map scene through the Emu helpers: keys and touch go in, named fields are
 * read back with Emu.get, and the game's static GameData, GameSession and GameState are checked.
 * newGame resets that shared state and must run first in each test. travel then rebuilds a
 * MapScene on the event thread at a chosen map and cell. view, player and walk read or move the
 * player on the scene that travel returned. Because all game state is static, every test begins
 * from newGame rather than relying on what an earlier test left behind.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * The overworld map (MapScene): every map loads, a new game opens map 0 with talk0, walking and
 * touch, talking, items, doors, the scripted events of the talk data, and map monsters.
 */
public class MapTest {

	/**
	 * Each map is entered at the first of its arrival cells. The player must stand exactly there.
	 * Every arrival cell must be of type 0 or 2, with no item and no NPC on it, and each exit cell
	 * of the map must be of type 2.
	 */
	@Test
	public void everyMapLoadsWithThePlayerOnAWalkableCell() throws Exception {
		MapTables t = new MapTables();
		// Standard error is swapped for a buffer so that stack traces printed while the maps load
		// can be checked afterwards, and the original stream is restored in finally.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// Autoflush is on, so every trace reaches the buffer before it is read after the loop.
			System.setErr(new PrintStream(printed, true));
			newGame();
			for (int m = 0; m < t.mapEntries.length; m++) {
				List<int[]> cells = arrivals(t, m);
				assertFalse("no way leads to map " + m, cells.isEmpty());
				int[] first = cells.get(0);
				TileMapView view = view(travel(m, first[0], first[1]));
				assertNotNull("map " + m, view);
				assertEquals("map " + m, first[0], view.getPlayerCol());
				assertEquals("map " + m, first[1], view.getPlayerRow());
				for (int[] c : cells) {
					String at = "map " + m + " (" + c[0] + "," + c[1] + ")";
					// Tiles are indexed [row][col], so c[1] comes before c[0]. The cell type is
					// the top byte: a tile of 0x02xxxxxx gives 2.
					int type = view.tiles[c[1]][c[0]] >> 24;
					assertTrue(at + ": cell type " + type, type == 0 || type == 2);
					assertEquals(at + ": an item", -1, view.findCollision(c[0], c[1]));
					assertEquals(at + ": an NPC", -1, view.findActor(c[0], c[1]));
				}
				// Each exit row is {col, row, target map, target col, target row}, as arrivals
				// reads it. Here the first two values locate the exit on map m itself.
				for (int[] exit : t.groupTable[m])
					assertEquals("map " + m + ": exit cell type", 2, view.tiles[exit[1]][exit[0]] >> 24);
			}
		} finally {
			System.setErr(err);
		}
		// An empty string means no trace from a game class was printed, MusicPlayer's aside.
		assertEquals("", faults(printed.toString("UTF-8")));
	}

	@Test
	public void newGameFromTheTitleStartsAfreshOnMap0WithItsBannerAndPlaysTalk0Once() throws Exception {
		Emu.start();
		Emu.onUi(() -> {
			// A non-zero map and some money are set first, so the checks below show that the new
			// game resets them.
			GameData.mapId = 5;
			GameData.addMoney(500);
		});
		Emu.restart(new TitleScreen());
		Emu.waitLayer(TitleScreen.class);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		boolean[] banner = new boolean[1];
		// This watches up to 500 update frames. On the frame when talk0 becomes the current layer,
		// banner records whether mapNameShown was still false, meaning the name banner was still
		// up.
		Emu.afterEach("update", "talk0", 500, null, f -> {
			banner[0] = !GameSession.mapNameShown;
			return Emu.current() instanceof EventScript;
		});
		assertEquals(0, GameData.mapId);
		assertEquals(0, GameData.getMoney());
		assertEquals(new MapTables().mapEntries[0][2], GameSession.label);
		assertTrue("the name banner shows", banner[0]);
		assertArrayEquals(entries("/talk/talk0"), script());
		// mapNameShown turns true once the banner has finished.
		Emu.waitFor("the banner to end", () -> GameSession.mapNameShown, 20000);
		// Paging through talk0 must take more than one page.
		assertTrue(Emu.page() > 1);
		Emu.frames(10);
		MapScene scene = (MapScene) Emu.current();
		assertEquals(0, GameSession.state);
		assertEquals(0, GameData.questFlags[0]);
		// The player starts at (19,18), which is the same new-game cell listed in arrivals.
		assertEquals(19, view(scene).getPlayerCol());
		assertEquals(18, view(scene).getPlayerRow());
	}

	@Test
	public void walkingMovesCellByCellTurnsAndIsBlocked() throws Exception {
		newGame();
		MapScene scene = travel(0, 6, 13);
		// Facing values, as these calls show: 0 right ('6'), 3 down ('8', row +1), 1 left ('4'), 2
		// up ('2', row -1). The four steps end back at (6,13).
		walk(scene, '6', 0, 0, 0); // NPC 2 at (7,13)
		walk(scene, '8', 3, 0, 1);
		walk(scene, '4', 1, 0, 0); // the item at (5,14)
		walk(scene, '2', 2, 0, -1);
		TileMapView view = view(scene);
		StringBuilder cols = new StringBuilder().append(view.getPlayerCol());
		// LEFT is held for 40 frames. Each new column is appended, so a jump of two cells or a
		// repeated step would show up in the string.
		Emu.afterEach("update", "40 frames", 40, () -> TestMIDlet.canvas.keyPressed(Emu.LEFT), f -> {
			// The last recorded column is recovered from its digit, which works only while columns
			// stay below 10.
			if (view.getPlayerCol() != cols.charAt(cols.length() - 1) - '0')
				cols.append(view.getPlayerCol());
			return f == 40;
		});
		Emu.release(Emu.LEFT);
		assertEquals("one cell at a time, up to the wall", "654321", cols.toString());
		assertEquals(1, player(scene).facing);
		// a hidden NPC (27) does not block
		scene = travel(20, 14, 14);
		walk(scene, '2', 2, 0, -1);
	}

	@Test
	public void aTouchDragWalksLikeTheKeys() throws Exception {
		newGame();
		MapScene scene = travel(0, 19, 18);
		TileMapView view = view(scene);
		StageActor me = player(scene);
		// -1 marks a facing that has not been recorded yet, so each branch fires once.
		int[] facings = { -1, -1 };
		// the drag and the release come on the frame the player enters the next cell
		Emu.afterEach("update", "a step right, then one down", 100, () -> TestMIDlet.canvas.pointerPressed(me.posX + 60, me.posY), f -> {
			if (facings[0] < 0 && view.getPlayerCol() == 20) {
				facings[0] = me.facing;
				TestMIDlet.canvas.pointerDragged(me.posX, me.posY + 60);
			} else if (facings[0] >= 0 && view.getPlayerRow() == 19) {
				facings[1] = me.facing;
				TestMIDlet.canvas.pointerReleased(me.posX, me.posY + 60);
				return true;
			}
			return false;
		});
		assertEquals(0, facings[0]);
		assertEquals(3, facings[1]);
		// After the release, 8 more frames pass and the player must still be on (20,19), so no
		// further step was taken.
		Emu.frames(8);
		assertEquals(20, view.getPlayerCol());
		assertEquals(19, view.getPlayerRow());
	}

	@Test
	public void talkingToTheFacedNpcPlaysItsBlockOverTheMap() throws Exception {
		newGame();
		// travel leaves the player facing up, toward the NPC on (19,17).
		MapScene scene = travel(0, 19, 18);
		Emu.press('5');
		assertTrue(Emu.current() instanceof EventScript);
		// While the talk plays, SceneStack holds a drawn snapshot of the map behind it.
		assertNotNull("a snapshot of the map", Emu.get(SceneStack.class, null, "backBuffer"));
		// The talk is block 0 of the entries under key 2000 in talkmap0. Its page 1 shows first,
		// and page 3 is reached within five FIRE presses.
		String[] block = ResourceParser.sliceByKey(entries("/talk/talkmap0"), "2000", 0);
		assertEquals(block[1], text());
		for (int i = 0; i < 5 && !text().equals(block[3]); i++)
			Emu.talk(Emu.FIRE);
		assertEquals(block[3], text());
		Emu.page();
		// Closing the talk returns to the same MapScene object, so the map is not reloaded.
		assertSame(scene, Emu.current());
	}

	@Test
	public void aMapItemIsPaidOnceAndStaysGone() throws Exception {
		newGame();
		// At (1,24) facing up, the item is on (1,23).
		MapScene scene = travel(1, 1, 24);
		Emu.press(Emu.FIRE);
		assertTrue(Emu.current() instanceof EventScript);
		// The talk line for the item ends in "+200", and exactly that amount is added to the
		// money.
		assertTrue(script()[1], script()[1].endsWith("+200"));
		assertEquals(200, GameData.getMoney());
		Emu.page();
		assertSame(scene, Emu.current());
		walk(scene, Emu.UP, 2, 0, -1); // the cell is free now
		// travel builds a fresh MapScene, so an empty cell here shows the item is not restored on
		// reload, and the money stays at 200.
		assertEquals(-1, view(travel(1, 1, 24)).findCollision(1, 23));
		assertEquals(200, GameData.getMoney());
		// an item of the weapon table
		int wrenches = GameData.weapons.getValue(1);
		travel(0, 11, 14);
		Emu.press('5');
		// The message holds the item's name followed by the count 5.
		assertTrue(script()[1], script()[1].contains(new ItemTable().getName(1) + 5));
		assertEquals(wrenches + 5, GameData.weapons.getValue(1));
		Emu.page();
		assertEquals(-1, view(travel(0, 11, 14)).findCollision(11, 13));
		assertEquals(wrenches + 5, GameData.weapons.getValue(1));
	}

	@Test
	public void anOpenDoorLeadsToItsTargetAndALockedOneShowsTheHint() throws Exception {
		newGame();
		travel(0, 8, 3);
		Emu.hold(Emu.UP);
		// Holding UP at (8,3) on map 0 walks through the door. The key is released only once the
		// map id has changed.
		Emu.waitFor("map 1", () -> GameData.mapId == 1, 10000);
		Emu.release(Emu.UP);
		boolean[] banner = new boolean[1];
		// MapScene being current with GameData.paused set is taken as the sign that map 1 is
		// loaded. banner keeps its value from that frame.
		Emu.afterEach("update", "map 1 loaded", 500, null, f -> {
			banner[0] = !GameSession.mapNameShown;
			return Emu.current() instanceof MapScene && GameData.paused;
		});
		MapScene scene = (MapScene) Emu.current();
		assertEquals(24, view(scene).getPlayerCol());
		assertEquals(28, view(scene).getPlayerRow());
		assertEquals(new MapTables().mapEntries[1][2], GameSession.label);
		assertTrue("the name banner shows", banner[0]);
		// map 4 needs progress 2
		scene = travel(1, 30, 14);
		Emu.hold(Emu.RIGHT);
		Emu.waitFor("the hint", () -> Emu.current() instanceof EventScript, 10000);
		Emu.release(Emu.RIGHT);
		// Entry 3 of tasklist is the text shown while progress is 0 (tasklist holds four entries
		// per task).
		assertEquals("the hint for progress 0", entries("/talk/tasklist")[3], script()[1]);
		Emu.page();
		assertSame(scene, Emu.current());
		assertEquals(1, GameData.mapId);
		assertEquals(30, view(scene).getPlayerCol());
		// Although RIGHT was held, the player ends facing 1, the value walk expects for left.
		assertEquals(1, player(scene).facing);

		// On a phone 176 pixels wide the loading screen's bars still cover the width and its text
		// shows.
		boolean[] text = { false };
		// Strings are only noted as drawn, and colour and fills are ignored.
		Graphics screen = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text[0] = true;
			}

			public void setColor(int rgb) {}

			public void fillRect(int x, int y, int width, int height) {}
		};
		Emu.onUi(() -> {
			// paused and isPlaying are saved before the loading screen renders and put back after
			// it, so later steps see the values the test left. The width is set back to 240.
			boolean paused = GameData.paused, playing = GameData.isPlaying;
			GameCanvas.screenWidth = 176;
			LoadingScreen loading = new LoadingScreen((byte) 0);
			for (int i = 0; i < 30; i++)
				loading.render(screen);
			GameCanvas.screenWidth = 240;
			GameData.paused = paused;
			GameData.isPlaying = playing;
		});
		assertTrue("the loading text", text[0]);
	}

	@Test
	public void aQuestIsDeclinedTakenAndHandedIn() throws Exception {
		newGame();
		// This talk at (23,5) is block 4 under key 2000 in talkmap0. Its last entry is the text
		// shown after a refusal.
		travel(0, 23, 5);
		Emu.press('5');
		pageToChoice();
		// SOFT_RIGHT declines, and slotData[1][0] stays 0 afterwards.
		Emu.talk(Emu.SOFT_RIGHT);
		String[] offer = ResourceParser.sliceByKey(entries("/talk/talkmap0"), "2000", 4);
		assertEquals(offer[offer.length - 1], text());
		Emu.page();
		assertEquals(0, GameData.slotData[1][0]);
		Emu.press('5');
		pageToChoice();
		Emu.talk(Emu.FIRE);
		Emu.page();
		// Accepting stores {2, 11, 5, 0, 0}. The hand-in below shows the meaning: 5 of item 11 are
		// wanted.
		assertArrayEquals(new short[] { 2, 11, 5, 0, 0 }, GameData.slotData[1]);
		// the collector in the city: not enough yet
		Emu.onUi(() -> GameData.weapons.add(11, 4));
		travel(9, 8, 21);
		Emu.press('5');
		// With only 4 of item 11, the collector plays block 2 of talk6 and takes nothing.
		assertArrayEquals("in progress", ResourceParser.sliceByKey(entries("/talk/talk6"), "2000", 2), script());
		Emu.page();
		assertEquals(4, GameData.weapons.getValue(11));
		Emu.onUi(() -> GameData.weapons.add(11, 2));
		Emu.press('5');
		Emu.page();
		// With 6 of item 11, the hand-in takes 5, leaving 1. It also clears the quest row, pays
		// 300 money and gives one of item 12.
		assertEquals(1, GameData.weapons.getValue(11));
		assertArrayEquals(new short[] { 0, 0, 0, 0, 0 }, GameData.slotData[1]);
		assertEquals(300, GameData.getMoney());
		assertEquals(1, GameData.weapons.getValue(12));

		// A quest whose accepted branch runs to the end of its script closes after the last page.
		Emu.onUi(() -> SceneStack.pushScene(new EventScript(new String[] { "0", "?", "1004", "2", "1005", "0", "0", "!" })));
		pageToChoice();
		Emu.talk(Emu.FIRE);
		assertEquals("!", text());
		Emu.page();
		assertEquals(2, GameData.slotData[1][0]);
		// With no marker for the answer given, the question stays open.
		Emu.onUi(() -> SceneStack.pushScene(new EventScript(new String[] { "0", "?", "1004", "2", "0", "!" })));
		pageToChoice();
		Layer question = Emu.current();
		// The question layer stays current, and still awaits a choice, after both FIRE and
		// SOFT_RIGHT.
		for (int key : new int[] { Emu.FIRE, Emu.SOFT_RIGHT }) {
			Emu.talk(key);
			assertSame(question, Emu.current());
			assertEquals(Boolean.TRUE, Emu.get(EventScript.class, question, "awaitingChoice"));
		}
	}

	@Test
	public void aStoryNpcRaisesProgressPaysAndTeachesASkill() throws Exception {
		newGame();
		// With story progress at 2, the soldier at map 6 (3,8) plays all of talk5.
		GameData.slotData[0][0] = 2;
		travel(6, 3, 8);
		Emu.press('5');
		assertArrayEquals(entries("/talk/talk5"), script());
		Emu.page();
		// The talk raises progress to 3, pays 500 money, gives one of armour 201 and teaches inner
		// skill 2 at level 1.
		assertEquals(3, GameData.slotData[0][0]);
		assertEquals(500, GameData.getMoney());
		assertEquals(1, GameData.armors.getValue(201));
		assertEquals(1, GameData.skillLevels[1][2]);
		// the second soldier's story line is spent
		travel(6, 4, 7);
		Emu.press('5');
		// Once progress has moved past 2, the second soldier plays only his map talk, block 0 of
		// talkmap6.
		assertArrayEquals(ResourceParser.sliceByKey(entries("/talk/talkmap6"), "2000", 0), script());
	}

	@Test
	public void npcsHideAndShowAtOnceAndOnTheNextVisitAndAWarpMoves() throws Exception {
		newGame();
		GameData.slotData[0][0] = 4;
		MapScene scene = travel(10, 28, 6);
		TileMapView guardRoom = view(scene);
		Emu.press('5');
		Emu.page();
		// After the talk, the guard on (28,5) disappears during this same visit.
		Emu.waitFor("the guard to go", () -> guardRoom.findActor(28, 5) == -1, 10000);
		// walk returns early when the map changes, so the door to map 11 is checked through mapId.
		walk(scene, '2', 2, 0, 0);
		assertEquals("the guard's door opened", 11, GameData.mapId);
		Emu.waitLayer(MapScene.class); // map 11 loaded before the next journey
		// A fresh MapScene of map 10 also lacks the guard, so his removal is kept for later
		// visits.
		assertEquals(-1, view(travel(10, 28, 6)).findActor(28, 5));
		// the leader sends the player home, where Dr. Aili appears
		Emu.onUi(() -> {
			GameData.slotData[0][0] = 7;
			GameData.npcStates.setValue(0, 2);
			GameData.npcStates.setValue(19, 1);
			GameData.npcStates.setValue(8, 2);
			GameData.npcStates.setValue(22, 1);
		});
		travel(9, 27, 22);
		Emu.press('5');
		Emu.page();
		Emu.waitFor("talk9 on map 0", () -> Emu.current() instanceof EventScript && GameData.paused, 20000);
		// The map is the bottom entry of SceneStack's scene vector, with talk9 pushed above it.
		scene = (MapScene) ((Vector<?>) Emu.get(SceneStack.class, null, "scenes")).firstElement();
		assertEquals(8, GameData.slotData[0][0]);
		assertEquals(0, GameData.mapId);
		assertEquals(19, view(scene).getPlayerCol());
		assertEquals(18, view(scene).getPlayerRow());
		assertArrayEquals(entries("/talk/talk9"), script());
		// NPC 24 is not yet on (19,17) when talk9 starts.
		assertEquals(-1, view(scene).findActor(19, 17));
		Layer talk9 = Emu.current();
		// FIRE is pressed page by page until NPC 24 shows on (19,17), at most 10 times. The
		// asserts after the loop check that this happens while talk9 is still the current layer.
		for (int i = 0; i < 10; i++) {
			Emu.talkReady(); // so the map has had its frame after the last page
			if (npcAt(scene, 19, 17) == 24)
				break;
			Emu.press(Emu.FIRE);
		}
		assertSame("while talk9 still plays", talk9, Emu.current());
		assertEquals(24, npcAt(scene, 19, 17));
		Emu.page();
		// A fresh visit to map 0 still shows NPC 24 there.
		assertEquals(24, npcAt(travel(0, 19, 18), 19, 17));
	}

	@Test
	public void theCityMerchantOpensTheShopWithTheCityStock() throws Exception {
		newGame();
		MapScene scene = travel(9, 3, 7);
		Emu.press('5');
		Emu.page();
		Emu.waitFor("the shop", () -> Emu.current() instanceof ShopScreen, 10000);
		ScrollBanner panel = (ScrollBanner) Emu.get(ShopScreen.class, Emu.current(), "panel");
		// scrollState 3 is the fully open panel, the same value the main menu reaches.
		Emu.waitFor("the shop open", () -> panel.scrollState == 3, 10000);
		// The shop offers two tabs of item ids for the city merchant.
		assertArrayEquals(new int[][] { { 4, 5, 9, 10, 13, 14, 23, 24, 25, 26, 27 }, { 103, 104, 203, 204, 303, 304, 403, 404 } },
				(int[][]) Emu.get(ShopScreen.class, Emu.current(), "itemIds"));
		Emu.press(Emu.SOFT_RIGHT);
		assertSame(scene, Emu.current());
	}

	@Test
	public void aScriptedBattleAllowsNoFleeingAndItsWayBackPlaysTheEnding() throws Exception {
		newGame();
		GameData.slotData[0][0] = 9;
		travel(20, 15, 13);
		Emu.press('5');
		Emu.page();
		Emu.waitLayer(BattleScene.class);
		// GameSession.dirty is the flag this test reads as "no fleeing".
		assertTrue("no fleeing", GameSession.dirty);
		assertArrayEquals(new int[] { 29 }, GameSession.slots);
		assertArrayEquals(new short[] { 1, 19 }, GameData.questFlags);
		// Record store XuanTian2 must exist once the battle has started.
		assertTrue("saved before the battle", RecordStoreHelper.hasRecords("XuanTian2"));
		// BattleScene's way back after the last reward
		Emu.onUi(() -> {
			GameSession.encounter = 0;
			GameSession.dirty = false;
			GameSession.locked = false;
			SceneStack.restart(new MapScene());
		});
		Emu.waitFor("talk19", () -> Emu.current() instanceof EventScript, 20000);
		assertArrayEquals("the ending talk (TitleTest plays it out)", entries("/talk/talk19"), script());
	}

	@Test
	public void mapMonstersWanderChaseAndStartABattleAndStayBeaten() throws Exception {
		newGame();
		MapScene scene = travel(1, 24, 28);
		// The map's monsters array, read from MapScene, holds 3 entries on map 1.
		MapNpc[] mons = (MapNpc[]) Emu.get(MapScene.class, scene, "monsters");
		assertEquals(3, mons.length);
		boolean[] moved = { false };
		Emu.afterEach("update", "30 frames", 30, null, f -> {
			for (MapNpc m : mons) {
				// Over 30 frames, each monster's drawn position stays within 5 of tileX and tileY.
				// A non-zero hitX or hitY counts as having moved.
				assertTrue(Math.abs(m.getScreenX(true) - m.tileX) <= 5 && Math.abs(m.getScreenY(true) - m.tileY) <= 5);
				moved[0] |= m.hitX != 0 || m.hitY != 0;
			}
			return f == 30;
		});
		assertTrue("they wander", moved[0]);
		// three cells below the monster at home (8,14): it comes for the player standing still
		scene = travel(1, 8, 17);
		// The player stands still on (8,17) until a monster reaches them and an encounter starts,
		// within 30000.
		Emu.waitFor("a battle", () -> GameSession.encounter != 0, 30000);
		Emu.waitLayer(BattleScene.class);
		assertEquals(1, GameSession.grid[1][3]);
		assertTrue(GameSession.slots.length >= 1 && GameSession.slots.length <= 3);
		// A fight holds one to three foes, and each one is monster 1, 7 or 11.
		for (int id : GameSession.slots)
			assertTrue("foe " + id, id == 1 || id == 7 || id == 11);
		// BattleScene's way back (victory or flight)
		Emu.onUi(() -> {
			GameSession.encounter = 0;
			GameSession.locked = false;
			SceneStack.restart(new MapScene());
		});
		scene = Emu.waitLayer(MapScene.class);
		MapNpc[] remaining = (MapNpc[]) Emu.get(MapScene.class, scene, "monsters");
		// After the way back, the array holds ids 0 and 2 followed by null, so the beaten monster
		// 1 stays gone.
		assertEquals(0, remaining[0].id);
		assertEquals(2, remaining[1].id);
		assertNull(remaining[2]);
	}

	// ---------------------------------------------------------------- helpers

	/** Presses FIRE until the dialogue asks yes or no. */
	private static void pageToChoice() throws Exception {
		// At most 20 pages are tried. After each FIRE, one rendered frame is awaited so that
		// awaitingChoice reflects the page now shown.
		for (int i = 0; i < 20; i++) {
			Emu.talk(Emu.FIRE);
			// A predicate that is always true waits for exactly one render frame.
			Emu.afterEach("render", "the page drawn", 50, null, f -> true);
			if (Boolean.TRUE.equals(Emu.get(EventScript.class, Emu.current(), "awaitingChoice")))
				return;
		}
		throw new AssertionError("no question");
	}

	/** A data file's entries, read as the game reads them. */
	private static String[] entries(String name) {
		return new ResourceParser().parseEntries(name);
	}

	private static String[] script() {
		// This is the script of the current EventScript, as an array of entries.
		return (String[]) Emu.get(EventScript.class, Emu.current(), "script");
	}

	/** The text the dialogue shows now (its page is drawn after the last key). */
	private static String text() throws Exception {
		Emu.afterEach("render", "the page drawn", 50, null, f -> true);
		return (String) Emu.get(EventScript.class, Emu.current(), "text");
	}

	/** The id of the visible NPC on a cell, or -1. */
	private static int npcAt(MapScene scene, int col, int row) {
		// findActor gives an index into MapScene's npcs array, or -1 when no visible NPC stands on
		// the cell.
		int i = view(scene).findActor(col, row);
		return i < 0 ? -1 : ((MapNpc[]) Emu.get(MapScene.class, scene, "npcs"))[i].id;
	}

	/**
	 * Holds a key until the player's cell changes (released on that frame) or 10 frames pass,
	 * then checks cell and facing.
	 */
	private static void walk(MapScene scene, int key, int facing, int dc, int dr) throws Exception {
		TileMapView view = view(scene);
		// The cell and map are captured before the key goes down, so a step can be told apart from
		// standing still.
		int c = view.getPlayerCol(), r = view.getPlayerRow(), map = GameData.mapId;
		// The key is pressed before the first of at most 20 update frames.
		Emu.afterEach("update", "a step", 20, () -> TestMIDlet.canvas.keyPressed(key), f -> {
			// The key stays held while nothing changes, for up to 10 frames. A step, a map change
			// or the tenth frame releases it on that same frame. A blocked walk ends on frame 10
			// with dc and dr at 0.
			if (f < 10 && view.getPlayerCol() == c && view.getPlayerRow() == r && GameData.mapId == map)
				return false;
			TestMIDlet.canvas.keyReleased(key);
			return true;
		});
		// After a door the view belongs to the old map, so cell and facing are not checked.
		if (GameData.mapId != map)
			return;
		assertEquals(c + dc, view.getPlayerCol());
		assertEquals(r + dr, view.getPlayerRow());
		assertEquals(facing, player(scene).facing);
	}

	private static TileMapView view(MapScene scene) {
		return (TileMapView) Emu.get(MapScene.class, scene, "tileMap");
	}

	private static StageActor player(MapScene scene) {
		return (StageActor) Emu.get(MapScene.class, scene, "player");
	}

	/** Stack traces printed from the game's classes, except MusicPlayer's (no MIDI device here). */
	private static String faults(String err) {
		// head keeps the last line that was not a stack frame, such as an exception message. first
		// lets only the first frame from unnamed or engineModule count for that head. For example,
		// "java.lang.NullPointerException" followed by "at java.util…" and then "at
		// unnamed.MapScene.update(…)" yields one line that joins the two.
		StringBuilder out = new StringBuilder();
		String head = null;
		boolean first = false;
		for (String line : err.split("\n")) {
			// Trimming removes the frame indent and any trailing "\r".
			String t = line.trim();
			if (!t.startsWith("at ")) {
				head = t;
				first = true;
			} else if (first && (t.startsWith("at unnamed.") || t.startsWith("at engineModule."))) {
				first = false;
				if (!t.startsWith("at unnamed.MusicPlayer"))
					out.append(head).append(' ').append(t).append('\n');
			}
		}
		return out.toString();
	}

	/**
	 * The cells the player arrives on in map m: the new-game cell, the -1001 warp targets of the
	 * talk data, and the target cells of the exits leading there.
	 */
	private static List<int[]> arrivals(MapTables t, int m) {
		List<int[]> cells = new ArrayList<>();
		// Each warp row is {map, col, row}.
		for (int[] warp : new int[][] { { 0, 19, 18 }, { 9, 27, 22 } })
			if (warp[0] == m)
				cells.add(new int[] { warp[1], warp[2] });
		for (int[][] group : t.groupTable)
			for (int[] exit : group)
				if (exit[2] == m)
					cells.add(new int[] { exit[3], exit[4] });
		return cells;
	}

	/** A new game past the flash and the opening talk, with the tutorial battle done. */
	private static void newGame() throws Exception {
		Emu.restart(new Layer() {}); // no map of an earlier test draws while the game is reset
		GameData.newGame();
		GameState.screen = 0; // no menu left open
		GameState.paused = false;
		GameData.saveSlot = 1;
		GameData.modeFlag = 1;
		// questFlags[0] is set to 0, the same value the new-game test finds after talk0.
		GameData.questFlags[0] = 0;
	}

	/**
	 * Enters map m at (col, row) facing up, as a door does but without the name banner (on the
	 * event thread, so the map left behind cannot move the player meanwhile).
	 */
	private static MapScene travel(int m, int col, int row) throws Exception {
		Emu.onUi(() -> {
			GameData.mapId = m;
			GameData.playerCol = col;
			GameData.playerRow = row;
			// Facing 2 is up, the same value walk expects for the '2' key.
			GameData.playerFacing = 2;
			GameSession.mapLoaded = false;
			// mapNameShown set to true keeps the name banner from showing.
			GameSession.mapNameShown = true;
			SceneStack.restart(new MapScene());
		});
		// The MapScene is returned once it has become the current layer.
		return Emu.waitLayer(MapScene.class);
	}
}
