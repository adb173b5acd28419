/*
 * Keeps an ordered deque of BlockActions as a version chain. An action appended to a non-empty
 * history gets the last version plus one and the previous uid as lastAction; the first gets at
 * least version 1 and "NULL". getVersion reads the last action's version, or 0 when empty.
 * tryAppend accepts only actions that continue the chain.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.serialization.data.Data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

public class DocHistory extends Data {

    private LinkedBlockingDeque<BlockAction> actions = new LinkedBlockingDeque<>();
    /**
     * Size above which trimBefore starts dropping the oldest actions.
     */
    public final static long maxElements = 100;

    /**
     * With versions 3 to 7, fromV 4 and limit 2, the result is [5, 6]; limit -1 means no limit.
     * With the filter on, an unrejectable 5 or 6 gives [5]. A fromV of 7 or more returns null.
     */
    public ArrayList<BlockAction> getActionsSince(long fromV, int limit, boolean sortOutUnrejectableActions) {
        if (fromV >= getVersion()) {
            return null;
        }
        // A fromV older than the first kept action returns the whole deque, ignoring both limit
        // and the filter.
        if (fromV < actions.getFirst().version) {
            return new ArrayList<>(actions);
        }
        ArrayList<BlockAction> ret = new ArrayList<>();
        Iterator<BlockAction> it = actions.iterator();
        int count = 0;

        while (it.hasNext()) {
            BlockAction ba = it.next();
            if (ba.version > fromV) {
                if (ba.isUnrejectable && sortOutUnrejectableActions) {
                    if (ret.isEmpty()) {
                        ret.add(ba);
                        return ret;
                    } else {
                        return ret;
                    }
                }
                ret.add(ba);
                count++;
                if (limit != -1 && count >= limit) {
                    return ret;
                }
            }
        }
        return ret;
    }

    public long getVersion() {
        if (getLastAction() != null) {
            return getLastAction().version;
        }
        return 0;
    }

    public DocHistory() {
    }

    public DocHistory(LinkedBlockingDeque argActions) {
        if (argActions != null) {
            this.actions = argActions;
        }
    }

    /**
     * Keeps only newAction, without stamping it, so its own version becomes the current version.
     */
    public synchronized void replaceAll(BlockAction newAction) {
        actions.clear();
        actions.add(newAction);
    }

    public synchronized boolean append(BlockAction action) {
        if (actions.size() > 0) {
            action.version = getVersion() + 1;
            action.lastAction = getLastAction().uid;
        } else {
            if (action.version <= 0) {
                action.version = 1;
            }
            action.lastAction = "NULL";
        }
        return tryAppend(action);
    }

    /**
     * Stamps exactly like append but appends nothing and returns true in all cases; it is not
     * synchronized.
     */
    public boolean prepareAction(BlockAction action) {
        if (actions.size() > 0) {
            action.version = getVersion() + 1;
            action.lastAction = getLastAction().uid;
        } else {
            if (action.version <= 0) {
                action.version = 1;
            }
            action.lastAction = "NULL";
        }
        return true;
    }

    public synchronized boolean tryAppend(BlockAction action) {
        if (actions.size() > 0) {
            // If the last action is version 7 with uid "a", only version 8 with lastAction "a"
            // (any case) is accepted.
            if (action.version == getVersion() + 1
                    && action.lastAction.equalsIgnoreCase(getLastAction().uid)) {
                actions.add(action);
            } else {
                return false;
            }
        } else {
            actions.add(action);
        }
        return true;
    }

    /**
     * Acts only above maxElements, dropping the oldest while the first version is below
     * lastSavedVersion - 1. With 103 actions from version 10 and lastSavedVersion 12, only 10
     * goes.
     */
    public void trimBefore(long lastSavedVersion) {
        if (actions.size() > maxElements) {
            while (actions.size() > maxElements
                    && actions.getFirst() != null
                    && actions.getFirst().version < lastSavedVersion - 1) {
                actions.removeFirst();
            }
        }
    }

    /**
     * Returns null when the history is empty.
     */
    public synchronized BlockAction popLast() {
        if (actions.size() > 0) {
            BlockAction returnaction = actions.removeLast();
            if (returnaction != null) {
                return returnaction;
            }
        }
        return null;
    }

    /**
     * @return the lastAction
     */
    public BlockAction getLastAction() {
        if (actions.size() > 0) {
            return actions.getLast();
        } else {
            return null;
        }
    }

    public BlockAction getFirstAction() {
        if (actions.size() > 0) {
            return actions.getFirst();
        } else {
            return null;
        }
    }

    /**
     * @return the actions
     */
    public LinkedBlockingDeque<BlockAction> getActions() {
        // Returns the live deque, so changes through it alter the history.
        return actions;
    }
}
