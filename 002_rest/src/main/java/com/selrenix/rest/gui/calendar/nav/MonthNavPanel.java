/*
 * Provides a three-part month navigator tied to a CalendarPanel. The previous and next buttons
 * move the panel's span by one month, and the center button shows the current month and opens a
 * popup of 24 months to jump to. The constructor builds the buttons, wires the listeners and then
 * sets the label. A change listener on the panel keeps the label current whenever the calendar
 * moves, whatever moved it. All date math uses the panel's time zone.
 */
package com.selrenix.rest.gui.calendar.nav;

import com.selrenix.rest.gui.calendar.CalendarPanel;
import com.selrenix.rest.gui.calendar.CalendarFormats;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.swing.StyledLabel;
import com.selrenix.tools.swing.popup.FloatingPopup;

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

public
class
		MonthNavPanel
		extends JPanel
{

	// -----------------------------------------------------------------------------------------------------------------
	// State
	// -----------------------------------------------------------------------------------------------------------------

	private final CalendarPanel calendarPanel;
	/**
	 * Assigned only in buildUi, so they are null until the constructor has run it.
	 */
	public JButton prevButton, centerButton, nextButton;


	// -----------------------------------------------------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------------------------------------------------

	public
	MonthNavPanel(CalendarPanel calendarPanel)
	{
		this.calendarPanel = calendarPanel;
		// The order matters because addListeners and updateMonthLabel both use the buttons that
		// buildUi creates.
		buildUi();
		addListeners();
		updateMonthLabel();
	}


	// -----------------------------------------------------------------------------------------------------------------
	// UI
	// -----------------------------------------------------------------------------------------------------------------

	private
	void
	buildUi()
	{
		setLayout(new GridBagLayout());
		setOpaque(false);

		prevButton = new JButton("◀");
		// The initial text is replaced by updateMonthLabel straight away. The size overrides pin
		// the width to 100 px, so month names of different lengths never resize the layout, while
		// the height still follows the font.
		centerButton = new JButton("Sept.2005XX")
		{
			public
			Dimension
			getPreferredSize()
			{
				Dimension pref = super.getPreferredSize();
				return new Dimension(100, pref.height);
			}

			public
			Dimension
			getMaximumSize() { return getPreferredSize(); }

			public
			Dimension
			getMinimumSize() { return getPreferredSize(); }
		};
		nextButton = new JButton("▶");
		// These client properties ask look-and-feels that support segmented buttons to draw the
		// three buttons as one control.
		prevButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		prevButton.putClientProperty("JButton.segmentPosition", "first");
		centerButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		centerButton.putClientProperty("JButton.segmentPosition", "middle");
		nextButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		nextButton.putClientProperty("JButton.segmentPosition", "last");
		prevButton.setFocusable(false);
		nextButton.setFocusable(false);
		centerButton.setFocusable(false);

		GridBagHelper2.add(this, prevButton, 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), GridBagConstraints.NORTHEAST);
		GridBagHelper2.add(this, centerButton, 1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), GridBagConstraints.NORTH);
		// Only this cell has horizontal weight, so it takes up any extra width and the three
		// buttons stay packed together at the left.
		GridBagHelper2.add(this, nextButton, 2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), GridBagConstraints.NORTHWEST);
	}


	// -----------------------------------------------------------------------------------------------------------------
	// Listeners
	// -----------------------------------------------------------------------------------------------------------------

	private
	void
	addListeners()
	{
		// Refreshes the label on every panel change, including changes made by these buttons and
		// by the popup.
		calendarPanel.addChangeListener(e -> updateMonthLabel());

		prevButton.addActionListener(new ActionListener()
		{
			@Override
			public
			void
			actionPerformed(ActionEvent e)
			{
				// Calendar.add clamps the day of month, so March 31 minus one month gives the last
				// day of February.
				Calendar cal = Calendar.getInstance(calendarPanel.getTimeZone());
				cal.setTimeInMillis(calendarPanel.getSpanMillis());
				cal.add(Calendar.MONTH, -1);
				calendarPanel.setTimeMillis(cal.getTimeInMillis());
			}
		});

		nextButton.addActionListener(new ActionListener()
		{
			@Override
			public
			void
			actionPerformed(ActionEvent e)
			{
				Calendar cal = Calendar.getInstance(calendarPanel.getTimeZone());
				cal.setTimeInMillis(calendarPanel.getSpanMillis());
				cal.add(Calendar.MONTH, +1);
				calendarPanel.setTimeMillis(cal.getTimeInMillis());
			}
		});

		centerButton.addActionListener(new ActionListener()
		{
			@Override
			public
			void
			actionPerformed(ActionEvent e)
			{
				JPopupMenu menu = new FloatingPopup();
				menu.putClientProperty("JComponent.sizeVariant", "small");
				// Takes the font size from a fresh StyledLabel so the menu items match it.
				int ptSize = new StyledLabel().getFont().getSize();

				// 24 months around the selected one, the selected month in the middle
				Calendar cal = DateUtils2.getCalendar(calendarPanel.getSpanMillis(), calendarPanel.getTimeZone());
				// Stepping back 12 months puts the selected month at index 12. For June 2024, the
				// items run from June 2023 to May 2025.
				cal.add(Calendar.MONTH, -12);

				CalendarFormats formatter = CalendarFormats.getInstance(calendarPanel.getTimeZone());

				for (int i = 0; i < 24; i++)
				{
					// Copied into a local variable on each pass because cal keeps changing, and
					// the action below needs a fixed value.
					long millis = cal.getTimeInMillis();

					// disabled year heading before each January
					if (cal.get(Calendar.MONTH) == Calendar.JANUARY)
					{
						// This heading appears only above January, so a range that starts in
						// January gets a heading at the very top.
						JMenuItem item = new JMenuItem(formatter.year.format(cal.getTime()));
						item.setEnabled(false);
						item.putClientProperty("JComponent.sizeVariant", "small");
						item.setFont(item.getFont().deriveFont((float) ptSize));
						menu.add(item);
					}

					JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(formatter.monthYear.format(new Date(millis)))
					{
						public
						void
						actionPerformed(ActionEvent e) { calendarPanel.setTimeMillis(millis); }
					});
					item.putClientProperty("JComponent.sizeVariant", "small");
					item.setFont(item.getFont().deriveFont((float) ptSize));
					menu.add(item);
					item.setSelected(i == 12);

					cal.add(Calendar.MONTH, 1);
				}

				// Centers the popup over the button. The offsets go negative when the menu is
				// larger than the button.
				menu.show(centerButton, (centerButton.getWidth() - menu.getPreferredSize().width) / 2, (centerButton.getHeight() - menu.getPreferredSize().height) / 2);
			}
		});
	}


	// -----------------------------------------------------------------------------------------------------------------
	// API
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public
	void
	setEnabled(boolean enabled)
	{
		// Passed on to each button because a container's enabled state does not change its
		// children.
		super.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		centerButton.setEnabled(enabled);
	}

	public
	void
	updateMonthLabel()
	{
		// Public so callers can force a refresh. It formats the panel's span start in the panel's
		// time zone.
		centerButton.setText(CalendarFormats.getInstance(calendarPanel.getTimeZone()).shortMonthYearMonthView.format(calendarPanel.getSpanMillis()));
	}

}
