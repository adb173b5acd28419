// Stand-in for the maker's tool library (not available): one callback for every change of a text document,
// the same listener as gui.SimpleDocumentListener under this package's name.
package com.selrenix.tools.event;

import com.selrenix.tools.gui.SimpleDocumentListener;

public abstract class DocumentChangeListener extends SimpleDocumentListener {
}
