/*
 * Shows the user's orders as three swipeable pages of AllOrderTabFragment that differ only in
 * their "orderType" argument, under a tab strip titled by the adapter. Selecting a page records
 * its index and asks the first or second page to refresh. Because useEventBus returns true, the
 * activity also receives bus events: a "deleteOrder" string flags the first two pages as needing
 * an update, and any non-null event then refreshes whichever of those two pages is showing. The
 * back button closes the screen.
 */
package com.evvabex.healthy.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.LazyBaseFragmentAdapter;
import com.evvabex.libcore.views.slidtab.PagerSlidTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOrderListActivity extends Main implements View.OnClickListener {
    private PagerSlidTabStrip mPagerSlidingTabStrip;
    private ViewPager viewPager;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Pages in display order; the adapter reads it by index, so its order must match the adapter's
     * titles array.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage();
    }

    /**
     * The fragments are built before the adapter because the adapter takes the finished list. Only
     * the first two are also kept in firstFragment and secondFragment for the page listener and
     * event handler; the third lives only in the list.
     */
    private void initPage () {
        fragments = new ArrayList<>();
        AllOrderTabFragment allOrderFragment = new AllOrderTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orderType", "-1");
        allOrderFragment.setArguments(bundle);
        this.firstFragment = allOrderFragment;
        AllOrderTabFragment payFragment = new AllOrderTabFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("orderType", "0");
        payFragment.setArguments(bundle2);
        this.secondFragment = payFragment;
        AllOrderTabFragment paidFragment = new AllOrderTabFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("orderType", "1");
        paidFragment.setArguments(bundle3);
        fragments.add(allOrderFragment);
        fragments.add(payFragment);
        fragments.add(paidFragment);
        mPagerSlidingTabStrip = findViewById(R.id.pst_tabs);
        viewPager = findViewById(R.id.viewPager);
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(myPagerAdapter);

        mPagerSlidingTabStrip.setTextColor(0xff666666);// 字体默认颜色

        mPagerSlidingTabStrip.setScrollOffset(30);// 设置滚动的偏移量

        mPagerSlidingTabStrip.setTabPaddingLeftRight(0);
        mPagerSlidingTabStrip.setDividerPadding(0);
        mPagerSlidingTabStrip.setDividerWidth(0);
        mPagerSlidingTabStrip.setShouldExpand(true);// 设置Tab使用平均宽度
        mPagerSlidingTabStrip.setIndicatorColor(0xff40d9df);// 设置指示器的颜色
        mPagerSlidingTabStrip.setIndicatorHeight(4);// 设置指示器的高度
        mPagerSlidingTabStrip.setDividerColor(0);// 设置分割线的颜色
        mPagerSlidingTabStrip.setViewPager(viewPager);// 设置控件的ViewPager
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Only pages 0 and 1 react to selection; selecting the third page changes curPosition
            // but refreshes nothing.
            @Override
            public void onPageSelected (int position) {
                curPosition = position;
                if (position == 0) {
                    if (firstFragment != null) {
                        firstFragment.onUpdate();
                    }
                } else if (1 == position) {
                    if (secondFragment != null) {
                        secondFragment.onUpdate();
                    }
                }
            }

            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged (int state) {


            }
        });

        findViewById(R.id.goBackBtn).setOnClickListener(this);
    }

    /**
     * Titles are looked up by position, so adding a fourth fragment without a fourth title would
     * throw ArrayIndexOutOfBoundsException in getPageTitle.
     */
    class MyPagerAdapter extends LazyBaseFragmentAdapter {//只支持静态的数据，如果动态修改，需要重新考虑

        private String[] titles = new String[]{"全部", "待付款", "已付款"};

        public MyPagerAdapter (FragmentManager fm, List<Fragment> data) {
            super(fm,data);

        }

        @Override
        public CharSequence getPageTitle (int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem (int position) {

            // Returns the instance already in the list instead of creating a new fragment.
            return data.get(position);
        }
    }


    @Override
    public void onClick (View v) {
        int id = v.getId();
        switch (id) {
            case R.id.goBackBtn:
                finish();
                break;
        }
    }

    /**
     * Set in initPage and null before it runs.
     */
    AllOrderTabFragment firstFragment;
    AllOrderTabFragment secondFragment;

    /**
     * Events arrive as plain Objects and are matched by their toString text; they are delivered on
     * the main thread because the handler calls into fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice (Object event) {
        if (event == null) {
            return;
        }
        if (TextUtils.equals("deleteOrder", event.toString())) {
            // secondFragment is flagged only when firstFragment is also non-null.
            if (firstFragment != null) {
                firstFragment.setNeedUpdate(true);
                if (secondFragment != null) {
                    secondFragment.setNeedUpdate(true);
                }
            }
        }
        // This runs for every non-null event, not only "deleteOrder"; when the third page is
        // showing (curPosition 2) nothing is refreshed.
        if (curPosition == 0) {
            firstFragment.onUpdate();
        } else if (curPosition == 1) {
            secondFragment.onUpdate();
        }

    }

    @Override
    protected boolean useEventBus () {
        return true;
    }

    /**
     * Starts at 0 to match the page shown first and changes only in onPageSelected.
     */
    private int curPosition = 0;
}
