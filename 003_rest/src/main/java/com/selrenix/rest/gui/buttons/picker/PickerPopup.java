/*
 * Undecorated window that stacks a search field, the owner model's current items and the search
 * results in one GridBag column. Each edit reruns the owner's feeder and fills the result list.
 * Clicking a result reports it through fireItemAdded, and clicking a current item reports it
 * through fireItemRemoved. The lists show only what the model and feeder return, so refreshItems
 * has to run after the model changes. Escape or loss of focus hides the window without disposing
 * it, so the owner reuses it on later clicks.
 */
package com.selrenix.rest.gui.buttons.picker;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.HintTextField;
import com.selrenix.tools.gui.SimpleDocumentListener;
import com.selrenix.tools.gui.buttons.ItemPickerButtonUI;
import com.selrenix.tools.gui.buttons.MenuItemUIForButtons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;

class PickerPopup<T> extends JWindow implements Tickable {

	ItemPicker<T> owner;

	DefaultListModel allItemsModel = new DefaultListModel();
	JList allItemsList;

	JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
	HintTextField searchField;

	DefaultListModel foundItemsModel = new DefaultListModel();
	JList foundItemsList;

	JButton doneButton;

	GridBagLayout layout = new GridBagLayout();

	public PickerPopup(ItemPicker<T> picker) {
		// Owned by the picker's window, looked up in the component tree at construction time.
		super(SwingUtilities.getWindowAncestor(picker));
		this.owner = picker;
		buildLayout();
		attachListeners();
		updateTexts();
	}
	


