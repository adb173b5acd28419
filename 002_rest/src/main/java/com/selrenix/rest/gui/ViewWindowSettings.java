/*
 * Persistable snapshot of a window's visibility, location, size, maximized state, class name and
 * toolbar-text flag. capture reads these from a live window, and a null window gives an invisible
 * snapshot with null fields. restore writes them back, falling back to centred placement and
 * preferred size for missing values. The scroll positions are held here but neither captured nor
 * restored.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.gui.button.Enableable;
import com.selrenix.tools.GridBagHelper2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JFrame;

public class ViewWindowSettings extends AutoSeriFuzData {
    public boolean isVisible;//00
    public Point position;//01
    public Dimension size;//02
    public boolean maximizedState;//03
    public String forClass;//04
    public Integer ScollPosH;//05
    public Integer ScollPosV;//06
    public boolean toolbarShowsText = false;//07

    public ViewWindowSettings() { super(); }
    public ViewWindowSettings(Window view) {
        capture(view);
    }

    public void capture(final Window view) {
            isVisible = view!=null && view.isVisible();
            position = (view!=null ? view.getLocation()              : null);
            size     = (view!=null ? view.getSize()                  : null);
            forClass = (view!=null ? view.getClass().getName()       : null);
            // Counts as maximized only when both the horizontal and vertical bits are set, so a
            // frame maximized in one direction stores false.
            maximizedState = (view!=null && view instanceof JFrame
                              && (((JFrame)view).getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH);
            if (view instanceof Enableable) {
                toolbarShowsText = ((Enableable)view).isEnabledFlag();
            }
    }

    /**
     * view must not be null, because the first call on it would throw NullPointerException.
     */
    public void restore(final Window view) {
        if (position != null) {
            view.setLocation(position);
        } else {
            view.setLocationRelativeTo(null);
        }
        if (size != null) {
            view.setSize(size);
        } else {
            view.setSize(view.getPreferredSize());
        }
        // The maximized bits are OR-ed in, so any other extended-state bits already set on the
        // frame stay set.
        if (maximizedState && view instanceof JFrame) {
            ((JFrame)view).setExtendedState(((JFrame)view).getExtendedState() | JFrame.MAXIMIZED_BOTH);
        }
        GridBagHelper2.placeOnScreen(view);
        if (view instanceof Enableable) {
            ((Enableable)view).setEnabledFlag(toolbarShowsText);
        }
        if (isVisible) {
            // ManagedDocView windows are shown through their own showWindow instead of setVisible.
            if (view instanceof ManagedDocView) {
                ((ManagedDocView)view).showWindow();
            } else {
                view.setVisible(true);
            }
        } else {
            view.setVisible(false);
        }
    }

    @Override
    public HashMap<String, Object> getData(int version) {
        return super.getData(version);
    }

    /**
     * Returns a rectangle only when both position and size were captured; after capture(null), for
     * example, it returns null.
     */
    public Rectangle getBounds() {
        if (position != null && size != null) {
            return new Rectangle(position.x, position.y, size.width, size.height);
        } else {
            return null;
        }
    }
}
