/*
 * Thread that takes a name at construction. If Logger is enabled, it writes a verbose log line
 * with its name and id when started and again when its run begins.
 */
package unnamed;

public class NamedThread extends Thread {

	private NamedThread() {
	}

	public NamedThread(String name, Runnable runnable) {
		super(runnable);
		setName(name);
	}

	@Override
	public void run() {
		if (Logger.enabled) {
			Logger.verbose("GoThread", getName() + " threadid:" + getId() + " running");
		}
		super.run();
	}

	@Override
	public synchronized void start() {
		if (Logger.enabled) {
			Logger.verbose("GoThread", getName() + " threadid:" + getId() + " start");
		}
		super.start();
	}
}
