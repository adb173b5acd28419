/*
 * A Swing text field that runs a search against a pluggable suggestion source on every edit and
 * lists the hits in a popup menu below its right edge. Document changes drive updatePopup. It
 * sorts results by the registration order of their entity classes and then by match group, puts up
 * to five equal-or-better matches on top, and fills the rest until half the screen height is used.
 * Arrow keys go to the popup, and Enter runs the highlighted item's action and clears the text.
 * Caret and selection are recorded so that regaining focus can reapply them.
 */
package com.selrenix.rest.gui.menu;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.search.SearchMatcher;
import com.selrenix.rest.search.SearchResult;
import com.selrenix.tools.FieldStyler;
import com.selrenix.tools.JavaVersion;
import com.selrenix.tools.ScreenUtils;
import com.selrenix.tools.swing.menu.StyledPopupMenu;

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

public class AutoCompleteField extends JTextField
{
    /**
     * Registration order of entity classes, used as the primary sort key; a class that was never
     * registered gets index -1 and sorts ahead of every registered one.
     */
    private List<Class<? extends SearchMatcher>> entityClasses = new ArrayList<>();
    /**
     * Titles keyed by entity class, filled together with entityClasses by both addEntity
     * overloads.
     */
    private Map<Class<? extends SearchMatcher>, String> entityTitles = new HashMap<>();

    private JPopupMenu popup = new StyledPopupMenu();
    /**
     * While null, no search runs, so every update finds an empty list and hides the popup.
     */
    private SuggestionSource source = null;

    /**
     * Kept up to date by the caret listener so that focusGained can reapply the last caret and
     * selection.
     */
    private int caretPosition = 0;
    private int selectionStart = 0;
    private int selectionEnd = 0;

    public AutoCompleteField(int columns)
    {
        super(columns);

        initStyle();
        addListeners();
    }

