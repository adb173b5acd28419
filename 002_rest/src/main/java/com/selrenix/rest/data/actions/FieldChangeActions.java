/*
 * Changes a public field on document data by reflection and submits the change to a ManagedDoc as
 * a BlockAction. Each method sets the field on a copy made through Serializer or DataCollection
 * and builds the action from that copy. setFields collects changes for several items into one
 * BlockAction. setFieldOrImage also handles DataImage fields given a BufferedImage, and null
 * assignments that delete the previously referenced object. Reflection failures are rethrown as
 * SerializationException.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.DataCollection;
import com.selrenix.serialization.SerializationException;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FieldChangeActions {

	public static void setField(final ManagedDoc doc, final FuzData newData, final String fieldName, final Object fieldValue, final ActionDescr desc) {
		try {
			final FuzData newDataCopy = (FuzData) Serializer.copy(newData);
			// getField only finds public fields, including inherited ones, so a non-public name
			// ends in NoSuchFieldException.
			final Field field = newDataCopy.getClass().getField(fieldName);
			field.set(newDataCopy, fieldValue);
			final BlockAction action = BlockAction.fromUpdate(newDataCopy, desc);
			doc.submitAction(action);
		} catch (final NoSuchFieldException e) {
			throw new SerializationException("Could not find field with name " + fieldName + ".", e);
		} catch (final SecurityException e) {
			throw new SerializationException("Could not set field.", e);
		} catch (final IllegalArgumentException e) {
			throw new SerializationException("Could not set field.", e);
		} catch (final IllegalAccessException e) {
			throw new SerializationException("Could not set field.", e);
		}
	}

	public static void setFields(final ManagedDoc doc, final Collection<? extends FuzData> items, final String fieldName, final Object fieldValue,
			final ActionDescr desc) {
		// An empty collection is rejected before anything is built or submitted.
		if (items.isEmpty()) {
			throw new IllegalArgumentException("items is empty!");
		}
		try {
			final DataCollection datas = new DataCollection();
			for (final FuzData newData : items) {
				// All copies go into one DataCollection and become a single BlockAction. If any
				// item's field lookup or assignment fails, the exception leaves before
				// submitAction, so nothing is submitted.
				final FuzData newDataCopy = (FuzData) datas.addCopy(newData);
				final Field field = newDataCopy.getClass().getField(fieldName);
				field.set(newDataCopy, fieldValue);
			}
			final BlockAction action = new BlockAction(desc, datas);
			doc.submitAction(action);
		} catch (final NoSuchFieldException e) {
			throw new SerializationException("Could not find field with name " + fieldName + ".", e);
		} catch (final SecurityException e) {
			throw new SerializationException("Could not set field:" + fieldName, e);
		} catch (final IllegalArgumentException e) {
			throw new SerializationException("Could not set field:" + fieldName, e);
		} catch (final IllegalAccessException e) {
			throw new SerializationException("Could not set field:" + fieldName, e);
		}
	}

	public static void setFieldOrImage(final ManagedDoc doc, final FuzData newData, final String fieldName, final Object fieldValue, final ActionDescr desc) {
		try {
			final FuzData newDataCopy = (FuzData) Serializer.copy(newData);
			final Field field = newDataCopy.getClass().getField(fieldName);
			// The image path applies only when the declared type is exactly DataImage and the
			// value is a BufferedImage. Any other case uses the plain assignment below.
			if (DataImage.class.equals(field.getType()) && (fieldValue instanceof BufferedImage)) {
				final Data value = (Data) field.get(newDataCopy);
				DataImage img = null;
				// When an image exists, the current one is looked up in the document by id,
				// copied, given the new pixels and submitted as an update. newDataCopy is not
				// submitted, since its reference to the image does not change.
				if (value != null) {
					img = (DataImage) Serializer.copy((DataImage) doc.getDoc().findById(value.getId()));
					if (!doc.getDoc().contains(img)) {
						System.out.println("so nicht");
					}
					img.setImage((BufferedImage) fieldValue);
					final BlockAction action = BlockAction.fromUpdate(img, desc);
					doc.submitAction(action);
				} else {
					// With no image yet, a new DataImage is attached to the field. Its AddAction
					// and the owner's UpdateAction share one BlockAction, so the document receives
					// both together.
					img = new DataImage((BufferedImage) fieldValue);
					field.set(newDataCopy, img);

					final BlockAction ba = new BlockAction(desc);
					ba.addAction(new AddAction(img));
					ba.addAction(new UpdateAction(newDataCopy));
					doc.submitAction(ba);
				}
				// The image is saved after the action is submitted. A DocRollbackException here is
				// only logged, so the caller sees no failure.
				try {
					img.saveToManagedDoc(doc);
				} catch (DocRollbackException ex) {
					Logger.getLogger(FieldChangeActions.class.getName()).log(Level.SEVERE, null, ex);
				}
			} else {
				field.set(newDataCopy, fieldValue);
				final BlockAction action = BlockAction.fromUpdate(newDataCopy, desc);
				if (fieldValue == null) {
					try {
						// The old value is read from the original newData because the copy already
						// holds null. If it is a FuzData, a DelAction for it joins the same block.
						// Any error, such as a field whose value is not a FuzData, is logged, and
						// the update is still submitted.
						FuzData oldValue = ((FuzData) field.get(newData));
						if (oldValue != null) {
							action.addAction(new DelAction(oldValue));
						}
					} catch (Throwable e) {
						Logger.getLogger(FieldChangeActions.class.getName()).log(Level.SEVERE, null, e);
					}
				}
				doc.submitAction(action);
			}
		} catch (final NoSuchFieldException e) {
			throw new SerializationException("Could not find field with name " + fieldName + ".", e);
		} catch (final SecurityException e) {
			throw new SerializationException("Could not set field.", e);
		} catch (final IllegalArgumentException e) {
			throw new SerializationException("Could not set field.", e);
		} catch (final IllegalAccessException e) {
			throw new SerializationException("Could not set field.", e);
		}
	}
}
