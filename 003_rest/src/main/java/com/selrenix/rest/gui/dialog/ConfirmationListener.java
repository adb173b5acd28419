/*
 * Single-method callback that MessageDialog calls after OK when its checkbox is ticked.
 */
package com.selrenix.rest.gui.dialog;

public interface ConfirmationListener {
    public void onAccept();
}
