package com.evvabex.libcore.views.pulltorecyclerview;

import android.view.View;

/**
 * Callers override these to adjust the state views of a PullToRefreshRecycleView (texts,
 * visibility, retry clicks). Each method is called every time its view is shown, after the view
 * has been made visible.
 */
public class RefreshConfigureAdapter {

    /**
     * The page shown when a load ends with no data; holds list_empty_text and empty_supplement_view.
     */
    public void configureEmptyView(View emptyView) {
    }

    /**
     * The row shown in the list when a later load leaves it empty; holds list_empty_text.
     */
    public void configureEmptyMoreView(View emptyMoreView) {
    }

    /**
     * The footer shown while the next page loads.
     */
    public void configureLoadMoreView(View loadMoreView) {
    }

    /**
     * The footer shown when a later page brings nothing.
     */
    public void configureNoMoreView(View noMoreView) {
    }
}
