/*
 * Row delegate for order list items with styleType 11. It fills in the order number, time,
 * product, institution, price and image, and turns the status string into a button label and click
 * action. Status "0" opens the checkout screen with the product id, order number and amount as
 * string extras. Statuses "1", "2" and "3" open the product link in a web page, and any other
 * status leaves the button blank and unclickable.
 */
package com.evvabex.healthy.ui.order.viewdelegates;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.shopping.OrderInfoBean;
import com.evvabex.healthy.ui.order.CheckStandActivity;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

public class ProductOrderItemViewDelegate implements IRecycleItemView<BaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_order_list_item_viewprovider;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // convert casts to OrderInfoBean, so every item carrying styleType 11 must be one.
        return item.styleType == 11;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, int position) {
        // Declared final so the click listeners created below can capture it; each listener acts
        // on the item bound when convert ran.
        final OrderInfoBean item = (OrderInfoBean)baseBean;

        ((TextView)holder.getView(R.id.orderNumberTxt)).setText("订单编号:" + item.orderNo);
        ((TextView)holder.getView(R.id.orderTimeTxt)).setText(item.orderTimeStr);

        ((TextView)holder.getView(R.id.productTitleTxt)).setText(item.productName);
        ((TextView)holder.getView(R.id.subTitle)).setText(item.institutionName);
        ((TextView)holder.getView(R.id.productPriceTxt)).setText(item.totalMoneyStr);

        // orderStatus is compared as a string. "1", "0", "3" and "2" each set the button label and
        // its click action. A null or any other value clears both.
        if(TextUtils.equals("1",item.orderStatus)){
            ((TextView)holder.getView(R.id.productDealBtn)).setText("再次购买");

            // Each bind replaces the listener, so a recycled row only acts on its current order.
            holder.getView(R.id.productDealBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebIntent intent = new WebIntent(v.getContext());
                    intent.setPageUrl(item.productLink);
                    v.getContext().startActivity(intent);
                }
            });
        }else if(TextUtils.equals("0",item.orderStatus)){
            ((TextView)holder.getView(R.id.productDealBtn)).setText("去支付");
            holder.getView(R.id.productDealBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), CheckStandActivity.class);
                    // String.valueOf turns each value into text whatever its field type; a null
                    // object reference becomes the text "null" rather than a missing extra.
                    intent.putExtra("productId",String.valueOf(item.productId));
                    intent.putExtra("orderNo",String.valueOf(item.orderNo));
                    intent.putExtra("orderTotalMoney",String.valueOf(item.amount));
                    v.getContext().startActivity(intent);
                }
            });
        }else if(TextUtils.equals("3",item.orderStatus)){
            ((TextView)holder.getView(R.id.productDealBtn)).setText("已退款");

            holder.getView(R.id.productDealBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same web page action as status "1"; only the label differs.
                    WebIntent intent = new WebIntent(v.getContext());
                    intent.setPageUrl(item.productLink);
                    v.getContext().startActivity(intent);
                }
            });
        }else if(TextUtils.equals("2",item.orderStatus)){
            ((TextView)holder.getView(R.id.productDealBtn)).setText("已取消");

            holder.getView(R.id.productDealBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebIntent intent = new WebIntent(v.getContext());
                    intent.setPageUrl(item.productLink);
                    v.getContext().startActivity(intent);
                }
            });
        }else {
            // A recycled row must not keep the label and action of the order it showed before.
            ((TextView)holder.getView(R.id.productDealBtn)).setText("");
            holder.getView(R.id.productDealBtn).setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable from an earlier bind, so it is
            // switched off here; the branches above rely on setOnClickListener turning
            // clickability back on.
            holder.getView(R.id.productDealBtn).setClickable(false);
        }
        ((GlideImageView)holder.getView(R.id.rootImage)).loadImage(item.imageFile,R.mipmap.comm_icon_pic_groupbanner);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
