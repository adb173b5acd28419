/*
 * Wraps one calendar event, or an event still being created when the entry is null, and splits its
 * span into bubbles, one for each row of the month grid that it covers. Most CalendarEvent getters
 * pass through to the entry and return neutral defaults when there is no entry. During a drag, the
 * resize mode, edit start and end, the all-day flag and the target calendar hold the pending
 * values. rebuildBubbles reads those values instead of the entry's times and copies them onto each
 * bubble, so callers must rebuild after changing the edit state.
 */
package com.selrenix.rest.gui.calendar.interaction;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.ResizeMode;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.DateUtils2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class BubbleCollection implements CalendarEvent {

    /**
     * Null while a new event is being created by dragging. Many getters then fall back to the edit
     * fields or to defaults.
     */
    private CalendarEvent entry;
    /**
     * Cleared and refilled by every rebuildBubbles call, in row order from the first shown row
     * onward.
     */
    public List<EventBubble> bubbles = new ArrayList<>();
    /**
     * Target calendar during an edit. When there is no entry, getBackground reads its color, so it
     * must be set before a bubble without an entry is painted.
     */
    CalendarSource calendar = null;
    /**
     * Pending start while resizing or creating, with 0 meaning unset. Callers store all-day values
     * in MUTC and timed values in the view's time zone.
     */
    long editStart = 0;
    long editEnd = 0;
    /**
     * All-day flag for the pending edit. It is separate from the entry's own isEntireDay.
     */
    boolean entireDayDuringEdit = false;
    private ResizeMode resizeMode = ResizeMode.NONE;
    private CalendarMonthView monthView;
    private boolean creating = false;
    private boolean resizing = false;
    private boolean dropping = false;

    @Override
    public boolean isEntireDay() {
        return entry == null ? false : entry.isEntireDay();
    }

    @Override
    public boolean isRecurring() {
        return entry == null ? false : entry.isRecurring();
    }

    @Override
    public Set<Contact> getContacts() {
        return entry == null ? new HashSet<>(0) : entry.getContacts();
    }

    @Override
    public String getTitle() {
        return entry == null ? "" : entry.getTitle();
    }

    @Override
    public String getDescription() {
        return entry == null ? "" : entry.getDescription();
    }

    public String getLocation() {
        return entry == null ? "" : entry.getLocation2();
    }

    @Override
    public String getLabel() {
        return entry == null ? "" : entry.getLabel();
    }

    @Override
    public CalendarSource getCalendar() {
        return entry == null ? null : entry.getCalendar();
    }

    @Override
    public Color getBackground() {
        // There is no null check on calendar here, so a collection without an entry needs
        // setCalendar first.
        return entry == null ? calendar.getColor() : entry.getBackground();
    }

    @Override
    public Color getForeground() {
        return entry == null ? null : entry.getForeground();
    }

    @Override
    public String getDisplayTitle() {
        return entry == null ? "" : entry.getDisplayTitle();
    }

    @Override
    public Set<Contact> getAttendees() {
        // Attendees and contacts are the same set here.
        return getContacts();
    }

    @Override
    public boolean isOpaque() {
        return entry == null ? false : entry.isOpaque();
    }

    @Override
    public boolean isEditable() {
        return entry == null ? false : entry.isEditable();
    }

    @Override
    public boolean isDraggable() {
        // A bubble that has no entry yet is always draggable.
        return entry == null ? true : entry.isDraggable();
    }

    @Override
    public Color getCustomColor() {
        return entry == null ? null : entry.getCustomColor();
    }

    public BubbleCollection(CalendarEvent entry, CalendarMonthView moView) {
        this.entry = entry;
        monthView = moView;
        // Bubbles depend on the view's shown range and time zone, so the view must already report
        // them when this runs.
        rebuildBubbles();
    }

    public void rebuildBubbles() {
        bubbles.clear();
        // With no entry and no edit in progress there is nothing to draw. This guard also ensures
        // that the getStartIn and getEndIn branch below only runs with a non-null entry.
        if (getResizeMode() == ResizeMode.NONE && entry == null) {
            return;
        }

        Calendar cal = Calendar.getInstance(monthView.getTimeZone());
        cal.setTimeInMillis(monthView.getFirstShownMillis());
        long midnightOfFirstDate = monthView.getFirstShownMillis();
        long midnightAfterLastDate = monthView.getLastShownMillis();

        long startOfEvent = 0L;
        long endOfEvent = 0L;
        if (getResizeMode() != ResizeMode.NONE) {
            if (isEntireDayDuringEdit()) {
                // All-day edit times are kept in MUTC and converted here so that they line up with
                // the view's local day boundaries.
                startOfEvent = DateUtils2.convertTimeZone(getEditStart(), DateUtils2.MUTC, monthView.getTimeZone());
                endOfEvent = DateUtils2.convertTimeZone(getEditEnd(), DateUtils2.MUTC, monthView.getTimeZone());
            } else {
                startOfEvent = getEditStart();
                endOfEvent = getEditEnd();
            }
        } else {
            startOfEvent = getStartIn(monthView.getTimeZone());
            endOfEvent = getEndIn(monthView.getTimeZone());
        }

        // The scan starts at midnight of the event's first day. That can be before the shown
        // range, in which case the range check below skips days until the grid starts.
        cal.setTimeInMillis(startOfEvent);
        DateUtils2.truncateToDay(cal);
        long lastStartOfBubble = startOfEvent;
        // Clamp so that a bubble for an event that began before the view starts at the first shown
        // midnight.
        if (lastStartOfBubble < midnightOfFirstDate) {
            lastStartOfBubble = midnightOfFirstDate;
        }

        while (cal.getTimeInMillis() < midnightAfterLastDate) {
            // A bubble is emitted only on the day in the last column (6), so each bubble spans
            // from lastStartOfBubble to the end of that row. For example, an event running past
            // that day's midnight gets one bubble ending at that midnight and continues on the
            // next row.
            if (monthView.getColumnForWeekday(cal.get(Calendar.DAY_OF_WEEK)) == 6 && cal.getTimeInMillis() >= midnightOfFirstDate && cal.getTimeInMillis() <= midnightAfterLastDate) {
                // Step forward and back to get the next midnight while leaving cal on the current
                // day for the loop's own increment.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                long endOfThisDay = cal.getTimeInMillis();
                cal.add(Calendar.DAY_OF_MONTH, -1);
                boolean bubbleWillContinue = endOfEvent > endOfThisDay;
                // The starts-earlier flag is true when this bubble does not begin at the event's
                // real start. The ends-later flag is true when the event runs past the end of this
                // row.
                EventBubble bubble = new EventBubble(entry, startOfEvent < lastStartOfBubble, endOfEvent > endOfThisDay, monthView.getTimeZone());
                // Each bubble receives the full edit state so it can paint the pending change
                // rather than the stored times.
                bubble.setCalendarDuringEdit(calendar);
                bubble.setCreating(creating);
                bubble.setDropping(dropping);
                bubble.setResizing(resizing);
                bubble.setStartTimeDuringEdit(editStart);
                bubble.setEndTimeDuringEdit(editEnd);
                bubble.setEntireDayDuringEdit(entireDayDuringEdit);
                bubble.setStartOverride(lastStartOfBubble);
                if (bubbleWillContinue) {
                    bubble.setEndOverride(endOfThisDay);
                } else {
                    bubble.setEndOverride(endOfEvent);
                }

                bubbles.add(bubble);
                // Once a row contains the event's end, no further rows need bubbles.
                if (!bubbleWillContinue) {
                    break;
                } else {
                    // The next row's bubble begins at the midnight that ends this row.
                    lastStartOfBubble = endOfThisDay;
                }
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Returns the entry this bubble set is based on. Can be null if the bubble collection represents a bubble currently being created.
     */
    public CalendarEvent getEntry() {
        return entry;
    }

    @Override
    public long getStart() {
        // With no entry, the pending edit start stands in for the event start.
        return entry == null ? editStart : entry.getStart();
    }

    @Override
    public long getEnd() {
        return entry == null ? editEnd : entry.getEnd();
    }

    @Override
    public long getEndIn(TimeZone timeZone) {
        // Dereferences entry directly, so this must not be called on a collection that has no
        // entry.
        return entry.getEndIn(timeZone);
    }

    @Override
    public long getStartIn(TimeZone timeZone) {
        return entry.getStartIn(timeZone);
    }

    public ResizeMode getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(ResizeMode resizeMode) {
        this.resizeMode = resizeMode;
    }

    public long getEditEnd() {
        return editEnd;
    }

    public long getEditStart() {
        return editStart;
    }

    public boolean isEntireDayDuringEdit() {
        return entireDayDuringEdit;
    }

    /**
     * Changes only the edit-time flag. isEntireDay keeps reporting the entry's own value.
     */
    public void setEntireDay(boolean entireDay) {
        this.entireDayDuringEdit = entireDay;
    }

    public void setEditStart(long time) {
        // The check applies only to non-zero times and only when the entry reports all-day. A
        // collection without an entry is never checked, because isEntireDay is then false.
        if (time != 0 && isEntireDay()) {
            Calendar earlier = DateUtils2.toCalendar(time, DateUtils2.MUTC);
            if (!DateUtils2.isMutc(earlier)) {
                throw new IllegalArgumentException("Time to set must be MUTC");
            }
        }
        editStart = time;
    }

    /**
     * Same MUTC rule as setEditStart, applied to the end time.
     */
    public void setEditEnd(long time) {
        if (time != 0 && isEntireDay()) {
            Calendar earlier = DateUtils2.toCalendar(time, DateUtils2.MUTC);
            if (!DateUtils2.isMutc(earlier)) {
                throw new IllegalArgumentException("Time to set must be MUTC");
            }
        }
        editEnd = time;
    }

    public boolean isCreating() {
        return creating;
    }

    public void setCalendar(CalendarSource targetCalendar) {
        calendar = targetCalendar;
    }

    public CalendarSource getCalendarDuringEdit() {
        return calendar;
    }

    public void setCreating(boolean creating) {
        this.creating = creating;
    }

    public boolean isResizing() {
        return resizing;
    }

    public void setResizing(boolean resizing) {
        this.resizing = resizing;

    }
    public boolean isDropping() {
        return dropping;
    }

    public void setDropping(boolean dropping) {
        this.dropping = dropping;

    }

    @Override
    public boolean isCancelled() {
        return entry == null ? false : entry.isCancelled();
    }

    @Override
    public boolean isPrivate() {
        return entry == null ? false : entry.isPrivate();
    }
}
