/*
 * Icon-only toggle button that shows one of two icon sets, small or large, chosen by the small
 * flag; the default constructor picks small. setSmall swaps the icons only when the flag changes.
 * Disabled icons equal the normal ones, so a disabled button looks like an enabled one in the same
 * selection state.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.icons.Icons;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class SizedToggleButton extends JToggleButton {
    private boolean small;

    public SizedToggleButton() {
        small = true;
        init();
    }

    public SizedToggleButton(boolean small) {
        this.small = small;
        init();
    }

    private void init() {
        // Installs the basic UI first, then clears text, border and margin so that only the icon
        // is drawn.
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

    public void setSmall(boolean small) {
        if (this.small != small) {
            this.small = small;
            updateIcons();
        }
    }

    private void updateIcons() {
        if (small) {
            setIcon(Icons.vipBannerSmall);
            setRolloverIcon(Icons.vipBannerSmallHover);
            setSelectedIcon(Icons.vipBannerSmallSelected);
            setRolloverSelectedIcon(Icons.vipBannerSmallSelectedHover);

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
        // Border is cleared again after the icons change, as init also does.
        setBorder(null);
    }
}
