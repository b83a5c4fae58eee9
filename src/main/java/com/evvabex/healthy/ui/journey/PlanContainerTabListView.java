/*
 * Loads pages of reservation records from the server and turns each one into a ReserveBean row for
 * the inherited listAdapter. refreshData resets the lastId cursor to 0 and marks the load as a
 * pull-down, so parseData clears the adapter first. loadMoreData keeps the cursor from the
 * previous reply, so the next page is appended below the current rows. Each request sends lastId
 * and orderType, runs on an IO thread and hands the body to RetrofitUtils.flatStrResponse, whose
 * subscriber acts only on errno 0. setOrderType has to run before the first load, because
 * orderType is both sent as listType and parsed into every row's planType.
 */
package com.evvabex.healthy.ui.journey;

import android.content.Context;
import android.util.AttributeSet;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.shopping.ReserveBean;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlanContainerTabListView extends BasePlanTabView {


    public PlanContainerTabListView(Context context) {
        this(context,null);
    }

    public PlanContainerTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Sent as the listType request parameter and parsed with MiscUtil.parseInt, default 0, into
     * each row's planType; it stays null until setOrderType runs.
     */
    private String orderType;

    /**
     * True for a refresh and false for load-more; parseData reads it to decide whether existing
     * rows are dropped before the new page is added.
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor: 0 asks for the first page, and each successful reply overwrites it with the
     * reply's lastId so the next loadMoreData continues from there.
     */
    private long lastId = 0;
    @Override
    protected void refreshData() {

        // Must be reset before loadData, because loadData reads lastId while building the request.
        lastId = 0;
        isPullDown = true;
        loadData();
    }

    @Override
    protected void loadMoreData() {

        // lastId keeps the value the last reply set, so the server is asked for the following
        // page.
        isPullDown = false;
        loadData();

    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    private void loadData(){

        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // This is the same call parseData makes for an empty page, so the adapter handles
                // a failed request like an empty reply.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");

                    // A nonzero errno leads to no adapter call at all. A missing lastId key makes
                    // optLong return 0, which sends the next load back to the first page.
                    if (errno == 0) {
                        lastId = jsonObject.optLong("lastId");
                        parseData(jsonObject.optJSONArray("data"));
                    }
                }
            }
        };
        // The callback runs on the main thread and subscribes the shared subscriber to the
        // flattened body. Failures of the request itself reach the same subscriber through
        // newErrorAction.
        OkGo.<String>post(ApiUrlConfig.ORDER_RESERVE_LIST_URL)
                .params("lastId", String.valueOf(lastId))
                .params("listType", orderType)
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

    private void parseData(JSONArray dataArr){

        // On a refresh the old rows are removed; on load-more the new page is appended after them.
        if (isPullDown){
           listAdapter.removeAllData();
        }

        // A null or zero-length array leads to addAll(null) rather than an empty list.
        if (dataArr!=null&&dataArr.length()!=0){

            int length = dataArr.length();
            List<BaseBean> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {

                JSONObject obj = dataArr.optJSONObject(i);

                ReserveBean item = new ReserveBean();

                // Every row gets the fixed style value 14 for the adapter.
                item.styleType = 14;

                item.address = obj.optString("address");
                item.cardNo = obj.optString("cardNo");
                item.cardPassword = obj.optString("cardPassword");
                item.comment = obj.optString("comment");
                item.identify = obj.optString("identify");
                item.mobile = obj.optString("mobile");
                item.name = obj.optString("name");
                item.recipient = obj.optString("recipient");
                // The fixed label prefix is always present, so a missing institutionName still
                // yields a non-empty string, because optString returns "" for missing keys.
                item.institutionName = "体检机构:"+obj.optString("institutionName");
                item.productName = obj.optString("productName");
                item.picPath = obj.optString("productImage");
                item.reportType = obj.optString("reportType");
                item.orderNo = obj.optString("orderNo");
                item.reportUrl = obj.optString("reportUrl");
                item.reserveDate = obj.optString("reserveDate");
                item.reserveInstitutionBranchName = obj.optString("reserveInstitutionBranchName");
                item.reserveInstitutionName = obj.optString("reserveInstitutionName");
                // The status is kept both as text and as an int; for example "3" gives
                // reserveStatusValue 3, and 0 is passed as the fallback.
                String reserveStatus = obj.optString("reserveStatus");
                item.reserveStatus = reserveStatus;
                item.reserveStatusValue = MiscUtil.parseInt(reserveStatus, 0);
                item.reserveType = obj.optString("reserveType");
                item.sex = obj.optString("sex");

                // optInt yields 0 for any of these keys that is missing.
                item.id = obj.optInt("id");
                item.institutionId = obj.optInt("institutionId");
                item.productId = obj.optInt("productId");
                item.productLink = obj.optString("productLink");
                item.reserveInstitutionBranchId = obj.optInt("reserveInstitutionBranchId");
                item.reserveInstitutionId = obj.optInt("reserveInstitutionId");
                item.uid = obj.optInt("uid");
                item.userOrderDetailId = obj.optInt("userOrderDetailId");
                item.userOrderId = obj.optInt("userOrderId");
                item.leftDays = obj.optString("leftDays");

                // The same orderType value is applied to every row of the page.
                item.planType = MiscUtil.parseInt(orderType,0);

                list.add(item);
            }

            // The whole page reaches the adapter in one addAll call.
            listAdapter.addAll(list);

        }else {
            listAdapter.addAll(null);
        }


    }

}
