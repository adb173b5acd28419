/*
 * Menu action that undoes the document controller's newest undo candidate, bound to the platform
 * menu shortcut key plus Z. It relies on getPossibleUndoActions, so blocks by other users,
 * collection updates and unrejectable blocks end the list and are not offered.
 */
package com.selrenix.rest.undo;

import com.selrenix.rest.util.ContactAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.gui.ManagedDocView;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

public class UndoMenuAction extends ContactAction<ManagedDocView> {
    int steps = 1;

    public UndoMenuAction(ManagedDocView doc, int steps) {
        super(doc, KeyStroke
                .getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        this.steps = steps;
        tick();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<BlockAction> possibleUndoActions = ActionHistory.getPossibleUndoActions(document.getDocController());
        if (!possibleUndoActions.isEmpty()) {
            // undo accepts exactly one block: steps other than 1 throw IllegalArgumentException,
            // and steps above the list size make subList throw IndexOutOfBoundsException first.
            ActionHistory.undo(document.getDocController(), possibleUndoActions.subList(0, steps));
        }
    }

    @Override
    protected String getTitle() {
        List<BlockAction> actions = ActionHistory.getPossibleUndoActions(document.getDocController());
        // The guard keeps steps - 1 a valid index; steps 1 shows "1: " plus the newest candidate's
        // description, or just "1: " if it has none.
        if (steps > 0 && steps - 1 < actions.size()) {
            BlockAction action = actions.get(steps - 1);
            return "" + steps + ": " + (action.description != null ? action.description.getDescription() : "");
        }
        return "";
    }

}
