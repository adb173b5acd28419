/*
 * Text field whose setText skips updates while the field has focus and the user has changed its
 * text, and snapshots taken on focus gain and on Enter mark the unedited state.
 */
package com.selrenix.rest.gui.focus;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class GuardedJTextField extends JTextField {

    /**
     * Text at the last focus gain or Enter, compared with getText to detect edits.
     */
    private String previousText;

    public GuardedJTextField() {
        init();
    }

    public GuardedJTextField(String text) {
        super(text);
        init();
    }

    public GuardedJTextField(int columns) {
        super(columns);
        init();
    }

    private void init() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                previousText = getText();
            }
        });

        addActionListener(e -> {
            previousText = getText();
        });
    }

    private boolean isTextEdited() {
        if (!isFocusOwner()) {
            return false;
        }
        // Example: focus is gained on "abc" and the user types "abcd", so setText("x") is dropped,
        // but after Enter it applies.
        return !previousText.equals(getText());
    }

    @Override
    public void setText(String txt) {
        if (getText().equals(txt)) {
            return;
        }
        if (hasFocus()) {
            // do not overwrite text the user is currently editing
            if (!isTextEdited()) {
                super.setText(txt);
            }
        } else {
            super.setText(txt);
        }
    }

}
