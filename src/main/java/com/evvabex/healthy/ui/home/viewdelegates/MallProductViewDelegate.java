/*
 * Binds product rows (styleType 5) from a ProductModel: picture, title, recommendation subtitle
 * and two prices. productPrice goes into a MissTextView and salePrice into a plain TextView.
 * Tapping the picture opens the product's linkUrl in a WebIntent page, or passes the tap to the
 * row when there is no link.
 */
package com.evvabex.healthy.ui.home.viewdelegates;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.ProductModel;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;
import com.evvabex.libcore.views.textview.MissTextView;

/**
 * 商城
 */
public class MallProductViewDelegate implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_tab_product_viewprovider;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // styleType 5 is the only value routed here; a null item would throw when the field is
        // read.
        return (item.styleType==5);
    }

    @Override
    public void convert(final RecycleViewHolder holder, BaseBean baseBean, int position) {
        // Anything other than a ProductModel is skipped, and the recycled row keeps its old
        // content.
        if (baseBean!=null && baseBean instanceof ProductModel){
            final ProductModel item = (ProductModel)baseBean;

            ((GlideImageView) holder.getView(R.id.rootImage)).loadImage(item.picPath, R.mipmap.comm_icon_pic_groupbanner);
           ((TextView) holder.getView(R.id.productTitleTxt)).setText(item.title);
            ((TextView) holder.getView(R.id.subTitle)).setText(item.recommendTitle);
            ((MissTextView) holder.getView(R.id.productPriceTxt)).setText(item.productPrice);
            ((TextView) holder.getView(R.id.productSalePriceTxt)).setText(item.salePrice);

            holder.getView(R.id.rootImage).setOnClickListener(new View.OnClickListener() {
                // Tapping the image opens the product's linkUrl in the web page; without a link it
                // acts as a tap on the row.
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(item.linkUrl)) {
                        // performClick runs the row's own listener, so an item without a link
                        // behaves like a tap anywhere else on the row.
                        holder.itemView.performClick();
                        return;
                    }
                    WebIntent webIntent = new WebIntent(v.getContext());
                    webIntent.setPageUrl(item.linkUrl);
                    v.getContext().startActivity(webIntent);
                }
            });
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
