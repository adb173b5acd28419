/*
 * An abstract list item that pairs one Document with the Searcher that found it, holding a flag,
 * index, name, match mode and icon fixed at construction and exposing them through getters. The
 * Searcher sits in the inherited value field, and getDisplayedName asks it to build the shown text
 * from the stored document.
 */
package com.selrenix.rest.gui.item;

import com.selrenix.rest.contact.ValueAction;
import com.selrenix.rest.search.MatchMode;
import com.selrenix.rest.search.Searcher;
import com.selrenix.serialization.data.Document;

import javax.swing.Icon;

public abstract class DocumentItem extends ValueAction<Searcher>{
    private boolean flag = false;
    private int index = 0;
    private MatchMode matchMode;
    private String name;
    private Icon icon;
    private Document document;

    public DocumentItem(Document document,
                        Searcher searcher,
                        boolean flag,
                        int i,
                        String name,
                        MatchMode matchMode,
                        Icon icon) {
        super(searcher, icon);
        this.document = document;
        this.flag = flag;
        this.index = i;
        // getIcon reads this copy, not whatever the superclass keeps from the same argument.
        this.icon = icon;
        this.name = name;
        this.matchMode = matchMode;
        // Runs last so tick() sees every field set above. A subclass override runs before
        // that subclass's own field initializers, so its fields are still at their defaults here.
        tick();
    }

    public Document getDocument() {
        return document;
    }

    @Override
    protected String getDisplayedName(){
        // Display text comes from the searcher, not from name, so getName and the displayed name
        // can differ.
        return value.getDisplayedNameForSearch(document);
    };

    public boolean isFlag() {
        return flag;
    }

    public int getIndex() {
        return index;
    }

    public Searcher getSearcher() {
        // value is the inherited field, typed as Searcher through the generic parameter.
        return value;
    }

    public String getName() {
        return name;
    }

    public MatchMode getMatchMode() {
        return matchMode;
    }

    public Icon getIcon() {
        return icon;
    }
}
