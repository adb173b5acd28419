/*
 * Wraps a DocController, which holds the document and its action history, and adds the view,
 * listener, temp-file and persistence handling shared by online and offline documents. Views pass
 * through addView and fireViewEvent, which attach them as history, change or sync listeners; sync
 * listeners then get state changes from setLoadedState. A block action goes first through
 * executeBlockAction, where datasWillBeDeleted listeners see the affected elements. It then goes
 * through performBlockAction or startBlockAction, which stamp the current user id, hand it to the
 * controller's startBlock and refresh the history's last-modified time. Doc change events keep the
 * temp-file cache in step via addToWatch, registered in initListeners. setData and getData turn
 * the document and its history into, and back from, a map with "doc" and "actions" keys.
 */
package com.selrenix.rest.manager;

import com.google.common.collect.Lists;
import com.selrenix.common.ui.dialog.ErrorDialog;
import com.selrenix.rest.cache.DocFileCache;
import com.selrenix.rest.SClient.config.ResultCallback2;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.ActionFormatException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.PseudoBlockAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.doccontroller.DocHistory;
import com.selrenix.rest.doccontroller.DocumentException;
import com.selrenix.rest.doccontroller.HistoryListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.ProblemHandler;
import com.selrenix.rest.doccontroller.ActionListException;
import com.selrenix.rest.doccontroller.BlockHolder;
import com.selrenix.rest.doccontroller.collectionupdate.BlockActionGroup;
import com.selrenix.rest.doccontroller.collectionupdate.BlockActionPanel;
import com.selrenix.rest.gui.ManagedDocView;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.DocSerializer;
import com.selrenix.serialization.ElementGroup;
import com.selrenix.serialization.SerializationException;
import com.selrenix.serialization.data.DocHolder;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.concurrent.ThreadUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.imageio.IIOException;

import org.json.JSONObject;

/**
 * Basisklasse fuer Documente, die online oder offline bearbeitbar sind
 */
public abstract class ManagedDoc<T extends Document> extends FuzData implements DocHolder<T> {

    /**
     * Controller holding the document and its history; most methods dereference it directly, a few
     * check for null first, and setData replaces it or sets it to null on a failed load.
     */
    protected DocController<T> docc;
    /**
     * Sync listeners, kept free of duplicates by addSyncListener; setLoadedState walks a copy, so
     * a listener may remove itself from inside its callback.
     */
    protected ArrayList<SyncListener> docListener = new ArrayList<>();
    protected volatile boolean isLoaded = false;
    protected volatile boolean isClosing = false;
    /**
     * Cache of data files written to the temp folder; saveToTempFolderWatched creates it lazily,
     * so it stays null until a file is first saved watched.
     */
    protected transient DocFileCache DataFileWatch;
    /**
     * Listeners consulted by executeBlockAction before an action runs; null entries and duplicates
     * are rejected when adding.
     */
    protected transient List<SyncError> datasWillBeDeletedListeners = new ArrayList<>();

    /**
     * When true, initListeners returns before registering the change listener that keeps the
     * temp-file cache current.
     */
    protected boolean isReadOnly = false;
    /**
     * When non-null, addView refuses every view with a DocumentException that wraps this exception
     * and is marked blocked.
     */
    protected Exception blockViewController = null;
    /** Verbindungsstatus des letzten Sync Events */
    private boolean lastEventIsConnected = false;
    /** Offline-Zaehler des letzten Sync Events */
    private long lastEventOfflineCount = 0;

    public ManagedDoc() {
    }

    /**
     * The controller must be non-null here, because initListeners assigns its problem handler
     * without a check; the argument passed is not read there, and registration depends on
     * isReadOnly() instead.
     */
    public ManagedDoc(DocController<T> docc) throws DocumentException {
        this.docc = docc;
        initListeners(true);
    }

    public void setReadOnly(boolean f) {
        isReadOnly = f;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    /** @return den Dokumententyp */
    public abstract String getTypeName();

    /** @return das Suffix fuer Online Docs */
    public abstract String getFileSuffix();

    /** erzeugt den Doc Controller */
    protected abstract DocController<T> createDocController();

    /**
     * Returns true only when the document's integrity check completes; any Throwable, including
     * one caused by a missing document, is logged at SEVERE and yields false.
     */
    protected boolean checkIntegrity(boolean showDialog) {
        try {
            getDoc().checkDocIntegrity();
            return true;
        } catch (Throwable ex) {
            if (!showDialog) {
                String fehler = Messages.getMessage("IntegrityCheckerFailedOnSave");
                ErrorDialog.showError(getWindow(), fehler, "", 0);
            }
            Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, "IntegrityChecker Ex", ex);
        }
        return false;
    }

