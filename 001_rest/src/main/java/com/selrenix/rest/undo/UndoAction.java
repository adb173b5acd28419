/*
 * A Swing action that cuts a document view's undo list back to a chosen entry. It reads and writes
 * that list through UndoUtils using the view's undo manager. Its label shows that entry's number
 * and description.
 */
package com.selrenix.rest.undo;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.gui.DocumentView;
import com.selrenix.rest.contact.ValueAction;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

public class UndoAction  extends ValueAction<DocumentView> {

    int index;
    
	public UndoAction(DocumentView value,int index) {
		// Bound to the platform menu-shortcut key plus Shift plus Z.
		super(value,KeyStroke.getKeyStroke(KeyEvent.VK_Z,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()|KeyEvent.SHIFT_MASK));
		this.index = index;
		init();
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		// Keeps the first index actions; nothing is done when index exceeds the list size.
		List<BlockAction> actions = UndoUtils.get(value.getUndoManager());
		// With 5 actions, index 3 keeps actions 0 to 2. Index 0 on a non-empty list empties it.
		if (!actions.isEmpty() && index <= actions.size()){
			UndoUtils.set(value.getUndoManager(), actions.subList(0, index));
		}
	}

	@Override
	protected String getDescription() {
		List<BlockAction> actions = UndoUtils.get(value.getUndoManager());
		// Index is one-based here: index 3 labels the action at position 2, which is the last one
		// actionPerformed keeps. An index out of range gives an empty label.
		if ((index > 0)&&(index - 1 < actions.size())){
			return index+": "+actions.get(index - 1).description.key;
		}
		return "";
	}
	
	
	
}
