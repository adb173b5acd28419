/*
 * Receives DocEvents, which DocController delivers later on the Swing event thread.
 */
package com.selrenix.rest.doccontroller;

public interface DocListener {

    void docChanged(DocEvent ev);
}
