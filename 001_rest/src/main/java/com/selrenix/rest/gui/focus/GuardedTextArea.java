/*
 * Text area whose setText skips updates while the area has focus and the user has changed its
 * text; only focus gain takes the snapshot, so edits stay protected until focus leaves.
 */
package com.selrenix.rest.gui.focus;

import com.selrenix.tools.components.BaseTextArea;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class GuardedTextArea extends BaseTextArea {

    /**
     * Snapshot from the last focus gain, null until the area first gains focus.
     */
    private String previousText;

    public GuardedTextArea() {
        init();
    }

    public GuardedTextArea(String text) {
        super(text);
        init();
    }

    public GuardedTextArea(int rows, int columns) {
        super(rows, columns);
        init();
    }

    private void init() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                previousText = getText();
            }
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
        // Equal text needs no update, so the early return skips a redundant replace of the
        // content.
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
