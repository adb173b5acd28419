/*
 * Builds undo and redo steps for a managed document's action history and lists the blocks that can
 * currently be undone or redone. Each undo or redo is a new BlockAction that holds the inverses of
 * one earlier block in reverse order. It is tagged with the version it returns to and applied
 * through the document. The listing methods walk the history newest first and use those tags to
 * skip blocks already reverted, and the menu actions pass their first entries to undo or redo.
 */
package com.selrenix.rest.undo;

import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.tools.CollectionUtil;
import com.selrenix.tools.LogLevels;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class ActionHistory {
    /**
     * Caps the length of every list returned by the listing methods.
     */
    public static final int MAX_POSSIBLE_ACTIONS = 10;

    static {
        // At WARNING level, the info calls in this class produce no output.
        LogLevels.undoLogger.setLevel(Level.WARNING);
    }

    /**
     * Accepts exactly one block, which must not itself be an undo; otherwise it throws
     * IllegalArgumentException.
     */
    public static void undo(ManagedDoc mdoc, List<BlockAction> actionsToUndo) {
        if (actionsToUndo.size() != 1)
            throw new IllegalArgumentException("Can only undo 1 action at a time right now!");

        LogLevels.undoLogger.info("Undo " + actionsToUndo.size() + " actions.");

        BlockAction undoAction = new BlockAction();

        for (BlockAction ba : actionsToUndo) {
            // A non-negative isUndoActionToVersion marks a block that is itself an undo; such
            // blocks go to redo instead.
            if (ba.isUndoActionToVersion >= 0)
                throw new IllegalArgumentException("Adding of Undo-Actions to another Undo-Action is not allowed! "
                        + "BlockAction-Version: " + ba.version
                        + ", BlockAction-Descr:" + ba.description.key);

            // Actions innerhalb der BlockAction werden invertiert und in umgekehrter Reihenfolge zur undoAction hinzufügt
            for (int i = ba.list.size() - 1; i >= 0; i--) {
                // Reverse order reverts the last change first: for a block [A, B, C] the undo
                // block becomes [inverse C, inverse B, inverse A].
                undoAction.addAction(ba.list.get(i).inverse());
            }
            LogLevels.undoLogger.info("undo action '" + (ba.description != null ? ba.description.key : null) + "' inverted and added to block action");
        }

        if (actionsToUndo.size() == 1) {
            if (actionsToUndo.get(0).description != null) {
                undoAction.description = new ActionDescr(actionsToUndo.get(0).description);
            }
        } else {
            StringBuilder sb = new StringBuilder();
            for (BlockAction a : actionsToUndo) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(a.description.getDescription());
            }
            sb.insert(0, actionsToUndo.size() + "x " + Messages.get("Rueckgaengig") + ": ");
            undoAction.description = new ActionDescr(sb.toString());
        }
        // Undoing block version 7 tags the new block as undo to version 6; the listing walk uses
        // this tag to pass over version 7 and the undo itself.
        undoAction.isUndoActionToVersion = actionsToUndo.get(actionsToUndo.size() - 1).version - 1;

        LogLevels.undoLogger.info("undo to Version: " + undoAction.isUndoActionToVersion);

        mdoc.applyAction(undoAction);
    }

    /**
     * @param mdoc document
     * @return possible undo actions with filter for some type and for username
     */
    public static ArrayList<BlockAction> getPossibleUndoActions(ManagedDoc mdoc) {
        return collectPossibleUndoActions(mdoc, true);
    }

    /**
     * Collects at most MAX_POSSIBLE_ACTIONS blocks, newest first. With hideImpossibleAction set,
     * the walk stops at the first block whose userId is neither null, the anonymous user nor the
     * document's user, and at a block that holds a CollectionUpdateAction or is unrejectable.
     * Without it, only the version skipping applies.
     */
    private static ArrayList<BlockAction> collectPossibleUndoActions(ManagedDoc mdoc, boolean hideImpossibleAction) {
        ArrayList<BlockAction> possibleActions = new ArrayList<BlockAction>();
        Iterator<BlockAction> iterator = mdoc.getHistory().getActions().descendingIterator();
        while (iterator.hasNext() && possibleActions.size() < MAX_POSSIBLE_ACTIONS) {
            BlockAction ba = iterator.next();

            if (hideImpossibleAction) {

                // if an action of a different user is interleaved in the history we must break!
                if (ba.userId != null && !ba.userId.equals(ServerManager.getInstance().anonymousUser) && !ba.userId.equals(mdoc.getUserId())) {
                    break;
                }
            }

            // This handles actions that were already reverted:
            long undoVersion = ba.isUndoActionToVersion;
            // Skips reverted blocks. For history 5, 6, 7 where 7 is an undo to 5, the walk
            // advances past versions above 5 and lands on 5; since 5 is not an undo, the loop ends
            // and 5 becomes the candidate. Chained undos repeat the loop, and running out of
            // history returns the list so far.
            while (undoVersion >= 0) {
                while (ba.version > undoVersion) {

                    // skip any nested revert operations:
                    if (iterator.hasNext()) {
                        ba = iterator.next();
                    } else {
                        return possibleActions;
                    }
                }

                undoVersion = ba.isUndoActionToVersion;
            }

            if (hideImpossibleAction) {
                // Stopping here rather than skipping means no block older than this one is listed.
                if ((CollectionUtil.containsAnyInstanceOf(ba.list, new Class<?>[]{CollectionUpdateAction.class}))
                        || ba.isUnrejectable
                        || (ba.userId != null && !ba.userId.equals(ServerManager.getInstance().anonymousUser) && !ba.userId.equals(mdoc.getUserId()))) {
                    // Suppress this context
                    // TODO are there other actions that we must not undo in a collaborative way?
                    break;
                }
            }
            possibleActions.add(ba);
        }
        return possibleActions;
    }

    /**
     * Undoes the newest block not already reverted, without the user and type filters; does
     * nothing when that list is empty.
     */
    public static void undoLatest(ManagedDoc mdoc) {
        ArrayList<BlockAction> actions = collectPossibleUndoActions(mdoc, false);
        if (!actions.isEmpty()) {
            undo(mdoc, actions.subList(0, 1));
        }
    }

    /**
     * Accepts exactly one block, which must be an undo and not a redo. Inverting the undo's
     * reversed inverses once more restores the original changes in their original order.
     */
    public static void redo(ManagedDoc mdoc, List<BlockAction> actionsToRedo) {
        if (actionsToRedo.size() != 1)
            throw new IllegalArgumentException("Can only redo 1 action at a time right now!");
        LogLevels.undoLogger.info("Redo " + actionsToRedo.size() + " actions.");

        BlockAction redoAction = new BlockAction();

        for (BlockAction ba : actionsToRedo) {
            if (ba.isRedoActionToVersion >= 0)
                throw new IllegalArgumentException("Adding of Redo-Actions to another Redo-Action is not allowed! "
                        + "BlockAction-Version: " + ba.version
                        + ", BlockAction-Descr:" + ba.description.key);

            else if (ba.isUndoActionToVersion < 0)
                throw new IllegalArgumentException("Only Adding of Undo-Actions to another Redo-Action is allowed! "
                        + "BlockAction-Version: " + ba.version
                        + ", BlockAction-Descr:" + ba.description.key);

            // Actions innerhalb der BlockAction werden invertiert und in umgekehrter Reihenfolge zur Redo-BlockAction hinzufügen
            for (int i = ba.list.size() - 1; i >= 0; i--) {
                redoAction.addAction(ba.list.get(i).inverse());
            }
            LogLevels.undoLogger.info("redo action '" + (ba.description != null ? ba.description.key : null) + "' inverted and added to block action");
        }

        if (actionsToRedo.size() == 1) {
            if (actionsToRedo.get(0).description != null) {
                redoAction.description = new ActionDescr(actionsToRedo.get(0).description);
            }
        } else {
            redoAction.description = new ActionDescr(MessageFormat.format(Messages.get("_XWiederholen"), actionsToRedo.size() + ")"));
        }

        // For edit 6 and undo 7, redoing 7 tags the new block 8 as redo to 6, so the redo walk
        // passes over 8 and 7 and lands on 6.
        redoAction.isRedoActionToVersion = actionsToRedo.get(actionsToRedo.size() - 1).version - 1;

        LogLevels.undoLogger.info("redo to Version: " + redoAction.isRedoActionToVersion);

        mdoc.applyAction(redoAction);
    }

    /**
     * Lists, newest first and at most MAX_POSSIBLE_ACTIONS, the undo blocks that can be redone.
     * Unlike undo, any non-null userId other than the document's user stops the walk, the
     * anonymous user included. The walk also stops at the first block that is neither an undo nor
     * a redo. Example: edit 5 then undo 6 gives [6], and edit 5 ends the walk.
     */
    public static ArrayList<BlockAction> getPossibleRedoActions(ManagedDoc mdoc) {
        ArrayList<BlockAction> possibleActions = new ArrayList<BlockAction>();
        Iterator<BlockAction> iterator = mdoc.getHistory().getActions().descendingIterator();
        while (iterator.hasNext() && possibleActions.size() < MAX_POSSIBLE_ACTIONS) {
            BlockAction ba = iterator.next();
            if (ba.userId != null && !ba.userId.equals(mdoc.getUserId()))
                break;

            long undoVersion = ba.isRedoActionToVersion;
            // Uses the same skipping as undo but on redo tags, so a block already redone and the
            // undo it redid are both passed over.
            while (undoVersion >= 0) {
                while (ba.version > undoVersion) {
                    if (iterator.hasNext())
                        ba = iterator.next(); // skip any nested revert operations
                    else
                        return possibleActions;
                }
                undoVersion = ba.isRedoActionToVersion;
            }
            if (ba.userId != null && !ba.userId.equals(mdoc.getUserId()) || (ba.isRedoActionToVersion < 0 && ba.isUndoActionToVersion < 0))
                break;
            possibleActions.add(ba);
        }
        return possibleActions;
    }
}
