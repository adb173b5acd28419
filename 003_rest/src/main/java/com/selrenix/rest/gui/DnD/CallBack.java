/*
 * Abstract listener base: subclasses implement handleEvent to react to a caller and one event
 * kind, and may keep a value given at construction.
 */
package com.selrenix.rest.gui.DnD;

public abstract class CallBack<T> {
    public enum event {
        activate, deactivate, select, update, error, startProcess, stoppProccess, finishProcess
    }

    T value;

    public CallBack() {
    }

    public CallBack(T value) {
        this.value = value;
    }

    public abstract void handleEvent(T caller, event event);
}
