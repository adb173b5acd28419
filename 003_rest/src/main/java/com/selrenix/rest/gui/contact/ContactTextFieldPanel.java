/*
 * Builds a contact-property row with a single-line hinted text field next to the inherited label
 * combo and forwards each committed edit to the parent panel's listener. One
 * TextFieldChangeListener handles both the field's action and focus events: an item already in the
 * contact gets its value updated, and a new one is filled in and added. buildControls creates the
 * field, so it must run before the other methods, and refreshLabelOptions reloads the field from
 * item.value.
 */
package com.selrenix.rest.gui.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.gui.textfield.GuardedTextBox;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.event.TextFieldChangeListener;
import com.selrenix.tools.gui.HintTextField;
import com.selrenix.tools.gui.textfield.ThinLineBorderTextFieldUI;

import java.awt.AWTEvent;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class ContactTextFieldPanel extends PropertyPanel {

    public HintTextField textField;

    public ContactTextFieldPanel(ContactEditPanel argContactPnl, ContactItem item) {
        super(argContactPnl, item);
    }

    @Override
    public void buildControls() {
        super.buildControls();
        this.setOpaque(false);
        textField = new GuardedTextBox();
        textField.setHint(ContactUtils.getFieldLabel(item.type));
        textField.setUI(new ThinLineBorderTextFieldUI());
        // Column 1, row 0, filling horizontally only, so the field keeps its preferred height
        // while stretching to the right of the combo.
        FontUtils.addGridBagComponent(this, layout, textField, 1, 0, 1, 1, 1.0D, 1.0D,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), GridBagConstraints.WEST );
        
    }
    
    @Override
    public void attachListeners() {
        super.attachListeners();
        // Registered below as both action listener and focus listener, so the same code runs for
        // Enter and for focus events.
        TextFieldChangeListener textFieldListener = new TextFieldChangeListener() {
            
            @Override
            public void textChanged(AWTEvent event) {
                if(parentPanel.getContact().items.contains(item)) {
                    parentPanel.listener.updateItemValue(parentPanel.getContact(), item, textField.getText().trim());
                } else {
                    // Unlike the text-area panel, a new item is added here even when its trimmed
                    // text is empty.
                    item.value = textField.getText().trim();
                    parentPanel.clearAddedItems();
                    parentPanel.listener.addItem(parentPanel.getContact(), item);
                }
                // Only Enter, which arrives as an ActionEvent, deactivates the parent panel; focus
                // events just store the value.
                if(event instanceof ActionEvent) {
                    parentPanel.onDeactivate();
                }
            }
            
        };
        textField.addActionListener(textFieldListener);
        textField.addFocusListener(textFieldListener);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }
    
    @Override
    public void refreshLabelOptions() {
        super.refreshLabelOptions();
        try {
            // Raised only around setText and cleared in finally; a null item value shows as empty
            // text.
            ignoreComboChanges = true;
            this.textField.setText(Strings.nullToEmpty(item.value)); 
        } finally {
            ignoreComboChanges = false;
        }
    }

    public JTextComponent getValueField() {
        return textField;
    }
}
