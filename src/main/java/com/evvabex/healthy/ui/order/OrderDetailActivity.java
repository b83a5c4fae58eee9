/*
 * Loads one order by the "orderNo" intent extra, fills the header views with product, price, time
 * and delivery data, and lists its cards. onCreate shows a loading dialog, binds views, sets up
 * the adapter and then requests the detail; the response is parsed on the main thread, building
 * mOrderInfoBean and the card list that the header and card taps read later. The cancel button
 * confirms, then posts a delete by orderId; on success it broadcasts "deleteOrder" and closes.
 * Tapping a status-0 card opens ScheduleCalendarActivity, and a matching result closes this screen
 * too.
 */
package com.evvabex.healthy.ui.order;

import android.content.Intent;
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
import com.evvabex.healthy.domain.shopping.CardItem;
import com.evvabex.healthy.domain.shopping.OrderInfoBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.OrderListAdapter;
import com.evvabex.healthy.ui.journey.ScheduleCalendarActivity;
import com.evvabex.healthy.views.dialog.DialogMessageSureCancle;
import com.evvabex.healthy.views.dialog.LoadingDialog;
import com.evvabex.libcore.ui.YTAppApplication;
import com.evvabex.libcore.utils.MTimeTool;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageView;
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
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderDetailActivity extends Main implements View.OnClickListener {

    private PullToRefreshRecycleView mPullToRefreshRecycleView;
    private RecyclerView mRecyclerView;
    private TextView contactTxt;
    private TextView phoneTxt;
    private TextView addressTxt;
    private TextView addressTitleTxt;
    private TextView orderNumberTxt;
    private TextView orderTimeTxt;
    private View receiverInfoView;
    private TextView productTitleTxt;
    private TextView subTitle;
    private TextView price_txt;
    private TextView totalPriceTxt;
    private GlideImageView mGlideImageView;
    public OrderListAdapter listAdapter;
    private LoadingDialog loadingDialog;
    private String orderNo;
    private OrderInfoBean mOrderInfoBean;
    /**
     * Cards of an order opened with a non-empty "orderStatus" extra are all shown with status 1,
     * whatever the server sends.
     */
    private boolean isNormalOrder = true;
    /**
     * Taken from the loaded order as a string and sent as "id" by cancleOrder; null until
     * parseData has run.
     */
    private String orderId;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.titleTxt)).setText("订单详情");
        orderNo = getIntent().getStringExtra("orderNo");
        // TextUtils.isEmpty treats a missing extra (null) and "" the same way, so both give a
        // normal order.
        isNormalOrder = TextUtils.isEmpty(getIntent().getStringExtra("orderStatus"));
        loadingDialog = new LoadingDialog(this);
        // The dialog cannot be dismissed by the user; only the load subscriber closes it, in
        // onNext or onError.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The order matters: initViews must find mPullToRefreshRecycleView and mRecyclerView
        // before registerListAdapter uses them, and listAdapter must exist before loadData's
        // callbacks call addAll.
        initViews();
        registerListAdapter();
        loadData();
    }

    /**
     * The OkGo request runs on an io thread and hands the response to the main thread; its body
     * string goes through RetrofitUtils.flatStrResponse, and that observable is subscribed to
     * tSubscriber. Transport errors reach the same subscriber through
     * RetrofitUtils.newErrorAction.
     */
    private void loadData () {
        final Subscriber tSubscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted () {

            }

            @Override
            public void onError (Throwable e) {
                // After a failure mOrderInfoBean stays null, so the header stays empty and card
                // taps are ignored.
                listAdapter.addAll(null);
                loadingDialog.dismiss();
            }

            @Override
            public void onNext (JSONObject jsonObject) {
                // Only errno 0 is parsed; a null object or any other errno leaves the screen empty
                // but still closes the dialog. The "userOrder" object handed on is itself expected
                // to hold "expressVo", a nested "userOrder" and "userOrderDetails".
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        parseData(jsonObject.optJSONObject("userOrder"));
                    }
                }
                loadingDialog.dismiss();
            }
        };

        OkGo.<String>post(ApiUrlConfig.ORDER_MY_DETAIL_URL)
                .params("orderNo", orderNo)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call (Response<String> response) {
                        Observable<JSONObject> objectObservable = RetrofitUtils.flatStrResponse(response.body());
                        objectObservable.subscribe(tSubscriber);
                    }
                }, RetrofitUtils.newErrorAction(tSubscriber));
    }


    /**
     * Copies the parsed bean into the header views and does nothing before parseData has set it.
     * An orderTypeValue of 0 hides the whole receiver block; any other value fills the address and
     * express name.
     */
    private void initOrderInfo () {
        if (mOrderInfoBean != null) {
            OrderInfoBean item = mOrderInfoBean;
            if (item.orderTypeValue == 0) {
                receiverInfoView.setVisibility(View.GONE);
            } else {
                addressTxt.setText("地址:" + item.address);
                addressTitleTxt.setText(item.expressName);
            }
            mGlideImageView.loadImage(item.imageFile, R.mipmap.comm_icon_pic_groupbanner);
            productTitleTxt.setText(item.productName);
            subTitle.setText(item.institutionName);
            price_txt.setText("￥" + item.salePrice);
            totalPriceTxt.setText(item.totalMoneyStr);
            orderNumberTxt.setText("订单编号：" + item.orderNo);
            orderTimeTxt.setText(item.orderTimeStr);
        }
    }

    /**
     * Reads express data, the order itself and the first entry of "userOrderDetails" only, so an
     * order with several products shows the first one's product, price, image and cards. The
     * cancel button is shown only when orderStatus is exactly the string "0".
     */
    private void parseData (JSONObject obj) {
        mOrderInfoBean = new OrderInfoBean();
        JSONObject expressVo = obj.optJSONObject("expressVo");
        String expressName = expressVo.optString("expressName");
        String expressNo = expressVo.optString("expressNo");
        String linkUrl = expressVo.optString("linkUrl");

        JSONObject userOrder = obj.optJSONObject("userOrder");
        // This assigns the string field used by cancleOrder; the long local of the same name below
        // is what goes into the bean.
        orderId = userOrder.optString("id");
        String orderNo = userOrder.optString("orderNo");
        String orderStatus = userOrder.optString("orderStatus");
        if (TextUtils.equals(orderStatus, "0")) {
            findViewById(R.id.cancleOrderBtn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cancleOrderBtn).setVisibility(View.GONE);
        }
        String payType = userOrder.optString("payType");
        String currentorderType = userOrder.optString("orderType");
        String address = userOrder.optString("address");
        long orderTime = userOrder.optLong("orderTime");
        long orderId = userOrder.optLong("id");
        long amount = userOrder.optLong("amount");
        JSONArray userOrderDetails = obj.optJSONArray("userOrderDetails");
        mOrderInfoBean.styleType = 11;
        mOrderInfoBean.expressName = expressName;
        mOrderInfoBean.expressNo = expressNo;
        mOrderInfoBean.linkUrl = linkUrl;
        mOrderInfoBean.address = address;
        mOrderInfoBean.status = MiscUtil.parseInt(orderStatus, -2);
        mOrderInfoBean.orderNo = orderNo;
        mOrderInfoBean.orderStatus = orderStatus;
        mOrderInfoBean.orderTime = orderTime;
        mOrderInfoBean.orderId = orderId;
        mOrderInfoBean.payType = payType;
        mOrderInfoBean.amount = amount;
        mOrderInfoBean.orderType = currentorderType;
        mOrderInfoBean.orderTypeValue = MiscUtil.parseInt(currentorderType, 100);
        // The server time is multiplied by 1000 before formatting, so it is read as seconds:
        // 1600000000 becomes 1600000000000 ms, printed with DEFAULT_SDF_YMD.
        mOrderInfoBean.orderTimeStr = MTimeTool.milliseconds2String(mOrderInfoBean.orderTime * 1000,
                MTimeTool.DEFAULT_SDF_YMD);
        JSONObject userOrderDetail = userOrderDetails.optJSONObject(0);
        mOrderInfoBean.imageFile = userOrderDetail.optString("imageFile");
        mOrderInfoBean.institutionName = "体检机构:" + userOrderDetail.optString("institutionName");
        mOrderInfoBean.productName = userOrderDetail.optString("productName");
        mOrderInfoBean.salePrice = userOrderDetail.optString("salePrice");
        // amount is a long, so an amount of 120 shows as "￥120" with no decimals, while salePrice
        // keeps the server's own string.
        mOrderInfoBean.totalMoneyStr = "￥" + amount;
        mOrderInfoBean.productId = userOrderDetail.optLong("productId");
        mOrderInfoBean.orderTimeStr = MTimeTool.milliseconds2String(1000 * orderTime,
                MTimeTool.DEFAULT_SDF_YMD);
        // Each card becomes a CardItem; its status later decides what a tap does.
        JSONArray cardListArr = userOrderDetail.optJSONArray("cardList");
        int cardSize = cardListArr.length();
        List<BaseBean> dataList = new ArrayList<>();
        for (int i = 0; i < cardSize; i++) {
            JSONObject cardObj = cardListArr.optJSONObject(i);
            CardItem item = new CardItem();
            item.styleType = 30;
            item.cardNumber = cardObj.optString("cardNo");
            item.cardPassword = cardObj.optString("cardPassword");
            // A forced status of 1 makes the card ignore taps in the click listener.
            if (isNormalOrder) {
                item.status = cardObj.optInt("status");
            } else {
                item.status = 1;
            }
            dataList.add(item);
        }
        // initOrderInfo reads mOrderInfoBean, so it must run after the bean is fully filled above.
        listAdapter.addAll(dataList);
        initOrderInfo();
    }


    /**
     * Created on first use and reused afterwards, so its listeners are attached only once.
     */
    DialogMessageSureCancle dialogMessageSureCancle;

    private void showConfirmDialog () {
        if (dialogMessageSureCancle == null) {
            dialogMessageSureCancle = new DialogMessageSureCancle(OrderDetailActivity.this);
            dialogMessageSureCancle.setTitle("温馨提示");
            dialogMessageSureCancle.getEditText().setText("确定要删除本次的订单么？");
            dialogMessageSureCancle.getSureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // The dialog closes as soon as the request starts; the outcome is reported
                    // later by toast.
                    cancleOrder();
                    dialogMessageSureCancle.dismiss();
                }
            });
            dialogMessageSureCancle.getCancelView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick (View v) {
                    dialogMessageSureCancle.dismiss();
                }
            });
        }
        dialogMessageSureCancle.show();
    }

    /**
     * Uses the same io-to-main-thread pipeline as loadData. On errno 0 it toasts, posts the string
     * "deleteOrder", which MyOrderListActivity uses to flag its pages for refresh, and closes; any
     * other errno shows nothing.
     */
    private void cancleOrder () {
        final Subscriber tSubscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted () {
            }

            @Override
            public void onError (Throwable e) {
                MToastTool.info("删除订单失败，请重试！");
            }

            @Override
            public void onNext (JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        MToastTool.info("删除订单成功");
                        EventBus.getDefault().post("deleteOrder");
                        finish();
                    }
                }
            }
        };

        OkGo.<String>post(ApiUrlConfig.ORDER_DELETE_CANCEL_URL)
                .params("id", orderId)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call (Response<String> response) {
                        Observable<JSONObject> objectObservable = RetrofitUtils.flatStrResponse(response.body());
                        objectObservable.subscribe(tSubscriber);
                    }
                }, RetrofitUtils.newErrorAction(tSubscriber));
    }

    private void registerListAdapter () {
        // The adapter, layout manager and divider are all built with the application context
        // rather than this activity.
        listAdapter = new OrderListAdapter(YTAppApplication.getContext());
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(YTAppApplication.getContext()));
        // The empty listener means scrolling to the end loads nothing more; the cards arrive in
        // one response.
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore () {
            }
        });

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(YTAppApplication.getContext())
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(1.0F))
                .build());

        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        // All four state views are hidden, so the list shows only the card rows.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView (View emptyView) {
                super.configureEmptyView(emptyView);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void configureEmptyMoreView (View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                emptyMoreView.setVisibility(View.GONE);
            }

            @Override
            public void configureNoMoreView (View noMoreView) {
                super.configureNoMoreView(noMoreView);
                noMoreView.setVisibility(View.GONE);
            }

            @Override
            public void configureLoadMoreView (View loadMoreView) {
                super.configureLoadMoreView(loadMoreView);
                loadMoreView.setVisibility(View.GONE);
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick (View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // Taps are ignored until parseData has set mOrderInfoBean; the cast holds because
                // parseData adds only CardItem objects.
                if (mOrderInfoBean != null) {
                    CardItem cardItem = (CardItem) item;
                    if(cardItem.status==1){
                        return ;
                    }
                    // Only status 0 opens the scheduler, passing order number, card number,
                    // product id as a string, product name and reserveType "0"; any status other
                    // than 0 or 1 also does nothing.
                    if (cardItem.status == 0) {
                        Intent reserveIntent = new Intent(OrderDetailActivity.this, ScheduleCalendarActivity.class);
                        reserveIntent.putExtra("orderNo", orderNo);
                        reserveIntent.putExtra("cardNo", cardItem.cardNumber);
                        reserveIntent.putExtra("productId", String.valueOf(mOrderInfoBean.productId));
                        reserveIntent.putExtra("productName", mOrderInfoBean.productName);
                        reserveIntent.putExtra("reserveType", "0");
                        // Request code 18 is the one onActivityResult checks.
                        startActivityForResult(reserveIntent, 18);
                    }
                }
            }

            @Override
            public boolean onItemLongClick (View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });

    }

    private void initViews () {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.cancleOrderBtn).setOnClickListener(this);
        receiverInfoView = findViewById(R.id.receiverInfoView);
        contactTxt = findViewById(R.id.contactTxt);
        phoneTxt = findViewById(R.id.phoneTxt);
        addressTxt = findViewById(R.id.addressTxt);
        addressTitleTxt = findViewById(R.id.addressTitleTxt);
        productTitleTxt = findViewById(R.id.productTitleTxt);
        subTitle = findViewById(R.id.subTitle);
        price_txt = findViewById(R.id.price_txt);
        totalPriceTxt = findViewById(R.id.totalPriceTxt);
        mGlideImageView = findViewById(R.id.rootImage);
        mPullToRefreshRecycleView = findViewById(R.id.cardDatalistView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        orderNumberTxt = findViewById(R.id.orderNumberTxt);
        orderTimeTxt = findViewById(R.id.orderTimeTxt);
    }

    @Override
    public void onClick (View v) {
        int id = v.getId();
        switch (id) {
            case R.id.goBackBtn:
                finish();
                break;
            case R.id.cancleOrderBtn:
                showConfirmDialog();
                break;
        }

    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Closes only when both request and result code are 18; any other result keeps this
        // screen, and super still runs in every case.
        if (requestCode == 18 && resultCode == 18) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
