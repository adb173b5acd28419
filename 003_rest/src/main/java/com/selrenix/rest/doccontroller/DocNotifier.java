/*
 * Registration and firing contract for DocListeners, implemented by DocController.
 */
package com.selrenix.rest.doccontroller;

public interface DocNotifier {

    void addDocListener(DocListener listener);

    void removeDocListener(DocListener listener);

    void fireDocChanged(DocEvent ev);
}
