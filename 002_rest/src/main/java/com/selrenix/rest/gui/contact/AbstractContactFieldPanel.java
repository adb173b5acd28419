/*
 * Base Swing panel for one contact field row, binding a label combo box and a minus button to a
 * ContactItem while subclasses supply the text component. The constructor builds the components
 * and then wires listeners. refresh() refills the combo from the ContactUtils label options and
 * selects the item's label, raising the updating flag so the combo's own listener ignores these
 * programmatic changes. A user's label choice goes through the panel's handler if the contact
 * already holds the item, or straight onto the item otherwise. The button passes the item to the
 * handler's storeNote.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.icons.Icons;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.graphics.ColorPalette;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class AbstractContactFieldPanel extends JPanel implements Tickable {

	/**
	 * The combo listener compares the selection to this instance by identity and ignores a
	 * selection that is it.
	 */
	public static final DeleteOption OTHER_SENTINEL = new DeleteOption(); 

	protected ContactPanel panel;
	private boolean highlighted = false;

	public boolean active = true; 

	public JComboBox comboBox;
	public JButton button;
	public ContactItem item;

	protected GridBagLayout layout;
	/**
	 * While true, the combo listener returns at once, so filling or reselecting the combo writes
	 * nothing back to the item or handler.
	 */
	protected boolean updating = false; 

	public AbstractContactFieldPanel(ContactPanel panel, ContactItem item) {
		this.panel = panel;
		this.item = item;
		this.initComponents();
		this.addListeners();
	}

	public void initComponents() {

		this.layout = new GridBagLayout();
		this.setLayout(layout);
		this.setOpaque(false); 

		comboBox = new JComboBox();
		// The prototype is the longer of the translated "more" text and the raw label options, so
		// the combo is sized for its widest expected entry.
		String protoType = Messages.translate("Weitere") + "...";

		// get the longest item and use for prototype
		for (String option : ContactUtils.getLabelOptions(item.type)){
			if (option.length() > protoType.length()) protoType = option;
		}
		comboBox.setPrototypeDisplayValue(protoType);
		comboBox.putClientProperty("JComponent.sizeVariant", "small" );

		// little button that displays the editor 
		button = new JButton();
		button.setIcon(Icons.circleMinus);
		button.setRolloverIcon(Icons.circleMinusBlack);
		button.setPressedIcon(Icons.circleMinus);
		button.setSelectedIcon(Icons.circleMinusBlack);
		button.setBorderPainted(false); 
		
		GridBagHelper2.add(this, layout, comboBox, 		0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), GridBagConstraints.WEST);

		// The combo has no entries yet, so 0 > 1 leaves it disabled until refresh adds at least
		// two entries.
		comboBox.setEnabled(comboBox.getItemCount() > 1); 
		
		updateTexts();
	}

	public void addListeners() {
		
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if(updating) return;
				
				// The displayed text is localized, so it is turned back into the stored label form
				// before either path uses it.
				String fieldOptions = ContactUtils.fromLocalizedLabel((String) comboBox.getSelectedItem()) ;

				if(comboBox.getSelectedItem() != OTHER_SENTINEL) {
					
					// If the item is already in the list, update label via manager
					if(panel.getContact().items.contains(item)){
						panel.handler.updateNote(panel.getContact(), item, fieldOptions);
						
					// Else, just set the label on the item 
					} else {
						item.label = fieldOptions;	
					}
				}
			}
		});

		button.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				panel.handler.storeNote(panel.getContact(), item);
			}
		});
	}

	abstract public JTextComponent getTextField();

	public ContactFieldType getType(){
		return item.type; 
	}

	public String getLabel(){
		return item.label;
	}

	@Override
	public void setEnabled(boolean enabled) {

		// Enabling takes effect only when the combo has two or more choices; with a single option
		// the row stays disabled.
		enabled =  enabled && comboBox.getItemCount() > 1;
		super.setEnabled(enabled);
		comboBox.setEnabled(enabled); 
	}

	public void setItem(ContactItem item) {
		this.item = item;
	}

	@Override
	public void updateTexts() {
	}
	
	public void setFirst(boolean highlighted) { 
		// This flag drives both isIndented and the outline drawn in paintComponent.
		this.highlighted = highlighted;
	}

	public boolean isIndented() { 
		return highlighted; 
	}
	
	/**
	 * Populates the dropdown item list for this panel
	 * Sets the selected item based on detected label type, or selects "other" if no match
	 */
	public void refresh() {
		
		try { 	
			updating = true;
			
			// clear current items
			this.comboBox.removeAllItems();
			
			// add field options
			for(String option : ContactUtils.getLabelOptions(this.item.type) ){
				this.comboBox.addItem(ContactUtils.toLocalizedLabel(option));
			}

			boolean selected = false; 

			// add and select extended label if applicable
			if(this.item.extendedLabel != null) {
				this.comboBox.addItem(this.item.extendedLabel);
				this.comboBox.setSelectedItem(this.item.extendedLabel);
				selected = true; 
			}

			//  select item if matches
			for(int i = 0; i < this.comboBox.getItemCount() && !selected; i++) {

				// Both sides are in localized form, so a stored label matches the entry that
				// displays it.
				if(comboBox.getItemAt(i).toString().equals(ContactUtils.toLocalizedLabel(this.item.label))){
					this.comboBox.setSelectedIndex(i);
					selected = true; 
				}
			}

			// else, select "other"
			if (!selected){
				this.comboBox.setSelectedItem(ContactUtils.toLocalizedLabel("OTHER"));
			}
			
			// This repeats the two-choice rule from setEnabled after the list has been rebuilt.
			this.comboBox.setEnabled(this.comboBox.getItemCount() > 1);
		} 
		finally { updating = false; }
	}
	
	/**
	 * This lets callers mute the combo listener around their own changes, and they must clear it
	 * again afterwards.
	 */
	public void setUpdating(boolean updating) { 
		this.updating = updating; 
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g) {

		if(highlighted) {
			Graphics2D g2 = (Graphics2D) g; 
			g2.setColor(ColorPalette.getColor(180));
			g2.setStroke(new BasicStroke(1.0f));
			// Subtracting one keeps the right and bottom edges of the one-pixel outline inside the
			// panel's bounds.
			g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		// The panel is not opaque, so this call draws no background over the outline just drawn.
		super.paintComponent(g);		
	}
	
}
