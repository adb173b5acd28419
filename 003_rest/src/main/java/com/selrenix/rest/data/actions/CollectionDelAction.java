/*
 * Holds only a collection id, suid, and its addTo and removeFrom leave the document untouched, so
 * executing or undoing it inside a BlockAction changes nothing there. fromJSON reads the id from
 * the "value" string, toJson always throws, and inverse returns a copy with the same suid rather
 * than an add.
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
    public String suid;

    @Override
    public void addTo(Document doc) {
    }

    @Override
    public void removeFrom(Document doc) {
    }

    /**
     * Copies only suid, the sole field this action carries.
     */
    public CollectionDelAction copy() {
        CollectionDelAction delAction = new CollectionDelAction();
        delAction.suid = suid;
        return delAction;
    }

    @Override
    public JSONObject toJson(KeyInterface argDocKey, boolean deep, boolean onlyElementsforServer) {
        throw new UnsupportedOperationException("JSONObject for Server could not be created! Code 234861");
    }

    public static CollectionDelAction fromJSON(JSONObject jsonObject, KeyInterface argDocKey) {
        try {
            CollectionDelAction result = new CollectionDelAction();
            result.suid = jsonObject.getString("value");
            return result;
        } catch (JSONException ex) {
            // The JSONException is logged before being replaced, because the thrown
            // UnsupportedOperationException does not keep it as a cause.
            Logger.getLogger(CollectionDelAction.class.getName()).log(Level.SEVERE, null, ex);
            throw new UnsupportedOperationException("Error during unserialization of action. (JSONException). Code 1238127");
        }
    }

    @Override
    public Action inverse() {
        return copy();
    }
}
