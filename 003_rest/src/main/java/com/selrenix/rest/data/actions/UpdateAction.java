/*
 * Replaces one element of a document with a new version and can undo that. addTo records a copy of
 * the current element as oldElement and applies a copy of newElement. removeFrom applies
 * oldElement back, and the inverse swaps the two. The JSON form carries the id, the encrypted new
 * value and, unless the output is for the server only, the old value.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.DefaultFuzData;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.rest.doccontroller.diff.ElementDiff;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateAction extends Action {

   public static final String updateName = "update";

   public FuzData newElement;
   public FuzData oldElement;
   /**
    * Marked transient, so Java serialization leaves it out.
    */
   public transient ElementDiff updateInfo;

   public UpdateAction() {

   }

   public UpdateAction(FuzData newElement) {
      // Copying keeps later edits to the caller's object out of the action.
      this.newElement = (FuzData) Serializer.copy((Serializable) newElement);
   }

   public static Collection<UpdateAction> fromElements(
      Collection<? extends Data> datas) {
      ArrayList<UpdateAction> actions = new ArrayList<>();
      for (Data d : datas) {
         // Each element must be a FuzData; anything else fails the cast.
         actions.add(new UpdateAction((FuzData) d));
      }
      return actions;
   }

   @Override
   public void addTo(Document doc) {
      // A missing uid throws IllegalArgumentException before oldElement is recorded or doc is
      // changed.
      Data d = doc.findById(newElement.getUid());
      if (d == null) {
         throw new IllegalArgumentException("element to update with class '"
            + newElement.getClass().getName()
            + "' and id '" + newElement.getUid() + "' not found in document! Code 2348071");
      }
      this.oldElement = (FuzData) Serializer.copy((Serializable) d);
      FuzData duplicate = (FuzData) Serializer.copy((Serializable) newElement);
      // Applying a copy means newElement itself is not handed to the document.
      Serializer.applyTo(duplicate, doc);
   }

   @Override
   public void removeFrom(Document doc) {
      // Without a recorded oldElement, from addTo or from "oldvalue" JSON, undo does nothing.
      if (oldElement != null) {
         FuzData duplicate = (FuzData) Serializer.copy((Serializable) oldElement);
         Serializer.applyTo(duplicate, doc);
      }
   }

   public UpdateAction getInverse() {
      UpdateAction updateAction = new UpdateAction();
      updateAction.newElement = (FuzData) Serializer.copy((Serializable) oldElement);
      // newElement becomes oldElement, so undoing the inverse reapplies this change.
      updateAction.oldElement = (FuzData) Serializer.copy((Serializable) newElement);
      return updateAction;
   }

   @Override
   public JSONObject toJson(KeyInterface argDocKey, boolean deep,
      boolean onlyElementsforServer) throws DataException {
      try {
         JSONObject obj = super.toJson(argDocKey, deep, onlyElementsforServer);
         obj.put("action", updateName);
         obj.put("id", newElement.getUid() + "");
         obj.put("value", elementToJson(newElement, argDocKey, deep));
         // Full output needs oldElement, so serialize the action after addTo or after reading it
         // with an old value.
         if (onlyElementsforServer == false) {
            obj.put("oldvalue", oldElement.encrypt(argDocKey, deep, 0));
         }
         return obj;
      } catch (JSONException ex) {
         throw new JsonDataException(ex);
      }
   }

   /**
    * Unlike DelAction, malformed "value" JSON returns null instead of throwing, and a bad
    * "oldvalue" is ignored and leaves oldElement null. A value that does not deserialize to
    * FuzData is read as DefaultFuzData.
    */
   public static UpdateAction fromJson(JSONObject jsonObject,
      KeyInterface argDocKey) throws DataException {
      UpdateAction newAction = new UpdateAction();
      if (jsonObject.has("value")) {
         try {
            Object o = null;
            JSONObject value = jsonObject.getJSONObject("value");
            o = com.selrenix.serialization.Serializer.deserialize(FuzData.decryptClassData(
               value, argDocKey, 0), 0);
            if (o instanceof FuzData) {
               newAction.newElement = (FuzData) o;
            } else {
               newAction.newElement = (FuzData) com.selrenix.serialization.Serializer.fromJson(
                  value,
                  DefaultFuzData.class.getName());
            }
         } catch (JSONException ex) {
            return null;
         }
         if (jsonObject.has("oldvalue")) {
            try {
               Object o = null;
               JSONObject value = jsonObject.getJSONObject("oldvalue");
               o = com.selrenix.serialization.Serializer.deserialize(FuzData.decryptClassData(
                  value, argDocKey, 0), 0);
               if (o instanceof FuzData) {
                  newAction.oldElement = (FuzData) o;
               } else {
                  newAction.oldElement = (FuzData) com.selrenix.serialization.Serializer.fromJson(
                     value,
                     DefaultFuzData.class.getName());
               }
            } catch (JSONException ex) {
               //assume there is no oldvalue 
            }
         }

      }
      return newAction;
   }

   @Override
   public String toString() {
      return "UpdateAction{" + "newElement=" + newElement + ", oldElement=" + oldElement + '}';
   }

   @Override
   public Action inverse() {
      return getInverse();
   }

}
