package com.evvabex.healthy.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of pages. A page the ViewPager moves out of its offscreen
 * limit keeps its fragment and view, so coming back shows it as it was set up.
 */
public abstract class LazyBaseFragmentAdapter extends FragmentPagerAdapter {
    protected List<Fragment> data;

    public LazyBaseFragmentAdapter(FragmentManager fm, List<Fragment> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept: the fragment is not detached, so its view is not rebuilt.
    }
}
