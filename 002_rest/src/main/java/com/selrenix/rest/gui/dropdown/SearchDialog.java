/*
 * Builds the popup behind a DropdownButton: a list of the items already chosen, a search field and
 * a list of suggestions, all read from the owner's model and host. Each edit of the search text
 * clears the suggestions, asks the owner's host to search when the term is long enough, caps the
 * hits at the owner's maximum and refits the dialog on screen. Clicking a chosen item deselects it
 * on the owner; clicking a suggestion that is not yet chosen selects it, and in single mode hides
 * the dialog. Escape, loss of focus or deactivation hides the dialog, and reset() reloads the
 * chosen list from the owner before each showing.
 */
package com.selrenix.rest.gui.dropdown;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.SwingTools;
import com.selrenix.tools.swing.DocumentAdapter;
import com.selrenix.tools.swing.HintTextField;
import com.selrenix.tools.swing.plaf.HoverButtonUI;
import com.selrenix.tools.swing.plaf.PlainButtonUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;

class SearchDialog<T> extends JDialog implements Tickable {

    /**
     * Shared by renderers and listeners: labels, icons, current items, host search, minimum
     * length, result cap and single or multiple mode are all read from it on each use.
     */
    DropdownButton<T> owner;
    /**
     * Filled only by reset() with the owner's current items; its entries are cast back to T when
     * clicked.
     */
    DefaultListModel buttonModel = new DefaultListModel();
    private JList buttonList;
    JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
    HintTextField searchField;
    /**
     * Holds search hits as T; the renderer also treats any String entry as a non-selectable
     * header.
     */
    DefaultListModel suggestionModel = new DefaultListModel();
    private JList suggestionList;
    JButton doneButton;
    GridBagLayout layout = new GridBagLayout();

    /**
     * initComponents must run before addListeners and updateTexts, since both use the fields it
     * creates.
     */
    public SearchDialog(DropdownButton<T> owner) {
        // The dialog is owned by the window that contains the dropdown button.
        super(SwingUtilities.getWindowAncestor(owner));
        this.owner = owner;
        initComponents();
        addListeners();
        updateTexts();
    }

