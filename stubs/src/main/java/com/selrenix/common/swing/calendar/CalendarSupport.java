// Stand-in for the maker's library (not available): the 002 name of the xtable library's RowListener,
// which the 002 calendar panel implements.
package com.selrenix.common.swing.calendar;

import com.selrenix.xtable.xtable.model.RowListener;

public interface CalendarSupport extends RowListener {
}
