/*
 * Abstract menu action that ties a Document to a SearchMatcher and carries its selection flag,
 * position, label, result group and icon. Its name is the matcher's search text for the document.
 */
package com.selrenix.rest.gui.menu;

import com.selrenix.rest.address.ShortcutAction;
import com.selrenix.rest.search.SearchMatcher;
import com.selrenix.rest.search.SearchResult;
import com.selrenix.serialization.data.Document;

import javax.swing.Icon;

public abstract class DocumentItem extends ShortcutAction<SearchMatcher> {
	private boolean selected = false;
	private int index = 0;
	private SearchResult group;
	private String label;
	private Icon icon;
	private Document document;

	public DocumentItem( Document document, SearchMatcher entity, boolean selected, int index, String label,
			SearchResult group, Icon icon) {
		super(entity, icon);
		this.document=document;
		this.selected = selected;
		this.index = index;
		this.icon = icon;
		this.label = label;
		this.group = group;
		// Runs last, so that document is already assigned when computeName, which reads it, is
		// used.
		updateName();
	}

	public Document getDocument() {
		return document;
	}
	

	@Override
	protected String computeName() {
		// Returns the matcher's search text for this item's document, not the label field.
		return target.getSearchText(document);
	}

	public boolean isSelected() {
		return selected;
	}

	public int getIndex() {
		return index;
	}

	public SearchMatcher getEntity() {
		return target;
	}

	public String getLabel() {
		return label;
	}

	public SearchResult getGroup() {
		return group;
	}

	public Icon getIcon() {
		return icon;
	}

}
