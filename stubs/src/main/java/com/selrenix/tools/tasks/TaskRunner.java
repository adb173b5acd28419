// Stand-in for the maker's tool library (not available): the task runner of BackgroundTasks under part 002's names.
package com.selrenix.tools.tasks;

public class TaskRunner extends BackgroundTasks {

	public static void post(Runnable task) {
		runInBackground(task);
	}
}