    /** fuehrt eine Aktion im Doc Controller aus */
    public void performAction(Object history) throws DocumentException {
        // Delegates to the controller without a null check.
        docc.performAction(history);
    }

    /** fuehrt eine Aktion rueckgaengig */
    public void revertAction(Object history) {
        docc.revertAction(history);
    }

    /** erzeugt ein BlockHolder Object ueber den Doc Controller */
    public BlockHolder createBlockHolder(BlockHolder parent) {
        return getDocController().createBlockHolder(parent);

    }

    /** @return das BlockHolder Object des Doc Controllers */
    public BlockHolder getBlockHolder() {
        return getDocController().getBlockHolder();

    }

    /**
     * The session's user id stamps every block action sent through this class, and addToWatch
     * compares it to decide whether a change came from someone else.
     */
    public String getUserId() {
        // liefert die User Id der aktuellen Umgebung
        return UserSession.getCurrent().userId;
    }

    /** Synchronisiert den Dateicache mit dem DocChange Event */
    protected void addToWatch(DocController2 help) {
        // Each watched file whose id occurs in the change is checked: removed ids are dropped from
        // the cache, and the rest are re-saved unless the change carries this user's id, compared
        // case-insensitively. For example, with current user "a" and a change stamped "b" or
        // stamped null, the file is written again. The loop runs over a copy because removeFile
        // and saveToTempFolderWatched change the watched set.
        if (DataFileWatch != null) {
            for (DataFile id : new ArrayList<>(DataFileWatch.getWatchedFiles())) {
                if (help.containsFileId(id.getId())) {
                    if (help.isFileIdRemoved(id.getId())) {
                        DataFileWatch.removeFile(id);
                    } else {
                        // Datei erneut in den Temp Ordner speichern, falls die
                        // Aenderung nicht von diesem User stammt
                        if (help.blockAction.userId == null || !help.blockAction.userId.equalsIgnoreCase(getUserId())) {
                            try {
                                saveToTempFolderWatched(id);
                            } catch (IOException ex) {
                                // A failed re-save is only logged, so the remaining files are
                                // still processed.
                                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        }
    }

    /** @return das registrierte Fenster im ViewManager fuer diesen Doc */
    public Window getWindow() {
        return ViewManager.getWindow(this);
    }

    /** Zeigt das Fenster im ViewManager an (falls vorhanden) */
    public Window showWindow() {
        // Returns null, without raising, when no window is registered for this document.
        Window w = ViewManager.getWindow(this);
        if (w != null) {
            w.setVisible(true);
            w.toFront();
            w.requestFocus();
        }
        return w;
    }

    /** Fuegt eine View hinzu und setzt sie in den notification Modus */
    public void addView(ManagedDocView view) throws DocumentException {
        // A blocked document admits no views; the stored exception tells the caller why.
        if (blockViewController != null) {
            throw new DocumentException(blockViewController).setBlocked(true);
        }
        fireViewEvent(view);
    }

    protected void fireViewEvent(ManagedDocView view) {
        // One view may implement several listener interfaces and is registered for each of them
        // before ViewManager is told about it.
        if (view instanceof HistoryListener) {
            docc.notifyHistory((HistoryListener) view);
        }
        if (view instanceof DocChangeListener) {
            docc.addDocChangeListener((DocChangeListener) view);
        }
        if (view instanceof SyncListener) {
            this.addSyncListener((SyncListener) view);
        }
        ViewManager.notifyView(view);
    }

    /**
     * Null-guarded, unlike fireViewEvent, which assumes a controller exists.
     */
    public void addDocChangeListener(DocChangeListener l) {
        if (docc != null) {
            docc.addDocChangeListener(l);
        }
    }

    public void removeDocChangeListener(DocChangeListener l) {
        if (docc != null) {
            docc.removeDocChangeListener(l);
        }
    }

    public void addDataWillBeDeletedListener(SyncError g) {
        if (g != null) {
            // Duplicate registrations are ignored, so each listener is called at most once per
            // action.
            if (!datasWillBeDeletedListeners.contains(g)) {
                datasWillBeDeletedListeners.add(g);
            }
        }
    }

    public void removeDataWillBeDeletedListener(SyncError g) {
        if (g != null) {
            // Removing a listener that is not registered does nothing.
            if (datasWillBeDeletedListeners.contains(g)) {
                datasWillBeDeletedListeners.remove(g);
            }
        }
    }

    public void removeView(ManagedDocView view) {
        unfireViewEvent(view);
    }

    protected void unfireViewEvent(ManagedDocView view) {
        // Mirrors the type checks of fireViewEvent, so a view is detached from the same channels
        // it was attached to.
        if (view instanceof HistoryListener) {
            docc.removeHistory((HistoryListener) view);
        }
        if (view instanceof DocChangeListener) {
            docc.removeDocChange((DocChangeListener) view);
        }
        if (view instanceof SyncListener) {
            this.removeSyncListener((SyncListener) view);
        }
        ViewManager.removeView(view);
    }

    /** Sendet ein DocChange Event an alle Listener im DocController */
    public void notifyDocChange(DocController2 help) {
        docc.notifyDocChangeEvent(help);
    }

    /** Initialisiert die Listeners auf Doclevel */
    public void initListeners(boolean readOnly) throws DocumentException {
        // The concurrency check runs first; a DocumentException from it leaves the problem handler
        // uninstalled.
        DocManager.getCurrent().checkConcurrent(this);
        // The handler shows the conflicting action group in a BlockActionPanel inside an error
        // dialog whenever concurrent execution fails.
        docc.problemHandler = new ProblemHandler() {
            @Override
            public void handleProblem(DocController controller, BlockActionGroup actionGroup) {
                Window window = ManagedDoc.this.getWindow();
                BlockActionPanel panel = new BlockActionPanel(ManagedDoc.this.getDoc(), actionGroup);
                String header = Messages.getMessage("FehlerBeiGleichzeitigerAusfuehrungTitel");
                ErrorDialog.showError(window, panel, header, 0);

            }
        };
        // Read-only documents return here, so their watched temp files are never refreshed from
        // incoming changes.
        if (isReadOnly()) {
            return;
        }

        if (docc != null) {
            // Forwards every doc change to addToWatch.
            docc.addDocChangeListener(new DocChangeListener() {

                @Override
                public void docChanged(DocController2 help) {
                    ManagedDoc.this.addToWatch(help);
                }
            });
        }
    }

    protected DocController<T> getDocController() {
        return docc;
    }

    protected void setDocController(DocController<T> docc) {
        this.docc = docc;
    }

    /** @return die Revisionsnummer des aktuellen Doc */
    public abstract long getRevision();

    /** @return der Zeitpunkt der letzten Aenderung */
    public abstract long getLastModified();

    /** @return true, wenn das Doc Online-Updates annimmt */
    public abstract boolean isOnline();

    /** @return true wenn das Doc Blockiert ist */
    public abstract boolean isBlocked();

    /** @return true wenn das Doc geladen ist */
    public boolean isLoaded() {
        return isLoaded;
    }

    /** @return true wenn das Doc geschlossen wird */
    public boolean isClosing() {
        return isClosing;
    }

    /** checkt das Doc */
    protected void checkBeforeClose() throws DocumentException {
        DocManager.getCurrent();
        // Ends by firing the current state to all sync listeners through checkAndClose.
        DocManager.checkBlocked();
        checkAndClose();
    }

    /**
     * Fuegt einen Sync Listener hinzu, falls der sync listener schon existiert
     * wird false zurueckgegeben.
     */
    public boolean addSyncListener(SyncListener o) {
        // Returns false for a listener already present by equals; otherwise returns the result of
        // add.
        if (!docListener.contains(o)) {
            return docListener.add(o);
        }
        return false;
    }

    public boolean removeSyncListener(SyncListener k) {
        return docListener.remove(k);
    }

    /** Feuert das Statechange mit der aktuellen Revision und dem Online Status */
    protected void checkAndClose() {
        // Passes the revision as the offlineCount argument together with the online flag.
        setLoadedState(getRevision(), isOnline());
    }

    /** Feuert das Statechange an alle Sync Listener */
    protected void setLoadedState(long offlineCount, boolean connected) {
        // The last event's values are stored before any listener is called.
        lastEventIsConnected = connected;
        lastEventOfflineCount = offlineCount;
        // Copying first avoids a ConcurrentModificationException when a listener, such as the one
        // in performBlockAction, removes itself.
        ArrayList<SyncListener> l = new ArrayList<>(docListener);
        for (SyncListener syncListener : l) {
            syncListener.onStateChanged(this, offlineCount, connected);
        }
    }

    /** Sendet eine leere Aenderung */
    public void closeDoc() {
        // Fires a change event with an empty action list.
        initEmpty(Lists.newArrayList(), Arrays.asList(), Lists.newArrayList());
    }

    /** Sendet eine Aenderung mit dem Objekt als Update */
    public void initEmpty(FuzData o) {
        initEmpty(Lists.newArrayList(), Arrays.asList(o), Lists.newArrayList());

    }

    /** initialisiert die Collection als Update*/
    public void initCollection(Collection<FuzData> saveList) {
        initEmpty(Lists.newArrayList(), saveList, Lists.newArrayList());
    }

    /**
     * Builds a PseudoBlockAction and fires it straight to the change listeners without running it
     * or adding it to the history. Order is updates, then adds, then deletes: one update, two adds
     * and one delete give a four-entry list in that order.
     */
    public void initEmpty(Collection<? extends FuzData> toAdd, Collection<? extends FuzData> toUpdate, Collection<? extends FuzData> toDelete) {
        DocController2 help = new DocController2();
        PseudoBlockAction a = new PseudoBlockAction();
        help.blockAction = a;
        for (FuzData object : toUpdate) {
            a.list.add(new UpdateAction(object));
        }
        for (FuzData object : toAdd) {
            a.list.add(new AddAction(object));
        }
        for (FuzData object : toDelete) {
            a.list.add(new DelAction(object));
        }
        docc.notifyDocChangeEvent(help);
    }

    /**
     * Stoesst den datasWillBeDeleted Listener an
     */
    public void executeBlockAction(BlockAction action) throws ActionNotAllowedException {
        // An action with an empty list skips all listener calls.
        if (!action.list.isEmpty()) {
            ElementGroup triple = action.getElementGroup();

            if (!datasWillBeDeletedListeners.isEmpty()) {
                for (SyncError listener : new ArrayList<>(datasWillBeDeletedListeners)) {
                    // Listeners are called only when the element group is non-empty; each element
                    // id is looked up in the current document and the results are gathered into a
                    // set.
                    if (!triple.getElements().isEmpty()) {
                        Collection documents = (Collection) triple.getElements().stream()
                                .map(e -> getDoc().getElementById(e.getId()))
                                .collect(Collectors.toSet());
                        // An ActionNotAllowedException can only come from calls such as this one,
                        // and it reaches the caller before the list is cleared.
                        listener.datasWillBeDeleted(this, triple, documents);
                    }
                }
                // Once at least one listener is registered and none has thrown, the action's list
                // is emptied and the element group is set back on it.
                action.list.clear();
                action.setElementGroup(triple);
            }
        }
    }

    /**
     * Fuehrt die Blockaction aus, wenn die Aktion nicht gefuehrt werden kann
     * wird eine Error Nachricht ausgegeben.
     */
    public void tryExecuteBlockAction(BlockAction action) {
        // A null action is silently ignored.
        if (action == null) {
            return;
        }
        try {
            executeBlockAction(action);
        } catch (ActionNotAllowedException ex) {
            // A blocked refusal shows no dialog; either way the action is not performed.
            if (!ex.isBlocked()) {
                ErrorDialog.showError(ViewManager.findWindow((DocHolder) this), ex.getMessage(), Messages.getMessage("AktionNichtErlaubt"), 0);
            }
            return;
        }
        performBlockAction(action);
    }

    /**
     * Fuehrt die Blockaction aus, wenn die Aktion nicht gefuehrt werden kann
     * wird eine Message ueber das result gesendet.
     */
    public void executeWithResult(BlockAction action, ResultCallback2 result) {

        // A refusal reports false with the exception to the callback; otherwise the callback is
        // handed on to performBlockAction.
        try {
            executeBlockAction(action);
        } catch (ActionNotAllowedException ex) {
            if (!ex.isBlocked()) {
                ErrorDialog.showError(ViewManager.findWindow((DocHolder) this), ex.getMessage(), Messages.getMessage("AktionNichtErlaubt"), 0);
            }
            result.onResult(false, ex);
            return;
        }
        performBlockAction(action, result);
    }

    public void performBlockAction(BlockAction action) {
        if (action == null) {
            return;
        }
        // Stamps the current user, starts the block and updates the history's last-modified time;
        // a failure is only logged, and a missing controller makes the call do nothing.
        action.userId = getUserId();
        if (docc != null) {
            try {
                docc.startBlock(action);
                docc.history.setLastModified(getLastModified());
            } catch (ActionListException ex) {
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Fuehrt die Action aus, wenn sie nicht ausgefuehrt werden konnte wird eine
     * Exception geworfen
     *
     * @throws ActionListException
     */
    public void startBlockAction(BlockAction action) throws ActionListException {
        // Same steps as performBlockAction, but a null action, a missing controller or a failing
        // startBlock is thrown to the caller.
        if (action == null) {
            throw new ActionListException("Action = null");
        }
        action.userId = getUserId();
        if (docc != null) {
            docc.startBlock(action);
            docc.history.setLastModified(getLastModified());
        } else {
            throw new ActionListException("Doccontroller = null");
        }
    }

    public void performBlockAction(BlockAction a, ResultCallback2 result) {
        // A null action is reported to the callback as a failure instead of being ignored.
        if (a == null) {
            result.onResult(false, new ActionListException("Blockaction is null"));
            return;
        }
        a.userId = getUserId();
        if (docc != null) {
            try {
                docc.startBlock(a);
                docc.history.setLastModified(getLastModified());
            } catch (ActionListException ex) {
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Success is judged by whether the action is in the history after startBlock, so a logged
        // startBlock failure or a missing controller ends in a false result.
        if (docc != null && docc.history.getActions().contains(a)) {
            // An online document reports only after a later sync event, through a one-shot
            // listener; any other document reports success at once.
            if (this instanceof ManagedOnlineDoc) {
                addSyncListener(new SyncListener() {
                    boolean notified = false;

                    @Override
                    public void onStateChanged(ManagedDoc doc, long offlineCount, boolean connected) {
                        ManagedOnlineDoc d = (ManagedOnlineDoc) doc;
                        // The action leaving the history means the server did not accept it, so
                        // false is reported.
                        if (!ManagedDoc.this.docc.history.getActions().contains(a)) {
                            if (!notified) {
                                notified = true;
                                result.onResult(false, new ActionListException("Cant Excecute Blockaction Online"));
                            }
                            ManagedDoc.this.removeSyncListener(this);
                        }
                        // Success once the collection version reaches the action's version: with
                        // a.version 12, an event at version 11 keeps waiting and one at 12 reports
                        // true. The notified flag means only the first of these outcomes reaches
                        // the callback, and the listener then removes itself.
                        if (d.docCollection.getVersion() >= a.version) {
                            if (!notified) {
                                notified = true;
                                result.onResult(true, null);
                            }
                            ManagedDoc.this.removeSyncListener(this);
                        }
                    }
                });
            } else {
                result.onResult(true, null);
            }

        } else {
            result.onResult(false, new ActionListException("Cant Excecute Blockaction"));
        }
    }

    public void handleNonFatal(HistoryListener docChange) {
        // Registers the given listener for history notifications through the controller.
        docc.notifyHistory(docChange);
    }

    public void handleDocChange(DocChangeListener docChange) {
        // Despite its name, detaches the listener from the controller's change notifications.
        docc.removeDocChange(docChange);
    }

    @Override
    public T getDoc() {
        return getDocPublic();
    }

    public T getDocPublic() {
        // Returns null when there is no controller or no loaded document.
        if (docc != null && docc.document != null) {
            return docc.document;
        } else {
            return null;
        }
    }

    public File saveToTempFolder(DataFile file) throws IOException {
        // The file must be non-null and belong to the document; otherwise an IIOException, an
        // IOException subtype, is thrown. An existing watch is stopped, so the returned copy is
        // not tracked.
        if (file != null && getDocPublic().contains(file)) {
            if (DataFileWatch != null) {
                DataFileWatch.stopWatching(file);
            }
            return TempFileSaver.save(this, file);
        } else {
            throw new IIOException("save To Temp Folder Failed");
        }
    }

    public File saveToTempFolderWatched(DataFile file) throws IOException {
        // Any existing watch is stopped before writing and re-registered afterwards with the newly
        // written File, creating the cache on first use.
        if (file != null && getDocPublic().contains(file)) {
            if (DataFileWatch != null) {
                DataFileWatch.stopWatching(file);
            }
            File ret = TempFileSaver.save(this, file);
            if (DataFileWatch == null) {
                DataFileWatch = new DocFileCache(this);
            }
            DataFileWatch.watch(file, ret);
            return ret;
        } else {
            throw new IIOException("save To Temp Folder Failed");
        }
    }

    @Override
    public void setData(HashMap<String, Object> data, int version) {
        // Each call creates a fresh controller; a document that cannot be read clears the
        // controller to null and rethrows, which compiles only because SerializationException is
        // unchecked.
        docc = createDocController();
        try {
            docc.document = DocSerializer.deserialize((JSONObject) data.get("doc"));
        } catch (SerializationException ex) {
            docc.document = null;
            docc = null;
            Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, "Cant Serialize Doc", ex);
            throw ex;
        }
        // A missing "actions" entry makes the loop below throw a NullPointerException; malformed
        // actions are logged and skipped, so the history can be shorter than the stored list.
        ArrayList<JSONObject> actions = (ArrayList<JSONObject>) data.get("actions");
        LinkedBlockingDeque<BlockAction> list = new LinkedBlockingDeque<>();
        // Actions are read with a NullKey, the same key getData writes with.
        NullKey key=new NullKey();
        for (JSONObject action : actions) {
            try {
                list.add(BlockAction.deserialize(action, key, null));
            } catch (ActionFormatException ex) {
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        docc.history = new DocHistory(list);
    }

    @Override
    public HashMap<String, Object> getData(int version) {
        HashMap<String, Object> ret = new HashMap<>();
        // Writes the same two keys setData reads, keeping the actions in history order; an action
        // that fails to serialize is logged and left out.
        ret.put("doc", (JSONObject) DocSerializer.serialize(docc.document, true));
        ArrayList<JSONObject> list = new ArrayList<>();
        NullKey key=new NullKey();
        for (BlockAction action : docc.history.getActions()) {
            try {
                list.add(action.serialize(key,false,false,null));
            } catch (ActionFormatException ex) {
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        ret.put("actions", list);
        return ret;
    }

    public boolean close(boolean force){
        boolean aborted=false;
        // Any Throwable while closing the controller or clearing the cache is caught.
        try{
            if(docc!=null){
                docc.closeAll();
            }
            if (DataFileWatch != null) {
                DataFileWatch.clear();
            }
        } catch(Throwable t){
            aborted=true;
        }
        if(aborted){
            // Views are closed asynchronously: an outer task lists them, and each close and
            // removeView pair is then queued separately.
            ThreadUtils.runLater(()->{
                for (ManagedDocView managedDocView : ViewManager.getViews(ManagedDoc.this)) {
                    ThreadUtils.invokeLater(()->{
                       managedDocView.close();
                       removeView(managedDocView);
                    });
                }
            });
            // The document is deregistered and its sync listeners cleared straight away, before
            // the queued view closing has run; the method returns true.
            DocManager.getCurrent().closeDoc(this);
            if(docc!=null)ThreadUtils.runLater(()->docc.closeViews());
            if(docListener!=null)docListener.clear();
            return true;
        }
        // Same teardown when closing the controller and cache succeeded.
        ThreadUtils.runLater(()->{
            for (ManagedDocView managedDocView : ViewManager.getViews(ManagedDoc.this)) {
                ThreadUtils.invokeLater(()->{
                   managedDocView.close();
                   removeView(managedDocView);
                });
            }
        });
        DocManager.getCurrent().closeDoc(this);
        if(docc!=null)ThreadUtils.runLater(()->docc.closeViews());
        if(docListener!=null)docListener.clear();
        return true;
    }
    
    public DocHistory getHistory(){
        // Throws a NullPointerException when no controller is set, for instance after a failed
        // setData.
        return getDocController().history;
        
    }
}
