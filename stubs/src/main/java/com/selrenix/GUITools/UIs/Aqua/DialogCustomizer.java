// Stand-in for the maker's GUI library (not available): prepares an option dialog before it is shown.
package com.selrenix.GUITools.UIs.Aqua;

import javax.swing.JDialog;

public interface DialogCustomizer {

	void prepare(JDialog dialog);
}
