/*
 * Wraps one FuzData element as a collection-creation action: applying it adds the element to the
 * document, undoing removes it, and inverse returns a DelAction holding the same element. It can
 * be read from JSON, where the element is nested under "value"."value" and deserialized as
 * SCollValue, but it cannot be written, since toJson always throws.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.SClient.Adapter.SCollValue;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Document;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAddAction extends Action {

    public static final String addName = "createcollection";
    public FuzData element;

    public CollectionAddAction() {
    }

    public CollectionAddAction(FuzData element) {
        this.element = element;
    }

    @Override
    public void addTo(Document doc) {
        doc.add(element);
    }

    @Override
    public void removeFrom(Document doc) {
        doc.remove(element);
    }

    /**
     * The DelAction shares this action's element reference rather than a copy.
     */
    public DelAction toDelAction() {
        DelAction delAction = new DelAction();
        delAction.element = element;
        return delAction;
    }

    @Override
    public JSONObject toJson(KeyInterface argDocKey, boolean deep, boolean onlyElementsforServer) {
        throw new UnsupportedOperationException("JSONObject for Server could not be created! Code 234861");
    }

    public static CollectionAddAction fromJSON(JSONObject jsonObject, KeyInterface argDocKey) {
        try {
            CollectionAddAction result = new CollectionAddAction();
            // The JSON must hold the element under two nested "value" objects; a JSONException
            // becomes an UnsupportedOperationException that does not keep the cause.
            result.element = (FuzData) Serializer.deserialize(jsonObject.getJSONObject("value").getJSONObject("value"), SCollValue.class.getName());
            return result;
        } catch (JSONException ex) {
            throw new UnsupportedOperationException("Error during unserialization of action. (JSONException). Code 1238127");
        }
    }

    @Override
    public Action inverse() {
        return toDelAction();
    }
}
