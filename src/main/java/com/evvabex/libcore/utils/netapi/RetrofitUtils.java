/*
 * Turns raw server reply strings into RxJava 1 streams and provides a shared error handler for
 * network calls. flatStrResponse parses a reply and emits its JSON object only when errno is 0;
 * otherwise it shows errdesc as a toast and signals an error. newErrorAction forwards any error to
 * a subscriber and then shows a toast chosen by the error's type. Both send the user to the login
 * screen through the same implicit intent action when the login has expired, which means errno 99
 * or a LoginException.
 */
package com.evvabex.libcore.utils.netapi;

import android.content.Intent;
import android.text.TextUtils;

import com.evvabex.libcore.R;
import com.evvabex.libcore.ui.YTAppApplication;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.exceptions.LoginException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class RetrofitUtils {

    /**
     * Nothing runs until subscription, and each subscription parses the string again. For example,
     * {"errno":0} emits that object, while {"errno":3,"errdesc":"x"} toasts x and errors with
     * "response body is fail".
     */
    public static Observable<JSONObject> flatStrResponse(String response) {
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                if (!TextUtils.isEmpty(response)) {
                    //将该字符串转为JSONObject对象
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when errno is absent or not a number, and
                        // getString below throws when errdesc is absent on a failure reply; both
                        // cases land in the catch and surface as a "JSONException" error.
                        int statusCode = jsonObject.getInt("errno");
                        if (statusCode == 0) {  //表示成功
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(jsonObject);
                            }
                        } else {
                            if (!TextUtils.isEmpty(jsonObject.getString("errdesc"))) {
                                MToastTool.error(jsonObject.getString("errdesc"));
                            }

                            if (!subscriber.isUnsubscribed()) {
                                // The LoginException is signalled to the subscriber before the
                                // login screen is started.
                                if (99 == statusCode) {//token失效
                                    subscriber.onError(new LoginException());

                                    Intent intent = new Intent();
                                    intent.setAction("com.evvabex.healthy.userlogin");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    // FLAG_ACTIVITY_NEW_TASK is required here because the activity
                                    // is started from the application context rather than from an
                                    // activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    YTAppApplication.getContext().startActivity(intent);
                                } else {
                                    subscriber.onError(new Throwable("response body is fail"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new Throwable("JSONException"));
                        }
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Throwable("response body is null"));
                    }
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Returns a raw Action1 for use as an onError callback. A null subscriber is allowed, in which
     * case only the toast or the login redirect happens.
     */
    public static <T> Action1 newErrorAction(final Subscriber<? super T> subscriber) {
        return new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.onError(throwable);
                }

                // Unknown host and unknown service errors get one message, HTTP status errors get
                // another, and timeouts and refused connections share a third; any other throwable
                // is forwarded without a toast.
                if (throwable instanceof UnknownHostException || throwable instanceof UnknownServiceException) {
                    MToastTool.error(MiscUtil.getStrValue(R.string.lib_core_ui_net_error_3));
                } else if (throwable instanceof HttpException) {
                    MToastTool.error(MiscUtil.getStrValue(R.string.lib_core_ui_net_error_4));
                } else if (throwable instanceof SocketTimeoutException) {
                    MToastTool.error(MiscUtil.getStrValue(R.string.lib_core_ui_net_error_5));
                } else if (throwable instanceof ConnectException) {
                    MToastTool.error(MiscUtil.getStrValue(R.string.lib_core_ui_net_error_5));
                } else if (throwable instanceof LoginException) {//token失效,跳转到登陆注册页面
                    Intent intent = new Intent();
                    intent.setAction("com.evvabex.healthy.userlogin");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    YTAppApplication.getContext().startActivity(intent);
                }
            }
        };
    }

}
