// Stand-in for the maker's Swing tools library (not available): a DocumentListener that reports every
// change of a document to one method. The document adapters of this and the swing package are this
// listener under other names.
package com.selrenix.tools.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class SimpleDocumentListener implements DocumentListener {

	public abstract void documentChanged(DocumentEvent e);

	@Override
	public void insertUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		documentChanged(e);
	}
}
