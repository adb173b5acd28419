package com.selrenix.rest.gui.selection;

import com.selrenix.rest.gui.IdSelection;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.gui.selectable.SelectableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a selection wish to a selectable view by resolving the wished ids
 * to data of the document and then to indices in the selection model.
 */
public class SelectionSync {
	
	ManagedDoc doc;
	SelectableView view;
	SelectionDataModel model;

	public SelectionSync(ManagedDoc mdoc, SelectableView component, SelectionDataModel model) {
		this.view = component;
		this.doc = mdoc;
		this.model = model;
	}

	/**
	 * Restore selection in the selection view. Not implemented yet.
	 */
	public void restoreSelection() {
		throw new IllegalStateException("Not implemented yet!");
	}

	/**
	 * Save selection in the selection panel. Not implemented yet.
	 */
	public void saveSelection() {
		throw new IllegalStateException("Not implemented yet!");
	}

	/**
	 * Ignores the wish unless it is an instance of the given class and carries at least one id.
	 */
	public void selectFromWish(IdSelection wish, Class<? extends IdSelection> selectionWishClass) {
		if (wish == null)
			return;
		if (!selectionWishClass.isAssignableFrom(wish.getClass()))
			return;
		if (wish.ids == null || wish.ids.isEmpty())
			return;
		
		// Select the realized data:
		List<Data> datasToSelect = new ArrayList<Data>(wish.ids.size());
		for (String id : wish.ids) {
			
			// Ids with no data in the document are skipped silently.
			Data data = doc.getDocument().findById(id);
			if (data != null) {
				datasToSelect.add(data);
			}
		}

		// Make a list of indices to select
		List<Integer> indicesToSelect = new ArrayList<Integer>();
		for (Data data : datasToSelect) {
			int index = model.indexOf(data);
			// Data the model does not contain is dropped. Duplicate ids yield duplicate indices.
			if (index >= 0) {
				
				indicesToSelect.add(index);
			}
		}
		
		// Do the selection:
		view.selectIndices(indicesToSelect);
		// The view is always told to select, even with an empty list, but reveals only when
		// something was found.
		if(!indicesToSelect.isEmpty())
			view.revealIndices(indicesToSelect);
	}


}
