/*
 * Runs the same check on both executors of the online client, ActionExecutor and
 * IdleAwareExecutor, each built on an unbounded LinkedBlockingQueue. A first task keeps the worker
 * busy while a ServerAction waits in the queue behind it. When shutdownNow returns, the queued
 * action's listener must already have heard exactly one non-null ClientException.
 */
package com.selrenix.rest.SClient.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

/** What the actions still queued hear when the executors of the online client stop at once. */
public class ActionExecutorTest {

    @Test
    public void shutdownNowTellsTheQueuedActions() throws Exception {
        assertQueuedActionHearsTheShutdown(new ActionExecutor(new LinkedBlockingQueue<>()));
        assertQueuedActionHearsTheShutdown(new IdleAwareExecutor(new LinkedBlockingQueue<>()));
    }

    private static void assertQueuedActionHearsTheShutdown(ThreadPoolExecutor executor) throws Exception {
        // The latch makes sure the sleeping task is already running, so the action submitted next
        // stays in the queue instead of taking the worker.
        CountDownLatch running = new CountDownLatch(1);
        executor.submit(() -> {
            running.countDown();
            try {
                // The 60 s sleep holds the worker; shutdownNow interrupts it, so the test does not
                // wait that long.
                Thread.sleep(60000);
            } catch (InterruptedException ex) {
                // shutdownNow interrupts the running task
            }
        });
        running.await();
        List<ClientException> errors = new ArrayList<>();
        ServerAction queued = new ServerAction("get", "collection", null, "collection", "users/7/userData");
        // The cast selects the ResponseListener overload of addResponseListener for the lambda.
        queued.addResponseListener((ResponseListener) (response, error) -> errors.add(error));
        executor.submit(queued);
        executor.shutdownNow();
        // Checked straight after shutdownNow without any wait, so the listener must have been told
        // during that call.
        assertEquals(1, errors.size());
        assertNotNull(errors.get(0));
    }
}
