/*
 * Keeps one pending payment in static state. doWXPay stores the app id and listener just before
 * sending the request. onPayResp takes the listener out and clears it, so each payment is answered
 * at most once. Every outcome goes through report, which posts to the main looper and toasts
 * failures.
 */
package com.evvabex.healthy.ui.order.pay.wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvabex.healthy.ui.order.pay.OnRequestListener;
import com.evvabex.libcore.utils.MToastTool;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：用服务端给的参数（appid、partnerid、prepayid、package、noncestr、timestamp、sign）调起微信，
 * 微信的支付结果由 wxapi.WXPayEntryActivity 收到后交回这里。结果都在主线程回调，
 * 只有微信回报 errCode 0（支付成功）时回调 onSuccess。
 */
public class WechatPayTools {

    /**
     * Read back by getAppId; set only once a request is fully built, so it stays null until a
     * payment gets that far.
     */
    private static String sAppId;
    /**
     * Listener of the payment in progress. A later doWXPay overwrites it, so only the latest
     * caller hears a result.
     */
    private static OnRequestListener sPayListener;

    public static void doWXPay(Context context, String appId, String payParams, OnRequestListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        api.registerApp(appId);
        // Without the app installed, the listener gets onError and no static field is touched.
        if (!api.isWXAppInstalled()) {
            report(listener, false, "未安装微信客户端，请安装后再支付");
            return;
        }
        PayReq req = new PayReq();
        try {
            // Missing keys become empty strings through optString; only text that does not parse
            // as a JSON object reaches the catch.
            JSONObject json = new JSONObject(payParams);
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
        } catch (JSONException e) {
            report(listener, false, "支付参数错误");
            return;
        }
        sAppId = appId;
        sPayListener = listener;
        // sendReq returning false means WeChat was not launched. The stored listener is dropped so
        // that a later onPayResp cannot report to it as well.
        if (!api.sendReq(req)) {
            sPayListener = null;
            report(listener, false, "调起微信支付失败");
        }
    }

    public static String getAppId() {
        return sAppId;
    }

    /**
     * 微信的支付结果（WXPayEntryActivity 调用）：0 成功，-2 用户取消，其余为失败。
     */
    public static void onPayResp(BaseResp resp) {
        // Reading and clearing the field before reporting makes a repeated or unexpected response
        // a no-op.
        OnRequestListener listener = sPayListener;
        sPayListener = null;
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // On success the message is just "0", the errCode as text.
            report(listener, true, String.valueOf(resp.errCode));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            report(listener, false, "支付已取消");
        } else {
            report(listener, false, "支付失败");
        }
    }

    private static void report(final OnRequestListener listener, final boolean success, final String message) {
        // A main-looper Handler is created per call, so callbacks run on the UI thread whichever
        // thread delivered the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(message);
                } else {
                    MToastTool.warning(message);
                    listener.onError(message);
                }
            }
        });
    }
}
