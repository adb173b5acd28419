/*
 * Creates undo and redo entries by inverting the changes of one recorded block action and
 * submitting the result to the document, and lists candidates by walking the history newest first.
 * Each reverse entry records the version just before its source in isUndoActionToVersion or
 * isRedoActionToVersion, and the walkers use that mark to jump over the range it reverted. Undo
 * sources must be ordinary entries and redo sources must be undo entries, so undoing an undo goes
 * through redo.
 */
package com.selrenix.rest.undo;

import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.tools.AppLog;
import com.selrenix.tools.ClassUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class UndoRedo {
    public static final int MAX_ACTIONS = 10;

    static {
        // Runs once when the class loads and sets the shared logger to WARNING, so the info
        // messages below are dropped while that level holds.
        AppLog.logger.setLevel(Level.WARNING);
    }

    public static void undo(ManagedDoc doc, List<BlockAction> actions) {
        if (actions.size() != 1) {
            throw new IllegalArgumentException("Can only undo 1 action at a time right now!");
        }

        AppLog.logger.info("Undo " + actions.size() + " actions.");
        BlockAction rvsAction = new BlockAction();
        for (BlockAction blockAction : actions) {
            if (blockAction.isUndoActionToVersion >= 0) {
                throw new IllegalArgumentException("Adding of Undo-Actions to another Undo-Action is not allowed! BlockAction-Version: " + blockAction.version + ", BlockAction-Descr:" + blockAction.description.key);
            }
            // Inverses are added from last to first so that later changes are reverted before
            // earlier ones: a block holding a, b, c yields a reverse block holding the inverses of
            // c, b, a.
            for (int i = blockAction.list.size() - 1; i >= 0; i--) {
                rvsAction.addAction(blockAction.list.get(i).inverse());
            }
            AppLog.logger.info("undo action '" + (blockAction.description != null ? blockAction.description.key : null) + "' inverted and added to block action");
        }
        if (actions.size() == 1) {
            if (actions.get(0).description != null) {
                rvsAction.description = new ActionDescr(actions.get(0).description);
            }
        } else {
            StringBuilder builder = new StringBuilder();
            for (BlockAction blockAction : actions) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(blockAction.description.getDescription());
            }
            builder.insert(0, actions.size() + "x " + Messages.get("Rueckgaengig") + ": ");
            rvsAction.description = new ActionDescr(builder.toString());
        }
        // Example: undoing the entry at version 12 marks the new entry with 11, so a later walk
        // that meets it skips every entry above version 11 and continues from version 11 itself.
        rvsAction.isUndoActionToVersion = actions.get(actions.size() - 1).version - 1;
        AppLog.logger.info("undo to Version: " + rvsAction.isUndoActionToVersion);
        doc.submitAction(rvsAction);
    }

    public static ArrayList<BlockAction> getUndoActions(ManagedDoc doc) {
        return collectActions(doc, true);
    }

    /**
     * With checkRejectable true, the walk stops at the first entry that holds a
     * CollectionUpdateAction, is unrejectable, or belongs to a user other than null, the anonymous
     * user or the document user, unless it is a server undo. With false, no entry stops it. Server
     * undo entries that pass are skipped but never listed.
     */
    private static ArrayList<BlockAction> collectActions(ManagedDoc doc, boolean checkRejectable) {
        ArrayList<BlockAction> list = new ArrayList<BlockAction>();
        final Iterator<BlockAction> i = doc.getHistory().getActions().descendingIterator();
        while (i.hasNext() && list.size() < MAX_ACTIONS) {
            BlockAction blockAction = i.next();
            // skip the actions already reverted by an undo action
            for (long toVersion = blockAction.isUndoActionToVersion; toVersion >= 0; toVersion = blockAction.isUndoActionToVersion) {
                while (blockAction.version > toVersion) {
                    if (!i.hasNext())
                        return list;
                    blockAction = i.next();
                }
            }
            if (!checkRejectable || !ClassUtil.containsAny(blockAction.list, CollectionUpdateAction.class) && !blockAction.isUnrejectable && (blockAction.userId == null || blockAction.userId.equals(ServerManager.getInstance().anonymousUser) || blockAction.userId.equals(doc.getUserId()) || blockAction.isServerUndo)) {
                if (!blockAction.isServerUndo) {
                    list.add(blockAction);
                }
            }
            else {
                break;
            }
        }
        return list;
    }

    /**
     * Undoes only the newest collected entry and skips the rejectability checks used for the
     * listing.
     */
    public static void undo(ManagedDoc doc) {
        ArrayList<BlockAction> actions = collectActions(doc, false);
        if (!actions.isEmpty()) {
            undo(doc, actions.subList(0, 1));
        }
    }

    public static void redo(ManagedDoc doc, List<BlockAction> actions) {
        if (actions.size() != 1) {
            throw new IllegalArgumentException("Can only redo 1 action at a time right now!");
        }

        AppLog.logger.info("Redo " + actions.size() + " actions.");
        BlockAction rvsAction = new BlockAction();
        for (BlockAction blockAction : actions) {
            // The source must be an undo entry that is not itself a redo entry; anything else is
            // rejected before the document changes.
            if (blockAction.isRedoActionToVersion >= 0) {
                throw new IllegalArgumentException("Adding of Redo-Actions to another Redo-Action is not allowed! BlockAction-Version: " + blockAction.version + ", BlockAction-Descr:" + blockAction.description.key);
            }
            else if (blockAction.isUndoActionToVersion < 0) {
                throw new IllegalArgumentException("Only Adding of Undo-Actions to another Redo-Action is allowed! BlockAction-Version: " + blockAction.version + ", BlockAction-Descr:" + blockAction.description.key);
            }
            for (int i = blockAction.list.size() - 1; i >= 0; i--) {
                rvsAction.addAction(blockAction.list.get(i).inverse());
            }
            AppLog.logger.info("redo action '" + (blockAction.description != null ? blockAction.description.key : null) + "' inverted and added to block action");
        }
        if (actions.size() == 1) {
            if (actions.get(0).description != null) {
                rvsAction.description = new ActionDescr(actions.get(0).description);
            }
        } else {
            rvsAction.description = new ActionDescr(MessageFormat.format(Messages.get("_XWiederholen"), actions.size() + ")"));
        }
        // Same marking as in undo: redoing an undo entry at version 14 stores 13.
        rvsAction.isRedoActionToVersion = actions.get(actions.size() - 1).version - 1;
        AppLog.logger.info("redo to Version: " + rvsAction.isRedoActionToVersion);
        doc.submitAction(rvsAction);
    }

    public static ArrayList<BlockAction> getRedoActions(ManagedDoc doc) {
        ArrayList<BlockAction> list = new ArrayList<BlockAction>();
        final Iterator<BlockAction> i = doc.getHistory().getActions().descendingIterator();
        while (i.hasNext() && list.size() < MAX_ACTIONS) {
            BlockAction blockAction = i.next();
            // The walk ends at the newest entry written by another user, so only the user's own
            // trailing entries are offered.
            if (blockAction.userId != null && !blockAction.userId.equals(doc.getUserId())) {
                break;
            }
            // skip the actions already reverted by a redo action
            for (long toVersion = blockAction.isRedoActionToVersion; toVersion >= 0; toVersion = blockAction.isRedoActionToVersion) {
                while (blockAction.version > toVersion) {
                    if (!i.hasNext())
                        return list;
                    blockAction = i.next();
                }
            }
            // Server undo entries are passed over without ending the walk. The first remaining
            // entry that is neither an undo nor a redo entry ends the list, so only an unbroken
            // run of undo entries at the top is offered.
            if (!blockAction.isServerUndo)
                if (blockAction.userId == null || blockAction.userId.equals(doc.getUserId())) {
                    if (blockAction.isRedoActionToVersion >= 0 || blockAction.isUndoActionToVersion >= 0) {
                        list.add(blockAction);
                    }
                    else {
                        break;
                    }
                }
                else {
                    break;
                }
        }
        return list;
    }

}
