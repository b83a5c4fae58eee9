/*
 * Binds a list of JourneyEventBean rows into RecyclerView items. setDataList only stores the list
 * reference, onCreateViewHolder inflates a row, and onBindViewHolder fills it: the title, then
 * result or subtitle as the second line, with the header shown only for event id 0. A tap on a
 * row's root view is passed, with the bound position, to the listener set through
 * setmOnItemClickListener. Rows change on screen only after the caller notifies the adapter.
 */
package com.evvabex.healthy.ui.journey.views;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evvabex.healthy.R;
import com.evvabex.libcore.utils.MiscUtil;

import java.util.List;

public class MakeAppointmentEventAdapter extends RecyclerView.Adapter<MakeAppointmentEventViewHolder> {

    private List<JourneyEventBean> dataList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * 设置Item点击监听
     *
     * @param listener
     */
    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    public void setDataList(List<JourneyEventBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public MakeAppointmentEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = MiscUtil.inflate(R.layout.item_journey_appointment_event_layout, parent);
        return new MakeAppointmentEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MakeAppointmentEventViewHolder holder, final int position) {
        if (dataList != null) {
            JourneyEventBean bean = dataList.get(position);
            // Only the event with id 0 shows the header. The GONE branch is needed because holders
            // are recycled and would otherwise keep a VISIBLE header from an earlier row.
            if (bean.eventId == 0) {
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
            holder.eventTitleTv.setText(bean.title);

            // Result takes priority over subtitle, and TextUtils.isEmpty treats null and "" alike.
            // For example, result "" with subTitle "Pending" shows "Pending", while result "Done"
            // shows "Done".
            if (TextUtils.isEmpty(bean.result)) {
                holder.eventResultTv.setText(bean.subTitle);
            } else {
                holder.eventResultTv.setText(bean.result);
            }

            // 设置Item的点击事件
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击事件处理
                    if (mOnItemClickListener != null) {
                        // position is the value captured when the row was last bound, not looked
                        // up again at click time.
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which matches the null guard in onBindViewHolder.
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }
}
