/*
 * Adapts CollectionUpdater to array values: the constructor hands both arrays to the superclass as
 * collections, and apply converts the base value the same way, lets the superclass update it, then
 * passes the result with the new array to Serializer.fromCollection.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.serialization.Serializer;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ArrayChange extends CollectionUpdater {

	Object oldValue;
	Object newValue;

	@SuppressWarnings("unchecked")
	public ArrayChange(Object oldData, Object newData, List<Annotation> argAnnotations) {
		super(Serializer.asCollection(oldData),Serializer.asCollection(newData), argAnnotations);
		
		oldValue=oldData;
		newValue=newData;
	}

	@Override
	public boolean isCollection(Object value){
		if (value!=null && value.getClass().isArray()) return true;
		return false;
	}
	
	@Override
	public Object apply (Object baseColl) throws BlockActionsException {
		
		// A base value that is not an array is wrapped as a one-element list, so the superclass
		// always receives a Collection.
		Collection c = (Collection) super.apply(isCollection(baseColl) ? Serializer.asCollection(baseColl) : Arrays.asList(baseColl));
		
		return Serializer.fromCollection(newValue, c);
	}
	
	
}
