/*
 * Holds the views of one shopping category item, looked up once from the inflated item layout so
 * each rebind reuses them.
 */
package com.evvabex.healthy.ui.shopping.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.libcore.utils.images.GlideImageView;

public class CategoryItemViewHolder extends  RecyclerView.ViewHolder {

    public View itemRootView;

    public GlideImageView iconIV;

    public TextView titleTxt;

    /**
     * Expects itemView to contain itemRootView, toolsIcon and toolsTitleTxt; an id missing from
     * the layout leaves that field null.
     */
    public CategoryItemViewHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.itemRootView);

        iconIV = itemView.findViewById(R.id.toolsIcon);

        titleTxt= itemView.findViewById(R.id.toolsTitleTxt);

    }



}