	private void buildLayout() {

		setLayout(layout);
		setBackground(UIManager.getColor("MenuItem.background"));
		FontUtils.applyFont(this);

		// done button:

		doneButton = new JButton();
		doneButton.setUI(new MenuItemUIForButtons());

		allItemsList = new JList(allItemsModel);
		allItemsList.setOpaque(false);
		// Selection here only marks the row under the mouse: the motion listener sets it and mouse
		// exit clears it.
		allItemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		allItemsList.setCellRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				T thing = (T) value;

				value = owner.model.getLabel(thing);
				Icon icon = owner.model.getIcon(thing);

				// Each cell is a new button with the model's label and icon, drawn with the picker
				// UI set to marked, which result cells do not use.
				JButton button = new JButton(value.toString(), icon);
				button.setSelected(isSelected);

				ItemPickerButtonUI ui = new ItemPickerButtonUI();
				ui.setMarked(true);

				button.setUI(ui);

				return button;
			}

		});

		searchField = new HintTextField(20);
		FontUtils.applyFont(searchField);
		searchField.setOpaque(false);

		foundItemsList = new JList(foundItemsModel);
		foundItemsList.setOpaque(false);
		foundItemsList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				// String entries are drawn as disabled labels with 10 pixels of top padding and
				// are never shown as selected.
				if (value instanceof String) {

					if (isSelected) {
						isSelected = false;
						cellHasFocus = false;
					}

					Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					c.setEnabled(false);
					((JLabel) c).setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
					return c;
				}

				JButton button = new JButton(owner.model.getLabel((T) value), owner.model.getIcon((T) value));
				button.setSelected(isSelected);
				button.setUI(new ItemPickerButtonUI());
				return button;
			}

		});

		// Rows 1 to 3 hold the search field, the current items and the results; only the result
		// list takes extra vertical space, with weighty 1.0.
		FontUtils.addComponent(this, layout, searchField, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), GridBagConstraints.NORTHWEST);

		FontUtils.addComponent(this, layout, allItemsList, 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), GridBagConstraints.NORTHWEST);

		FontUtils.addComponent(this, layout, foundItemsList, 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), GridBagConstraints.NORTHWEST);
	}

	private void attachListeners() {

		// Bound on the root pane for any focused descendant, so Escape works while the search
		// field has focus.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

		getRootPane().getActionMap().put("escape", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		addWindowFocusListener(new WindowFocusListener() {

			@Override
			public void windowGainedFocus(WindowEvent e) {
				searchField.requestFocusInWindow();
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
				// Focus moving to any other window hides the popup.
				setVisible(false);
			}

		});

		searchField.getDocument().addDocumentListener(new SimpleDocumentListener() {


			public void documentChanged(DocumentEvent e) {

				// Results are cleared on every edit, so text shorter than the minimum leaves the
				// list empty and hidden.
				foundItemsModel.clear();

				String text = searchField.getText();

				if (text.length() >= owner.getMinCharsToSearch()) {

					// The search runs over the model's current items, using the text exactly as
					// typed.
					List<? extends T> itemsFound = owner.feeder.search(text, owner.model.getItems());

					// A limit of zero or less shows everything; with a limit of 25 and 40 matches,
					// the first 25 in the feeder's order are kept.
					if (owner.getMaxItemsToShow() > 0 && itemsFound.size() > owner.getMaxItemsToShow()) {

						itemsFound = itemsFound.subList(0, owner.getMaxItemsToShow());
					}

					for (Object o : itemsFound) {
						foundItemsModel.addElement(o);
					}
				}

				foundItemsList.setVisible(!foundItemsModel.isEmpty());

				Dimension d = PickerPopup.this.getPreferredSize();
				// Resizes to the new preferred size, so the window grows and shrinks with the
				// number of results.
				PickerPopup.this.setSize(d);
			}
		});

		allItemsList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {

				int index = allItemsList.locationToIndex(e.getPoint());

				// locationToIndex returns -1 for an empty list, and this range check skips that
				// case.
				if (index >= 0 && index < allItemsModel.getSize()) {

					Object element = allItemsModel.getElementAt(index);

					// Only reports the removal; the row stays until refreshItems rebuilds the
					// list.
					owner.fireItemRemoved((T) element);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {

				allItemsList.clearSelection();
			}

		});

		allItemsList.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {

				int index = allItemsList.locationToIndex(e.getPoint());

				if (index >= 0 && index < allItemsModel.getSize()) {
					allItemsList.setSelectedIndex(index);
				}
			}
		});

		foundItemsList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {

				int index = foundItemsList.locationToIndex(e.getPoint());

				if (index >= 0 && index < foundItemsModel.size()) {

					Object element = foundItemsModel.elementAt(index);

					// A result already in the model, compared with equals through contains, is
					// ignored.
					if (!owner.model.getItems().contains(element)) {

						// Clearing the field first fires the document listener, which empties and
						// hides the result list before the listeners hear of the addition.
						searchField.setText("");
						owner.fireItemAdded((T) element);

						// In multi-select mode the popup stays open for more picks.
						if (!owner.isMultiSelect()) {
							setVisible(false);
						}
					}

				}
			}

			@Override
			public void mouseExited(MouseEvent e) {

				foundItemsList.clearSelection();
			}

		});

		foundItemsList.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {

				int index = foundItemsList.locationToIndex(e.getPoint());

				if (index >= 0 && index < foundItemsModel.getSize()) {
					foundItemsList.setSelectedIndex(index);
				}
			}
		});

	}

	// -------------------------------------------------------------------------

	public void refreshItems() {

		allItemsModel.clear();

		for (T it : owner.model.getItems()) {
			allItemsModel.addElement(it);
		}

		// The current-item row shows only in multi-select mode with at least one item, and the
		// separator follows it.
		allItemsList.setVisible(owner.isMultiSelect() && !owner.model.getItems().isEmpty());
		separator.setVisible(allItemsList.isVisible());
		searchField.requestFocus();
		searchField.selectAll();

		// Results from the last search are kept, so the list reappears as it was when the popup
		// reopens.
		foundItemsList.setVisible(!foundItemsModel.isEmpty());
	}

	@Override
	public void updateTexts() {
		// Both texts are read from Messages, so calling this again picks up changed messages.
		searchField.setHint(Messages.get("Suchen"));
		doneButton.setText(Messages.get("Fertig"));
	}
}
