/*
 * Menu action on the platform menu shortcut plus Shift and Z that redoes up to count of the newest
 * entries in the view document's redo list, one at a time, and labels itself with the description
 * key of the count-th entry.
 */
package com.selrenix.rest.undo;

import com.selrenix.rest.address.ShortcutAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.gui.DocumentView;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class UndoMenuAction extends ShortcutAction<DocumentView> {
    int count;

    public UndoMenuAction(DocumentView view, int count) {
        super(view, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
        this.count = count;
        initialize();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        List<BlockAction> list = UndoRedo.getRedoActions(view.getDocument());
        // redo accepts exactly one entry, so entries are redone one at a time, stopping early
        // when the redo list runs out.
        for (int i = 0; i < count && !list.isEmpty(); i++) {
            UndoRedo.redo(view.getDocument(), list.subList(0, 1));
            list = UndoRedo.getRedoActions(view.getDocument());
        }
    }

    @Override
    protected String getLabel() {
        List<BlockAction> list = UndoRedo.getRedoActions(view.getDocument());
        // Example: with count 3 and five redo entries the label is "3: " plus the key of
        // list.get(2); a count of 0, or two or fewer entries, gives an empty label.
        if (count > 0 && count - 1 < list.size()) {
            return count + ": " + list.get(count - 1).description.key;
        }
        else
            return "";

    }

}
