/*
 * Action that inserts one FuzData element into a Document. It keeps its element as produced by
 * Serializer.copy, and addTo hands the document another copy. The inverse is a DelAction built
 * from a copy of the same element, so undo removes what was added. toJson writes the "add" name,
 * the element id and the encrypted element, and parseJson reverses this by decrypting and
 * deserializing the value back into a FuzData.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.DefaultFuzData;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddAction extends Action {

    // creates one AddAction for each element in datas
    public static Collection<AddAction> fromDatas(Collection<? extends Data> datas) {
        ArrayList<AddAction> actions = new ArrayList<>();
        // Every item must be a FuzData, or the cast throws a ClassCastException; the result
        // preserves the iteration order of datas.
        for (Data data : datas) {
            actions.add(new AddAction((FuzData) data));
        }
        return actions;
    }

    public static final String addName = "add";
    public FuzData element;

    public AddAction() {
    }

    public AddAction(FuzData element) {
        // The action keeps what Serializer.copy returns, not the caller's reference.
        this.element = (FuzData) Serializer.copy((Serializable) element);
    }

    public void addTo(Document doc) {
        // The document receives a Serializer.copy of the stored element rather than the element
        // itself.
        doc.add((Data) Serializer.copy((Serializable) element));
    }

    public void removeFrom(Document doc) {
        doc.remove(element);
    }

    public DelAction toDelAction() {
        DelAction del = new DelAction();
        del.element = (FuzData) Serializer.copy((Serializable) element);
        return del;
    }

    public JSONObject toJson(KeyInterface argDocKey, boolean deep, boolean onlyElementsforServer) throws DataException {
        try {
            JSONObject implementJSON = super.toJson(argDocKey, deep, onlyElementsforServer);
            implementJSON.put(Action.actionName, addName);
            // The id is written as a string through concatenation, so a null id becomes "null".
            implementJSON.put(Action.idName, element.getId() + "");
            // The value is the element encrypted with the document key by elementToJson.
            implementJSON.put(Action.valueName, elementToJson(element, argDocKey, deep));
            
            return implementJSON;
        } catch (JSONException ex) {
            throw new DataException("JSONObject for Server could not be created! Code 234861",ex);
        }
    }

    public static AddAction parseJson(JSONObject jsonObject, KeyInterface argDocKey) throws DataException {
        AddAction adAc = new AddAction();
        // Without a "value" key the action is returned with a null element.
        if (jsonObject.has(Action.valueName)) {
            try {
                Object u = null;
                JSONObject jsonElement = jsonObject.getJSONObject(Action.valueName);
                // The JSON is decrypted and then deserialized; if the result is not a FuzData, the
                // plain JSON is read as a DefaultFuzData instead.
                u = FuzData.decryptClassData(jsonElement, argDocKey, 0);
                u = Serializer.deserialize(u, 0);
                if (u instanceof FuzData) {
                    adAc.element = (FuzData) u;
                } else {
                    adAc.element = (FuzData) Serializer.fromJson(jsonElement, com.selrenix.rest.data.DefaultFuzData.class.getName());
                }
            } catch (JSONException ex) {
                throw new JsonDataException(ex);
            }
        }
        return adAc;
    }

    public String toString() {
        return "AddAction{" + "element=" + element + '}';
    }

    @Override
    public Action inverse() {
        // Undoing an add is a delete of a copy of the same element.
        return this.toDelAction();
    }
    
}
