package com.selrenix.rest.gui.contact;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.address.ContactActions;
import com.selrenix.rest.icons.Icons;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.text.Texts;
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

public abstract class AbstractContactFieldPanel extends JPanel implements CalendarListener {

	public static final ContactMetadataField OTHER_SENTINEL = new ContactMetadataField(); 

	protected ContactPanel contactPanel;
	private boolean highlighted = false;

	public boolean active = true; 

	public JComboBox comboBox;
	public JButton button;
	public ContactItem contactItem;

	protected GridBagLayout layout;
	protected boolean updating = false; 

	/**
	 * contactPanel and contactItem are assigned first because initComponents reads
	 * contactItem.type; addListeners needs the combo and button it creates.
	 */
	public AbstractContactFieldPanel(ContactPanel contactPanel, ContactItem contactItem) {
		this.contactPanel = contactPanel;
		this.contactItem = contactItem;
		this.initComponents();
		this.addListeners();
	}

	public void initComponents() {

		this.layout = new GridBagLayout();
		this.setLayout(layout);
		this.setOpaque(false); 

		comboBox = new JComboBox();
		// The prototype fixes the combo width to the longest option, but never narrower than the
		// translated "Weitere..." text.
		String protoType = Texts.translate("Weitere") + "...";

		// get the longest item and use for prototype
		for (String option : ContactActions.getFieldOptions(contactItem.type)){
			if (option.length() > protoType.length()) protoType = option;
		}
		comboBox.setPrototypeDisplayValue(protoType);
		comboBox.putClientProperty("JComponent.sizeVariant", "small" );

		// little button that displays the editor 
		button = new JButton();
		button.setIcon(Icons.ARROW_DOWN);
		button.setRolloverIcon(Icons.ARROW_DOWN_ACTIVE);
		button.setPressedIcon(Icons.ARROW_DOWN);
		button.setSelectedIcon(Icons.ARROW_DOWN_ACTIVE);
		button.setBorderPainted(false); 
		
		GridBagHelper2.add(this, layout, comboBox, 		0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), GridBagConstraints.WEST);

		comboBox.setEnabled(comboBox.getItemCount() > 1); 
		
		layoutUI();
	}

	public void addListeners() {
		
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Ignores events raised while populateItems rebuilds the list or while a caller
				// has set updating.
				if(updating) return;
				
				String fieldOptions = ContactActions.resolveLabel((String) comboBox.getSelectedItem()) ;

				if(comboBox.getSelectedItem() != OTHER_SENTINEL) {
					
					// If the item is already in the list, update label via manager
					if(contactPanel.getItemList().items.contains(contactItem)){
						contactPanel.manager.updateItemLabel(contactPanel.getItemList(), contactItem, fieldOptions);
						
					// Else, just set the label on the item 
					} else {
						contactItem.label = fieldOptions;	
					}
				}
			}
		});

		button.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				contactPanel.manager.openEditor(contactPanel.getItemList(), contactItem);
			}
		});
	}

	abstract public JTextComponent getInputComponent();

	public ContactFieldType getFieldType(){
		return contactItem.type; 
	}

	public String getLabel(){
		return contactItem.label;
	}

	@Override
	public void setEnabled(boolean enabled) {

		// With one or no options the combo stays disabled whatever the caller passes.
		enabled =  enabled && comboBox.getItemCount() > 1;
		super.setEnabled(enabled);
		comboBox.setEnabled(enabled); 
	}

	/**
	 * Only swaps the reference; the combo keeps its items until populateItems runs again.
	 */
	public void setContactItem(ContactItem contactItem) {
		this.contactItem = contactItem;
	}

	@Override
	public void layoutUI() {
	}
	
	public void setHighlighted(boolean highlighted) { 
		this.highlighted = highlighted;
	}

	public boolean isHighlighted() { 
		return highlighted; 
	}
	
	/**
	 * Populates the dropdown item list for this panel
	 * Sets the selected item based on detected label type, or selects "other" if no match
	 */
	public void populateItems() {
		
		try { 	
			// Combo changes below fire action events; the flag makes the combo listener ignore
			// them so rebuilding never writes a label back into the item. The finally block clears
			// it even if population throws.
			updating = true;
			
			// clear current items
			this.comboBox.removeAllItems();
			
			// add field options
			for(String option : ContactActions.getFieldOptions(this.contactItem.type) ){
				this.comboBox.addItem(ContactActions.toDisplayItem(option));
			}

			boolean selected = false; 

			// add and select extended label if applicable
			if(this.contactItem.extendedLabel != null) {
				this.comboBox.addItem(this.contactItem.extendedLabel);
				this.comboBox.setSelectedItem(this.contactItem.extendedLabel);
				selected = true; 
			}

			//  select item if matches
			for(int i = 0; i < this.comboBox.getItemCount() && !selected; i++) {

				if(comboBox.getItemAt(i).toString().equals(ContactActions.toDisplayItem(this.contactItem.label))){
					this.comboBox.setSelectedIndex(i);
					selected = true; 
				}
			}

			// else, select "other"
			if (!selected){
				this.comboBox.setSelectedItem(ContactActions.toDisplayItem("OTHER"));
			}
			
			this.comboBox.setEnabled(this.comboBox.getItemCount() > 1);
		} 
		finally { updating = false; }
	}
	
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
		}
		super.paintComponent(g);		
	}
	
}
