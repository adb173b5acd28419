package com.selrenix.rest.doccontroller.diff;

import com.selrenix.serialization.Serializer;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Handles array values: wraps the value in a list for the parent matcher
 * and converts the resulting collection back through Serializer.
 *
 */
public class AnnotatedArrayMatcher extends CollectionUpdater {

	Object label;

	Object type;

	public AnnotatedArrayMatcher(Object label, Object type, List<Annotation> annotations) {
		// The parent gets the sanitized label and type, while the raw type is kept here for
		// resolve.
		super(Serializer.asCollection(label), Serializer.asCollection(type), annotations);
		this.label = label;
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.CollectionUpdate#isCollection(java.lang.Object)
	 */
	@Override
	public boolean isCollection(Object object) {

		if (object != null && object.getClass().isArray()) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.CollectionUpdate#apply(java.lang.Object)
	 */
	@Override
	public Object apply(Object object) throws BlockActionsException {
		// Arrays (including primitive ones) are unpacked item by item before being passed on.
		Collection pass = (Collection) super.apply(isCollection(object) ? Serializer.asCollection(object) : Arrays.asList(object));
		return Serializer.fromCollection(type, pass);
	}
}
