/*
 * Shows one contact for editing and sends changes out through ContactEditListener instead of
 * writing them to the contact. setContact only stores the contact and access flag, so a caller
 * must call refresh afterwards; refresh copies names, flags and photo into the top controls and
 * then rebuilds the property list. The property list comes from the contact's items plus
 * addedItems, which holds placeholder and menu-added items that the contact does not have yet. The
 * panel registers with the ManagedDoc and refreshes on each document change while it is showing.
 * The ignoreEvents flag is set around refresh's control updates, and the company checkbox handler
 * checks it.
 */
package com.selrenix.rest.gui.contact;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.selrenix.rest.Tickable;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.UiFonts;
import com.selrenix.rest.gui.image.ImageBoxPanel;
import com.selrenix.rest.gui.textfield.GuardedTextBox;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.BasePanel;
import com.selrenix.tools.gui.PromptTextField;
import com.selrenix.tools.gui.SimpleLabel;
import com.selrenix.tools.gui.buttons.FlatButton;
import com.selrenix.tools.gui.textfield.ThinLineBorderTextFieldUI;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

/**
 * Edit form for one contact: name fields, company flag, sensitive toggle and photo on top, and a
 * scrolling list of property panels below. Name, company and sensitivity edits go to the listener
 * instead of being written to the contact here.
 */
public class ContactEditPanel extends BasePanel implements Tickable, DocListener {
    /**
     * Fixed width returned by all three size methods, whatever the layout computes.
     */
    public static final int MAX_WIDTH = 500;

    private ManagedDoc manager;
    public GridBagLayout mainLayout = new GridBagLayout();
    private Contact contact;
    public ContactIcon header;
    public PromptTextField primaryField;
    private PromptTextField secondaryField;
    private JCheckBox companyCheckBox;
    public JPanel propertyContainer;
    private GridBagLayout containerLayout;
    public SizedToggleButton sensitiveToggle = new SizedToggleButton();
    public ImageBoxPanel photoBox = new ImageBoxPanel();
    private JPanel topPanel;
    private JButton addButton;
    private AddFieldMenu addMenu;
    /**
     * Set only inside refresh's try block; the company checkbox handler returns early while it is
     * true.
     */
    private boolean ignoreEvents = false;
    final ContactEditListener listener;
    /**
     * When false, refresh disables the top controls and hides the property list without rebuilding
     * it.
     */
    private boolean detailsAccessible = true;
    /**
     * Items that are shown as panels but are not in contact.items. rebuildPropertyPanels appends
     * them after the contact's own items and adds empty placeholders here. setContact clears them
     * when the contact or the access flag changes.
     */
    private List<ContactItem> addedItems = new ArrayList<>();

    /**
     * Controls must exist before initListeners attaches handlers to them and registers this panel
     * with the document manager.
     */
    public ContactEditPanel(ManagedDoc ctrl, ContactEditListener contactEditedListener) {
        this.manager = ctrl;
        listener = contactEditedListener;
        initComponents();
        initListeners();
    }

