/*
 * Builds the adapter for order lists by registering five item view delegates in its constructor,
 * covering mall products, plan products, plan verification products, order cards and product
 * orders. One BaseBean list can then mix these row kinds, with the base MultiRecycleAdapter
 * choosing the delegate for each item; this class adds no state or behaviour beyond that
 * registration.
 */
package com.evvabex.healthy.ui.adapters;

import android.content.Context;

import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.ui.home.viewdelegates.MallProductViewDelegate;
import com.evvabex.healthy.ui.journey.viewdelegates.PlanProductViewDelegate;
import com.evvabex.healthy.ui.journey.viewdelegates.PlanVerifyProductViewDelegate;
import com.evvabex.healthy.ui.order.viewdelegates.OrderCardItemViewDelegete;
import com.evvabex.healthy.ui.order.viewdelegates.ProductOrderItemViewDelegate;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class OrderListAdapter extends MultiRecycleAdapter<BaseBean, RecycleViewHolder> {

    public OrderListAdapter(Context mContext) {
        super(mContext);
        addItemViewDelegate(new MallProductViewDelegate());
        addItemViewDelegate(new PlanProductViewDelegate());
        addItemViewDelegate(new OrderCardItemViewDelegete());
        addItemViewDelegate(new ProductOrderItemViewDelegate());
        addItemViewDelegate(new PlanVerifyProductViewDelegate());
    }
}
