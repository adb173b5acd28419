/*
 * A list that reports activation to action listeners. Pressing Enter or clicking fires an
 * ActionEvent with id 0 and an empty command, delivered to listeners in the order they were added.
 */
package com.selrenix.rest.gui.calendar.datepicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

class ActionList extends JList {
	private List<ActionListener> listeners = new ArrayList<>();

	public ActionList() {
		super();
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					fireActionPerformed(new ActionEvent(ActionList.this, 0, ""));
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Fires on every click, whatever its click count or button.
				fireActionPerformed(new ActionEvent(ActionList.this, 0, ""));
			}
		});
	}

	/**
	 * There is no removal, and a listener added twice is called twice.
	 */
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	public void fireActionPerformed(ActionEvent e) {
		for (ActionListener l : listeners) {
			l.actionPerformed(e);
		}
	}

}
