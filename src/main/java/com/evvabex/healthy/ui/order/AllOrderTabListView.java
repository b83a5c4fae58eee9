/*
 * Loads orders of one status page by page from the order list endpoint and turns each JSON order
 * into an OrderInfoBean row in the shared listAdapter. refreshData resets the paging cursor lastId
 * to 0 and marks the load as a pull-down, so parseData clears old rows; loadMoreData keeps the
 * cursor, so new rows are appended. Each successful response supplies the lastId for the next
 * call. orderType is sent with every request, so setOrderType is called before initData, as
 * AllOrderTabFragment does.
 */
package com.evvabex.healthy.ui.order;

import android.content.Context;
import android.util.AttributeSet;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.shopping.OrderInfoBean;
import com.evvabex.libcore.utils.MTimeTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 全部订单列表视图
 */
public class AllOrderTabListView extends BaseOrderTabView {

    /**
     * Paging cursor taken from the last successful response, and reset to 0 by refreshData to
     * start from the first page.
     */
    private long lastId = 0;

    /**
     * True for a refresh and false for load-more. parseData reads it to decide whether to clear
     * the list first.
     */
    private boolean isPullDown = true;

    private String orderType;

    public AllOrderTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllOrderTabListView(Context context) {
        this(context, null);
    }

    /**
     * Posts lastId and orderStatus and fetches the body as a String on an IO thread. On the main
     * thread it hands the body to RetrofitUtils.flatStrResponse, whose JSON result goes to the
     * subscriber below; request errors reach the same subscriber through newErrorAction.
     */
    private void loadData() {
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // A failure is reported to the adapter the same way as an empty page, through
                // addAll(null).
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject result) {
                if (null != result) {
                    int errno = result.optInt("errno");
                    // Only errno 0 moves the cursor and reaches parseData. With any other errno
                    // nothing is added, and on a refresh the old rows stay because the clearing in
                    // parseData is not reached.
                    if (errno == 0) {
                        // The cursor is stored before parsing so the next loadMoreData continues
                        // after this page. A missing lastId reads as 0, which makes the next
                        // load-more start from the beginning.
                        lastId = result.optLong("lastId");
                        parseData(result.optJSONArray("userOrders"));
                    }
                }
            }
        };

        Observable<Response<String>> orderInfos =
                OkGo.<String>post(ApiUrlConfig.ORDER_MY_LIST_URL)
                        .params("lastId", String.valueOf(lastId))
                        .params("orderStatus", orderType)
                        .converter(new StringConvert())
                        .headers(HttpHeaderTool.getCommonHttpHeaders())
                        .adapt(new ObservableResponse<String>());

        orderInfos.subscribeOn(Schedulers.io())// 在子线程工作者线程池中操作耗时任务
                .observeOn(AndroidSchedulers.mainThread())// 所有的耗时操作完成后进入观察者线程
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void parseData(JSONArray dataArr) {
        // On a refresh the old rows are removed before the new ones are added, so the list is
        // replaced rather than extended.
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        // A null or empty array takes the addAll(null) path, the same one used for a failed
        // request.
        if (null != dataArr && 0 != dataArr.length()) {
            int length = dataArr.length();
            List<BaseBean> infos = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject orderObj = dataArr.optJSONObject(i);

                OrderInfoBean info = new OrderInfoBean();
                info.styleType = 11;

                String orderStatus = orderObj.optString("orderStatus");
                long amount = orderObj.optLong("amount");

                // status is the numeric form of orderStatus, with -2 as the fallback given to
                // MiscUtil.parseInt. Click handling in BaseOrderTabView acts only on 0, 1, 2 and
                // 3.
                info.status = MiscUtil.parseInt(orderStatus, -2);
                info.orderNo = orderObj.optString("orderNo");
                info.orderStatus = orderStatus;
                info.orderTime = orderObj.optLong("orderTime");
                info.orderId = orderObj.optLong("id");
                info.payType = orderObj.optString("payType");
                info.amount = amount;
                info.orderType = orderObj.optString("orderType");
                // orderTime is multiplied by 1000 before formatting as milliseconds; for example,
                // 1500000000 becomes 1500000000000. The product is a long, since orderTime is a
                // long.
                info.orderTimeStr = MTimeTool.milliseconds2String(info.orderTime * 1000, MTimeTool.DEFAULT_SDF_YMD);
                info.imageFile = orderObj.optString("productImage");
                info.institutionName = "体检机构:" + orderObj.optString("institutionName");
                info.productName = orderObj.optString("productName");
                info.salePrice = orderObj.optString("productPrice");
                // The total is the raw amount after a yuan sign, with no decimal scaling; for
                // example, amount 268 gives "￥268".
                info.totalMoneyStr = "￥" + amount;
                info.productId = orderObj.optLong("productId");
                info.productLink = orderObj.optString("productLink");
                infos.add(info);
            }
            listAdapter.addAll(infos);
        } else {
            listAdapter.addAll(null);
        }

    }

    /**
     * Parses a different response shape, where each element holds expressVo, userOrder and
     * userOrderDetails. It builds one row per detail entry, so an order with three details gives
     * three rows that share the order number, status, express data and total.
     */
    private void parseoldData(JSONArray dataArr) {
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        if (null != dataArr && 0 != dataArr.length()) {
            int length = dataArr.length();
            List<BaseBean> infos = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject orderObj = dataArr.optJSONObject(i);
                JSONObject expressVo = orderObj.optJSONObject("expressVo");
                String expressName = expressVo.optString("expressName");
                String expressNo = expressVo.optString("expressNo");
                String linkUrl = expressVo.optString("linkUrl");
                JSONObject userOrder = orderObj.optJSONObject("userOrder");
                String orderNo = userOrder.optString("orderNo");
                String orderStatus = userOrder.optString("orderStatus");
                String payType = userOrder.optString("payType");
                String currentorderType = userOrder.optString("orderType");
                long orderTime = userOrder.optLong("orderTime");
                long orderId = userOrder.optLong("id");
                long amount = userOrder.optLong("amount");
                JSONArray userOrderDetails = orderObj.optJSONArray("userOrderDetails");
                int len = userOrderDetails.length();
                for (int j = 0; j < len; j++) {
                    OrderInfoBean info = new OrderInfoBean();
                    info.styleType = 11;
                    info.expressName = expressName;
                    info.expressNo = expressNo;
                    info.linkUrl = linkUrl;
                    info.status = MiscUtil.parseInt(orderStatus, -2);
                    info.orderNo = orderNo;
                    info.orderStatus = orderStatus;
                    info.orderTime = orderTime;
                    info.orderId = orderId;
                    info.payType = payType;
                    info.amount = amount;
                    info.orderType = currentorderType;
                    info.orderTimeStr = MTimeTool.milliseconds2String(info.orderTime * 1000, MTimeTool.DEFAULT_SDF_YMD);
                    JSONObject userOrderDetailObj = userOrderDetails.optJSONObject(j);
                    info.imageFile = userOrderDetailObj.optString("imageFile");
                    info.institutionName = "体检机构:" + userOrderDetailObj.optString("institutionName");
                    info.productName = userOrderDetailObj.optString("productName");
                    info.salePrice = userOrderDetailObj.optString("salePrice");
                    info.totalMoneyStr = "￥" + amount;
                    info.productId = userOrderDetailObj.optLong("productId");
                    infos.add(info);
                }
            }
            listAdapter.addAll(infos);
        } else {
            listAdapter.addAll(null);
        }

    }

    @Override
    protected void refreshData() {
        // Resetting the cursor before the request makes it fetch from the start.
        lastId = 0;
        isPullDown = true;
        loadData();
    }


    @Override
    protected void loadMoreData() {
        // lastId is kept, so the request continues from the cursor of the last response.
        isPullDown = false;
        loadData();
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
