/*
 * Bundles a changed document with the BlockAction that changed it, as passed to DocListeners. Each
 * query forwards to the action, and only matchesClassIfPresent and containsData check for null
 * first.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.serialization.data.Serializable;

public class DocEvent {

    public Serializable document;
    public BlockAction action;

    public DocEvent(BlockAction action) {
        this.action = action;
    }

    public DocEvent(Serializable document, BlockAction action) {
        this.document = document;
        this.action = action;
    }

    public DocEvent() {

    }

    public boolean containsClass(Class clazz) {
        return action.involvesClass(clazz);
    }

    public boolean matchesClass(Class clazz) {
        return action.containsAddOf(clazz);
    }

    /**
     * A null action gives false instead of a NullPointerException.
     */
    public boolean matchesClassIfPresent(Class cl) {
        if (action == null) {
            return false;
        }
        return action.touchesClass(cl);
    }

    public boolean containsAnyClass(Class[] cl) {
        return action.touchesAnyClass(cl);
    }

    /**
     * Returns action.hasAddAction(); like the other unguarded queries, it needs a non-null action.
     */
    public boolean isDeleted() {
        return action.hasAddAction();
    }

    public DelAction getDelAction() {
        return action.findDelAction();

    }

    public boolean containsId(String id) {
        return action.deletesId(id);
    }

    public boolean matchesId(String id) {
        return action.touchesId(id);
    }

    /**
     * Makes the same call as containsId, action.deletesId(id).
     */
    public boolean matchesIdIfPresent(String id) {
        return action.deletesId(id);
    }

    /**
     * A null object returns false without consulting the action.
     */
    public boolean containsData(FuzData object) {
        if (object == null) {
            return false;
        }
        return action.updatesElement(object);
    }
}
