/*
 * A small Swing dialog that parses a free-text address into a shared AdrType and shows its parts
 * in seven editable fields. Each change to the input area re-parses the text into the address,
 * refills the fields and redraws the output. Each edit in a field copies all seven fields back
 * into the address and redraws the output. All state is static and shared by both paths.
 */
package com.selrenix.rest.address;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.selrenix.tools.address.AddressParser;

import net.sourceforge.cardme.vcard.types.AdrType;

public class AddressDialog {
	
	static JDialog dialog = new JDialog();
	static JPanel panel = new JPanel(new GridLayout(0, 2));
	static JLabel label = new JLabel();
	static JLabel[] labels = new JLabel[7];
	/**
	 * Null entries until main creates them, so the listeners and helpers depend on main having run
	 * first.
	 */
	static JTextComponent[] fields = new JTextComponent[7];
	static JTextArea inputArea = new JTextArea(5, 20);
	static JTextArea outputArea = new JTextArea(5, 20);
	static AdrType address = new AdrType();
	// Greater than zero while the fields are being filled from the parsed address,
	// so that their change events do not write back into it.
	static int depth = 0;

	public static void main(String[] args) {
		
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new JLabel();
			// Index 2 holds the street, so it alone gets a multi-line area; the order of indexes
			// matches the address parts read and written in refreshFields and updateAddress.
			fields[i] = i==2 ? new JTextArea(3, 20) : new JTextField(20);				
			panel.add(labels[i]);
			panel.add(fields[i]);

			fields[i].getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					updateAddress();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateAddress();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					updateAddress();
				}
			});
		}
		
		labels[0].setText("Postfach");
		labels[1].setText("Zusatz/Stadtviertel");
		labels[2].setText("Straße");
		labels[3].setText("Stadt");
		labels[4].setText("Region/Bundesland");
		labels[5].setText("PLZ");
		labels[6].setText("Land");

		// Re-parses on every keystroke in the input area.
		inputArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				refreshFields();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				refreshFields();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				refreshFields();
			}
		});

		dialog.setLayout(new FlowLayout(FlowLayout.LEFT));
		dialog.add(inputArea);
		dialog.add(label);
		dialog.add(panel);
		dialog.add(outputArea);

		dialog.setSize(500, 500);
		dialog.setVisible(true);
	}
			
	private static void refreshFields() {
		String normalize = AddressParser.normalize(inputArea.getText());
		label.setText(normalize);
		
		// Overwrites the shared address in place before the fields are copied from it.
		AddressParser.parseInto(address, inputArea.getText());
		
		// Each setText fires field events; unguarded, setting fields[0] would already copy the old
		// text of fields[1] to fields[6] back into the address.
		depth++;
		fields[0].setText(address.getPostOfficeBox());
		fields[1].setText(address.getExtendedAddress());
		fields[2].setText(address.getStreetAddress());
		fields[3].setText(address.getLocality());
		fields[4].setText(address.getRegion());
		fields[5].setText(address.getPostalCode());
		fields[6].setText(address.getCountryName());

		depth--;
	
		// After the guard is released, one explicit call syncs the address from the refilled
		// fields and renders the output.
		updateAddress();
	}

	private static void updateAddress() {
		if (depth > 0)
			return;		
		
		address.setPostOfficeBox(fields[0].getText());
		address.setExtendedAddress(fields[1].getText());
		address.setStreetAddress(fields[2].getText());
		address.setLocality(fields[3].getText());
		address.setRegion(fields[4].getText());
		address.setPostalCode(fields[5].getText());
		address.setCountryName(fields[6].getText());
		
		// The country is shown again on its own line, formatted separately.
		outputArea.setText(AddressParser.formatAddress(address) + "\nLAND:" + AddressParser.formatLand(address));
	}
}
