/*
 * Menu action that redoes the document controller's redo candidates, bound to the platform menu
 * shortcut key plus Shift plus Z. steps chooses which entry of getPossibleRedoActions the title
 * shows and how many leading entries actionPerformed hands to redo.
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

public class RedoMenuAction extends ContactAction<ManagedDocView> {
    int steps;

    public RedoMenuAction(ManagedDocView doc, int steps) {
        super(doc, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit()
                .getMenuShortcutKeyMask()
                | ActionEvent.SHIFT_MASK));

        this.steps = steps;
        tick();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<BlockAction> possibleRedoActions = ActionHistory.getPossibleRedoActions(document.getDocController());
        if (!possibleRedoActions.isEmpty()) {
            // redo accepts exactly one block, so only steps of 1 succeeds; a steps value larger
            // than the list makes subList throw IndexOutOfBoundsException.
            ActionHistory.redo(document.getDocController(), possibleRedoActions.subList(0, steps));
        }
    }

    @Override
    protected String getTitle() {
        List<BlockAction> actions = ActionHistory.getPossibleRedoActions(document.getDocController());
        // Example: steps 2 with three candidates shows "2: " plus the second one's description;
        // any steps out of range gives an empty title.
        if (steps > 0 && steps - 1 < actions.size()) {
            return "" + steps + ": " + (actions.get(steps - 1).description == null ? ""
                    : actions.get(steps - 1).description.getDescription());
        }
        return "";
    }

}
