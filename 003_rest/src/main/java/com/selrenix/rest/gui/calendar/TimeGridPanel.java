/*
 * Paints the time axis of a CalTable: a tint for daylight hours, labels for years, months, weeks,
 * days and hours, a marker for the time under the mouse, and a title naming the visible date
 * range. The constructor adds listeners to the table. Dragging right of the header pans the start
 * date, and a magnify gesture zooms around the mouse. paintComponent calls the painters in a fixed
 * order. paintDaylight and paintGrid share the scratch calendar, and each resets it before use.
 * paintDaylight uses the coordinates given to setGeoLocation, which stay 0.0 until it is called.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.SunTimeCalculator;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.CalendarFormats;
import com.selrenix.rest.gui.UiFonts;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.DateUtils2;
import com.selrenix.xtable.xtable.EResizeType;

import de.guigarage.gestures.GestureMagnificationEvent;
import de.guigarage.gestures.GestureMagnificationListener;
import de.guigarage.gestures.GestureUtilities;
import de.guigarage.gestures.GesturesNotSupportedException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A component that stores no times of its own. Every position comes from the table's dateToPixel
 * and pixelToDate, and every scale from its pixels-per-unit getters.
 */
@SuppressWarnings("serial")
public class TimeGridPanel extends JComponent {

	/**
	 * The table that supplies time zone, scale, layout and mouse state. It is set once in the
	 * constructor.
	 */
	private CalTable table;
	/**
	 * Scratch calendar that paintDaylight and paintGrid move through the visible range. Both set
	 * its zone and time at the start, so no value carries over from one paint to the next.
	 */
	private Calendar calendar = new GregorianCalendar();
	private final static Stroke thinStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	private final static Stroke thickStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	private static Stroke hairlineStroke = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	public static final Font defaultTitleFont = UiFonts.getLargeFont();
	private Font titleFont = defaultTitleFont;
	public static final int defaultMargin = 2;
	public static final int defaultLegendSize = 90;
	/**
	 * Depth of the label band. Horizontal labels sit on the baseline legendSize - descent -
	 * textMargin, and vertical labels are right-aligned to legendSize - textMargin.
	 */
	public int legendSize = defaultLegendSize;
	public int textMargin = defaultMargin;
	/**
	 * When true, paintGrid swaps every label font for CalTable.DATE_FONT.
	 */
	public boolean onlySmallFonts = false;
	/**
	 * When false, paintGrid drops week labels but still draws week lines.
	 */
	public boolean printWeekNumbers = true;

	/**
	 * Last point seen by the motion listener, in table coordinates. A drag measures its pan
	 * distance against it and then moves it to the new point.
	 */
	private Point mousePosition = null;
	private boolean paintTitle = true;

	/**
	 * A shared static format. paintGrid sets its time zone to the table's zone on every call
	 * before it formats week numbers.
	 */
	public static DateFormat weekNumberFormat = new SimpleDateFormat("w");

	/**
	 * Stays 0.0 until setGeoLocation is called. paintDaylight passes it to SunTimeCalculator.
	 */
	private double latitude;

	private double longitude;

	public TimeGridPanel(CalTable calTable) {
		this.table = calTable;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setOpaque(true);

		// The listeners go on the table, not on this panel, so hover and drag anywhere over the
		// table reach this code. Entering or leaving repaints so the mouse-time marker appears or
		// disappears.
		calTable.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				TimeGridPanel.this.repaint();
			}

			public void mouseExited(MouseEvent e) {
				TimeGridPanel.this.repaint();
			}

			// Pressing and releasing both put back the hand cursor.
			public void mousePressed(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseReleased(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

		});

		calTable.addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseMoved(MouseEvent e) {
				// Only records the point. Moving the mouse does not repaint this panel.
				mousePosition = e.getPoint();
			}

