/*
 * Abstract callback that takes a target and an event kind; the target stored by the constructor is
 * separate from the one passed to handle.
 */
package com.selrenix.rest.gui.dnd;

public abstract class ActionHandler<T> {

    T target;

    public enum EventType {

        activate, deactivate, select, update, error, startProcess, stoppProccess, finishProcess;
    }

    public ActionHandler() {
    }

    public ActionHandler(T target) {

        this.target = target;
    }

    public abstract void handle(T target, EventType event);
}
