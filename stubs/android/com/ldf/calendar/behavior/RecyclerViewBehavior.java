/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * keeps the list of a CoordinatorLayout right below the MonthPager and gives it the height left.
 */
package com.ldf.calendar.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ldf.calendar.view.MonthPager;

/**
 * Places the list just under the MonthPager and gives it the height left over. The SuperCalendar
 * library's version also folds the calendar when the list is scrolled; this stub handles no nested
 * scrolling.
 */
public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<RecyclerView> {

    public RecyclerViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
        return dependency instanceof MonthPager;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, RecyclerView child, int parentWidthMeasureSpec, int widthUsed,
                                  int parentHeightMeasureSpec, int heightUsed) {
        MonthPager pager = findPager(parent, child);
        if (pager == null) {
            return false;
        }
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed + pager.getMeasuredHeight());
        return true;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, RecyclerView child, int layoutDirection) {
        MonthPager pager = findPager(parent, child);
        if (pager == null) {
            return false;
        }
        parent.onLayoutChild(child, layoutDirection);
        child.offsetTopAndBottom(pager.getBottom() - child.getTop());
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child, View dependency) {
        int offset = dependency.getBottom() - child.getTop();
        child.offsetTopAndBottom(offset);
        return offset != 0;
    }

    private MonthPager findPager(CoordinatorLayout parent, RecyclerView child) {
        for (View v : parent.getDependencies(child)) {
            if (v instanceof MonthPager) {
                return (MonthPager) v;
            }
        }
        return null;
    }
}
