/*
 * Builds a contact-property row whose value is edited in a word-wrapping multi-line text area
 * beside the inherited label combo. Edits reach the parent panel's listener only when the area
 * loses focus. buildControls creates the area that attachListeners, setEnabled and
 * refreshLabelOptions then use, so it must run before them. refreshLabelOptions reloads the area
 * from item.value.
 */
package com.selrenix.rest.gui.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.gui.textfield.GuardedTextField;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.HintTextArea;
import com.selrenix.tools.gui.ColorPalette;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.text.JTextComponent;

public class ContactTextAreaPanel extends PropertyPanel {

    /**
     * Null until buildControls runs, and every other method here dereferences it.
     */
    public HintTextArea textArea;

    public ContactTextAreaPanel(ContactEditPanel argContactPnl, ContactItem item) {
        super(argContactPnl, item);
    }

    @Override
    public void buildControls() {
        super.buildControls();
        textArea = new GuardedTextField(2,0);
        textArea.setHint(ContactUtils.getFieldLabel(item.type));

        textArea.setBorder(BorderFactory.createLineBorder(ColorPalette.gray(230),1));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        textArea.setOpaque(false);
        // Re-anchors the inherited label combo to the top-left so it lines up with the first line
        // of the taller text area instead of centering vertically.
        GridBagConstraints gbc = layout.getConstraints(labelCombo);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        layout.setConstraints(labelCombo, gbc);
        // Column 1, row 0, with weight 1.0 both ways and BOTH fill, so the area takes all spare
        // space to the right of the combo; the 3-pixel top inset nudges it down.
        FontUtils.addGridBagComponent(this, layout, textArea, 1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), GridBagConstraints.NORTHWEST );

    }
    
    @Override
    public void attachListeners() {
        super.attachListeners();
        textArea.addFocusListener(new FocusListener() {
            
            @Override
            public void focusLost(FocusEvent e1) {
                // An item already in the contact is updated through the listener; otherwise it is
                // a new item and its value is set directly.
                if(parentPanel.getContact().items.contains(item)) {
                    parentPanel.listener.updateItemValue(parentPanel.getContact(), item, textArea.getText().trim());
                } else {
                        item.value = textArea.getText().trim();
                        // A new item left blank after trimming is not added, so leaving an empty
                        // area creates nothing; clearAddedItems runs on the parent before the add.
                        if(!item.value.isEmpty()) {
                            parentPanel.clearAddedItems();
                            parentPanel.listener.addItem(parentPanel.getContact(), item);
                        }
                    }
            }

			@Override
			public void focusGained(FocusEvent e) {
			}
        });
    }
    
    /**
     * Exposes the area through the common text-component type.
     */
    public JTextComponent getValueField() {
        return textArea;
    }

    public void updateTexts() {
        super.updateTexts();
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textArea.setEnabled(enabled);
    }
    
    @Override
    public void refreshLabelOptions() {
        super.refreshLabelOptions();
        try {
            // Raised only while the combo and text are refreshed and lowered in finally, so it is
            // reset even if one of these calls throws.
            ignoreComboChanges = true;
            labelCombo.setVisible(true);
            labelCombo.setEnabled(true);
            
            // A null item value shows as an empty area.
            this.textArea.setText(Strings.nullToEmpty(item.value)); 
        } finally {
            ignoreComboChanges = false;
        }
    }

}
