// Stand-in for the maker's Swing tools library (not available): gui.SimpleDocumentListener under the
// name 001 uses.
package com.selrenix.tools.swing;

import com.selrenix.tools.gui.SimpleDocumentListener;

public abstract class DocumentChangeAdapter extends SimpleDocumentListener {
}