    private void initComponents() {
        setLayout(layout);
        setBackground(UIManager.getColor("MenuItem.background"));
        SwingTools.apply(this);

        doneButton = new JButton();
        doneButton.setUI(new PlainButtonUI());

        buttonList = new JList(buttonModel);
        buttonList.setOpaque(false);
        buttonList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A fresh JButton is built for every cell paint; its selected state, driven by the
        // mouse-motion listener below, gives the hover highlight.
        buttonList.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                T item = (T) value;
                String text = owner.model.getLabel(item);
                Icon icon = owner.model.getIcon(item);
                JButton b = new JButton(text.toString(), icon);
                b.setSelected(isSelected);

                HoverButtonUI e = new HoverButtonUI();
                e.setEnabled(true);
                b.setUI(e);

                return b;
            }
        });
        searchField = new HintTextField(20);
        SwingTools.styleField(searchField);
        searchField.setOpaque(false);

        suggestionList = new JList(suggestionModel);
        suggestionList.setOpaque(false);
        suggestionList.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // A String cell is drawn by the default label renderer, disabled and padded 10
                // pixels on top; anything else is taken as an item.
                if (value instanceof String) {
                    // String entries are section headers and never show as selected
                    if (isSelected) {
                        isSelected = false;
                        cellHasFocus = false;
                    }
                    Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    label.setEnabled(false);
                    ((JLabel) label).setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
                    return label;
                } else {
                    JButton b = new JButton(
                            owner.model.getLabel((T) value),
                            owner.model.getIcon((T) value));
                    b.setSelected(isSelected);
                    b.setUI(new HoverButtonUI());
                    return b;
                }
            }
        });

        // Row 1 stretches horizontally but has zero vertical weight, so the field keeps its own
        // height.
        SwingTools.add(this, layout, searchField,
                0, 1,
                1, 1,
                1.0, 0,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                GridBagConstraints.NORTHWEST);

        // Both lists share one panel inside a single scroll pane, so they scroll together, with
        // suggestions placed below the chosen items.
        JPanel listsPanel = new JPanel(new BorderLayout(0, 0));
        listsPanel.add(buttonList, BorderLayout.CENTER);
        listsPanel.add(suggestionList, BorderLayout.SOUTH);

        JScrollPane scrollPane = new JScrollPane(listsPanel);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Row 2 has full weight in both directions and takes all the height left over.
        SwingTools.add(this, layout, scrollPane,
                0, 2,
                1, 1,
                1.0, 1.0,
                GridBagConstraints.BOTH,
                new Insets(0, 2, 0, 2),
                GridBagConstraints.NORTHWEST);
    }

    private void addListeners() {
        // Hide on escape
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        // Gaining focus moves the caret into the search field; losing focus hides the dialog, as
        // clicking elsewhere does.
        addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                searchField.requestFocusInWindow();
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                setVisible(false);
            }

        });

        // Deactivation also hides the dialog, for example when another window is activated.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowDeactivated(WindowEvent e) {
                setVisible(false);
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                setVisible(false);
            }
        });

        searchField.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void documentChanged(DocumentEvent e) {
                // Clearing first means a term shorter than the minimum leaves no stale hits; with
                // a minimum of 3, typing "ab" shows an empty, hidden list.
                suggestionModel.clear();

                String searchTerm = searchField.getText();
                if (searchTerm.length() >= owner.getMinLength()) {
                    // The host gets the term together with the owner's current items.
                    List<? extends T> items = owner.host.search(searchTerm, owner.model.getItems());
                    // A cap of zero or less means no limit; with a cap of 5 and 12 hits only the
                    // first 5 are shown.
                    if (owner.getMaxResults() > 0 && items.size() > owner.getMaxResults()) {
                        items = items.subList(0, owner.getMaxResults());
                    }
                    for (T item : items) {
                        suggestionModel.addElement(item);
                    }
                }

                // The list is hidden when empty, and the dialog is refitted on screen at its
                // current location because its content height changed.
                suggestionList.setVisible(!suggestionModel.isEmpty());
                SwingTools.fitOnScreen(SearchDialog.this, getLocationOnScreen(), null, null);
            }
        });

        buttonList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex gives -1 for an empty list and can give the nearest cell for a
                // point below the last one; the range check keeps only indexes that exist.
                int index = buttonList.locationToIndex(e.getPoint());
                if (index >= 0 && index < buttonModel.getSize()) {
                    T item = (T) buttonModel.getElementAt(index);
                    owner.deselect(item);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The selection acts only as a hover marker, so it is cleared once the pointer
                // leaves the list.
                buttonList.clearSelection();
            }
        });

        buttonList.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                int index = buttonList.locationToIndex(e.getPoint());
                if (index >= 0 && index < buttonModel.getSize()) {
                    buttonList.setSelectedIndex(index);
                }
            }
        });

        suggestionList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                int index = suggestionList.locationToIndex(e.getPoint());
                if (index >= 0 && index < suggestionModel.size()) {
                    Object item = suggestionModel.elementAt(index);
                    // Items already in the owner's model, compared with equals via contains, are
                    // ignored so nothing is chosen twice.
                    if (!owner.model.getItems().contains(item)) {
                        // Emptying the field fires the document listener again, which rebuilds the
                        // suggestions for an empty term before the item is selected.
                        searchField.setText("");
                        owner.select((T) item);
                        // In multiple mode the dialog stays open so further items can be picked.
                        if (!owner.isMultiple()) {
                            setVisible(false);
                        }
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                suggestionList.clearSelection();
            }
        });

        suggestionList.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                int index = suggestionList.locationToIndex(e.getPoint());
                if (index >= 0 && index < suggestionModel.getSize()) {
                    suggestionList.setSelectedIndex(index);
                }
            }
        });
    }

    /**
     * Copies the owner's current items into the chosen list; that list and the separator are
     * visible only in multiple mode with at least one item. Focusing and selecting all the search
     * text lets new typing replace the previous term, while the old suggestions stay and only
     * their visibility is resynchronised.
     */
    public void reset() {
        buttonModel.clear();
        for (Object item : owner.model.getItems()) {
            buttonModel.addElement(item);
        }
        buttonList.setVisible(owner.isMultiple() && !owner.model.getItems().isEmpty());
        separator.setVisible(buttonList.isVisible());

        searchField.requestFocus();
        searchField.selectAll();
        suggestionList.setVisible(!suggestionModel.isEmpty());
    }

    @Override
    public void updateTexts() {
        searchField.setHint(Messages.get("Suchen"));
        doneButton.setText(Messages.get("Fertig"));
    }

}
