/*
 * Shows a 500x500 dialog holding a SpaceView with a black top pane and a light gray bottom pane.
 * The bottom pane's switch button collapses the top pane when it is open, and otherwise expands it
 * to 34 percent of the height.
 */
package com.selrenix.rest.gui.spaceview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SpaceViewDemo {
	public static void showDemo(String[] s) {
		JDialog dlg = new JDialog();
		final SpaceView sv = new SpaceView(10);
		// The casts hold because SpaceView creates a ShadePanel on top and a plain JPanel below.
		JPanel bg = (JPanel) sv.getLeftPanel();
		JPanel fg = (JPanel) sv.getRightPanel();
		fg.setBackground(Color.lightGray);
		bg.setBackground(Color.black);
		bg.add(new JButton("hiasdfd"));
		
		sv.setDividerPercent(34);
		JButton switchBtn= new JButton("switch");
		switchBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				if(!sv.isCollapsed())
					sv.collapse();
				else
					sv.expand();
			}
		});
		fg.add(switchBtn);
		dlg.setLayout(new BorderLayout());
		dlg.add(sv, BorderLayout.CENTER);
		dlg.pack();
		// Replaces the size that pack computed.
		dlg.setSize(500, 500);
		dlg.setVisible(true);
	}

}
