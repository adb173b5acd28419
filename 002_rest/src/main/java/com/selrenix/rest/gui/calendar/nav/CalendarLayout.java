/*
 * Builds a bar of three buttons for a CalendarGrid: previous month, a month button and next month.
 * The arrow buttons take the grid's first-day-of-month time, shift it by one month in the grid's
 * time zone and pass it back through setDate. The grid's change listener then refreshes the month
 * button's text through updateMonthText. The month button opens a popup of months to jump to. The
 * constructor must create the buttons before it attaches listeners, and it sets the label once at
 * the end because no change event has fired yet.
 */
package com.selrenix.rest.gui.calendar.nav;

import com.selrenix.rest.gui.calendar2.CalendarGrid;
import com.selrenix.rest.gui.calendar.CalendarFormats;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.swing.StyledLabel;
import com.selrenix.tools.GridBagHelper2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import com.selrenix.tools.swing.popup.FloatingPopup;

public class CalendarLayout extends JPanel
{
	/**
	 * Shared model: every action reads its current month and time zone and writes back through
	 * setDate with true.
	 */
	private final CalendarGrid grid;
    public JButton previousButton;
    public JButton monthButton;
    public JButton nextButton;
    
    public CalendarLayout(final CalendarGrid grid)
    {
        this.grid = grid;
        initComponents();
        addListeners();
        updateMonthText();
    }
    
    private void initComponents()
    {
    	setLayout(new GridBagLayout());
    	setOpaque(false);
    	
    	previousButton = new JButton("◀");
        // Preferred, minimum and maximum sizes are all 100 pixels wide, so the bar keeps its width
        // as the month text changes. The constructor replaces the initial text through
        // updateMonthText.
        monthButton = new JButton("Sept.2005XX")
        {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(100,super.getPreferredSize().height);
			}
			
			@Override
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
			
			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
        };
        nextButton = new JButton("▶");
        
        // The segment positions first, middle and last ask look and feels that read these keys to
        // draw the three buttons as one joined group.
        previousButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        previousButton.putClientProperty("JButton.segmentPosition", "first");
        
        monthButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        monthButton.putClientProperty("JButton.segmentPosition", "middle");
        
        nextButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        nextButton.putClientProperty("JButton.segmentPosition", "last");
        
        previousButton.setFocusable(false);
        nextButton.setFocusable(false);
        monthButton.setFocusable(false);
        
        // Only nextButton has horizontal weight 1.0, so its column takes all extra width. With
        // NONE fill and a NORTHWEST anchor, the button stays against the month button, and the
        // group sits at the left after a 5-pixel inset.
        GridBagHelper2.add(this, previousButton, 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE,
        		new Insets(0, 5, 0, 0), GridBagConstraints.NORTHEAST);
        GridBagHelper2.add(this, monthButton, 1, 0, 1, 1,  0.0, 1.0, GridBagConstraints.NONE,
        		new Insets(0, 0, 0, 0), GridBagConstraints.NORTH);
        GridBagHelper2.add(this, nextButton, 2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
        		new Insets(0, 0, 0, 0), GridBagConstraints.NORTHWEST);
    }
    
    private void addListeners()
    {
    	grid.addChangeListener(e -> updateMonthText());
        previousButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Starting from the first of the shown month keeps the result on a first day. For
            	// example, the first of March minus one month gives the first of February,
            	// whatever day is selected.
            	Calendar cal = Calendar.getInstance(grid.timeZoneSource.getTimeZone());
            	cal.setTimeInMillis(grid.getFirstDayOfMonthInMillis());
                cal.add(Calendar.MONTH, -1);
                grid.setDate(cal.getTimeInMillis(), true);
            }
        });
        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	Calendar cal = Calendar.getInstance(grid.timeZoneSource.getTimeZone());
            	cal.setTimeInMillis(grid.getFirstDayOfMonthInMillis());
                cal.add(Calendar.MONTH, 1);
                grid.setDate(cal.getTimeInMillis(), true);
            }
        });
        
        monthButton.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				final CalendarFormats f = CalendarFormats.getInstance(grid.timeZoneSource.getTimeZone());
				JPopupMenu popup = new FloatingPopup();
				popup.putClientProperty("JComponent.sizeVariant", "small");
				
				// Menu items are resized to the font size a fresh StyledLabel uses.
				int fontSize = new StyledLabel().getFont().getSize();
				
				// lists the 24 months starting a year before the shown one, with a disabled header before each January
				final Calendar cal = DateUtils2.createCalendar(grid.getFirstDayOfMonthInMillis(), grid.timeZoneSource.getTimeZone());
				cal.add(Calendar.MONTH, -12);
				for(int i=0;i<24;i++)
				{
                    // Each iteration captures the time in its own final local before cal advances,
                    // so each item's action jumps to its own month.
                    final long monthMillis = cal.getTimeInMillis();
                    
    				// Any 24 consecutive months contain exactly two Januaries, so the popup always
    				// shows two year headers.
    				if(cal.get(Calendar.MONTH) == Calendar.JANUARY)
    				{
    					JMenuItem titleItem = new JMenuItem(f.year.format(cal.getTime()));
	    				titleItem.setEnabled(false);
	    				titleItem.putClientProperty("JComponent.sizeVariant", "small");
	    				titleItem.setFont(titleItem.getFont().deriveFont((float)fontSize));
	    				popup.add(titleItem);
    				}

    				final JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(f.monthYear.format(new Date(monthMillis)))
    				{
						public void actionPerformed(ActionEvent e) {
							grid.setDate(monthMillis, true);
						}
    				});
    				item.putClientProperty("JComponent.sizeVariant", "small");
    				item.setFont(item.getFont().deriveFont((float)fontSize));
    				popup.add(item);
    				// Starting 12 months back puts the shown month at i == 12, so only that entry
    				// is checked.
    				item.setSelected(i == 12);
    				
    				cal.add(Calendar.MONTH, 1);
				}
				
				// The offsets centre the popup over the button. They go negative when the popup is
				// larger than the button.
				popup.show(monthButton,
						(monthButton.getWidth() - popup.getPreferredSize().width)/2,
						(monthButton.getHeight() - popup.getPreferredSize().height)/2);
			}
        });
    }
    
    @Override
    public void setEnabled( boolean enabled)
    {
    	super.setEnabled(enabled);
    	previousButton.setEnabled(enabled);
    	nextButton.setEnabled(enabled);
    	monthButton.setEnabled(enabled);
    }
    
    /**
     * Called by the constructor and by each grid change, so the text follows the grid's month in
     * the grid's time zone.
     */
    public void updateMonthText()
    {
    	final CalendarFormats f = CalendarFormats.getInstance(grid.timeZoneSource.getTimeZone());
        monthButton.setText(f.shortMonthYearMonthView.format(grid.getFirstDayOfMonthInMillis()));
    }
}
