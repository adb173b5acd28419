/*
 * Binds a managed document to a server-side document collection. The loading constructor checks
 * the server session and asks SDocCollection to load the collection asynchronously. In the
 * callback it installs the collection's controller, verifies the loaded path and runs load(),
 * whose reset() registers this object as exception handler, connection-state listener, sync
 * progress listener and user-adapter listener. Those callbacks feed notifyListeners or
 * dispatchEvent, so save-state listeners see pending-action counts and connectivity. Errors from
 * the collection arrive in onResult(SDocCollection, AdapterException), which shows a recovery
 * dialog, removes the user's link to the document, or closes and reloads it while restoring its
 * view windows. toMap/fromMap persist and restore the collection with user and exclusive-access
 * data.
 */
package com.selrenix.rest.manager;

import com.google.common.base.Strings;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.Adapter.AdapterException;
import com.selrenix.rest.SClient.Adapter.AdapterMessageException;
import com.selrenix.rest.SClient.Adapter.DocCollectionCallback;
import com.selrenix.rest.SClient.Adapter.DocumentCloseException;
import com.selrenix.rest.SClient.Adapter.ExceptionRateLimiter;
import com.selrenix.rest.SClient.Adapter.GenericAdapterException;
import com.selrenix.rest.SClient.Adapter.ProgressListener;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.RestUserAdapterListener;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.SilentDocumentCloseException;
import com.selrenix.rest.SClient.Adapter.SuidException;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.StateListener;
import com.selrenix.rest.SClient.util.Md5Hash;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.doccontroller.diff.DeepComparator;
import com.selrenix.rest.gui.ProgressDialog;
import com.selrenix.rest.gui.UserGui.ProgressTask;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.ViewWindow;
import com.selrenix.rest.gui.ViewWindowSettings;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.dialogs.DialogUtils;
import com.selrenix.tools.tasks.BackgroundTasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.json.JSONException;

/**
 * Wrapps an OnlineDocument with the ManagedDocument interface
 *
 */
public abstract class ManagedOnlineDoc<T extends Document> extends ManagedDoc<T> implements RestUserAdapterListener, DocCollectionCallback, ProgressListener, StateListener {

    /**
     * Path "parentUrl/suid" requested by loadOnlineDoc. It is kept until the loaded collection's
     * path is confirmed equal, ignoring case, and then set to null. While pending it serves as
     * fallback for the document key and for error handling.
     */
    protected String loadDoc;
    /**
     * The server collection backing this document. It is set in the load callback or by fromMap,
     * and is null before loading or after a failed restore, which is why most accessors check it
     * first.
     */
    protected SDocCollection docCollection;
    /**
     * Receives adapter exceptions that match none of the special cases in onResult; when it throws
     * DocumentCloseException, that exception is fed back into onResult and takes the
     * close-and-reload path.
     */
    protected ExceptionRateLimiter ExStress = new ExceptionRateLimiter(10, 5);
    public String UserFilesUID;
    /**
     * User id captured at construction or restore; fromMap rejects a stored id that differs,
     * ignoring case, from the currently logged-in user.
     */
    protected String myUserId;
    /**
     * name of the computer with exclusive access, or null
     */
    protected String exclusiveAccesForComputer = null;

    /**
     * Progress dialog shown while the document recovers from an error. It is volatile because
     * callbacks and background tasks set and clear it, and while it is non-null a further
     * GenericAdapterException does not open a second dialog.
     */
    volatile ProgressDialog dial = null;

    /**
     * Marks the document as loaded without starting any server request; docCollection stays null
     * until fromMap supplies it.
     */
    public ManagedOnlineDoc() {
        isLoaded = true;
    }

    /**
     * The asynchronous load starts before the user id is resolved, and its outcome reaches res
     * later from the load callback, not when the constructor returns.
     */
    public ManagedOnlineDoc(String parentUrl, String suid, ServerManager s, String classname, ResultCallback<ManagedOnlineDoc<T>, Exception> res, ProgressTracker prog, String argUserFilesUid) throws DocBaseException {
        UserFilesUID = argUserFilesUid;
        loadOnlineDoc(parentUrl, suid, s, classname, res, prog);
        try {
            myUserId = ServerManager.getInstance().getUserIdOrThrow();
        } catch (ServerManager.NotLoggedInException ex) {
            throw new DocBaseException("Cant Assign Userid");
        }
    }

