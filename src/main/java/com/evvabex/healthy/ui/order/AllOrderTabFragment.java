/*
 * Hosts one AllOrderTabListView for the order status given in the "orderType" argument, and starts
 * its first load only when the fragment first becomes visible. After that load has begun,
 * setNeedUpdate can mark the list stale; onUpdate then refreshes it once and clears the mark.
 * update refreshes at once whenever the view exists.
 */
package com.evvabex.healthy.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvabex.healthy.R;
import com.evvabex.libcore.ui.fragment.BaseFragment;

public class AllOrderTabFragment extends BaseFragment {

    private AllOrderTabListView orderFactoryView;

    private String orderType;

    private boolean needUpdate = false;  // 是否需要更新
    private boolean hasInit = false;    // 是否已开始加载首页数据，未开始前不处理更新请求

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), R.layout.fg_order_container_layout, null);
        orderFactoryView = contentView.findViewById(R.id.orderFactoryView);

        // The fragment must be created with arguments that carry "orderType", because getArguments
        // is read here without a null check.
        orderType = getArguments().getString("orderType");
        return contentView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        if (null != orderFactoryView) {
            orderFactoryView.setOrderType(orderType);
            orderFactoryView.initData();
            // Set only after initData has been called, so update requests are accepted from this
            // point on.
            hasInit = true;
        }
    }

    public void update() {
        if (null != orderFactoryView) {
            orderFactoryView.refreshData();
        }
    }

    public void setNeedUpdate(boolean needUpdate) {
        // Requests that arrive before onFragmentFirstVisible are dropped, so onUpdate never
        // refreshes a list that has not loaded yet.
        if (hasInit) {
            this.needUpdate = needUpdate;
        }
    }

    @Override
    public void onUpdate() {
        // 需要刷新时，刷新数据
        if (needUpdate) {
            orderFactoryView.refreshData();
            // Cleared after refreshing, so each setNeedUpdate(true) causes one refresh.
            needUpdate = false;
        }
    }

}
