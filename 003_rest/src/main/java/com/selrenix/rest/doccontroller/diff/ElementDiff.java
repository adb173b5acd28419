/*
 * Compares two Data objects of the same class and type name field by field and keeps only the
 * differences in changes. Both are flattened with toMap(0), and each key is classified by its new
 * value: scalars store the new value, removals store null, and arrays, collections and maps become
 * nested diff objects when the helper types accept both sides.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.serialization.data.Data;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElementDiff {
	protected static final int DEFAULT_VERSION = 0;
	/**
	 * Filled by computeChanges; a key absent here is unchanged, and a key mapped to null was
	 * removed or set to null.
	 */
	public HashMap <String,Object> changes;

	public ElementDiff (Data oldElement, Data newElement) throws DocRollbackException {
		// Type names are compared ignoring case; a null or mismatched pair throws before any
		// comparison.
		if (oldElement==null || newElement==null || !oldElement.getClass().equals(newElement.getClass()) || !oldElement.getTypeName().equalsIgnoreCase(newElement.getTypeName())) {
			throw new DocRollbackException("Update Elements null or not from the same Class");
		}

		computeChanges(oldElement,newElement);
	}
	private void computeChanges(Data oldElement, Data newElement) {
		HashMap <String,Object> oldHm = oldElement.toMap(0);
		HashMap <String,Object> newHm = newElement.toMap(0);
		changes = new HashMap<String, Object>();

		// Keys present in both maps occur twice in this list; the second visit puts the same
		// result again.
		LinkedList<String> allKeys = new LinkedList<String>(oldHm.keySet());
		allKeys.addAll(newHm.keySet());
		for (String key:allKeys) {
			Object newE = newHm.get(key);
			Object oldE = oldHm.get(key);
			if (newE == null) {
				if (oldE != null) {
					changes.put(key, newE);
				}
			} else if (oldE == null) {
				if (newE != null) {
					changes.put(key, newE);
				}
			} else if (newE.getClass().isArray()) {
				if (!DeepComparator.arraysEqual(oldE,newE)) {
					Class<?> arrayElementClass = newE.getClass().getComponentType();
					// Arrays and non-set collections carry the new element's annotations of the field for
					// DEFAULT_VERSION.
					changes.put(key, 
							new ArrayChange(oldE,newE,newElement.getFieldAnnotations(DEFAULT_VERSION).get(key)) );
				};
			} else if (newE instanceof Collection<?>) {
				// A non-collection old value counts as changed; when neither diff helper accepts
				// both sides, the whole new collection is stored.
				if (!(oldE instanceof Collection<?>) || !DeepComparator.collectionsEqual((Collection<?>) oldE, (Collection<?>) newE)) {
					if (SetDiff.getInstance().isCollection(newE) && SetDiff.getInstance().isCollection(oldE)) {
						changes.put(key, new SetDiff((Set) oldE,(Set) newE) );
					} else if (CollectionUpdater.getInstance().isCollection(oldE) && CollectionUpdater.getInstance().isCollection(newE)) {
						changes.put(key, 
								new CollectionUpdater((Collection<Object>) oldE,(Collection<Object>) newE,newElement.getFieldAnnotations(DEFAULT_VERSION).get(key)) );
					} else {
						changes.put(key, newE);
					}
				}
			} else if (newE instanceof Map<?,?>) {
				if (!(oldE instanceof Map<?,?>) || !DeepComparator.mapsEqual((Map<?,?>) oldE, (Map<?,?>) newE)) {
					if (MapDiff.getInstance().isCollection(newE) && MapDiff.getInstance().isCollection(oldE)) {
						changes.put(key, new MapDiff((Map) oldE,(Map) newE) );
					} else {
						changes.put(key, newE);
					}
				}
			} else if (!DeepComparator.deepEquals(oldE, newE)) {
				changes.put(key, newE);
			}
		}
	}
}
