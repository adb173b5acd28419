/*
 * Keeps a versioned, chained log of BlockAction entries, where each new entry is numbered one past
 * the latest and links to the previous entry's uid. addAction stamps an action and passes it to
 * addIfSequential, which appends it only if its version and link match the current tail.
 * getActionsSince serves the entries newer than a version the caller already holds. trimBefore
 * drops the oldest entries once more than maxElements are kept, and reset replaces the whole log
 * with a single snapshot action.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.serialization.data.Data;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class DocHistory extends Data {

    /**
     * Ordered oldest to newest by version: getFirst is the oldest kept entry and getLast is the
     * tail that new entries link to.
     */
    private LinkedBlockingDeque<BlockAction> actions = new LinkedBlockingDeque<>();
    /**
     * Soft cap read only by trimBefore; adding entries never checks it.
     */
    public static final long maxElements = 100L;

    /**
     * A null deque keeps the empty default. A non-null one is used directly as the log, and its
     * element type is not checked.
     */
    public DocHistory(LinkedBlockingDeque alog) {
        super();
        if (alog != null) {
            actions = alog;
        }
    }

    public DocHistory() {
        super();
    }

    /**
     * A Limit of -1 means unbounded, and DisjointBlocks makes an unrejectable action travel alone.
     * Example with versions 1 to 5, none unrejectable: last_version 2 and Limit 2 return versions
     * 3 and 4.
     */
    public ArrayList<BlockAction> getActionsSince(long last_version, int Limit,
            boolean DisjointBlocks) {

        // Null rather than an empty list tells the caller it is up to date. On an empty history
        // the latest version is 0, so any last_version of 0 or more ends here.
        if (last_version >= getLatestVersion()) {
            return null;
        }
        // version older than the oldest kept action: return the whole history
        if (last_version < actions.getFirst().version) {
            // This branch ignores both Limit and DisjointBlocks.
            return new ArrayList<>(actions);
        }

        ArrayList<BlockAction> actionsBucket = new ArrayList<>();

        int n = 0;
        for (BlockAction action : actions) {
            if (action.version > last_version) {
                // An unrejectable action ends the batch. It is returned alone if it comes first;
                // otherwise it is left out, so the actions before it go now and it heads the next
                // call.
                if (DisjointBlocks && action.isUnrejectable) {
                    if (actionsBucket.isEmpty()) {
                        actionsBucket.add(action);
                    }
                    return actionsBucket;
                } else {
                    actionsBucket.add(action);
                    n++;
                    if (Limit != -1 && n >= Limit) {
                        return actionsBucket;
                    }
                }
            }
        }
        return actionsBucket;
    }

    public long getLatestVersion() {
        // Returns 0 for an empty history, which is why addAction numbers the first entry 1.
        if (getLastAction() != null) {
            return getLastAction().version;
        } else {
            return 0;
        }
    }

    /**
     * Afterwards the snapshot is the only entry, and its version and link stay as given, so later
     * adds continue from its version.
     */
    public synchronized void reset(BlockAction snapshotAction) {
        actions.clear();
        actions.add(snapshotAction);
    }

    /**
     * Overwrites the caller's version and link from the current tail, then appends through
     * addIfSequential on the same lock. On an empty history a preset positive version is kept and
     * the link becomes "NULL".
     */
    public synchronized boolean addAction(BlockAction action) {

        if (actions.size() > 0) {
            action.version = getLatestVersion() + 1;
            action.lastAction = getLastAction().uid;
        } else {
            if (action.version <= 0) {
                action.version = 1;
            }
            action.lastAction = "NULL";
        }

        return addIfSequential(action);
    }
    
    /**
     * Stamps the action exactly as addAction does but does not append it, and always returns true.
     */
    public boolean addUnchecked(BlockAction action) {

        if (actions.size() > 0) {
            action.version = getLatestVersion() + 1;
            action.lastAction = getLastAction().uid;
        } else {
            if (action.version <= 0) {
                action.version = 1;
            }
            action.lastAction = "NULL";
        }

        return true;
    }

    /**
     * With entries present, accepts only version latest+1 whose lastAction matches the tail uid
     * ignoring case; for example, a tail at version 7 with uid "a" accepts version 8 linked to
     * "A". An empty history accepts any action.
     */
    public synchronized boolean addIfSequential(BlockAction action) {

        if (actions.size() > 0) {
            if (action.version != getLatestVersion() + 1
                    || !action.lastAction.equalsIgnoreCase(getLastAction().uid)) {
                return false;
            }

            actions.add(action);
            return true;
        } else {
            actions.add(action);
            return true;
        }
    }

    /**
     * Does nothing until more than maxElements are kept. It then drops from the front while the
     * count is still above the cap and the oldest version is below version - 1; for example, 103
     * entries numbered 1 to 103 with version 3 remove only version 1.
     */
    public void trimBefore(long version) {

        if (actions.size() > maxElements) {
            // remove some elements
            while (actions.size() > maxElements
                    && actions.getFirst() != null
                    && actions.getFirst().version < version - 1) {
                actions.removeFirst();
            }
        }
    }

    /**
     * Returns null on an empty history instead of throwing.
     */
    public synchronized BlockAction removeLast() {
        if (actions.size() > 0) {
            BlockAction a = actions.removeLast();
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    public BlockAction getLastAction() {
        if (actions.size() > 0) {
            return actions.getLast();
        }
        return null;
    }

    public BlockAction getFirstAction() {
        if (actions.size() > 0) {
            return actions.getFirst();
        }
        return null;
    }

    /**
     * Returns the live deque, so changes made through it skip the version checks.
     */
    public LinkedBlockingDeque<BlockAction> getActions() {
        return actions;
    }

}
