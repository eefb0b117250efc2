package engineModule;

/**
 * Loads the layer off the event thread, then detaches the delegate that was shown meanwhile and
 * disposes it.
 */
final class LayerLoader extends Thread {

	LayerLoader(Layer layer) {
		entity = layer;
	}

	public final void run() {
		entity.load();
		Layer shown = entity.delegate;
		// From here on SceneStack routes input, render and update to the layer itself, so the
		// event thread no longer draws the delegate while it is disposed here.
		entity.delegate = null;
		shown.dispose();
		System.gc();
	}

	private Layer entity;
}
