/*
 * Lets a view that holds a managed doc act as a DocumentProvider: the Document it provides is the
 * one its managed doc returns.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.DocumentProvider;

/**
 * Interface für Objekte, die ein Document anzeigen
 *
 */
public interface DocumentView<T extends ManagedDoc> extends DocumentProvider {

    public T getManagedDoc();

    @Override
    default Document getDocument() {
        return getManagedDoc().getDoc();
    }
}
