/*
 * Base for one row of a contact item: a label combo whose entries come from ContactUtils for the
 * item's type, with subclasses supplying the value field. The combo starts empty and disabled;
 * ContactEditPanel.refresh calls refreshLabelOptions after each rebuild to fill it and select the
 * item's label. A label choice for an item already in the contact goes to the parent's listener;
 * for an item that exists only in the edit panel, it is written into the item directly.
 * firstOfType controls the divider line painted above the row.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.icons.Icons;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.Colors;
import com.selrenix.rest.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class PropertyPanel extends JPanel implements Tickable {
    public static final DeleteOption DELETE_OPTION = new DeleteOption();
    public ContactItem item;
    public JComboBox labelCombo;
    public JButton deleteButton;
    public boolean active = true;
    protected GridBagLayout layout;
    protected ContactEditPanel parentPanel;
    protected boolean ignoreComboChanges = false;
    private boolean firstOfType = false;

    public PropertyPanel(ContactEditPanel argContactPnl, ContactItem item) {
        this.parentPanel = argContactPnl;
        this.item = item;
        buildControls();
        attachListeners();
    }

    public void buildControls() {
        layout = new GridBagLayout();
        setLayout(layout);
        setOpaque(false);
        labelCombo = new JComboBox<>();
        // The prototype is the longest of the raw option strings and the localized "Weitere..."
        // text, so the combo's width does not change with the selection.
        String longestString = Messages.get("Weitere") + "...";
        for (String l : ContactUtils.getLabelOptions(item.type))
            if (l.length() > longestString.length())
                longestString = l;
        labelCombo.setPrototypeDisplayValue(longestString);
        labelCombo.putClientProperty("JComponent.sizeVariant", "small");
        deleteButton = new JButton();
        deleteButton.setIcon(Icons.circleMinus);
        deleteButton.setRolloverIcon(Icons.circleMinusBlack);
        deleteButton.setPressedIcon(Icons.circleMinus);
        deleteButton.setSelectedIcon(Icons.circleMinusBlack);
        deleteButton.setBorderPainted(false);
        FontUtils.addToGrid(this, layout, labelCombo, 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), GridBagConstraints.WEST);
        // The combo is still empty here, so it starts disabled until refreshLabelOptions adds more
        // than one entry.
        labelCombo.setEnabled(labelCombo.getItemCount() > 1);
        updateTexts();
    }

    public void attachListeners() {
        labelCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set while refreshLabelOptions refills the combo, so the removals and selections
                // it makes are not sent back as label edits.
                if (ignoreComboChanges) {
                    return;
                }
                // The shown localized text is turned back into a label key before it is stored;
                // picking the delete entry changes nothing here.
                String newLabel = ContactUtils.fromLocalizedLabel((String) labelCombo.getSelectedItem());
                if (labelCombo.getSelectedItem() != DELETE_OPTION) {

                    // Items in the contact are changed through the listener; placeholder items
                    // only held by the edit panel are changed in place.
                    if (parentPanel.getContact().items.contains(item)) {
                        parentPanel.listener.setItemLabel(parentPanel.getContact(), item, newLabel);
                    } else {
                        item.label = newLabel;
                    }
                }
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                parentPanel.listener.removeItem(parentPanel.getContact(), item);
            }
        });
    }

    public abstract JTextComponent getValueField();

    public ContactFieldType getType() {
        return item.type;
    }

    public String getLabel() {
        return item.label;
    }

    public void setEnabled(boolean enabled) {
        // The panel and its combo are enabled only when the combo offers a real choice of more
        // than one entry.
        enabled = enabled && labelCombo.getItemCount() > 1;
        super.setEnabled(enabled);
        labelCombo.setEnabled(enabled);
    }

    /**
     * Only swaps the reference; the reuse path of rebuildPropertyPanels relies on this to rebind a
     * panel without recreating it.
     */
    public void setItem(ContactItem argItem) {
        item = argItem;
    }

    @Override
    public void updateTexts() {
    }

    public void setFirstOfType(boolean firstPropertyOfThisType) {
        this.firstOfType = firstPropertyOfThisType;
    }

    public boolean isFirstOfType() {
        return firstOfType;
    }

    /**
     * An extendedLabel is added as an extra entry and selected. Otherwise the entry equal to the
     * localized label is selected; for example, label CELL selects the localized CELL entry. A
     * label that matches no entry falls back to the localized OTHER entry.
     */
    public void refreshLabelOptions() {
        try {
            ignoreComboChanges = true;
            labelCombo.removeAllItems();
            String[] possibleLbls = ContactUtils.getLabelOptions(item.type);
            for (String possibleLbl : possibleLbls) {
                labelCombo.addItem(ContactUtils.toLocalizedLabel(possibleLbl));
            }
            boolean itemFound = false;
            if (item.extendedLabel != null) {
                labelCombo.addItem(item.extendedLabel);
                labelCombo.setSelectedItem(item.extendedLabel);
                itemFound = true;
            } else {
                for (int i = 0; i < labelCombo.getItemCount() && !itemFound; i++) {
                    if (labelCombo.getItemAt(i).toString().equals(ContactUtils.toLocalizedLabel(item.label))) {
                        labelCombo.setSelectedIndex(i);
                        itemFound = true;
                    }
                }
            }
            if (!itemFound) {
                labelCombo.setSelectedItem(ContactUtils.toLocalizedLabel("OTHER"));
            }
            labelCombo.setEnabled(labelCombo.getItemCount() > 1);
        } finally {
            ignoreComboChanges = false;
        }
    }

    public void setIgnoreComboChanges(boolean ignoreCBChanges) {
        this.ignoreComboChanges = ignoreCBChanges;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The first panel of each type group draws a 1-pixel gray line along its top edge before
        // normal painting, marking where the group starts.
        if (firstOfType) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Colors.gray(180));
            g2.setStroke(new BasicStroke(1f));
            g2.drawLine(0, 0, getWidth(), 0);
        }
        super.paintComponent(g);
    }
}
