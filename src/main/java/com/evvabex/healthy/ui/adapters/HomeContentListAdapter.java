/*
 * Builds the home screen's content list adapter by registering three item view delegates, for
 * articles, activities and mall products, so one BaseBean list can mix these row kinds, with the
 * base MultiRecycleAdapter choosing a delegate per item.
 */
package com.evvabex.healthy.ui.adapters;

import android.content.Context;

import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.ui.home.viewdelegates.IndexActiveViewDelegate;
import com.evvabex.healthy.ui.home.viewdelegates.IndexArticleViewDelegate;
import com.evvabex.healthy.ui.home.viewdelegates.MallProductViewDelegate;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

//首页内容列表的适配器
public class HomeContentListAdapter extends MultiRecycleAdapter<BaseBean, RecycleViewHolder> {

    public HomeContentListAdapter(Context mContext) {
        super(mContext);
        addItemViewDelegate(new IndexArticleViewDelegate());
        addItemViewDelegate(new IndexActiveViewDelegate());
        addItemViewDelegate(new MallProductViewDelegate());
    }
}
