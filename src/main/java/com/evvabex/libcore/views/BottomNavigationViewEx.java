/*
 * Tunes the label sizes, label visibility and item shifting of the bottom bar; each setter returns
 * this for chaining. Linking a ViewPager installs a bridging item listener on the superclass that
 * moves the pager and then forwards to the caller's listener held in mUserListener. A page-change
 * listener selects the matching item, with mSelectingFromPager set so that the bridge does not
 * move the pager back. setupWithViewPager(null) unlinks and hands the caller's listener straight
 * to the superclass.
 */
package com.evvabex.libcore.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * BottomNavigationView with switches for its animations and a link to a ViewPager: tapping an item
 * shows the page at the item's index and swiping the pager selects the item. A listener set with
 * setOnNavigationItemSelectedListener after setupWithViewPager is called behind that link.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    /**
     * Holds the caller's listener even while the superclass holds the bridge. The bridge reads it
     * on every selection.
     */
    private OnNavigationItemSelectedListener mUserListener;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageListener;
    /**
     * True only while a pager-driven setSelectedItemId runs. That call reaches the bridge
     * synchronously on the UI thread.
     */
    private boolean mSelectingFromPager;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Without animation the selected item's label keeps the size of the others, so nothing grows
     * or jumps when the selection moves.
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        // The menu view is looked up among the children. Before it exists, nothing changes.
        BottomNavigationMenuView menuView = getMenuView();
        if (menuView == null) {
            return this;
        }
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            if (!(item instanceof BottomNavigationItemView)) {
                continue;
            }
            // These are the design library's label ids. Items lacking either label are skipped.
            TextView small = item.findViewById(android.support.design.R.id.smallLabel);
            TextView large = item.findViewById(android.support.design.R.id.largeLabel);
            if (small == null || large == null) {
                continue;
            }
            if (!enable) {
                // getTextSize returns pixels, so the size is set in px to avoid scaling it a
                // second time.
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
            } else {
                // Restores the library's active label size, which is also in px.
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(android.support.design.R.dimen.design_bottom_navigation_active_text_size));
            }
        }
        return this;
    }

    /**
     * Shifting mode shows only the selected item's label; without it every label shows.
     */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /**
     * Item shifting moves the items sideways when the selection changes.
     */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /**
     * Index of the selected item in the menu, or -1.
     */
    public int getCurrentItem() {
        // Returns a menu index, not an item id, so it can be compared with pager positions.
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setOnNavigationItemSelectedListener(@Nullable OnNavigationItemSelectedListener listener) {
        mUserListener = listener;
        // While a pager is linked, the bridge stays installed and picks up the new listener
        // through mUserListener.
        if (mViewPager == null) {
            super.setOnNavigationItemSelectedListener(listener);
        }
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        // Detaches the listener from the previous pager so that two pagers never both drive the
        // selection.
        if (mViewPager != null && mPageListener != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager == null) {
            super.setOnNavigationItemSelectedListener(mUserListener);
            return;
        }
        mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Menu menu = getMenu();
                // With 5 pages and 4 items, page 4 leaves the selection as it is. An already
                // selected index is skipped so the listeners do not fire again.
                if (position < menu.size() && getCurrentItem() != position) {
                    mSelectingFromPager = true;
                    setSelectedItemId(menu.getItem(position).getItemId());
                    mSelectingFromPager = false;
                }
            }
        };
        viewPager.addOnPageChangeListener(mPageListener);
        super.setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Menu menu = getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i) == item) {
                        // The pager moves only for a tap, and only when it is not already on that
                        // page. Passing false jumps without smooth scrolling.
                        if (!mSelectingFromPager && mViewPager.getCurrentItem() != i) {
                            mViewPager.setCurrentItem(i, false);
                        }
                        break;
                    }
                }
                // With no caller listener the tap is shown as selected; a caller returning false
                // keeps the previous item checked.
                return mUserListener == null || mUserListener.onNavigationItemSelected(item);
            }
        });
        // Brings the selection in line with the pager's current page at link time, without moving
        // the pager.
        int current = viewPager.getCurrentItem();
        if (current < getMenu().size() && getCurrentItem() != current) {
            mSelectingFromPager = true;
            setSelectedItemId(getMenu().getItem(current).getItemId());
            mSelectingFromPager = false;
        }
    }

    /**
     * Returns the first child that is a BottomNavigationMenuView, or null if none has been added.
     */
    private BottomNavigationMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }
}