			public void mouseDragged(MouseEvent e) {
				// Panning needs four things: a visible header, a press that began right of the
				// header column, no column resize in progress, and a previous point to measure
				// against.
				if (calTable.isShowHeader() && (calTable.getMouseHandler().getPressPoint().x > calTable.getHeaderSize()) && (calTable.getResizeType() == EResizeType.NONE) && mousePosition != null) {
					int moveX = e.getPoint().x - mousePosition.x;
					int moveY = e.getPoint().y - mousePosition.y;
					if (moveX != 0) {

						long newStartDate = calTable.getStartDate();

						// The pixel distance becomes milliseconds with the opposite sign, so the
						// content follows the mouse. For example, at 2 minutes per pixel one pixel
						// is 120000 ms, and a 5-pixel drag to the right moves the start 600000 ms
						// (10 minutes) earlier.
						long movePerPixels = -1 * moveX * Math.round(calTable.getMinutesPerPixel() * 60000);
						newStartDate = newStartDate + movePerPixels;

						calTable.setStartDate(newStartDate);
					}
				}
				// A drag with no earlier move event only sets the reference point. Later drags
				// update the same Point object in place.
				if (mousePosition == null) {
					mousePosition = e.getPoint();
				} else {
					mousePosition.setLocation(e.getPoint());
				}
			}
		});

		if (GestureUtilities.isSupported()) {
			try {
				GestureUtilities.registerListener(this, new GestureMagnificationListener() {

					@Override
					public void magnify(GestureMagnificationEvent me) {
						// The magnification is multiplied by -600 and rounded, so 0.05 passes -30
						// to zoomAround. The zoom centre is the current mouse position in the
						// table.
						calTable.zoomAround((int) Math.round(me.getMagnification() * (-1d) * 600d), calTable.getMousePosition(true));
					}
				});

			} catch (GesturesNotSupportedException e1) {
				// gestures are optional; ignore when unavailable
			}
		}
	}

	public void setPaintTitle(boolean paintTitleString) {
		this.paintTitle = paintTitleString;
	}

	public boolean isPaintTitle() {
		return paintTitle;
	}

	public int getTextMargin() {
		return textMargin;
	}

	public void setTextMargin(int margin) {
		this.textMargin = margin;
	}

	public int getLegendSize() {
		return legendSize;
	}

	public void setLegendSize(int size) {
		this.legendSize = size;
	}

	public void setOnlySmallFonts(boolean useOnlySmallFonts) {
		onlySmallFonts = useOnlySmallFonts;
	}

	public boolean isOnlySmallFonts() {
		return onlySmallFonts;
	}

	/**
	 * Paints in layers: daylight tint, grid labels, mouse-time marker, title, and finally a cover
	 * over the top-left corner. The translation is undone before the marker and title, because
	 * those two work in untranslated table coordinates.
	 */
	public void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		Shape oldClip = g.getClip();
		Rectangle2D.Float clipRect = new Rectangle2D.Float((float) table.getGridOrigin().x, 0, getWidth() - table.getGridOrigin().x, getHeight());
		Area clipArea = new Area(clipRect);
		clipArea.intersect(new Area(oldClip));

		// Only the separate-legend layout gets a white background. In other layouts whatever is
		// already painted shows through.
		if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		// A vertical table with a header shifts the drawing up by the header size plus the
		// vertical spacing. A horizontal table gets no shift here.
		Point trans = new Point(0, 0);
		if (table.isShowHeader()) {
			if (table.isHorizontal()) {
				trans.x = 0;
			} else {
				trans.y = -table.getHeaderSize() - table.getLayoutSpacing().getVerticalSpacing();
			}
		}

		g.translate(trans.x, trans.y);
		paintDaylight(g2);
		// writeStrings is true and drawLines is false, so this call only writes labels and draws
		// no grid lines.
		paintGrid((Graphics2D) g, true, false, false);
		g.translate(-trans.x, -trans.y);

		paintMouseTime(g2);

		if (isPaintTitle()) {
			paintTitle(g2);
		}

		// After the old clip is restored, a nearly opaque background (alpha 230 of 255) covers the
		// corner left of and above the grid origin. This mostly hides labels that have scrolled
		// into that corner.
		g.setClip(oldClip);
		g.setColor(ColorUtils.withAlpha(CalTable.BG_COLOR, 230));
		g.fillRect(0, 0, table.getGridOrigin().x - table.getLayoutSpacing().getHorizontalSpacing() - 1, table.getGridOrigin().y);
	}

	/**
	 * Normally the marker follows the mouse. If any stripe is dropping a bubble, the first such
	 * stripe wins and the marker moves to that bubble's start. All-day cases draw nothing: the
	 * detailed view, or a bubble marked as entire day.
	 */
	public void paintMouseTime(Graphics2D g) {
		boolean showOnlyDateWithoutTime = table.isDetailedView();
		Point mouseP = table.getMousePosition(true);
		// A null mouse position, or a mouse over the header component, skips all drawing.
		if (mouseP != null && !table.getHeaderComponent().getBounds().contains(mouseP)) {
			for (BubblePanel stripe : table.stripes) {
				if (stripe.getDroppingBubble() == null) {
					continue;
				}
				EventBubble droppingABubble = stripe.getDroppingBubble();
				// The bubble start becomes an x in stripe coordinates and is then converted to
				// table coordinates, so it can be compared with the grid origin below.
				mouseP = new Point(table.dateToPixel(droppingABubble.getStart()), 0);
				mouseP = SwingUtilities.convertPoint(stripe, mouseP, table);
				showOnlyDateWithoutTime = droppingABubble.isEntireDay();
				break;
			}

			if (mouseP != null && mouseP.x >= table.getGridOrigin().x) {

				// The colour comes from the look-and-feel key List.selectionBackground, so the
				// marker matches the list selection colour.
				Color col = javax.swing.UIManager.getDefaults().getColor("List.selectionBackground");

				Graphics2D g2 = g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g2.setColor(col);

				// The header offset is removed to get the stripe-relative x that snapTime expects.
				int mouseXForStripe = mouseP.x - table.getHeaderOffset();
				g2.setStroke(hairlineStroke);

				// This return comes after antialiasing, colour and stroke have already been set on
				// the caller's Graphics. Those settings stay in effect for the later painters.
				if (showOnlyDateWithoutTime) {
					return;
				}

				// The mouse x is snapped to a grid time, and that time is turned back into a
				// pixel. The label therefore sits on the snapped position, not on the raw mouse x.
				long time = CalEventLayout.snapTime(table, new Point(mouseXForStripe, 0), false);
				String str = CalendarFormats.longHourFormat.format(time);

				int mx = table.dateToPixel(time) + table.getHeaderOffset();

				int triangleWidth = 8;
				int triangleHeight = 12;

				g2.setColor(col);
				g2.setFont(CalTable.LABEL_FONT);
				FontMetrics fm = g2.getFontMetrics();
				// Both font modes give the same bottom: legendSize - 12 - 3. With the default size
				// of 90 that is 75.
				int yPos = 0;
				if (onlySmallFonts) {
					yPos = legendSize - triangleHeight - 3;
				} else {
					yPos = legendSize - triangleHeight - 3;
				}
				// Centres the text on mx and lifts the baseline by the descent, so the text's
				// lowest point ends at yPos.
				Point labelPos = new Point(mx - g.getFontMetrics().stringWidth(str) / 2, yPos - g2.getFontMetrics().getDescent());

				// The rounded box adds 2 px on each side and 1 px above and below the text's
				// ascent-plus-descent height.
				g2.fillRoundRect(labelPos.x - 2, labelPos.y - 1 - fm.getAscent(), fm.stringWidth(str) + 4, fm.getHeight() + 2, 5, 5);

				// Builds a triangle 8 px wide and 12 px tall under the label. Its two top corners
				// straddle the label centre, and its point lies 14 px below the bottom of the
				// text.
				Polygon pol = new Polygon();
				pol.addPoint(labelPos.x + (int) Math.round(fm.stringWidth(str) / 2d - (double) triangleWidth / 2d), labelPos.y + fm.getDescent() + 1);
				pol.addPoint(labelPos.x + (int) Math.round(fm.stringWidth(str) / 2d + (double) triangleWidth / 2d), labelPos.y + fm.getDescent() + 1);
				pol.addPoint(labelPos.x + (int) Math.round(fm.stringWidth(str) / 2d), labelPos.y + fm.getDescent() + 2 + triangleHeight);
				g2.fillPolygon(pol);

				// Writes white text on top of the selection-coloured box and triangle.
				g2.setColor(Color.white);

				g2.drawString(str, labelPos.x, labelPos.y);
			}
		}
	}

	public void paintTitle(Graphics2D g) {
		String titleString = formatTitle(table);
		g.setColor(new Color(60, 60, 60));
		g.setFont(titleFont);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The baseline is the font ascent plus 10 px, so the top of the text sits 10 px below the
		// panel top, 15 px right of the grid origin.
		g.drawString(titleString, table.getGridOrigin().x + 15, g.getFontMetrics().getAscent() + 10);
	}

	/**
	 * Finds the first visible date at pixel 0 and the last at width minus header size. It then
	 * picks a message pattern from the zoom and from which of day, month and year differ between
	 * the two dates.
	 */
	public String formatTitle(CalTable calTable) {

		Calendar startCal = DateUtils2.createCalendar(calTable.pixelToDate(0), calTable.getTimeZone());
		Calendar endCal = DateUtils2.createCalendar(calTable.pixelToDate(calTable.getWidth() - calTable.getHeaderSize()), calTable.getTimeZone());

		String startDay = startCal.get(Calendar.DAY_OF_MONTH) + "";
		String endDay = endCal.get(Calendar.DAY_OF_MONTH) + "";

		// Month names use the default locale, while the dates themselves use the table's time
		// zone.
		String startMonth = startCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		String endMonth = endCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

		String startYear = startCal.get(Calendar.YEAR) + "";
		String endYear = endCal.get(Calendar.YEAR) + "";

		// Below 80 pixels per day the title leaves out days. For example, a view from 28 March to
		// 3 April of one year at 50 px/day gives _MonatBisMonatJahr with March, April and the
		// year. At 100 px/day the same view gives _TagMonatBisTagMonatJahr with 28, March, 3,
		// April and the year.
		if (calTable.getPixelsPerDay() < 80) {
			if (startYear.equals(endYear)) {
				if (startMonth.equals(endMonth)) {
					return MessageFormat.format(Messages.get("_MonatJahr"), new Object[] { startMonth, startYear });
				} else {
					return MessageFormat.format(Messages.get("_MonatBisMonatJahr"), new Object[] { startMonth, endMonth, startYear });
				}
			} else {
				return MessageFormat.format(Messages.get("_MonatJahrBisMonatJahr"), new Object[] { startMonth, startYear, endMonth, endYear });
			}
		} else if (startYear.equals(endYear)) {
			if (startMonth.equals(endMonth)) {
				if (startDay.equals(endDay)) {
					return MessageFormat.format(Messages.get("_TagMonatJahr"), new Object[] { startDay, startMonth, startYear });
				} else {
					return MessageFormat.format(Messages.get("_TagBisTagMonatJahr"), new Object[] { startDay, endDay, startMonth, startYear });
				}
			} else {
				return MessageFormat.format(Messages.get("_TagMonatBisTagMonatJahr"), new Object[] { startDay, startMonth, endDay, endMonth, startYear });
			}
		} else {
			return MessageFormat.format(Messages.get("_TagMonatJahrBisTagMonatJahr"), new Object[] { startDay, startMonth, startYear, endDay, endMonth, endYear });
		}
	}

	public void setPrintWeekNumbers(boolean weekNumbers) {
		this.printWeekNumbers = weekNumbers;
	}

	public void setTitleFont(Font font) {
		this.titleFont = font;
	}

	/**
	 * Setzt den GeoLocation des Kalenders zur eerechnung der Hell und Dunkelzeiten
	 */
	public void setGeoLocation(double lat, double lon) {
		// paintDaylight passes these values as they are to SunTimeCalculator for every visible
		// day.
		this.longitude = lon;
		this.latitude = lat;
	}

	/**
	 * Tints each day from sunrise to sunset on the time axis. It works one day at a time from a
	 * local midnight 100 px before the view until the end margin is passed.
	 */
	public void paintDaylight(Graphics2D g2) {

		// At 30 minutes per pixel a day is 48 px wide (1440 / 30). Any coarser scale skips the
		// tint.
		if (table.getMinutesPerPixel() > 30.00) {
			// Bei zu hoher Auflösung wird nichts gepainted
			return;
		}
		calendar.setTimeZone(table.getTimeZone());
		// Starts 100 px before the visible start and clears to local midnight. This way the day
		// that covers the left edge is tinted from its sunrise.
		calendar.setTimeInMillis(table.pixelToDate(-table.getHeaderOffset() - 100));
		DateUtils2.clearTime(calendar);

		boolean horizontal = this.table.isHorizontal();

		// Extends the end by 150 px worth of time. At 10 minutes per pixel that is 150 * 10 *
		// 60000 = 90,000,000 ms, or 25 hours.
		long endDate = table.getEndDate() + (int) (150 * table.getMinutesPerPixel() * 60 * 1000);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		Point translation = new Point();
		if (horizontal) {
			translation.x = table.getHeaderOffset();
		} else {
			translation.y = table.getHeaderOffset();
		}

		g2.translate(translation.x, translation.y);

		int lineStartPos;
		if (horizontal) {
			// With a separate legend the tint starts at stripe 1, below the legend stripe. It runs
			// to the full table height or width.
			lineStartPos = table.getStripeStartY(table.getLegendType() == CalTable.LegendType.SEPARATE ? 1 : 0);
		} else {
			lineStartPos = table.getStripeStartX(table.getLegendType() == CalTable.LegendType.SEPARATE ? 1 : 0);
		}
		int lineEndPos;
		if (horizontal) {
			lineEndPos = table.getHeight();
		} else {
			lineEndPos = table.getWidth();
		}

		TimeZone tz = table.getTimeZone();

		// Daylight is tinted; the white of the table stays for the night.
		g2.setColor(new Color(255, 220, 120, 45));

		// The loop runs on this UTC-converted midnight. DateUtils2.nextDay advances it each pass
		// until it reaches endDate.
		long dateMUTC = DateUtils2.convertTime(calendar.getTimeInMillis(), tz, DateUtils2.UTC);

		Calendar localCal = DateUtils2.createCalendar(0l, tz);

		while (dateMUTC < endDate) {

			LocalTime sunrise = SunTimeCalculator.getSunrise(dateMUTC, latitude, longitude, tz);
			LocalTime sunset = SunTimeCalculator.getSunset(dateMUTC, latitude, longitude, tz);

			// Moves to the loop's day in the table's zone, then sets the hour and minute to
			// sunrise. For sunset only the hour and minute change, so both times fall on the same
			// calendar day.
			DateUtils2.clearTime(localCal);
			localCal.setTimeInMillis(DateUtils2.convertTime(dateMUTC, DateUtils2.UTC, tz));
			localCal.set(Calendar.HOUR_OF_DAY, sunrise.getHour());
			localCal.set(Calendar.MINUTE, sunrise.getMinute());
			long sunriseL = localCal.getTimeInMillis();

			localCal.set(Calendar.HOUR_OF_DAY, sunset.getHour());
			localCal.set(Calendar.MINUTE, sunset.getMinute());
			long sunsetL = localCal.getTimeInMillis();

			int sunrisePos = table.dateToPixel(sunriseL);
			int sunsetPos = table.dateToPixel(sunsetL);

			// Only the horizontal layout gets the tint. Its width is the pixel distance from
			// sunrise to sunset.
			if (horizontal) {
				g2.fillRect(sunrisePos, lineStartPos, sunsetPos - sunrisePos, lineEndPos - lineStartPos);
			}

			dateMUTC = DateUtils2.nextDay(dateMUTC);
		}

		g2.translate(-translation.x, -translation.y);
	}

	/**
	 * Walks the visible range in 15-minute steps and draws at most one line per step. Priority
	 * goes year, month, week, day, 4-hour, 2-hour, hour, then 30- and 15-minute, because each
	 * level claims the line only while lineStroke is still null. A clock change overrides the
	 * choice. writeStrings turns labels on, drawLines turns lines on, and dontHourAndMinLines
	 * forces a coarse set of day, week and month lines with adjusted colours.
	 */
	public void paintGrid(Graphics2D g2, boolean writeStrings, boolean drawLines, boolean dontHourAndMinLines) {

		TimeZone timeZone = table.getTimeZone();
		calendar.setTimeZone(table.getTimeZone());

		// Anfangsdatum um 100 Pixel verschieben und Minuten&Sekunden auf 0 setzen
		calendar.setTimeInMillis(table.pixelToDate(-table.getHeaderOffset() - 100));
		// Truncates to the full hour so the 15-minute steps land exactly on :00, :15, :30 and :45.
		// The checks on minute values below depend on this.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		boolean horizontal = this.table.isHorizontal();

		// Gives the walk a 150 px end margin, so labels whose anchor lies just past the edge are
		// still drawn.
		long endDate = table.getEndDate() + (int) (150 * table.getMinutesPerPixel() * 60 * 1000);

		// Stays false when no first-of-month falls in the range. In that case the block after the
		// loop writes the current month at the left.
		boolean anyMonthPainted = false;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		Point translation = new Point();
		if (horizontal) {
			translation.x = table.getHeaderOffset();
		} else {
			translation.y = table.getHeaderOffset();
		}

		g2.translate(translation.x, translation.y);

		/**
		 * Start Und Endpunkt der Leinie damit Sie immer vor dem ersten Kalender aufhört
		 */
		int lineStartPos;
		if (horizontal) {
			lineStartPos = table.getStripeStartY(table.getLegendType() == CalTable.LegendType.SEPARATE ? 1 : 0);
		} else {
			lineStartPos = table.getStripeStartX(table.getLegendType() == CalTable.LegendType.SEPARATE ? 1 : 0);
		}
		int lineEndPos;
		if (horizontal) {
			lineEndPos = table.getHeight();
		} else {
			lineEndPos = table.getWidth();
		}

		table.getPixelsPerMinute();
		double pph = table.getPixelsPerHour();
		double ppd = table.getPixelsPerDay();
		// Week and year widths are derived from the day width. For example, 20 px/day gives ppw
		// 140 and ppy 7300.
		double ppw = ppd * 7.0;
		double ppy = ppd * 365.0;

		boolean paint15MinLine = false;
		boolean paint30MinLine = false;
		Color color15Min = new Color(235, 235, 235);
		Stroke stroke15Min = hairlineStroke;

		// Quarter-hour lines need more than 33 px per hour, about 8 px per quarter. Half-hour
		// lines need more than 29.
		if (pph > 33) {
			paint15MinLine = true;
		}
		if (pph > 29) {
			paint30MinLine = true;
		}

		boolean paintHoursLine = false;
		Color colorHours = new Color(230, 230, 230);
		Stroke strokeHours = TimeGridPanel.thinStroke;
		boolean writeHours = false;
		Font fontHours = CalTable.DATE_FONT;
		Color stringColorHours = new Color(120, 120, 120);

		// Hour labels need more than 31 px per hour. Hour lines alone need more than 12.
		if (pph > 31) {
			paintHoursLine = true;
			writeHours = true;
		} else if (pph > 17) {
			paintHoursLine = true;
		} else if (pph > 12) {
			paintHoursLine = true;
		}

		boolean paintHours2Line = false;
		Color colorHours2 = new Color(235, 235, 235);
		Stroke strokeHours2 = TimeGridPanel.thinStroke;
		Color stringColorHours2 = new Color(120, 120, 120);
		boolean write2Hours = false;
		Font font2Hours = CalTable.DATE_FONT;
		// Two-hour labels need more than 15 px per hour. Lines appear above 4.5, and from 4.5 to
		// 10 they use the quarter-hour stroke.
		if (pph > 15) {
			paintHours2Line = true;
			write2Hours = true;
		} else if (pph > 10) {
			paintHours2Line = true;
		} else if (pph > 4.5) {
			paintHours2Line = true;
			strokeHours2 = stroke15Min;
		}

		boolean paintHours4Line = false;
		Color colorHours4 = new Color(235, 235, 235);
		Stroke strokeHours4 = TimeGridPanel.thinStroke;
		Color stringColorHours4 = new Color(120, 120, 120);
		boolean write4Hours = false;
		Font font4Hours = CalTable.DATE_FONT;

		// Four-hour labels need more than 9 px per hour. Below that, four-hour lines still appear
		// when a day is wider than 35 px.
		if (pph > 9) {
			paintHours4Line = true;
			write4Hours = true;
			colorHours4 = new Color(235, 235, 235);
		} else if (ppd > 35) {
			paintHours4Line = true;
			strokeHours4 = stroke15Min;
			colorHours4 = new Color(235, 235, 235);
		}

		// The detailed view removes all 1-, 2- and 4-hour lines. Otherwise four-hour lines are
		// always on, whatever the zoom. The label flags are not changed here.
		if (table.isDetailedView()) {
			paintHours4Line = false;
			paintHours2Line = false;
			paintHoursLine = false;
		} else {
			paintHours4Line = true;
		}

		boolean paintDayLine = false;
		Color colorDay = new Color(160, 160, 160);
		Stroke strokeDay = TimeGridPanel.thinStroke;
		boolean writeDay = false;
		boolean writeWeekDay = false;
		DateFormat formatDay = CalendarFormats.dayMonthFormat;
		Color stringColorDay = new Color(50, 50, 50);
		Font fontDay = CalTable.LABEL_FONT;
		boolean writeOnlyFirstDayOfWeek = false;

		// The day label shrinks as days narrow. Above 300 px it shows the long weekday, day and
		// month. Above 106 it shows weekday, day and month. From 67 down to 24 it adds a separate
		// weekday line, with day-of-month only below 67. Above 7 and above 4 it labels only the
		// first day of each week. At 4 or less there are no day lines or labels.
		if (ppd > 300) {
			paintDayLine = true;
			writeDay = true;
			writeWeekDay = false;
			formatDay = CalendarFormats.longWeekdayDayMonthFormat;
		} else if (ppd > 106) {
			paintDayLine = true;
			writeDay = true;
			writeWeekDay = false;
			formatDay = CalendarFormats.weekdayDayMonthFormat;
		} else if (ppd > 67) {
			paintDayLine = true;
			writeDay = true;
			writeWeekDay = true;
			formatDay = CalendarFormats.dayMonthFormat;
		} else if (ppd > 43) {
			paintDayLine = true;
			writeDay = true;
			writeWeekDay = true;
			formatDay = CalendarFormats.dayFormat;
		} else if (ppd > 24) {
			paintDayLine = true;
			writeDay = true;
			fontDay = CalTable.DATE_FONT;
			writeWeekDay = true;
			formatDay = CalendarFormats.dayFormat;
		} else if (ppd > 20) {
			paintDayLine = true;
			writeWeekDay = true;
			writeDay = true;
			formatDay = CalendarFormats.dayFormat;
			fontDay = CalTable.DATE_FONT;
			writeOnlyFirstDayOfWeek = false;
		} else if (ppd > 7) {
			writeWeekDay = false;
			writeDay = true;
			paintDayLine = true;
			fontDay = CalTable.DATE_FONT;
			stringColorDay = new Color(100, 100, 100);
			writeOnlyFirstDayOfWeek = true;
		} else if (ppd > 4) {
			writeWeekDay = false;
			writeDay = true;
			paintDayLine = true;
			formatDay = CalendarFormats.dayFormat;
			fontDay = CalTable.DATE_FONT;
			stringColorDay = new Color(100, 100, 100);
			writeOnlyFirstDayOfWeek = true;
		}
		// Sets the zone on the shared format object in CalendarFormats, so the change stays in
		// effect for every other user of that format.
		formatDay.setTimeZone(timeZone);

		boolean paintWeekLine = false;
		Color colorWeek = colorDay;
		Color stringColorWeek = new Color(100, 100, 100);
		Stroke strokeWeek = TimeGridPanel.thickStroke;
		boolean writeWeek = false;
		Font fontWeek = CalTable.DATE_FONT;

		weekNumberFormat.setTimeZone(timeZone);

		// Week lines begin above 12 px per week. In horizontal layout, labels need more than 44,
		// and 21 to 44 gives lines in a pale colour with no label. In vertical layout, pale labels
		// already start above 21.
		if (horizontal) {
			if (ppd > 89) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppd > 67) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppd > 26) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppd > 10) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppw > 44) {
				paintWeekLine = true;
				writeWeek = true;
				stringColorWeek = new Color(190, 190, 190);
			} else if (ppw > 21) {
				paintWeekLine = true;
				writeWeek = false;
				stringColorWeek = new Color(190, 190, 190);
			} else if (ppw > 12) {
				paintWeekLine = true;
			}
		} else {
			if (ppd > 89) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppd > 67) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppd > 26) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppd > 10) {
				paintWeekLine = true;
				writeWeek = true;
			} else if (ppw > 21) {
				paintWeekLine = true;
				writeWeek = true;
				stringColorWeek = new Color(190, 190, 190);
			} else if (ppw > 12) {
				paintWeekLine = true;
			}
		}

		if (!printWeekNumbers) {
			writeWeek = false;
		}

		boolean paintMonthLine = false;
		boolean writeMonth = false;
		Color colorMonth = new Color(53, 102, 162);
		Stroke strokeMonth = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
		Font fontMonth = UiFonts.getLargeFont();
		boolean writeYearOnEveryMonth = false;

		// Month lines and labels need more than 292 px per year. Above 6500 every month label
		// carries its year. For example, 20 px/day gives 7300.
		if (ppy > 6500) {
			paintMonthLine = true;
			writeMonth = true;
			writeYearOnEveryMonth = true;
		} else if (ppy > 1800) {
			paintMonthLine = true;
			writeMonth = true;
		} else if (ppy > 760) {
			paintMonthLine = true;
			writeMonth = true;
		} else if (ppy > 292) {
			paintMonthLine = true;
			writeMonth = true;
		}

		Color colorYear = new Color(133, 104, 202);
		Stroke strokeYear = new BasicStroke(4f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
		Font fontYear = CalTable.LABEL_FONT;

		if (onlySmallFonts) {
			fontYear = CalTable.DATE_FONT;
			fontMonth = CalTable.DATE_FONT;
			fontDay = CalTable.DATE_FONT;
			font4Hours = CalTable.DATE_FONT;
			font2Hours = CalTable.DATE_FONT;
			fontHours = CalTable.DATE_FONT;
			fontWeek = CalTable.DATE_FONT;
		}

		hairlineStroke = TimeGridPanel.thinStroke;

		// Turns off every hour and minute line and forces day, week and month lines. Their colours
		// go through ColorUtils.adjustBrightness with -0.5.
		if (dontHourAndMinLines) {
			paint15MinLine = false;
			paint30MinLine = false;
			paintDayLine = true;
			paintHoursLine = false;
			paintHours2Line = false;
			paintHours4Line = false;
			paintMonthLine = true;
			paintWeekLine = true;
			colorDay = ColorUtils.adjustBrightness(colorDay, -0.5f);
			colorWeek = ColorUtils.adjustBrightness(colorWeek, -0.5f);
			colorMonth = ColorUtils.adjustBrightness(colorMonth, -0.5f);
		}

		while (calendar.getTimeInMillis() < endDate) {

			// pos is in translated coordinates, along the time axis of either orientation.
			int pos = table.dateToPixel(calendar.getTimeInMillis());

			Color lineColor = null;

			Stroke lineStroke = null;
			boolean stringPainted = false;

			// Year starts claim the thickest stroke. Only font and colour are set here; the month
			// block below writes the label for 1 January.
			if (calendar.get(Calendar.DAY_OF_YEAR) == 1 && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
				lineStroke = strokeYear;
				lineColor = colorYear;
				if (writeStrings) {
					g2.setFont(fontYear);
					g2.setColor(colorYear);
				}
			}

			if (calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {

				// On 1 January the year line already holds lineStroke, so the month stroke does
				// not replace it.
				if (lineStroke == null && paintMonthLine) {
					lineStroke = strokeMonth;
					lineColor = colorMonth;
				}
				if (writeStrings && !stringPainted && writeMonth) {
					g2.setColor(colorMonth);

					g2.setFont(fontMonth);
					if (horizontal) {
						String str;
						// January, or every month when writeYearOnEveryMonth is set, shows month
						// and year. The label starts 20 px right of the boundary, one week-font
						// line below the top, leaving room for the week labels.
						if (calendar.get(Calendar.MONTH) == Calendar.JANUARY || writeYearOnEveryMonth) {
							str = CalendarFormats.monthYearFormat.format(calendar.getTime());
						} else {
							str = CalendarFormats.monthFormat.format(calendar.getTime());
						}

						str = str + " →";

						FontMetrics fm = g2.getFontMetrics();
						int xPos = pos + 20;
						g2.drawString(str, xPos, fm.getAscent() + g2.getFontMetrics(fontWeek).getHeight());
						int endPos = xPos + fm.stringWidth(str);

						int visibleStartX = table.getGridOrigin().x;

						anyMonthPainted = true;
						// Above 160 px per week it also writes the previous month, ending 20 px
						// left of the boundary. The calendar steps back one day to read that month
						// and then forward again; without the step forward the walk would lose its
						// place.
						if (ppw > 160) {
							// Vormonat
							calendar.add(Calendar.DATE, -1);

							if (calendar.get(Calendar.MONTH) == Calendar.JANUARY || writeYearOnEveryMonth) {
								str = CalendarFormats.monthYearFormat.format(calendar.getTime());
							} else {
								str = CalendarFormats.monthFormat.format(calendar.getTime());
							}

							str = "← " + str;
							fm = g2.getFontMetrics();
							g2.drawString(str, pos - fm.stringWidth(str) - 20, fm.getAscent() + g2.getFontMetrics(fontWeek).getHeight());
							calendar.add(Calendar.DATE, 1);
						}

					} else {
						// Vertical layout writes month and year at x = 2, with the baseline on the
						// boundary.
						String str = CalendarFormats.monthYearFormat.format(calendar.getTime());
						g2.drawString(str, 2, pos);
						anyMonthPainted = true;
					}
				}

			}

			// The start of a week follows the calendar's first day of week, which a
			// GregorianCalendar takes from the default locale.
			if (calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek() && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {

				if (lineStroke == null && paintWeekLine) {
					lineStroke = strokeWeek;
					lineColor = colorWeek;
				}

				if (writeStrings) {
					if (writeWeek && !stringPainted) {
						g2.setColor(stringColorWeek);
						g2.setFont(fontWeek);
						String str = Messages.formatPlain("_XKalenderwocheKurz", weekNumberFormat.format(calendar.getTime()));
						FontMetrics fm = g2.getFontMetrics();

						if (horizontal) {
							int stringPos = pos;
							// Below 470 px per week the label is shifted half a week right, so it
							// starts mid-week (70 px for a 140 px week). Wider weeks keep it at
							// the boundary with an arrow. The int += double assignment drops the
							// fraction.
							if (ppw < 470) {
								stringPos += ppw / 2.0;
							} else {
								str = str + " →";
							}
							g2.drawString(str, stringPos, fm.getAscent());
						} else {
							// Vertical layout centres the label on the boundary line. It sits at x
							// = 0 when day labels are written, otherwise right-aligned in the
							// legend.
							int stringPos = (pos - fm.getHeight() / 2 + fm.getAscent());
							if (ppw < 470) {
								stringPos += ppw / 2.0;
							}
							g2.drawString(str, writeDay ? 0 : legendSize - fm.stringWidth(str) - textMargin, stringPos);
						}
					}

				}
			}

			if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {

				if ((lineStroke == null && paintDayLine)) {
					lineStroke = strokeDay;
					lineColor = colorDay;
				}

				g2.setColor(colorDay);

				if (writeStrings && (writeDay || writeWeekDay) && !stringPainted) {
					if (!writeOnlyFirstDayOfWeek || calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek()) {
						g2.setFont(fontDay);
						String weekday = CalendarFormats.weekdayFormat.format(calendar.getTime());
						FontMetrics fm = g2.getFontMetrics();

						g2.setColor(stringColorDay);
						if (!horizontal) {
							// Marks the step as labelled so the hour blocks below skip their
							// midnight label.
							stringPainted = true;
							String dayMonth = formatDay.format(calendar.getTime());
							// With both flags set, the weekday sits on the first line and the date
							// on the next, one line height lower minus the descent.
							if (writeWeekDay && writeDay) {
								g2.drawString(weekday, legendSize - fm.stringWidth(weekday) - textMargin, pos + fm.getAscent());
								g2.drawString(dayMonth, legendSize - fm.stringWidth(dayMonth) - textMargin, pos + fm.getAscent() + fm.getHeight() - fm.getDescent());
							} else if (writeDay) {
								g2.drawString(dayMonth, legendSize - fm.stringWidth(dayMonth) - textMargin, pos + fm.getAscent());
							}
						}
					}
				}
			}

			if (horizontal && calendar.get(Calendar.HOUR_OF_DAY) == 12 && calendar.get(Calendar.MINUTE) == 0) {
				// Wochentag mittig zum aktuellen Tag eintragen
				g2.setColor(colorDay);
				if (writeStrings && (writeDay || writeWeekDay) && !stringPainted) {
					if (!writeOnlyFirstDayOfWeek || calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek()) {
						g2.setFont(fontDay);
						String weekday = CalendarFormats.weekdayFormat.format(calendar.getTime());
						FontMetrics fm = g2.getFontMetrics();

						g2.setColor(stringColorDay);

						// Today's label turns blue. The check uses the calendar's zone and the
						// current system time.
						if (DateUtils2.isSameDay(System.currentTimeMillis(), calendar.getTimeInMillis(), calendar.getTimeZone())) {
							g2.setColor(Color.blue);
						}
						String dayMonth = formatDay.format(calendar.getTime());

						// When four-hour labels are on, the day label moves up by their font
						// height so the two rows do not overlap.
						int yPos = (legendSize - fm.getDescent() - textMargin);
						if (write4Hours) {
							yPos -= g2.getFontMetrics(font4Hours).getHeight();
						}
						if (writeWeekDay && writeDay) {
							g2.drawString(weekday, pos - fm.stringWidth(weekday) / 2, yPos - g2.getFontMetrics(fontDay).getHeight());
							g2.drawString(dayMonth, pos - fm.stringWidth(dayMonth) / 2, yPos);
						} else if (writeDay) {
							g2.drawString(dayMonth, pos - fm.stringWidth(dayMonth) / 2, yPos);
						}
					}
				}
			}

			// Only one hour level matches each full hour. Multiples of 4 (0, 4 … 20) come first,
			// then the other even hours, then the odd hours.
			int hourofDay = calendar.get(Calendar.HOUR_OF_DAY);
			if (hourofDay % 4 == 0 && hourofDay >= 0 && hourofDay <= 24 && calendar.get(Calendar.MINUTE) == 0) {

				if (lineStroke == null && paintHours4Line) {
					lineStroke = strokeHours4;
					lineColor = colorHours4;
				}

				if (writeStrings && write4Hours && !stringPainted) {
					stringPainted = true;
					g2.setFont(font4Hours);
					g2.setColor(stringColorHours4);
					FontMetrics fm = g2.getFontMetrics();

					if (horizontal) {
						// Horizontal labels use the short hour format centred on the line.
						// Vertical labels use the long format, right-aligned and centred on the
						// line's height.
						String str = CalendarFormats.shortHourFormat.format(calendar.getTime());
						g2.drawString(str, pos - fm.stringWidth(str) / 2, legendSize - fm.getDescent() - textMargin);
					} else {
						String str = CalendarFormats.longHourFormat.format(calendar.getTime());
						g2.drawString(str, legendSize - fm.stringWidth(str) - textMargin, pos - fm.getHeight() / 2 + fm.getAscent());
					}
				}
			} else if (calendar.get(Calendar.HOUR_OF_DAY) % 2 == 0 && calendar.get(Calendar.MINUTE) == 0) {

				if (lineStroke == null && paintHours2Line) {
					lineStroke = strokeHours2;
					lineColor = colorHours2;
				}

				if (writeStrings && write2Hours && !stringPainted) {
					stringPainted = true;
					g2.setFont(font2Hours);
					g2.setColor(stringColorHours2);
					FontMetrics fm = g2.getFontMetrics();

					if (horizontal) {
						String str = CalendarFormats.shortHourFormat.format(calendar.getTime());
						g2.drawString(str, pos - fm.stringWidth(str) / 2, legendSize - fm.getDescent() - textMargin);
					} else {
						String str = CalendarFormats.longHourFormat.format(calendar.getTime());
						g2.drawString(str, legendSize - fm.stringWidth(str) - textMargin, pos - fm.getHeight() / 2 + fm.getAscent());
					}
				}
			} else if (calendar.get(Calendar.MINUTE) == 0) {

				// Ganze Stunde

				if (lineStroke == null && paintHoursLine) {
					lineStroke = strokeHours;
					lineColor = colorHours;
				}

				if (writeStrings && writeHours && !stringPainted) {
					stringPainted = true;
					g2.setFont(fontHours);
					g2.setColor(stringColorHours);
					FontMetrics fm = g2.getFontMetrics();

					if (horizontal) {
						String str = CalendarFormats.shortHourFormat.format(calendar.getTime());
						g2.drawString(str, pos - fm.stringWidth(str) / 2, legendSize - fm.getDescent() - textMargin);
					} else {
						String str = CalendarFormats.longHourFormat.format(calendar.getTime());
						g2.drawString(str, legendSize - fm.stringWidth(str) - textMargin, pos - fm.getHeight() / 2 + fm.getAscent());
					}
				}
			}

			// Zeitumstellungen
			if (pph > 12 && calendar.get(Calendar.MINUTE) == 0) {
				// Finds clock changes by stepping back one hour and comparing hour fields. At a
				// spring change, the step at 3:00 goes back to 1:00, and 3 - 1 = 2 does not equal
				// 1. Midnight is excluded because its previous hour is 23, not -1. A match
				// overrides any line with a 2 px orange line.
				int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				calendar.add(Calendar.HOUR_OF_DAY, -1);
				int lastHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				calendar.add(Calendar.HOUR_OF_DAY, 1);

				if (hourOfDay != 0 && hourOfDay - 1 != lastHourOfDay) {
					// Zeitumstellung
					lineColor = Color.orange;
					lineStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

					g2.setFont(CalTable.DATE_FONT);;
					g2.setColor(Color.orange);
					FontMetrics fm = g2.getFontMetrics();
					String str = Messages.get("Zeitumstellung");
					if (horizontal) {
						g2.drawString(str, pos - fm.stringWidth(str) / 2, legendSize - fm.getDescent() - textMargin);
					} else {
						g2.drawString(str, table.getStripeStartX(1), pos - fm.getHeight() + fm.getAscent());
					}

				}
			}

			// Full hours also pass this check, since 0 % 30 == 0. An hour with no higher line
			// still gets the half-hour style.
			if (calendar.get(Calendar.MINUTE) % 30 == 0) {
				// Halbe Stunde
				if (lineStroke == null && paint30MinLine) {
					lineStroke = stroke15Min;
					lineColor = color15Min;
				}
			} else if (calendar.get(Calendar.MINUTE) % 15 == 0) {
				// Viertel Stunde
				if (lineStroke == null && paint15MinLine) {
					lineStroke = stroke15Min;
					lineColor = color15Min;
				}
			}

			if (drawLines && lineStroke != null) {
				g2.setStroke(lineStroke);
				g2.setColor(lineColor);
				if (horizontal) {
					g2.drawLine(pos, lineStartPos, pos, lineEndPos);
				} else {
					g2.drawLine(lineStartPos, pos, lineEndPos, pos);
				}
			}

			// Each step adds 15 minutes, so every quarter-hour in the range is visited once.
			calendar.add(Calendar.MINUTE, 15);
		}

		// When no first-of-month fell in range, the month and year of the view's centre time are
		// written 20 px from the left.
		if (horizontal && !anyMonthPainted && writeStrings) {
			// In aktuellem Monat eintragen
			long midTime = table.getCenterTime();
			calendar.setTimeInMillis(midTime);
			g2.setFont(fontMonth);
			g2.setColor(colorMonth);
			String str = CalendarFormats.monthYearFormat.format(calendar.getTime());
			FontMetrics fm = g2.getFontMetrics();
			g2.drawString(str, 20, g2.getFontMetrics(fontWeek).getHeight() + fm.getAscent());
		}

		g2.translate(-translation.x, -translation.y);

	}

}
