/*
 * Binds article rows (styleType 1) from an IndexArticleBean: icon, title, summary text, and browse
 * and favourite counts. The summary is rendered as HTML or as plain text depending on the bean's
 * position field. Tapping the icon opens the article link or falls back to a row click.
 */
package com.evvabex.healthy.ui.home.viewdelegates;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.IndexArticleBean;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class IndexArticleViewDelegate implements IRecycleItemView<BaseBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_tab_article_viewprovider;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Only styleType 1 selects this layout; the item is read without a null check.
        return (item.styleType == 1);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void convert(final RecycleViewHolder holder, BaseBean baseBean, int position) {
        // Beans of any other type, or null, leave the row unbound.
        if (baseBean!=null && baseBean instanceof IndexArticleBean){
            final IndexArticleBean item = (IndexArticleBean)baseBean;
            ((GlideImageView) holder.getView(R.id.rootImage)).loadImage(item.iconPath, R.mipmap.comm_icon_pic_groupbanner);
            ((TextView) holder.getView(R.id.titleTxt)).setText(item.title);

            // Only a position of exactly 999999 parses content as HTML markup; every other value
            // shows it as literal text.
            if (item.position == 999999){
                ((TextView) holder.getView(R.id.subTitle)).setText(Html.fromHtml(item.content));
            }else {
                ((TextView) holder.getView(R.id.subTitle)).setText(item.content);
            }

            ((TextView) holder.getView(R.id.group_topic_first_browse)).setText(item.browerNum);
            ((TextView) holder.getView(R.id.group_topic_collect)).setText(item.favNum);

            holder.getView(R.id.rootImage).setOnClickListener(new View.OnClickListener() {
                // Tapping the image opens linkUrl in the web page; without a link it acts as a tap
                // on the row.
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(item.linkUrl)) {
                        // Forwards to the row's own click handling, whatever listener the list has
                        // set on itemView.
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

    /**
     * Nothing to prepare per view; convert does all binding.
     */
    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
