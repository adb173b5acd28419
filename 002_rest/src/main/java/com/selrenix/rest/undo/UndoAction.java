/*
 * Undo entry for a document view, bound to the menu shortcut key plus Z, that undoes the
 * document's first index undo entries at once and is labelled from the index-th one.
 */
package com.selrenix.rest.undo;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.gui.DocumentView;
import com.selrenix.rest.address.ShortcutAction;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

public class UndoAction extends ShortcutAction<DocumentView> {

    /**
     * Stays 0 during the super constructor's updateName call, since this initializer runs
     * afterwards; hence the constructor recomputes the name.
     */
    int index = 1;

    public UndoAction(DocumentView rootView, int index) {
        super(rootView, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        this.index = index;
        updateName();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<BlockAction> undoableEdits = UndoRedo.getUndoActions(target.getManagedDoc());
        if (!undoableEdits.isEmpty() && index <= undoableEdits.size()) {
            // With index 3 and five entries, entries 0 to 2 are undone together.
            UndoRedo.undo(target.getManagedDoc(), undoableEdits.subList(0, index));
        }
    }

    @Override
    protected String computeName() {
        List<BlockAction> blocks = UndoRedo.getUndoActions(target.getManagedDoc());
        // index is 1-based: the label shows the index-th block's description
        if (index > 0 && index - 1 < blocks.size()) {
            BlockAction action = blocks.get(index - 1);
            return index + ": " + (action.description != null ? action.description.key : "");
        } else {
            return "";
        }
    }

}