    private void initComponents() {
        setLayout(mainLayout);
        setOpaque(false);

        header = new ContactIcon();
        primaryField = new GuardedTextBox();
        primaryField.setUI(new ThinLineBorderTextFieldUI());
        primaryField.setFont(UiFonts.getLargeFont());
        secondaryField = new GuardedTextBox();
        secondaryField.setUI(new ThinLineBorderTextFieldUI());
        companyCheckBox = new JCheckBox();
        companyCheckBox.putClientProperty("JComponent.sizeVariant", "small");
        companyCheckBox.setOpaque(false);
        // Takes the width of the first PropertyPanel's label combo so the add button lines up with
        // the label column; with no PropertyPanel present it keeps its own preferred size.
        addButton = new FlatButton() {
            @Override
            public Dimension getPreferredSize() {
                for (int i = 0; i < propertyContainer.getComponentCount(); i++) {
                    Component c = propertyContainer.getComponent(i);
                    if (c instanceof PropertyPanel) {
                        PropertyPanel propertyPnl = (PropertyPanel) c;
                        return new Dimension(propertyPnl.labelCombo.getPreferredSize().width, super.getPreferredSize().height);
                    }
                }
                return super.getPreferredSize();
            }
        };
        addButton.putClientProperty("JComponent.sizeVariant", "small");
        addMenu = new AddFieldMenu();
        containerLayout = new GridBagLayout();
        propertyContainer = new JPanel(containerLayout);
        propertyContainer.setOpaque(false);
        GridBagLayout topGbl = new GridBagLayout();
        topPanel = new JPanel(topGbl);
        topPanel.setOpaque(false);
        sensitiveToggle.setSmall(false);
        // Top grid: header in column 0 over three rows, name fields and company checkbox stacked
        // in column 1, sensitive toggle in column 2 and photo in column 3.
        FontUtils.addToGrid(topPanel, topGbl, header, 0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NONE, new Insets(15, 10, 0, 15), GridBagConstraints.NORTHWEST);
        FontUtils.addToGrid(topPanel, topGbl, sensitiveToggle, 2, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NONE, new Insets(0, 10, 0, 20), GridBagConstraints.NORTHEAST);
        FontUtils.addToGrid(topPanel, topGbl, photoBox, 3, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), GridBagConstraints.NORTHEAST);
        FontUtils.addToGrid(topPanel, topGbl, primaryField, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(15, 12, 0, 0), GridBagConstraints.NORTHWEST);
        FontUtils.addToGrid(topPanel, topGbl, secondaryField, 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 0, 0), GridBagConstraints.NORTHWEST);
        FontUtils.addToGrid(topPanel, topGbl, companyCheckBox, 1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(5, 6, 0, 0), GridBagConstraints.NORTHWEST);

        FontUtils.addToGrid(this, mainLayout, topPanel, 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 20, 20), GridBagConstraints.NORTHWEST);

        JScrollPane scrollPane = new JScrollPane(propertyContainer, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        // Placed below the top panel with weighty 1.0, so it takes all spare height; horizontal
        // scrolling is off, so property panels are laid out to the viewport width.
        FontUtils.addToGrid(this, mainLayout, scrollPane, 0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(0, 20, 0, 20), GridBagConstraints.NORTHWEST);
        // The contact is still null here, so this sets the person-style prompts.
        updateTexts();
    }

    private void initListeners() {
        manager.addDocChangeListener(this);
        // The two name fields swap roles with the company flag: for a company the primary field
        // goes to setContactLabel and the secondary to setContactValue, and for a person the
        // reverse. This matches the prompts updateTexts sets. Text is trimmed, and each listener
        // is attached as both an action and a focus listener.
        com.selrenix.tools.event.TextCommitListener primaryChangedListener = new com.selrenix.tools.event.TextCommitListener() {
            public void onCommit(AWTEvent e) {
                if (contact == null)
                    return;
                if (contact.company) {
                    listener.setContactLabel(contact, primaryField.getText().trim());
                }
                else
                    listener.setContactValue(contact, primaryField.getText().trim());
            }
        };
        primaryField.addActionListener(primaryChangedListener);
        primaryField.addFocusListener(primaryChangedListener);
        com.selrenix.tools.event.TextCommitListener secondaryChangedListener = new com.selrenix.tools.event.TextCommitListener() {
            public void onCommit(AWTEvent e) {
                if (contact == null)
                    return;
                if (contact.company)
                    listener.setContactValue(contact, secondaryField.getText().trim());
                else
                    listener.setContactLabel(contact, secondaryField.getText().trim());
            }
        };
        secondaryField.addActionListener(secondaryChangedListener);
        secondaryField.addFocusListener(secondaryChangedListener);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addMenu.show(addButton, 0, addButton.getHeight());
            }
        });
        // If a PropertyPanel of the same type and label already has an empty value, focus goes
        // there and no second empty item is added. Otherwise the item gets an empty value, is kept
        // in addedItems, and refresh builds its panel. The new panel is then found by item
        // identity, and its text field or text area gets focus.
        addMenu.setListener(new AddFieldMenu.TypeSelectedListener() {
            @Override
            public void typeSelected(ContactItem newItem) {
                for (int i = 0; i < propertyContainer.getComponentCount(); i++) {
                    if (propertyContainer.getComponent(i) instanceof PropertyPanel) {
                        PropertyPanel pnl = (PropertyPanel) propertyContainer.getComponent(i);
                        if (pnl.getType() == newItem.type && java.util.Objects.equals(pnl.getLabel(), newItem.label) && pnl.getValueField().getText().trim().length() == 0) {
                            pnl.getValueField().requestFocus();
                            return;
                        }
                    }
                }

                newItem.value = "";
                addedItems.add(newItem);
                refresh();
                for (int i = 0; i < propertyContainer.getComponentCount(); i++) {
                    if (propertyContainer.getComponent(i) instanceof PropertyPanel) {
                        PropertyPanel pnl = (PropertyPanel) propertyContainer.getComponent(i);
                        if (pnl.item == newItem) {
                            if (pnl instanceof ContactTextFieldPanel)
                                ((ContactTextFieldPanel) pnl).textField.requestFocus();
                            if (pnl instanceof ContactTextAreaPanel) {
                                ((ContactTextAreaPanel) pnl).textArea.requestFocus();
                            }
                        }
                    }
                }
            }
        });
        // A photo picked in the box, or none, goes to the listener like the other edits.
        photoBox.addPreviewListener(image -> listener.setContactPhoto(contact, image));
        // Sends a one-element list with the toggle's new state to setContactsSelected.
        sensitiveToggle.addActionListener(e -> {
            listener.setContactsSelected(Lists.newArrayList(contact), sensitiveToggle.isSelected());
        });
        // After the listener call, refresh reloads the fields and swaps the name prompts, and the
        // primary field is focused with its text selected for retyping.
        companyCheckBox.addActionListener(e -> {
            if (ignoreEvents)
                return;
            listener.setContactsEnabled(Lists.newArrayList(contact), companyCheckBox.isSelected());
            refresh();
            primaryField.requestFocusInWindow();
            primaryField.selectAll();
        });
    }

    /**
     * Height is the layout's preferred height plus 80 pixels.
     */
    public Dimension getPreferredSize() {
        return new Dimension(MAX_WIDTH, super.getPreferredSize().height + 80);
    }

    public Dimension getMaximumSize() {
        // Adding in long keeps a maximum height of Integer.MAX_VALUE from overflowing: MAX_VALUE +
        // 80 is clamped back to MAX_VALUE.
        return new Dimension(MAX_WIDTH, (int) Math.min(Integer.MAX_VALUE, (long) super.getMaximumSize().height + 80));
    }

    public Dimension getMinimumSize() {
        return new Dimension(MAX_WIDTH, super.getMinimumSize().height);
    }

    public void prepare() {
    }

    @Override
    public void updateTexts() {
        // For a company the primary prompt becomes the company and the secondary the contact
        // person; otherwise the primary asks for full name and the secondary for company.
        if (contact != null && contact.company) {
            secondaryField.setPrompt(Messages.get("Ansprechpartner"));
            primaryField.setPrompt(Messages.get("Firma"));
        } else {
            primaryField.setPrompt(Messages.get("VorUndNachname"));
            secondaryField.setPrompt(Messages.get("Firma"));
        }
        companyCheckBox.setText(Messages.get("Firma"));
        addButton.setText(Messages.get("Weitere"));
        sensitiveToggle.setToolTipText(Messages.get("SensibleKontaktdatenTooltip"));
    }

    public void focusPrimaryField() {
        primaryField.requestFocusInWindow();
        primaryField.selectAll();
    }

    /**
     * Checks only the direct children of each PropertyPanel, and focuses the first JTextComponent
     * found in the first panel that has one.
     */
    public void focusFirstProperty() {
        for (Component c : propertyContainer.getComponents()) {
            if (c instanceof PropertyPanel) {
                PropertyPanel propertyPnl = (PropertyPanel) c;
                for (Component c1 : propertyPnl.getComponents()) {
                    if (c1 instanceof JTextComponent) {
                        JTextComponent textcomp = (JTextComponent) c1;
                        textcomp.requestFocusInWindow();
                        textcomp.selectAll();
                        return;
                    }
                }
            }
        }
    }

    public void refresh() {

        try {
            ignoreEvents = true;
            // Sets the primary field font size to 16 on every call, whatever size was set before.
            primaryField.setFont(primaryField.getFont().deriveFont(16f));
            if (contact != null) {
                updateTexts();
                header.setContact(contact);
                sensitiveToggle.setSelected(contact.sensitive);
                companyCheckBox.setSelected(contact.company);
                primaryField.setText(contact.getDisplayName());
                secondaryField.setText(contact.getSortName());
                // The photo is stored as a Base64 string; it is decoded to bytes and then to an
                // image. A null photo clears the box.
                photoBox.setCurrentImage(contact.photo == null ? null : DataImage.decodeImage(Base64.getDecoder().decode(contact.photo)));

            } else {
                primaryField.setText("");
                secondaryField.setText("");
                companyCheckBox.setSelected(false);
                photoBox.setCurrentImage(null);
            }
        } finally {
            // Cleared in finally so a failing photo decode cannot leave the company checkbox
            // handler switched off.
            ignoreEvents = false;
        }
        // Each control is enabled only when a contact is set and its details are accessible.
        primaryField.setEnabled(contact != null && detailsAccessible);
        secondaryField.setEnabled(contact != null && detailsAccessible);
        companyCheckBox.setEnabled(contact != null && detailsAccessible);
        sensitiveToggle.setEnabled(contact != null && detailsAccessible);
        photoBox.setEnabled(contact != null && detailsAccessible);
        propertyContainer.setVisible(detailsAccessible);
        if (detailsAccessible) {
            rebuildPropertyPanels();
            invalidate();
            revalidate();
            // Runs after the rebuild so that both reused and new panels fill their label combos
            // from their current item.
            for (int i1 = 0; i1 < propertyContainer.getComponentCount(); i1++) {
                if (propertyContainer.getComponent(i1) instanceof PropertyPanel) {
                    ((PropertyPanel) propertyContainer.getComponent(i1)).refreshLabelOptions();
                }
            }
        }
        repaint();
    }

    /**
     * Builds the wanted component list in this order: a spacer label, addresses, emails, phones,
     * URLs, notes. It then compares that list with the current one. If the count and classes
     * match, it only rebinds items; otherwise it rebuilds the whole container and tries to restore
     * focus by position.
     */
    protected void rebuildPropertyPanels() {
        ArrayList<Component> newComponents = new ArrayList<Component>();
        // Position of the panel whose value field owns focus, or -1; after a full rebuild focus
        // goes back to whatever sits at that position.
        int focussedComponentIndex = -1;
        for (int i = 0; i < propertyContainer.getComponentCount(); i++) {
            Component component = propertyContainer.getComponent(i);
            if (component instanceof PropertyPanel) {
                PropertyPanel propertyPnl = (PropertyPanel) component;
                if (propertyPnl.getValueField().isFocusOwner()) {
                    focussedComponentIndex = i;
                    break;
                }
            }
        }
        if (contact != null) {

            newComponents.add(new SimpleLabel(" "));

            // The contact's own items come first, so within each type group the added items appear
            // after the stored ones.
            List<ContactItem> allItems = new ArrayList<ContactItem>(contact.items);
            allItems.addAll(addedItems);
            List<ContactItem> items = allItems.stream().filter(it -> it.type == ContactFieldType.ADDRESS).collect(Collectors.toList());
            for (ContactItem it : items) {
                ContactTextAreaPanel properytPnl = new ContactTextAreaPanel(this, it);
                properytPnl.setFirstOfType(it == items.get(0));
                newComponents.add(properytPnl);
            }
            // The empty HOME address is recorded in addedItems, so on later rebuilds it is part of
            // allItems and no second placeholder is made. It is never marked first of its type, so
            // it draws no top line.
            if (items.isEmpty()) {
                ContactItem it = new ContactItem(ContactFieldType.ADDRESS, "HOME", "");
                ContactTextAreaPanel adrPnl = new ContactTextAreaPanel(this, it);
                addedItems.add(it);
                newComponents.add(adrPnl);
            }

            items = allItems.stream().filter(it -> it.type == ContactFieldType.EMAIL).collect(Collectors.toList());
            for (ContactItem it : items) {
                ContactTextFieldPanel propertyPnl = new ContactTextFieldPanel(this, it);
                propertyPnl.setFirstOfType(it == items.get(0));
                newComponents.add(propertyPnl);
            }
            if (items.isEmpty()) {
                ContactItem it = new ContactItem(ContactFieldType.EMAIL, "HOME", "");
                ContactTextFieldPanel emailPnl = new ContactTextFieldPanel(this, it);
                addedItems.add(it);
                newComponents.add(emailPnl);
            }

            items = allItems.stream().filter(it -> it.type == ContactFieldType.PHONE).collect(Collectors.toList());
            for (ContactItem it : items) {
                ContactTextFieldPanel propertyPnl = new ContactTextFieldPanel(this, it);
                propertyPnl.setFirstOfType(it == items.get(0));
                newComponents.add(propertyPnl);
            }
            // offer empty phone fields until there are two of them
            if (items.size() < 2) {
                ContactItem newItem = new ContactItem();
                newItem.type = ContactFieldType.PHONE;
                if (items.size() > 0) {
                    ContactItem existingFeature = items.get(0);
                    if (Strings.nullToEmpty(existingFeature.label).equals("CELL")) {
                        newItem.label = "WORK";
                    } else
                        newItem.label = "CELL";
                } else
                    newItem.label = "CELL";
                ContactTextFieldPanel phonePnl = new ContactTextFieldPanel(this, newItem);
                addedItems.add(newItem);
                newComponents.add(phonePnl);
            }
            if (items.size() < 1) {
                ContactItem newItem = new ContactItem();
                newItem.type = ContactFieldType.PHONE;
                newItem.label = "WORK";
                ContactTextFieldPanel phonePnl = new ContactTextFieldPanel(this, newItem);
                addedItems.add(newItem);
                newComponents.add(phonePnl);
            }

            items = allItems.stream().filter(it -> it.type == ContactFieldType.URL).collect(Collectors.toList());
            for (ContactItem it : items) {
                ContactTextFieldPanel propertyPnl = new ContactTextFieldPanel(this, it);
                propertyPnl.setFirstOfType(it == items.get(0));
                newComponents.add(propertyPnl);
            }

            items = allItems.stream().filter(it -> it.type == ContactFieldType.NOTE).collect(Collectors.toList());
            for (ContactItem it : items) {
                ContactTextAreaPanel propertyPnl = new ContactTextAreaPanel(this, it);
                propertyPnl.setFirstOfType(it == items.get(0));
                newComponents.add(propertyPnl);
            }
        }
        // The container also holds the add button as its last component, hence the minus one.
        // Example: with no contact the wanted list is empty, so an empty container differs (0 vs
        // -1) and gets only the add button, while a later call sees 0 == 1 - 1 and returns early.
        boolean componentsDiffer = true;
        // the container holds the add button as an extra last component
        if (newComponents.size() == propertyContainer.getComponentCount() - 1) {
            int i;
            for (i = 0; i < newComponents.size() && newComponents.get(i).getClass() == propertyContainer.getComponent(i).getClass(); i++) {
            }
            componentsDiffer = i < newComponents.size();
        }

        // The existing panels and their focus are kept; only each panel's item reference is
        // replaced with the item of the matching new panel.
        if (!componentsDiffer) {
            //the number and type or property panels have not changed. It suffices to tunnel updates
            //to the individual property panels.
            for (int i = 0; i < newComponents.size(); i++) {
                if (propertyContainer.getComponent(i) instanceof PropertyPanel && newComponents.get(i) instanceof PropertyPanel)
                    ((PropertyPanel) propertyContainer.getComponent(i)).setItem(((PropertyPanel) newComponents.get(i)).item);
            }
            return;
        }

        //regenerate panel from scratch
        propertyContainer.removeAll();
        for (Component c : newComponents) {
            boolean spaceAbove = c != newComponents.get(0) && c instanceof PropertyPanel && ((PropertyPanel) c).isFirstOfType();
            FontUtils.addToGrid(propertyContainer, containerLayout, c, 0, propertyContainer.getComponentCount(), 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(spaceAbove ? 0 : 0, 0, 0, 0), GridBagConstraints.NORTHWEST);
        }
        // The add button gets weighty 1.0, so it takes the leftover height and the rows above stay
        // packed at the top.
        FontUtils.addToGrid(propertyContainer, containerLayout, addButton, 0, propertyContainer.getComponentCount(), 1, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), GridBagConstraints.NORTHWEST);

        if (focussedComponentIndex >= 0 && focussedComponentIndex < propertyContainer.getComponentCount()) {
            Component focussedComp = propertyContainer.getComponent(focussedComponentIndex);
            if (focussedComp instanceof PropertyPanel) {
                PropertyPanel propertyPnl = (PropertyPanel) focussedComp;
                propertyPnl.getValueField().requestFocusInWindow();
            }
        }
    }

    /**
     * The contact is compared by identity. Added items are discarded only when the contact or the
     * access flag changes. Nothing is redrawn until refresh is called.
     */
    public void setContact(Contact argContact, boolean contactDetailsAreAccessible) {
        if (contact != argContact || contactDetailsAreAccessible != detailsAccessible) {
            clearAddedItems();
            contact = argContact;
            detailsAccessible = contactDetailsAreAccessible;
        }
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * A hidden panel skips the update and shows stale data until something calls refresh.
     */
    @Override
    public void docChanged(DocEvent event) {
        if (isShowing())
            refresh();
    }


    /**
     * Also passes the flag to each component in the property container, including the add button.
     * The company checkbox and photo box are left unchanged.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        primaryField.setEnabled(enabled);
        secondaryField.setEnabled(enabled);
        sensitiveToggle.setEnabled(enabled);
        for (Component c : propertyContainer.getComponents()) {
            c.setEnabled(enabled);
        }
    }

    public void clearAddedItems() {
        addedItems.clear();
    }
}
