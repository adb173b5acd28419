package com.selrenix.rest.gui.edit;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;

import javax.swing.JMenu;

/**
 * Menu whose label is read from Messages; tick can be called again to refresh it.
 */
public class RedoMenu extends JMenu implements Tickable {
    private ManagedDoc managedDoc;

    public RedoMenu(ManagedDoc docCont) {
        managedDoc = docCont;

        tick();
    }

    @Override
    public void tick() {
        setText(Messages.get("Wiederholen"));
    }


}
