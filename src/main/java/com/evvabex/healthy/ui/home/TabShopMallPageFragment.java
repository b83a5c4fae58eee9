/*
 * Shows the shopping tab: a top banner carousel, a horizontal row of category shortcuts, and a
 * product container view that fetches the data for all three. Setup runs when the fragment first
 * becomes visible. It wires the category adapter and the banner, registers a result listener on
 * the container, then asks the container to load. Swipe refresh asks the container to load again,
 * and the same listener stops the spinner and fills the banner and the category row from the
 * banner and menu arrays. Banner auto-scroll starts only when there is more than one page, and it
 * is paused and restarted along with the fragment.
 */
package com.evvabex.healthy.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.banner.Advert;
import com.evvabex.healthy.domain.home.ToolBean;
import com.evvabex.healthy.ui.home.viewdelegates.MissBannerViewHolder;
import com.evvabex.healthy.ui.interfaces.MallDataResultListener;
import com.evvabex.healthy.ui.shopping.views.HCategoryListAdapter;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.healthy.views.banner.ScrollBannerView;
import com.evvabex.healthy.views.banner.holder.BannerHolderCreator;
import com.evvabex.libcore.ui.fragment.BaseFragment;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.views.scroll.HeaderViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabShopMallPageFragment extends BaseFragment {
    SwipeRefreshLayout mSwipeRefreshLayout;
    HeaderViewPager scrollableLayout;
    private ScrollBannerView mScrollBannerView;
    private RecyclerView categoryRecyclerView;
    /**
     * Given to the category adapter through setDataList and read by position in the click
     * listener; setMenuData refills it in place.
     */
    private List<ToolBean> categoryDataList = new ArrayList<>();
    HCategoryListAdapter mHCategoryListAdapter;
    private MallContainerView mMallContainerView;
    private RelativeLayout topBannerView;
    View channelTopCircle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_maintab_shopping_layout, container, false);
        mScrollBannerView = view.findViewById(R.id.my_banner);
        mMallContainerView = view.findViewById(R.id.productListView);
        scrollableLayout = view.findViewById(R.id.scrollableLayout);
        categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);
        topBannerView = view.findViewById(R.id.topBannerView);
        channelTopCircle = view.findViewById(R.id.channelTopCircle);
        scrollableLayout.setCurrentScrollableContainer(mMallContainerView);

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(0xff017fff);
        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    @Override
    protected void onFragmentFirstVisible() {
        mHCategoryListAdapter = new HCategoryListAdapter();
        mHCategoryListAdapter.setmOnItemClickListener(new HCategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                WebIntent webIntent = new WebIntent(getContext());
                webIntent.setPageUrl(categoryDataList.get(pos).getUrl());
                startActivity(webIntent);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        categoryRecyclerView.setAdapter(mHCategoryListAdapter);
        mHCategoryListAdapter.setDataList(categoryDataList);
        // initBannerView must run before the first initData call, because it registers the
        // listener that receives the container's result.
        initBannerView();
        mMallContainerView.initData();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mMallContainerView.initData();
            }
        });
    }


    private void initBannerView() {
        ViewGroup.LayoutParams lp = topBannerView.getLayoutParams();
        // Banner height keeps a 400:720 ratio to the screen width. Multiplying before dividing
        // avoids integer truncation; for example, a 1080-pixel width gives 400*1080/720 = 600.
        lp.height = 400 * MDeviceTool.getScreenWidth(getContext()) / 720;
        mScrollBannerView.setBannerPageClickListener(new ScrollBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
            }
        });
        mScrollBannerView.setIndicatorVisible(true);
        mScrollBannerView.setDelayedTime(6000);
        mMallContainerView.setmDataResultListener(new MallDataResultListener() {
            @Override
            public void onSuccess(JSONArray bannerArray, JSONArray menuArray) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // The row and its circle are shown first; setMenuData hides them again when the menu
                // array is empty.
                channelTopCircle.setVisibility(View.VISIBLE);
                categoryRecyclerView.setVisibility(View.VISIBLE);
                setBannerData(bannerArray);
                setMenuData(menuArray);
            }

            @Override
            public void onFail() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // A failed load hides the row only when no categories were ever loaded, so
                // categories from an earlier success stay visible.
                if (categoryDataList.size() == 0) {
                    channelTopCircle.setVisibility(View.GONE);
                    categoryRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Kept as a field so that onResume can tell whether there is more than one page to
     * auto-scroll.
     */
    List<Advert> bannerList = new ArrayList<>();
    /**
     * 设置banner数据
     *
     * @param dataArray
     */
    private void setBannerData(JSONArray dataArray) {
        if (null != dataArray && dataArray.length() != 0) {
            int length = dataArray.length();
            // Old pages are cleared only when the new array has entries, so an empty or missing
            // banner array keeps the previous banners.
            bannerList.clear();
            for (int i = 0; i < length; i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                Advert banner = Advert.obtain(obj.optString("image"));
                banner.setLinkurl(obj.optString("link"));
                bannerList.add(banner);
            }

            mScrollBannerView.setPages(bannerList, new BannerHolderCreator<MissBannerViewHolder>() {
                @Override
                public MissBannerViewHolder createViewHolder() {
                    return new MissBannerViewHolder();
                }
            });
            // A single page is shown without auto-scroll; two or more pages start it.
            if(bannerList.size()>1) {
                mScrollBannerView.start();
            }
        }
    }


    private void setMenuData(JSONArray dataArray) {
        if (null != dataArray && dataArray.length() != 0) {
            // Same rule as the banner: old categories are replaced only by a non-empty menu array.
            categoryDataList.clear();
            int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                ToolBean category = new ToolBean();
                category.setTitle(obj.optString("title"));
                category.setTname(obj.optString("image"));
                category.setUrl(obj.optString("link"));
                categoryDataList.add(category);
            }
            // The adapter is notified after the refill so that it redraws from the updated
            // entries.
            mHCategoryListAdapter.notifyDataSetChanged();
        } else {
            channelTopCircle.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll restarts under the same more-than-one-page rule as setBannerData, so nothing
        // starts before any banner data has loaded.
        if(bannerList.size()>1) {
            mScrollBannerView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the fragment is paused, and onResume restarts it.
        mScrollBannerView.pause();

    }



}
