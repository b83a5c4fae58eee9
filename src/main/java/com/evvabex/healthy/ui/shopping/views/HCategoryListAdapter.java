/*
 * Shows a list of ToolBean entries as category cells in a RecyclerView. setDataList supplies the
 * list, onCreateViewHolder inflates the item layout into a CategoryItemViewHolder, and
 * onBindViewHolder fills the title and icon and wires a click that reports the bound position to
 * the listener. The list and the listener may both be null.
 */
package com.evvabex.healthy.ui.shopping.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.ToolBean;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageLoader;

import java.util.List;

public class HCategoryListAdapter extends RecyclerView.Adapter<CategoryItemViewHolder> {

    private List<ToolBean> dataList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * One size request, 51dp by 51dp converted to pixels, is shared by every icon load.
     */
    private GlideImageLoader.OverrideSize overrideSize = new GlideImageLoader.OverrideSize(MiscUtil.dip2px(51),MiscUtil.dip2px(51));

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    /**
     * Only stores the reference; no notify method is called here.
     */
    public void setDataList(List<ToolBean> list) {
        this.dataList = list;
    }

    @Override
    public CategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = MiscUtil.inflate(R.layout.shopping_category_item_layout , parent);

        return new CategoryItemViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(CategoryItemViewHolder holder, final int position) {

        if (dataList != null) {

            holder.titleTxt.setText(dataList.get(position).getTitle());


            // getTname is passed as the image source, with the avatar mipmap and the shared size.
            holder.iconIV.loadImage(dataList.get(position).getTname(),R.mipmap.im_user_avatar_icon,overrideSize);

            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps on an item do nothing.
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v,position);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, which is why onBindViewHolder can skip its work when the
        // list is null.
        return dataList == null ? 0 : dataList.size();
    }




    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
}
