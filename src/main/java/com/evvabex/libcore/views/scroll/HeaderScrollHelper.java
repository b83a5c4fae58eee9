package com.evvabex.libcore.views.scroll;

import android.view.View;

/**
 * Knows the scrolling view under a HeaderViewPager's header and tells whether it is at its top,
 * so the pager knows when the header may come back in.
 */
public class HeaderScrollHelper {

    /**
     * A page below the header hands out its scrolling view (a RecyclerView, ListView, ...).
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    public View getScrollableView() {
        return mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
    }

    /**
     * True when there is no scrolling view or it cannot scroll further up.
     */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
