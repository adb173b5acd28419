/*
 * Menu action for one search hit. It pairs a SearchMatcher with the Document it matched in, plus
 * the display data SearchItemMenuItem paints (class label, icon, optional count) and the
 * SearchResult that SearchField sorts and filters by. The title is the matcher's search text for
 * that document.
 */
package com.selrenix.rest.gui.search;

import com.selrenix.rest.search.SearchMatcher;
import com.selrenix.rest.search.SearchResult;
import com.selrenix.rest.util.ContactAction;
import com.selrenix.serialization.data.Document;

import javax.swing.Icon;

public abstract class SearchableItemAction extends ContactAction<SearchMatcher> {
    private boolean showCount = false;
    private int count = 0;
    private SearchResult searchResult;
    private String classLabel;
    private Icon icon;
    /**
     * The searched document; getTitle and the menu row's paint code both pass it to the matcher's
     * getSearchText.
     */
    private Document document2;

    public SearchableItemAction(Document doc, SearchMatcher item, boolean showCount, int count, String classI18NLabel, SearchResult searchResult, Icon icon) {
        super(item, icon);

        this.document2 = doc;
        this.showCount = showCount;
        this.count = count;
        this.icon = icon;
        classLabel = classI18NLabel;
        this.searchResult = searchResult;

        // tick runs last so every field, including document2 which getTitle reads, is already
        // assigned.
        tick();
    }

    public Document getDocument() {
        return document2;
    }

    @Override
    protected String getTitle() {
        return document.getSearchText(document2);
    }

    public boolean isShowCount() {
        return showCount;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the inherited document field, which holds the matcher; the Document of this hit
     * comes from getDocument.
     */
    public SearchMatcher getItem() {
        return document;
    }

    public String getClassLabel() {
        return classLabel;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public Icon getIcon() {
        return icon;
    }
}
