/*
 * Its toString returns the translated text for its message key, so views that render by toString
 * show that label.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.i18n.Messages;

public class DeleteOption {

    @Override
    public String toString() {
        return Messages.translate("Loeschen");
    }

}
