/*
 * Changes one public field of document items through the managed document's action queue instead
 * of editing the items in place. Each method copies the item, sets the field on the copy by
 * reflection, and submits a BlockAction so the change is recorded as an update. Reflection errors
 * are rethrown as SerializeException. setFieldOrImage also handles image fields: it creates or
 * replaces a DataImage, and it deletes a referenced object when a field is cleared.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.DeepCopier;
import com.selrenix.serialization.SerializeException;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Serializable;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FieldSetter {

   public static void setField(ManagedDoc mdoc, FuzData item, String fieldName,
          Object value, ActionDescr actionDescr) {
      try {
         FuzData item_dup = (FuzData) Serializer.copy((Serializable) item);
         // getField finds only public fields, including inherited ones, so a private or protected
         // field gives NoSuchFieldException.
         Field field = item_dup.getClass().getField(fieldName);
         // A value of the wrong type raises IllegalArgumentException, which is rethrown as
         // SerializeException before anything is submitted.
         field.set(item_dup, value);
         BlockAction ba = BlockAction.fromUpdate(item_dup, actionDescr);
         mdoc.submitAction(ba);
      } catch (NoSuchFieldException ex) {
         throw new SerializeException("Could not find field with name " + fieldName + ".", ex);
      } catch (SecurityException ex) {
         throw new SerializeException("Could not set field.", ex);
      } catch (IllegalArgumentException ex) {
         throw new SerializeException("Could not set field.", ex);
      } catch (IllegalAccessException ex) {
         throw new SerializeException("Could not set field.", ex);
      }
   }

   public static void setFields(ManagedDoc mdoc,
          Collection<? extends FuzData> items, String fieldName, Object value,
          ActionDescr actionDescr) {
      // An empty collection is refused before any copy is made.
      if (items.isEmpty()) {
         throw new IllegalArgumentException("items is empty!");
      }
      try {
         // copy all provided items and set the field on each copy
         DeepCopier dm = new DeepCopier();
         for (FuzData item : items) {
            FuzData item_dup = (FuzData) dm.copy(item);
            Field field = item_dup.getClass().getField(fieldName);
            field.set(item_dup, value);
         }
         // one block action for all copied items
         BlockAction ba = new BlockAction(actionDescr, dm);
         mdoc.submitAction(ba);
      } catch (NoSuchFieldException ex) {
         throw new SerializeException("Could not find field with name "
                 + fieldName + ".", ex);
      } catch (SecurityException ex) {
         throw new SerializeException("Could not set field:" + fieldName, ex);
      } catch (IllegalArgumentException ex) {
         throw new SerializeException("Could not set field:" + fieldName, ex);
      } catch (IllegalAccessException ex) {
         throw new SerializeException("Could not set field:" + fieldName, ex);
      }

   }

   public static void setFieldOrImage(ManagedDoc mdoc, FuzData item,
      String fieldName, Object value, ActionDescr actionDescr) {
      try {
         FuzData item_dup = (FuzData) Serializer.copy((Serializable) item);
         Field field = item_dup.getClass().getField(fieldName);
         // Only a field declared exactly as DataImage together with a BufferedImage value takes
         // this path; any other combination is set as an ordinary field.
         if (DataImage.class.equals(field.getType())
                    && value instanceof BufferedImage) {
            Data datai = (Data) field.get(item_dup);
            DataImage di;
            if (datai != null) {
               // The image is taken from the document by uid rather than from the item, and only
               // the image gets an update; the item keeps pointing to the same image.
               di = (DataImage) Serializer.copy((Serializable) (DataImage) mdoc.getDocument().findById(datai.getUid()));
               if (mdoc.getDoc().contains(di) == false) {
                  System.out.println("so nicht");
               }
               di.setImage((BufferedImage) value);
               mdoc.submitAction(BlockAction.fromUpdate(di, actionDescr));
            } else {
               // no image yet: create one and link it to the item
               di = new DataImage((BufferedImage) value);
               field.set(item_dup, di);
               BlockAction ba = new BlockAction(actionDescr);
               // The new image is added before the item update that links to it, both in one
               // block.
               ba.addAction(new AddAction(di));
               ba.addAction(new UpdateAction(item_dup));
               mdoc.submitAction(ba);
            }
            try {
               // Runs after the submit on both image paths; a rollback is only logged.
               di.saveToManagedDoc(mdoc);
            } catch (DocRollbackException ex) {
               Logger.getLogger(FieldSetter.class.getName()).log(Level.SEVERE, null, ex);
            }
         } else {
            field.set(item_dup, value);
            BlockAction ba = BlockAction.fromUpdate(item_dup, actionDescr);
            if (value == null) {
               try {
                  // Reads the old value from the original item, because the copy already holds
                  // null, and the previous object is deleted in the same block. A non-FuzData
                  // value fails the cast and is logged, and the update is still submitted.
                  FuzData datai = (FuzData) field.get(item);
                  if (datai != null) {
                     ba.addAction(new DelAction(datai));
                  }
               } catch (Throwable ex) {
                  Logger.getLogger(FieldSetter.class.getName()).log(Level.SEVERE, null, ex);
               }

            }
            mdoc.submitAction(ba);
         }
      } catch (NoSuchFieldException ex) {
         throw new SerializeException("Could not find field with name " + fieldName + ".", ex);
      } catch (SecurityException ex) {
         throw new SerializeException("Could not set field.", ex);
      } catch (IllegalArgumentException ex) {
         throw new SerializeException("Could not set field.", ex);
      } catch (IllegalAccessException ex) {
         throw new SerializeException("Could not set field.", ex);
      }
   }

}
