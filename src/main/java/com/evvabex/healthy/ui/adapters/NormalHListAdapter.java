/*
 * Builds a shared multi-type list adapter by registering seven item view delegates in its
 * constructor: contract rows, contract rows with a checkbox, healthy tool items, schedule details,
 * report titles, report contents and healthy record details. Any screen using it can mix these row
 * kinds in one BaseBean list, and the base MultiRecycleAdapter chooses the delegate for each item.
 * The list holds no other state of its own.
 */
package com.evvabex.healthy.ui.adapters;

import android.content.Context;

import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.ui.healthytools.views.HealthyRecordDetailViewDelegte;
import com.evvabex.healthy.ui.healthytools.views.HealthyToolItemViewDelegate;
import com.evvabex.healthy.ui.healthytools.views.ReportContentItemViewDelegate;
import com.evvabex.healthy.ui.healthytools.views.ReportTitleItemViewDelegate;
import com.evvabex.healthy.ui.journey.viewdelegates.ScheduleDetailItemViewDelegate;
import com.evvabex.healthy.ui.user.viewdelegates.ContractCheckBoxItemViewDelegate;
import com.evvabex.healthy.ui.user.viewdelegates.ContractItemViewDelegate;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class NormalHListAdapter extends MultiRecycleAdapter<BaseBean, RecycleViewHolder> {

    public NormalHListAdapter(Context mContext) {
        super(mContext);
        addItemViewDelegate(new ContractItemViewDelegate());
        addItemViewDelegate(new HealthyToolItemViewDelegate());
        addItemViewDelegate(new ContractCheckBoxItemViewDelegate());
        addItemViewDelegate(new ScheduleDetailItemViewDelegate());
        addItemViewDelegate(new ReportTitleItemViewDelegate());
        addItemViewDelegate(new ReportContentItemViewDelegate());
        addItemViewDelegate(new HealthyRecordDetailViewDelegte());
    }
}
