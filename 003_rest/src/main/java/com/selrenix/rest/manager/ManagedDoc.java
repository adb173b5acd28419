/*
 * Wraps a document held by a DocController and ties it to the GUI, document manager, temp-file
 * cache and save listeners. Load registers the doc with DocManager, installs a dialog for
 * BlockActionsException and, unless read-only, routes every document event to handleDocEvent,
 * which refreshes or deletes watched temp copies. Edits go from submitAction through executeBlock,
 * which lets delete listeners see the change set, and then into the controller history, trimmed
 * back to the saved version. Save listeners get the unsaved count and connection state through
 * dispatchEvent. Subclasses supply the controller, key, title and version counters, and
 * serialization stores the document and its history under "doc" and "actions".
 */
package com.selrenix.rest.manager;

import com.google.common.collect.Lists;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.util2.DocFileCache;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.PseudoBlockAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocHistory;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.DocLock;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.doccontroller.DocStateListener;
import com.selrenix.rest.doccontroller.Handler2;
import com.selrenix.rest.doccontroller.diff.BlockActionsException;
import com.selrenix.rest.doccontroller.diff.BlockActionsPanel;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.ViewWindow;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.DeepCopier;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.SerializationException2;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.DocumentHolder;
import com.selrenix.tools.tasks.BackgroundTasks;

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
import javax.swing.JOptionPane;

import org.json.JSONObject;

/**
 * Base Class for Managed Documents
 *
 * @param <T>
 * @see ManagedFileDoc
 * @see ManagedOnlineDoc
 */
public abstract class ManagedDoc<T extends Document> extends FuzData implements DocumentHolder<T> {

    /**
     * Holds the live document and its action history; most members read through it without a null
     * check, so it must be set before load, views or actions are used.
     */
    protected DocController<T> docc;
    /**
     * Save-state listeners; add refuses duplicates and dispatchEvent loops over a copy, so a
     * listener may remove itself during its own callback.
     */
    protected ArrayList<DocSaveListener> docListener = new ArrayList<DocSaveListener>();
    protected volatile boolean isLoaded = false;
    protected volatile boolean isClosing = false;
    /**
     * Created lazily by saveToTempFolderWatched; null means no data file has been exported with
     * watching yet.
     */
    protected transient DocFileCache DataFileWatch;

    /**
     * Listeners handed the deleted data of each block action in executeBlock before the action is
     * applied.
     */
    protected transient List<DocSaver> datasWillBeDeletedListeners = new ArrayList<>();
    protected boolean isReadOnly = false;

    /**
     * When non-null, openView refuses every new view and throws a DocBaseException wrapping this
     * exception.
     */
    protected Exception blockViewController = null;

    /**
     * Both fields record the values passed to the latest dispatchEvent.
     */
    private boolean lastEventIsConnected = false;
    private long lastEventOfflineCount = 0;

    public ManagedDoc() {
        super();
    }

    /**
     * docc is assigned before load because load sets the controller's problem resolver and adds a
     * listener to it.
     */
    public ManagedDoc(DocController<T> dc) throws DocBaseException {
        super();
        this.docc = dc;
        load(true);
    }
    
    public void setReadOnly(boolean argReadOnly){
        this.isReadOnly = argReadOnly;
    }
    
    public boolean isReadOnly(){
        return isReadOnly;
    }

    /**
     * hier sollte der Key zurückgegeben werden, unter dem das Doc im Server erreichbar wäre
     */
    public abstract String getDocumentKey();

    /**
     * Document title
     */
    public abstract String getTitle();

    /**
     * The Doc Controller creates all Docbase Events and takes care, that they are valid
     */
    protected abstract DocController<T> createController();

