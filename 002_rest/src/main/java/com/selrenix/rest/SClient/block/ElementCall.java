/*
 * Pairs an ElementAction with a name array whose meaning depends on the action; the array
 * reference is stored, not copied.
 */
package com.selrenix.rest.SClient.block;

public class ElementCall
    {
        public enum ElementAction {deleteElement, createElement, updateElement, getElement, createColleection, deleteCollection};
        ElementAction operation;
        String []names;
        
        public ElementCall(ElementAction operation, String []names)
        {
            this.operation = operation;
            this.names = names;
        }
    }
