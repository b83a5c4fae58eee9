/*
 * Binds one reservation row (styleType 14) in a recycler list. planType decides the button label
 * and background, the time and person texts, the validity text and the row colour. The adapter
 * first asks isForViewType, then convert fills the shared product layout from a ReserveBean. The
 * row button opens ScheduleCalendarActivity with the order, card, product and reservation
 * identifiers, always with reserveType "0".
 */
package com.evvabex.healthy.ui.journey.viewdelegates;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.shopping.ReserveBean;
import com.evvabex.healthy.ui.journey.ScheduleCalendarActivity;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class PlanProductViewDelegate implements IRecycleItemView<BaseBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_custom_product_viewprovider;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Claims rows whose styleType is 14; PlanVerifyProductViewDelegate uses the same layout
        // for 15.
        return 14 == item.styleType;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        // An item that is not a ReserveBean binds nothing, so a recycled row keeps whatever the
        // previous binding left in it.
        if (null != baseBean && baseBean instanceof ReserveBean) {
            /**0：预约
             * 1：改约
             * 2：查看详细*/
            final ReserveBean item = (ReserveBean) baseBean;
            ((GlideImageView) holder.getView(R.id.rootImage)).loadImage(item.picPath, R.mipmap.comm_icon_pic_groupbanner);
            ((TextView) holder.getView(R.id.productTitleTxt)).setText(item.productName);
            ((TextView) holder.getView(R.id.subTitleTv)).setText(item.institutionName);
            // planType 0 shows the reserve button, blanks the time and person lines, and puts
            // leftDays in the validity line.
            if (item.planType == 0) {
                holder.getView(R.id.detilWithBtn).setVisibility(View.VISIBLE);
                holder.getView(R.id.detilWithBtn).setBackgroundResource(R.drawable.order_item_yuyue_bg);
                ((TextView) holder.getView(R.id.detilWithBtn)).setText("预约");
                ((TextView) holder.getView(R.id.examinations_time_txt)).setText("");
                ((TextView) holder.getView(R.id.examinations_user_txt)).setText("");
                // Only status 0 (white) and 1 (grey) set a colour. Any other status leaves the
                // background from the row's previous binding.
                if (item.reserveStatusValue == 0) {//0，未到期（白色）
                    holder.getView(R.id.itemRootView).setBackgroundColor(Color.WHITE);
                } else if (item.reserveStatusValue == 1) {//到期的灰色
                    holder.getView(R.id.itemRootView).setBackgroundColor(0xffcfcfcf);
                }
                ((TextView) holder.getView(R.id.examinations_validity_date_txt)).setText(item.leftDays);
            } else if (item.planType == 1) {
                // planType 1 shows the change button on white and fills the time and person lines
                // from reserveDate and name.
                holder.getView(R.id.detilWithBtn).setVisibility(View.VISIBLE);
                holder.getView(R.id.detilWithBtn).setBackgroundResource(R.drawable.order_item_change_yuyue_bg);
                ((TextView) holder.getView(R.id.detilWithBtn)).setText("改约");
                holder.getView(R.id.itemRootView).setBackgroundColor(Color.WHITE);
                ((TextView) holder.getView(R.id.examinations_time_txt)).setText("体检时间:" + item.reserveDate);
                ((TextView) holder.getView(R.id.examinations_user_txt)).setText("体检人:" + item.name);
                ((TextView) holder.getView(R.id.examinations_validity_date_txt)).setText("");
            } else if (item.planType == 2) {
                // planType 2 hides the button. Any planType outside 0 to 2 matches no branch, so
                // only the image, title and subtitle are refreshed.
                holder.getView(R.id.detilWithBtn).setVisibility(View.GONE);
                holder.getView(R.id.itemRootView).setBackgroundColor(Color.WHITE);
                ((TextView) holder.getView(R.id.examinations_time_txt)).setText("体检时间:" + item.reserveDate);
                ((TextView) holder.getView(R.id.examinations_user_txt)).setText("体检人:" + item.name);
                ((TextView) holder.getView(R.id.examinations_validity_date_txt)).setText("");
            }
            // The listener is replaced on every bind so it captures the current item. It is
            // attached even when the button is hidden.
            holder.getView(R.id.detilWithBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ScheduleCalendarActivity.class);
                    intent.putExtra("orderNo", item.orderNo);
                    intent.putExtra("cardNo", item.cardNo);
                    // productId and id are sent as strings, while planType goes as an int under
                    // "planTypeValue".
                    intent.putExtra("productId", String.valueOf(item.productId));
                    intent.putExtra("productName", item.productName);
                    intent.putExtra("planTypeValue", item.planType);
                    intent.putExtra("reservationId", String.valueOf(item.id));
                    // The reserve type is fixed at "0" here, unlike the verify delegate, which
                    // passes the item's own value.
                    intent.putExtra("reserveType", "0");
                    v.getContext().startActivity(intent);
                }
            });

        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
