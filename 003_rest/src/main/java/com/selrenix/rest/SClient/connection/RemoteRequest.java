/*
 * Timestamped request for a path; it takes a JSON response with its timestamp and reports being
 * out of sync.
 */
package com.selrenix.rest.SClient.connection;

import org.json.JSONObject;

public interface RemoteRequest {

    public long getTime();

    public void setTime(Long t);
    public void onResponse(JSONObject response, Long timestamp);
    public boolean isOutOfSync();
    public String getPath();

}
