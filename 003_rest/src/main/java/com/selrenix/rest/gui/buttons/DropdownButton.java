package com.selrenix.rest.gui.buttons;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A toggle button that shows a popup menu with one item per list entry
 * while it is selected.
 */
public class DropdownButton
{
	private JToggleButton toggleButton;
	private JPopupMenu popupMenu;
	/**
	 * While false, hiding the popup leaves the toggle button's selection alone.
	 */
	private boolean closeOnHide;
	
	
	
	/**
	 * @param pressedAndSelectedIcon for selected and pressed
	 */
	public DropdownButton(Icon defaultIcon, Icon pressedAndSelectedIcon, List list)
	{
		super();
		toggleButton = new JToggleButton();
		popupMenu = new JPopupMenu();
		closeOnHide = true;
		
	    toggleButton.setIcon(defaultIcon);
	    toggleButton.setPressedIcon(pressedAndSelectedIcon);
	    toggleButton.setSelectedIcon(pressedAndSelectedIcon);
	    toggleButton.setFocusable(false);

		toggleButton.addMouseListener(createMouseListener());
		popupMenu.addPopupMenuListener(createPopupListener());
		if (list != null) {
			// Each entry becomes a plain menu item labelled with toString(), so entries must be
			// non-null; a null list gives an empty popup.
			for (Object l : list) {
				popupMenu.add(new JMenuItem(l.toString()));
			}
		}

	    // Clicking the toggleButton must not cancel the popup first, so that the mouse listener can toggle it
	    JComboBox comboBox = new JComboBox();
	    // The JComboBox is created only to read the value its UI sets under this key.
	    Object preventHide = comboBox.getClientProperty("doNotCancelPopup");
	    toggleButton.putClientProperty("doNotCancelPopup", preventHide);
	}

	private MouseListener createMouseListener()
	{
		return new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				if (popupMenu.isShowing()) {
					// The button's own click deselects it afterwards, so this hide must not
					// deselect too, or the click would toggle it back on.
					hidePopup();
				} else {
					showPopup();
				}
			}
		};
	}

	private PopupMenuListener createPopupListener()
	{
		return new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible( PopupMenuEvent e )
			{
			}

			@Override
			public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
			{
				if (closeOnHide) {
					toggleButton.setSelected(false);
				}
			}

			@Override
			public void popupMenuCanceled( PopupMenuEvent e )
			{
				// Cancelling, for example by clicking elsewhere or pressing Escape, always
				// deselects the button.
				toggleButton.setSelected(false);
			}
		};
	}

	/**
	 * hide the drop down list
	 */
	private void hidePopup()
	{
		// The flag is restored right away so that later hides, such as after choosing an item,
		// deselect the button again.
		closeOnHide = false;
		popupMenu.setVisible(false);
		closeOnHide = true;
	}

	/**
	 * Show the drop down list
	 */
	private void showPopup() {
	    // Opens just below the button, 5 pixels in from its left edge.
	    popupMenu.show(toggleButton, 5, toggleButton.getHeight() );
	}

	/**
	 * @return the toggleButton
	 */
	public JToggleButton getToggleButton() {
		return toggleButton;
	}
	
	/**
	 * @return the popupMenu
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
}
