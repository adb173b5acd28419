package com.selrenix.rest.gui.icon;

import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import javax.swing.JDialog;

public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

	/**
	 * Disposes rather than hides, releasing the dialog's native window resources.
	 */
	public void close() {
		dispose();
	}

}
