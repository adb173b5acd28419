/*
 * Records millisecond timestamps for one request, with client marks stored as offsets from
 * construction time and server timestamps copied from a response's "_requestTimings" JSON object.
 * Callers mark client entry and sending, then applyResponse marks receipt and either fills the
 * server fields or keeps the exception message. The send duration and server clock offset are
 * derived from these fields, so they only make sense after those calls.
 */
package com.selrenix.rest.SClient.progress;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.selrenix.rest.SClient.block.SResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTimings {

    public RequestTimings() {
        this.startTime = System.currentTimeMillis();
        this.sent = false;
        this.received = false;
        this.hasResponse = false;
    }
    
    /**
     * Absolute epoch milliseconds; every client mark below is relative to it.
     */
    long startTime;
    long clientIn;
    long clientSent;
    long clientReceived;
    long serverIn;
    long serverAfterPerformPhase1;
    long serverAfterPerformPhase2;
    long serverBeforeEncrypt;
    long serverAfterDecrypt;
    long serverOut;
    boolean sent;
    boolean received;

    boolean hasResponse;

    public void markClientIn() {
        this.clientIn = System.currentTimeMillis() - this.startTime;
    }
    
    public long getStartTime() {
        return startTime;
    }

    public void markClientSent() {
        this.clientSent = System.currentTimeMillis() - this.startTime;
        this.sent = true;
    }

    public void markClientReceived() {
        this.clientReceived = System.currentTimeMillis() - this.startTime;
        this.received = true;
    }

    int attempt;

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    int requestId;

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * A mark that was never set stays 0, so clientIn 5 with no send gives -5, reported as -1; a
     * zero duration also returns -1.
     */
    public long getClientSendTime() {
        if (clientSent - clientIn > 0) {
            return clientSent - clientIn;
        }
        return -1;
    }

    public long getServerOut() {
        return serverOut;
    }

    /**
     * Needs markClientSent to have run at least 1 ms after construction and rejects send durations
     * over 1000 ms. Example: startTime 1000000, clientIn 10, clientSent 50, serverIn 1000100,
     * serverOut 30 gives 1000100 + 10 - 1000030 = 80.
     */
    public long calculateServerOffset() throws ProgressException {
        if (!(serverIn >= 0 && serverOut >= 0 && clientSent > 0 && clientIn >= 0 && startTime > 0)) {
            throw new ProgressException("Cant Calculate");
        }
        long estimatedServerDuration = clientSent - clientIn;
        if (estimatedServerDuration > 1000) {
            throw new ProgressException("Cant Calculate, ServerDuration to Long");
        }
        // Takes the midpoint of the client send window as the moment the server got the request.
        long clientNearTimeReceivedAtServer = startTime + clientIn + estimatedServerDuration / 2;
        return serverIn + serverOut / 3 - clientNearTimeReceivedAtServer;
    }

    public void applyResponse(SResponse response, Exception e) {
        // Receipt is marked whether or not a response arrived.
        this.markClientReceived();

        if (response != null) {
            this.hasResponse = true;
            try {
                // Keys that are absent leave their fields at 0.
                if (response.getJson().has("_requestTimings")) {
                    JSONObject timings = response.getJson().getJSONObject("_requestTimings");
                    if (timings.has("ServerIn")) {
                        this.serverIn = timings.getLong("ServerIn");
                    }

                    if (timings.has("ServerAfterDecrypt")) {
                        this.serverAfterDecrypt = timings.getLong("ServerAfterDecrypt");
                    }

                    if (timings.has("ServerAfterPerformPhase1")) {
                        this.serverAfterPerformPhase1 = timings.getLong("ServerAfterPerformPhase1");
                    }

                    if (timings.has("ServerAfterPerformPhase2")) {
                        this.serverAfterPerformPhase2 = timings.getLong("ServerAfterPerformPhase2");
                    }

                    if (timings.has("ServerBeforeEncrypt")) {
                        this.serverBeforeEncrypt = timings.getLong("ServerBeforeEncrypt");
                    }

                    if (timings.has("ServerOut")) {
                        this.serverOut = timings.getLong("ServerOut");
                    }
                }
            } catch (JSONException ex) {
                // Fields parsed before the failing key keep their values.
                Logger.getLogger(RequestTimings.class.getName()).log(Level.INFO, null, ex);
            }
        } else if (e != null) {
            // Kept only when there is no response, so an exception passed with a response is
            // ignored.
            errorMessage = e.getMessage();
        }
    }
    String errorMessage;
}
