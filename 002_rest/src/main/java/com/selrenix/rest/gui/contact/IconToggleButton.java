package com.selrenix.rest.gui.contact;

import com.selrenix.rest.icons.Icons;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Toggle button that shows only icons, with no text, border or margin. The alternative icon set is
 * the default.
 */
public class IconToggleButton extends JToggleButton {

    // Selects which of the two icon sets the button shows
    private boolean altIcons = true;

    public IconToggleButton() {
        init();
    }

    public IconToggleButton(boolean altIcons) {
        this.altIcons = altIcons;
        init();
    }

    private void init() {
        setUI(new BasicToggleButtonUI());
        setText(null);
        setBorderPainted(false);
        setOpaque(false);
        setMargin(new Insets(0, 0, 0, 0));
        setIconTextGap(0);
        setBorder(null);
        setBackground(Color.white);
        updateIcons();
    }

    public void setAltIcons(boolean altIcons) {
        // Icons are only reassigned when the chosen set actually changes.
        if (this.altIcons != altIcons) {
            this.altIcons = altIcons;
            updateIcons();
        }
    }

    private void updateIcons() {
        if (altIcons) {
            setIcon(Icons.ICON_ALT);
            setRolloverIcon(Icons.ROLLOVER_ICON_ALT);
            setSelectedIcon(Icons.SELECTED_ICON_ALT);
            setRolloverSelectedIcon(Icons.ROLLOVER_SELECTED_ICON_ALT);
            // Disabled states reuse the enabled icons, so a disabled button looks the same as an
            // enabled one.
            setDisabledIcon(Icons.ICON_ALT);
            setDisabledSelectedIcon(Icons.SELECTED_ICON_ALT);
        } else {
            setIcon(Icons.ICON);
            setRolloverIcon(Icons.ROLLOVER_ICON);
            setSelectedIcon(Icons.SELECTED_ICON);
            setRolloverSelectedIcon(Icons.ROLLOVER_SELECTED_ICON);
            setDisabledIcon(Icons.ICON);
            setDisabledSelectedIcon(Icons.SELECTED_ICON);
        }
        setBorder(null);
    }

}
