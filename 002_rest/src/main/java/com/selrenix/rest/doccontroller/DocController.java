/*
 * Coordinates edits to a document of type T: each BlockAction is applied, integrity-checked,
 * committed to a DocHistory and then announced to listeners. While any block object is held, adds
 * and deferred runnables are queued as PendingTasks, which run in priority order once unblock
 * removes the last block object. A BlockHolder can intercept an add before it reaches the history.
 * A failed add reverts the action, and goBackTo undoes history entries down to a version. Failures
 * while constructing a ProblemResolver are handed to the problemHandler as a BlockActionGroup.
 */
package com.selrenix.rest.doccontroller;

import com.google.common.collect.Sets;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.PseudoBlockAction;
import com.selrenix.rest.doccontroller.collectionupdate.BlockActionGroup;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.gui.ErrorReportDialog;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.serialization.ActionSerializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.AppLog;
import com.selrenix.tools.tasks.TaskRunner;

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

public class DocController<T extends Document> implements DocControllerHandler {

    public T document;
    public DocHistory history = new DocHistory();
    private List<DocChangeListener> docChangeListeners = new ArrayList<>();
    private List<HistoryListener> historyListeners = new ArrayList<>();
    private List<ActionListener2> actionListeners = new ArrayList<>();
    public String name;
    /**
     * The document counts as blocked while this set is non-empty. Membership goes by equals, and
     * block rejects an object that is already present.
     */
    private Set blockedObjects = Sets.newConcurrentHashSet();
    /**
     * Null while nothing is blocked. block creates it on the first addition and unblock resets it
     * once the set is empty. Code that queues tasks relies on it being non-null whenever
     * blockedObjects is non-empty.
     */
    private CopyOnWriteArrayList<PendingTask> pendingTasks = null;
    /**
     * When null, resolve only logs the problem.
     */
    public ProblemHandler problemHandler = null;

    private BlockHolder blockHolder = null;

