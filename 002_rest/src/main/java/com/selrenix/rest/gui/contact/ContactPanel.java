/*
 * Shows and edits one Contact: two name fields, a company checkbox, a sensitive toggle, a
 * hold-days checkbox and a scrollable column of rows for addresses, e-mails, phones, URLs and
 * notes. The panel reads nothing until updateFields runs, either called directly or through
 * docChanged while the panel is showing. setContact only stores the contact and editability, so
 * callers refresh afterwards. Edits are not written into the contact here; each listener passes
 * the contact and the new value to the ContactNoteHandler. Rows are built from the contact's own
 * items plus a local list of pending items, and existing row components are reused when the layout
 * shape has not changed.
 */
package com.selrenix.rest.gui.contact;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.selrenix.rest.Tickable;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.FontLibrary;
import com.selrenix.rest.gui.textfield.GuardedTextBox;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.event.ActionFocusListener;
import com.selrenix.tools.widgets.BasePanel;
import com.selrenix.tools.gui.PlaceholderTextField;
import com.selrenix.tools.widgets.StyledCheckBox;
import com.selrenix.tools.widgets.TextLabel;
import com.selrenix.tools.widgets.buttons.FlatButton;
import com.selrenix.tools.widgets.ui.TextFieldUI;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * Reports a fixed width of DEFAULT_WIDTH for its preferred, minimum and maximum sizes, and
 * registers itself with the document so document changes refresh the fields.
 */
public class ContactPanel extends BasePanel implements Tickable, DocListener {
    public static final int DEFAULT_WIDTH = 500;

    private ManagedDoc doc;

    public GridBagLayout mainLayout = new GridBagLayout();

    private Contact contact;

    public NamePanel namePanel;
    public PlaceholderTextField primaryNameField;
    private PlaceholderTextField secondaryNameField;
    private JCheckBox companyBox;

    public JPanel itemsPanel;
    private GridBagLayout itemsLayout;
    public IconToggleButton sensitiveToggle = new IconToggleButton();
    public JCheckBox holdDaysBox = new StyledCheckBox();

    private JPanel detailsPanel;
    private JButton menuButton;

    private ContactMenu contactMenu;

    /**
     * True only while updateFields writes contact values into the widgets; the company checkbox
     * listener returns early while it is set.
     */
    private boolean updating = false;
    final ContactNoteHandler handler;
    /**
     * When false, the name fields, company box and sensitive toggle are disabled, and the item
     * rows are hidden and not rebuilt.
     */
    private boolean editable = true;

    /**
     * Items that belong to the panel, not to contact.items: blank placeholder rows and entries
     * picked from the menu. They are merged with contact.items on every rebuild and dropped by
     * clearItems.
     */
    private List<ContactItem> items = new ArrayList<ContactItem>();

    public ContactPanel(ManagedDoc doc, ContactNoteHandler handler) {
        this.doc = doc;
        this.handler = handler;

        // The UI must exist before initListeners, because the listeners are attached to the fields
        // and buttons it creates.
        buildUi();
        initListeners();
    }

    private void buildUi() {
        setLayout(mainLayout);
        setOpaque(false);

        namePanel = new NamePanel();

        primaryNameField = new GuardedTextBox();
        primaryNameField.setUI(new TextFieldUI());
        primaryNameField.setFont(FontLibrary.getTitleFont());

        secondaryNameField = new GuardedTextBox();
        secondaryNameField.setUI(new TextFieldUI());

        companyBox = new JCheckBox();
        companyBox.putClientProperty("JComponent.sizeVariant", "small");
        companyBox.setOpaque(false);

        // The menu button's width matches the label combo box of the first field row, so it lines
        // up with the labels above it, while its height stays its own. If there are no field rows
        // yet it falls back to its normal preferred size.
        menuButton = new FlatButton() {
            @Override
            public Dimension getPreferredSize() {
                // width follows the label component of the first field row
                for (int i = 0; i < itemsPanel.getComponentCount(); i++) {
                    final Component component = itemsPanel.getComponent(i);
                    if (component instanceof AbstractContactFieldPanel) {
                        AbstractContactFieldPanel fieldPanel = (AbstractContactFieldPanel) component;

                        return new Dimension(fieldPanel.comboBox.getPreferredSize().width, super.getPreferredSize().height);
                    }
                }

                return super.getPreferredSize();
            }
        };
        menuButton.putClientProperty("JComponent.sizeVariant", "small");

        contactMenu = new ContactMenu();

        itemsLayout = new GridBagLayout();
        itemsPanel = new JPanel(itemsLayout);
        itemsPanel.setOpaque(false);

        GridBagLayout layout = new GridBagLayout();

        detailsPanel = new JPanel(layout);
        detailsPanel.setOpaque(false);

        sensitiveToggle.setAltIcons(false);

        // Column 0 holds the name panel and column 2 the sensitive toggle, each spanning three
        // rows. Column 1 stacks the primary name, the secondary name and the company box, and only
        // that column stretches horizontally.
        GridBagHelper2.add(detailsPanel, layout, namePanel, 0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NONE, new Insets(15, 10, 0, 15), GridBagConstraints.NORTHWEST);
        GridBagHelper2.add(detailsPanel, layout, sensitiveToggle, 2, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NONE, new Insets(0, 10, 0, 20), GridBagConstraints.NORTHEAST);

        GridBagHelper2.add(detailsPanel, layout, primaryNameField, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(15, 12, 0, 0), GridBagConstraints.NORTHWEST);
        GridBagHelper2.add(detailsPanel, layout, secondaryNameField, 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 0, 0), GridBagConstraints.NORTHWEST);
        GridBagHelper2.add(detailsPanel, layout, companyBox, 1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(5, 6, 0, 0), GridBagConstraints.NORTHWEST);

