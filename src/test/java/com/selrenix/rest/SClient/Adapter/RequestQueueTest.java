/*
 * Drives a RequestQueue whose SClientApi is a dynamic proxy that answers every call with one
 * shared ConnectionState. That state starts offline, so each test switches the connection on
 * itself with setOnline. The requests add their results to a list, and the checks cover both
 * timing and order. A request that fails as offline must stay silent until the state goes online,
 * and must then be heard with true. A request that fails for another reason must be heard at once.
 */
package com.selrenix.rest.SClient.Adapter;

import static org.junit.Assert.assertEquals;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.SClientApi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Requests sent through the queue, while the client is offline and once it is online again. */
public class RequestQueueTest {

    private final ConnectionState state = new ConnectionState(ConnectionState.STATE_OFFLINE);
    /**
     * The handler ignores the method and its arguments and always returns the same state object.
     */
    private final RequestQueue queue = new RequestQueue((SClientApi) Proxy.newProxyInstance(SClientApi.class.getClassLoader(),
            new Class<?>[] {SClientApi.class}, (proxy, method, args) -> state));
    private final List<Object> results = new ArrayList<>();

    @Test
    public void requestRunsAndItsCallerHearsTheResultAlsoAfterWaitingForTheConnection() {
        // The first execute happens while offline, so the request fails with code 6002 and nothing
        // reaches the results yet.
        queue.sendRequest(needingTheConnection(""));
        assertEquals(0, results.size());
        // Going online must rerun the held request synchronously, since the result is asserted
        // right after without waiting.
        state.setOnline();
        assertEquals(List.of("true"), results);
    }

    @Test
    public void aRequestWaitingForTheConnectionRunsAlsoWhenAnotherEndedMeanwhile() {
        QueuedRequest<ResultCallback> answered = new QueuedRequest<ResultCallback>((result, error) -> results.add("answered " + result)) {
            @Override
            public void execute() {
                // The error code here is 1101, not 6002, and this request's caller hears the
                // result at once, before the connection comes up.
                callback.onResult(false, new ClientException(3, "refused", 1101));
            }
        };
        queue.sendRequest(needingTheConnection("waiting "));
        queue.sendRequest(answered);
        state.setOnline();
        // The order shows that the refused request was heard first, and that the held one still
        // ran once the state went online.
        assertEquals(List.of("answered false", "waiting true"), results);
    }

    /** A request that fails with "offline" while the client is offline; its result is noted after the label. */
    private QueuedRequest<ResultCallback> needingTheConnection(String label) {
        return new QueuedRequest<ResultCallback>((result, error) -> results.add(label + result)) {
            @Override
            public void execute() {
                // isOnline is read at execute time, so the same request fails as offline before
                // setOnline and succeeds after it.
                callback.onResult(state.isOnline(), state.isOnline() ? null : new ClientException(3, "offline", 6002));
            }
        };
    }
}
