/*
 * Action that adds one FuzData element to a Document as it is, with no SerialHelper pass, and
 * reverts this by removing it. It can be read from JSON, where the element sits under value.value
 * and is read as an SCollValue. toJSON always throws, so this action is never written out.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.SClient.Adapter.SCollValue;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.Document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dieser Auftrag fügt ein Unterdokument in ein Dokument ein.
 */
public class CollectionAddAction extends Action {

	public static final String addName = "createcollection";
	public FuzData element;

	public CollectionAddAction() {
	}

	public CollectionAddAction(FuzData element) {
		this.element = element;
	}

	@Override
	public void addToDocument(Document doc) {
		doc.add(element);
	}

	@Override
	public void removeFromDocument(Document doc) {
		doc.remove(element);
	}

	public DelAction toDelAction() {
		DelAction del = new DelAction();
		// The DelAction shares the same element reference instead of a serialized one.
		del.element = this.element;
		return del;
	}

	@Override
	public JSONObject toJSON(KeyInterface key, boolean encrypt, boolean encryptMS) {
		throw new UnsupportedOperationException("JSONObject for Server could not be created! Code 234861");
	}

	public static CollectionAddAction fromJSON(JSONObject json, KeyInterface key) {
		try {
				CollectionAddAction addaction = new CollectionAddAction();
				JSONObject value = json.getJSONObject("value");

				Object obj = SerialHelper.deserialize(value.getJSONObject("value"), SCollValue.class.getName());
				addaction.element = (FuzData) obj;
				return addaction;
		} catch (JSONException ex) {
			// JSON errors surface as UnsupportedOperationException, not as JsonDataException like
			// in AddAction.fromJSON.
			throw new UnsupportedOperationException("Error during unserialization of action. (JSONException). Code 1238127");
		}
	}

	@Override
	public Action getInverseAction() {
		return toDelAction();
	}
}
