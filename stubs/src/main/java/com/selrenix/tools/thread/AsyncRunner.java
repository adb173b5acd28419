// Stand-in for the maker's tool library (not available): the task runner of tools.tasks.BackgroundTasks under part 002's names.
package com.selrenix.tools.thread;

public class AsyncRunner extends com.selrenix.tools.tasks.BackgroundTasks {

	public static void run(Runnable task) {
		runInBackground(task);
	}
}
