package com.evvabex.healthy.ui.healthytools.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of a day's values inside a list row: it takes the height of all its rows (a plain
 * GridView in a scrolling list shows only the first row).
 */
public class RecordGridView extends GridView {

    public RecordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
