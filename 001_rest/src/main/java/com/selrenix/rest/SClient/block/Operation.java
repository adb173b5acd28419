/*
 * Pairs an operation kind with positional string args whose meaning depends on the kind, as
 * BlockMessages reads them.
 */
package com.selrenix.rest.SClient.block;

public class Operation {
    public enum Kind {deleteElement, createElement, updateElement, getElement,
        createColleection, deleteCollection};
    Kind kind;
    String[] args;
    public Operation(Kind kind, String[] args) {
        this.kind = kind;
        this.args = args;
    }
}
