/*
 * Draws a text-free, borderless, transparent toggle button whose look comes entirely from icons.
 * It chooses between two banner icon sets, small or normal, at construction or through
 * setAltIcons. init installs the basic UI and removes text, margin and border, then calls
 * updateIcons, which assigns icons for the normal, rollover, selected, rollover-selected and
 * disabled states.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.icons.Icons;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class IconToggleButton extends JToggleButton {

    // Selects which of the two icon sets the button shows
    private boolean altIcons = true;

    /**
     * With the default constructor, altIcons stays true, so the small banner set is shown.
     */
    public IconToggleButton() {
        init();
    }

    public IconToggleButton(boolean altIcons) {
        // The field must be assigned before init, because updateIcons reads it.
        this.altIcons = altIcons;
        init();
    }

    private void init() {
        // Installs BasicToggleButtonUI explicitly instead of relying on the current look and feel.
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
        // The icons are reassigned only when the flag actually changes.
        if (this.altIcons != altIcons) {
            this.altIcons = altIcons;
            updateIcons();
        }
    }

    private void updateIcons() {
        if (altIcons) {
            setIcon(Icons.vipBannerSmall);
            setRolloverIcon(Icons.vipBannerSmallHover);
            setSelectedIcon(Icons.vipBannerSmallSelected);
            setRolloverSelectedIcon(Icons.vipBannerSmallSelectedHover);
            // The disabled states reuse the plain and selected images, so a disabled button still
            // shows whether it is selected.
            setDisabledIcon(Icons.vipBannerSmall);
            setDisabledSelectedIcon(Icons.vipBannerSmallSelected);
        } else {
            setIcon(Icons.vipBanner);
            setRolloverIcon(Icons.vipBannerHover);
            setSelectedIcon(Icons.vipBannerSelected);
            setRolloverSelectedIcon(Icons.vipBannerSelectedHover);
            setDisabledIcon(Icons.vipBanner);
            setDisabledSelectedIcon(Icons.vipBannerSelected);
        }
        // The border is cleared again after every icon update, including updates triggered by
        // setAltIcons after construction.
        setBorder(null);
    }

}
