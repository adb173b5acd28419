/*
 * Keeps one shared registry of managed documents: the constructor records itself as the static
 * instance, and getInstance returns it or throws until then. Documents are stored in a
 * CopyOnWriteArrayList, so loops run over a snapshot while other calls add or remove entries. Keys
 * are compared case-insensitively and must be unique. Adding, removing and closing notify every
 * registered callback with the instance. The static callback methods call getInstance, so a
 * DocManager must be constructed before they are used.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocumentException;
import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Klasse dient der zentralen Verwaltung aller Dokumente.
 *
 * @param <T> Typ der verwalteten Dokumente
 */
public class DocManager<T extends ManagedDoc> {

    /**
     * Set once by the constructor; constructing a second DocManager throws.
     */
    private static transient DocManager instance;

    protected volatile List<T> docs;
    private static final String SAVE_DOCS = "SaveDocs";
    private static final String SAVE_VIEWS = "SaveViews";

    /**
     * A plain static list; notifyCallbacks walks a copy, so a listener may add or remove callbacks
     * while being notified.
     */
    protected static ArrayList<CallbackListener> callbacks = new ArrayList<>();

    /**
     * When false, saveDocs does nothing, including the save scheduled after the last document is
     * removed.
     */
    public static boolean saveEnabled = true;
    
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

    public void saveDocs() {
        if (saveEnabled) {
            DocSaver.saveDocs(true);
        }
    }

    public boolean hasOnlineDoc() {
        for (T closable : docs) {
            if (closable instanceof ManagedOnlineDoc) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFileDoc() {
        for (T closable : docs) {
            if (closable instanceof ManagedFileDoc) {
                return true;
            }
        }
        return false;
    }

    public long getInterval() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the int product fits below
        // Integer.MAX_VALUE before widening to long.
        return 24 * 60 * 60 * 1000;
    }

    /**
     * Empty hook that addDoc calls when the list grows from zero to one entry; subclasses may
     * override it.
     */
    public void onFirstDocAdded() {
    }

    public static void addCallback(CallbackListener aCallback) {
        // Called only for its check, which throws if no instance exists yet.
        getInstance();
        callbacks.add(aCallback);
    }

    public static void removeCallback(CallbackListener aCallback) {
        getInstance();
        callbacks.remove(aCallback);
    }

    public static void notifyCallbacks() {
        for (Iterator it = new ArrayList<>(callbacks).iterator(); it.hasNext();) {
            CallbackListener callback = (CallbackListener) it.next();
            callback.onDocument(getInstance());
        }
    }

    public boolean containsKey(String key) {
        for (T closable : docs) {
            // Case-insensitive, so "Abc" and "abc" count as the same key.
            if (closable.getKey().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public List<T> getDocs() {
        // Returns a copy, so changes to the returned list leave the registry untouched.
        return new LinkedList<>(docs);
    }

    public boolean contains(ManagedDoc aDoc) {
        if (aDoc == null) {
            return false;
        }
        return containsKey(aDoc.getKey());
    }

    public synchronized boolean addDoc(T aDoc) throws DocumentException {
        // A null or empty key is rejected before any other check.
        if (aDoc.getKey() == null || aDoc.getKey().equalsIgnoreCase("")) {
            throw new DocumentException("Ungültiger Unique Idetifier:");
        }
        if (aDoc.isClosing) {
            throw new DocumentException("Docmanager -> cant Add Closed Doc !");
        }
        // The key check runs first; the equals-based contains check below only catches a document
        // whose key did not match.
        if (containsKey(aDoc.getKey())) {
            throw new DocumentException("DocManager Contains Doc:" + aDoc.getKey());
        } else if (docs.contains(aDoc)) {
            for (ManagedDoc managedDoc : docs) {
                Logger.getLogger(DocManager.class.getName()).log(Level.SEVERE," DocKey:" + managedDoc.getKey());
            }
            throw new DocumentException("Der Docmanager enthält ein Document mit ungültigem key" + aDoc.getKey());
        } else if (docs.add(aDoc)) {
            // A size of 1 right after adding means the list was empty before.
            if (docs.size() == 1) {
                onFirstDocAdded();
            }
            notifyCallbacks();
            return true;
        } else {
            throw new DocumentException("DocManager Contains Doc:" + aDoc.getKey());
        }

    }

    public boolean removeDoc(T doc) {
        if (docs.contains(doc)) {
            if (docs.remove(doc)) {
                // Speichern, sobald das letzte Dokument entfernt wurde
                SwingUtilities.invokeLater(() -> {
                    if (docs.isEmpty()) {
                        saveDocs();
                    }
                });
                notifyCallbacks();
                // If another document with the same key is still present after removal, it is
                // logged and the first match is removed as well.
                if (containsKey(doc.getKey())) {
                    Logger.getLogger(DocManager.class.getName()).log(Level.SEVERE, "Der Docmanager enthält ein Document mit ungültigem key" + doc.getKey());
                    docs.remove(findByKey(doc.getKey()));
                }
                return true;
            }
        } else if (containsKey(doc.getKey())) {
            return false;
        }
        return false;
    }

    public ManagedDoc findByKey(String docKey) {
        return docs.stream()
                .filter(element -> element.getKey().equalsIgnoreCase(docKey))
                .findFirst()
                .orElse(null);

    }

    public ManagedDoc findByDocument(Document document) {
        for (T closable : docs) {
            // Compares by reference, not by equals.
            if (closable.getDoc() == document) {
                return closable;
            }
        }
        return null;
    }

    public boolean closeOnlineDocs() {
        boolean closed = false;
        // Iterates a snapshot, so changes to docs made while closing do not affect the loop.
        for (T doc : new LinkedList<T>(docs)) {
            if (doc instanceof ManagedOnlineDoc) {
                doc.close(true);
                closed = true;
            }
        }
        if (closed) {
            notifyCallbacks();
        }
        // Returns true whether or not any document was closed.
        return true;
    }

    public boolean closeFileDocs(boolean checktime) {
        boolean closed = false;
        for (T doc : new LinkedList<T>(docs)) {
            if (doc instanceof ManagedFileDoc) {
                doc.close(checktime);
                closed = true;
            }
        }
        if (closed) {
            notifyCallbacks();
        }
        return true;
    }

    public boolean closeAllDocs(boolean checktime) {
        boolean closed = false;
        for (T doc : new LinkedList<T>(docs)) {
            // Stops at the first document whose close returns false; documents already closed stay
            // closed and no callback is sent.
            if (!doc.close(checktime)) {
                return false;
            }
            closed = true;
        }
        if (closed) {
            notifyCallbacks();
        }
        return true;
    }
}
