/*
 * Lists search results as a vertical stack of HelpResultItem rows under a header line and tracks
 * which row is selected. showResults rebuilds the panel from a ranked match list and selects the
 * first row. selectNext, selectPrevious and mouse presses on rows all go through selectItem, which
 * flips the selected flags and asks the HelpViewer, or else the HelpWindow, to show the row's link
 * with the query words highlighted. It then returns focus to that owner's search field and
 * repaints.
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

public class HelpView extends GridBagPanel {

    static Color dimColor = new Color(123, 123, 123);
    static Color backgroundColor = new Color(226, 231, 231);
    protected ArrayList<HelpResultItem> items = new ArrayList<HelpResultItem>();
    /**
     * Used only while viewer is null; the HelpViewer constructor leaves it null.
     */
    HelpWindow controller;

    public HelpView(HelpWindow controller) {
        super(new Insets(0, 0, 0, 0));
        this.controller = controller;
        setBackground(backgroundColor);
    }

    /** The 002 viewer as controller: it names highlightWords showLinkWithHighlights. */
    HelpViewer viewer;

    /**
     * Delegates with a null HelpWindow, so selectItem turns to viewer for both highlighting and
     * focus.
     */
    public HelpView(HelpViewer viewer) {
        this((HelpWindow) null);
        this.viewer = viewer;
    }

    public void showResults(ArrayList<SearchMatch> matches, String searchString) {
        // Earlier headers, rows and spacers are removed and items is emptied, so a new search
        // never mixes with the previous one.
        removeAll();
        items.clear();
        if (matches != null && !matches.isEmpty()) {
            JLabel first = ComponentFactory.createLabel(matches.size() + " Resultate für " + searchString + " gefunden!", ComponentFactory.headerFont);
            first.setForeground(dimColor);
            first.setBorder(new EmptyBorder(5, 5, 5, 5));
            addComponentAnchored(first, 0, 0, 1, 1, 0d, 0d, 0, GridBagConstraints.WEST, margins);
            // The header takes row 0, so result rows follow from 1 in the order of matches, which
            // HelpSearch.search delivers highest priority first.
            int count = 1;
            for (SearchMatch s : matches) {
                HelpResultItem sre = new HelpResultItem(s, this);
                items.add(sre);
                addComponentAnchored(sre, 0, count, 1, 1, 1d, 0d, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, margins);
                count++;
            }
        } else {
            JLabel first = ComponentFactory.createLabel("Keine Resultate für " + searchString + " gefunden!", ComponentFactory.headerFont);
            first.setBorder(new EmptyBorder(5, 5, 5, 5));

            first.setForeground(dimColor);
            addComponentAnchored(first, 0, 0, 1, 1, 0d, 0d, 0, GridBagConstraints.WEST, margins);
        }
        // Selecting the first row here already shows its page with highlights.
        if (!items.isEmpty()) {
            selectItem(items.get(0));
        }
        addSpacer(1000);
        revalidate();
    }

    public void selectNext() {
        if (!items.isEmpty()) {
            // If no row is selected, the loop finds nothing and the selection stays unset; at the
            // last row the selection stays put instead of wrapping.
            for (int index = 0; index < items.size(); index++) {
                if (items.get(index).selected) {
                    if (items.size() > index + 1) {
                        selectItem(items.get(index + 1));
                        return;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    public void selectPrevious() {
        if (!items.isEmpty()) {
            for (int index = 0; index < items.size(); index++) {
                if (items.get(index).selected) {
                    // The first row has no predecessor, so the selection stays on it.
                    if (index >= 1) {
                        selectItem(items.get(index - 1));
                        return;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Compares rows by reference and acts only on a row from the current list. Selecting the row
     * that is already selected shows nothing again, because the link is shown only while the flag
     * is still false. Focus returns to the search field on every call, even when nothing changed.
     */
    public void selectItem(HelpResultItem item) {
        boolean hasChanges = false;
        if (items.contains(item)) {
            for (HelpResultItem entry : items) {
                if (item == entry) {
                    if (!item.selected) {
                        if (viewer != null) {
                            viewer.showLinkWithHighlights(entry.match.link.link, item.match.words);
                        } else {
                            controller.highlightWords(entry.match.link.link, item.match.words);
                        }
                        entry.selected = true;
                        hasChanges = true;
                    }
                } else {
                    if (entry.selected) {
                        entry.selected = false;
                        hasChanges = true;
                    }
                }
            }
        }
        (viewer != null ? viewer.searchField : controller.searchField).requestFocus();
        if (hasChanges) {
            // The rectangle is relative to the row, so this asks an enclosing scroll pane, if
            // there is one, to bring the row's top-left 250 by 150 area into view.
            item.scrollRectToVisible(new Rectangle(250,150));
            repaint();
        }
    }
}
