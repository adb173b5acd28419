/*
 * A button whose text sums up the model's current items; clicking it opens a PickerPopup just
 * below, where items are searched through the feeder and then added or removed. The popup only
 * reports those clicks to the registered SelectionListeners through fireItemAdded and
 * fireItemRemoved. Nothing here changes the model, so the text and the popup lists show a change
 * only after refreshText is called.
 */
package com.selrenix.rest.gui.buttons.picker;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.buttons.BaseButton;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class ItemPicker<T> extends BaseButton {

	ItemFeeder<T> feeder;
	ItemModel<T> model;
	PickerPopup popup;

	private boolean multiSelect = true;
	private int minCharsToSearch = 3;
	private int maxItemsToShow = 0;
	private final List<SelectionListener<T>> listeners = new ArrayList<>();

	private String emptyText = Messages.get("Auswaehlen");

	public static final int PREFERRED_WIDTH = 180;

	public ItemPicker(ItemFeeder<T> feeder, ItemModel<T> model) {
		this.feeder = feeder;
		this.model = model;
		// These calls override the field defaults, so a new picker shows at most 25 results and
		// starts searching at the first typed character.
		this.setMaxItemsToShow(25);
		this.setMinCharsToSearch(1);
		installClickHandler();
		refreshText();
	}

	private void installClickHandler() {
		this.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The popup is built on the first click, so its owner is whichever window holds
				// the button at that moment.
				if (popup == null) {
					popup = new PickerPopup<>(ItemPicker.this);
				}

				popup.refreshItems();

				// Takes the button's bottom-left corner in screen coordinates, so the popup opens
				// directly under the button.
				Point desiredLoc = new Point(0, getHeight());
				SwingUtilities.convertPointToScreen(desiredLoc, ItemPicker.this);

				popup.setSize(popup.getPreferredSize().width, popup.getPreferredSize().height);
				popup.setLocation(desiredLoc);
				popup.setVisible(true);
			}
		});
	}

	// -------------------------------------------------------------------------

	@Override
	public Dimension getPreferredSize() {
		// Width stays at 180 however long the text is; only the height comes from the button.
		return new Dimension(PREFERRED_WIDTH, super.getPreferredSize().height);
	}

	public void setEmptyText(String emptyString) {
		emptyText = emptyString;
	}

	public String getEmptyText() {
		return emptyText;
	}

	// -------------------------------------------------------------------------

	public void addListener(SelectionListener<T> li) {
		listeners.add(li);
	}

	public void fireItemRemoved(T item) {

		// Listeners run in the order they were added, and one added twice is notified twice.
		for (SelectionListener<T> listener : listeners) {

			listener.onItemRemoved(item);
		}
	}

	public void fireItemAdded(T item) {

		for (SelectionListener<T> listener : listeners) {

			listener.onItemAdded(item);
		}
	}

	// -------------------------------------------------------------------------

	public void refreshText() {

		List<? extends T> selItems = model.getItems();

		String allTogetherStr = selItems.stream().map(item -> model.getLabel(item)).collect(Collectors.joining(", "));

		// Sum of getCount over all items, so two items with counts 3 and 2 give 5, while the
		// switch below still chooses its case by the number of items.
		int itemsCount = selItems.stream().map(item -> model.getCount(item)).reduce(0, Integer::sum);

		switch (selItems.size()) {
		case 0:
			setText(emptyText);
			break;
		case 1:
			setText(allTogetherStr);
			break;
		default:
			// Labels are shown only while they are short: items labelled A and B give the
			// formatted count followed by ': A, B', and 35 or more characters leave just the
			// count.
			if (allTogetherStr.length() < 35) {
				setText(MessageFormat.format(Messages.get("_XElemente"), itemsCount) + ": " + allTogetherStr);
			} else {
				setText((MessageFormat.format(Messages.get("_XElemente"), itemsCount)));
			}
		}

		// A hidden popup is refreshed by the click handler when it next opens, so only a visible
		// one needs updating here.
		if (popup != null && popup.isShowing()) {
			popup.refreshItems();
			FontUtils.positionOnScreen(popup, popup.getLocation(), null, null);
		}

	}

	// -------------------------------------------------------------------------

	public void setMultiSelect(boolean multiSelectionAllowed) {
		this.multiSelect = multiSelectionAllowed;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	// -------------------------------------------------------------------------

	/**
	 * 
	 * @return Maximum number of found items to show
	 */
	public int getMaxItemsToShow() {
		return maxItemsToShow;
	}

	/**
	 * 
	 * @param maxItemsToShow
	 *            Maximum number of found items to show.
	 *            <code>0</code> allows for all to be shown.
	 */
	public void setMaxItemsToShow(int maxItemsToShow) {
		this.maxItemsToShow = maxItemsToShow;
	}

	public int getMinCharsToSearch() {
		return minCharsToSearch;
	}

	public void setMinCharsToSearch(int numberOfCharactersToStartSearch) {
		this.minCharsToSearch = numberOfCharactersToStartSearch;
	}

}
