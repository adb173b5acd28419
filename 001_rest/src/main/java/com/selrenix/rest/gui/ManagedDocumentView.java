package com.selrenix.rest.gui;

import com.selrenix.rest.manager.ManagedDoc;

/**
 * Interface for views on a managed document.
 *
 */
public interface ManagedDocumentView<T extends ManagedDoc> extends DocumentView<T>, ViewMarker {
	
	/**
	 * @return the settings applied to the window.
	 */
	public ViewWindowSettings getSettings();
	
	/**
	 * Creates a view using the given special settings.
	 * @return the new view
	 */
	public DocumentView createView(ViewWindowSettings specialSettings, boolean keepFocus);
	
	/**
	 * Applies the settings.
	 */
	public void applySettings();
	
	/**
	 * Resets all settings.
	 */
	public void resetSettings();

}
