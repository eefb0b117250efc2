/*
 * Drives the title side through the shared emulator. Emu restarts the scene stack, presses keys
 * and reads named fields, while openMenu and choose bring the menu to a chosen item. The static
 * game state persists from test to test: GameData.musicOn, the MusicPlayer paused field, Painter's
 * typewriter fields and the save record store. So each test sets the parts it asserts on. Tests
 * that go through pressWatchingDevice end in waitKeysTaken, so the next test's keys are not
 * dropped.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import engineModule.GameCanvas;
import engineModule.SceneStack;

/** The title side: the music prompt's taps, the title menu and its seven items, and the ending. */
public class TitleTest {

	@Before
	public void startEmulator() throws Exception {
		// Runs before every test, which all rely on the emulator and TestMIDlet.canvas being up.
		Emu.start();
	}

	/** Opens the title, waits for its loading to end and dismisses the blinking prompt. */
	private static TitleScreen openMenu() throws Exception {
		Emu.restart(new TitleScreen());
		TitleScreen title = Emu.waitLayer(TitleScreen.class);
		// Any key first clears the blinking prompt without moving the cursor, so afterwards the
		// cursor is on item 0, which choose assumes.
		Emu.press('5');
		assertEquals(Boolean.FALSE, Emu.get(TitleScreen.class, title, "introPending"));
		return title;
	}

	/** Moves the title cursor down from item 0 to the given item and confirms it with FIRE. */
	private static void choose(int item) throws Exception {
		for (int i = 0; i < item; i++)
			Emu.press(Emu.DOWN);
		// Fails early if the cursor did not land on the item, rather than confirming the wrong
		// one.
		assertEquals(item, Emu.get(TitleScreen.class, Emu.current(), "selectedItem"));
		Emu.press(Emu.FIRE);
	}

	/** The canvas restarted by pressWatchingDevice drops keys until it has painted; waits for that. */
	private static void waitKeysTaken() throws InterruptedException {
		// Polls for up to 10000 ms until inputBlocked reads false.
		Emu.waitFor("keys taken again", () -> Boolean.FALSE.equals(Emu.get(GameCanvas.class, null, "inputBlocked")), 10000);
	}

	private static void deleteSave() {
		try {
			// Removing the game's record store leaves no save. If it does not exist, the exception
			// is swallowed and the test simply goes on.
			RecordStore.deleteRecordStore("XuanTian2");
		} catch (Exception e) {
			// there was no save
		}
	}

	@Test
	public void tapsOnThePromptAnswerYesOnTheLeftHalfAndNoOnTheRight() throws Exception {
		// Music is set off but the player unpaused, so a yes tap has to flip musicOn and keep the
		// player running.
		Emu.onUi(() -> {
			SceneStack.restart(new SoundPromptScreen());
			Emu.set(MusicPlayer.class, null, "paused", Boolean.FALSE);
			GameData.musicOn = false;
		});
		// Only x decides the answer. screenWidth / 2 - 1 is the last column of the left half,
		// which means yes, and screenWidth / 2 below is the first column of the right half, which
		// means no. For a 240-wide screen, x 119 is yes and x 120 is no, whatever the y.
		Emu.onUi(() -> TestMIDlet.canvas.pointerPressed(GameCanvas.screenWidth / 2 - 1, GameCanvas.screenHeight - 10));
		assertTrue(GameData.musicOn);
		assertEquals(Boolean.FALSE, Emu.get(MusicPlayer.class, null, "paused"));
		Emu.waitLayer(TitleScreen.class);

		Emu.restart(new SoundPromptScreen());
		Emu.onUi(() -> TestMIDlet.canvas.pointerPressed(GameCanvas.screenWidth / 2, 10));
		assertFalse(GameData.musicOn);
		assertEquals(Boolean.TRUE, Emu.get(MusicPlayer.class, null, "paused"));
		Emu.waitLayer(TitleScreen.class);
	}

