/*
 * Carries a list of block actions inside an exception whose message is the given description, so a
 * failure can be thrown together with the actions it concerns.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListException;

import java.util.List;

public class ActionGroup extends ActionListException {

    protected List<BlockAction> actions;

    public ActionGroup(String desc, List<BlockAction> actions) {
        super(desc) ;
        this.actions=actions ;
    }

    public List<BlockAction> getActions() {
        return actions;
    }

    public void setActions(List<BlockAction> actions) {
        this.actions = actions;
    }
}
