package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.gui.ManagedDocView;
import com.selrenix.serialization.data.Document;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Prepares the DocController and establishes a connection between it and the
 * manager. As the manager usually handles multiple documents, it is necessary
 * to organise multiple instances of the DocController class.
 */
@Deprecated
public abstract class AbstractDocConnection {

    /**
     * The DocController which handles all operations on a document such as
     * adding and removing actions.
     */
    protected DocController docController;
    /**
     * States whether this AbstractDoc instance is connected to a document
     * instance.
     */
    protected boolean connected = false;
    /**
     * The unsaved changes flag actually indicates that the document itself has
     * not yet been saved to disk. It also indicates whether a document can be
     * automatically discarded as there is basically no data. Still, if the user
     * has opened multiple windows, they are not to be removed as well.
     */
    protected boolean hasUnsavedChanges = false;
    /**
     * Keeping track of all connected views, e.g. rendered plannings of a
     * document
     */
    protected ArrayList<ManagedDocView> listeners = new ArrayList<ManagedDocView>();
    /**
     * The change support is delegated to a PropertyChangeListener instance and
     * is fired when the dirty flags changes
     */
    protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * PropertyName for changes concerning the unsaved flag.
     */
    public static final String UNSAVED_CHANGES_PROPERTY = "unsavedChanges";

    public AbstractDocConnection() {
    }

    /**
     * Checks that no connection has been established yet; inheriting classes
     * establish the connection between the DocController and whatever they
     * represent.
     *
     * @throws DocBaseException In case an error occurs while initialising
     * DocController and document.
     */
    public void connect() throws DocBaseException {
        // Subclasses must call this before assigning docController, or the null check below
        // throws.
        if (connected) {
            throw new IllegalStateException("Document already connected. Code 29347");
        }
        if (docController != null) {
            throw new IllegalStateException("DocController must be null. Code 102954");
        }
    }

    /**
     * Get the document which is currently opened by the DocController instance.
     *
     * @return The document of the connected DocController.
     */
    public final Document getDocument() {
        // Unlike getDocController this does not check connected; docController must already be
        // set.
        return this.docController.document;
    }

    /**
     * Get the DocController connected to the instance, i.e. the underlying
     * document.
     *
     * @return The DocController instance. Throws if no connection has been
     * established.
     */
    public final DocController getDocController() {
        if (!this.connected) {
            throw new IllegalStateException("Please establish a connection to the document first. Code 2394");
        }
        return this.docController;
    }

    /**
     * Disconnect the DocController and document. Note that it has to be
     * initialised again before it can be used.
     */
    public void disconnect() throws DocBaseException {
        if (!this.connected) {
            throw new IllegalStateException("No connection to be closed. Code 2394112");
        }
        // Notifies while connected is still true; neither connected nor docController is reset
        // here.
        this.docController.notifyStateListeners();
    }

    /**
     * The unsaved changes flag actually indicates that the document itself has
     * not yet been saved to disk. It also indicates whether a document can be
     * automatically discarded as there is basically no data. Still, if the user
     * has opened multiple documents, they are not to be removed as well.
     *
     * @param newValue Whether there are unsaved changes or not.
     */
    public void setUnsavedChanges(boolean newValue) {
        boolean oldValue = this.hasUnsavedChanges;
        // Fires only on an actual change, so listeners see each transition once.
        if (newValue != oldValue) {
            this.hasUnsavedChanges = newValue;
            this.changeSupport.firePropertyChange(UNSAVED_CHANGES_PROPERTY, oldValue, newValue);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Property Change Support">
    public void addChangeListener(PropertyChangeListener pcl) {
        this.changeSupport.addPropertyChangeListener(pcl);
    }

    public void removeChangeListener(PropertyChangeListener pcl) {
        this.changeSupport.removePropertyChangeListener(pcl);
    }
    // </editor-fold>
}
