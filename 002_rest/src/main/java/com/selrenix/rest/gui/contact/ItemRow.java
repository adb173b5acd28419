/*
 * Edits one contact item in a borderless text field whose placeholder is the label for the item's
 * type. updateTexts loads the item's value, and a combined action and focus listener writes edits
 * back through the owner panel's handler. An item already in the contact is saved with the trimmed
 * text; otherwise its value is set, the panel's items are cleared and the item is added.
 */
package com.selrenix.rest.gui.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.gui.textfield.GuardedTextBox;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.event.ActionFocusListener;
import com.selrenix.tools.gui.PlaceholderTextField;
import com.selrenix.tools.gui.plaf.BorderlessFieldUI;

import java.awt.AWTEvent;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class ItemRow extends AbstractContactFieldPanel {

    public PlaceholderTextField textField;

    public ItemRow(ContactPanel owner, ContactItem item) {
        super(owner, item);
    }

    @Override
    public void initComponents() {
        super.initComponents();

        setOpaque(false);

        textField = new GuardedTextBox();
        textField.setPlaceholder(ContactUtils.getFieldLabel(item.type));
        textField.setUI(new BorderlessFieldUI());

        GridBagHelper2.add(this,
                layout,
                textField,
                1, 0, 1, 1,  // x, y, w, h
                1.0, 1.0,// grid weight
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),  // insets
                GridBagConstraints.WEST
        );
    }

    @Override
    public void addListeners() {
        super.addListeners();

        ActionFocusListener listener = new ActionFocusListener() {
            @Override
            public void handleEvent(AWTEvent e) {
                // Membership in the contact's items picks change or add, so the first commit of a
                // new item adds it and later commits save it.
                if (panel.getContact().items.contains(item)) {
                    // change
                    panel.handler.saveNote(panel.getContact(), item, textField.getText().trim());
                } else {
                    // add
                    item.value = textField.getText().trim();
                    panel.clearItems();
                    panel.handler.addNote(panel.getContact(), item);
                }
                // Only Enter, an action event, deactivates the owner panel; losing focus commits
                // without deactivating.
                if (e instanceof ActionEvent) {
                    panel.onDeactivate();
                }
            }
        };
        textField.addActionListener(listener);
        textField.addFocusListener(listener);


    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    @Override
    public void updateTexts() {
        super.updateTexts();

        try {
            // The finally block resets updating even if setText throws; a null item value shows as
            // an empty field.
            updating = true;
            textField.setText(Strings.nullToEmpty(item.value));

        } finally {
            updating = false;
        }
    }

    @Override
    public JTextComponent getTextField() {
        return textField;
    }
}
