/*
 * A text badge that checks each new text with an optional converter. When parsing fails, it
 * records the failure and its message, and the badge then hides its icon and shows that message as
 * its label.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.gui.validation.AbstractConverter;
import com.selrenix.rest.gui.filter.FilterException;

public class GuardedTextValue extends AbstractBadge {
    boolean valid = true;
    String message = null;
    AbstractConverter converter;

    public GuardedTextValue(AbstractConverter converter) {
        this.converter = converter;
    }

    @Override
    public void setText(String text) {
        // With no converter every text counts as valid, and the stored message is left unchanged.
        if (null==converter) {
            valid=true;
            super.setText(text);
            return;
        }
        try {
            converter.parse(text);
            valid = true;
            message = null;
        } catch (FilterException iae) {
            valid = false;
            message = iae.getMessage();
        }
        // The text is stored after the check, and invalid input is still kept and displayed.
        super.setText(text);
    }

    @Override
    public boolean hasIcon() { return valid; }
    @Override
    public String getLabel() { return message; }

}
