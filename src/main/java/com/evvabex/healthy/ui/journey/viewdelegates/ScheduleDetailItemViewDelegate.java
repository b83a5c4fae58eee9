/*
 * Binds a detail row (styleType 16) that shows a SettingItem's title, and hides the whole row when
 * that title is null or empty.
 */
package com.evvabex.healthy.ui.journey.viewdelegates;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.user.SettingItem;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class ScheduleDetailItemViewDelegate implements IRecycleItemView<BaseBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_journey_appointment_detail_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Claims rows whose styleType is 16.
        return 16 == item.styleType;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        // Every styleType-16 item is assumed to be a SettingItem; any other type fails this cast.
        SettingItem item = (SettingItem) baseBean;
        if (TextUtils.isEmpty(item.title)) {
            holder.getView(R.id.itemRootView).setVisibility(View.GONE);
        } else {
            // Visibility is set explicitly because a recycled row may have been hidden by an
            // earlier empty title.
            holder.getView(R.id.itemRootView).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.eventTitleTv)).setText(item.title);
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