    /**
     * The GlobalBlock class object is used as the block key, so it cannot collide with any other
     * blocker. A DocumentException from block, for example when the global start is seen off the
     * event thread, is only logged.
     */
    public DocController() {
        // the document stays blocked while a global block is active
        GlobalBlock.addListener(new GlobalBlockListener() {
            @Override
            public void blockStarted() {
                try {
                    block(GlobalBlock.class);
                } catch (DocumentException ex) {
                    Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            @Override
            public void blockEnded() {
                unblock(GlobalBlock.class);
            }
        });
    }

    /**
     * Returns the previous holder so the caller can restore it later.
     */
    public BlockHolder setBlockHolder(BlockHolder newBlockHolder) {
        BlockHolder tmpHolder = blockHolder;
        this.blockHolder = newBlockHolder;
        return tmpHolder;
    }

    public BlockHolder getBlockHolder() {
        return blockHolder;
    }


    /**
     * Only creates the queue if it is null. With nested blocks, tasks queued under an earlier
     * block are kept.
     */
    public void block(Object toBlockObject) throws DocumentException {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new DocumentException("block must be in swing thread !");
        }
        if (toBlockObject == null) {
            throw new DocumentException("block object is null");
        }
        if (this.blockedObjects.contains(toBlockObject)) {
            throw new DocumentException("block object is already blocked");
        }
        boolean newAddition = this.blockedObjects.add(toBlockObject);
        if (newAddition && this.pendingTasks == null) {
            this.pendingTasks = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Removal is deferred to the event thread, so the document stays blocked until the queued
     * runnable runs. Unblocking an object that is not blocked is only logged. When the last block
     * object is removed, pending tasks run in priority order. A failing task is logged and the
     * rest still run. The queue is dropped afterwards even if something escapes, unless a task
     * blocked the document again.
     */
    public void unblock(Object blockObject) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The last clause performs the actual removal. Passing this check means the
                    // object has already been taken out of the set.
                    if (blockedObjects.isEmpty() || !blockedObjects.contains(blockObject)
                            || !blockedObjects.remove(blockObject)) {
                        throw new DocumentException("blockobject is not blocked" + blockObject);
                    }
                    if (blockedObjects.isEmpty()) {
                        try {
                            if (pendingTasks != null && !pendingTasks.isEmpty()) {
                                // orderByPriority drains pendingTasks as it sorts, so the queue is
                                // empty after this loop.
                                for (PendingTask h : orderByPriority(pendingTasks)) {
                                    try {
                                        h.runnable.run();
                                    } catch (Throwable t2) {
                                        Logger.getLogger(DocController.class.getName()).log(Level.SEVERE,
                                                "Exception in Blocked Task", t2);
                                    }
                                }
                            }
                        } finally {
                            if (blockedObjects.isEmpty()) {
                                pendingTasks = null;
                            }
                        }
                    }
                } catch (DocumentException ex) {
                    Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Scans the remaining tasks once per priority, counting up from 0, and moves matches into the
     * result. Order within one priority is kept. Example: priorities [1, 0, 1] give the middle
     * task on pass 0, then the first and third on pass 1.
     */
    private List<PendingTask> orderByPriority(List<PendingTask> pendingTasks) {
        final LinkedList<PendingTask> sorted = new LinkedList<>();
        int priority = 0;
        while (!pendingTasks.isEmpty()) {
            final LinkedList<PendingTask> tcpy = new LinkedList<>(pendingTasks);
            for (PendingTask h : tcpy) {
                if (h.priority == priority) {
                    sorted.add(h);
                    pendingTasks.remove(h);
                }
            }
            priority++;
        }
        return sorted;
    }

    /**
     * The blocked check happens when the queued runnable runs on the event thread, not at call
     * time. Deferred runnables get priority 1, so queued adds, which use priority 0, replay before
     * them.
     */
    public void runOrDefer(Runnable runnable) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!blockedObjects.isEmpty()) {
                    pendingTasks.add(new PendingTask(runnable, 1));
                } else {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Passes ensuredBlocked as false, so empty actions are rejected and the block holder is
     * consulted.
     */
    public synchronized void add(BlockAction action) throws ActionListException {
        add(action, false);
    }

    synchronized void add(BlockAction action, boolean ensuredBlocked) throws ActionListException {

        // While blocked, the action is queued as a priority-0 task that replays the public add.
        // The replay always uses ensuredBlocked false, and any exception it raises is only logged.
        if (!blockedObjects.isEmpty()) {
            pendingTasks.add(new PendingTask(() -> {
            try {
                add(action);
            } catch (ActionListException ex) {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }, 0));
            return;
        }

        // An empty action list is accepted only when ensuredBlocked is true.
        if (action.list.isEmpty() && !ensuredBlocked) {
            throw new IllegalArgumentException("Cannot add " + BlockAction.class.getSimpleName() + " with no actions in it.");
        }

        // An active holder that refuses the action gets a PseudoBlockAction change event and a
        // release scheduled on the event thread. The action is then not applied. If hold returns
        // true, the add continues. An inactive holder is dropped.
        if (this.blockHolder != null && !ensuredBlocked) {
            if (this.blockHolder.isActive()) {
                if (!this.blockHolder.hold(action)) {
                    notifyDocChanged(new DocChangeEvent(new PseudoBlockAction()));
                    // The local copy makes the later release reach the refusing holder even if
                    // setBlockHolder replaces it first.
                    final BlockHolder refusingHolder = this.blockHolder;
                    SwingUtilities.invokeLater(() -> refusingHolder.release());
                    return;
                }

            } else {
                blockHolder = null;
            }
        }

        history.getVersion();

        // A refused prepare throws before the document is touched.
        if (!history.prepareAdd(action)) {
            throw new ActionListException("Cannot prepare add " + action.getClass().getSimpleName() + " !! ");
        }

        // Listeners are notified only after the apply, the integrity check and the commit have all
        // succeeded. Any failure in between leads to the rollback below.
        try {
            execute(action);
            document.checkDocIntegrity();
            if (!history.commit(action)) {
                throw new ActionListException("Cannot add " + action.getClass().getSimpleName() + " !! ");
            }
            DocChangeEvent evt = new DocChangeEvent();
            evt.changeAction = action;
            evt.document = document;
            notifyDocChanged(evt);
            notifyActionListeners(action);
        } catch (Throwable t1) {
            // The error dialog is shown only when ensuredBlocked is false. The failure is logged
            // in every case.
            if (!ensuredBlocked) {
                ErrorReportDialog.show(ViewManager.getFrame(
                        document), Messages.get("IntegrityCheckerFailed"), "");
            }
            Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, "IntegrityChecker failed", t1);
            // If the exception carries a solution list, it replaces the action's list before
            // rollback, so revert works on that list.
            if (t1 instanceof ActionListException) {
                ActionListException t2 = (ActionListException) t1;
                List sol;
                if ((sol = t2.solution) != null) {
                    action.list = sol;
                }
            }
            // Whether or not the rollback succeeds, the caller gets an ActionListException
            // wrapping the original failure t1.
            try {
                rollback(action);
            } catch (Throwable t3) {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, t3);
                throw new ActionListException(t1);
            }
            throw new ActionListException(t1);
        }
    }

    /**
     * Applies the action to the document without touching the history or notifying anyone.
     */
    public void execute(BlockAction action) throws ActionListException {
        action.apply(document);
    }

    /**
     * Reverts the action on the document without changing the history. The reverted actions are
     * copied into a fresh BlockAction, which becomes the change event's action. If the integrity
     * check after revert fails, the throwable is rethrown and no event is sent.
     */
    private void rollback(BlockAction action) throws Throwable {
        BlockAction rollback = new BlockAction();
        action.revert(document);
        rollback.list.addAll(action.list);
        if (history.getLastEntry() != null) {
            AppLog.logger.log(AppLog.DEBUG, "\n einer weniger"
                    + history.getLastEntry().uid);
        }
        try {
            document.checkDocIntegrity();
        } catch (Throwable t) {
            try {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, "Go Back to Version"
                        + ((JSONObject) ActionSerializer.toJson(rollback, false)).toString(4)
                        + " changeAction "
                        + ((JSONObject) ActionSerializer.toJson(rollback, false)).toString(4), t);
            } catch (JSONException ex) {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE, null, ex);
            }
            throw t;
        }
        DocChangeEvent evt = new DocChangeEvent();
        evt.document = document;
        evt.changeAction = rollback;
        notifyDocChanged(evt);
    }

