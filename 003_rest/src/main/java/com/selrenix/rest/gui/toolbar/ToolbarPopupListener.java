/*
 * Builds a context menu with two radio items, icon and text or icon only, for the toolbar item it
 * was created for. Choosing one walks from that item up through its parents and switches text
 * visibility on each ToolbarPanel found. Each of those panels then passes the setting down to its
 * child items.
 */
package com.selrenix.rest.gui.toolbar;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.gui.listeners.PopupMouseListener;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Listener, der für MausEvents gedacht sind, um das Popup zur Änderung der Symbolanzeige zu öffnen.
 */
public class ToolbarPopupListener extends PopupMouseListener {
    
    private ToolbarItem toolbar;
    
    public ToolbarPopupListener(ToolbarItem toolbar) {
        this.toolbar = toolbar;
    }

    public void showPopupMenu(MouseEvent e) {
        JPopupMenu pm = new JPopupMenu();
        
        JRadioButtonMenuItem iconAndTextItem = new JRadioButtonMenuItem(new AbstractAction(Messages.get("SymbolUndText")) {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Starting at the item itself means a clicked ToolbarPanel is switched too.
                // Continuing to the top means the outermost panel's setting reaches all nested
                // items.
                Object parent = toolbar;
		while (parent != null) {
                    if (parent instanceof ToolbarPanel) {
                        ToolbarPanel toolbar = (ToolbarPanel)parent;
                        toolbar.setTextVisible(true);
                    }
                    if (parent instanceof Container) {
                        Container container = (Container) parent;
                        parent = container.getParent();
                    }
                }
            }
        });
        pm.add(iconAndTextItem);

        JRadioButtonMenuItem iconOnlyItem = new JRadioButtonMenuItem(new AbstractAction(Messages.get("NurSymbol")) {
            @Override
            public void actionPerformed(ActionEvent e) {
		Object parent = toolbar;
		while (parent != null) {
                    if (parent instanceof ToolbarPanel) {
                        ToolbarPanel toolbar = (ToolbarPanel)parent;
                        toolbar.setTextVisible(false);
                    }
                    if (parent instanceof Container) {
                        Container container = (Container) parent;
                        parent = container.getParent();
                    }
                }	
            }
        });
        pm.add(iconOnlyItem);
        
        // The radio state mirrors the clicked item's current mode, and because the menu is built
        // anew on each call it reflects the latest state.
        iconAndTextItem.setSelected(toolbar.isTextVisible());
        iconOnlyItem.setSelected(!toolbar.isTextVisible());
        
        pm.show(e.getComponent(), e.getX(), e.getY());
    }

}
