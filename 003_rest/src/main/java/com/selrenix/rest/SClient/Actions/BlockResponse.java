/*
 * Wraps the server's reply to a block action and splits its blockResponse array into one
 * ServerResponse per entry, each sharing this response's connection.
 */
package com.selrenix.rest.SClient.Actions;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockResponse extends ServerResponse {

    ArrayList<ServerResponse> responses;

    public BlockResponse(ServerAction action, JSONObject ob) throws JSONException {
        super(action, ob);

    }

    /**
     * Returns null when there is no JSON or when the array is missing, since getJSONArray then
     * throws. Otherwise it returns the new list in array order. For example, an array of three
     * objects yields three responses. If the second entry is a string, only the first is added
     * before the exception, and null is returned.
     */
    public ArrayList<ServerResponse> parseValue() {

        if (super.getJson() != null) {
            try {
                JSONObject res = super.getJson();
                if (res.getJSONArray("blockResponse") == null) {
                    return null;
                }

                // Each call replaces the list; every array element is a JSON object wrapped in a
                // ServerResponse, anything else throws JSONException, which is caught below.
                this.responses = new ArrayList();
                JSONArray arr = res.getJSONArray("blockResponse");
                int l = arr.length();
                for (int i = 0; i < l; i++) {
                    this.responses.add(new ServerResponse(connection, arr.getJSONObject(i)));
                }

                return responses;

            } catch (JSONException ex) {
                Logger.getLogger(BlockResponse.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
        return null;
    }
}
