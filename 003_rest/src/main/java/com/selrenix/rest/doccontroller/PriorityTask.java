/*
 * Pairs a Runnable with a priority; DocController runs queued tasks lowest priority first. The
 * wrapper sets finished to true after the task returns or throws.
 */
package com.selrenix.rest.doccontroller;

import java.util.concurrent.atomic.AtomicBoolean;

public class PriorityTask {

    final int priority;
    final Runnable task;

    AtomicBoolean finished = new AtomicBoolean(false);

    public PriorityTask(final Runnable argTask, int argPriority) {
        priority = argPriority;

        task = new Runnable() {

            @Override
            public void run() {
                try {
                    argTask.run();
                } finally {
                    finished.set(true);
                }
            }
        };

    }

}
