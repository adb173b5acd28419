package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.serialization.data.Data;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 *
 * Wir benötigen eine DokumentenKlasse die als History funktioniert und auf Groß-/Kleinschreibung nicht reagiert
 */
public class DocHistory extends Data
{
    /**
     * Ordered oldest to newest; append keeps versions consecutive and links each lastAction to the
     * previous uid.
     */
    private LinkedBlockingDeque<BlockAction> actions = new LinkedBlockingDeque();

    static final public long         maxElements  = 100;

    public DocHistory()
    {
        super();
    }

    public DocHistory( LinkedBlockingDeque history)
    {
        super();
        if (history != null)
            this.actions = history;
    }

    /**
     * Returns null when the caller is current. maxActions -1 means no limit. With versions 5..9,
     * version 6 and maxActions 2, this returns 7 and 8. An unrejectable action is returned alone
     * if it comes first; otherwise the batch ends before it.
     */
    public ArrayList<BlockAction> getActionsSince(long version, int maxActions, boolean obeyUnrejectable)
    {
        if (version >= getLatestVersion())
        {
            return null; // too young
        }
        if (version < actions.getFirst().version)
        {
            // Returns everything kept, since older actions were trimmed.
            return new ArrayList( actions ); // bit old, return all we got
        }
        int actionsFound = 0;
        ArrayList<BlockAction> actionsToUse = new ArrayList<>();
        for (BlockAction b : actions)
        {
            if (b.version>version)
            {
                if (b.isUnrejectable && obeyUnrejectable)
                {
                    if (actionsToUse.isEmpty())
                    {
                        actionsToUse.add(b);
                        return actionsToUse;
                    }
                    else
                    {
                        return actionsToUse;
                    }
                }
                else
                {
                    actionsToUse.add(b);
                    actionsFound++;
                }
                if (maxActions != -1 && actionsFound >= maxActions) return actionsToUse;
            }
        }
        return actionsToUse;
    }


    /**
     * Return the latest Version number
     * @return
     */
    public long getLatestVersion()
    {
        if (this.getLastAction() != null) return this.getLastAction().version;        
        else return 0;
    }

    /**
     * The given action becomes the only entry and the base for later versions.
     */
    public synchronized void replaceAll(BlockAction action)
    {
        actions.clear();
        actions.add(action);
    }


    /**
     * Append this action. Add it if it is sequential.
     * @param action
     * @return
     */
    public synchronized boolean append( BlockAction action )
    {
        if (actions.size() > 0)
        {
            // Version and link are overwritten, so addIfSequential below always accepts it. An
            // empty history keeps a positive version and links to "NULL".
            action.version    = getLatestVersion() + 1;
            action.lastAction = getLastAction().uid;
        }
        else
        {
            if (action.version <= 0)
                action.version = 1;
            action.lastAction = "NULL";
        }
        return addIfSequential(action);
    }

    /**
     * Assign the correct version information. To be able to sync later
     * @param action
     * @return
     */
    public boolean assignVersion( BlockAction action )
    {
        if (actions.size() > 0)
        {
            action.version    = getLatestVersion() + 1;
            action.lastAction = getLastAction().uid;
        }
        else
        {
            if (action.version <= 0)
                action.version = 1;
            action.lastAction = "NULL";
        }
        return true;
    }

    /**
     * add the action stack to the history. Sorted by version number
     * todo: probably annotate that we have the action already..
     * @param action
     * @return
     */
    public synchronized boolean addIfSequential( BlockAction action )
    {
        if (actions.size() > 0)
        {
            // The uid link is compared ignoring case.
            if (action.version == getLatestVersion() + 1 && action.lastAction.equalsIgnoreCase( getLastAction().uid ) )
            {
                actions.add(action);
                return true;
            }
            else
            {
                return false;
                // todo: handle collision
            }
        }
        else
        {
            // The first action is accepted whatever its version.
            actions.add(action);
            return true;
        }
    }
    
    
    /**
     * Delete old entries that are no longer needed
     */
    public void trim(long minVersionNeeded)
    {
        // Runs only above 100 entries. It stops at 100 or at the first version not below
        // minVersionNeeded-1, so minVersionNeeded 50 keeps 49 onward.
        if (actions.size() > maxElements)
        {
            // delete entries from the front
            while (actions.size() > maxElements && actions.getFirst() != null && actions.getFirst().version < minVersionNeeded-1)
            {
                actions.removeFirst();
            }
        }
    }

    public synchronized BlockAction removeLastAction()
    {
        if (actions.size() > 0)
        {
            BlockAction b = actions.removeLast();
            if (b != null) return b;
        }
        return null;
    }

    // get the last
    public BlockAction getLastAction()
    {
        if (actions.size() > 0)
            return actions.getLast();
        return null;
    }

    public BlockAction getFirstAction()
    {
        if (actions.size() > 0)
            return actions.getFirst();
        return null;
    }

    public LinkedBlockingDeque<BlockAction> getActions()
    {
        return actions;
    }
}
