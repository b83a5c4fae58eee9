/*
 * Stand-in for the calendar view library com.ldf.calendar (SuperCalendar), which is not served:
 * a day renderer built from a layout. Subclasses fill the inflated views from {@link #day} in
 * refreshContent() and call super, which sizes the cell; drawDay draws it into its place.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ldf.calendar.interf.IDayRenderer;

public abstract class DayView extends FrameLayout implements IDayRenderer {
    protected Day day;
    protected Context context;
    protected int layoutResource;

    public DayView(Context context, int layoutResource) {
        super(context);
        this.context = context;
        this.layoutResource = layoutResource;
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    @Override
    public void refreshContent() {
        int w = day == null ? 0 : day.getCellWidth();
        int h = day == null ? 0 : day.getCellHeight();
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        layout(0, 0, w, h);
    }

    @Override
    public void drawDay(Canvas canvas, Day day) {
        this.day = day;
        refreshContent();
        int saved = canvas.save();
        canvas.translate(day.getPosCol() * day.getCellWidth(), day.getPosRow() * day.getCellHeight());
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
