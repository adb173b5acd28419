/*
 * A view tied to a managed document controller. By default its document is the one that controller
 * holds, so getDocController must not return null here.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.DocumentProvider;

public interface ManagedDocView<T extends ManagedDoc>  extends DocumentProvider {
	public T getDocController();

	@Override
	default Document getDocument() {
		return getDocController().getDocument();
	}
}
