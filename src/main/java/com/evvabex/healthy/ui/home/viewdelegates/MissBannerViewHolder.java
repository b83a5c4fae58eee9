/*
 * Banner page holder for Advert items. createView inflates the page and keeps its image view in a
 * field, and onBind loads the advert's URL into that view, so createView must run on an instance
 * before onBind.
 */
package com.evvabex.healthy.ui.home.viewdelegates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.banner.Advert;
import com.evvabex.healthy.views.banner.holder.BannerViewHolder;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.images.GlideImageView;

public class MissBannerViewHolder implements BannerViewHolder<Advert> {
    GlideImageView mGlideImageView;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.scroll_banner_item_layout, null);
        mGlideImageView = view.findViewById(R.id.banner_image);
        // Height is width*400/720; a 1080-pixel screen gives 600.
        mGlideImageView.getLayoutParams().height =  MDeviceTool.getScreenWidth(context)*400/720;
        return view;
    }

    @Override
    public void onBind(Context context, int position, Advert data) {
        mGlideImageView.loadImage(data.getUrl(), R.mipmap.comm_icon_pic_groupbanner);
    }
}
