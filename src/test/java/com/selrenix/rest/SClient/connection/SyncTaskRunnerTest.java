/*
 * Checks that SyncTaskRunner.awaitResult hands back a value that another thread sets on an
 * AwaitableResult. The runner's onError and start are left empty. The 10 second test timeout fails
 * the test if the wait never ends.
 */
package com.selrenix.rest.SClient.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Waiting for a result that another thread sets. */
public class SyncTaskRunnerTest {

    @Test(timeout = 10000)
    public void awaitResultReturnsTheValueSetByAnotherThread() {
        SyncTaskRunner runner = new SyncTaskRunner() {
            @Override
            public void onError(String text, Exception error) {
            }

            @Override
            public void start() {
            }
        };
        AwaitableResult<String> result = new AwaitableResult<>();
        // The thread is started before awaitResult is called, so the value may already be set when
        // the wait begins.
        new Thread(() -> result.setValue("geladen")).start();
        Object value = runner.awaitResult("load", result);
        assertEquals("geladen", value);
    }
}
