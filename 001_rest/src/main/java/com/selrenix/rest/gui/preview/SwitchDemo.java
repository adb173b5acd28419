package com.selrenix.rest.gui.preview;

import com.selrenix.rest.gui.spaceview.SpaceView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SwitchDemo {

	public static void main(String[] args) {
		JDialog dialog=new JDialog();
		final SpaceView switchPanel=new SpaceView(10);
		// Both casts assume the panels SpaceView returns are JPanels; anything else throws
		// ClassCastException here.
		JPanel panel=(JPanel)switchPanel.getLeftPanel();
		JPanel panel1=(JPanel)switchPanel.getRightPanel();
		panel1.setBackground(Color.lightGray);
		panel.setBackground(Color.black);
		panel.add(new JButton("hiasdfd"));
		switchPanel.setDividerPercent(34);
		JButton b=new JButton("switch");
		b.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button keeps no state of its own; each click toggles based on what
				// isCollapsed reports.
				if(switchPanel.isCollapsed()) {
					switchPanel.expand();
				} else {
					switchPanel.collapse();
				}
				
			}
		});
		panel1.add(b);
		dialog.setLayout(new BorderLayout());
		dialog.add(switchPanel, BorderLayout.CENTER);
		dialog.pack();
		// The fixed 500x500 size overrides whatever pack computed.
		dialog.setSize(500,500);
		dialog.setVisible(true);
	}

}
