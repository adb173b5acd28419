/*
 * Shows search results as a vertical stack of panels under a header label that gives the hit count
 * or says nothing was found. showResults rebuilds the whole list and selects the first panel.
 * selectNext and selectPrevious find the selected panel by scanning the list and move one step.
 * select clears every other panel's flag, asks the HelpWindow to highlight the chosen result's
 * keywords and hands focus back to the search field.
 */
package com.selrenix.rest.help;

import com.selrenix.GUITools.components.ComponentFactory;
import com.selrenix.rest.gui.layout.GridBagPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class ResultsPanel extends GridBagPanel {

    /**
     * Shared by all instances as the label colour and the panel background.
     */
    static Color TEXT_COLOR = new Color(123, 123, 123);
    static Color BACKGROUND_COLOR = new Color(226, 231,231);
    /**
     * Panels are kept in display order: index i sits in grid row i+1 because row 0 holds the
     * header label.
     */
    protected ArrayList<SearchResultPanel> resultPanels = new ArrayList<>();

    HelpWindow callbackHandler;

    public ResultsPanel(HelpWindow callbackHandler) {
        super(new Insets(0,0,0,0));
        this.callbackHandler = callbackHandler;
        setBackground(BACKGROUND_COLOR);
    }


    public void showResults(ArrayList<SearchResult> results, String query){
        // Clearing both the components and the list keeps the previous query's panels out of the
        // new selection.
        this.removeAll();
        resultPanels.clear();
        if (results != null && !results.isEmpty()){
            JLabel l = ComponentFactory.createLabel(results.size() + " Resultate f\u00fcr " + query + " gefunden!", ComponentFactory.headerFont);
            l.setForeground(TEXT_COLOR);
            l.setBorder(new EmptyBorder(5,5,5,5));
            addComponentAnchored(l, 0, 0, 1,1, 0,0, GridBagConstraints.NONE, GridBagConstraints.WEST, margins);
            int row = 1;
            for (SearchResult result : results){
                SearchResultPanel p = new SearchResultPanel(result, this);
                resultPanels.add(p);
                // The header takes row 0, so three results land in rows 1, 2 and 3.
                addComponentAnchored(p, 0,row++, 1,1, 1,0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, margins);
            }
        }else{
            JLabel l = ComponentFactory.createLabel("Keine Resultate f\u00fcr " + query + " gefunden!", ComponentFactory.headerFont);
            l.setBorder(new EmptyBorder(5,5,5,5));
            l.setForeground(TEXT_COLOR);
            addComponentAnchored(l, 0, 0, 1,1, 0,0, GridBagConstraints.NONE, GridBagConstraints.WEST, margins);
        }
        // Only non-empty results get a first selection, which makes the callback highlight that
        // result.
        if (!resultPanels.isEmpty()){
            select(resultPanels.get(0));
        }
        addSpacer(1000);
        // Needed so the layout is recomputed after components were added or removed.
        revalidate();
    }


    public void selectNext() {
        if (!resultPanels.isEmpty()){
            // If no panel is selected, or the last one is, nothing changes.
            for (int i = 0; i < resultPanels.size(); i++) {
                SearchResultPanel p = resultPanels.get(i);
                if (p.selected){
                    if (resultPanels.size() > i+1){
                        select(resultPanels.get(i+1));
                    }
                    break;
                }
            }
        }
    }


    public void selectPrevious() {
        if (!resultPanels.isEmpty()){
            for (int i = 0; i < resultPanels.size(); i++) {
                SearchResultPanel p = resultPanels.get(i);
                if (p.selected){
                    // At the first panel the selection stays where it is.
                    if (i>=1){
                        select(resultPanels.get(i-1));
                    }
                    break;
                }
            }
        }
    }


    // Makes the given panel the only selected one; the callback is notified only when it was not selected yet.
    public void select(SearchResultPanel panel){
        boolean redraw = false;
        // A panel that isn't in the list changes no flags, but focus still moves below.
        if (resultPanels.contains(panel)){
            for (SearchResultPanel p : resultPanels){
                if (panel == p){
                    if (!panel.selected){
                        callbackHandler.highlightWords(p.model.link.link, panel.model.keywords2);
                        p.selected = true;
                        redraw = true;
                    }
                }else if (p.selected){
                    p.selected = false;
                    redraw = true;
                }
            }
        }
        callbackHandler.searchField.requestFocus();
        if (redraw){
            // Scrolls so a 250 by 150 area at the panel's top-left corner comes into view.
            panel.scrollRectToVisible(new Rectangle(250,150));
            repaint();
        }
    }
}
