package com.evvabex.libcore.views.pulltorecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row click callbacks of MultiRecycleAdapter; position is the index in the adapter's data.
 * Returning true from onItemLongClick consumes the press, so no click follows.
 */
public interface OnItemClickListener<T> {

    void onItemClick(View view, RecyclerView.ViewHolder holder, T item, int position);

    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T item, int position);
}
