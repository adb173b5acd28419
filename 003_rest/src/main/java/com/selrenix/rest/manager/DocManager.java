/*
 * Keeps the program's open managed documents in one shared DocManager, which the constructor
 * creates once and getInstance returns afterwards. Documents are added and removed by a document
 * key compared ignoring case, and each successful add or remove notifies the static
 * DocManagerListener list. The bulk save methods close the documents of one kind, or all of them,
 * while looping over a copy of the list. Removing the last document also schedules
 * saveAllIfEnabled on the Swing event thread.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class DocManager<T extends ManagedDoc> {

    private static transient DocManager instance;
    /**
     * A copy-on-write list, so loops over it see a snapshot while documents are added or removed.
     */
    protected volatile List<T> docs;
    private static final String SAVE_DOCS_KEY = "SaveDocs";
    private static final String SAVE_VIEWS_KEY = "SaveViews";
    /**
     * The list is static, yet addListener and removeListener reach it through getInstance, so both
     * throw until a manager exists.
     */
    protected static ArrayList<DocManagerListener> listeners = new ArrayList<DocManagerListener>();


    /**
     * A second construction throws, so at most one manager is ever created.
     */
    public DocManager() {
        if (instance != null) {
            throw new UnsupportedOperationException("Der Docmanager hat schon eine Instanz");
        }
        instance = this;
        docs = new CopyOnWriteArrayList<>();
    }

    public static DocManager getInstance() {
        if (instance == null) {
            throw new UnsupportedOperationException("Der Docmanager hat noch keine Instanz");
        }
        return instance;
    }

    public void saveAllIfEnabled() {
        if (!autoSave) {
            return;
        }

        PersistenceManager.shutdown(true);
    }

    public boolean hasOnlineDocs() {
        for (Object d : docs) {
            if (d instanceof ManagedOnlineDoc) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFileDocs() {
        for (Object d : docs) {
            if (d instanceof ManagedFileDoc) {
                return true;
            }
        }
        return false;
    }

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 milliseconds, which is twelve hours.
     */
    public long getAutoSaveInterval() {
        return 12 * 60 * 60 * 1000;
    }
    public static boolean autoSave = true;

    /**
     * Called as soon as the first Doc is opened by the Program
     */
    public void onFirstDocAdded() {
    }
    // ********
    // Model / Controller Architecture

    public static void addListener(DocManagerListener listener) {
        DocManager.getInstance().listeners.add(listener);
    }

    public static void removeListener(DocManagerListener listener) {
        DocManager.getInstance().listeners.remove(listener);
    }

    public static void notifyListeners() {
        // Iterates over a copy, so a listener can add or remove listeners inside its callback.
        for (DocManagerListener listener : new ArrayList<DocManagerListener>(listeners)) {
            listener.onManagerChanged(DocManager.getInstance());
        }
    }

    /**
     * Case is ignored, so "Plan" and "PLAN" count as the same key.
     */
    public boolean containsKey(String key) {
        for (ManagedDoc docm : docs) {
            if (docm.getDocumentKey().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public List<T> getAllDocs() {
        return new LinkedList<T>(docs);
    }

    /**
     * Compares by key, so a different object with an equal key counts as contained.
     */
    public boolean contains(ManagedDoc doc) {
        if (doc == null) {
            return false;
        }
        return containsKey(doc.getDocumentKey());
    }

    /**
     * Synchronized, so the key checks and the add cannot interleave with another addDoc call.
     */
    public synchronized boolean addDoc(T doc) throws DocBaseException {
        if (doc.getDocumentKey() == null || doc.getDocumentKey().equalsIgnoreCase("")) {
            throw new DocBaseException("Ungültiger Unique Idetifier:");
        }
        if (doc.isClosing) {
            throw new DocBaseException("Docmanager -> cant Add Closed Doc !");
        }
        if (containsKey(doc.getDocumentKey())) {
            throw new DocBaseException("DocManager Contains Doc:" + doc.getDocumentKey());
        }
        // Reached when no stored key matches but an equal object is already listed; all stored
        // keys are logged first.
        if (docs.contains(doc)) {
            for (ManagedDoc managedDoc : docs) {
                Logger.getLogger(DocManager.class.getName()).log(Level.SEVERE, " DocKey:" + managedDoc.getDocumentKey());
            }
            throw new DocBaseException("Der Docmanager enthält ein Document mit ungültigem key" + doc.getDocumentKey());

        }
        // When this add leaves exactly one document, onFirstDocAdded runs before the listeners are
        // notified.
        if (docs.add(doc)) {
            if (docs.size() == 1) {
                onFirstDocAdded();
            }
            notifyListeners();
            return true;
        }
        throw new DocBaseException("DocManager Contains Doc:" + doc.getDocumentKey());
    }

    public boolean removeDoc(T doc) {
        // The document is found by equals, not by key; a document not found this way returns false
        // even if its key is present.
        if (docs.contains(doc)) {
            if (docs.remove(doc)) {

                // Runs later on the Swing event thread and checks the list again, so a document
                // added in the meantime prevents the save.
                SwingUtilities.invokeLater(() -> {
                    if (docs.isEmpty()) {
                        saveAllIfEnabled();
                    }
                });
                notifyListeners();

                // If a document with the same key remains, the first one found is logged and
                // removed too.
                if (containsKey(doc.getDocumentKey())) {
                    Logger.getLogger(DocManager.class.getName()).log(Level.SEVERE, "Der Docmanager enthält ein Document mit ungültigem key" + doc.getDocumentKey());
                    docs.remove(getDocByKey(doc.getDocumentKey()));
                }
                return true;
            }
        } else if (containsKey(doc.getDocumentKey())) {
            return false;
        }
        return false;
    }

    public ManagedDoc getDocByKey(String id) {
        return docs.stream()
                .filter(doc -> doc.getDocumentKey().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }

    public ManagedDoc findByDocument(Document document) {
        for (ManagedDoc mdoc : docs) {
            // Identity check: only the same Document object matches.
            if (mdoc.getDocument() == document) {
                return mdoc;
            }
        }
        return null;
    }

    public boolean saveOnlineDocs() {
        boolean hasChanges = false;
        // Close results are ignored, and true is returned even when nothing was closed, as in
        // saveFileDocs.
        for (Object o : new LinkedList(docs)) {
            if (o instanceof ManagedOnlineDoc) {
                ((ManagedDoc) o).close(true);
                hasChanges = true;
            }
        }
        if (hasChanges) {
            notifyListeners();
        }
        return true;
    }

    public boolean saveFileDocs(boolean dontWait) {
        boolean hasChanges = false;
        for (Object o : new LinkedList(docs)) {
            if (o instanceof ManagedFileDoc) {

                ((ManagedDoc) o).close(dontWait);
                hasChanges = true;

            }
        }
        if (hasChanges) {
            notifyListeners();
        }
        return true;

    }

    /**
     * Stops at the first close that returns false and returns false without notifying listeners,
     * even though earlier documents were already closed.
     */
    public boolean saveAllDocs(boolean dontWait) {
        boolean hasChanges = false;
        for (Object o : new LinkedList(docs)) {
            if (!((ManagedDoc) o).close(dontWait)) {
                return false;
            } else {
                hasChanges = true;
            }

        }
        if (hasChanges) {
            notifyListeners();
        }
        return true;
    }
}