    /**
     * True whenever any computer name is recorded, whichever computer it is.
     */
    public boolean hasExclusiveAccess() {
        if (exclusiveAccesForComputer != null) {
            return true;
        }
        return false;
    }

    public String getExclusiveAccesForComputer() {
        return exclusiveAccesForComputer;
    }

    /**
     * Listeners fire only when the new name differs from the stored one by
     * DeepComparator.deepEquals, so setting the same value twice sends no event.
     */
    public void setExclusiveAccesForComputer(String computerName) {
        if (!DeepComparator.deepEquals(exclusiveAccesForComputer, computerName)) {
            this.exclusiveAccesForComputer = computerName;
            notifyListeners();
        }
    }

    public SDocCollection getDocCollection() {
        return docCollection;
    }

    /**
     * Returns null both before a collection exists and when the collection has no suid.
     */
    public String getDocCollectionName() {
        if (this.docCollection != null && this.docCollection.getSuid() != null) {
            return this.docCollection.getSuid();
        }
        return null;
    }

    @Override
    public String getUserId() {
        return myUserId;
    }

    /**
     * Unlike most accessors here, this throws instead of returning null when the collection or its
     * name is missing, so call it only after a successful load.
     */
    @Override
    public String getTitle() {
        if (this.docCollection != null && !Strings.isNullOrEmpty(this.docCollection.getName())) {
            return this.docCollection.getName();
        }

        throw new IllegalStateException("docCollection was null or had no name!");
    }

    /**
     * super.load is always called with true, whatever showMessages holds. Only when the document
     * is loaded afterwards are listeners wired by reset() and the collection started.
     */
    @Override
    public void load(boolean showMessages) throws DocBaseException {
        super.load(true);
        if (isLoaded) {
            reset();
            if (docCollection != null) {
                docCollection.start();
            }
        }
    }

    /**
     * Delegates straight to the collection, so it needs a loaded collection.
     */
    public void fetchChanges(long from, long to, FutureResult res) {
        docCollection.loadActions(from, to, res);

    }

    /**
     * Registers a save listener and then applies the action; the listener reports to futureRes
     * once the collection's server time reaches the action's version. Example: version 42 with
     * server time 40 waits; at time 42, with the action still in the history, it reports true and
     * removes itself. If the action leaves the history first, it reports a DocRollbackException
     * instead.
     */
    public void waitForAction(FutureResult futureRes, final BlockAction action) {
        addDocListener(new DocSaveListener() {

            @Override
            public void onSaveUpdate(ManagedDoc doc, long unsavedChanges, boolean isConnected) {
                // While the action's version is 0, every event is skipped and the listener stays
                // registered.
                if (action.version == 0) {
                    return;
                }
                ManagedOnlineDoc md = (ManagedOnlineDoc) doc;
                // Checked before the version test, so a rollback is reported as soon as the action
                // leaves the history, even if the server has not caught up yet.
                if (!doc.getHistory().getActions().contains(action)) {
                    futureRes.onResult(false, new DocRollbackException("DocHistorx dont contains Action"));
                    removeDocListener(this);
                    return;
                }
                if (md.getDocCollection().getTime() >= action.version) {
                    if (doc.getHistory().getActions().contains(action)) {
                        futureRes.onResult(true, null);
                    } else {
                        futureRes.onResult(false, new DocRollbackException("DocHistorx dont contains Action"));
                    }
                    removeDocListener(this);
                }
            }
        });

        // Applied only after the listener is in place, so no save event for this action is missed.
        applyAction(action);
    }

    /**
     * Copies the index keys so that adding the collection's own suid leaves the index map
     * untouched; the suid is always part of the result.
     */
    public Set<String> getAllKeys() {

        Set<String> ret = new HashSet<>(docCollection.getIndexMap().keySet());
        if (!ret.contains(docCollection.getSuid())) {

            ret.add(docCollection.getSuid());
        }
        return ret;
    }

    /**
     * gibt die DocKey zurück mit der dieses Doc verschlüsselt wird oder mit der es entschlüsselt wird
     */
    public String getDocKey() {
        // Null when there is no collection or the collection has no key.
        if (docCollection != null) {
            KeyInterface k = docCollection.getKey();
            if (k != null) {
                return k.getId();
            }
        }
        return null;
    }

