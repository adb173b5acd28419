/*
 * Records the timing points of one request. The constructor stores an absolute wall-clock start,
 * and markSent, markReceived and markFinished store milliseconds elapsed since that start.
 * applyResponse marks the finish, then copies the server-side timestamps from the response's
 * _requestTimings JSON object, or keeps the exception message when there is no response.
 * getServerDuration and getClockOffset derive their values from these fields, so they are only
 * meaningful after markSent, markReceived and applyResponse have run.
 */
package com.selrenix.rest.SClient.timing;

import com.selrenix.rest.SClient.Actions.ServerResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTimings {

    /**
     * Absolute epoch milliseconds; sentAt, receivedAt and finishedAt are offsets from it, while
     * the server fields hold whatever numbers the server sent.
     */
    long startTime;
    long sentAt;
    long serverIn;
    long serverAfterDecrypt;
    long serverAfterPhase1;
    long serverAfterPhase2;
    long serverBeforeEncrypt;
    long serverOut;
    long receivedAt;
    long finishedAt;

    boolean hasReceived = false;
    boolean hasFinished = false;
    boolean hasResponse = false;
    String errorMessage;

    int threadId;
    int sequence;

    public RequestTimings() {
        startTime = System.currentTimeMillis();
    }

    public void markSent() {
        sentAt = System.currentTimeMillis() - startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void markReceived() {
        receivedAt = System.currentTimeMillis() - startTime;
        hasReceived = true;
    }

    public void markFinished() {
        finishedAt = System.currentTimeMillis() - startTime;
        hasFinished = true;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getServerDuration() {
        // Example: sent at 40 and received at 160 gives 120. If markReceived was never called,
        // receivedAt is 0, the difference is not positive, and the method returns -1.
        if (receivedAt - sentAt > 0) {
            return receivedAt - sentAt;
        }
        return -1;
    }

    public long getServerOut() {
        return serverOut;
    }

    /**
     * Estimates the offset between server clock and local clock, assuming the
     * request was handled in the middle of the round trip.
     */
    public long getClockOffset() throws TimingException {
        // The server fields default to 0 and pass the >= 0 checks. receivedAt and startTime must
        // be positive, so markReceived must have run.
        if (serverIn >= 0 && serverOut >= 0 && receivedAt > 0 && sentAt >= 0 && startTime > 0) {

            long Serverduration = receivedAt - sentAt;

            // Round trips longer than 1000 ms are rejected instead of producing an estimate.
            if (Serverduration > 1000) {
                throw new TimingException("Cant Calculate, ServerDuration to Long");
            }

            // Turns the midpoint of the round trip into absolute local time. Example: startTime
            // 1_000_000, sentAt 40 and receivedAt 240 give a duration of 200 and an expected time
            // of 1_000_140.
            long expectedServerTime = startTime + sentAt + (Serverduration / 2);

            long realServerTime = serverIn + (serverOut / 3);

            return realServerTime - expectedServerTime;
        }

        throw new TimingException("Cant Calculate");
    }

    public void applyResponse(ServerResponse r, Exception e) {
        // The finish is marked first, whatever the outcome.
        markFinished();

        if (r != null) {
            hasResponse = true;
            try {
                // Keys that are missing leave their fields at previous values, which is 0 if they
                // were never set.
                if (r.getJson().has("_requestTimings")) {
                    JSONObject rTimings = r.getJson().getJSONObject("_requestTimings");

                    if (rTimings.has("ServerIn")) serverIn = rTimings.getLong("ServerIn");
                    if (rTimings.has("ServerAfterDecrypt")) serverAfterDecrypt = rTimings.getLong("ServerAfterDecrypt");
                    if (rTimings.has("ServerAfterPerformPhase1")) serverAfterPhase1 = rTimings.getLong("ServerAfterPerformPhase1");
                    if (rTimings.has("ServerAfterPerformPhase2")) serverAfterPhase2 = rTimings.getLong("ServerAfterPerformPhase2");
                    if (rTimings.has("ServerBeforeEncrypt")) serverBeforeEncrypt = rTimings.getLong("ServerBeforeEncrypt");
                    if (rTimings.has("ServerOut")) serverOut = rTimings.getLong("ServerOut");
                }
            } catch (JSONException ex1) {
                // Fields parsed before the failing key keep their new values; the error is only
                // logged.
                Logger.getLogger(RequestTimings.class.getName()).log(Level.INFO, null, ex1);
            }

        } else if (e != null) {
            errorMessage = e.getMessage();
        }
    }
}
