// Stand-in for the maker's tool library (not available): one callback for every change of a text document.
package com.selrenix.tools.event;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class DocumentChangeListener implements DocumentListener {

	public abstract void documentChanged(DocumentEvent event);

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
