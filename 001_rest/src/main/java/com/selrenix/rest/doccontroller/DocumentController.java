/*
 * Document controller built on BaseDocumentController that also acts as an ActionListener2. Both
 * constructors switch tracking on right after the base constructor runs.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.tools.listeners.ActionListener2;

public class DocumentController extends BaseDocumentController implements ActionListener2 {

    public DocumentController() {
        super();
        setTracking(true);
    }

    public DocumentController(String name) {
        super(name);
        setTracking(true);
    }
}
