package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ConnectionMonitor;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Sends requests one at a time, keeping failed ones in a deque, and resumes sending when the
 * monitor reports a connection.
 */
public class RequestQueue implements ClientEventSource {
    ServerApi serverApi;
    private LinkedBlockingDeque<PendingRequest> pendingRequests;
    private PendingRequest currentRequest;

    public RequestQueue(ServerApi serverApi) {
        this.serverApi = serverApi;
        // Registering with the monitor lets onConnectionChanged restart sending once the
        // connection returns.
        this.serverApi.getMonitor().addListener(this);
        pendingRequests = new LinkedBlockingDeque<>();
    }

    public void send(final PendingRequest request) {

        currentRequest = request;
        request.execute(new ResultCallback2<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean, Exception e) {
                // A callback may only arrive for the request currently in flight; anything else
                // throws.
                if (request != currentRequest) {
                    throw new UnsupportedOperationException("Das sollte nciht passieren");
                }

                // Only failed results carrying a DataException with code 6001 or 6002 put the
                // request back; every other outcome ends it.
                if (!aBoolean && (null != e) && (e instanceof DataException)) {
                    DataException dataException = (DataException) e;
                    if ((dataException.code == 6001) || (dataException.code == 6002)) {
                        // Wenn es nur einen Fehler wegen fehlender Verbindung gab, wird die Anfrage wieder eingereiht
                        // und bei bestehender Verbindung erneut gesendet

                        if (currentRequest != null) {
                            // addLast together with pollLast means this request is the next one
                            // sent.
                            pendingRequests.addLast(currentRequest);
                            currentRequest = null;
                        }
                        if (serverApi.getMonitor().isConnected()) {
                            sendNextRequest();
                        }
                        return;
                    }
                }
                // Any other result ends the request, so the next pending one can be sent.
                currentRequest = null;
                sendNextRequest();
            }
        });
    }


    private void sendNextRequest() {
        // Keeps at most one request in flight; nothing is sent while one is pending.
        if (currentRequest != null)
            return;
        currentRequest = this.pendingRequests.pollLast();
        if (currentRequest != null) {
            currentRequest.send();
        }
    }


    @Override
    public void onConnectionChanged(ConnectionMonitor monitor, Boolean isConnected) {
        // isConnected is a Boolean, so a null value throws on unboxing.
        if (isConnected)
            sendNextRequest();
    }
}
