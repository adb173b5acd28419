package com.selrenix.rest.gui;

import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.manager.ManagedDoc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens each document in a RestWindow, also the windows PersistenceManager restores.
 */
public class RestViewManager extends ViewManager<ManagedDoc> {

	@Override
	public void openDocument(ManagedDoc document) {
		createView(document, null);
	}

	/**
	 * Settings saved for another window class, or a view without a document, give no window.
	 */
	@Override
	public ViewWindow createView(ManagedDoc doc, ViewWindowSettings settings) {
		if (doc == null || (settings != null && !RestWindow.class.getName().equals(settings.forClass))) {
			return null;
		}
		RestWindow window = new RestWindow(doc);
		try {
			doc.openView(window);
		} catch (DocBaseException ex) {
			Logger.getLogger(RestViewManager.class.getName()).log(Level.WARNING, "Cant open view", ex);
			window.dispose();
			return null;
		}
		window.openView(settings, true);
		return window;
	}
}
