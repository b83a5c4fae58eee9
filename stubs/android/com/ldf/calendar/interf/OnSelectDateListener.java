/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * told when the user taps a day.
 */
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {
    /** A day was tapped and is now the selected date. */
    void onSelectDate(CalendarDate date);

    /** A day of the previous (-1) or next (1) month was tapped on a month page. */
    void onSelectOtherMonth(int offset);
}
