/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * the pager adapter of MonthPager. Three Calendar pages are reused for every pager position
 * (position % 3). The page at {@code basePosition} shows {@code baseDate}; every other position is
 * that many months (month mode) or weeks (week mode) away. The selected day follows the page
 * shown (same day in the new month or week), a tap selects the tapped day, and
 * notifyDataChanged(date) selects date and shows it on the current page.
 */
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.Day;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;

public class CalendarViewAdapter extends PagerAdapter {
    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private final OnSelectDateListener onSelectDateListener;
    private CalendarAttr.CalendayType calendarType;
    private CalendarDate baseDate = new CalendarDate();
    private int basePosition = MonthPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthPager.CURRENT_DAY_INDEX;
    private CalendarDate selectedDate = baseDate;

    public CalendarViewAdapter(Context context, OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendayType calendarType, IDayRenderer dayView) {
        this.onSelectDateListener = onSelectDateListener;
        this.calendarType = calendarType;
        calendars.add(new Calendar(context, this, dayView));
        calendars.add(new Calendar(context, this, dayView.copy()));
        calendars.add(new Calendar(context, this, dayView.copy()));
        refreshPages();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = calendars.get(position % calendars.size());
        calendar.showDate(seedFor(position), calendarType, position);
        if (calendar.getParent() != container) {
            if (calendar.getParent() != null) {
                ((ViewGroup) calendar.getParent()).removeView(calendar);
            }
            container.addView(calendar);
        }
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Calendar calendar = (Calendar) object;
        // The view may already serve another position (it is reused), then it stays.
        if (calendar.getPosition() == position) {
            container.removeView(calendar);
        }
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    public CalendarAttr.CalendayType getCalendarType() {
        return calendarType;
    }

    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    /** Row of the selected day on the current month page (0 when not on it). */
    public int getRowIndex() {
        int row = currentCalendar().rowOf(selectedDate);
        return Math.max(row, 0);
    }

    /** Shows {@code date} on the current page and marks it selected. */
    public void notifyDataChanged(CalendarDate date) {
        baseDate = date;
        basePosition = currentPosition;
        selectedDate = date;
        refreshPages();
    }

    public void switchToMonth() {
        if (calendarType != CalendarAttr.CalendayType.MONTH) {
            calendarType = CalendarAttr.CalendayType.MONTH;
            notifyDataChanged(selectedDate);
        }
    }

    /** Folds to week pages, starting with week row {@code rowIndex} of the current month page. */
    public void switchToWeek(int rowIndex) {
        if (calendarType != CalendarAttr.CalendayType.WEEK) {
            CalendarDate rowStart = currentCalendar().getFirstCellDate().modifyDay(rowIndex * 7);
            CalendarDate date = currentCalendar().rowOf(selectedDate) == rowIndex ? selectedDate : rowStart;
            calendarType = CalendarAttr.CalendayType.WEEK;
            notifyDataChanged(date);
        }
    }

    /** MonthPager tells the adapter which position is now shown. */
    public void onPageShown(int position) {
        currentPosition = position;
        selectedDate = seedFor(position);
        refreshPages();
    }

    /** A day cell was tapped: select it and tell the listener (a day of another month pages there). */
    public void onDayTapped(Day day) {
        int offset = 0;
        if (calendarType == CalendarAttr.CalendayType.MONTH) {
            if (day.getState() == State.PAST_MONTH) {
                offset = -1;
            } else if (day.getState() == State.NEXT_MONTH) {
                offset = 1;
            }
        }
        selectedDate = day.getDate();
        baseDate = day.getDate();
        basePosition = currentPosition + offset;
        refreshPages();
        if (onSelectDateListener != null) {
            onSelectDateListener.onSelectDate(day.getDate());
            if (offset != 0) {
                onSelectDateListener.onSelectOtherMonth(offset);
            }
        }
    }

    private Calendar currentCalendar() {
        return calendars.get(currentPosition % calendars.size());
    }

    private CalendarDate seedFor(int position) {
        int offset = position - basePosition;
        return calendarType == CalendarAttr.CalendayType.WEEK ? baseDate.modifyWeek(offset) : baseDate.modifyMonth(offset);
    }

    private void refreshPages() {
        for (int k = -1; k <= 1; k++) {
            int position = currentPosition + k;
            calendars.get(position % calendars.size()).showDate(seedFor(position), calendarType, position);
        }
    }
}
