// Stand-in for the maker's Swing tools library (not available): SimpleDocumentListener under the name
// whose method is onDocumentChanged.
package com.selrenix.tools.gui;

import javax.swing.event.DocumentEvent;

public abstract class DocumentAdapter extends SimpleDocumentListener {

	public abstract void onDocumentChanged(DocumentEvent e);

	@Override
	public void documentChanged(DocumentEvent e) {
		onDocumentChanged(e);
	}
}
