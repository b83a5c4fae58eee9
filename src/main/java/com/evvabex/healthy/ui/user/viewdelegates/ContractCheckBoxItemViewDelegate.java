/*
 * Binds a user entry to a checkbox row in a recycler list. Items whose styleType is 11 get the
 * checkbox layout, which shows the user's name and ticks the box from the item's selected state.
 * No per-row setup is done when a row view is created.
 */
package com.evvabex.healthy.ui.user.viewdelegates;

import android.widget.CheckBox;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class ContractCheckBoxItemViewDelegate implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_contract_info_checkbox_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        return item.styleType == 11;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        // Any item with styleType 11 must be a UserInfoBean, or this cast throws
        // ClassCastException.
        UserInfoBean item = (UserInfoBean)baseBean;

        ((TextView) holder.getView(R.id.contractNameTv)).setText(item.userName);
        ((CheckBox) holder.getView(R.id.checkBoxYesBtn)).setChecked(item.isSelected());
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
