package unnamed;

/**
 * Calls SubscribeLink.startCheck on this thread; start() it, because calling run() blocks the caller.
 */
public final class LoaderThread extends Thread {
    public final void run() {
        SubscribeLink.startCheck();
    }
}
