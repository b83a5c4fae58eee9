/*
 * Shows a horizontally scrolling row of TextView tabs, one per page of a ViewPager, and paints an
 * indicator line and divider lines on top of them. setViewPager attaches the private PageListener
 * and builds the tabs through notifyDataSetChanged. From then on the listener writes the pager's
 * position and offset into mCurrentPosition and mCurrentPositionOffset, which onDraw reads to
 * place the indicator. The listener also scrolls the strip through scrollToChild and forwards each
 * event to the delegate. Style setters either invalidate or re-run updateTabStyles on the tabs
 * already built.
 */
package com.evvabex.libcore.views.slidtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, titled by the adapter's getPageTitle, with an indicator line under
 * the current tab that follows the pager's scrolling. Tapping a tab shows its page. The listener
 * given to setOnPageChangeListener gets the pager's events whether it is set before or after
 * setViewPager.
 */
public class PagerSlidTabStrip extends HorizontalScrollView {

    /**
     * mTabsContainer is the scroll view's only child and holds the tabs in page order, so a
     * child's index equals its page position.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mRectPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    /**
     * A single listener instance is kept so it can be removed from a previously set pager.
     */
    private final PageListener mPageListener = new PageListener();

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * mTabCount is the adapter count at the last rebuild, and 0 when there is no pager or adapter.
     */
    private int mTabCount;
    private int mCurrentPosition;
    /**
     * This is the fraction from 0 to 1 of the way from mCurrentPosition towards the next page.
     */
    private float mCurrentPositionOffset;
    /**
     * mLastScrollX is the last x passed to scrollTo, kept so repeated scrolls to the same x are
     * skipped.
     */
    private int mLastScrollX;

    private int mIndicatorColor = 0xff666666;
    private int mIndicatorHeight;
    private int mDividerColor = 0x1a000000;
    private int mDividerWidth;
    private int mDividerPadding;
    private int mScrollOffset;
    private int mTabPadding;
    private int mTabTextSize;
    private int mTabTextColor = 0xff666666;
    private boolean mShouldExpand;

    public PagerSlidTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // which the expand weights need. setWillNotDraw(false) is required because a ViewGroup
        // otherwise skips onDraw, where the indicator and dividers are painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Default sizes are given in dp and converted to pixels for the screen density. The text
        // size uses sp, so it follows the user's font scale.
        mIndicatorHeight = dp(2);
        mDividerWidth = dp(1);
        mDividerPadding = dp(12);
        mScrollOffset = dp(52);
        mTabPadding = dp(12);
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(true);
    }

    /**
     * The result is truncated to an int. For example, 2dp at density 1.5 gives 3 px, and 1dp at
     * density 0.75 gives 0.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // Unhooking the earlier pager stops its events from moving this strip.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        // A pager without an adapter is rejected with IllegalStateException before the listener is
        // attached.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // This replaces any earlier delegate, and null stops forwarding. PageListener reads the
        // field at each event.
        mDelegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter (count and titles).
     */
    public void notifyDataSetChanged() {
        // With no pager or adapter, the strip is left empty with a count of 0, so onDraw and
        // scrollToChild do nothing.
        mTabsContainer.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            mTabCount = 0;
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab.
            addTab(i, title == null ? "" : title);
        }
        // Styles are applied after all tabs exist, because addTab sets no layout params, padding
        // or text style.
        updateTabStyles();
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        // The indicator and selected state start on the pager's current item, with the offset
        // reset to 0.
        updateSelection(mCurrentPosition);
        // This is posted because tab positions are only known after layout. Scrolling immediately
        // would read a left of 0 for every tab.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        // The final position is captured, so the tab at index i always selects page i until the
        // next rebuild.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager != null) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        mTabsContainer.addView(tab, position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View v = mTabsContainer.getChildAt(i);
            // In expand mode each tab gets width 0 and weight 1 and shares the width equally.
            // Otherwise each tab wraps its text.
            v.setLayoutParams(mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            v.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                // mTabTextSize already holds pixels, hence the COMPLEX_UNIT_PX unit.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
                tab.setTextColor(mTabTextColor);
            }
        }
    }

    private void updateSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            // The selected state lets state-list backgrounds or text colours on the tabs mark the
            // current page.
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Positions beyond the tabs that were built are ignored.
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // The strip keeps the target tab mScrollOffset pixels from the left edge, except for
            // the first tab at rest. For example, a tab with left 300 and a scroll offset of 78 px
            // gives scrollTo(222).
            newScrollX -= mScrollOffset;
        }
        // During a drag this skips calls that would scroll to the same x again.
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is painted in the layout editor, with no tabs, or when the position has no tab.
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();

        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between two pages the line moves and stretches towards the next tab.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Both edges are interpolated by the offset. For example, at an offset of 0.25 with
            // the current tab spanning 0 to 100 and the next spanning 100 to 260, the line spans
            // 25 to 140.
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        if (mIndicatorHeight > 0) {
            mRectPaint.setColor(mIndicatorColor);
            // The indicator is drawn along the bottom edge of the strip, mIndicatorHeight pixels
            // tall.
            canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
        }

        if (mDividerWidth > 0) {
            mDividerPaint.setColor(mDividerColor);
            mDividerPaint.setStrokeWidth(mDividerWidth);
            // One divider is drawn at the right edge of every tab but the last, inset by
            // mDividerPadding at the top and bottom.
            for (int i = 0; i < mTabCount - 1; i++) {
                View tab = mTabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the page on the left, and the offset is the fraction of the way to
            // the page on its right.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            if (position < mTabsContainer.getChildCount()) {
                // The offset is converted to pixels of the current tab's width. For example, 0.5
                // of a 120 px tab scrolls 60 px further.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            // The indicator is repainted for the new position and offset.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                // Once the pager settles, the strip snaps to the current tab with no offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The selected state changes at once. The indicator is moved here only when the pager
            // already shows that page; otherwise onPageScrolled moves it during the scroll.
            updateSelection(position);
            if (mPager != null && mPager.getCurrentItem() == position) {
                mCurrentPosition = position;
                mCurrentPositionOffset = 0f;
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Setters that only affect painting just invalidate. Those that affect the tabs' layout call
     * updateTabStyles on the existing tabs.
     */
    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        mIndicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    public void setDividerWidth(int dividerWidthPx) {
        mDividerWidth = dividerWidthPx;
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        mDividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setScrollOffset(int scrollOffsetPx) {
        // A new scroll offset takes effect on the next scrollToChild, not immediately.
        mScrollOffset = scrollOffsetPx;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    /**
     * The tab text size in sp.
     */
    public void setTextSizeForSP(int textSizeSp) {
        // The size is converted from sp to pixels once and truncated.
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics());
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTabTextColor = textColor;
        updateTabStyles();
    }
}
