/*
 * Binds activity rows (styleType 2) in a home list of BaseBean items: an image banner, title,
 * participant count and a status area that shows either a label or a join button. convert reads an
 * ActiveBean and wires two taps: the image opens linkUrl in a WebIntent page, and the join button
 * calls joinActivityData. That method posts the activity id to the join endpoint off the main
 * thread. On a zero errno it sets the bean's joined flag and posts an ActChangeEvent carrying the
 * row position.
 */
package com.evvabex.healthy.ui.home.viewdelegates;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.ActChangeEvent;
import com.evvabex.healthy.domain.home.ActiveBean;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.ui.YTAppApplication;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.IRecycleItemView;
import com.evvabex.libcore.views.pulltorecyclerview.RecycleViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class IndexActiveViewDelegate implements IRecycleItemView<BaseBean> {

    /**
     * Shared image height, computed once when the delegate is created: screen width less
     * MiscUtil.dip2px(20), scaled by 190/475 (0.4). Multiplying before dividing keeps integer
     * precision; with a width of 1080 and dip2px returning 60, (1080-60)*190/475 = 408.
     */
    final int viewHeight = (MDeviceTool.getScreenWidth(YTAppApplication.getContext()) - MiscUtil.dip2px(20))*190/475;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_tab_active_viewprovider;
    }

    @Override
    public boolean isForViewType(BaseBean item, int position) {
        // Dispatch key for the list: only items whose styleType is 2 use this layout. The item
        // must not be null, because the field is read without a check.
        return (item.styleType == 2);
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseBean baseBean, final int position) {
        // Items that are null or not an ActiveBean are left unbound, so the row keeps whatever it
        // showed before.
        if (baseBean!=null && baseBean instanceof ActiveBean){
            final ActiveBean item = (ActiveBean)baseBean;

            ((GlideImageView) holder.getView(R.id.rootImage)).loadImage(item.picPath, R.mipmap.comm_icon_pic_groupbanner);
            // Fixes the image height to viewHeight instead of letting the loaded picture decide
            // it.
            holder.getView(R.id.rootImage).getLayoutParams().height = viewHeight;
            ((TextView) holder.getView(R.id.activeTitleTxt)).setText(item.title);
            // Status 1 shows only the status label. Status 0 shows the label once joined, and the
            // join button otherwise. Any other status shows neither.
            if (item.status == 1){
                holder.getView(R.id.activeStatusTxt).setVisibility(View.VISIBLE);
                holder.getView(R.id.joinActiveTxt).setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.activeStatusTxt)).setText("已结束");
            }else if (item.status==0){
                if (item.joined==1){
                    holder.getView(R.id.activeStatusTxt).setVisibility(View.VISIBLE);
                    holder.getView(R.id.joinActiveTxt).setVisibility(View.GONE);
                    ((TextView) holder.getView(R.id.activeStatusTxt)).setText("已报名");
                }else {
                    holder.getView(R.id.activeStatusTxt).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.joinActiveTxt).setVisibility(View.VISIBLE);
                    holder.getView(R.id.joinActiveTxt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the value captured when the row was bound, so it is the
                            // index the ActChangeEvent will carry.
                            joinActivityData(item, position);
                        }
                    });
                }
            }else {
                holder.getView(R.id.activeStatusTxt).setVisibility(View.INVISIBLE);
                holder.getView(R.id.joinActiveTxt).setVisibility(View.GONE);
            }
            ((TextView) holder.getView(R.id.usercountTxt)).setText(item.userCount);


            holder.getView(R.id.rootImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an image that has no linkUrl does nothing.
                    if (!TextUtils.isEmpty(item.linkUrl)){
                        WebIntent intent = new WebIntent(v.getContext());
                        intent.setPageUrl(item.linkUrl);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    private void joinActivityData(final ActiveBean item, final int position){
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject!=null){
                    // optInt returns 0 when errno is missing, so a reply without that key is also
                    // treated as success.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0){
                        // Marks the bean as joined in place, so the next bind takes the joined
                        // branch and shows the label instead of the button.
                        item.joined = 1;
                        EventBus.getDefault().post(new ActChangeEvent(position));
                        MToastTool.info("报名成功");
                    }
                }
            }
        };

        // Sends activityId with the common headers and reads the raw body as a String. The request
        // runs on the IO scheduler, and results arrive on the main thread, where the bean and the
        // toast are touched.
        OkGo.<String>post(ApiUrlConfig.USER_ACTIVITY_JOIN_URL)
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .params("activityId",item.id)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        // flatStrResponse turns the body into a JSONObject stream that feeds the
                        // subscriber. Request failures reach the same subscriber through
                        // newErrorAction.
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                },RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * No per-view setup; all binding happens in convert.
     */
    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
