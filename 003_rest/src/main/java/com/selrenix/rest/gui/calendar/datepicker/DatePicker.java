/*
 * A Swing component that wraps one date text field, seeds it with date and time patterns from the
 * program's texts, and relays its changes to its own change listeners with itself as the source.
 * Setting the date, time zone, patterns and enabled state is forwarded to the field, and the date
 * is read back from it.
 */
package com.selrenix.rest.gui.calendar.datepicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXMonthView;

import com.selrenix.rest.i18n.Messages;

/**
 * A date and time picker.
 */
public class DatePicker extends JComponent {
	private String datePattern = Messages.get("DatumPickerFormatDatum");
	private String timePattern = Messages.get("DatumPickerFormatZeit");
	private SimpleDateFormat formatter = new SimpleDateFormat();
	private DateField field;
	private JWindow popup;
	private JXMonthView monthView;
	private List<ChangeListener> changeListeners = new ArrayList<>();
	private Date minDate = null;
	private Date maxDate = null;

	/**
	 * buildUi must run first, because attachListeners registers on the field that it creates.
	 */
	public DatePicker() {
		super();
		buildUi();
		attachListeners();
	}

	private void buildUi() {
		field = new DateField() {
			@Override
			public void commitEdit() {
				super.commitEdit();
			};
		};

		this.setLayout(new BorderLayout(0, 0));
		this.add(field, BorderLayout.CENTER);
		// Must follow the field's creation, since setPatterns passes both patterns to it.
		setPatterns(datePattern, timePattern);
	}

	private void attachListeners() {
		field.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				fireChange();
			}
		});
	}

	/**
	 * Exposes the inner field itself, so callers can style it or listen to it directly.
	 */
	public JTextField getField() {
		return field;
	}

	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	/**
	 * Listeners are called in the order they were added, on the caller's thread, and all of them
	 * share one event.
	 */
	public void fireChange() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : changeListeners) {
			l.stateChanged(e);
		}
	}

	/**
	 * Set the date and time for this component.
	 */
	public void setDate(Date date, boolean entireDay) {
		field.setDate(date, false);
		field.setDateOnly(entireDay);
	}

	public Date getDate() {
		return field.getDate();
	}

	public void setMinDate(Date lowerBound) {
		this.minDate = lowerBound;
	}

	public void setMaxDate(Date upperBound) {
		this.maxDate = upperBound;
	}

	public void setTimeZone(TimeZone argTimeZone) {
		field.setTimeZone(argTimeZone);
	}

	/**
	 * @param dateFormat
	 *            the SimpleDateFormat string for the date part.
	 * @param timeFormat
	 *            the SimpleDateFormat string for the time part.
	 */
	public void setPatterns(String dateFormat, String timeFormat) {
		datePattern = dateFormat;
		timePattern = timeFormat;
		// The field gets both patterns, while formatter keeps only the time pattern.
		field.setFormats(dateFormat, timeFormat);
		formatter.applyPattern(timeFormat);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Keeps the inner field's enabled state in step with this component.
		field.setEnabled(enabled);
	}

	public static void main(String[] args) {
		// The patterns are texts of the program.
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		JDialog dialog = new JDialog();
		DatePicker picker = new DatePicker();
		picker.setBorder(BorderFactory.createLineBorder(Color.red));
		dialog.getRootPane().setLayout(new FlowLayout(FlowLayout.LEFT, 100, 100));
		dialog.getRootPane().add(picker);
		dialog.pack();
		dialog.setVisible(true);
	}
}
