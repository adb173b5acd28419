/*
 * Callback that DocController invokes with itself from notifyStateListeners and dispose.
 */
package com.selrenix.rest.doccontroller;

public interface DocStateListener {

    void onStateChanged(DocController docController);
}
