/*
 * Splits a list of tool entries into pages of six and shows each page as an IndexMenuGridView
 * inside a ViewPager, with a page indicator attached to the pager. updateMenuData rebuilds
 * pageViews and then creates a new VPAdapter over that same list, which caches each page view by
 * position. isInit reports whether a menu has been built yet. Only the two-argument constructor
 * inflates the layout and finds the pager and indicator.
 */
package com.evvabex.healthy.ui.home;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.PageIndicatorView;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.ToolBean;
import com.evvabex.healthy.ui.home.data.Customization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页顶部菜单
 */
public class IndexTopMenuView extends LinearLayout{

    ViewPager mViewPager;
    VPAdapter mVPAdapter;
    PageIndicatorView mPageIndicatorView;
    List<View> pageViews = new ArrayList<>();

    private Customization customization;

    /**
     * Inflates nothing, so mViewPager and mPageIndicatorView stay null after this constructor.
     */
    public IndexTopMenuView(Context context) {
        super(context);
    }

    public IndexTopMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_top_menu_layout,this,true);
        mViewPager = findViewById(R.id.indexMenuViewPager);
        mPageIndicatorView = findViewById(R.id.pageIndicatorView);
        customization = new Customization();
    }

    /**
     * 更新数据
     */
    public void updateMenuData(List<ToolBean> dataList){
        if(dataList!=null){
            // Clearing the adapter reference first means the branch further down always builds a
            // new VPAdapter and sets it on the pager.
            mVPAdapter = null;
            pageViews.clear();
            int dataCount = dataList.size();
            //每页展示六个
            int pageCount=0;
            // The page count is the ceiling of dataCount / 6: 12 entries give 2 pages, and 14
            // entries give 14 / 6 + 1 = 3 pages.
            if(dataCount%6==0){
                pageCount = dataCount / 6;
            }else{
               pageCount = dataCount / 6+1;
            }
            // Zero pages happens only for an empty list, which still yields one empty grid page
            // and leaves the indicator's visibility unchanged.
            if(pageCount==0){
                IndexMenuGridView indexMenuGridView = new IndexMenuGridView(getContext(),dataList);
                LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                indexMenuGridView.setLayoutParams(layoutParams);
                pageViews.add(indexMenuGridView);
            }else{
                mPageIndicatorView.setVisibility(View.VISIBLE);
                for(int i=0;i<pageCount;i++){
                    IndexMenuGridView indexMenuGridView ;
                    // The last page takes the remainder, so 14 entries become the index ranges
                    // [0,6), [6,12) and [12,14).
                    if((i+1)*6>dataCount){
                        indexMenuGridView = new IndexMenuGridView(getContext(),dataList.subList(i*6,dataCount));
                    }else{
                        indexMenuGridView = new IndexMenuGridView(getContext(),dataList.subList(i*6,(i+1)*6));
                    }
                    LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    indexMenuGridView.setLayoutParams(layoutParams);
                    pageViews.add(indexMenuGridView);
                }
            }

            if(mVPAdapter==null){
                mVPAdapter = new VPAdapter(pageViews);
                mViewPager.setAdapter(mVPAdapter);
                mPageIndicatorView.setViewPager(mViewPager);
            }else{
                mVPAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Becomes true after the first updateMenuData call that gets a non-null list.
     */
    public boolean isInit(){
        return mVPAdapter!=null;
    }


    private void updateIndicator() {
        if(customization!=null){
            mPageIndicatorView.setAnimationType(customization.getAnimationType());
            mPageIndicatorView.setOrientation(customization.getOrientation());
            mPageIndicatorView.setRtlMode(customization.getRtlMode());
            mPageIndicatorView.setInteractiveAnimation(customization.isInteractiveAnimation());
            mPageIndicatorView.setAutoVisibility(customization.isAutoVisibility());
        }
    }


    /**
     * Holds the caller's pageViews list as it is, so clearing or refilling that list changes what
     * this adapter reports.
     */
    private class VPAdapter extends PagerAdapter {
        private List<View> pageViews;
        /**
         * Maps positions to views that have already been attached, so each page is added to the
         * container at most once.
         */
        private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

        public VPAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default is POSITION_UNCHANGED, so existing pages keep their
            // positions after notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        /**
         * Pages are never removed from the container here; they stay attached and cached in
         * viewMap.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view ;
            // pages are cached and added to the pager only once
            if(viewMap.containsKey(position)){
                view = viewMap.get(position);
            }else{
                view = pageViews.get(position);
                viewMap.put(position,view);
                ((ViewPager) container).addView(view);
            }
            return view;
        }

    }

}
