/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * one day cell of a calendar page (its date, its state and where it sits on the page).
 */
package com.ldf.calendar.view;

import com.ldf.calendar.component.State;
import com.ldf.calendar.model.CalendarDate;

public class Day {
    private final State state;
    private final CalendarDate date;
    private final int posRow;
    private final int posCol;
    private final int cellWidth;
    private final int cellHeight;

    public Day(State state, CalendarDate date, int posRow, int posCol, int cellWidth, int cellHeight) {
        this.state = state;
        this.date = date;
        this.posRow = posRow;
        this.posCol = posCol;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public State getState() {
        return state;
    }

    public CalendarDate getDate() {
        return date;
    }

    public int getPosRow() {
        return posRow;
    }

    public int getPosCol() {
        return posCol;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }
}
