/*
 * Builds a two-choice popup menu for a flag target and applies the chosen value up the container
 * hierarchy. A new menu is built on every call, and each item's selection is taken from the
 * target's current flag. Choosing an item walks from the target through its parents and sets the
 * flag on each SymbolPanel it meets. Each SymbolPanel then forwards the value to its own children,
 * so the whole subtree under the outermost panel gets the same setting.
 */
package com.selrenix.rest.gui.button;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.swing.mouse.PopupMouseAdapter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class SymbolPopupHandler extends PopupMouseAdapter {

    /**
     * The target is both the source of the initial selection and the starting point of the parent
     * walk.
     */
    private Enableable target;

    public SymbolPopupHandler(Enableable target) {
        this.target = target;
    }

    public void showPopup(MouseEvent source) {
        JPopupMenu popup = new JPopupMenu();
        JRadioButtonMenuItem showText = new JRadioButtonMenuItem(new AbstractAction(Messages.getString("SymbolUndText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // apply the setting to every SymbolPanel up the parent chain
                Object p = target;
                while (p != null) {
                    if (p instanceof SymbolPanel) {
                        ((SymbolPanel) p).setEnabledFlag(true);
                    }
                    if (p instanceof Container) {
                        p = (((Container) p).getParent());
                    }
                }
            }
        });
        popup.add(showText);
        JRadioButtonMenuItem showSymbolOnly = new JRadioButtonMenuItem(new AbstractAction(Messages.getString("NurSymbol")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This is the same upward walk as the first item, but it sets the flag to false.
                Object p = target;
                while (p != null) {
                    if (p instanceof SymbolPanel) {
                        ((SymbolPanel) p).setEnabledFlag(false);
                    }
                    if (p instanceof Container) {
                        p = (((Container) p).getParent());
                    }
                }
            }
        });
        popup.add(showSymbolOnly);
        // The two items are set to opposite values from one reading of the flag, so exactly one
        // appears selected when the menu opens.
        showText.setSelected(target.isEnabledFlag());
        showSymbolOnly.setSelected(!target.isEnabledFlag());
        // The menu opens at the mouse position, in the coordinates of the component that received
        // the event.
        popup.show(source.getComponent(), source.getX(), source.getY());
    }

}
