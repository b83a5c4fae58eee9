/*
 * Row delegate for the recycler list that claims items whose styleType is 30, shows the card
 * number as the row title, and shows the action button only when the card status is 0.
 */
package com.evvabex.healthy.ui.order.viewdelegates;

import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.shopping.CardItem;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class OrderCardItemViewDelegete implements IRecycleItemView<BaseBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_order_detail_card_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // convert casts to CardItem, so any item with styleType 30 must be a CardItem or the cast
        // fails.
        return item.styleType == 30;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        final CardItem item = (CardItem)baseBean;

        ((TextView)holder.getView(R.id.titleTxt)).setText(item.cardNumber);
        // Both branches set visibility, so a recycled row never keeps the previous card's button
        // state.
        if(item.status == 0){
            holder.getView(R.id.productDealBtn).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.productDealBtn).setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
