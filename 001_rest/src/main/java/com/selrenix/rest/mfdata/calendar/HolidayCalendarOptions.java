/*
 * Holds the parameters handed to EventFetcher for holiday lookups: a region value, a year range
 * that HolidayCalendar sets to a single year per fetch, and a set of free-day integers.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.HashSet;
import java.util.Set;

public class HolidayCalendarOptions extends AutoSeriFuzData {
    public HolidayCalCountry bundesLand = HC_DE.Berlin;
    public int start;
    public int end;
    public Set<Integer> freeDays = new HashSet<Integer>();
    
    public HolidayCalendarOptions() {
    }

    public HolidayCalendarOptions(HolidayCalCountry bundesLand, int startYear, int endYear) {
        this.bundesLand = bundesLand;
        this.start = startYear;
        this.end = endYear;
    }
    
    /**
     * Adds each value to the set, so duplicates collapse, and returns this for chaining. A null
     * element throws NullPointerException on unboxing.
     */
    public HolidayCalendarOptions addFreeDays(Integer... freeDayInMinutesSinceMidnight) {
        for (int freeDay : freeDayInMinutesSinceMidnight) {
            freeDays.add(freeDay);
        }
        return this;
    }
    
}
