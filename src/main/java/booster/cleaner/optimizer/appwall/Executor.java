package booster.cleaner.optimizer.appwall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide cached thread pool: threads start on demand, are reused, and end after 60 s idle.
 */
public class Executor {

	private ExecutorService executorService;
	private volatile static Executor instance;

	/**
	 * Private constructor
	 */
	private Executor() {
		executorService = Executors.newCachedThreadPool();
	}

	/**
	 * Factory Method
	 *
	 * @return the singleton instance of Executor
	 */
	public static Executor getInstance() {
		// Double-checked locking on a volatile field creates the instance once. The local copy
		// means the fast path reads the volatile only once.
		Executor localInstance = instance;
		if (localInstance == null) { // first check without synchronization
			synchronized (Executor.class) {
				localInstance = instance;
				if (localInstance == null) { // second check with
												// synchronization
					instance = localInstance = new Executor();
				}
			}
		}
		return localInstance;
	}

	/**
	 * Submit runnable in the executor service
	 * 
	 * @param command the task to run
	 */
	public void execute(Runnable command) {
		executorService.execute(command);
	}
}
