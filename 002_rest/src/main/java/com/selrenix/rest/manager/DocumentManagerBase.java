/*
 * Tracks one document manager's link to a DocController, whether that link is open, and whether
 * the document has unsaved changes. Subclasses are expected to set the controller and the
 * connected flag, which the accessors and closeConnection rely on. Changes to the unsaved flag are
 * broadcast to registered PropertyChangeListeners under UNSAVED_CHANGES_PROPERTY.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocumentException;
import com.selrenix.rest.gui.DocumentView;
import com.selrenix.serialization.data.Document;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Provides management for a single document.
 * A single document manager can manage multiple {@link DocumentView}.
 *
 */
@Deprecated
public abstract class DocumentManagerBase
{
	/**
	 * Stays null until a subclass connects; getDocument and closeConnection dereference it.
	 */
	protected DocController docController;
	/**
	 * Only subclasses change this; the base closeConnection leaves it true.
	 */
	protected boolean connected = false;
	protected boolean unsavedChanges = false;
	protected ArrayList<DocumentView> views = new ArrayList<DocumentView>();

	protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public static final String UNSAVED_CHANGES_PROPERTY = "unsavedChanges";

	public DocumentManagerBase()
	{
	}

	/**
	 * Precondition check before connecting: fails with IllegalStateException if a connection is
	 * open or a controller is already set.
	 */
	public void verifyNotConnected() throws DocumentException
	{
		if(connected) throw new IllegalStateException("Document already connected. Code 29347");
		if(docController != null) throw new IllegalStateException("DocController must be null. Code 102954");
	}

	public final Document getDocument()
	{
		// Unlike getDocController, this does not check connected, so it needs a non-null
		// controller.
		return docController.document;
	}

	public final DocController getDocController()
	{
		if(!connected) throw new IllegalStateException("Please establish a connection to the document first. Code 2394");
		return docController;
	}

	/**
	 * Closes the connection to the document.
	 * @throws DocumentException
	 */
	public void closeConnection() throws DocumentException
	{
		// Listeners are notified while connected is still true; clearing the flag is left to the
		// overriding subclass.
		if(!connected) throw new IllegalStateException("No connection to be closed. Code 2394112");
		docController.notifyStateListeners();
	}

	public void setUnsavedChanges(boolean unsaved)
	{
		// Fires only on a real change, e.g. setting true when already true sends no event.
		if(unsaved != unsavedChanges)
		{
			boolean oldValue = this.unsavedChanges;
			this.unsavedChanges = unsaved;
			propertyChangeSupport.firePropertyChange(UNSAVED_CHANGES_PROPERTY, oldValue, unsaved);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
