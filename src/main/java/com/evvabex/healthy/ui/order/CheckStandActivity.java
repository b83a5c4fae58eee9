/*
 * Checkout screen for one order. It shows the order number and total from the intent and lets the
 * user choose WeChat Pay or Alipay with two linked checkboxes. The checkout button posts the order
 * number and pay type to the pay endpoint and hands the returned parameterMap to the matching
 * payment helper. When payment succeeds, the screen opens MyOrderListActivity, sets result 32 and
 * finishes; on a failure it stays open.
 */
package com.evvabex.healthy.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.order.pay.AliPayTools;
import com.evvabex.healthy.ui.order.pay.OnRequestListener;
import com.evvabex.healthy.ui.order.pay.wechat.WechatPayTools;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CheckStandActivity extends Main implements View.OnClickListener {
    private String orderCode;
    private String orderTotalMoney;
    /**
     * Pay method sent as the payType parameter: 2 selects AliPayTools and 1 selects
     * WechatPayTools. The default is 2.
     */
    private int payType = 2;
    private TextView orderCodeTxt;
    private TextView orderTotalMoneyTxt;
    private CheckBox zhifubaoCheckBoxView;
    private CheckBox weixinCheckBoxView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.titleTxt)).setText("确认订单");
        orderCode = getIntent().getStringExtra("orderNo");
        orderTotalMoney = getIntent().getStringExtra("orderTotalMoney");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.checkOutBtn).setOnClickListener(this);
        orderCodeTxt = (TextView) findViewById(R.id.orderCodeTxt);
        orderTotalMoneyTxt = (TextView) findViewById(R.id.orderTotalMoneyTxt);

        zhifubaoCheckBoxView = (CheckBox) findViewById(R.id.zhifubaoCheckBoxView);
        weixinCheckBoxView = (CheckBox) findViewById(R.id.weixinCheckBoxView);

        // The two checkboxes act as a pair, so one stays selected. For example, unchecking Alipay
        // sets payType 1 and checks WeChat. WeChat's listener then sets payType 1 again and
        // unchecks Alipay, which is already unchecked, so no further callback fires and the chain
        // stops.
        zhifubaoCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payType = 2;
                    weixinCheckBoxView.setChecked(false);
                }else {
                    payType = 1;
                    weixinCheckBoxView.setChecked(true);
                }
            }
        });

        weixinCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = 1;
                    zhifubaoCheckBoxView.setChecked(false);
                } else {
                    payType = 2;
                    zhifubaoCheckBoxView.setChecked(true);
                }
            }
        });

        orderCodeTxt.setText("订单号:" + orderCode);
        // The total is shown exactly as received in the intent, with no formatting.
        orderTotalMoneyTxt.setText(orderTotalMoney);
    }

    private void pay() {
        // The method asked for: the answer goes to its SDK even if the boxes change meanwhile.
        final int payType = this.payType;
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(JSONObject result) {

                if (null != result) {
                    int errno = result.optInt("errno");
                    if (errno == 0) {
                        // parameterMap carries the payment input. For WeChat it supplies its appid
                        // plus the whole map as a JSON string; for Alipay it supplies only its
                        // orderString.
                        JSONObject dataJson = result.optJSONObject("parameterMap");
                        if (payType == 1) {
                            WechatPayTools.doWXPay(CheckStandActivity.this, dataJson.optString("appid"), dataJson.toString(), new OnRequestListener() {
                                @Override
                                public void onSuccess(String result) {

                                    Intent intent = new Intent(CheckStandActivity.this, MyOrderListActivity.class);
                                    CheckStandActivity.this.startActivity(intent);
                                    // Result code 32 goes back to the screen that started this
                                    // one. The order list is started before finish so the user
                                    // lands on it.
                                    setResult(32);
                                    CheckStandActivity.this.finish();
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                        } else if (payType == 2) {

                            AliPayTools.aliPay(CheckStandActivity.this, dataJson.optString("orderString"), new OnRequestListener() {
                                @Override
                                public void onSuccess(String result) {

                                    Intent intent = new Intent(CheckStandActivity.this, MyOrderListActivity.class);
                                    CheckStandActivity.this.startActivity(intent);
                                    setResult(32);
                                    CheckStandActivity.this.finish();
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                        }
                    }
                }
            }
        };

        // Posts orderNo from the intent and the snapshot payType. The String body is then turned
        // by RetrofitUtils.flatStrResponse into the JSON the subscriber reads, and transport
        // errors go through newErrorAction to the subscriber's empty onError.
        Observable<Response<String>> orderInfos =
                OkGo.<String>post(ApiUrlConfig.ORDER_MY_PAY_URL)
                        .params("orderNo", orderCode)
                        .params("payType", String.valueOf(payType))
                        .headers(HttpHeaderTool.getCommonHttpHeaders())
                        .converter(new StringConvert())
                        .adapt(new ObservableResponse<String>());

        orderInfos.subscribeOn(Schedulers.io())// 在子线程工作者线程池中操作耗时任务
                .observeOn(AndroidSchedulers.mainThread())// 所有的耗时操作完成后进入观察者线程
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> response) {
                        RetrofitUtils.flatStrResponse(response.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBackBtn:
                this.finish();
                break;
            case R.id.checkOutBtn:
                // Each tap on the checkout button sends a new pay request using the current
                // payType.
                pay();
                break;
        }
    }
}
