/*
 * Binds a user entry to a plain contact row in a recycler list. Items whose styleType is 10 use
 * this layout and show the user's name and mobile number, with no per-row setup when the view is
 * created.
 */
package com.evvabex.healthy.ui.user.viewdelegates;

import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class ContractItemViewDelegate implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_contract_info_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        return item.styleType == 10;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        // A styleType 10 item that is not a UserInfoBean makes this cast throw ClassCastException.
        UserInfoBean item = (UserInfoBean)baseBean;

        ((TextView) holder.getView(R.id.userNickTxt)).setText(item.userName);
        ((TextView) holder.getView(R.id.userMobileTxt)).setText(item.userMobile);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
