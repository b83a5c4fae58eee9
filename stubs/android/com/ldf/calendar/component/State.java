/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * how a day cell relates to the page it is drawn on.
 */
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
