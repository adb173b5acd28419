/*
 * Holds toolbar items and pushes its text-visibility setting to every direct child that is a
 * ToolbarItem. Nested ToolbarPanels forward the setting further, so one call reaches the whole
 * subtree. Its own popup listener lets the user switch the mode.
 */
package com.selrenix.rest.gui.toolbar;

import com.selrenix.tools.gui.panels.ToolbarPanelUI;

import java.awt.LayoutManager;
import java.util.Arrays;

import javax.swing.JPanel;

/**
 * Panel, das die Textanzeige an alle untergeordneten ToolbarItems weitergibt.
 * Über ein Kontextmenü kann die Anzeige geändert werden.
 * 
 * 
 */
public class ToolbarPanel extends JPanel implements ToolbarItem {

    private boolean visible = true;
    
    public ToolbarPanel(LayoutManager layout) {
        super(layout);
        initUI();
        initMouseListener();
    }
    
    public ToolbarPanel() {
        initUI();
        initMouseListener();
    }
    
    private void initUI() {
        setUI(new ToolbarPanelUI());
    }
    
    private void initMouseListener() {
        addMouseListener(new ToolbarPopupListener(this));
    }
    
    @Override
    public void setTextVisible(boolean visible) {
        // The popup reads this stored flag to preselect its radio item, so it is kept even when
        // the panel has no children.
        this.visible = visible;
        Arrays.stream(getComponents())
            .filter(c -> c instanceof ToolbarItem)
            .map(c -> (ToolbarItem)c)
            .forEach(tc -> tc.setTextVisible(visible));
    }
    
    @Override
    public boolean isTextVisible() {
        return visible;
    }
}
