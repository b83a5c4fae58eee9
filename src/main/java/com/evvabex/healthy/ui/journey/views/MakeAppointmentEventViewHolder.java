package com.evvabex.healthy.ui.journey.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;

/**
 * Holds the four views of one appointment event row. They are looked up by id once, when the
 * holder is built, so MakeAppointmentEventAdapter can set header visibility, title and result text
 * on each bind without searching the layout again.
 */
public class MakeAppointmentEventViewHolder extends RecyclerView.ViewHolder {

    public View itemRootView;

    public View headerView;

    public TextView eventTitleTv;

    public TextView eventResultTv;

    public MakeAppointmentEventViewHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.itemRootView);
        headerView = itemView.findViewById(R.id.eventHeaderV);
        eventTitleTv = itemView.findViewById(R.id.eventTitleTv);
        eventResultTv = itemView.findViewById(R.id.eventResultTv);
    }
}
