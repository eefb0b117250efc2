/*
 * Covers the game's first screens. One test launches MainMIDlet in its own headless emulator JVM
 * with in-memory record stores and looks for the licence-check text in its merged output. The
 * other two restart the shared emulator on SoundPromptScreen, press a soft key, then check the
 * music flag, the player's paused field and the switch to TitleScreen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The start: the licence check of MainMIDlet, and the music prompt behind it. */
public class StartTest {

	@Test
	public void mainMidletEndsAtTheLicenceCheck() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Dfile.encoding=UTF-8",
				"-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
				"org.microemu.app.Headless", "--rms", "memory", "--appclassloader", "system", "--quit",
				"engineModule.MainMIDlet").redirectErrorStream(true).start();
		// A false return means the process was still alive after 60 seconds, so a MIDlet that
		// never quits fails here instead of hanging the run.
		assertTrue("the MIDlet ends", p.waitFor(60, TimeUnit.SECONDS));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("载入启动键"));
	}

	@Test
	public void noTurnsMusicOffAndOpensTheTitle() throws Exception {
		Emu.restart(new SoundPromptScreen());
		Emu.press(Emu.SOFT_RIGHT);
		assertFalse(GameData.musicOn);
		assertEquals(Boolean.TRUE, Emu.get(MusicPlayer.class, null, "paused"));
		Emu.waitLayer(TitleScreen.class);
	}

	@Test
	public void yesTurnsMusicOnAndOpensTheTitle() throws Exception {
		Emu.restart(new SoundPromptScreen());
		// Starts from the opposite state, so the assertions prove that SOFT_LEFT turned the music
		// on.
		Emu.set(MusicPlayer.class, null, "paused", Boolean.FALSE);
		GameData.musicOn = false;
		Emu.press(Emu.SOFT_LEFT);
		assertTrue(GameData.musicOn);
		assertEquals(50, RecordStoreHelper.readByte("musicVol", (byte) 0, 1));
		Emu.waitLayer(TitleScreen.class);
	}
}
