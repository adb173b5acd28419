/*
 * Keeps a document of type T in step with its DocHistory. addAction stamps a BlockAction with the
 * next version, executes it, runs the document's integrity check, appends it and tells listeners;
 * on any failure it undoes the action and throws DocRollbackException. While any token is
 * registered through addBlock, incoming actions and runWhenUnblocked tasks are queued, and
 * removeBlock replays them once the last block goes. Each drag reported by DocDragHandler is such
 * a block. An optional DocLock can veto actions.
 */
package com.selrenix.rest.doccontroller;

import com.google.common.collect.Sets;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.PseudoBlockAction;
import com.selrenix.rest.doccontroller.diff.BlockActionsException;
import com.selrenix.rest.gui.ErrorDialogs;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.LogLevels;
import com.selrenix.tools.tasks.BackgroundTasks;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class DocController<T extends Document> implements DocNotifier {

    public T document;
    public DocHistory history = new DocHistory();
    private List<DocListener> docListeners = new ArrayList<>();
    private List<DocStateListener> stateListeners = new ArrayList<>();
    private List<DocActionListener> actionListeners = new ArrayList<>();
    public String name;

    /**
     * Tokens currently blocking the controller; while any remain, new actions and runWhenUnblocked
     * tasks are queued rather than run.
     */
    private Set blockingObjects = Sets.newConcurrentHashSet();
    /**
     * Work held back while blocked; addBlock creates the list and removeBlock sets it to null once
     * no block remains.
     */
    private CopyOnWriteArrayList<PriorityTask> deferredTasks = null;
    /**
     * Optional receiver of failures from resolveProblems; when it is null, failures are only
     * logged.
     */
    public Handler2 problemResolver = null;
    private DocLock lock = null;

    public DocController() {
        // Joins DocDragHandler's static listener list. Each drag start then blocks this controller
        // under the token DocDragHandler.class, and each drag stop removes that block; an addBlock
        // refusal is only logged.
        DocDragHandler.addListener(new Lifecycle() {

            @Override
            public void start() {
                try {
                    addBlock(DocDragHandler.class);
                } catch (DocBaseException ex) {
                    Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            @Override
            public void stop() {
                removeBlock(DocDragHandler.class);
            }
        });
    }

    /**
     * Installs newLock and returns the lock it replaces, which may be null.
     */
    public DocLock setLock(DocLock newLock) {
        DocLock ret = lock;
        lock = newLock;
        return ret;
    }

    public DocLock getLock() {
        return lock;
    }

    /**
     * Must run on the Swing thread; a null or already present token throws DocBaseException.
     * Adding a block creates the deferred queue if none exists yet.
     */
    public void addBlock(final Object blockOb) throws DocBaseException {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new DocBaseException("block must be in swing thread !");
        }
        if (blockOb == null) {
            throw new DocBaseException("block object is null");
        }
        if (blockingObjects.contains(blockOb)) {
            throw new DocBaseException("block object is already blocked");
        }
        if (blockingObjects.add(blockOb)) {
            if (deferredTasks == null) {
                deferredTasks = new CopyOnWriteArrayList<>();
            }
        }
    }

    /**
     * Runs later on the Swing thread. When the last block goes, deferred tasks run by priority, 0
     * (queued actions) before 1 (runWhenUnblocked tasks). A failing task is logged and the rest
     * still run. The queue is discarded afterwards even if running it throws, unless a task
     * blocked the document again.
     */
    public void removeBlock(final Object blockObj) {
        // The removal happens in a later Swing event, so until then the block still counts and new
        // actions keep being queued.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              synchronized (DocController.this) {
                try {
                    if (blockingObjects.isEmpty() || !blockingObjects.contains(blockObj) || !blockingObjects.remove(blockObj)) {
                        throw new DocBaseException("blockobject is not blocked" + blockObj);
                    }
                    if (blockingObjects.isEmpty()) {
                        try {
                            if (deferredTasks != null && !deferredTasks.isEmpty()) {
                                // sortTasks drains deferredTasks. If a task blocks the controller
                                // again, work deferred afterwards lands in the emptied queue and
                                // is kept by the finally below.
                                List<PriorityTask> sorted = sortTasks(deferredTasks);
                                for (PriorityTask et : sorted) {
                                    try {
                                        et.task.run();
                                    } catch (Throwable ex) {
                                        Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, "Exception in Blocked Task", ex);
                                    }
                                }
                            }
                        } finally {
                            if (blockingObjects.isEmpty()) {
                                deferredTasks = null;
                            }
                        }
                    }
                } catch (DocBaseException ex) {
                    Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, ex);
                }
              }
            }
        });
    }

    // Moves the tasks into a new list ordered by ascending priority, starting at 0.
    private List<PriorityTask> sortTasks(List<PriorityTask> tasks) {
        // For priorities 1, 0, 1, the pass with start 0 takes the 0 task, and the pass with start
        // 1 takes both 1 tasks in their old order. The loop ends only if every priority is
        // non-negative; callers here use 0 and 1.
        LinkedList<PriorityTask> sorted = new LinkedList<>();
        int start = 0;
        while (!tasks.isEmpty()) {
            for (PriorityTask ta : new LinkedList<>(tasks)) {
                if (ta.priority == start) {
                    sorted.add(ta);
                    tasks.remove(ta);
                }
            }
            start++;
        }
        return sorted;
    }

    /**
     * Decides in a later Swing event. If the controller is blocked then, r is queued with priority
     * 1, after deferred actions; otherwise it runs right away.
     */
    public void runWhenUnblocked(final Runnable r) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!blockingObjects.isEmpty()) {
                    deferredTasks.add(new PriorityTask(r, 1));
                } else {
                    r.run();
                }
            }

        });

    }

    public synchronized void addAction(BlockAction action) throws DocRollbackException {
        addActionInternal(action, false);
    }

    /**
     * overWriteBlocks skips the empty-list check, the lock check and the error dialog, but not the
     * blocking check.
     */
    synchronized void addActionInternal(BlockAction action, boolean overWriteBlocks) throws DocRollbackException {
        if (!blockingObjects.isEmpty()) {
            // While blocked, the action is queued with priority 0 and the call returns normally.
            // The replay goes through addAction, so overWriteBlocks is false then.
            deferredTasks.add(new PriorityTask(() -> {
                try {
                    addAction(action);
                } catch (DocRollbackException ex) {
                    Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }, 0));

            return;
        }

        if (action.list.isEmpty() && !overWriteBlocks) {
            throw new IllegalArgumentException("Cannot add " + BlockAction.class.getSimpleName() + " with no actions in it.");
        }
        // A lock that is no longer locked is dropped. A refusing lock makes listeners get a
        // PseudoBlockAction event and is unlocked later; the action is then discarded without a
        // history entry or exception.
        if (lock != null && !overWriteBlocks) {
            if (!lock.isLocked() == true) {
                lock = null;
            } else {
                if (!lock.canAccept(action)) {
                    fireDocChanged(new DocEvent(new PseudoBlockAction()));
                    // Captured because the lock field may be replaced before the Swing event runs.
                    final DocLock refusingLock = lock;
                    SwingUtilities.invokeLater(() -> {
                        refusingLock.unlock();
                    });
                    return;
                }
            }
        }
        history.getVersion();

        // prepareAction stamps the version and predecessor uid first; append stamps them again and
        // refuses the action unless it continues the chain.
        if (!history.prepareAction(action)) {
            throw new DocRollbackException("Cannot prepare add " + action.getClass().getSimpleName() + " !! ");
        }
        try {
            // The document is changed first and checked afterwards; a failed check or a refused
            // append both reach the catch, which reverts the document.
            applyAction(action);
            document.checkIntegrity();

            if (!history.append(action)) {
                throw new DocRollbackException("Cannot add " + action.getClass().getSimpleName() + " !! ");
            }
            DocEvent ev = new DocEvent();
            ev.action = action;
            ev.document = document;
            fireDocChanged(ev);
        } catch (Throwable ex) {
            if (!overWriteBlocks) {
                ErrorDialogs.showErrorDialog(ViewManager.findWindowByDocument(document), Messages.get("IntegrityCheckerFailed"), "");
            }

            Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, "IntegrityChecker failed", ex);
            if (ex instanceof DocRollbackException) {
                // An error carrying actionsToUndo replaces the action's list, so only those
                // actions are undone; this alters the caller's BlockAction.
                List<Action> toUndoActions = ((DocRollbackException) ex).actionsToUndo;
                if (toUndoActions != null) {
                    action.list = toUndoActions;
                }
            }
            // Whether the undo succeeds or fails, the caller gets a DocRollbackException wrapping
            // the original error.
            try {
                undoAction(action);
            } catch (Throwable exx) {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, exx);
                throw new DocRollbackException(ex);
            }
            throw new DocRollbackException(ex);
        }
        // Runs synchronously on the caller's thread, only after a successful append, while the
        // controller's monitor is held.
        notifyActionListeners(action);
    }

    public void applyAction(BlockAction action) throws DocRollbackException {
        action.execute(document);
    }

    /**
     * Reverts lastAction and announces the reversal as a new BlockAction with the same actions and
     * isServerUndo set; history is untouched. If the integrity check still fails, the change is
     * logged and the error rethrown without an event.
     */
    private void undoAction(BlockAction lastAction) throws Throwable {

        BlockAction changeAction = new BlockAction();

        lastAction.undo(document);
        changeAction.list.addAll(lastAction.list);

        if (history.getLastAction() != null) {
            LogLevels.LOGGER.log(LogLevels.DEBUG, "\n einer weniger" + history.getLastAction().uid);
        }
        changeAction.isServerUndo = true;

        try {
            document.checkIntegrity();
        } catch (Throwable ex) {
            try {
                JSONObject act = (JSONObject) Serializer.serialize(changeAction, false);
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, "Go Back to Version" + act.toString(4) + " changeAction " + ((JSONObject) Serializer.serialize(changeAction, false)).toString(4), ex);
            } catch (JSONException exx) {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, exx);
            }

            throw ex;
        }

        DocEvent ev = new DocEvent();
        ev.document = document;
        ev.action = changeAction;

        fireDocChanged(ev);

    }

    /**
     * Pops and undoes actions newest first until the history version is at most version, then
     * fires one isServerUndo event and returns them. History at 7 with version 5 gives [7, 6]. A
     * higher version throws IllegalArgumentException.
     */
    public synchronized LinkedList<BlockAction> undoToVersion(long version) throws Throwable {

        LinkedList<BlockAction> cancelActions = new LinkedList<>();

        if (history.getVersion() < version) {
            LogLevels.LOGGER.log(LogLevels.ERROR, "History is only at version " + history.getVersion()
                    + ". Cannot go back to Version " + version + ".");

            throw new IllegalArgumentException("History is only at version " + history.getVersion()
                    + ". Cannot go back to Version " + version + ".");
        }

        BlockAction changeAction = new BlockAction();

        BlockAction lastAction;

        while (history.getVersion() > version) {

            lastAction = history.popLast();
            lastAction.undo(document);
            changeAction.list.addAll(lastAction.list);
            cancelActions.addLast(lastAction);
        }
        changeAction.isServerUndo = true;

        DocEvent ev = new DocEvent();
        ev.document = document;
        ev.action = changeAction;

        fireDocChanged(ev);
        return cancelActions;
    }

    @Override
    public void addDocListener(DocListener listener) {
        if (!docListeners.contains(listener)) {
            docListeners.add(listener);
        }
    }

    /**
     * Inserts at index 0 so this listener is called before those already registered.
     */
    public void addDocListenerFirst(DocListener listener) {
        if (!docListeners.contains(listener)) {
            docListeners.add(0, listener);
        }
    }

    @Override
    public void removeDocListener(DocListener listener) {
        docListeners.remove(listener);
    }

    public void addStateListener(DocStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(DocStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addActionListener(DocActionListener listener) {
        if (!actionListeners.contains(listener)) {
            actionListeners.add(listener);
        }
    }

    @Override
    public void fireDocChanged(final DocEvent ev) {
        // Delivery happens in a later Swing event, over a copy of the list taken then. One
        // listener's exception is logged and the others still run.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (DocListener dcl : new ArrayList<DocListener>(docListeners)) {
                    try {
                        dcl.docChanged(ev);
                    } catch (Throwable ex) {
                        Logger.getLogger(DocController.class.getName()).log(Level.WARNING, "error during docChangeListener.docChanged()", ex);
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    /**
     * Calls each state listener synchronously on the caller's thread; an exception stops the
     * remaining ones.
     */
    public void notifyStateListeners() {
        for (DocStateListener li : new ArrayList<DocStateListener>(stateListeners)) {
            li.onStateChanged(this);
        }
    }

    private void notifyActionListeners(BlockAction act) {
        for (DocActionListener li : new ArrayList<DocActionListener>(actionListeners)) {
            li.onActionAdded(act);
        }
    }

    /**
     * The work is constructing a ProblemResolver with this controller and list. Other throwables
     * are wrapped in a BlockActionsException carrying the list and passed to problemResolver or
     * logged; nothing is rethrown.
     */
    public void resolveProblems(List<BlockAction> list) throws BlockActionsException {
        try {
            new ProblemResolver(this, list);

        } catch (Throwable ex) {
            if (!(ex instanceof BlockActionsException)) {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, "DocController ProblemResolver Throws ", ex);
                ex = new BlockActionsException(ex.getMessage(), list);
            }
            if (problemResolver != null) {
                problemResolver.handle(this, (BlockActionsException) ex);
                Logger.getLogger(DocController.class.getName()).log(Level.INFO, "DocController ProblemResolver Ex ", ex);
            } else {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, "DocController ProblemResolver Ex ", ex);
            }

            return;
        }

    }

    public void dispose() {
        // State listeners are copied before the lists are cleared, so they are still told
        // regardless of when the background task runs.
        final List<DocStateListener> toNotify = new ArrayList<>(stateListeners);
        BackgroundTasks.execute(() -> {
            for (DocStateListener li : toNotify) {
                li.onStateChanged(this);
            }
        });
        if (docListeners != null) {
            docListeners.clear();
        }
        if (stateListeners != null) {
            stateListeners.clear();
        }
    }
}
