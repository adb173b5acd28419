/*
 * Together with DataIndexer, it turns a set of document ids into table rows: each id is looked up
 * in the document, each element found is given a row index, and the RowSelection is replaced with
 * those rows.
 */
package com.selrenix.rest.gui.index;

import com.selrenix.rest.gui.IdSelection;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.gui.selection.RowSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the ids held by a component to row indexes using the given indexer
 * and pushes them to the selection.
 */
public class DataIndexPanel {

    ManagedDoc doc;
    RowSelection selection;
    DataIndexer indexer;

    public DataIndexPanel(ManagedDoc doc, RowSelection selection, DataIndexer indexer) {
        this.selection = selection;
        this.doc = doc;
        this.indexer = indexer;
    }

    //---- INTERACTION ----/
    public void reset() {
        throw new IllegalStateException("Not implemented yet!");
    }

    public void refresh() {
        throw new IllegalStateException("Not implemented yet!");
    }

    /**
     * Null origins, origins not of type c, and empty id lists return early and leave the selection
     * untouched. Otherwise, ids the document does not know and elements the indexer gives a
     * negative index for are dropped. For example, ids a, b and c, where b is missing and c gives
     * -1, select only indexOf(a).
     */
    public void collectSelection(IdSelection origin, Class<? extends IdSelection> c) {

        if (origin == null) {
            return;
        }

        if (!c.isAssignableFrom(origin.getClass())) {
            return;
        }
        if (origin.ids == null || origin.ids.isEmpty()) {
            return;
        }
        List<Data> elements = new ArrayList<Data>(origin.ids.size());
        for (String id : origin.ids) {
            Data element = doc.getDoc().findById(id);
            if (element != null) {
                elements.add(element);
            }
        }

        // Rows keep the order of origin.ids, and duplicates are not removed.
        List<Integer> selectedRows = new ArrayList<Integer>();

        for (Data data : elements) {
            int idx = indexer.indexOf(data);
            if (idx >= 0) {
                selectedRows.add(idx);
            }
        }
        // The selection is replaced even when no rows matched, which clears it, but listeners are
        // only notified when at least one row was found.
        selection.setSelection(selectedRows);

        if (!selectedRows.isEmpty()) {
            selection.fireSelectionChanged(selectedRows);
        }
    }

}
