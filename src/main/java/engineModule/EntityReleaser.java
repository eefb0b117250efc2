package engineModule;

/**
 * Loads the layer off the event thread, then disposes and detaches the delegate that was shown
 * meanwhile.
 */
final class EntityReleaser extends Thread {

	EntityReleaser(Layer layer) {
		entity = layer;
	}

	public final void run() {
		entity.load();
		entity.delegate.dispose();
		// From here on SceneStack routes input, render and update to the layer itself.
		entity.delegate = null;
		System.gc();
	}

	private Layer entity;
}
