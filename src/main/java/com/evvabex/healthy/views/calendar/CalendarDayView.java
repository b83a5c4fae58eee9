/*
 * Renders one day cell for the calendar library. refreshContent writes the day number and picks
 * colours from the cell's state, then lets DayView finish. copy makes fresh cells with the same
 * layout for the calendar to fill.
 */
package com.evvabex.healthy.views.calendar;

import android.content.Context;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.view.DayView;

/**
 * 预约日历的日期格：显示几号，选中的日期用底色标出，非本月的日期显示为灰色。
 */
public class CalendarDayView extends DayView {

    private final TextView dateTv;

    public CalendarDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain calendar_day_txt; otherwise dateTv is null and
        // refreshContent throws.
        dateTv = findViewById(R.id.calendar_day_txt);
    }

    @Override
    public void refreshContent() {
        dateTv.setText(String.valueOf(day.getDate().getDay()));
        if (day.getState() == State.SELECT) {
            dateTv.setBackgroundColor(getResources().getColor(R.color.journey_day_selected));
            dateTv.setTextColor(getResources().getColor(R.color.white));
        } else if (day.getState() == State.CURRENT_MONTH) {
            // Background 0 is fully transparent, which clears the highlight if this cell was
            // selected before.
            dateTv.setBackgroundColor(0);
            dateTv.setTextColor(getResources().getColor(R.color.journey_text_main));
        } else {
            dateTv.setBackgroundColor(0);
            dateTv.setTextColor(getResources().getColor(R.color.journey_day_other_month));
        }
        super.refreshContent();
    }

    @Override
    public IDayRenderer copy() {
        // Each copy inflates its own view from the same layout resource, so no two cells share a
        // TextView.
        return new CalendarDayView(context, layoutResource);
    }
}
