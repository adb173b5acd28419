/*
 * One operation of a block request: its kind plus positional string values whose meaning depends
 * on that kind.
 */
package com.selrenix.rest.SClient.Actions;

public class SingleRequest {

    public enum Request {
        deleteElement,
        createElement,
        updateElement,
        getElement,
        createColleection,
        deleteCollection
    }
    Request request;
    String[] values;

    public SingleRequest(Request r, String[] argVals) {
        this.request = r;
        this.values = argVals;
    }

}
