package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.Scene;
import engineModule.SceneStack;

/**
 * Test harness: starts MicroEmulator headless once per JVM with TestMIDlet and drives the game
 * canvas as a player does, with phone key codes sent on the emulator's event thread. A watch stands
 * in front of the game's scene on the canvas, so test code runs on the event thread right after the
 * frames (everyFrame, afterEach), where the game changes its state.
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
			Scene game = (Scene) get(GameCanvas.class, null, "scene");
			onUi(() -> GameCanvas.setScene((Scene) Proxy.newProxyInstance(Scene.class.getClassLoader(),
					new Class<?>[] { Scene.class }, (proxy, method, args) -> {
						try {
							method.invoke(game, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						afterFrame(method.getName());
						return null;
					})));
		}
		return TestMIDlet.canvas;
	}

	private static volatile Runnable everyUpdate;
	private static volatile String stepCall;
	private static volatile IntPredicate step;
	private static int stepCount;
	private static volatile Throwable watchError;

	/** After the game's update or render: everyUpdate, then the step of afterEach. */
	private static void afterFrame(String call) {
		try {
			if (call.equals("update") && everyUpdate != null && watchError == null)
				everyUpdate.run();
			IntPredicate s = step;
			if (s != null && call.equals(stepCall) && s.test(++stepCount))
				step = null;
		} catch (Throwable e) {
			if (watchError == null)
				watchError = e;
			step = null;
		}
	}

	/**
	 * Runs r on the event thread after each update from now on (null: nothing), first failing with
	 * an error that the one before it or a step met.
	 */
	static void everyFrame(Runnable r) throws Exception {
		onUi(() -> everyUpdate = r);
		throwWatchError("a frame");
	}

	/** Fails with the error that everyUpdate or a step met, if any, and clears it. */
	private static void throwWatchError(String what) {
		Throwable e = watchError;
		watchError = null;
		if (e instanceof AssertionError)
			throw (AssertionError) e;
		if (e != null)
			throw new AssertionError(what, e);
	}

	/**
	 * Runs first, then step after each call of the game's update or render (call names which) with
	 * the count of those calls, all on the event thread, until step returns true; fails after the
	 * given number of calls. So no frame is missed or overrun however slowly or bunched they come.
	 */
	static void afterEach(String call, String what, int limit, Runnable first, IntPredicate step) throws Exception {
		IntPredicate bounded = f -> {
			if (f > limit)
				throw new AssertionError("timed out waiting " + limit + " frames for " + what);
			return step.test(f);
		};
		try {
			onUi(() -> {
				stepCount = 0;
				stepCall = call;
				Emu.step = bounded;
				if (first != null)
					first.run();
			});
			waitFor(what, () -> Emu.step != bounded || watchError != null, 180000);
		} finally {
			Emu.step = null;
		}
		throwWatchError(what);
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
			onUi(() -> {
				TestMIDlet.canvas.keyPressed(keyCode);
				TestMIDlet.canvas.keyReleased(keyCode);
			});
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

	/** Lets n frames run (counted as they come, however slowly). */
	static void frames(int n) throws Exception {
		afterEach("update", n + " frames", n, null, f -> f == n);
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

	/**
	 * Waits until the dialogue on top takes keys: it has drawn its page, two frames have run since
	 * the last key it took (earlier keys it drops) and no save is pending.
	 */
	static void talkReady() throws InterruptedException {
		Layer talk = current();
		if (!(talk instanceof EventScript))
			throw new AssertionError("no dialogue on top: " + talk);
		waitFor("the dialogue to take keys", () -> get(EventScript.class, talk, "text") != null
				&& Boolean.TRUE.equals(get(EventScript.class, talk, "inputReady"))
				&& Boolean.FALSE.equals(get(EventScript.class, talk, "timerRunning")), 10000);
	}

	/** A key for the dialogue on top, once it takes keys. */
	static void talk(int key) throws Exception {
		talkReady();
		press(key);
	}

	/**
	 * Waits for a dialogue on top and presses FIRE, each time it takes keys, until it closes;
	 * returns the presses.
	 */
	static int page() throws Exception {
		waitFor("a dialogue", () -> current() instanceof EventScript, 10000);
		Layer dialogue = current();
		for (int i = 1; i <= 40; i++) {
			talk(FIRE);
			if (current() != dialogue)
				return i;
		}
		throw new AssertionError("the dialogue does not close");
	}

	/** Waits until a layer of the given class takes input and its scene is ready. */
	static <T extends Layer> T waitLayer(Class<T> type) throws Exception {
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
