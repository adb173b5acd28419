// Stand-in for the maker's Swing tools library (not available): gui.SimpleDocumentListener under the
// name whose method is update.
package com.selrenix.tools.swing;

import javax.swing.event.DocumentEvent;

import com.selrenix.tools.gui.SimpleDocumentListener;

public abstract class DocumentListenerAdapter extends SimpleDocumentListener {

	public abstract void update(DocumentEvent e);

	@Override
	public void documentChanged(DocumentEvent e) {
		update(e);
	}
}
