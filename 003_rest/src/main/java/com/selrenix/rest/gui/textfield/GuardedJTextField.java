/*
 * Keeps programmatic setText calls from overwriting text the user is editing. Focus gain and each
 * Enter action record the current text as a baseline. While the field is focused, setText applies
 * only if the text still equals that baseline; otherwise any differing text applies.
 */
package com.selrenix.rest.gui.textfield;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Ein JTextField, dessen Text während der Bearbeitung nicht von außen überschrieben wird.
 *
 */
public class GuardedJTextField extends JTextField {

    private String textOnFocus;

    public GuardedJTextField() {
        super();
        initListeners();
    }

    public GuardedJTextField(String text) {
        super(text);
        initListeners();
    }

    public GuardedJTextField(int columns) {
        super(columns);
        initListeners();
    }

    private void initListeners() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textOnFocus = getText();
            }
        });
        
        addActionListener(e -> textOnFocus = getText());    
    }
    
    private boolean isTextChanged() {
        if (!isFocusOwner()) {
            return false;
        }

        // Any edit since the baseline, for example "abc" typed on to "abcd", makes this true and
        // blocks setText.
        return !textOnFocus.equals(getText());
    }
    
    @Override
    public void setText(String newText) {
        if (getText().equals(newText)) {
            return;
        }
        
        if(hasFocus()) {
            if (!isTextChanged()) {
                super.setText(newText);
                // The accepted text becomes the new baseline, so further external updates keep
                // applying until the user edits.
                textOnFocus = getText();
            }
            
        } else {
            super.setText(newText);
        }
    }
}
