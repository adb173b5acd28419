/*
 * Rollback exception carrying the block actions involved, a list that may be null;
 * BlockActionsPanel reads it through the package-visible protected field to list them.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.rest.data.actions.BlockAction;

import java.util.List;

public class BlockActionsException extends com.selrenix.rest.doccontroller.DocRollbackException
{
    protected List<BlockAction> blockActions;
    
    public BlockActionsException(String message, List<BlockAction> arglist)
    {               
        super(message);
        blockActions=arglist;
    }

    public List<BlockAction> getBlockActions()
    {
        return this.blockActions;
    }
    
    public void setBlockActions(List<BlockAction> uA)
    {
        this.blockActions=uA;
    }
    

}
