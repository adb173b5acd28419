/*
 * Callback contract with a single argument-free notification that something changed.
 */
package com.selrenix.rest;

public interface ChangeListener2 {

    void onChange();
}
