/*
 * Models deleting one FuzData element from a Document, and reversing that deletion. execute looks
 * the element up by id, keeps a copy of the live instance and removes it; undo adds that kept copy
 * back, and reverse turns it into an AddAction. The element travels as JSON under "id" and
 * "value", optionally reduced to a replacement object, and is decrypted with the key when read
 * back.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.DataIOException;
import com.selrenix.rest.data.DefaultFuzData;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class DelAction extends Action {

    public static final String delName = "delete";

    public FuzData element;

    public int elementIndexForSelection = -1;

    public DelAction(FuzData telement) {
        // A copy is stored, so later edits to the caller's object do not change what gets deleted.
        this.element = (FuzData) SerialHelper.copy((Serializable) telement);
    }

    public DelAction() {

    }

    public static ArrayList<DelAction> createActions(Collection<? extends Data> telements) {
        ArrayList<DelAction> delact = new ArrayList<>();
        for (Data td : telements) {
            // Every element must be a FuzData or the cast throws ClassCastException; an empty
            // collection gives an empty list.
            delact.add(new DelAction((FuzData) td));
        }
        return delact;
    }

    @Override
    public void execute(Document d) {
        // The lookup uses only the id, so the document's instance may differ in content from the
        // stored element.
        FuzData telem = (FuzData) d.getElementById(element.getId());
        if (telem == null) {
            throw new IllegalArgumentException("Element to delete with type " + this.element.getClass().getName() + " and id:" + this.element.getId() + " not found in document.");
        }
        // element is replaced by a copy of the document's current instance, so undo restores
        // exactly what was removed, not what was passed to the constructor.
        this.element = (FuzData) SerialHelper.copy((Serializable) telem);
        d.remove(this.element);
    }

    @Override
    public void undo(Document d) {
        // Relies on execute having run first, so that element holds the removed state.
        d.add(this.element);
    }

    public AddAction toAddAction() {
        AddAction aa = new AddAction();
        // The AddAction gets its own copy, so executing it shares no object with this action.
        aa.element = (FuzData) SerialHelper.copy((Serializable) this.element);
        return aa;
    }

    @Override
    public Action reverse() {
        return toAddAction();
    }

    @Override
    public JSONObject toJSONObject(KeyInterface ki, boolean encrypt, boolean onlyIdAsId)
            throws DataIOException {
        try {
            JSONObject ret = super.toJSONObject(ki, encrypt, onlyIdAsId);
            ret.put("action", this.delName);
            ret.put("id", "" + element.getId());
            // With onlyIdAsId set, "value" holds FuzData.getReplacementObjectWidthId of the
            // element instead of the full element.
            if (onlyIdAsId && element != null && element instanceof FuzData) {
                ret.put("value", toJSON(FuzData.getReplacementObjectWidthId(element), ki, encrypt));
            } else {
                ret.put("value", toJSON(element, ki, encrypt));
            }
            return ret;
        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }

    }

    public static DelAction fromJSONObject(JSONObject o, KeyInterface k) throws DataIOException {
        DelAction a = new DelAction();
        if (o.has("value")) {
            try {
                JSONObject jo = o.getJSONObject("value");
                Object objectFromJSON = null;
                // The value is decrypted with the key and parsed generically first; if that does
                // not give a FuzData, the raw, undecrypted JSON is parsed as DefaultFuzData
                // instead.
                JSONObject jsonToDecypt = FuzData.decrypt(jo, k, 0);
                objectFromJSON = SerialHelper.fromJSON(jsonToDecypt, 0);
                if (objectFromJSON instanceof FuzData) {
                    a.element = (FuzData) objectFromJSON;
                } else {
                    a.element = (FuzData) SerialHelper.fromJSON((JSONObject) jo, DefaultFuzData.class.getName());
                }
            } catch (JSONException e) {
                throw new JsonDataException(e);
            }

        }
        // When there is no "value" key, the action is returned with element still null.
        return a;
    }

    @Override
    public String toString() {
        return "DelAction{" + "element=" + element + '}';
    }
}
