/*
 * A Swing panel with a styled UI and a popup mouse handler, whose boolean flag is pushed down to
 * any child components that share the flag contract. When the flag is set, the panel stores it and
 * forwards it to its direct children, and nested panels pass it further down in turn.
 */
package com.selrenix.rest.gui.button;

import com.selrenix.tools.swing.plaf.StyledPanelUI;

import java.awt.LayoutManager;
import java.util.Arrays;

import javax.swing.JPanel;

public class SymbolPanel extends JPanel implements Enableable {

    /**
     * New panels start with the flag on.
     */
    private boolean enabledFlag = true;

    public SymbolPanel(LayoutManager layout) {
        super(layout);
        // Both constructors run the same two setup steps, so each panel gets its own popup handler
        // bound to itself.
        installUi();
        addPopupListener();
    }

    public SymbolPanel() {
        installUi();
        addPopupListener();
    }

    private void installUi() {
        setUI(new StyledPanelUI());
    }

    private void addPopupListener() {
        addMouseListener(new SymbolPopupHandler(this));
    }

    @Override
    public void setEnabledFlag(boolean enabled) {
        this.enabledFlag = enabled;
        // Only direct children are visited, and children without the flag contract are skipped.
        Arrays.stream(getComponents())
                .filter(c -> c instanceof Enableable)
                .map(c -> (Enableable)c)
                .forEach(c -> c.setEnabledFlag(enabled));
    }

    @Override
    public boolean isEnabledFlag() {
        return enabledFlag;
    }
}
