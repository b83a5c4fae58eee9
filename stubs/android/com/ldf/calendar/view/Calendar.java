/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * one page of the calendar. A month page shows 6 weeks (Sunday first) around its seed date's
 * month, a week page the week holding its seed date. Each cell is drawn by the page's day
 * renderer; a tap on a cell goes to the adapter, which selects the day.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;

public class Calendar extends View {
    private final CalendarViewAdapter adapter;
    private final IDayRenderer renderer;
    private CalendarDate seedDate = new CalendarDate();
    private CalendarAttr.CalendayType calendarType = CalendarAttr.CalendayType.MONTH;
    private int position;
    private float downX, downY;
    private final int touchSlop;

    public Calendar(Context context, CalendarViewAdapter adapter, IDayRenderer renderer) {
        super(context);
        this.adapter = adapter;
        this.renderer = renderer;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }

    public int getPosition() {
        return position;
    }

    /** Shows the month (or week) of {@code seed} as the page for pager position {@code position}. */
    public void showDate(CalendarDate seed, CalendarAttr.CalendayType type, int position) {
        this.seedDate = seed;
        this.calendarType = type;
        this.position = position;
        invalidate();
    }

    public int getRows() {
        return calendarType == CalendarAttr.CalendayType.WEEK ? 1 : 6;
    }

    /** The date in the top-left cell. */
    public CalendarDate getFirstCellDate() {
        if (calendarType == CalendarAttr.CalendayType.WEEK) {
            return seedDate.modifyDay(-seedDate.getWeekday());
        }
        CalendarDate first = new CalendarDate(seedDate.getYear(), seedDate.getMonth(), 1);
        return first.modifyDay(-first.getWeekday());
    }

    /** The row holding {@code date} on this page, or -1. */
    public int rowOf(CalendarDate date) {
        CalendarDate d = getFirstCellDate();
        for (int i = 0; i < getRows() * 7; i++) {
            if (d.modifyDay(i).equals(date)) {
                return i / 7;
            }
        }
        return -1;
    }

    private int cellWidth() {
        return getWidth() / 7;
    }

    private int cellHeight() {
        if (getParent() instanceof MonthPager && ((MonthPager) getParent()).getCellHeight() > 0) {
            return ((MonthPager) getParent()).getCellHeight();
        }
        return getHeight() / getRows();
    }

    private Day dayAt(int index, int cellWidth, int cellHeight) {
        CalendarDate date = getFirstCellDate().modifyDay(index);
        State state;
        if (date.equals(adapter.getSelectedDate())) {
            state = State.SELECT;
        } else if (date.isSameMonth(seedDate)) {
            state = State.CURRENT_MONTH;
        } else if (date.getYear() * 12 + date.getMonth() < seedDate.getYear() * 12 + seedDate.getMonth()) {
            state = State.PAST_MONTH;
        } else {
            state = State.NEXT_MONTH;
        }
        return new Day(state, date, index / 7, index % 7, cellWidth, cellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = cellWidth(), h = cellHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        for (int i = 0; i < getRows() * 7; i++) {
            renderer.drawDay(canvas, dayAt(i, w, h));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int w = cellWidth(), h = cellHeight();
                if (w > 0 && h > 0 && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    int col = (int) (event.getX() / w);
                    int row = (int) (event.getY() / h);
                    if (col >= 0 && col < 7 && row >= 0 && row < getRows()) {
                        performClick();
                        adapter.onDayTapped(dayAt(row * 7 + col, w, h));
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
