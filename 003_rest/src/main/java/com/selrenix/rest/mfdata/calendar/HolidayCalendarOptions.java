/*
 * Parameters for generating holidays: a region, a year range and a set of integer days, with
 * Berlin as the default region.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.HashSet;
import java.util.Set;

public class HolidayCalendarOptions extends AutoSeriFuzData {

    public LabeledValue bundesLand = HC_DE.Berlin;
    public int start, end;
    public Set<Integer> freeDays = new HashSet<Integer>();

    public HolidayCalendarOptions() {
    }

    public HolidayCalendarOptions( LabeledValue argLand, int argStart, int argEnd ) {
        bundesLand = argLand;
        start = argStart;
        end = argEnd;
    }

    /**
     * Chains by returning this; duplicate days collapse in the set, and a null element fails on
     * unboxing.
     */
    public HolidayCalendarOptions addFreeDays( Integer... days ) {
        for ( int i : days ) {
            freeDays.add( i );
        }
        return ( this );
    }
}
