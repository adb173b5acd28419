/*
 * Deletes one element from a document and can restore it. addTo finds the element by uid, keeps a
 * copy of the document's current version and removes it. removeFrom adds that copy back, and the
 * inverse is an AddAction holding a copy. The JSON form carries the action name, the id and the
 * encrypted element.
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

public final class DelAction extends Action {

   public static final String delName = "delete";

   /**
    * Replaced in addTo by a copy of the document's version, so undo restores the state at deletion
    * time rather than the one given at construction.
    */
   public FuzData element;

   public int elementIndexForSelection = -1;

   public DelAction() {
   }

   public DelAction(FuzData element) {
      // The copy keeps later changes to the caller's object out of the action.
      this.element = (FuzData) Serializer.copy((Serializable) element);
   }

   public static ArrayList<DelAction> fromElements(
      Collection<? extends Data> elements) {
      ArrayList<DelAction> dels = new ArrayList<>();
      // Every element must be a FuzData; anything else fails the cast.
      for (Data d : elements) {
         dels.add(new DelAction((FuzData) d));
      }
      return dels;
   }

   @Override
   public void addTo(Document doc) {
      // An unknown uid throws IllegalArgumentException and leaves doc unchanged.
      FuzData oldElement = (FuzData) doc.findById(element.getUid());
      if (oldElement == null) {
         throw new IllegalArgumentException("Element to delete with type "
            + element.getClass().getName() + " and id:" + element.getUid()
            + " not found in document.");
      } else {
         element = (FuzData) Serializer.copy((Serializable) oldElement);
         doc.remove(element);
      }
   }

   @Override
   public void removeFrom(Document doc) {
      // Restores the copy taken by addTo; if addTo never ran, element is still the constructed or
      // deserialized version.
      doc.add(element);
   }

   public AddAction getInverse() {
      AddAction addAction = new AddAction();
      // The copy keeps the AddAction independent of this action's element.
      addAction.element = (FuzData) Serializer.copy((Serializable) element);
      return addAction;
   }

   @Override
   public JSONObject toJson(KeyInterface argDocKey, boolean deep,
      boolean onlyElementsforServer) throws DataException {
      try {
         JSONObject obj = super.toJson(argDocKey, deep, onlyElementsforServer);
         obj.put("action", delName);
         obj.put("id", element.getUid() + "");

         // For server-only output a copy made by FuzData.copyOf is serialized instead of element
         // itself.
         if (onlyElementsforServer && element != null && element instanceof FuzData) {
            obj.put("value",
               elementToJson(FuzData.copyOf(element), argDocKey, deep));
         } else {
            obj.put("value", elementToJson(element, argDocKey, deep));
         }
         return obj;
      } catch (JSONException ex) {
         throw new JsonDataException(ex);
      }
   }

   /**
    * The value is decrypted with argDocKey. If it does not deserialize to FuzData, it is read as
    * DefaultFuzData instead. Throws JsonDataException on malformed JSON, and leaves element null when there is
    * no "value".
    */
   public static DelAction fromJson(JSONObject jsonObject,
      KeyInterface argDocKey) throws DataException {
      DelAction newAction = new DelAction();
      if (jsonObject.has("value")) {
         try {
            Object o = null;
            JSONObject value = jsonObject.getJSONObject("value");
            o = com.selrenix.serialization.Serializer.deserialize(FuzData.decryptClassData(
               value,
               argDocKey,
               0), 0);
            if (o instanceof FuzData) {
               newAction.element = (FuzData) o;
            } else {
               newAction.element = (FuzData) com.selrenix.serialization.Serializer.fromJson(
                  value,
                  DefaultFuzData.class.getName());
            }
         } catch (JSONException ex) {
            throw new JsonDataException(ex);
         }
      }
      return newAction;
   }

   @Override
   public String toString() {
      return "DelAction{" + "element=" + element + '}';
   }

   @Override
   public Action inverse() {
      return getInverse();
   }

}
