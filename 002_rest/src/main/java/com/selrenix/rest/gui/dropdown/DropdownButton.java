/*
 * Shows the items of an ItemModel as the text of a fixed-width tool button, and opens a
 * SearchDialog just below the button when it is clicked. The dialog is created on the first click
 * and reused after that. updateText rebuilds the caption from the model and also refreshes the
 * dialog if it is showing. select and deselect only notify the registered SelectionListeners, so
 * any change to the model has to come from those listeners.
 */
package com.selrenix.rest.gui.dropdown;

import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.buttons.picker.ItemModel;
import com.selrenix.rest.gui.buttons.picker.SelectionListener;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.swing.buttons.ToolButton;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class DropdownButton<T> extends ToolButton
{

    ItemFeeder<T>            host;
    ItemModel<T>             model;
    SearchDialog             dialog;
    private boolean          searchEnabled = true;
    private int              maxRows       = 3;
    private int              selectedIndex = 0;
    private final List<SelectionListener<T>> listeners = new ArrayList<>();
    private String emptyText = Messages.translate("Auswaehlen");
    public static final int PREFERRED_WIDTH = 180;

    public DropdownButton(
            ItemFeeder<T> host,
            ItemModel<T> model)
    {
        this.host = host;
        this.model = model;
        // These calls replace the field defaults, so getMaxResults starts at 25 and getMinLength
        // starts at 1.
        this.setSelectedIndex(25);
        this.setMaxRows(1);

        // updateText runs after host and model are assigned because it reads the model. No dialog
        // exists yet, so its sync step is skipped.
        addClickListener();
        updateText();
    }

    private void addClickListener()
    {
        this.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent ae)
            {
                if (dialog == null)
                {
                    // The dialog is built once and kept for later clicks. reset is called on every
                    // opening, including the first.
                    dialog = new SearchDialog<>(DropdownButton.this);
                }
                dialog.reset();

                // open the dialog directly below the button
                final Point location = new Point(0, getHeight());
                // The point (0, button height) is in the button's own coordinates. It is converted
                // to screen coordinates so the dialog's top-left corner sits at the button's
                // bottom-left corner.
                SwingUtilities.convertPointToScreen(location, DropdownButton.this);

                GridBagHelper2.show(dialog, location, null, null);

                dialog.setVisible(true);
            }
        });
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Only the height comes from the superclass, so the width stays at 180 however long the
        // caption gets.
        return new Dimension(PREFERRED_WIDTH, super.getPreferredSize().height);
    }

    public void setEmptyText(String emptyTextOverwrite)
    {
        this.emptyText = emptyTextOverwrite;
    }

    public String getEmptyText()
    {
        return emptyText;
    }

    public void addSelectionListener(SelectionListener<T> listener)
    {
        listeners.add(listener);
    }

    public void select(T item)
    {
        for (SelectionListener<T> l : listeners)
        {
            l.onItemAdded(item);
        }
    }

    public void deselect(T item)
    {
        for (SelectionListener<T> l : listeners)
        {
            l.onItemRemoved(item);
        }
    }

    public void updateText()
    {
        List<? extends T> list = model.getItems();
        String s = list.stream().map((o) -> model.getLabel(o)).collect(Collectors.joining(", "));
        // count adds up getCount over all items rather than counting them. For example, two items
        // with counts 2 and 3 give 5.
        int count = list.stream().map((o) -> model.getCount(o)).reduce(0, Integer::sum);
        switch (list.size())
        {
            case 0:
            {
                setText(emptyText);
                break;
            }
            case 1:
                setText(s);
                break;
            default:
                // append the labels only while they stay short
                if (s.length() < 35)
                setText(MessageFormat.format(Messages.translate("_XElemente"), count) + ": " + s);
                else
                    setText(MessageFormat.format(Messages.translate("_XElemente"), count));
                break;
        }

        // keep an open dialog in sync with the new selection
        if (dialog != null && dialog.isShowing())
        {
            dialog.reset();

            // Passing the dialog's current location keeps it where it is instead of moving it back
            // below the button.
            GridBagHelper2.show(dialog, dialog.getLocation(), null, null);

        }
    }

    public void setSearchEnabled(boolean b)
    {
        searchEnabled = b;
    }

    /**
     * This returns the flag set by setSearchEnabled.
     */
    public boolean isMultiple()
    {
        return searchEnabled;
    }

    /**
     * This returns the value stored by setSelectedIndex.
     */
    public int getMaxResults()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    /**
     * This returns the value stored by setMaxRows.
     */
    public int getMinLength()
    {
        return maxRows;
    }

    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows;
    }

}
