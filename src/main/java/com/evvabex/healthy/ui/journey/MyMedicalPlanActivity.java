/*
 * Shows the user's appointments as three swipeable tabs. Each tab is a PlanProjectTabFragment that
 * gets its planType ("0", "1" or "2") through its arguments, and PlanAdapter supplies the titles
 * in the same order. curPosition tracks the visible tab; selecting tab 0 or 1 calls that
 * fragment's onUpdate, while tab 2 gets no call here. An event bus message flags the first two
 * fragments as needing an update and immediately updates whichever of them is on screen.
 */
package com.evvabex.healthy.ui.journey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.LazyBaseFragmentAdapter;
import com.evvabex.libcore.ui.fragment.BaseFragment;
import com.evvabex.libcore.views.slidtab.PagerSlidTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyMedicalPlanActivity extends Main implements View.OnClickListener{

    private ViewPager viewPager;
    private List<Fragment> list;
    private PagerSlidTabStrip mPagerSlidingTabStrip;
    private TextView titleTxt;
    private PlanAdapter mPlanAdapter;
    /**
     * Only the first two fragments are kept as fields, because the page listener and the event
     * handler refresh them later; the third lives only in the list.
     */
    BaseFragment firstFragment, bookedFragment;
    /**
     * Starts at 0 to match the page a ViewPager shows first.
     */
    private int curPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("我的预约");

        initPage();
    }

    /**
     *  我的预约页面
     */
    private void initPage(){
        list = new ArrayList<Fragment>();
        //未预约
        firstFragment = new PlanProjectTabFragment();
        Bundle firstBundle = new Bundle();
        firstBundle.putString("planType", "0");
        firstFragment.setArguments(firstBundle);
        //已预约
        bookedFragment = new PlanProjectTabFragment();
        Bundle bookedBundle = new Bundle();
        bookedBundle.putString("planType", "1");
        bookedFragment.setArguments(bookedBundle);
        //已体检
        BaseFragment completeFragment = new PlanProjectTabFragment();
        Bundle completeBundle = new Bundle();
        completeBundle.putString("planType", "2");
        completeFragment.setArguments(completeBundle);


        // List index is the tab position. onPageSelected and onEventBusReveice assume 0 is
        // firstFragment and 1 is bookedFragment.
        list.add(firstFragment);
        list.add(bookedFragment);
        list.add(completeFragment);
        //页签
        mPagerSlidingTabStrip = findViewById(R.id.pst_tabs);
        viewPager = findViewById(R.id.viewPager);
        mPlanAdapter = new PlanAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(mPlanAdapter);

        mPagerSlidingTabStrip.setTextColor(0xff666666);
        mPagerSlidingTabStrip.setScrollOffset(30);
        mPagerSlidingTabStrip.setTabPaddingLeftRight(0);
        mPagerSlidingTabStrip.setDividerPadding(0);
        mPagerSlidingTabStrip.setDividerWidth(0);
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setIndicatorColor(0xff40d9df);
        mPagerSlidingTabStrip.setIndicatorHeight(4);
        mPagerSlidingTabStrip.setDividerColor(0);
        // The strip is styled before it is bound to the pager. The page listener below is then
        // registered on the strip, not on viewPager.
        mPagerSlidingTabStrip.setViewPager(viewPager);

        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored before any update so that a later event knows which tab is visible.
                // Example: swiping to the third tab sets curPosition to 2, and events then refresh
                // neither the first nor the second tab on the spot.
                curPosition = position;
                if (0 == position){
                    if (firstFragment != null) {
                        firstFragment.onUpdate();
                    }
                }else if(1 == position){
                    if (bookedFragment != null){
                        bookedFragment.onUpdate();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.goBackBtn).setOnClickListener(this);
    }

    static class PlanAdapter extends LazyBaseFragmentAdapter {

        /**
         * getPageTitle indexes this array directly, so the list passed in must not have more
         * entries than there are titles, or an out-of-bounds exception follows.
         */
        private String[] titles = {"未预约", "已预约", "已体检"};
        public PlanAdapter(FragmentManager fm, List<Fragment> data) {
            super(fm, data);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initPage rather than creating new ones, so the fields
            // in the activity refer to the fragments the pager actually shows.
            return data.get(position);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.goBackBtn:
            {
                finish();
            }break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice(Object object){
        if (object != null){

            // A "reserve" message and any other non-null object both flag the same two fragments;
            // the branches differ only in order. The casts hold because both fields are assigned
            // PlanProjectTabFragment instances in initPage.
            if (TextUtils.equals("reserve", object.toString())){//更新全部
                if (firstFragment!=null){
                    ((PlanProjectTabFragment)firstFragment).setNeedUpdate(true);
                }

                if (bookedFragment!=null){
                    ((PlanProjectTabFragment)bookedFragment).setNeedUpdate(true);
                }
            }else{
                if (bookedFragment!=null){
                    ((PlanProjectTabFragment)bookedFragment).setNeedUpdate(true);
                }

                if (firstFragment!=null){
                    ((PlanProjectTabFragment)firstFragment).setNeedUpdate(true);
                }
            }

            // Only the visible tab is updated right away; a flagged tab that is not on screen is
            // not updated here. The third tab is neither flagged nor updated by this handler.
            if (curPosition == 0){
                firstFragment.onUpdate();
            }else if(curPosition == 1){
                bookedFragment.onUpdate();
            }
        }
    }

    //是否启用EventBus
    @Override
    protected boolean useEventBus() {
        return true;
    }

}
