/*
 * Runs one Alipay payment per call as an RxJava chain. fromCallable wraps the SDK call so it runs
 * on the io scheduler, and both the result map and any thrown error are delivered on the main
 * thread. Each failure path shows a warning toast before calling the listener's onError with the
 * same message.
 */
package com.evvabex.healthy.ui.order.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evvabex.libcore.utils.MToastTool;

import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 支付宝支付：把服务端签好的 orderString 交给支付宝 SDK（阻塞调用，放在子线程），结果回到主线程。
 * 只有 resultStatus 为 "9000"（支付成功）时回调 onSuccess，其余都回调 onError。
 */
public class AliPayTools {

    public static void aliPay(final Activity activity, final String orderInfo, final OnRequestListener listener) {
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                // payV2 blocks until the Alipay flow returns its result map, so it must stay off
                // the main thread.
                return new PayTask(activity).payV2(orderInfo, true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> result) {
                        // A null map counts as a failure: status stays null, and
                        // TextUtils.equals(null, "9000") is false.
                        String status = result == null ? null : result.get("resultStatus");
                        if (TextUtils.equals(status, "9000")) {
                            // Only the map's "result" entry reaches onSuccess; the other entries
                            // are dropped.
                            listener.onSuccess(result.get("result"));
                            return;
                        }
                        MToastTool.warning("支付失败");
                        listener.onError("支付失败");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception thrown by payV2 ends here instead of crashing the stream,
                        // with the same toast and message as a non-9000 status.
                        MToastTool.warning("支付失败");
                        listener.onError("支付失败");
                    }
                });
    }
}
