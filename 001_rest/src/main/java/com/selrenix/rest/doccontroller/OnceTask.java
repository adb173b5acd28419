package com.selrenix.rest.doccontroller;

import java.util.concurrent.atomic.AtomicBoolean;

public class OnceTask {

    final int limit;
    final Runnable task;
    /**
     * Set in a finally block, so a task that throws still counts as run. limit is only stored
     * here.
     */
    AtomicBoolean done = new AtomicBoolean(false);

    public OnceTask(final Runnable task, int limit) {
        super();
        this.limit = limit;
        this.task = new Runnable() {
            @Override
            public void run() {
                // mark as done once the task has run, even if it failed
                try {
                    task.run();
                } finally {
                    done.set(true);
                }
            }

        };
    }
}
