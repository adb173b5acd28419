/*
 * Combo entry object whose displayed text is the localized "Loeschen" message.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.i18n.Messages;

public class DeleteOption {
    @Override
    public String toString() {
        return Messages.get("Loeschen");
    }
}
