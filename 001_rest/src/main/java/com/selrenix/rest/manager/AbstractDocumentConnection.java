/*
 * Holds the shared state of a document connection: a controller, a connected flag, an
 * unsaved-changes flag, a list of views and a property-change broadcaster. verifyNotConnected
 * requires both a false flag and a null controller, while getDocController and disconnect require
 * the flag to be true. setUnsavedChanges is the path that reports unsaved-changes transitions to
 * registered listeners.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocControllerException;
import com.selrenix.rest.gui.DocumentView;
import com.selrenix.serialization.data.Document;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/** Base methods for dedicated document connection.
 *
 */
@Deprecated
public abstract class AbstractDocumentConnection {
	/** Core ControllerDoc of the connection.
	 */
	protected DocController docController;
	protected boolean connected = false;
	protected boolean unsavedChanges = false;
	protected ArrayList<DocumentView> views = new ArrayList();
	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	/**
	 * Property name carried by every event that setUnsavedChanges fires.
	 */
	public final static String UNSAVED_CHANGES_PROPERTY = "unsavedChanges";

	/**
	 * Both checks throw IllegalStateException, so a leftover controller blocks a new connection
	 * even when the flag is false.
	 */
	public void verifyNotConnected() throws DocControllerException {
		if (connected)
			throw new IllegalStateException("Document already connected. Code 29347");
		if (docController != null)
			throw new IllegalStateException("DocController must be null. Code 102954");
	}

	/**
	 * Get main document relative to the connection.
	 *
	 * @return the used document.
	 */
	public final Document getDocument() {
		// Reads the controller's document field directly, without the connected check that
		// getDocController makes.
		return docController.document;
	}

	public final DocController getDocController() {
		if (!connected)
			throw new IllegalStateException("Please establish a connection to the document first. Code 2394");
		return docController;
	}

	/**
	 * Disconnect the current connection.
	 */
	public void disconnect() throws DocControllerException {
		if (!connected)
			throw new IllegalStateException("No connection to be closed. Code 2394112");
		// Only notifies the controller's state listeners; connected and docController keep their values here.
		docController.notifyStateListeners();
	}
	
	public void setUnsavedChanges(boolean b) {
		boolean old = unsavedChanges;
		// Only a real transition fires, so repeated calls with the same value notify nobody.
		if (b!=old) {
			unsavedChanges = b;
			changeSupport.firePropertyChange(UNSAVED_CHANGES_PROPERTY, old, b);
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		changeSupport.addPropertyChangeListener(pcl);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		changeSupport.removePropertyChangeListener(pcl);
	}
}
