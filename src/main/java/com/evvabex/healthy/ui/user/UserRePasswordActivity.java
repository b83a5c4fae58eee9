/*
 * Resets a forgotten password in two steps. The code button checks the phone number, starts a
 * 60-second countdown that locks the button and the phone field, and asks the server to send an
 * SMS code; the reset button then posts phone, new password and code. A java.util.Timer ticks once
 * a second on its own thread and posts a message to a main-thread Handler, which lowers the static
 * count and redraws the button text until count reaches 0. stopTimer undoes what startTimer sets
 * up; it runs at every start, when the countdown ends, when the code request fails and when the
 * screen is destroyed. A successful reset opens a login screen, sets result 512 and closes.
 */
package com.evvabex.healthy.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.utils.MNetTool;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 忘记密码 重置密码界面
 *
 */

public class UserRePasswordActivity extends Main implements View.OnClickListener {


    /**
     * 倒计时处理的计时
     */
    private static int count = 60;
    /**
     * Both values are in milliseconds: the first tick comes 1 s after startTimer and later ticks
     * come 1 s apart, so the count of 60 runs out after about 60 s.
     */
    private static int delay = 1000;
    private static int period = 1000;
    /**
     * Message code that the Timer posts and the Handler acts on; the Handler ignores other codes.
     */
    private static final int UPDATE_TEXTVIEW = 99;
    /**
     * Timer and task are rebuilt for each countdown, because stopTimer cancels and nulls them and
     * a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Button btn_gain_smscode;
    private EditText regUserTxtNick;
    private EditText regUserTxtNewPass;
    private EditText pswCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * The countdown timer outlives the screen unless it is stopped here; left running it keeps
     * ticking the shared static count of the next screen.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    /**
     * 用于计时器变化
     * 可用于时间等变化
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TEXTVIEW:
                    // 更新验证码获取重新计时时间
                    count--;
                    updateTextView();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        // 顶部点击
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        // 电话号码
        regUserTxtNick = findViewById(R.id.regUserTxtNick);
        // 输入密码
        regUserTxtNewPass = findViewById(R.id.regUserTxtNewPass);
        // 验证码框
        pswCode = findViewById(R.id.regUserPassCode);
        // 获取验证码
        btn_gain_smscode = findViewById(R.id.btn_gain_smscode);

        // 重置密码
        findViewById(R.id.resetPasswordUserBtn).setOnClickListener(this);
        // 验证码
        btn_gain_smscode.setOnClickListener(this);

    }

    /**
     * 开始60秒倒计时
     */
    private void startTimer() {
        // Cancels any countdown already running and resets count to 60 before the new one starts,
        // so repeated starts never stack two timers.
        this.stopTimer();
        // Locks the phone field and the code button for the countdown and opens the code field for
        // input.
        regUserTxtNick.setEnabled(false);
        btn_gain_smscode.setEnabled(false);
        pswCode.setEnabled(true);

        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    // The Timer runs on its own thread, so the view change and the count are
                    // handed to the handler. The handler was created on the main thread along with
                    // the activity.
                    Message message = Message.obtain(handler, UPDATE_TEXTVIEW);
                    handler.sendMessage(message);
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, delay, period);
        }
    }

    /**
     * 停止60秒倒计时
     */
    private void stopTimer() {
        // Undoes the locks set by startTimer; the code field stays enabled.
        btn_gain_smscode.setEnabled(true);
        regUserTxtNick.setEnabled(true);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // Resetting the static count here is what lets the next countdown start again from 60.
        count = 60;
        btn_gain_smscode.setText(Html.fromHtml("<u>" + MiscUtil.getStrValue(R.string.user_register_sms_timer_normal) + "</u>"));
    }

    /**
     * 修改重新获取验证码的显示数据
     */
    private void updateTextView() {
        // A count of 0 ends the countdown. Below 10 a leading zero is added, so a count of 9 is
        // shown as 09, while 10 to 59 are passed as numbers.
        if (count == 0) {
            stopTimer();
        } else if (count < 10) {
            btn_gain_smscode.setText(String.format(MiscUtil.getStrValue(R.string.user_register_sms_timer), "0" + String.valueOf(count)));
        } else {
            btn_gain_smscode.setText(String.format(MiscUtil.getStrValue(R.string.user_register_sms_timer), count));
        }

    }


    /**
     * 提交新密码
     */
    private void doRegUserEnter() {
        /** 电话 */
        String mobile = regUserTxtNick.getText().toString();
        /** 新密码 */
        String userpass = regUserTxtNewPass.getText().toString();
        /** 手机验证码 */
        String smsCode = pswCode.getText().toString();

        // Checks run in order and stop at the first failure; a code longer than 8 characters is
        // refused here before the password is checked.
        if (TextUtils.isEmpty(mobile)) {
            error(MiscUtil.getStrValue(R.string.user_register_error_non_phone));

        } else if (TextUtils.isEmpty(smsCode)) {
            error(MiscUtil.getStrValue(R.string.user_register_error_non_smscode));

        } else if (smsCode.length() > 8) {
            error(MiscUtil.getStrValue(R.string.user_register_error_bad_smscode));

        } else if (TextUtils.isEmpty(userpass)) {
            error(MiscUtil.getStrValue(R.string.other_429));

        } else {
            // 准备数据
            HttpParams params = new HttpParams();
            params.put("mobile", mobile);
            params.put("password", userpass);
            params.put("smsCode", smsCode);

            Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(JSONObject json) {
                    if (null != json) {
                        int errno = json.optInt("errno");
                        // Any other errno, or a null reply, leaves the screen open with the fields
                        // as typed.
                        if (0 == errno) {
                            // 密码重置成功
                            // 返回成功提示信息
                            MToastTool.normal("新密码设置成功，请重新登录!");
                            Intent intent = new Intent(UserRePasswordActivity.this, UserLoginActivity.class);
                            // A fresh login screen is started and result 512 is set before finish,
                            // which makes a login screen that opened this one with request 48
                            // close itself and leaves the fresh one on top.
                            startActivity(intent);
                            setResult(512);
                            finish();
                        }
                    }
                }
            };
            // Uses the same string-to-JSONObject path as the code request below; request failures
            // reach the subscriber through RetrofitUtils.newErrorAction.
            OkGo.<String>post(ApiUrlConfig.USER_FORGETPWD_CHANGEPWD_URL)
                    .params(params)
                    .converter(new StringConvert())
                    .adapt(new ObservableResponse<String>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<String>>() {
                        @Override
                        public void call(Response<String> response) {
                            RetrofitUtils.flatStrResponse(response.body())
                                    .subscribe(subscriber);
                        }
                    }, RetrofitUtils.newErrorAction(subscriber));
        }
    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     */
    private void getVerificationCode(String mobile) {
        // Sent without the common headers; the mobile parameter is the only one.
        OkGo.<String>post(ApiUrlConfig.USER_FORGETPWD_SMSCODE_URL)
                .params("mobile", mobile)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onCompleted() {
                        // 本地暂时不做操作
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed send stops the countdown, which re-enables the button and the
                        // phone field so the user can retry at once.
                        stopTimer();
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        // The toast is shown only for errno 0. A refusal shows the server's errdesc
                        // (flatStrResponse) and goes to onError, which unlocks the button.
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(new Action1<JSONObject>() {
                            @Override
                            public void call(JSONObject json) {
                                MToastTool.normal("验证码已经发出,请注意查收哦~");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                onError(e);
                            }
                        });
                    }
                });
    }

    /**
     * 输入框警告弹窗
     *
     * @param err 错误
     */
    private void error(String err) {
        MToastTool.warning(err);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            // 返回操作
            finish();
        } else if (id == R.id.btn_gain_smscode) {
            // 验证码的获取
            String mobile = regUserTxtNick.getText().toString().trim();
            // The number is trimmed before the three checks, and each failing check warns and
            // returns before the countdown starts.
            if (TextUtils.isEmpty(mobile)) {
                MToastTool.warning("请输入手机号码");
                return;
            }
            if (!MNetTool.isNetworkOnline()) {
                MToastTool.warning("请连接网络");
                return;
            }
            if (!MiscUtil.mobileMumVerify(mobile)) {
                MToastTool.warning("手机号码格式不正确");
                return;
            }
            // The countdown starts before the request is sent, so the button stays locked while
            // the request is in flight; onError unlocks it if the send fails.
            startTimer();
            getVerificationCode(mobile);
        } else if (id == R.id.resetPasswordUserBtn) {
            // 新密码设置的确定
            doRegUserEnter();
        }

    }
}
