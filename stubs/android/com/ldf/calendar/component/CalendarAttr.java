/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * the calendar's display mode.
 */
package com.ldf.calendar.component;

public class CalendarAttr {
    /** MONTH shows a whole month per page, WEEK one week per page. */
    public enum CalendayType {
        WEEK, MONTH
    }
}
