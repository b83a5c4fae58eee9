/*
 * Shows a health tool entry in a recycler list by putting the item's title into a single text
 * view. It is picked for items whose styleType is 20, and it has no per-view setup.
 */
package com.evvabex.healthy.ui.healthytools.views;

import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.healthy.HealthyToolBean;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class HealthyToolItemViewDelegate implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_healthy_tool_info_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Matching on styleType 20 is what makes the HealthyToolBean cast in convert hold.
        return item.styleType == 20;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        // The title goes into the view with id userNickTxt, despite that id's name.
        HealthyToolBean item = (HealthyToolBean) baseBean;
        TextView textView = (TextView) holder.getView(R.id.userNickTxt);
        textView.setText(item.title);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
