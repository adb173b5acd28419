/*
 * Turns a toggle button into a drop-down trigger: pressing the button shows a popup menu just
 * below it, or hides the menu if it is already showing. The button stays selected while the menu
 * is open, and the popup listener clears the selection when the menu closes. A flag shared between
 * the mouse handler and the popup listener decides whether closing the menu should clear the
 * selection. Each popup item is a plain menu item labelled with its list element's toString().
 */
package com.selrenix.rest.gui.toggle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupToggleButton {
    private JToggleButton button;
    private JPopupMenu popupMenu;
    private boolean deselectOnHide = true;

    public PopupToggleButton(Icon icon, Icon pressedIcon, List popupItems) {
        button = new JToggleButton();
        button.setIcon(icon);
        button.setPressedIcon(pressedIcon);
        // Using the pressed icon as the selected icon too keeps the button looking pushed in for
        // as long as the menu is open.
        button.setSelectedIcon(pressedIcon);
        button.setFocusable(false);

        button.addMouseListener(createMouseListener());

        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener(createPopupMenuListener());

        if (popupItems != null) {
            Iterator i = popupItems.iterator();
            while (i.hasNext()) {
                JMenuItem item = new JMenuItem(i.next().toString());
                popupMenu.add(item);
            }
        }

        // Copying a combo box's doNotCancelPopup value onto the button stops Swing from closing
        // the open popup on the same press, so the mouse handler still sees it showing and can
        // toggle it.
        Object toCopy = new JComboBox().getClientProperty("doNotCancelPopup");
        button.putClientProperty("doNotCancelPopup", toCopy);
    }

    private MouseListener createMouseListener() {
        return new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (popupMenu.isShowing()) {
                    hidePopup();
                } else {
                    showPopup();
                }
            }
        };
    }

    private PopupMenuListener createPopupMenuListener() {
        return new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            // Skipped while hidePopup is running, because that press is already being handled by
            // the button's own click toggle; clearing the selection here first would let that
            // toggle select the button again.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (deselectOnHide)
                    button.setSelected(false);
            }

            // A cancel, such as a click elsewhere, always clears the selection whatever the flag
            // says.
            public void popupMenuCanceled(PopupMenuEvent e) {
                button.setSelected(false);
            }
        };
    }

    private void hidePopup() {
        // The flag must be restored afterwards, or later closes made by selecting an item or
        // clicking elsewhere would leave the button selected.
        deselectOnHide = false;

        popupMenu.setVisible(false);

        deselectOnHide = true;
    }

    private void showPopup() {
        // The x offset of 5 and a y of the button's height place the menu just under the button's
        // lower edge.
        popupMenu.show(button, 5, button.getHeight());
    }


    public JToggleButton getButton() {
        return button;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
}
