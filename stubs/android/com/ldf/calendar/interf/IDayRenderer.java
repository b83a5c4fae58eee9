/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * draws one day cell of a calendar page.
 */
package com.ldf.calendar.interf;

import android.graphics.Canvas;

import com.ldf.calendar.view.Day;

public interface IDayRenderer {
    /** Brings the cell's content up to date with the day being drawn. */
    void refreshContent();

    /** Draws {@code day} into its cell on the page's canvas. */
    void drawDay(Canvas canvas, Day day);

    /** A fresh renderer of the same kind, one per page. */
    IDayRenderer copy();
}
