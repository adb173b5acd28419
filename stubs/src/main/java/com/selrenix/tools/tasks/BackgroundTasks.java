// Stand-in for the maker's tool library (not available): runs tasks on background threads, on the event thread,
// or at once with their failures logged, and logs lazily built messages. The TaskRunner, Tasks, AsyncRunner,
// ThreadUtil and concurrent.BackgroundTasks of the other parts are the same under other names.
package com.selrenix.tools.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class BackgroundTasks {

	private static final Logger LOG = Logger.getLogger("com.selrenix.tools.tasks");
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "background task");
		thread.setDaemon(true);
		return thread;
	});

	/** Runs task on a background thread; what it throws is logged. */
	public static void runInBackground(Runnable task) {
		EXECUTOR.execute(() -> runDetached(task));
	}

	public static void runAsync(Runnable task) {
		runInBackground(task);
	}

	public static void execute(Runnable task) {
		runInBackground(task);
	}

	public static void runTask(Runnable task) {
		runInBackground(task);
	}

	public static void runLater(Runnable task) {
		runInBackground(task);
	}

	/** Runs task at once on this thread; what it throws is logged, not passed on to the caller. */
	public static void runDetached(Runnable task) {
		try {
			task.run();
		} catch (Throwable t) {
			LOG.log(Level.SEVERE, "task failed", t);
		}
	}

	/** Runs task on the event dispatch thread, after the events already queued. */
	public static void runOnEdt(Runnable task) {
		SwingUtilities.invokeLater(() -> runDetached(task));
	}

	/** Logs the message at debug level; it is built only when that level is logged. */
	public static void debug(Supplier<String> message, Throwable thrown) {
		LOG.log(Level.FINE, thrown, message);
	}

	public static void logLazy(Supplier<String> message, Throwable thrown) {
		debug(message, thrown);
	}
}
