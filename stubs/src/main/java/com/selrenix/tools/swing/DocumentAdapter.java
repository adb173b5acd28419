// Stand-in for the maker's Swing tools library (not available): gui.SimpleDocumentListener under the
// name 002 uses.
package com.selrenix.tools.swing;

import com.selrenix.tools.gui.SimpleDocumentListener;

public abstract class DocumentAdapter extends SimpleDocumentListener {
}
