/*
 * Runs requests against an SClientApi one by one, holding those that fail with ClientException
 * code 6001 or 6002 until the connection allows them again. sendRequest wraps the caller's
 * callback, marks the request current and executes it. The wrapper either parks the request or
 * forwards the result and calls dispatchNext, which also runs when a connection state change
 * reports success.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.StateListener;

import java.util.concurrent.LinkedBlockingDeque;

public class RequestQueue implements StateListener {
    /**
     *
     * Nimmt requests an und verwaltet den Loginprozess
     */

    private LinkedBlockingDeque<QueuedRequest> queue;
    SClientApi client;
    /**
     * The request whose result is awaited; null when nothing is in flight, which lets dispatchNext
     * start another.
     */
    private QueuedRequest current;


    public RequestQueue(SClientApi client) {
        this.client = client;
        this.client.getConnectionState().addListener(this);
        this.queue = new LinkedBlockingDeque<QueuedRequest>();
    }

    public void sendRequest(final QueuedRequest tQueuedRequest) {
        // Marks the request as in flight, wraps its callback and starts it.
        current = tQueuedRequest;
        // The caller's callback is kept before replacement so the final result still reaches it.
        final ResultCallback callback = tQueuedRequest.callback;
        tQueuedRequest.setCallback(new ResultCallback<Object, Exception>() {

            public void handleResult(Boolean aBoolean, Exception e) {
                // Results are accepted only from the request currently in flight; any other result
                // throws.
                if (tQueuedRequest!=current){
                    throw new UnsupportedOperationException("Das sollte nciht passieren");
                }
                if (!aBoolean) {
                    if (e != null) {
                        if (e instanceof ClientException) {
                            ClientException s = (ClientException) e;
                            // Only these two codes park the request; the caller's callback is not
                            // told about the failure.
                            if (s.errorCode==6001||s.errorCode==6002) {
                                if (current!=null) {
                                    // addLast combined with pollLast makes the queue last-in
                                    // first-out: if A then B are parked, B runs first.
                                    queue.addLast(current);
                                    current=null;
                                }
                                // If nothing else is queued, the request just parked is polled and
                                // retried at once.
                                if (client.getConnectionState().isOnline()){//Nochmal überprüfen ob inzwischen nicht mehr eingelogt wurde
                                    dispatchNext();
                                }
                                return;// Anfrage wird einplaniert und später ausgeführt
                            }
                        }
                    }
                }
                // Any other result ends the request, so the next queued one can run.
                current = null;
                callback.onResult(aBoolean, e);
                dispatchNext();
            }

            @Override
            public void onResult(Object o, Exception e) {
                // The result must be a Boolean; null fails at the !aBoolean unboxing.
                handleResult((Boolean) o, e);
            }

        });
        tQueuedRequest.execute();
    }

    private void dispatchNext() {
        // Does nothing while a request is in flight.
        if (current!=null) return;
        current = queue.pollLast();
        if (current!=null) current.execute();
    }

    @Override
    public void onStateChanged(ConnectionState request, Boolean requestSuccessful) {
        // Only a successful state change resumes parked requests.
        if (requestSuccessful){
            dispatchNext();
        }
    }
}
