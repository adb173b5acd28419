// Stand-in for the maker's tool library (not available): runs a task once after a delay, on a background thread.
package com.selrenix.tools.timer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.selrenix.tools.tasks.BackgroundTasks;

public class Scheduler {

	public static void schedule(long delayMillis, Runnable task) {
		CompletableFuture.delayedExecutor(delayMillis, TimeUnit.MILLISECONDS).execute(() -> BackgroundTasks.runDetached(task));
	}
}
