package com.selrenix.rest.gui.preview;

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
		final SwitchPanel switchPanel=new SwitchPanel(10);
		// Both casts assume the panels SwitchPanel returns are JPanels; anything else throws
		// ClassCastException here.
		JPanel panel=(JPanel)switchPanel.getContentPanel();
		JPanel panel1=(JPanel)switchPanel.getButtonPanel();
		panel1.setBackground(Color.lightGray);
		panel.setBackground(Color.black);
		panel.add(new JButton("hiasdfd"));
		switchPanel.setMaxLines(34);
		JButton b=new JButton("switch");
		b.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button keeps no state of its own; each click toggles based on what
				// isLogVisible reports.
				if(!switchPanel.isLogVisible()) {
					switchPanel.showLog();
				} else {
					switchPanel.hideLog();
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