    /**
     * Rejects a version above the current one. Otherwise each undone entry is reverted and
     * collected until the history reaches the given version. Example: at version 5, goBackTo(3)
     * undoes two entries and returns them in the order they were undone. Asking for the current
     * version undoes nothing but still sends an event with an empty changeAction.
     */
    public synchronized LinkedList<BlockAction> goBackTo(long version) throws Throwable {
        LinkedList<BlockAction> changes = new LinkedList<>();
        if (history.getVersion() < version) {
            AppLog.logger.log(AppLog.WARNING, "History is only at version " + history.getVersion()
                    + ". Cannot go back to Version " + version + ".");
            throw new IllegalArgumentException("History is only at version "
                    + history.getVersion()
                    + ". Cannot go back to Version " + version + ".");
        }

        BlockAction changeAction = new BlockAction();
        while (history.getVersion() > version) {
            BlockAction rollback = history.undo();
            rollback.revert(document);
            changeAction.list.addAll(rollback.list);
            changes.addLast(rollback);
        }

        DocChangeEvent evt = new DocChangeEvent();
        evt.document = document;
        evt.changeAction = changeAction;
        notifyDocChanged(evt);

        return changes;
    }

    /**
     * Duplicates are ignored.
     */
    @Override
    public void addDocChangeListener(DocChangeListener l) {
        if (!docChangeListeners.contains(l)) {
            docChangeListeners.add(l);
        }
    }

    /**
     * Inserts at the front so this listener is notified before those already registered. An
     * already registered listener keeps its position.
     */
    public void addDocChangeListenerFirst(DocChangeListener l) {
        if (!docChangeListeners.contains(l)) {
            docChangeListeners.add(0, l);
        }
    }

    @Override
    public void removeDocChangeListener(DocChangeListener l) {
        if (docChangeListeners.contains(l)) {
            docChangeListeners.remove(l);
        }
    }

    public void addHistoryListener(HistoryListener l) {
        if (!historyListeners.contains(l)) {
            historyListeners.add(l);
        }
    }

    public void removeHistoryListener(HistoryListener l) {
        if (historyListeners.contains(l)) {
            historyListeners.remove(l);
        }
    }

    public void addActionListener(ActionListener2 al) {
        if (!actionListeners.contains(al)) {
            actionListeners.add(al);
        }
    }

    /**
     * Delivery is queued on the event thread, so listeners never run inside the caller's stack.
     * Iterating over a copy lets a listener remove itself. A listener that throws is logged, and
     * the rest are still called.
     */
    @Override
    public void notifyDocChanged(final DocChangeEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (DocChangeListener l : new ArrayList<>(docChangeListeners)) {
                    try {
                        l.docChanged(evt);
                    } catch (Throwable ex) {
                        Logger.getLogger(DocController.class.getName()).log(Level.WARNING, "error during docChangeListener.docChanged()", ex);
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. An exception from one listener stops the
     * listeners after it.
     */
    public void notifyHistoryListeners() {
        for (HistoryListener l : new ArrayList<>(historyListeners)) {
            l.historyChanged(this);
        }
    }

    /**
     * Called by add only after a successful commit. It runs synchronously on the thread that
     * performed the add.
     */
    private void notifyActionListeners(BlockAction action) {
        for (ActionListener2 al : new ArrayList<>(actionListeners)) {
            al.actionAdded(action);
        }
    }

    /**
     * The work happens in the ProblemResolver constructor, and the object it creates is discarded.
     * Any other throwable is wrapped in a BlockActionGroup carrying its message and
     * originalActions, so problemHandler always receives that type.
     */
    public void resolve(final List<BlockAction> originalActions) throws BlockActionGroup {
        Throwable t2;
        try {
            new ProblemResolver(this, originalActions);
        } catch (Throwable t) {
            t2 = t;
            if (!(t2 instanceof BlockActionGroup)) {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE,
                        "DocController ProblemResolver Throws ", t2);
                t2 = new BlockActionGroup(t2.getMessage(), originalActions);
            }
            if (problemHandler != null) {
                problemHandler.handleProblem(this, (BlockActionGroup) t2);
                Logger.getLogger(DocController.class.getName()).log(Level.INFO,
                        "DocController ProblemResolver Ex ", t2);
            } else {
                Logger.getLogger(DocController.class.getName()).log(Level.SEVERE,
                        "DocController ProblemResolver Ex ", t2);
            }
        }
    }

    /**
     * History listeners are notified through TaskRunner, and then the document-change and history
     * listener lists are cleared.
     */
    public void dispose() {
        TaskRunner.run(() -> notifyHistoryListeners());
        if (docChangeListeners != null) {
            docChangeListeners.clear();
        }
        if (historyListeners != null) {
            historyListeners.clear();
        }
    }

}
