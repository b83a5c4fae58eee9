/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * a plain year/month/day value (month 1-12) with the date arithmetic the booking calendar uses.
 */
package com.ldf.calendar.model;

import java.io.Serializable;

public class CalendarDate implements Serializable {
    private int year;
    private int month;
    private int day;

    /** Today. */
    public CalendarDate() {
        this(java.util.Calendar.getInstance());
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    private CalendarDate(java.util.Calendar c) {
        this(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** A java.util.Calendar on this date (lenient, so out-of-range parts roll over). */
    public java.util.Calendar toCalendar() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, day - 1);
        return c;
    }

    /** The date {@code offset} weeks away. */
    public CalendarDate modifyWeek(int offset) {
        return modifyDay(offset * 7);
    }

    public CalendarDate modifyDay(int offset) {
        java.util.Calendar c = toCalendar();
        c.add(java.util.Calendar.DAY_OF_MONTH, offset);
        return new CalendarDate(c);
    }

    /** The same day {@code offset} months away, clamped to that month's length. */
    public CalendarDate modifyMonth(int offset) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.MONTH, offset);
        int max = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        c.set(java.util.Calendar.DAY_OF_MONTH, Math.max(1, Math.min(day, max)));
        return new CalendarDate(c);
    }

    /** Day of week, 0 = Sunday. */
    public int getWeekday() {
        return toCalendar().get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public boolean isSameMonth(CalendarDate other) {
        return other != null && year == other.year && month == other.month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate)) return false;
        CalendarDate d = (CalendarDate) o;
        return year == d.year && month == d.month && day == d.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
