/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * the ViewPager of calendar pages. Its height is the month height set by setViewheight (6 rows)
 * until Utils.scrollTo folds it to another height (one row in week mode).
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.ldf.calendar.component.CalendarViewAdapter;

public class MonthPager extends ViewPager {
    /** The pager position the calendar starts on (far from 0 so it can page back). */
    public static int CURRENT_DAY_INDEX = 1000;

    private int viewHeight;
    private int shownHeight;

    /** Same callbacks as ViewPager's listener. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public MonthPager(Context context) {
        this(context, null);
    }

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added first, so the adapter knows the new page before any listener of the screen runs.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getAdapter() instanceof CalendarViewAdapter) {
                    ((CalendarViewAdapter) getAdapter()).onPageShown(position);
                }
            }
        });
    }

    public void setViewheight(int viewHeight) {
        this.viewHeight = viewHeight;
        this.shownHeight = viewHeight;
        requestLayout();
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getCellHeight() {
        return viewHeight / 6;
    }

    public void setShownHeight(int shownHeight) {
        this.shownHeight = shownHeight;
        requestLayout();
    }

    /** Row of the selected day on the current month page. */
    public int getRowIndex() {
        return getAdapter() instanceof CalendarViewAdapter ? ((CalendarViewAdapter) getAdapter()).getRowIndex() : 0;
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    /** Pages to the previous (-1) or next (1) month. */
    public void selectOtherMonth(int offset) {
        setCurrentItem(getCurrentItem() + offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(shownHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
