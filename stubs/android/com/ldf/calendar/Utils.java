/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * folds or unfolds the calendar above the list. The MonthPager in {@code parent} takes height
 * {@code y} (full month height, or one row for week view); the list below it follows through
 * RecyclerViewBehavior and is scrolled back to its top.
 */
package com.ldf.calendar;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;

import com.ldf.calendar.view.MonthPager;

public class Utils {

    /** {@code duration} is accepted for the caller's sake; the new height applies at once. */
    public static void scrollTo(CoordinatorLayout parent, RecyclerView child, int y, int duration) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof MonthPager) {
                ((MonthPager) parent.getChildAt(i)).setShownHeight(y);
            }
        }
        child.scrollToPosition(0);
    }
}