        GridBagHelper2.add(this, mainLayout, detailsPanel, 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 20, 20), GridBagConstraints.NORTHWEST);

        // Only vertical scrolling is allowed, so rows always wrap to the panel's fixed width.
        JScrollPane pane = new JScrollPane(itemsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setBorder(null);
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);

        GridBagHelper2.add(this, mainLayout, pane, 0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(0, 20, 0, 20), GridBagConstraints.NORTHWEST);

        // Sets the initial placeholders and labels; contact is still null here, so the non-company
        // placeholders are used.
        updateTexts();
    }

    private void initListeners() {
        doc.addDocChangeListener(this);

        // Commits the primary field on Enter or focus change. Which handler call it makes depends
        // on the company flag, because the two name fields swap roles between companies and
        // persons (see updateTexts). With no contact it does nothing.
        ActionFocusListener primaryListener = new ActionFocusListener() {
            @Override
            public void onEvent(final AWTEvent event) {
                if (contact == null) {
                    return;
                }

                if (contact.company) {
                    handler.setNote(contact, primaryNameField.getText().trim());
                } else {

                    handler.createNote(contact, primaryNameField.getText().trim());
                }
            }
        };

        primaryNameField.addActionListener(primaryListener);
        primaryNameField.addFocusListener(primaryListener);

        // The mirror of the primary listener: for a company this field gets createNote, and for a
        // person it gets setNote.
        ActionFocusListener secondaryListener = new ActionFocusListener() {
            @Override
            public void onEvent(final AWTEvent event) {
                if (contact == null) {
                    return;
                }

                if (contact.company) {
                    handler.createNote(contact, secondaryNameField.getText().trim());
                } else {
                    handler.setNote(contact, secondaryNameField.getText().trim());
                }
            }
        };

        secondaryNameField.addActionListener(secondaryListener);
        secondaryNameField.addFocusListener(secondaryListener);

        menuButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                contactMenu.show(menuButton, 0, menuButton.getHeight());
            }
        });

        // Picking a menu entry first looks for an existing row of the same type and label whose
        // text is blank and just focuses it, so repeated picks do not pile up empty rows.
        // Otherwise the item is cleared, added to the pending items and the rows are rebuilt,
        // after which the new row is found by identity and its editor gets focus.
        contactMenu.setListener(new ContactMenu.ContactListener() {
            @Override
            public void itemSelected(final ContactItem item) {
                // maybe there's a field to activate?
                for (int i = 0; i < itemsPanel.getComponentCount(); i++) {
                    if (itemsPanel.getComponent(i) instanceof AbstractContactFieldPanel) {
                        final AbstractContactFieldPanel component = (AbstractContactFieldPanel) itemsPanel.getComponent(i);
                        if (component.getType() == item.type && Objects.equals(component.getLabel(), item.label)) {
                            if (component.getTextField().getText().trim().length() == 0) {
                                component.getTextField().requestFocus();

                                return;
                            }
                        }
                    }
                }

                // This changes the item object the menu passed in, and that same object becomes
                // the row's item.
                item.value = "";
                items.add(item);

                updateFields();

                for (int i = 0; i < itemsPanel.getComponentCount(); i++) {
                    if (itemsPanel.getComponent(i) instanceof AbstractContactFieldPanel) {
                        final AbstractContactFieldPanel component = (AbstractContactFieldPanel) itemsPanel.getComponent(i);
                        if (component.item == item) {
                            if (component instanceof ItemRow) {
                                ((ItemRow) component).textField.requestFocus();
                            }

                            if (component instanceof ContactNoteArea) {
                                ((ContactNoteArea) component).noteArea.requestFocus();
                            }
                        }
                    }
                }
            }
        });

        sensitiveToggle.addActionListener((e) -> {
            handler.updateNotes(Lists.newArrayList(contact), sensitiveToggle.isSelected());
        });

        holdDaysBox.addActionListener((e) -> {
            handler.refreshNotes(Lists.newArrayList(contact), holdDaysBox.isSelected());
        });

        // Toggling company sends the new flag to the handler and rebuilds, then selects the
        // primary name so the user can type the name in its new role. The updating guard keeps
        // this from running during updateFields.
        companyBox.addActionListener(e -> {
            if (updating) {
                return;
            }

            handler.saveNotes(Lists.newArrayList(contact), companyBox.isSelected());

            updateFields();

            primaryNameField.requestFocusInWindow();
            primaryNameField.selectAll();
        });
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(DEFAULT_WIDTH, super.getPreferredSize().height + 80);
    }

    @Override
    public Dimension getMaximumSize() {
        // The sum is done in long and capped at Integer.MAX_VALUE, because a parent maximum near
        // the int limit plus 80 would wrap to a negative height.
        return new Dimension(DEFAULT_WIDTH, (int) Math.min(Integer.MAX_VALUE, (long) super.getMaximumSize().height + 80));
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(DEFAULT_WIDTH, super.getMinimumSize().height);
    }

    public void reset() {
    }

    @Override
    public void updateTexts() {
        // For a company the primary field holds the company name and the secondary field the
        // contact person; otherwise the order is reversed. The keys follow that role swap.
        if ((contact != null) && (contact.company)) {
            secondaryNameField.setPlaceholder(Messages.get("Ansprechpartner"));
            primaryNameField.setPlaceholder(Messages.get("Firma"));
        } else {
            primaryNameField.setPlaceholder(Messages.get("VorUndNachname"));
            secondaryNameField.setPlaceholder(Messages.get("Firma"));
        }

        companyBox.setText(Messages.get("Firma"));
        menuButton.setText(Messages.get("Weitere"));

        sensitiveToggle.setToolTipText(Messages.get("SensibleKontaktdatenTooltip"));
        holdDaysBox.setText(Messages.get("HoldDaysVerwenden"));
    }

    public void focusName() {
        primaryNameField.requestFocusInWindow();
        primaryNameField.selectAll();
    }

    /**
     * Focuses and selects the first JTextComponent that is a direct child of any field row, in row
     * order. If there is none, nothing happens.
     */
    public void focusFirstField() {
        for (final Component component : itemsPanel.getComponents()) {
            if (component instanceof AbstractContactFieldPanel) {
                for (final Component component1 : ((AbstractContactFieldPanel) component).getComponents()) {
                    if (component1 instanceof JTextComponent) {
                        final JTextComponent component2 = (JTextComponent) component1;

                        component2.requestFocusInWindow();
                        component2.selectAll();

                        return;
                    }
                }
            }
        }
    }

    /**
     * Copies the contact into the widgets, sets enabled states and rebuilds the rows. The
     * try/finally makes sure updating is reset even if a setter throws, otherwise the company
     * checkbox would stay ignored.
     */
    public void updateFields() {
        try {
            updating = true;

            // The title font is resized to 16 points on every refresh.
            primaryNameField.setFont(primaryNameField.getFont().deriveFont(16.0F));

            if (contact != null) {
                updateTexts();

                namePanel.setContact(contact);

                sensitiveToggle.setSelected(contact.sensitive);

                holdDaysBox.setSelected(contact.holdDays);

                companyBox.setSelected(contact.company);

                primaryNameField.setText(contact.getDisplayName());
                secondaryNameField.setText(contact.getSortName());
            } else {
                primaryNameField.setText("");
                secondaryNameField.setText("");

                companyBox.setSelected(false);
            }
        } finally {
            updating = false;
        }

        primaryNameField.setEnabled(contact != null && editable);
        secondaryNameField.setEnabled(contact != null && editable);

        companyBox.setEnabled(contact != null && editable);

        sensitiveToggle.setEnabled(contact != null && editable);
        // Unlike the other controls, hold-days stays usable when the panel is not editable, as
        // long as a contact is set.
        holdDaysBox.setEnabled(contact != null);

        itemsPanel.setVisible(editable);

        if (editable) {
            // Rows are rebuilt only in editable mode; in read-only mode the hidden item panel
            // keeps whatever rows it had.
            rebuildItemRows();

            invalidate();
            revalidate();

            for (int i = 0; i < itemsPanel.getComponentCount(); i++) {
                if (itemsPanel.getComponent(i) instanceof AbstractContactFieldPanel) {
                    ((AbstractContactFieldPanel) itemsPanel.getComponent(i)).refresh();
                }
            }
        }

        repaint();
    }

    /**
     * Builds the ordered list of rows the contact should show, then either refreshes the existing
     * components in place or replaces them all, and tries to keep keyboard focus on the row index
     * that had it.
     */
    protected void rebuildItemRows() {
        final ArrayList<Component> rows = new ArrayList<Component>();

        // should a field retain focus?
        int focusIndex = -1;

        // Records the index of the first row whose text field owns focus, so focus can be restored
        // at the same position if the components are replaced.
        for (int i = 0; i < itemsPanel.getComponentCount(); i++) {
            final Component component = itemsPanel.getComponent(i);

            if (component instanceof AbstractContactFieldPanel) {
                if (((AbstractContactFieldPanel) component).getTextField().isFocusOwner()) {
                    focusIndex = i;
                    break;
                }
            }
        }

        if (contact != null) {
            // one blank line, just for style reasons
            rows.add(new TextLabel(" "));

            // Pending items are appended after the contact's own items, so within each type the
            // stored entries come first.
            List<ContactItem> all = new ArrayList<ContactItem>(contact.items);
            all.addAll(items);

            List<ContactItem> addresses = all.stream().filter(it -> it.type == ContactFieldType.ADDRESS).collect(Collectors.toList());
            for (ContactItem item : addresses) {
                ContactNoteArea row = new ContactNoteArea(this, item);

                row.setFirst(item == addresses.get(0));

                rows.add(row);
            }
            // When there is no address, a blank HOME address row is added and its item is stored
            // in items. On the next rebuild it is part of all, so it is not added a second time.
            if (addresses.isEmpty()) {
                ContactItem emptyItem = new ContactItem(ContactFieldType.ADDRESS, "HOME", "");
                ContactNoteArea row = new ContactNoteArea(this, emptyItem);
                items.add(emptyItem);
                rows.add(row);
            }

            List<ContactItem> emails = all.stream().filter(it -> it.type == ContactFieldType.EMAIL).collect(Collectors.toList());
            for (ContactItem item : emails) {
                ItemRow row = new ItemRow(this, item);
                row.setFirst(item == emails.get(0));
                rows.add(row);
            }
            if (emails.isEmpty()) {
                ContactItem emptyItem = new ContactItem(ContactFieldType.EMAIL, "HOME", "");
                ItemRow row = new ItemRow(this, emptyItem);
                items.add(emptyItem);
                rows.add(row);
            }

            List<ContactItem> phones = all.stream().filter(it -> it.type == ContactFieldType.PHONE).collect(Collectors.toList());
            for (ContactItem item : phones) {
                ItemRow row = new ItemRow(this, item);
                row.setFirst(item == phones.get(0));
                rows.add(row);
            }
            // Always at least two phone rows. With no phones this block adds CELL and the next
            // block adds WORK. With one phone labeled CELL it adds WORK; with one phone of any
            // other label, including null, it adds CELL. With two or more nothing is added.
            if (phones.size() <2) {
                ContactItem emptyItem = new ContactItem();
                emptyItem.type = ContactFieldType.PHONE;
                if (phones.size() > 0) {
                    if (Strings.nullToEmpty(phones.get(0).label).equals("CELL")) {
                        emptyItem.label = "WORK";
                    } else {
                        emptyItem.label = "CELL";
                    }
                } else {
                    emptyItem.label = "CELL";
                }
                ItemRow row = new ItemRow(this, emptyItem);
                items.add(emptyItem);
                rows.add(row);
            }
            if (phones.size() < 1) {
                ContactItem emptyItem = new ContactItem();
                emptyItem.type = ContactFieldType.PHONE;
                emptyItem.label = "WORK";
                ItemRow row = new ItemRow(this, emptyItem);
                items.add(emptyItem);
                rows.add(row);
            }

            // URLs get no blank placeholder row, unlike addresses, e-mails and phones.
            List<ContactItem> urls = all.stream().filter(it -> it.type == ContactFieldType.URL).collect(Collectors.toList());
            for (ContactItem item : urls) {
                ItemRow row = new ItemRow(this, item);
                row.setFirst(item == urls.get(0));
                rows.add(row);
            }

            // Notes are always last
            List<ContactItem> notes = all.stream().filter(it -> it.type == ContactFieldType.NOTE).collect(Collectors.toList());
            for (ContactItem item : notes) {
                ContactNoteArea row = new ContactNoteArea(this, item);
                row.setFirst(item == notes.get(0));
                rows.add(row);
            }
        }

        // The panel currently holds the rows plus the trailing menu button, hence the minus one.
        // If the count matches and every position has the same row class, the layout is unchanged,
        // so the existing components only get the new items and the row objects just built are
        // discarded.
        boolean rebuild = true;
        if (rows.size() == (itemsPanel.getComponentCount() - 1)) {
            int j = 0;
            for (; j < rows.size(); j++) {
                if (rows.get(j).getClass() != itemsPanel.getComponent(j).getClass()) {
                    break;
                }
            }

            rebuild = j < rows.size();
        }

        if (!rebuild) {
            // no need to rebuild, tiny little update is enough
            for (int i = 0; i < rows.size(); i++) {
                if ((itemsPanel.getComponent(i) instanceof AbstractContactFieldPanel) && (rows.get(i) instanceof AbstractContactFieldPanel)) {
                    ((AbstractContactFieldPanel) itemsPanel.getComponent(i)).setItem(((AbstractContactFieldPanel) rows.get(i)).item);
                }
            }

            return;
        }

        // Full rebuild: each row goes on the next grid line, in the order built above.
        itemsPanel.removeAll();

        for (final Component component : rows) {
            final boolean indented = (component != rows.get(0)) && (component instanceof AbstractContactFieldPanel) && ((AbstractContactFieldPanel) component).isIndented();

            GridBagHelper2.add(itemsPanel, itemsLayout, component, 0, itemsPanel.getComponentCount(), 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets((indented) ? (0) : (0), 0, 0, 0), GridBagConstraints.NORTHWEST);
        }

        // The menu button comes last with vertical weight 1.0, so it absorbs the extra height and
        // keeps the rows packed at the top.
        GridBagHelper2.add(itemsPanel, itemsLayout, menuButton, 0, itemsPanel.getComponentCount(), 1, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), GridBagConstraints.NORTHWEST);

        // Focus returns to whatever row now sits at the recorded index. That may be a different
        // field if rows were inserted above it.
        if ((focusIndex >= 0) && (focusIndex < itemsPanel.getComponentCount())) {
            final Component component = itemsPanel.getComponent(focusIndex);

            if (component instanceof AbstractContactFieldPanel) {
                ((AbstractContactFieldPanel) component).getTextField().requestFocusInWindow();
            }
        }
    }

    /**
     * Contacts are compared by reference. Pending items are cleared only when the contact or the
     * editability changes, so setting the same contact again keeps its placeholder and menu-added
     * rows. The widgets are not refreshed here.
     */
    public void setContact(final Contact aContact, final boolean isEditable) {
        if ((contact != aContact) || (editable != isEditable)) {
            clearItems();

            contact = aContact;
            editable = isEditable;
        }
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public void docChanged(final DocEvent aController) {
        // A panel that is not on screen skips the refresh, so it shows stale values until
        // updateFields is called again.
        if (isShowing()) {
            updateFields();
        }
    }

    /**
     * Also enables or disables every child of the item panel, including the menu button once it
     * has been added there. The company box is not changed here; updateFields sets its state.
     */
    @Override
    public void setEnabled(final boolean aFlag) {
        super.setEnabled(aFlag);

        primaryNameField.setEnabled(aFlag);
        secondaryNameField.setEnabled(aFlag);

        sensitiveToggle.setEnabled(aFlag);
        holdDaysBox.setEnabled(aFlag);

        for (final Component aComponents : itemsPanel.getComponents()) {
            aComponents.setEnabled(aFlag);
        }
    }

    /**
     * Drops only the pending items; contact.items is untouched, and the rows change only on the
     * next rebuild.
     */
    public void clearItems() {
        items.clear();
    }
}