	@Test
	public void titlePromptGivesWayToAMenuThatWrapsOverSevenItems() throws Exception {
		Emu.restart(new TitleScreen());
		TitleScreen title = Emu.waitLayer(TitleScreen.class);
		assertEquals(Boolean.TRUE, Emu.get(TitleScreen.class, title, "introPending"));
		// The first UP only clears the prompt. The second wraps from item 0 to item 6, the last of
		// seven, and '8' wraps from 6 back to 0.
		Emu.press(Emu.UP);
		assertEquals(Boolean.FALSE, Emu.get(TitleScreen.class, title, "introPending"));
		assertEquals("the key only dismissed the prompt", 0, Emu.get(TitleScreen.class, title, "selectedItem"));
		Emu.press(Emu.UP);
		assertEquals(6, Emu.get(TitleScreen.class, title, "selectedItem"));
		Emu.press('8');
		assertEquals(0, Emu.get(TitleScreen.class, title, "selectedItem"));
		// '2' moves up to 6, SOFT_RIGHT changes nothing, and DOWN wraps back to 0. The title stays
		// current, so back does not leave the menu.
		Emu.press('2');
		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.DOWN);
		assertEquals(0, Emu.get(TitleScreen.class, title, "selectedItem"));
		assertSame("back is ignored", title, Emu.current());
	}

	@Test
	public void continueDoesNothingWithoutASave() throws Exception {
		deleteSave();
		TitleScreen title = openMenu();
		choose(1);
		// Five frames let any screen change happen; the title still being current shows Continue
		// pushed nothing.
		Emu.frames(5);
		assertSame(title, Emu.current());
	}

	@Test
	public void moreGamesAsksTheDeviceToOpenThePublishersLinkAndTheTitleStays() throws Exception {
		TitleScreen title = openMenu();
		// Two presses down from item 0 reach item 2, the link item.
		for (int i = 0; i < 2; i++)
			Emu.press(Emu.DOWN);
		List<String> calls = Emu.pressWatchingDevice(Emu.FIRE);
		assertTrue(calls.toString(), calls.contains("platformRequest http://www.publisher.example/wap/"));
		assertSame(title, Emu.current());
		waitKeysTaken();
	}

	@Test
	public void optionsApplyTheMusicChoiceOnConfirmAndBackKeepsIt() throws Exception {
		// Music is preset on and playing, so turning it off in the options shows up in both
		// checks.
		Emu.onUi(() -> {
			GameData.musicOn = true;
			Emu.set(MusicPlayer.class, null, "paused", Boolean.FALSE);
		});
		TitleScreen title = openMenu();
		choose(3);
		assertTrue(Emu.current() instanceof OptionsScreen);
		Emu.press(Emu.DOWN);
		// DOWN switches the options choice to off, and '5' confirms it, applying the choice and
		// returning to the title.
		Emu.press('5');
		assertFalse(GameData.musicOn);
		assertEquals(Boolean.TRUE, Emu.get(MusicPlayer.class, null, "paused"));
		assertSame(title, Emu.current());

		// FIRE reopens the options, since the title cursor is still on item 3. UP then SOFT_RIGHT
		// leaves, and the music stays off, so back discards the changed choice.
		Emu.press(Emu.FIRE);
		assertTrue(Emu.current() instanceof OptionsScreen);
		Emu.press(Emu.UP);
		Emu.press(Emu.SOFT_RIGHT);
		assertFalse(GameData.musicOn);
		assertEquals(Boolean.TRUE, Emu.get(MusicPlayer.class, null, "paused"));
		assertSame(title, Emu.current());

		// SOFT_LEFT both opens the item and confirms the choice, here with '2' choosing music on.
		Emu.press(Emu.SOFT_LEFT);
		Emu.press('2');
		Emu.press(Emu.SOFT_LEFT);
		assertTrue(GameData.musicOn);
		assertEquals(Boolean.FALSE, Emu.get(MusicPlayer.class, null, "paused"));
		assertSame(title, Emu.current());
	}

	@Test
	public void helpAndAboutShowTheirTextPagedAndBackCloses() throws Exception {
		TitleScreen title = openMenu();
		choose(4);
		String text = (String) Emu.get(HelpScreen.class, Emu.current(), "helpText");
		assertEquals(new ResourceParser().joinEntries("/talk/help"), text);
		String help = text;
		// Painter.pageCount is only valid once the help has been drawn, so this waits until
		// Painter's lastText is the help text.
		Emu.waitFor("the help drawn (which counts its pages)", () -> help.equals(Emu.get(Painter.class, null, "lastText")), 10000);
		int pages = Painter.pageCount;
		assertTrue("the help runs over more than one page", pages >= 2);
		// Pressing DOWN once per page stops on the last page, index pages - 1, instead of running
		// past it; '2' likewise stops at page 0.
		for (int i = 0; i < pages; i++)
			Emu.press(Emu.DOWN);
		assertEquals(pages - 1, Painter.pageIndex);
		for (int i = 0; i < pages; i++)
			Emu.press('2');
		assertEquals(0, Painter.pageIndex);
		Emu.press(Emu.SOFT_RIGHT);
		assertSame(title, Emu.current());

		// One step down from Help (item 4) is About (item 5).
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		text = (String) Emu.get(HelpScreen.class, Emu.current(), "helpText");
		assertEquals(new ResourceParser().joinEntries("/talk/about"), text);
		assertFalse(text.isEmpty());
		Emu.press(Emu.SOFT_RIGHT);
		assertSame(title, Emu.current());
	}

	@Test
	public void exitQuitsTheMidlet() throws Exception {
		TitleScreen title = openMenu();
		for (int i = 0; i < 6; i++)
			Emu.press(Emu.DOWN);
		// The frame thread is taken before exit so its running field can be read after the MIDlet
		// is destroyed.
		Object timer = Emu.get(GameCanvas.class, null, "frameThread");
		List<String> calls = Emu.pressWatchingDevice(Emu.FIRE);
		assertTrue(calls.toString(), calls.contains("notifyDestroyed") && calls.contains("destroyed"));
		assertEquals("the frame timer stopped", Boolean.FALSE, Emu.get(timer.getClass(), timer, "running"));
		assertSame(title, Emu.current());
		waitKeysTaken();
	}

	@Test
	public void theEndingTypesItsTextAndAKeyAfterThePromptReturnsToTheTitle() throws Exception {
		Emu.onUi(() -> {
			GameSession.mapNameShown = true;
			GameData.paused = true;
			Painter.typewriterMode = true; // as at a fresh start (HelpScreen turns it off)
			SceneStack.restart(new EventScript(new ResourceParser().parseEntries("/talk/talk19")));
		});
		Emu.page();
		MenuScreen ending = Emu.waitLayer(MenuScreen.class);
		Object endingText = Emu.get(MenuScreen.class, ending, "endingText");
		Emu.waitFor("the ending handed to the typewriter", () -> endingText.equals(Emu.get(Painter.class, null, "lastText")), 10000);
		Emu.waitFor("the ending typed to its end", () -> Painter.textFinished, 20000);
		// The prompt is checked by the ending's ticks reaching 30 after the text has finished
		// typing. Two more frames then show that the ending does not leave by itself, only on a
		// key.
		Emu.waitFor("the prompt", () -> Integer.valueOf(30).equals(Emu.get(MenuScreen.class, ending, "ticks")), 20000);
		Emu.frames(2);
		assertSame(ending, Emu.current());
		Emu.press('5');
		Emu.waitLayer(TitleScreen.class);
	}
}
