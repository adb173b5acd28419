/*
 * Collects Operation objects in insertion order for one Action.
 */
package com.selrenix.rest.SClient.block;

import java.util.ArrayList;

/**
 * Groups several element operations under one action.
 */
public class ElementRequest {

    public enum Action {

        createElements, getElements, updateElements, deleteElements
    }
    Action action;
    ArrayList<Operation> items;

    public ElementRequest(Action action) {
        this.action = action;
        items = new ArrayList<Operation>();
    }

    public void add(Operation op) {
        items.add(op);
    }

    /**
     * Returns the live list, not a copy; BlockMessages iterates it in this order.
     */
    public ArrayList<Operation> getItems() {
        return items;
    }
}
