/*
 * Guards a BasicTextArea against programmatic setText calls that would discard the user's edits.
 * Only focus gain and accepted setText calls set the baseline. Any edit that leaves the text
 * different from that baseline blocks external updates until focus is lost.
 */
package com.selrenix.rest.gui.textfield;

import com.selrenix.tools.gui.BasicTextArea;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Eine Textkomponente, deren Text während der Bearbeitung nicht von außen überschrieben wird.
 *
 */
public class GuardedTextField extends BasicTextArea {

    private String textOnFocus;

    public GuardedTextField() {
        super();
        initFocusListener();
    }

    public GuardedTextField(String text) {
        super(text);
        initFocusListener();
    }

    public GuardedTextField(int rows, int columns) {
        super(rows, columns);
        initFocusListener();
    }

    private void initFocusListener() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textOnFocus = getText();
            }
        });
    }
    
    private boolean isTextChanged() {
        // Returning early without focus also means a baseline that was never recorded is not
        // compared.
        if (!isFocusOwner()) {
            return false;
        }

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
                textOnFocus = getText();
            }
            
        } else {
            super.setText(newText);
        }
    }
}