    @Override
    public boolean isConnected() {
        // Online means a collection exists and its connection state reports online; isOnline
        // simply forwards here.
        if (docCollection != null && docCollection.getConnectionState().isOnline()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOnline() {
        return isConnected();
    }

    /**
     * Deletes the document on the server; on success it is closed and its key removed.
     */
    public boolean deleteOnline() {
        if (docCollection != null) {
            docCollection.delete(new FutureResult() {
                @Override
                public void onResult(Boolean result, Exception ex) {
                    // On success the document is closed without asking first and then its key is
                    // deleted by the collection's key id; a failure at either step is only logged.
                    if (result) {
                        ManagedOnlineDoc.this.close(true);
                        ServerManager.getInstance().deleteDocKey(new FutureResult() {
                            @Override
                            public void onResult(Boolean result, Exception ex) {
                                if (!result) {
                                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant delete key", ex);
                                }
                            }
                        }, ManagedOnlineDoc.this.docCollection.getKeyId());
                    } else {
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant delete Doc", ex);
                    }
                }
            });
        }
        // True is returned even without a collection and before the server answers; the outcome is
        // visible only in the callbacks.
        return true;

    }

    /**
     * @return the unsavedChanged
     */
    @Override
    public long getUnsavedCount() {
        // Without a collection nothing can be pending, hence 0. close() uses this count to decide
        // whether to ask for confirmation.
        if (docCollection == null) {
            return 0;
        }

        return docCollection.getPendingActionCount();

    }

    @Override
    public long getSavedVersion() {
        // The collection's server time, which waitForAction compares with action versions; it
        // needs a loaded collection.
        return docCollection.getTime();
    }

    @Override
    protected void reset() throws DocBaseException {
        // Called from load() after a successful superclass load. close() later removes the
        // connection-state, sync and user-adapter registrations in a background task.
        super.reset();
        docCollection.setExceptionHandler((DocCollectionCallback) this);
        docCollection.getClient().getConnectionState().addListener(this);
        docCollection.addSynchListener((ProgressListener) this);
        ServerManager.userAdapter.addListener(this);
    }

    @Override
    public void onStateChanged(ConnectionState state, Boolean online) {
        notifyListeners();
    }

    /**
     * Fails at once when the server is offline, logged out or the tracker is already cancelled.
     * Otherwise it returns this immediately and finishes in the collection callback, which checks
     * for closing, classifies errors, checks the key, installs the controller, compares paths and
     * finally runs load(true). Each path through the callback calls a non-null futureRes once.
     */
    protected ManagedOnlineDoc loadOnlineDoc(String parentUrl, String suid, ServerManager s, String classname, ResultCallback<ManagedOnlineDoc<T>, Exception> futureRes, ProgressTracker prog) throws DocBaseException {
        if (!s.isConnected()) {
            throw new DocBaseException("Server is offline");
        }
        if (!s.isLoggedIn()) {
            throw new DocBaseException("Server is Logged Out");
        }

        // A cancellation before the request is reported both through futureRes and by throwing.
        if ((prog != null) && prog.isCancelled()) {
            prog.abort(getClass());
            futureRes.onResult(null, new DocBaseException("Process aborted"));
            throw new DocBaseException("Process aborted");

        }
        // Example: parentUrl "a" and suid "b" give "a/b", which must equal result.getPath(),
        // ignoring case, in the callback.
        loadDoc = parentUrl + "/" + suid; //compared against the path of the loaded collection

        SDocCollection.loadCollection(new SCollection.CollectionCallback() {

            @Override
            public void onResult(SCollection result, Exception ex) {
                if (result != null && (result instanceof SDocCollection)) {
                    // Stored before the closing check so that close(true) below works on this
                    // collection.
                    docCollection = (SDocCollection) result;
                }
                // A close or cancel requested while the request was in flight wins over the
                // result. The document is closed, the result cleared and the caller told "Doc is
                // Closing", with the error shown only when the tracker was cancelled.
                if (isClosing || (prog != null && prog.isCancelled())) {
                    ManagedOnlineDoc.this.close(true);
                    if (result != null) {
                        result.clear();
                    }
                    if (prog != null) {
                        prog.abort(ManagedOnlineDoc.class);
                    }
                    if (futureRes != null) {
                        futureRes.onResult(null, new DocBaseException("Doc is Closing").setShowError(prog != null && prog.isCancelled()));
                    }
                    return;
                }
                // AdapterExceptions go straight to onResult. Not-found or invalid-input client
                // errors become a SuidException so that onResult removes the user's link. Any
                // other failure closes the document, removes it from DocManager and reports a
                // DocBaseException.
                if (ex != null || result == null || !(result instanceof SDocCollection)) {
                    if (ex != null && (ex instanceof AdapterException)) {
                        ManagedOnlineDoc.this.onResult(docCollection, (AdapterException) ex);
                        if (futureRes != null) {
                            futureRes.onResult(null, ex);
                        }
                        return;
                    } else if (ex != null && (ex instanceof ClientException)) {
                        ClientException serr = (ClientException) ex;
                        if (serr.errorCode == ClientException.CODE_NOT_FOUND || serr.errorCode == ClientException.CODE_INVALID_INPUT) {
                            ManagedOnlineDoc.this.onResult(docCollection,
                                    new SuidException("Doc not Found in ManagedOnlineDoc->loadOnlineDoc", loadDoc));
                            if (futureRes != null) {
                                futureRes.onResult(null, ex);
                            }

                            return;
                        }

                    }
                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant load Doc: " + loadDoc, ex);
                    ManagedOnlineDoc.this.close(true);
                    DocManager.getInstance().removeDoc(ManagedOnlineDoc.this);

                    if (futureRes != null) {
                        futureRes.onResult(null, ex != null && (ex instanceof DocBaseException) ? ((DocBaseException) ex) : new DocBaseException("cant load Doc"));
                    }

                    return;
                }
                // A collection with a NullKey cannot be opened; the AdapterMessageException makes
                // onResult remove the user's file entry.
                if (result.getKey() instanceof NullKey) {
                    if (futureRes != null) {
                        futureRes.onResult(null, new DocRollbackException("cant load Doc"));
                    }
                    ManagedOnlineDoc.this.onResult((SDocCollection) result, new AdapterMessageException("Doc has no Key !"));
                    return;
                }
                try {
                    DocController la = ((SDocCollection) result).getDocController();

                    // The controller is installed before the path check, so it stays set even when
                    // the mismatch branch returns.
                    setController(la);
                    // Rejects a callback that delivers a collection other than the requested one.
                    if (loadDoc == null || !loadDoc.equalsIgnoreCase(result.getPath())) {
                        if (futureRes != null) {
                            futureRes.onResult(null, new DocRollbackException("cant load Doc"));
                        }

                        ManagedOnlineDoc.this.onResult((SDocCollection) result, new AdapterException("die geladene SUID ist nicht gleich" + loadDoc + " und " + result.getSuid()));

                        return;
                    }
                    // Clearing loadDoc makes getDocumentKey use the collection suid. isLoaded must
                    // be true before load(true), because load only resets and starts the
                    // collection when it is set.
                    loadDoc = null;
                    isLoaded = true;

                    try {
                        ManagedOnlineDoc.this.load(true);
                    } catch (DocBaseException ex1) {
                        if (futureRes != null) {
                            // A load failure still hands over this document together with the
                            // exception.
                            futureRes.onResult(ManagedOnlineDoc.this, ex1);
                        }
                        return;
                    }
                    if (futureRes != null) {
                        futureRes.onResult(ManagedOnlineDoc.this, null);
                    }

                } catch (ClassCastException cex) {
                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Class Cast Ex", cex);
                    if (futureRes != null) {
                        futureRes.onResult(ManagedOnlineDoc.this, cex);
                    }

                    return;
                }
            }
        }, s.getSession(), parentUrl, suid, classname, prog);

        return this;
    }

    protected boolean askCloseConfirmation() {
        // Only the first button counts as yes; the second button, which is also the default, or
        // dismissing the dialog returns false.
        String answers[] = new String[]{Messages.get("ProjektSchliessen"), Messages.get("Abbrechen")};
        int answer = AquaDialogs.showOptionDialog(findWindow(), Messages.formatPlain("_UngesicherteOnlineAenderungenFrage", getUnsavedCount()), "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, answers, answers[1]);

        if (answer == JOptionPane.YES_OPTION) {

            return true;
        }
        return false;
    }

    @Override
    public boolean close(final boolean dontWait) {
        // A second close while closing only logs a stack trace and returns false.
        if (isClosing) {
            BackgroundTasks.logLazy(() -> "Close Doc while its closing" + (docCollection != null) + " und " + (docCollection != null && docCollection.isUpToDate()), new Exception());
            return false;

        }
        // Set before the confirmation dialog, so callbacks that arrive meanwhile already see the
        // document as closing.
        isClosing = true;
        if (dial != null) {
            dial.setVisible(false);
        }

        if (getUnsavedCount() > 0 && !dontWait) {
            if (!askCloseConfirmation()) {
                // Declining the dialog leaves the document open, so the closing flag is cleared
                // again.
                isClosing = false;

                return false;
            }
        }
        // Listener removal runs in the background, while the superclass close and the collection
        // clear below run on the caller's thread.
        BackgroundTasks.runInBackground(() -> {

            if (docCollection != null) {

                docCollection.removeSynchListener(ManagedOnlineDoc.this);

                docCollection.disableSynch();
                if (docCollection.getClient() != null && docCollection.getClient().getConnectionState() != null) {
                    docCollection.getClient().getConnectionState().removeListener(ManagedOnlineDoc.this);
                }
            }

            ServerManager.userAdapter.removeListener(ManagedOnlineDoc.this);
        });

        super.close(dontWait);
        if (docCollection != null) {
            docCollection.clear();
        }
        return true;
    }

    @Override
    public String getDocumentKey() {
        // Order: the hash of the pending path while not loaded, then the hash of the collection
        // suid, then the pending path, then the document's own id, else null.
        if (!isLoaded) {
            return Md5Hash.md5SafeHash(loadDoc);
        }
        if (docCollection != null) {
            return Md5Hash.md5SafeHash(docCollection.getSuid());
        }
        if (loadDoc != null) {
            return Md5Hash.md5SafeHash(loadDoc);
        }

        if (getDocument() != null) {
            return getDocument().getId();
        }

        return null;
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        // Stores the collection itself plus its docVersion so that fromMap can reload the content
        // at that version; a collection is required.
        HashMap<String, Object> data = super.toMap(version);
        new NullKey();
        data.put("docVersion", docCollection.docVersion);
        data.put("docCollection", docCollection);
        data.put("UserFilesUID", UserFilesUID);
        data.put("myUserId", myUserId);
        data.put("exclusiveAccesForComputer", exclusiveAccesForComputer);
        return data;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        // Restores superclass state, the collection, the user-files id, the user id, exclusive
        // access, and then loads the content into the collection. It throws
        // UnsupportedOperationException when nobody is logged in or a different user is logged in
        // than the stored one.
        super.fromMap(data, version);
        docCollection = (SDocCollection) data.get("docCollection");
        if (data.containsKey("UserFilesUID")) {
            UserFilesUID = (String) data.get("UserFilesUID");

        }
        // Old data without a stored user id takes the currently logged-in user.
        if (data.containsKey("myUserId")) {
            try {
                myUserId = (String) data.get("myUserId");
                if(!ServerManager.getInstance().getUserIdOrThrow().equalsIgnoreCase(myUserId))
                    throw new UnsupportedOperationException("UserIds not Equal! Was:"+ServerManager.getInstance().getUserIdOrThrow()+" required: "+myUserId);
                
            } catch (ServerManager.NotLoggedInException ex) {
                throw new UnsupportedOperationException("UserId is not logged in!");
            }
        } else {
            try {
                myUserId = ServerManager.getInstance().getUserIdOrThrow();
            } catch (ServerManager.NotLoggedInException ex) {
                throw new UnsupportedOperationException("UserId is not logged in!");
            }
        }
        if (data.containsKey("exclusiveAccesForComputer")) {
            this.exclusiveAccesForComputer = (String) data.get("exclusiveAccesForComputer");
        }
        BlockAction docversion = (BlockAction) data.get("docVersion");
        // If docc or its document is null, nothing is loaded and only a severe log entry is
        // written.
        if (docc != null && docc.document != null) {
            try {
                docCollection.loadDocument(docc, docversion, ServerManager.responseListener, this);
            } catch (DocBaseException ex) {
                Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant restore OnlineDoc", ex);
                // On failure the collection is cleared and dropped, and closing the document is
                // handed to a background task.
                docCollection.clear();
                docCollection = null;
                BackgroundTasks.runInBackground(() -> close(true));
            }
        } else {
            Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant restore OnlineDoc - NULL");
        }
    }

    //RestUserAdapterListener
    @Override
    public void onLogStatusChanged(RestUserAdapter adapter, RestUserAdapterListener.LogStatus status) {
        notifyListeners();
    }
   
    @Override
    public void onProgress(long docVersion, long serverVersion, boolean isConnected) {
        // The difference is passed as the unsaved count; example: local version 15 and server
        // version 12 give 3 with the current connection flag.
        dispatchEvent(docVersion - serverVersion, isConnected);
    }

    @Override
    public void onResult(final SDocCollection source, AdapterException ex) {

        // The whole dispatch sits in a catch-all, so no exception escapes to the collection that
        // reported the error.
        try {
            // The first GenericAdapterException opens the recovery dialog and registers a listener
            // that hides it at the first connected save event; later ones, while the dialog
            // exists, fall through to the checks below.
            if (ex instanceof GenericAdapterException && dial == null) {
                dial = new ProgressDialog(this, findWindow(), Messages.get("ErrorDocAktualisieren"), null);
                DocSaveListener mdl = new DocSaveListener() {

                    @Override
                    public void onSaveUpdate(ManagedDoc doc, long unsavedChanges, boolean isConnected) {
                        if (isConnected) {
                            removeDocListener(this);
                            if (dial != null) {
                                dial.setVisible(false);
                                dial = null;
                            }
                        }
                    }
                };
                addDocListener(mdl);
                return;
            }
           

            // The collection is missing on the server: the document closes and the user's link is
            // deleted by full suid; if deleting fails, it escalates to a DocumentCloseException
            // with closeDoc set.
            if (ex instanceof SuidException) {
                String fullsuid = ((SuidException) ex).fullSuid;
                Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.WARNING, "ManagedOnlineDoc Exception Doc Not Found -> Delete Link to " + fullsuid, ex);
                close(true);
                ServerManager.getInstance().getUserFiles().deleteFile(new FutureResult() {
                    @Override
                    public void onResult(Boolean result, Exception ex) {
                        if (result) {
                            close(true);
                        } else {
                            ManagedOnlineDoc.this.onResult(source, new DocumentCloseException("Cant delete Link to doc! " + fullsuid, true).setCloseDoc(true));
                        }
                    }
                }, fullsuid);

                return;
            } else if (ex instanceof AdapterMessageException) {
                String suid;
                if (source != null) {
                    suid = source.getSuid();
                } else {
                    suid = loadDoc;
                }

                if (suid == null) {
                    onResult(null, new DocumentCloseException("No Key no Doc no Nothing").setCloseDoc(true));
                    return;
                }
                Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.WARNING, "ManagedOnlineDoc Exception DocKEY Not Found -> Delete Link to ", ex);
                ServerManager.getInstance().getUserFiles().removeFile(new FutureResult() {
                    @Override
                    public void onResult(Boolean result, Exception ex) {
                        if (result) {
                            close(true);
                        } else {
                            if (source != null) {
                                Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Source:" + source.getName());
                            }
                            ManagedOnlineDoc.this.onResult(source, new DocumentCloseException("Cant find Key for Doc!").setCloseDoc(true));
                        }
                    }
                }, suid, true);
                return;
            } else if (ex instanceof DocumentCloseException) {

                // Closing is checked here, again when the deferred task starts, and once more
                // after the view settings are requested.
                if (isClosing()) {
                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception Close Doc Twice!!", new Exception());
                    return;
                }
                if (dial != null) {
                    dial.setVisible(false);
                }
                // Shared by the reload dialog and the loadOnlineDoc call below.
                ProgressTask pro = new ProgressTask("reload Doc", 10000);

                // Only the log level depends on the silent variants: INFO for them, SEVERE
                // otherwise.
                if (((DocumentCloseException) ex).closeDocSilent) {
                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception CLOSE DOC!", ex);
                } else if (ex instanceof SilentDocumentCloseException) {
                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception CLOSE DOC!", ex);
                } else {
                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception CLOSE DOC!", ex);
                }

                // Filled by the background task below with the settings of this document's open
                // views, and read by the reload callback to recreate them.
                final ArrayList<ViewWindowSettings> sets = new ArrayList<>();

                BackgroundTasks.runLater(() -> {
                    if (isClosing()) {
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception Close Doc Twice!!", new Exception());
                        return;
                    }

                    BackgroundTasks.runInBackground(() -> {
                        for (ViewWindow v : ViewManager.findViewsForDoc(this)) {
                            try {
                                sets.add(v.getSettings());
                            } catch (Throwable ex1) {
                                Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Close Window Exception", ex1);

                            }
                        }

                    });
                    // Set to the exception during the reload and cleared when the reload callback
                    // runs or loadOnlineDoc throws a DocBaseException.
                    blockViewController = ex;

                    if (isClosing()) {
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception Close Doc Twice!!", new Exception());
                        return;
                    }
                    try {

                        close(true);
                        String suid = null, parent = null, className = null;
                        // Coordinates are read after close(true); if any is missing, recovery ends
                        // with a log entry and the document stays closed.
                        if (docCollection != null) {
                            suid = docCollection.getSuid();
                            parent = docCollection.parentCollection;
                            className = docCollection.getClass().getName();

                        }
                        if (suid == null) {
                            Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc suid == NULL");
                            return;
                        }
                        if (parent == null) {
                            Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc parent == NULL");
                            return;
                        }
                        if (className == null) {
                            Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc CLASSNAME == NULL");
                            return;
                        }
                        // With closeDoc set the document stays closed and its persisted data is
                        // deleted, so it is not restored later.
                        if (((DocumentCloseException) ex).isCloseDoc()) {
                            Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Dont TRY TO OPEN IT");
                            PersistenceManager.deletePersistData(PersistenceManager.findPersistData(this));
                            return;

                        }

                        // Both flags are reset so the same instance can run loadOnlineDoc again;
                        // the reload callback then receives this instance.
                        isLoaded = false;
                        isClosing = false;
                        dial = new ProgressDialog(ManagedOnlineDoc.this, null, Messages.get("ErrorDocAktualisieren"), pro);
                        loadOnlineDoc(parent, suid, ServerManager.getInstance(), className, new ResultCallback<ManagedOnlineDoc<T>, Exception>() {
                            @Override
                            public void onResult(ManagedOnlineDoc<T> result, Exception ex2) {
                                blockViewController = null;
                                if (dial != null) {
                                    dial.setVisible(false);
                                }
                                // A failed reload closes the document and shows an error dialog.
                                if (result == null) {
                                    close(true);
                                    DialogUtils.showErrorDialog(null, ex2, Messages.get("ErrorDocNeuLadenFailed"), "");
                                    return;
                                }
                                Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "reopen views");

                                try {
                                    for (ViewWindowSettings s : sets) {
                                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "reopen views" + Serializer.serialize(s, true).toString());

                                        ViewManager.getInstance().createView(ManagedOnlineDoc.this, s);
                                    }
                                    // If no window belongs to the document after restoring views,
                                    // it is opened afresh.
                                    if (findWindow() == null) {
                                        ViewManager.getInstance().openDocument(ManagedOnlineDoc.this);
                                    }
                                } catch (Throwable ex) {
                                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.WARNING, "reopen view", ex);
                                    close(true);
                                }
                            }
                        }, pro);
                    } catch (DocBaseException ex1) {
                        blockViewController = null;
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, null, ex1);

                    } catch (Throwable ex2) {
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, null, ex2);
                    }
                });
            } else {
                // The payload is logged as JSON indented by 4 when present. ExStress then judges
                // the exception, and a DocumentCloseException it throws is handled by calling
                // onResult again.
                if (ex.payload != null) {
                    try {
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception JSON:" + ex.payload.toString(4), ex);
                    } catch (JSONException ex1) {
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception1", ex);
                    }
                } else {
                    Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception2", ex);
                }
                try {
                    ExStress.onException(ex);

                } catch (DocumentCloseException ex1) {
                    this.onResult(source, ex1);
                }

            }
        } catch (Throwable thr) {
            Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc ExOut!", thr);
        }

    }

}
