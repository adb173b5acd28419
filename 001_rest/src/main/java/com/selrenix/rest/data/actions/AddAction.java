/*
 * Action that inserts one FuzData sub-document into a Document and undoes this by removing it. The
 * element passes through SerialHelper.serialize when the action is built, and again when it is
 * applied or inverted. toJSON and fromJSON write and read it as an "add" object whose value holds
 * the element encrypted with a KeyInterface.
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

/**
 * Dieser Auftrag fügt ein Unterdokument in ein Dokument ein.
 */
public final class AddAction extends Action {
	public static final String addName = "add";
	public FuzData element;
	public AddAction() {
	}
	
	public AddAction(FuzData element){
		element = (FuzData) SerialHelper.serialize((Serializable) element);
		this.element = element;
	}
	
	/**
	 * Every item must be a FuzData, since each one is cast before wrapping; the result keeps the
	 * input's iteration order in an ArrayList.
	 */
	public static Collection<AddAction> fromDataCollection(Collection<? extends Data> dataCollection){
		Collection<AddAction> addActions = new ArrayList<>();
		for(Data data : dataCollection){
			addActions.add(new AddAction((FuzData)data));
		}
		return addActions;
	}
	
	@Override
	public void addToDocument(Document doc){
		doc.add((Data) SerialHelper.serialize((Serializable) element));
	}
	@Override
	public void removeFromDocument(Document doc){
		// Removes the stored element itself, not the serialized result that addToDocument passed
		// to the document.
		doc.remove(element);
	}
	
	public DelAction toDelAction(){
		DelAction delAction = new DelAction();
		delAction.element = (FuzData) SerialHelper.serialize((Serializable) element);
		return delAction;
	}

	@Override
	public JSONObject toJSON(KeyInterface key, boolean encrypt, boolean encryptMS) throws DataIOException {
		try {
			JSONObject json = super.toJSON(key, encrypt, encryptMS);
			json.put("action", addName);
			json.put("id", ""+element.getId());
			// The value is encrypted through getEncrypted with version 0; encryptMS plays no part
			// here.
			json.put("value", encryptElement(this.element, key, encrypt));
			return json;
		} catch (JSONException ex) {
			throw new DataIOException("JSONObject for Server could not be created! Code 234861", ex);
		}
	}

	public static AddAction fromJSON(JSONObject json, KeyInterface key) throws DataIOException {
		AddAction addaction = new AddAction();
		// Without a value key, the action is returned with a null element.
		if (json.has("value")){
			Object data = null;
			try {
				JSONObject sub_json = json.getJSONObject("value");
				
				data = SerialHelper.deserialize(FuzData.decrypt(sub_json, key, 0),0);
				if (data instanceof FuzData){
					addaction.element = (FuzData) data;
				} else {
					// If the decrypted data does not deserialize to a FuzData, the raw JSON is
					// read again as a DefaultFuzData instead.
					addaction.element = (FuzData) SerialHelper.deserialize(sub_json, DefaultFuzData.class.getName());
				}
			} catch (JSONException ex) {
				throw new JsonDataException(ex);
			}
		}
		return addaction;
	}

	@Override
	public String toString() {
		return "AddAction{" + "element=" + element + '}';
	}

	@Override
	public Action getInverseAction() {
		return toDelAction();
	}
}
