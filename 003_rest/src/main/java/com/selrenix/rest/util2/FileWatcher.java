/*
 * Polls a set of files for changes with a single Timer. watch adds one FileWatchTask per absolute
 * path and starts the timer on first use. Each tick snapshots the registered tasks and runs them
 * on the timer thread, where a change calls the listener. unwatch removes a path and stops the
 * timer when none remain, and a later watch starts a new one.
 */
package com.selrenix.rest.util2;

import com.selrenix.rest.SClient.connection.Clearable;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FileWatcher implements Clearable {
    private Timer timer;
    private HashMap<String,FileWatchTask> tasks = new HashMap<String,FileWatchTask>();
 
    public synchronized void watch(final File f,final FileChangeListener ch){
        // A second watch of the same absolute path keeps the first listener.
        if(!tasks.containsKey(f.getAbsolutePath())){
            tasks.put(f.getAbsolutePath(),new FileWatchTask(f){
                @Override
                protected void onChanged(File file) {
                    ch.onFileChanged(f);
                }
            });
        }
        // one timer polls all watched files every second
        if (this.timer == null) {
            this.timer = new Timer();
            // The first poll runs at once, then every 1000 ms.
            this.timer.schedule(createTask(), new Date(), 1000);
        }
    }
    
    public synchronized void unwatch(File f){
        if(tasks.containsKey(f.getAbsolutePath())){
            tasks.remove(f.getAbsolutePath());
        }
        if(tasks.isEmpty() && this.timer != null){
            this.timer.cancel();
            this.timer = null;
        }
    }
    
    private TimerTask createTask() {
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                final FileWatchTask[] snapshot;
                synchronized (FileWatcher.this) {
                    // Copies the tasks under the lock and runs them after releasing it, so watch
                    // and unwatch calls made during a poll neither block nor disturb the
                    // iteration.
                    snapshot = tasks.values().toArray(new FileWatchTask[0]);
                }
                for(FileWatchTask w : snapshot){
                    w.run();
                }
            }
        };
        return tt;
    }

    @Override
    public boolean clear() {
        // Cancels the timer if one exists.
        if(this.timer != null){
            this.timer.cancel();
        }
        return true;
    }

}
