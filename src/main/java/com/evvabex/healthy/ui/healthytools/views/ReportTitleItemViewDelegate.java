/*
 * Shows the header of a report in a recycler list: institution, report date and comments, each in
 * its own text view. It is chosen for items whose styleType is 40 and reads them as ReportBean,
 * the same bean the image delegate uses for styleType 41.
 */
package com.evvabex.healthy.ui.healthytools.views;

import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.healthy.ReportBean;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class ReportTitleItemViewDelegate implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_report_detail_title_layout;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Only styleType 40 reaches convert, which makes the cast to ReportBean there valid.
        return item.styleType == 40;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {

        // The institution fills the title view; the date and comments fill their own views as
        // given in the bean.
        ReportBean item = (ReportBean) baseBean;

        TextView reportTitleTxt = (TextView) holder.getView(R.id.reportTitleTxt);
        reportTitleTxt.setText(item.institution);

        TextView reportDateTxt = (TextView) holder.getView(R.id.reportDateTxt);
        reportDateTxt.setText(item.reportDate);

        TextView commentsTxt = (TextView) holder.getView(R.id.commentsTxt);
        commentsTxt.setText(item.comments);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
