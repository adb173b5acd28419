/*
 * Swing menu whose title is looked up from a message key; the constructor stores the given
 * ManagedDoc and sets the title, and each later updateTexts call reads it again.
 */
package com.selrenix.rest.gui.edit;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;

import javax.swing.JMenu;

public class UndoMenu extends JMenu implements Tickable {
    private ManagedDoc managedDoc;

    public UndoMenu(ManagedDoc docCont) {
        managedDoc = docCont;

        updateTexts();
    }

    @Override
    public void updateTexts() {
        setText(Messages.get("Rueckgaengig"));
    }


}
