/*
 * Changes one public field of document data through reflection and submits the change to a
 * ManagedDoc as a BlockAction instead of editing the given objects directly. Each method writes to
 * a copy or to a tracked object, so the change reaches the document only through submitAction.
 * setValue adds handling for image fields and for clearing a child reference. Reflection failures
 * are rethrown as SerialException.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.ChangeSet;
import com.selrenix.serialization.SerialException;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Serializable;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FieldActions {

    /**
     * getField finds only public fields, inherited ones included, so a private or missing field
     * ends in SerialException. The copy of src is changed and submitted as a single update,
     * leaving src itself untouched by this method.
     */
    public static void setField(ManagedDoc doc, FuzData src, String fname, Object nval, ActionDescr description) {
        try {
            FuzData d = (FuzData) Serializer.copy((Serializable) src);

            Field field = d.getClass().getField(fname);
            field.set(d, nval);
            doc.submitAction(BlockAction.fromUpdate(d, description));
        } catch (NoSuchFieldException ex) {
            throw new SerialException("Could not find field with name " + fname+ ".", ex);
        } catch (SecurityException ex) {
            throw new SerialException("Could not set field.", ex);
        } catch (IllegalArgumentException ex) {
            throw new SerialException("Could not set field.", ex);
        } catch (IllegalAccessException ex) {
            throw new SerialException("Could not set field.", ex);
        }
    }

    /**
     * All items go into one BlockAction, so the document receives them as one action; an empty
     * collection is rejected before anything is submitted. A failure on any item leaves the loop
     * before submission, so no partial change is sent.
     */
    public static void setFields(ManagedDoc doc, Collection<? extends FuzData> items, String fname, Object nval, ActionDescr description) {
        if (items.isEmpty()) {
            throw new IllegalArgumentException("items is empty!");
        }
        try {

            ChangeSet actions = new ChangeSet();
            for (FuzData src : items) {
                FuzData d = (FuzData) actions.track(src);
                Field field = d.getClass().getField(fname);
                field.set(d, nval);
            }
            doc.submitAction(new BlockAction(description, actions));
        } catch (NoSuchFieldException ex) {
            throw new SerialException("Could not find field with name " + fname+ ".", ex);
        } catch (SecurityException ex) {
            throw new SerialException("Could not set field:" + fname, ex);
        } catch (IllegalArgumentException ex) {
            throw new SerialException("Could not set field:" + fname, ex);
        } catch (IllegalAccessException ex) {
            throw new SerialException("Could not set field:" + fname, ex);
        }
    }

    public static void setValue(ManagedDoc doc, FuzData src, String fieldname, Object value, ActionDescr description) {
        try {

            FuzData d = (FuzData) Serializer.copy((Serializable) src);

            Field field = d.getClass().getField(fieldname);
            // When the DataImage field already points at data, only that image element, looked up
            // in the document by the old id, is changed and submitted, and the owning item stays
            // as it is; otherwise a new DataImage is added and the item updated to reference it,
            // both in one block with the add first.
            if (DataImage.class.equals(field.getType()) && value instanceof BufferedImage) {
                DataImage image;
                Data old = (Data) field.get(d);
                if(old!=null){
                    //change the old image!
                    image = (DataImage)Serializer.copy((DataImage)doc.getDoc().findById(old.getId()));
                    if(!doc.getDoc().contains(image)) System.out.println("so nicht");
                    image.setImage((BufferedImage) value);
                    doc.submitAction(BlockAction.fromUpdate(image, description));
                }else{
                    image=new DataImage((BufferedImage) value);
                    field.set(d, image);
                    BlockAction action=new BlockAction(description);
                    action.addAction(new AddAction(image));
                    action.addAction(new UpdateAction(d));
                    doc.submitAction(action);
                }
                
                // A rollback while saving the image is logged rather than thrown, so the action
                // already submitted stays in place.
                try {
                    image.saveToManagedDoc(doc);
                } catch (DocRollbackException ex) {
                    Logger.getLogger(FieldActions.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                field.set(d, value);
                BlockAction performable = BlockAction.fromUpdate(d, description);
                // Clearing a field also deletes the child it held; the child is read from src
                // because d already holds null. The delete follows the update in the same block,
                // and any failure here is only logged, so the update is still submitted.
                if (value == null) {
                    try {
                        //remove child data
                        FuzData child = (FuzData) field.get(src);
                        if (child != null) {
                            performable.addAction(new DelAction(child));
                        }
                    } catch (Throwable thr) {
                        Logger.getLogger(FieldActions.class.getName()).log(Level.SEVERE, null, thr);
                    }
                }
                doc.submitAction(performable);
            }
        } catch (NoSuchFieldException ex) {
            throw new SerialException("Could not find field with name " + fieldname+ ".", ex);
        } catch (SecurityException ex) {
            throw new SerialException("Could not set field.", ex);
        } catch (IllegalArgumentException ex) {
            throw new SerialException("Could not set field.", ex);
        } catch (IllegalAccessException ex) {
            throw new SerialException("Could not set field.", ex);
        }
    }
}