    /**
     * Returns true only if the document's own integrity check throws nothing; with dontWait the
     * error dialog is skipped, but the failure is still logged.
     */
    protected boolean checkIntegrity(boolean dontWait) {
        try {
            this.getDocument().checkIntegrity();
            return true;
        } catch (Throwable ex) {
            if (!dontWait) {
                AquaDialogs.showMessageDialog(findWindow(),Messages.get("IntegrityCheckerFailedOnSave"), "", JOptionPane.ERROR_MESSAGE);
            }
            Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, "IntegrityChecker Ex", ex);
        }
        return false;
    }

    /**
     * Block a Data (lock)
     *
     * @param blockOb
     * @throws com.selrenix.rest.doccontroller.DocBaseException
     */
    public void addBlock(Object blockOb) throws DocBaseException {
        this.docc.addBlock(blockOb);
    }

    /**
     * Unlock a Data
     *
     * @param blockObj
     */
    public void unlock(Object blockObj) {
        this.docc.removeBlock(blockObj);
    }

    /**
     * Lockt das gegebene Objekt.
     * 
     * @param argLock
     */
    public DocLock acquireLock(DocLock argLock){
        return this.getController().setLock(argLock);
    }
    
    /**
     * Erzeugt ein neues Lock-Objekt. 
     */
    public DocLock createLock(){
        return this.getController().getLock();
    }
    
    /**
     * Get the current user id
     */
    public String getUserId(){
        // The user id compared against an event's userId in handleDocEvent and stamped on each
        // action this doc applies.
        return ServerManager.getInstance().anonymousUser;
    }

    /**
     * Processes document events for the watched data files
     *
     * @param ev
     */
    protected void handleDocEvent(DocEvent ev) {
        // Without a temp-file cache no data file has been exported with watching, so there is
        // nothing to refresh.
        if(DataFileWatch != null){
            // Iterates a copy because unwatchAndDelete and saveToTempFolderWatched change the watch
            // set inside the loop.
            for(DataFile dataFile : new ArrayList<>(DataFileWatch.getFiles())){
                if(!ev.matchesId(dataFile.getId())){
                    continue;
                }
                // If the event contains the file's id, its temp copy is unwatched and deleted;
                // otherwise the file was touched and its temp copy is rewritten.
                if(ev.containsId(dataFile.getId())){
                    DataFileWatch.unwatchAndDelete(dataFile);
                } else{
                    // Events whose userId matches getUserId, ignoring case, are skipped, so only
                    // changes from other users rewrite the temp copy.
                    if(ev.action.userId != null && ev.action.userId.equalsIgnoreCase(getUserId())){
                        continue;
                    }
                    try{
                        // The file is watched again after this rewrite, so later changes still
                        // refresh the temp copy.
                        saveToTempFolderWatched(dataFile);
                    } catch(IOException ex){
                        Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Returns the window of this doc (if found)
     */
    public Window findWindow() {
        return ViewManager.findWindowOf(this);
    }

    /**
     * Show Window in Foreground ( setting focus and request focus)
     */
    public Window showWindow() {
            // Returns null and changes nothing when no window shows this doc.
            Window w = ViewManager.findWindowOf(this);
            if (w != null) {
                w.setVisible(true);
                w.toFront();
                w.requestFocus();
            }
            return w;
    }

    /**
     * Open A View on this datamodel
     *
     * @param view
     * @throws DocBaseException
     */
    public void openView(ViewWindow view) throws DocBaseException {
        if (blockViewController != null) {
            throw new DocBaseException(blockViewController).setShowError(true);
        }
        attachView(view);
    }

    /**
     * Register View Listeners on doc
     *
     * @param view
     */
    protected void attachView(ViewWindow view) {
        // A view may implement any of the three listener types, and it is registered for each one
        // it implements; it is added to ViewManager in every case.
        if (view instanceof DocStateListener) {
            docc.addStateListener((DocStateListener) view);
        }
        if (view instanceof DocListener) {
            docc.addDocListener((DocListener) view);
        }
        if (view instanceof DocSaveListener) {
            addDocListener((DocSaveListener) view);
        }
        ViewManager.addView(view);
    }

    public void addDocChangeListener(DocListener listener) {
        if (docc != null) {
            docc.addDocListener(listener);
        }
    }

    public void removeDocChangeListener(DocListener listener) {
        if (docc != null) {
            docc.removeDocListener(listener);
        }
    }

    /**
     * Null and an already registered listener are ignored, so each listener is called once per
     * executeBlock.
     */
    public void addDeleteListener(DocSaver listener) {
        if (listener != null && !datasWillBeDeletedListeners.contains(listener)) {
            datasWillBeDeletedListeners.add(listener);
        }
    }

    public void removeDeleteListener(DocSaver listener) {
        if (listener != null && datasWillBeDeletedListeners.contains(listener)) {
            datasWillBeDeletedListeners.remove(listener);
        }
    }

    /**
     * Unregister View Listeners from doc
     *
     * @param view
     */
    public void closeView(ViewWindow view) {
        detachView(view);
    }

    /**
     * Detach all handles from view
     *
     * @param view
     */
    protected void detachView(ViewWindow view) {
        // Mirrors attachView, so a view closed through closeView no longer gets document, state or
        // save callbacks.
        if (view instanceof DocStateListener) {
            docc.removeStateListener((DocStateListener) view);
        }
        if (view instanceof DocListener) {
            docc.removeDocListener((DocListener) view);
        }
        if (view instanceof DocSaveListener) {
            removeDocListener((DocSaveListener) view);
        }
        ViewManager.removeView(view);
    }

    public void applyEvent(DocEvent event) {
        docc.fireDocChanged(event);
    }

    /**
     * Load managed Doc
     *
     * @param showMessages
     * @throws DocBaseException
     */
    public void load(boolean showMessages) throws DocBaseException {
        // Registration with DocManager comes first, so the doc is listed even when a read-only doc
        // returns early below.
        DocManager.getInstance().addDoc(this);

        // Conflicts the controller reports as BlockActionsException are shown as a
        // BlockActionsPanel in a modal error dialog over this doc's window.
        docc.problemResolver = new Handler2() {
            @Override
            public void handle(DocController dc, BlockActionsException ex) {
                AquaDialogs.showMessageDialog(ManagedDoc.this.findWindow(),
                        new BlockActionsPanel(ManagedDoc.this.getDocument(),ex),
                        Messages.get("FehlerBeiGleichzeitigerAusfuehrungTitel"), JOptionPane.ERROR_MESSAGE);
            }
        };

        // Read-only docs get no document listener, so handleDocEvent never runs for them and
        // watched temp copies are not refreshed.
        if(isReadOnly()){
            // Keine weiteren Änderungen möglich.
            return;
        }
        if (docc != null) {
            docc.addDocListener(new DocListener() {

                @Override
                public void docChanged(DocEvent event) {
                    ManagedDoc.this.handleDocEvent(event);
                }
            });
        }

    }

    /////////////
    /////////////
    //STATE:
    protected DocController<T> getController() {
        return docc;
    }

    protected void setController(DocController<T> d) {
        this.docc = d;
    }

    /**
     * The number of changes that are not yet saved.
     * @return The unsaved count
     */
    public abstract long getUnsavedCount();

    /**
     * The version that is already saved in some way. The return value is
     * comparable to DocController.getVersion(). It could be for example the
     * version on the server if this is an ManagedOnlineDoc, or it could be
     * the version of the file from which the ManagedFileDoc was loaded or when
     * the ManagedFileDoc was saved the last time.
     * @return The savedVersion
     */
    public abstract long getSavedVersion();

    public abstract boolean isConnected();

    public abstract boolean isOnline();

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isClosing() {
        return isClosing;
    }

    /**
     * reset document. Force updates
     *
     * @throws com.selrenix.rest.doccontroller.DocBaseException
     */
    protected void reset() throws DocBaseException {
        // Notifies the DocManager listeners first, then this doc's own save listeners with the
        // current unsaved count.
        DocManager.getInstance();
        DocManager.notifyListeners();
        notifyListeners();
    }

    public boolean addDocListener(DocSaveListener listener) {
        if (!docListener.contains(listener)) {
            return this.docListener.add(listener);
        }
        return false;
    }

    public boolean removeDocListener(DocSaveListener listener) {
        return this.docListener.remove(listener);
    }

    protected void notifyListeners() {
        this.dispatchEvent(getUnsavedCount(), isConnected());
    }

    /**
     * Example: with 3 unsaved changes while offline, every listener gets onSaveUpdate(this, 3,
     * false).
     */
    protected void dispatchEvent(long ch, boolean isConnected) {
        this.lastEventIsConnected = isConnected;
        this.lastEventOfflineCount = ch;
        for (DocSaveListener listener : new ArrayList<>(docListener)) {
            listener.onSaveUpdate(this, ch, isConnected);
        }
    }

    /**
     * Fires an event with an empty PseudoBlockAction, so listeners refresh with nothing in it
     * changed.
     */
    public void notifyEmpty() {
        applyChanges(com.google.common.collect.Lists.<FuzData>newArrayList(), Arrays.<FuzData>asList(), com.google.common.collect.Lists.<FuzData>newArrayList());
    }

    public void notifyUpdated(FuzData updatedElement) {
        applyChanges(com.google.common.collect.Lists.<FuzData>newArrayList(), Arrays.<FuzData>asList(updatedElement), com.google.common.collect.Lists.<FuzData>newArrayList());
    }

    public void notifyUpdated(Collection<FuzData> updatedElements) {
        applyChanges(com.google.common.collect.Lists.<FuzData>newArrayList(), updatedElements, com.google.common.collect.Lists.<FuzData>newArrayList());
    }

    /**
     * The event carries updates first, then adds, then deletes; it goes straight to fireDocChanged
     * and is not added to the controller history or version.
     */
    public void applyChanges(Collection<? extends FuzData> addedElements, Collection<? extends FuzData> updatedElements, Collection<? extends FuzData> delElements) {
        DocEvent ev = new DocEvent();
        ev.action = new PseudoBlockAction();
        for (FuzData data : updatedElements) {
            ev.action.list.add(new UpdateAction(data));
        }
        for (FuzData data : addedElements) {
            ev.action.list.add(new AddAction(data));
        }
        for (FuzData data : delElements) {
            ev.action.list.add(new DelAction(data));
        }
        docc.fireDocChanged(ev);
    }

    /**
     * May change the given BlockAction (action)!!
     * @param action
     * @throws DocManagerException 
     */
    public void executeBlock(BlockAction action) throws DocManagerException{
        // An empty action does nothing, and no delete listener is called.
        if(action.list.isEmpty()) return;
        /* Blockactions fuer das loeschen von Daten mit assozierten Ressourcen 
         * erkennen und den Delete-Listenern zur Sicherung uebergeben.
         */
        DeepCopier dm = action.buildChangeSet();
        if (!datasWillBeDeletedListeners.isEmpty()) {
            for (DocSaver listener : new ArrayList<>(datasWillBeDeletedListeners)) {
                if (!dm.getDeletes().isEmpty()) {
                    // Each deleted item is looked up by id in the current document, so listeners
                    // get the stored objects rather than the copies in the change set; an id not
                    // found maps to null.
                    final Collection<Data> originalDatasToDelete = dm.getDeletes().stream()
                            .map(data -> getDocument().findById(data.getId())).collect(Collectors.<Data>toSet());
                     // Listeners are called only when the action deletes something, and each one
                     // gets the same change set and originals.
                     listener.save(this,dm,originalDatasToDelete);
                }
            }

            // change the action list, so that it is easy to use it
            action.list.clear();
            action.addFromDataModel(dm);
        }
    }
    
    /**
     * If executeBlock throws, the action is never applied; only a non-retryable
     * DocManagerException shows an error dialog.
     */
    public void submitAction(BlockAction action) {
        try{
            executeBlock(action);
        } catch(DocManagerException ex){
            if(!ex.isRetryable()){
                AquaDialogs.showMessageDialog(ViewManager.findFrameFor((DocumentHolder) this),
                        ex.getMessage(), Messages.get("AktionNichtErlaubt"), JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
        applyAction(action);
    }

    public void submitAction(BlockAction action, FutureResult isSavedInMasterDoc) {
        try{
            executeBlock(action);
        } catch(DocManagerException ex){
            if(!ex.isRetryable()){
                AquaDialogs.showMessageDialog(ViewManager.findFrameFor((DocumentHolder) this),
                        ex.getMessage(), Messages.get("AktionNichtErlaubt"), JOptionPane.ERROR_MESSAGE);
            }
            // The callback hears of the refusal even when no dialog was shown because the error is
            // retryable.
            isSavedInMasterDoc.onResult(false, ex);
            return;
        }
        checkActionOnline(action, isSavedInMasterDoc);
    }

    /**
     * Just try it and move on, no callbacks if anything goes wrong
     * @param action
     */
    public void applyAction(BlockAction action) {
        if(action == null){
            return;
        }
        // The action is stamped with this doc's user id before it reaches the controller.
        action.userId = getUserId();
        if(docc != null){
            try{
                docc.addAction(action);
                // After each applied action the history is trimmed to entries from the saved
                // version on, so it keeps only what is not yet saved.
                docc.history.trimBefore(this.getSavedVersion());
            } catch(DocRollbackException ex){
                // A rolled-back action is only logged; the caller is not told.
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Die action in die Doc-Collection uebertragen.
     * Wen die action nicht ausgefuehrt werden kann, wird eine Exception geworfen.
     * @param action
     * @throws DocRollbackException
     */
    public void applyActionOrThrow(BlockAction action) throws DocRollbackException {
        // Unlike applyAction, a null action, a missing controller or a rollback all reach the
        // caller as a DocRollbackException.
        if (action == null) {
            throw new DocRollbackException("Action = null");
        }
        action.userId = getUserId();
        if (docc != null) {
                docc.addAction(action);
                docc.history.trimBefore(this.getSavedVersion());
            } else{
                throw new DocRollbackException("Doccontroller = null");
            }
    }

    /**
     * Applies the action and reports through isSavedInMasterDoc whether it was saved
     * @param action
     * @param isSavedInMasterDoc
     */
    public void checkActionOnline(BlockAction action, FutureResult isSavedInMasterDoc) {
        if(action == null){
            isSavedInMasterDoc.onResult(false, new DocRollbackException("Blockaction is null"));
            return;
        }
        action.userId = this.getUserId();
        if(docc != null){
            try{
                docc.addAction(action);
                docc.history.trimBefore(this.getSavedVersion());
            } catch(DocRollbackException ex){
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Success is judged by whether the action is still in the history after execute. Without
        // a controller the result is false.
        if(docc != null && docc.history.getActions().contains(action)){
            // An online doc waits for save updates; every other doc reports success as soon as the
            // action is in the history.
            if(this instanceof ManagedOnlineDoc){
                final BlockAction blockAction = action;
                this.addDocListener(new DocSaveListener() {
                    // Makes sure onResult is called at most once, even if both checks below hold
                    // in one update.
                    boolean done = false;

                    @Override
                    public void onSaveUpdate(ManagedDoc doc, long unsavedChanges, boolean isConnected) {
                        // Listeners run on this doc, so the cast holds because of the instanceof
                        // check above.
                        ManagedOnlineDoc oDoc = (ManagedOnlineDoc) doc;
                        // If the action has left the history, it was dropped and the result is
                        // failure.
                        if(!docc.history.getActions().contains(blockAction)){
                            if(!done){
                                done = true;
                                isSavedInMasterDoc.onResult(false, new DocRollbackException("Cant Excecute Blockaction Online"));
                            }
                            removeDocListener(this);
                        }
                        // Success once the collection's time reaches the action's version, for
                        // example time 12 against version 12; the listener then removes itself.
                        if(oDoc.docCollection.getTime() >= blockAction.version){
                            if(!done){
                                done = true;
                                isSavedInMasterDoc.onResult(true, null);
                            }
                            removeDocListener(this);
                        }
                    }
                });
            } else{
                isSavedInMasterDoc.onResult(true, null);
            }
        } else{
            isSavedInMasterDoc.onResult(false, new DocRollbackException("Cant Excecute Blockaction"));
        }
    }    

    public void addStateListener(DocStateListener listener) {
        this.docc.addStateListener(listener);
    }

    public void detachDocListener(DocListener listener) {
        this.docc.removeDocListener(listener);
    }

    /**
     * Returns null when there is no controller or it holds no document yet.
     */
    public T getDoc() {
        if (docc != null && docc.document != null) {
            return this.docc.document;
        }
        return null;
    }

    @Override
    public T getDocument() {
        return getDoc();
    }

    /**
     * Writes the file out unwatched: it is removed from the watch set, so later document events do
     * not rewrite or delete this copy.
     */
    public File saveToTempFolder(DataFile dataFile) throws IOException {
        // Null or a file not in this document fails with IIOException, which is an IOException.
        if(dataFile == null){
            throw new IIOException("save To Temp Folder Failed");
        }
        if(!getDoc().contains(dataFile)){
            throw new IIOException("save To Temp Folder Failed");
        }
        if(DataFileWatch != null){
            DataFileWatch.unwatch(dataFile);
        }
        File saveToTempFolder = PersistenceManager.saveToTempFolder(this, dataFile);
        return saveToTempFolder;
    }

    /**
     * Unwatches before writing, then watches the new copy, so handleDocEvent rewrites it after
     * other users' changes and deletes it when the data is removed.
     */
    public File saveToTempFolderWatched(DataFile dataFile) throws IOException {
        if(dataFile == null){
            throw new IIOException("save To Temp Folder Failed");
        }
        if(!getDoc().contains(dataFile)){
            throw new IIOException("save To Temp Folder Failed");
        }
        if(DataFileWatch != null){
            DataFileWatch.unwatch(dataFile);
        }
        File saveToTempFolder = PersistenceManager.saveToTempFolder(this, dataFile);
        if(DataFileWatch == null){
            DataFileWatch = new DocFileCache(this);
        }
        DataFileWatch.watch(dataFile, saveToTempFolder);
        return saveToTempFolder;
    }


    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        // A fresh controller is built for the deserialized state, replacing any existing one.
        docc = createController();
        try{
            docc.document = (T) Serializer.deserialize((JSONObject) data.get("doc"));
        } catch(SerializationException2 ex){
            // On a failed document read the controller is dropped and the exception is rethrown,
            // so the doc is left without a controller.
            docc.document = null;
            docc = null;
            Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, "Cant Serialize Doc", ex);
            throw ex;
        }

        ArrayList<JSONObject> actions = (ArrayList<JSONObject>) data.get("actions");

        LinkedBlockingDeque<BlockAction> hist = new LinkedBlockingDeque<>();

        NullKey nullKey = new NullKey();
        // Actions that fail to parse are logged and left out, so the rebuilt history can be
        // shorter than the stored list.
        for(JSONObject actionJson : actions){
            try{
                hist.add(BlockAction.fromJSON(actionJson, nullKey, null));
            } catch(DataException ex){
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        docc.history = new DocHistory(hist);
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> re = new HashMap<>();

        // Mirrors fromMap: the document goes under "doc" and each history action under "actions",
        // written with a NullKey.
        re.put("doc", (JSONObject) Serializer.serialize(docc.document, true));
        ArrayList<JSONObject> actions = new ArrayList<>();
        NullKey nullKey = new NullKey();
        LinkedBlockingDeque<BlockAction> hist = docc.history.getActions();
        for(BlockAction action : hist){
            try{
                actions.add(action.toEncryptedJSON(nullKey, false, false, null));
            } catch(DataException ex){
                Logger.getLogger(ManagedDoc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        re.put("actions", actions);

        return re;
    }

    /**
     * Closes the document and all its views.
     * @param dontWait
     * @return
     */
    public boolean close(boolean dontWait) {
        // State listeners are notified and the temp cache is cleared first; any error here is
        // swallowed so closing still goes on.
        try{
            if(docc != null){
                docc.notifyStateListeners();
            }
            if(DataFileWatch != null){
                DataFileWatch.clear();
            }
        } catch(Throwable ex){
            // close anyway
        }
        // Views are found on a background thread, but each is closed and detached on the event
        // dispatch thread.
        BackgroundTasks.runInBackground(() -> {
            for (ViewWindow view : ViewManager.findViewsForDoc(this)) {
                BackgroundTasks.runOnEdt(() -> {
                    view.close();
                    closeView(view);
                });
            }
        });
        DocManager.getInstance().removeDoc(this);
        if (docc != null) {
            // The controller is disposed in the background, so this method returns before disposal
            // ends; it always returns true.
            BackgroundTasks.runInBackground(() -> docc.dispose());
        }
        if (docListener != null) {
            docListener.clear();
        }
        return true;
    }

    public DocHistory getHistory() {
        return this.getController().history;
    }

}
