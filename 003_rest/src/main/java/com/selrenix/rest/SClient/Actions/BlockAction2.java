/*
 * Bundles several element requests into one ServerAction: each get or create SingleRequest taken
 * from a BlockRequest becomes a nested action, and those actions are stored as a JSON array under
 * blockMessages.
 */
package com.selrenix.rest.SClient.Actions;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockAction2 extends ServerAction {

    JSONArray blockMessages = new JSONArray();

    BlockResponse blockResponse;


    public BlockAction2(String actionType, String elementType, BlockRequest blockRequest) {
        super(actionType, elementType, null);

        try {

            ArrayList<SingleRequest> req = blockRequest.getRequests();
            for (SingleRequest r : req) {
                // Only getElement and createElement are translated; every other request kind is
                // skipped. values[0] is the element id and values[1] the collection id.
                if (r.request.equals(SingleRequest.Request.getElement)) {

                    ServerAction act = new ServerAction("get", "element", r.values[0], "collection", r.values[1]);
                    this.blockMessages.put(act);

                }
                if (r.request.equals(SingleRequest.Request.createElement)) {

                    ServerAction act = new ServerAction("create", "element", r.values[0], "collection", r.values[1]);
                    // Create requests also need values[2], which is sent as the nested action's
                    // string value.
                    act.setStringValue(r.values[2]);
                    this.blockMessages.put(act);

                }

            }
            // If this put fails, the error is only logged and the action carries no blockMessages
            // key.
            this.put("blockMessages", blockMessages);

        } catch (JSONException ex) {
            Logger.getLogger(BlockAction2.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


}
