/*
 * Polls registered files once a second on a shared Timer and reports changes to per-file
 * callbacks. watch registers a FileWatchTask keyed by absolute path and starts the timer lazily;
 * unwatch removes the task and stops the timer once no tasks are left.
 */
package com.selrenix.rest.cache;

import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.util2.FileWatchTask;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FileWatcher implements Resettable{

	private HashMap<String,FileWatchTask> jobs;

	public FileWatcher() {
		jobs = new HashMap<String,FileWatchTask>();
	}

	private Timer timer;
	public synchronized void watch(File file, final FileCallback callback){
		// A second watch on the same path keeps the first callback.
		if (!jobs.containsKey(file.getAbsolutePath())) {
			jobs.put(file.getAbsolutePath(), new FileWatchTask(file) {
				@Override
				protected void onChanged(File changedFile) {
					// the listener is told about the watched file itself
					callback.fileChanged(file);
				}
			});
		}
		
		if (timer == null){
			timer = new Timer();
			timer.schedule(createTask(), new Date(), 1000);
		}
	}
	public synchronized void unwatch(File file){
		if (jobs.containsKey(file.getAbsolutePath())){
			jobs.remove(file.getAbsolutePath());
		}
		
		if (jobs.isEmpty() && timer != null){
			timer.cancel();
			// Cleared so the next watch builds a new Timer, since a cancelled one cannot be
			// scheduled again.
			timer = null;
		}
	}
	
	private TimerTask createTask(){
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				final FileWatchTask[] snapshot;
				synchronized (FileWatcher.this) {
					// Copied under the lock and run outside it, so watch and unwatch are not
					// blocked by slow checks.
					snapshot = jobs.values().toArray(new FileWatchTask[0]);
				}
				for (final FileWatchTask job : snapshot) {
					job.run();
				}
			}
		};
		return timerTask;
	}

	@Override
	public boolean reset() {
		if (timer != null){
			timer.cancel();
		}
		return true;
	}
}
