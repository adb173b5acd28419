/*
 * Field built on BaseTextField whose setText is dropped while it has focus and its text differs
 * from a snapshot taken at focus gain or on an action event.
 */
package com.selrenix.rest.gui.focus;

import com.selrenix.tools.components.BaseTextField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class GuardedTextField extends BaseTextField {

    private String previousText;

    public GuardedTextField() {
        init();
    }

    public GuardedTextField(String text) {
        super(text);
        init();
    }

    public GuardedTextField(int columns) {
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

        // An action event counts as committing the edit, so programmatic updates apply again
        // afterwards.
        addActionListener(e -> {
            previousText = getText();
        });
    }

    private boolean isTextEdited() {
        if (!isFocusOwner()) {
            return false;
        }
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
            // Without focus the user cannot be editing, so the new text always applies.
            super.setText(txt);
        }
    }

}
