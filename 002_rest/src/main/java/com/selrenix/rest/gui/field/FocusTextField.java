/*
 * Keeps programmatic updates from overwriting what the user is typing. A focus listener records
 * the text whenever focus arrives. While the field has focus, setText only replaces the text if it
 * still matches that record, then records it again, so updates keep arriving until the user edits.
 */
package com.selrenix.rest.gui.field;

import com.selrenix.tools.text.TextFieldBase;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class FocusTextField extends TextFieldBase {
	
	private String focusedText;

    public FocusTextField() {
        super();
        initListeners();
    }

    public FocusTextField(String text) {
        super(text);
        initListeners();
    }

    public FocusTextField(int columns,  int align) {
        super(columns, align);
        initListeners();
    }
    
    private void initListeners() {
    	addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focusedText = getText();
			}
		});
    }
    
    private boolean hasUnsavedChange() {
    	if (!isFocusOwner()) {
    		return false;
    	}
    	return !focusedText.equals(getText());
    }

    @Override
    public void setText(String t) {
        if (getText().equals(t)) {
            return;
        }
        if (hasFocus()) {
        	if (!hasUnsavedChange()) {
        		super.setText(t);
        		// Re-record so the new programmatic text does not later count as a user edit.
        		focusedText = getText();
        	}
        } else {
        	super.setText(t);
        }
    }
    
    
}
