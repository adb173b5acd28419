/*
 * Represents the deletion of a collection, identified only by its suid. fromJSONObject fills suid
 * from the JSON "value" string, and copy and reverse both hand back a new instance with that same
 * suid. Serialising back to JSON is refused with an exception, so this action can be read in but
 * not written out.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.serialization.data.Document;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionDelAction extends Action {

    public static final String delName = "deletecollection";

    /**
     * The only state this action has: it is the one field parsed from JSON and the one field
     * copied.
     */
    public String suid;

    public CollectionDelAction() {

    }

    @Override
    public void execute(Document d) {

    }

    @Override
    public void undo(Document d) {

    }

    public CollectionDelAction copy() {
        CollectionDelAction ret = new CollectionDelAction();
        ret.suid = this.suid;
        return ret;
    }

    @Override
    public Action reverse() {
        // Reversing gives a fresh copy with the same suid, so the reversed action targets the same
        // collection as this one.
        return copy();
    }

    @Override
    public JSONObject toJSONObject(KeyInterface ki, boolean encrypt, boolean onlyIdAsId) {
        throw new UnsupportedOperationException("JSONObject for Server could not be created! Code 234861");
    }

    public static CollectionDelAction fromJSONObject(JSONObject o, KeyInterface k) {
        try {
            CollectionDelAction a = new CollectionDelAction();
            a.suid = o.getString("value");
            return a;
        } catch (JSONException ex) {
            // A missing or non-string "value" is logged at SEVERE and rethrown as
            // UnsupportedOperationException, so callers never get a half-filled action.
            Logger.getLogger(CollectionDelAction.class.getName()).log(Level.SEVERE, null, ex);
            throw new UnsupportedOperationException("Error during unserialization of action. (JSONException). Code 1238127");
        }

    }
}
