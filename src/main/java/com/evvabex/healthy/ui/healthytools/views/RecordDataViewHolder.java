/*
 * Looks up the value input and the title label of one record form row once, so the adapter can
 * bind them without searching the layout each time.
 */
package com.evvabex.healthy.ui.healthytools.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvabex.healthy.R;

/**
 * RecyclerView的holder
 */
public class RecordDataViewHolder extends RecyclerView.ViewHolder {

    public EditText valueEditText;
    public TextView itemTitleTv;

    public RecordDataViewHolder(View itemView) {
        super(itemView);
        // Both ids must exist in the inflated row layout; the adapter uses these fields directly.
        valueEditText = itemView.findViewById(R.id.item_edittext);
        itemTitleTv = itemView.findViewById(R.id.itemTitileTv);
    }
}
