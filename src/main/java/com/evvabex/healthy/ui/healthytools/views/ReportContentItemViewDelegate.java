/*
 * Shows one report image in a recycler list. It handles items whose styleType is 41, casts them to
 * ReportBean and loads the bean's image path into a Glide-backed image view, passing a mipmap
 * resource along with the path.
 */
package com.evvabex.healthy.ui.healthytools.views;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.healthy.ReportBean;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class ReportContentItemViewDelegate implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_report_detail_content_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Matching styleType 41 is what makes the ReportBean cast in convert hold.
        return item.styleType == 41;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        ReportBean item = (ReportBean) baseBean;
        GlideImageView imageIV = (GlideImageView) holder.getView(R.id.imageIV);
        // The image path comes straight from the bean; the second argument is a mipmap resource
        // id.
        imageIV.loadImage(item.imagePath, R.mipmap.comm_icon_pic_groupbanner);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
