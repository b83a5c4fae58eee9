/*
 * Shows the user's favorites as a ViewPager of MyFavoriteFragment pages, one page per title in
 * lateralListName, each given the argument categoryType "topic". onCreate wires the views, then
 * initPage hides the tab strip, adds a single title and builds the pager through
 * initFavoriteViewPager. parseLateralJson can replace the titles from a JSON "data" array and
 * rebuild the pager the same way. The current page index is kept in mPosition by listeners on both
 * the pager and the tab strip, and MyPagerAdapter reads its titles from the activity's own list.
 */
package com.evvabex.healthy.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.shopping.LateralTabBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.LazyBaseFragmentAdapter;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.slidtab.PagerSlidTabStrip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @Description: 我的收藏
 */
public class UserFavoriteActivity extends Main implements View.OnClickListener {

    private ViewPager mViewPager;
    private View emptyView;
    private PagerSlidTabStrip mPagerSlidingTabStrip;
    private MyPagerAdapter favTabAdapter;

    /**
     * Each page index the tab-strip listener has reported as selected; it is a Set, so revisiting
     * a page adds nothing.
     */
    private Set<Integer> selectedPositions = new HashSet<Integer>();
    private ArrayList<String> lateralListName = new ArrayList<String>();
    private List<LateralTabBean> lateralList = new ArrayList<LateralTabBean>();
    private int mPosition = 0;
    /**
     * Fragments are only ever appended, one per title on each initFavoriteViewPager call, and the
     * adapter is given this same list.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("我的收藏");
        initViews();
        initPage();
    }

    /**
     * With a single title the tab strip stays hidden, so the screen shows one page without tabs.
     */
    private void initPage() {
        mPagerSlidingTabStrip.setVisibility(View.GONE);
        lateralListName.add("话题");

        initFavoriteViewPager(true);
    }

    /**
     * Posts to the profile info endpoint with the common headers. The response string is converted
     * by flatStrResponse and delivered to the subscriber, and request errors reach the same
     * subscriber through newErrorAction.
     */
    private void requestLateralData(final boolean isretry) {


        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject resultJson) {

                if (resultJson != null) {
                    resultJson.optInt("errno");
                }

            }
        };

        OkGo.<String>post(ApiUrlConfig.MY_PROFILE_GETINFO_URL)
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * A missing or non-array "data" throws JSONException before the title list is cleared, so the
     * existing titles stay. For an array of three objects, the titles become their three name
     * values in order, each also stored as a LateralTabBean, and the pager is rebuilt. An empty
     * array clears the titles and rebuilds nothing.
     */
    private void parseLateralJson(JSONObject lateralResult) {
        try {
            JSONArray array = lateralResult.getJSONArray("data");
            int length = array.length();
            lateralListName.clear();

            if (length > 0) {
                LateralTabBean lateralTabBean;
                JSONObject itemObj;

                for (int i = 0; i < length; i++) {
                    lateralTabBean = new LateralTabBean();
                    itemObj = array.optJSONObject(i);
                    lateralTabBean.id = itemObj.optString("id");
                    lateralTabBean.name = itemObj.optString("name");
                    lateralListName.add(lateralTabBean.name);
                    lateralList.add(lateralTabBean);
                }

                initFavoriteViewPager(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates one fragment per current title. With isretry true, a new adapter is attached, the
     * tab strip is bound to the pager, a page listener is added and page 0 is selected. With
     * false, the existing adapter and tab strip are only notified, so an adapter must already
     * exist.
     */
    private void initFavoriteViewPager(boolean isretry) {
        int count = lateralListName.size();


        Fragment fragment;
        for (int i = 0; i < count; i++) {
            fragment = new MyFavoriteFragment();
            Bundle bundle = new Bundle();
            bundle.putString("categoryType", "topic");
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        if (isretry) {
            favTabAdapter = null;
            favTabAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, lateralListName);
            mViewPager.setAdapter(favTabAdapter);
            mPagerSlidingTabStrip.setViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mPosition = position;
                }
            });
            mViewPager.setCurrentItem(0);
            mPosition = 0;
        } else {
            favTabAdapter.notifyDataSetChanged();
            mPagerSlidingTabStrip.notifyDataSetChanged();
        }

        // Keeps every page alive off screen; with one title the limit is 1, which is also
        // ViewPager's minimum.
        mViewPager.setOffscreenPageLimit(count);

    }

    private void initViews() {

        findViewById(R.id.goBackBtn).setOnClickListener(this);

        mViewPager = findViewById(R.id.viewPager);
        emptyView = findViewById(R.id.emptyView);

        // ////////////PagerSlidTabStrip Start///////////////////
        mPagerSlidingTabStrip = findViewById(R.id.pst_tabs);

        mPagerSlidingTabStrip.setTextColor(0xff666666);
        mPagerSlidingTabStrip.setScrollOffset(30);
        mPagerSlidingTabStrip.setTabPaddingLeftRight(30);
        mPagerSlidingTabStrip.setDividerPadding(0);
        mPagerSlidingTabStrip.setDividerWidth(0);
        mPagerSlidingTabStrip.setShouldExpand(false);
        mPagerSlidingTabStrip.setDividerColor(0xfffafaf0);

        mPagerSlidingTabStrip.setIndicatorColor(0xff40d9df);

        mPagerSlidingTabStrip.setIndicatorHeight(4);
        mPagerSlidingTabStrip.setTextSizeForSP(MiscUtil.sp2px(15));
        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        // Besides updating mPosition, this listener records each selected page in
        // selectedPositions.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                if (!selectedPositions.contains(position)) {
                    selectedPositions.add(Integer.valueOf(position));

                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // ///////////PagerSlidTabStrip
        // End///////////
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.goBackBtn) {
            finish();
        }
    }

    /**
     * Titles come from the list passed in, which is the activity's own lateralListName, so
     * clearing or refilling it in parseLateralJson changes the titles. A position indexes titles
     * and fragments in parallel.
     */
    class MyPagerAdapter extends LazyBaseFragmentAdapter {

        private ArrayList<String> lateralListName;

        @Override
        public CharSequence getPageTitle(int position) {

            return lateralListName.get(position);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> data, ArrayList<String> lateralListName) {
            super(fm, data);

            this.lateralListName = lateralListName;

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment at the same index in the inherited data list.
            return data.get(position);
        }

    }
}
