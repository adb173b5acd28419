/*
 * Shows a Swing dialog in which free address text is parsed live into seven editable fields and a
 * formatted result. Typing in the input area parses the text into the shared static AdrType,
 * copies its parts into the fields, then reformats. Editing any field copies all fields back into
 * that AdrType and reformats. All state is static, so build must run before either listener path
 * fires.
 */
package com.selrenix.rest.util;

import com.selrenix.tools.address.AddressParser;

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

import net.sourceforge.cardme.vcard.types.AdrType;

public class AddressDialog {

	static JDialog dialog = new JDialog();
	static JPanel fieldsPanel = new JPanel(new GridLayout(0, 2));
	static JLabel countryLabel = new JLabel();

	static JLabel[] labels = new JLabel[7];
	/**
	 * Index order matches both label order and the AdrType getter/setter order used in parseInput
	 * and updateResult: 0 post office box, 1 extended address, 2 street, 3 locality, 4 region, 5
	 * postal code, 6 country.
	 */
	static JTextComponent[] fields = new JTextComponent[7];
	static JTextArea inputArea = new JTextArea(5, 20);
	static JTextArea resultArea = new JTextArea(5, 20);

	static AdrType address = new AdrType();
	/**
	 * Counter rather than flag, so nested suppressions stay balanced; updateResult does nothing
	 * while it is above zero.
	 */
	static int updateDepth = 0;

	/**
	 * Fills the fields and labels arrays; until this runs they hold nulls, and any call to
	 * parseInput or updateResult would throw.
	 */
	public static void build(String[] args) {
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new JLabel();
			// Street gets a three-row text area so it can hold several lines; every other field is
			// a single-line text field.
			if (i == 2)
				fields[i] = new JTextArea(3, 20);
			else
				fields[i] = new JTextField(20);
			fieldsPanel.add(labels[i]);
			fieldsPanel.add(fields[i]);
			// Every insert, remove or attribute change in any field rebuilds the whole address
			// from all seven fields.
			fields[i].getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void insertUpdate(DocumentEvent event) {
					onFieldChanged();
				}

				@Override
				public void removeUpdate(DocumentEvent event) {
					onFieldChanged();
				}

				@Override
				public void changedUpdate(DocumentEvent event) {
					onFieldChanged();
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

		// Each keystroke in the input area re-parses its whole text, overwriting the fields.
		inputArea.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent event) {
				onInputChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				onInputChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				onInputChanged();
			}

		});

		dialog.setLayout(new FlowLayout(FlowLayout.LEFT));
		dialog.add(inputArea);
		dialog.add(countryLabel);
		dialog.add(fieldsPanel);
		dialog.add(resultArea);
		dialog.setSize(500, 500);
		dialog.setVisible(true);
	}

	private static void parseInput() {
		String country = AddressParser.detectCountry(inputArea.getText());
		countryLabel.setText(country);
		AddressParser.parse(address, inputArea.getText());
		// suppress field listeners while the fields are filled from the parsed address
		updateDepth++;
		// Without the suppression above, setText fires the field listener, and updateResult would
		// copy the still-old text of fields 1 to 6 back into address before their parsed values
		// were read.
		fields[0].setText(address.getPostOfficeBox());
		fields[1].setText(address.getExtendedAddress());
		fields[2].setText(address.getStreetAddress());
		fields[3].setText(address.getLocality());
		fields[4].setText(address.getRegion());
		fields[5].setText(address.getPostalCode());
		fields[6].setText(address.getCountryName());
		updateDepth--;
		// Runs once, after the counter is back to zero, so the result reflects all seven parsed
		// fields.
		updateResult();
	}

	private static void updateResult() {
		if (updateDepth > 0) {
			return;
		}
		address.setPostOfficeBox(fields[0].getText());
		address.setExtendedAddress(fields[1].getText());
		address.setStreetAddress(fields[2].getText());
		address.setLocality(fields[3].getText());
		address.setRegion(fields[4].getText());
		address.setPostalCode(fields[5].getText());
		address.setCountryName(fields[6].getText());
		// Result is the formatted address, then a line "LAND:" followed by the country
		// AddressParser derives from the same address.
		resultArea.setText(AddressParser.format(address) + "\nLAND:" + AddressParser.getCountry(address));
	}

	static void onFieldChanged() {
		updateResult();
	}

	static void onInputChanged() {
		parseInput();
	}
}
