/*
 * Shows the details of one reservation, named by the reservationId intent extra, and lets the user
 * cancel it. onCreate builds the views and the adapter before loadData, because the reply handler
 * writes to productNameTv and listAdapter. The detail reply is flattened into SettingItem rows of
 * one text line each, and the report rows depend on reportType. Cancelling goes through a
 * confirmation dialog and a cancel request, then an EventBus post and finish. finish itself posts
 * an event chosen by the "from" extra, unless a successful cancel has already posted one.
 */
package com.evvabex.healthy.ui.journey;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.user.SettingItem;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.NormalHListAdapter;
import com.evvabex.healthy.views.dialog.DialogMessageSureCancle;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.divider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ScheduleDetailActivity extends Main implements View.OnClickListener{

    /**
     * Created in registerListAdapter, so loadData must not run before initViews.
     */
    private NormalHListAdapter listAdapter;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    private TextView productNameTv;
    /**
     * Sent as reservationId with both the detail request and the cancel request; getStringExtra
     * gives null if the extra is absent.
     */
    private String reservationId;
    private boolean isPullDown = true;
    /**
     * Filled from the detail reply and stays null until a reply with a data object arrives.
     */
    protected String productId;
    /**
     * Built on the first cancel tap and reused for later taps.
     */
    DialogMessageSureCancle dialogMessageSureCancle;
    /**
     * Value of the "from" extra, compared with "calendar" and "calendarReserve" in initViews and
     * finish.
     */
    private String whereFrom;
    /**
     * Set only after a successful cancel, which already posted its own event, so finish skips its
     * origin event.
     */
    private boolean isCancle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView)findViewById(R.id.titleTxt)).setText("预约详情");

        // The extras are read before initViews because initViews uses whereFrom to decide whether
        // the cancel button is shown.
        reservationId = getIntent().getStringExtra("reservationId");
        whereFrom = getIntent().getStringExtra("from");
        initViews();

        loadData();
    }
    private void loadData(){

        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // A request or parse failure passes null to the adapter, the same as a reply
                // without a data object.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");

                    // A nonzero errno leaves the list untouched, with no adapter call.
                    if (errno == 0) {

                        parseData(jsonObject.optJSONObject("data"));
                    }
                }
            }
        };
        // The callback runs on the main thread and subscribes the local subscriber to the
        // flattened body. Request-level failures reach that subscriber through newErrorAction.
        OkGo.<String>post(ApiUrlConfig.ORDER_RESERVE_DETAIL_URL)
                .params("reservationId", reservationId)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body())
                                .subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void parseData(JSONObject data){

        // isPullDown starts as true, so any previous rows are cleared before the detail rows are
        // added.
        if (isPullDown){
            listAdapter.removeAllData();
        }

        // optJSONObject gives null when "data" is missing. productNameTv then keeps its layout
        // text.
        if (data == null) {
            listAdapter.addAll(null);
        }else {

            // optString returns "" for a missing productName, so only the label is shown.
            productNameTv.setText("产品名称："+data.optString("productName"));

            productId = data.optString("productId");


            List<BaseBean> list = new ArrayList<>();

            // Each row is a SettingItem with style value 16 and only a title. The rows appear in
            // the order added: time, examinee, ID, mobile, institution, any report rows, then the
            // blank row.
            SettingItem timeItem = new SettingItem();
            timeItem.styleType = 16;
            timeItem.title = "时    间："+data.optString("reserveDate");

            list.add(timeItem);

            SettingItem personItem = new SettingItem();
            personItem.styleType = 16;
            personItem.title =  "体检人："+data.optString("name");

            list.add(personItem);
            SettingItem identifyItem = new SettingItem();
            identifyItem.styleType = 16;
            identifyItem.title =  "身份证："+data.optString("identify");
            list.add(identifyItem);

            SettingItem mobileItem = new SettingItem();
            mobileItem.styleType = 16;
            mobileItem.title =  "手机号："+data.optString("mobile");
            list.add(mobileItem);

            SettingItem institutionItem = new SettingItem();
            institutionItem.styleType = 16;
            institutionItem.title = "体检机构："+data.optString("reserveInstitutionName");
            list.add(institutionItem);

            // reportType "1" adds four rows: the report form, recipient, address and phone. "2"
            // and "0" each add one row, and any other value, including a missing key, adds none.
            // The list therefore holds 10 rows for "1", 7 for "2" or "0", and 6 otherwise.
            String reportType = data.optString("reportType");
            if (TextUtils.equals(reportType, "1")){
                SettingItem reportTypeItem = new SettingItem();
                reportTypeItem.styleType = 16;
                reportTypeItem.title =  "体检报告形式：纸质报告快递";
                list.add(reportTypeItem);

                SettingItem recipientItem = new SettingItem();
                recipientItem.styleType = 16;
                recipientItem.title =  "收件人："+data.optString("recipient");
                list.add(recipientItem);

                SettingItem recipientAddressItem = new SettingItem();
                recipientAddressItem.styleType = 16;
                recipientAddressItem.title = "收件地址："+data.optString("recipientAddress");
                list.add(recipientAddressItem);

                SettingItem recipientMobileItem = new SettingItem();
                recipientMobileItem.styleType = 16;
                recipientMobileItem.title = "收件人电话："+data.optString("recipientMobile");
                list.add(recipientMobileItem);
            }else if (TextUtils.equals(reportType, "2")){
                SettingItem reportTypeItem = new SettingItem();
                reportTypeItem.styleType = 16;
                reportTypeItem.title =  "体检报告形式：纸质报告自取";
                list.add(reportTypeItem);
            }else if (TextUtils.equals(reportType, "0")){
                SettingItem reportTypeItem = new SettingItem();
                reportTypeItem.styleType = 16;
                reportTypeItem.title =  "体检报告形式：电子报告";
                list.add(reportTypeItem);

            }

            // A row with an empty title is always appended last.
            SettingItem blankItem = new SettingItem();
            blankItem.styleType = 16;
            blankItem.title = "";
            list.add(blankItem);

            listAdapter.addAll(list);
        }

    }

    /**
     * Unless a cancel succeeded, origin "calendar" posts a plain Object and "calendarReserve"
     * posts the String "reserve". Any other origin posts nothing. Receivers tell the two events
     * apart by type.
     */
    @Override
    public void finish() {
        super.finish();
        if (!isCancle){
            if (TextUtils.equals("calendar",whereFrom)){
                EventBus.getDefault().post(new Object());
            }else if (TextUtils.equals("calendarReserve",whereFrom)){
                EventBus.getDefault().post("reserve");
            }
        }

    }

    private void registerListAdapter() {
        // The configuration below hides the empty, load-more and no-more views, so only the data
        // rows are ever shown.
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));

        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(0))
                .build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);

        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                // Hiding the empty view means a failed or empty load shows a blank list and no
                // placeholder.
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
            }

            @Override
            public void configureLoadMoreView(View loadMoreView) {
                super.configureLoadMoreView(loadMoreView);
                loadMoreView.setVisibility(View.GONE);
            }

            @Override
            public void configureNoMoreView(View noMoreView) {
                super.configureNoMoreView(noMoreView);
                noMoreView.setVisibility(View.GONE);
            }
        });

        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, Object data, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, Object data, int position) {
                return true;
            }
        });
    }

    private void initViews() {

        productNameTv = findViewById(R.id.productNameTv);
        productNameTv.setOnClickListener(this);
        findViewById(R.id.goBackBtn).setOnClickListener(this);

        // The cancel button is hidden for origin "calendar", which is also the origin for which
        // finish posts a plain Object.
        View cancleAppointmentBtn = findViewById(R.id.cancleAppointmentBtn);
        cancleAppointmentBtn.setOnClickListener(this);

        if (TextUtils.equals("calendar",whereFrom)){
            cancleAppointmentBtn.setVisibility(View.GONE);
        }

        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        // The inner RecyclerView is fetched before registerListAdapter, which adds the divider to
        // it.
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();

    }

    /**
     * On errno 0 the success toast shows, a plain Object is posted and the screen finishes. A
     * nonzero errno does nothing, and a failure only shows a retry toast.
     */
    private void cancleReserve(){
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                MToastTool.info("取消预约失败，请重试！");
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");

                    if (errno == 0) {
                        // Must be set before finish so that finish does not post a second,
                        // origin-based event.
                        isCancle = true;
                        MToastTool.info("取消预约成功");
                        EventBus.getDefault().post(new Object());
                        finish();
                    }
                }
            }
        };
        OkGo.<String>post(ApiUrlConfig.ORDER_RESERVE_CANCEL_URL)
                .params("reservationId", reservationId)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body())
                                .subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void showCancleReserveDialog() {

        // Built once; its click listeners refer to the same field, so each tap reuses this
        // instance.
        if (dialogMessageSureCancle == null) {
            dialogMessageSureCancle = new DialogMessageSureCancle(this);
            dialogMessageSureCancle.setTitle("温馨提示");
            dialogMessageSureCancle.getEditText().setText("确定要取消本次的预约么？");
            dialogMessageSureCancle.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消预约
                    cancleReserve();
                    // The request is sent first and the dialog then closes; the activity stays
                    // open until the reply arrives.
                    dialogMessageSureCancle.dismiss();
                }
            });
            dialogMessageSureCancle.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMessageSureCancle.dismiss();
                }
            });
        }

        dialogMessageSureCancle.show();
    }


    @Override
    public void onClick(View v) {

        // Dispatches on the ids of the three views that initViews registered with this listener.
        switch (v.getId()){

            case R.id.goBackBtn:{
                finish();
                break;
            }

            case R.id.cancleAppointmentBtn:{
                showCancleReserveDialog();
                break;
            }

            case R.id.productNameTv:{
                if (TextUtils.isEmpty(productId)){
                    break;
                }

                break;
            }
        }


    }
}
