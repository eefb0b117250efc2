package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * Test harness: starts MicroEmulator headless once per JVM with TestMIDlet and drives the game
 * canvas as a player does, with phone key codes sent on the emulator's event thread.
 */
final class Emu {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static synchronized GameCanvas start() throws Exception {
		if (TestMIDlet.canvas == null) {
			System.setProperty("java.awt.headless", "true");
			Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory",
					"--appclassloader", "system", TestMIDlet.class.getName() }));
			t.setDaemon(true);
			t.start();
			waitFor("the test MIDlet", () -> TestMIDlet.canvas != null, 20000);
		}
		return TestMIDlet.canvas;
	}

	/** Runs r on the emulator's event thread, where the frames run, and waits for it. */
	static void onUi(Runnable r) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] error = new Throwable[1];
		Display.getDisplay(TestMIDlet.game).callSerially(() -> {
			try {
				r.run();
			} catch (Throwable e) {
				error[0] = e;
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("event thread did not answer");
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}

	/** Presses and releases a key, then lets a few frames run. */
	static void press(int keyCode) throws Exception {
		onUi(() -> {
			TestMIDlet.canvas.keyPressed(keyCode);
			TestMIDlet.canvas.keyReleased(keyCode);
		});
		frames(3);
	}

	/**
	 * Presses a key with a recording stand-in behind MIDletBridge for what the MIDlet asks of the
	 * device (open a link, end the MIDlet): those calls are only recorded, so nothing reaches a
	 * browser or the network and the emulator keeps running the test MIDlet. Afterwards the
	 * emulator, its players and MIDlet contexts and the game's MIDlet are put back and the frames
	 * restarted. Returns the calls, with "destroyed" when the game's MIDlet was marked destroyed.
	 */
	@SuppressWarnings("unchecked")
	static List<String> pressWatchingDevice(int keyCode) throws Exception {
		List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		MicroEmulator real = MIDletBridge.getMicroEmulator();
		Object players = get(MIDletBridge.class, null, "players");
		Map<Object, Object> contexts = (Map<Object, Object>) get(MIDletBridge.class, null, "midletContexts");
		Map<Object, Object> saved = new HashMap<Object, Object>(contexts);
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("platformRequest") || name.equals("notifyDestroyed")
							|| name.equals("destroyMIDletContext")) {
						calls.add(name + (name.equals("platformRequest") ? " " + args[0] : ""));
						return name.equals("platformRequest") ? Boolean.FALSE : null;
					}
					return method.invoke(real, args);
				}));
		set(MIDletBridge.class, null, "players", new ArrayList<Object>());
		try {
			press(keyCode);
		} finally {
			if (Boolean.TRUE.equals(get(MIDlet.class, TestMIDlet.game, "destroyed")))
				calls.add("destroyed");
			MIDletBridge.setMicroEmulator(real);
			set(MIDletBridge.class, null, "players", players);
			contexts.putAll(saved);
			set(MIDlet.class, TestMIDlet.game, "destroyed", Boolean.FALSE);
			onUi(() -> {
				TestMIDlet.canvas.hideNotify();
				TestMIDlet.canvas.showNotify();
			});
		}
		return calls;
	}

	static void hold(int keyCode) throws Exception {
		onUi(() -> TestMIDlet.canvas.keyPressed(keyCode));
	}

	static void release(int keyCode) throws Exception {
		onUi(() -> TestMIDlet.canvas.keyReleased(keyCode));
	}

	static void frames(int n) throws InterruptedException {
		Thread.sleep((long) n * GameCanvas.frameMillis + 20);
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** The layer that takes input now, with its loading finished (no delegate shown). */
	static Layer current() {
		Layer layer = (Layer) get(SceneStack.class, null, "current");
		return layer == null || get(Layer.class, layer, "delegate") != null ? null : layer;
	}

	/** Waits until a layer of the given class takes input and its scene is ready. */
	static <T extends Layer> T waitLayer(Class<T> type) throws InterruptedException {
		waitFor(type.getSimpleName(), () -> type.isInstance(current()) && GameData.paused, 20000);
		frames(2);
		return type.cast(current());
	}

	/** Restarts the scene stack at the given layer, as the game itself does between scenes. */
	static void restart(Layer layer) throws Exception {
		start();
		onUi(() -> SceneStack.restart(layer));
	}

	static Object get(Class<?> owner, Object target, String field) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Class<?> owner, Object target, String field, Object value) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private Emu() {}
}
