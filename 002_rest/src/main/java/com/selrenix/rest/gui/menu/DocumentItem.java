package com.selrenix.rest.gui.menu;

import com.selrenix.rest.address.ShortcutAction;
import com.selrenix.rest.model.ItemGroup;
import com.selrenix.rest.model.SearchableEntity;
import com.selrenix.serialization.data.Document;

import javax.swing.Icon;

public abstract class DocumentItem extends ShortcutAction<SearchableEntity> {
	private boolean selected = false;
	private int index = 0;
	private ItemGroup group;
	private String label;
	private Icon icon;
	private Document document;

	public DocumentItem( Document document, SearchableEntity entity, boolean selected, int index, String label,
			ItemGroup group, Icon icon) {
		super(entity, icon);
		this.document=document;
		this.selected = selected;
		this.index = index;
		this.icon = icon;
		this.label = label;
		this.group = group;
		// Called last so that initialize() sees every field set above; moving it earlier would
		// leave them null, false or 0.
		initialize();
	}

	public Document getDocument() {
		return document;
	}
	

	@Override
	protected String getDisplayName() {
		// The shown name depends on this item's document, so one entity may read differently
		// across documents.
		return entity.getDisplayedNameForSearch2(document);
	}

	public boolean isSelected() {
		return selected;
	}

	public int getIndex() {
		return index;
	}

	public SearchableEntity getEntity() {
		return entity;
	}

	public String getLabel() {
		return label;
	}

	public ItemGroup getGroup() {
		return group;
	}

	public Icon getIcon() {
		return icon;
	}

}
