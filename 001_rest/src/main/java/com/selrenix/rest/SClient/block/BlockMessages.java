/*
 * Turns an ElementRequest into a JSON array of get or create descriptors stored under the
 * "blockMessages" key. The constructor walks the request's operations in order; only getElement
 * and createElement kinds produce entries, and other kinds are skipped. A JSONException stops the
 * build and is logged, so the key may be absent afterwards.
 */
package com.selrenix.rest.SClient.block;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockMessages extends DocumentHandle {
    JSONArray messages = new JSONArray();
    BlockResponse response;

    public BlockMessages(String type, String ref, ElementRequest request) {
        super(type, ref, null);
        try {
            Operation op;
            for (Iterator<Operation> it = request.getItems().iterator(); it.hasNext();) {
                op = it.next();
                if (op.kind.equals(Operation.Kind.getElement)) {
                    DocumentHandle item = new DocumentHandle("get", "element",
                        op.args[0], "collection", op.args[1]);
                    messages.put(item);
                }
                if (op.kind.equals(Operation.Kind.createElement)) {
                    DocumentHandle item = new DocumentHandle("create", "element",
                        op.args[0], "collection", op.args[1]);
                    // Create entries also carry args[2] as the body, so a createElement operation
                    // needs at least three args.
                    item.setBody(op.args[2]);
                    messages.put(item);
                }
            }
            put("blockMessages", messages);

        } catch (JSONException ex) {
            Logger.getLogger(BlockMessages.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
