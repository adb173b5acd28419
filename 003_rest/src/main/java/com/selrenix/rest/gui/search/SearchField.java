/*
 * Text field that shows a popup of search results below itself as the user types. Each document
 * change runs updateResults, which asks the SearchItemsProvider for matching actions and sorts
 * them by registered class order, then by result value. It then rebuilds the popup: up to five
 * best matches, then the rest grouped by class within half the screen height, then a disabled hint
 * row. Up and Down are passed to the popup while focus stays here, and the action event runs the
 * selected menu item and clears the text. Caret and selection are recorded so they can be
 * reapplied when focus returns.
 */
package com.selrenix.rest.gui.search;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.search.SearchMatcher;
import com.selrenix.rest.search.SearchResult;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.OsUtils;
import com.selrenix.tools.gui.menu.ContextMenu;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchField extends JTextField {
    /**
     * Sort priority of matcher classes: a class's position in this list is its group rank, and
     * classes not listed get index -1, so they sort ahead of all listed ones.
     */
    private List<Class<? extends SearchMatcher>> classOrder = new ArrayList<>();
    private Map<Class<? extends SearchMatcher>, String> classLabels = new HashMap<>();
    private JPopupMenu popupMenu = new ContextMenu();
    private SearchItemsProvider itemsProvider = null;
    /**
     * Last caret position and selection seen by the caret listener; focusGained reapplies them.
     */
    private int caretPosition = 0;
    private int selectionStart = 0;
    private int selectionEnd = 0;

    public SearchField(int columns) {
        super(columns);

        initAppearance();
        initListeners();
    }

    private void initAppearance() {
        FontUtils.apply(this);

        // Only on platforms flagged by OsUtils is the field made opaque with a near-white
        // background.
        if (OsUtils.needsOpaqueTextFields()) {
            setOpaque(true);
            setBackground(new Color(250, 250, 250));
        }
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // The window repaint is queued with invokeLater so it runs after the visibility change has
        // been processed.
        if (visible) {
            SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(SearchField.this).repaint());
        }
    }

    private void initListeners() {
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                select(selectionStart, selectionEnd);
                setCaretPosition(caretPosition);
            }

            @Override
            public void focusLost(FocusEvent e) {

            }
        });

        addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                caretPosition = getCaretPosition();
                selectionStart = getSelectionStart();
                selectionEnd = getSelectionEnd();
            }
        });

        // Every insert, removal or attribute change rebuilds the popup, including the setText call
        // this class makes itself.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateResults();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateResults();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateResults();
            }
        });

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Up and Down go to the popup so they move its selection while the caret stays in
                // this field.
                if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
                    popupMenu.dispatchEvent(e);
                }

                // Shift+Enter also fires the action listener below, so it too runs the selected
                // menu item.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown()) {
                    fireActionPerformed();
                }
            }
        });

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Trigger the action of the selected MenuItem (if any)
                MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
                // The path comes from the shared MenuSelectionManager; only when its last element
                // is a menu item is that item's Action run.
                if (selectedPath.length > 0) {
                    MenuElement lastElement = selectedPath[selectedPath.length - 1];
                    if (lastElement instanceof JMenuItem) {
                        JMenuItem menuItem = (JMenuItem) lastElement;
                        menuItem.getAction().actionPerformed(e);
                        popupMenu.setVisible(false);

                        // Clearing the text triggers the document listener, and updateResults with
                        // empty text keeps the popup hidden.
                        setText("");
                    }
                }
            }
        });
    }

    public boolean isPopupShowing() {
        return popupMenu != null && popupMenu.isVisible();
    }

    private void updateResults() {
        List<SearchableItemAction> actions = new ArrayList<>();

        String text = getText();
        // No provider or empty text yields no actions, which leads to the else branch that hides
        // the popup.
        if (itemsProvider != null && text != null && text.length() > 0) {
            actions.addAll(itemsProvider.find(text));
        }

        // Sort according to specified class order and result quality
        Collections.sort(actions, new Comparator<SearchableItemAction>() {
            @Override
            public int compare(SearchableItemAction o1, SearchableItemAction o2) {
                // With classOrder [A, B], items of A rank 0, items of B rank 1 and items of any
                // other class -1, so unregistered classes come first; ties fall back to ascending
                // SearchResult.value.
                int clazzIndex1 = classOrder.indexOf(o1.getItem().getClass());
                int clazzIndex2 = classOrder.indexOf(o2.getItem().getClass());

                if (clazzIndex1 != clazzIndex2) {
                    return new Integer(clazzIndex1).compareTo(clazzIndex2);
                }

                return new Integer(o1.getSearchResult().value).compareTo(o2.getSearchResult().value);
            }
        });

        if (!actions.isEmpty() && isShowing()) {
            // The height budget is half the height of the screen the field is on, e.g. 1080
            // becomes 540; each added row or separator is subtracted from it.
            int heightLeft = ColorUtils.getScreenBounds(getLocationOnScreen()).height;
            heightLeft = Math.round(heightLeft * 0.5f);

            popupMenu.removeAll();

            Class lastClass = null;

            // Best results are the first five sorted actions whose result is at or before EQUALS;
            // they are removed from actions so they are not listed twice.
            List<SearchableItemAction> bestResults = actions.stream().filter(new Predicate<SearchableItemAction>() {
                @Override
                public boolean test(SearchableItemAction action) {
                    return action.getSearchResult().isAtOrBefore(SearchResult.EQUALS);
                }
            }).limit(5).collect(Collectors.toList());
            actions.removeAll(bestResults);

            // Display 5 best matches
            if (!bestResults.isEmpty()) {
                for (SearchableItemAction a : bestResults) {
                    SearchItemMenuItem menuItem = new SearchItemMenuItem(a);

                    // Only the first best result gets the best-match flag, which makes it paint
                    // the section heading.
                    if (a == bestResults.get(0)) {
                        menuItem.setBestMatch(true);
                    }

                    popupMenu.add(menuItem);
                    // Best results are added without checking the budget, so all of them appear;
                    // only the grouped rows below can be cut off.
                    heightLeft -= menuItem.getPreferredSize().height;
                }
                JSeparator sep = new JSeparator();
                popupMenu.add(sep);
                heightLeft -= sep.getPreferredSize().height;
            }

            // Add the rest of the items grouped by class
            for (SearchableItemAction a : actions) {
                SearchItemMenuItem menuItem = new SearchItemMenuItem(a);

                // The first row of each class run shows its class label; a separator comes before
                // every run except the first, because lastClass starts as null even after the
                // best-results block.
                if (a.getItem().getClass() != lastClass) {
                    if (lastClass != null) {
                        JSeparator sep = new JSeparator();
                        popupMenu.add(sep);
                        heightLeft -= sep.getPreferredSize().height;
                    }

                    menuItem.setShowClassName(true);
                }

                int prefHeight = menuItem.getPreferredSize().height;
                // Stops at the first row that does not strictly fit: with 40 pixels left, a
                // 40-pixel row ends the list.
                if (heightLeft <= prefHeight) {
                    break;
                } else {
                    popupMenu.add(menuItem);
                    heightLeft -= prefHeight;
                }

                lastClass = a.getItem().getClass();
            }

            // Added whenever grouped actions existed, even if none of them fit the budget.
            if (!actions.isEmpty()) {
                JSeparator sep = new JSeparator();
                popupMenu.add(sep);
            }

            // Additional hint
            SearchItemMenuItem othersItem = new SearchItemMenuItem(Messages.get("UmschaltKlickZumMarkierenDerBilder"));
            // The hint row is disabled and has no SearchableItemAction, so it only draws its text.
            othersItem.setEnabled(false);
            popupMenu.add(othersItem);

            // An open popup is just re-packed to its new contents; otherwise it opens below the
            // field with its right edge aligned to the field's right edge.
            if (popupMenu.isVisible()) {
                popupMenu.pack();
            } else {
                popupMenu.show(SearchField.this, getWidth() - popupMenu.getPreferredSize().width, getHeight());
            }
            // Focus is requested back so typing goes on in the field after the popup opens.
            requestFocusInWindow();
        } else {
            // Reached with no results or when the field is not on screen; getLocationOnScreen
            // above needs the field to be showing.
            popupMenu.setVisible(false);
        }
    }

    public void setItemsProvider(SearchItemsProvider itemsFinder) {
        this.itemsProvider = itemsFinder;

        // Refreshes at once so the current text is searched with the new provider.
        updateResults();
    }

    public void addClass(Class<? extends SearchMatcher> clazz, String i18nLabel) {
        // Appends clazz at the lowest rank so far; adding it twice keeps its first rank, since
        // indexOf finds the first entry.
        classOrder.add(clazz);
        classLabels.put(clazz, i18nLabel);
    }

    public void insertClass(int pos, Class<? extends SearchMatcher> clazz, String i18nLabel) {
        // Inserts clazz at pos and shifts later classes down one rank; pos outside 0..size makes
        // List.add throw.
        classOrder.add(pos, clazz);
        classLabels.put(clazz, i18nLabel);
    }
}