    private void initStyle() {
        FieldStyler.style(this);

        if (JavaVersion.needsOpaqueFields()) {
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
    public void setVisible(boolean aFlag) {
        // Showing the field schedules a repaint of its whole window once the current event has
        // been handled.
        super.setVisible(aFlag);

        if (aFlag) {
            SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(AutoCompleteField.this).repaint());
        }

    }

    private void addListeners()
    {
        addFocusListener
                (new FocusListener()
                {
                    @Override
                    public void focusGained(FocusEvent e)
                    {
                        // Reapplies the values that the caret listener recorded before focus was
                        // lost.
                        select(selectionStart, selectionEnd);
                        setCaretPosition(caretPosition);
                    }

                    @Override
                    public void focusLost(FocusEvent e)
                    {
                    }
                });
        addCaretListener
                (new CaretListener()
                {
                    @Override
                    public void caretUpdate(CaretEvent e)
                    {
                        caretPosition = getCaretPosition();
                        selectionStart = getSelectionStart();
                        selectionEnd = getSelectionEnd();
                    }
                });
        // Every edit, including setText("") from the action listener, re-runs updatePopup, and an
        // empty text hides the popup.
        getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                updatePopup();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                updatePopup();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                updatePopup();
            }
        });

        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Up and Down are forwarded so the suggestions can be browsed while keyboard focus
                // stays in the field.
                if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
                    popup.dispatchEvent(e);

                // Shift+Enter fires the action explicitly, taking the same path as plain Enter.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown())
                    fireActionPerformed();
            }
        });

        addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The last element of the global menu selection path is the item currently
                // highlighted in the popup.
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                if (path.length > 0)
                {
                    MenuElement last = path[path.length - 1];
                    if (last instanceof JMenuItem)
                    {
                        ((JMenuItem) last).getAction().actionPerformed(e);
                        popup.setVisible(false);
                        setText("");
                    }
                }
            }
        });
    }

    public boolean isPopupShowing()
    {
        return popup != null && popup.isVisible();
    }

    /**
     * Rebuilds the popup from the current text, or hides it when there is nothing to show.
     */
    private void updatePopup()
    {
        List<DocumentItem> entities = new ArrayList<>();
        String searchString = getText();
        if (source != null && searchString != null && searchString.length() > 0)
        {
            entities.addAll(source.search(searchString));
        }
        Collections.sort(entities, new Comparator<DocumentItem>()
        {
            @Override
            public int compare(DocumentItem o1, DocumentItem o2)
            {
                // With classes [A, B] registered, an A hit always sorts before a B hit; two A hits
                // are ordered by ascending group value.
                int i1_idx = entityClasses.indexOf(o1.getEntity().getClass());
                int i1_idx2 = entityClasses.indexOf(o2.getEntity().getClass());
                if (i1_idx != i1_idx2)
                    return new Integer(i1_idx).compareTo(i1_idx2);
                else
                    return new Integer(o1.getGroup().value)
                            .compareTo(o2.getGroup().value);
            }
        });
        if (!entities.isEmpty() && isShowing())
        {
            // the popup may take at most half of the screen height
            int spaceLeft = Math.round(ScreenUtils.getScreenBounds(getLocationOnScreen()).height * .5f);
            popup.removeAll();
            Class lastClass = null;
            // Takes up to five matches at or before EQUALS in sorted order and removes them from
            // the main list so they are not listed twice.
            List<DocumentItem> equalsItems = entities.stream().filter(e -> e.getGroup().isAtOrBefore(SearchResult.EQUALS)).limit(5).collect(Collectors.toList());
            entities.removeAll(equalsItems);
            if (!equalsItems.isEmpty())
            {
                for (DocumentItem item : equalsItems)
                {
                    ResultMenuItem menuItem = new ResultMenuItem(item);
                    if (item == equalsItems.get(0))
                        menuItem.setBest(true);
                    popup.add(menuItem);
                    // These top matches are added without checking the height budget; they only
                    // reduce it.
                    spaceLeft -= menuItem.getPreferredSize().height;
                }
                JSeparator separator = new JSeparator();
                popup.add(separator);
                spaceLeft -= separator.getPreferredSize().height;
            }
            for (DocumentItem item : entities)
            {
                ResultMenuItem menuItem = new ResultMenuItem(item);
                // The first item of each new class is marked rated and, unless it starts the first
                // group, is preceded by a separator.
                if (item.getEntity().getClass() != lastClass)
                {
                    if (lastClass != null)
                    {
                        JSeparator separator = new JSeparator();
                        popup.add(separator);
                        spaceLeft -= separator.getPreferredSize().height;
                    }
                    menuItem.setRated(true);
                }
                int itemHeight = menuItem.getPreferredSize().height;
                // The check is strict. On a 1080-pixel screen the budget starts at 540, so
                // 20-pixel items with no separators fit 26 times; the 27th finds exactly 20 left
                // and ends the loop.
                if (spaceLeft > itemHeight)
                {
                    popup.add(menuItem);
                    spaceLeft -= itemHeight;
                    lastClass = item.getEntity().getClass();
                }
                else
                    break;
            }
            // The list being non-empty does not mean all of it fitted, because the loop may have
            // stopped early.
            if (!entities.isEmpty())
            {
                JSeparator separator = new JSeparator();
                popup.add(separator);
            }
            // A disabled hint line is appended to every popup that is built.
            ResultMenuItem jAddItem = new ResultMenuItem(Messages.get("UmschaltKlickZumMarkierenDerBilder"));
            jAddItem.setEnabled(false);
            popup.add(jAddItem);
            // A visible popup is repacked to fit its new contents; otherwise it is shown just
            // below the field with its right edge aligned to the field's right edge.
            if (popup.isVisible())
                popup.pack();
            else
                popup.show(this, AutoCompleteField.this.getWidth() - popup.getPreferredSize().width, AutoCompleteField.this.getHeight());
            // Keeps keyboard focus in the field after the popup is shown or repacked.
            this.requestFocusInWindow();
        }
        else
        {
            // Reached when there are no results or the field is not on screen.
            popup.setVisible(false);
        }
    }

    public void setSource(SuggestionSource source)
    {
        // Setting a source refreshes the popup at once for the current text.
        this.source = source;
    updatePopup();
    }

    public void addEntity(Class<? extends SearchMatcher> entityClass, String title)
    {
        entityClasses.add(entityClass);
        entityTitles.put(entityClass, title);
    }

    /**
     * Inserting at an index shifts later classes down and lowers their sort priority.
     */
    public void addEntity(int index, Class<? extends SearchMatcher> entityClass, String title)
    {
        entityClasses.add(index, entityClass);
        entityTitles.put(entityClass, title);
    }
}
