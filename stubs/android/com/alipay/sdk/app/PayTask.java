// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. The Alipay SDK is not served to this
// build, and there is no Alipay client or payment service behind this class, so it can never take
// a payment: payV2 always answers unpaid (resultStatus "4000", the SDK's "payment failed" code).
// Only the member AliPayTools calls is here. The app never changes the answer; only test code may.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The SDK's answer code: "9000" paid, "8000" being confirmed, "6001" cancelled, "4000" failed. */
    private static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** Blocking call, as in the SDK: answers resultStatus, result and memo for the order string. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = (orderInfo == null || orderInfo.length() == 0) ? "4000" : resultStatus;
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "支付宝支付服务不可用");
        return result;
    }
}
