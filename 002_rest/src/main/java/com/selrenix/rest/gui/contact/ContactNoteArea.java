/*
 * Edits one contact note: a word-wrapping text area is placed beside the inherited combo box,
 * filled from the item's value, and written back through the panel's note handler when it loses
 * focus. initComponents builds and lays out the area, and addListeners then attaches the focus
 * handler to it, so it must run after initComponents. updateTexts reloads the text from the item
 * while the shared updating flag is raised.
 */
package com.selrenix.rest.gui.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.gui.field.FocusTextField;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.ui.ColorPalette;
import com.selrenix.tools.ui.TextFieldBase;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.text.JTextComponent;

public class ContactNoteArea extends AbstractContactFieldPanel {

    public TextFieldBase noteArea;

    public ContactNoteArea(ContactPanel panel, ContactItem item) {
        super(panel, item);
    }

    @Override public void initComponents() {
        super.initComponents();
        noteArea = new FocusTextField(2, 0);
        noteArea.installDocument(ContactUtils.getFieldLabel(item.type));
        noteArea.setBorder(BorderFactory.createLineBorder(ColorPalette.gray(230), 1));
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        noteArea.setOpaque(false);

        // The combo box's constraints are written back after the anchor change so that it sits at
        // the top-left beside the taller, multi-line note area instead of being centred on it.
        GridBagConstraints constraints = layout.getConstraints(comboBox);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        layout.setConstraints(comboBox, constraints);

        // The note area fills in both directions, so it grows with the panel, and has a 3-pixel
        // top inset.
        GridBagHelper2.add(this, layout, noteArea,
                1, 0, 1, 1,
                1, 1,
                GridBagConstraints.BOTH, new Insets(3, 0, 0, 0),
                GridBagConstraints.NORTHWEST
        );
    }

    @Override public void addListeners() {
        super.addListeners();
        noteArea.addFocusListener(new FocusListener() {
            @Override public void focusGained(FocusEvent e) {
            }

            // Existing items are updated; a new item is committed and added only once it has text.
            @Override public void focusLost(FocusEvent e) {
                if (panel.getContact().items.contains(item)) {
                    panel.handler.saveNote(panel.getContact(), item, noteArea.getText().trim());
                } else {
                    // The trimmed text is stored on the item before the empty check, so leaving a
                    // blank new note sets its value to "" without handing it to the handler.
                    item.value = noteArea.getText().trim();
                    if (!item.value.isEmpty()) {
                        panel.clearItems();
                        panel.handler.addNote(panel.getContact(), item);
                    }
                }
            }
        });
    }

    @Override public JTextComponent getTextField() {
        return noteArea;
    }

    @Override public void refresh() {
        super.refresh();
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The note area is switched together with the inherited controls so that the whole row
        // enables or disables as one.
        noteArea.setEnabled(enabled);
    }

    @Override public void updateTexts() {
        super.updateTexts();
        try {
            // The updating flag stays raised while the text is replaced and is cleared in finally
            // even if a call throws. A null item value is shown as empty text.
            updating = true;
            comboBox.setVisible(true);
            comboBox.setEnabled(true);
            noteArea.setText(Strings.nullToEmpty(item.value));
        } finally {
            updating = false;
        }
    }

}
