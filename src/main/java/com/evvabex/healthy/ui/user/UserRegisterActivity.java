/*
 * Registers a new user from a phone number, an SMS code and a password. The SMS button checks the
 * number, starts a one-second countdown that locks the phone field and the button, and posts the
 * number to the SMS endpoint; if that request fails, stopTimer unlocks them at once. The Timer's
 * task only posts messages, and the main-thread handler lowers count and relabels the button until
 * it reaches 0. The register button checks the fields in a fixed order and posts the form. On
 * errno 0 it stores the returned user fields in Settings, sets result 512, posts a UserChangeEvent
 * and finishes.
 */
package com.evvabex.healthy.ui.user;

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
import com.evvabex.healthy.domain.home.UserChangeEvent;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.utils.MNetTool;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户注册
 */


public class UserRegisterActivity extends Main implements View.OnClickListener {

    /**
     * regUserTxtNick is read as the mobile number, pswCode as the SMS code and regUserTxtNewPass
     * as the password, both when requesting a code and when registering.
     */
    private EditText regUserTxtNick,pswCode,regUserTxtNewPass;

    /**
     * startTimer creates these two together, and stopTimer cancels and nulls both, so a non-null
     * pair means a countdown is running.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * The what-code the timer task puts on its messages; handleMessage ignores any other code.
     */
    private static final int UPDATE_TEXTVIEW = 0x63;
    /**
     * The first tick comes one second after scheduling, and the next ones follow every second, so
     * each tick stands for one second of the countdown.
     */
    private static int delay = 1000;// 1s
    private static int period = 1000;// 1s

    /**
     * Seconds left in the SMS countdown. The handler counts it down on each timer tick,
     * updateTextView stops at 0, and stopTimer puts it back to 60; all on the main thread.
     */
    private static int count = 60;// 60s 发送验证码
    /**
     * Disabled while a countdown runs. Its text shows the seconds left, and stopTimer puts the
     * underlined normal label back.
     */
    private Button btn_gain_smscode;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // initViews binds the view fields and the click listeners, which startTimer, stopTimer and
        // onClick all depend on.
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
     * Registers this activity as the click listener for five views; onClick then dispatches on the
     * view id.
     */
    private void initViews() {

        regUserTxtNick = findViewById(R.id.regUserTxtNick);
        pswCode = findViewById(R.id.regUserPassCode);
        regUserTxtNewPass = findViewById(R.id.regUserTxtNewPass);

        btn_gain_smscode =  findViewById(R.id.btn_gain_smscode);

        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.registerUserBtn).setOnClickListener(this);
        findViewById(R.id.btn_gain_smscode).setOnClickListener(this);

        findViewById(R.id.lawterms).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
    }
    /**
     * Calls stopTimer first, so any earlier Timer is cancelled and count goes back to 60 before
     * the new countdown begins. Traced: the first tick lands at 1 s and shows 59, and the 60th
     * tick reaches 0 and ends it.
     */
    private void startTimer() {
        stopTimer();
        regUserTxtNick.setEnabled(false);
        btn_gain_smscode.setEnabled(false);
        pswCode.setEnabled(true);// 设置输入验证码

        // stopTimer has just nulled both fields, so fresh objects are always made here. Java will
        // not schedule a cancelled Timer or TimerTask again, so reusing the old ones would throw.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    // run() is on the Timer's background thread, so it only posts to the
                    // main-thread handler instead of touching views or count.
                    Message message = Message.obtain(handler,
                            UPDATE_TEXTVIEW);
                    handler.sendMessage(message);
                }
            };
        }

        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, delay, period);
    }

    /**
     * Unlocks the phone field and the button, cancels the timer and resets count. It is called at
     * zero from updateTextView, and also from startTimer, onDestroy and the SMS request's onError.
     */
    private void stopTimer() {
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
        // Reset so the next startTimer counts down from 60 again.
        count = 60;
        // The label is wrapped in <u> and parsed with Html.fromHtml, so it shows underlined.
        btn_gain_smscode.setText(Html.fromHtml("<u>"+MiscUtil.getStrValue(R.string.user_register_sms_timer_normal)+"</u>"));
    }

    /**
     * Runs after the handler has already lowered count. Below 10 the number is padded with a
     * leading zero, so count 7 goes into the format string as "07", while 12 is passed as the int
     * 12. At 0, stopTimer ends the countdown and restores the label.
     */
    private void updateTextView() {
        if (count == 0) {
            stopTimer();
        } else if (count < 10) {
            btn_gain_smscode.setText(String.format(MiscUtil.getStrValue(R.string.user_register_sms_timer),"0" + String.valueOf(count) ));
        } else {
            btn_gain_smscode.setText( String.format(MiscUtil.getStrValue(R.string.user_register_sms_timer), count ));
        }

    }
    /**
     * Created with the activity on the main thread, so handleMessage runs on the main looper,
     * where views and count may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_TEXTVIEW:
                    // Lowered before updateTextView reads it, so starting at 60 the label shows 59
                    // on the first tick.
                    count--;
                    updateTextView();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Checks the phone, then the code, then the code length, then the password, and sends nothing
     * after the first failure. For example, a 9-character code is refused because the limit is 8.
     * The phone number gets only an emptiness check here.
     */
    private void doRegUserEnter() {

        String phoneNum = regUserTxtNick.getText().toString();

        String password = regUserTxtNewPass.getText().toString();

        String smscode = pswCode.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {
            error(MiscUtil.getStrValue(R.string.user_register_error_non_phone));
        } else if (TextUtils.isEmpty(smscode)) {
            error(MiscUtil.getStrValue(R.string.user_register_error_non_smscode));
        } else if (smscode.length() > 8) {
            error(MiscUtil.getStrValue(R.string.user_register_error_bad_smscode));
        } else if(TextUtils.isEmpty(password)) {
            error(MiscUtil.getStrValue(R.string.other_429));
        }else {

            HttpParams params = new HttpParams();

            params.put("mobile", phoneNum);
            params.put("password", password);
            params.put("smsCode", smscode);
            // userType is always sent as "1".
            params.put("userType", "1");


            // Gets the parsed JSON from flatStrResponse. Its onError and onCompleted bodies are
            // empty.
            final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {

                }
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(JSONObject jsonObject) {

                    // Only errno 0 counts as success; any other errno leaves the screen open and
                    // unchanged.
                    if (jsonObject != null) {
                        int errno = jsonObject.optInt("errno");
                        if (errno==0) {
                            // getJSONObject throws when "data" is missing. The catch lets the
                            // toast, result, event and finish still happen, but nothing is stored.
                            // Keys missing inside data are stored as empty strings by optString,
                            // or 0 by optInt.
                            try {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Settings.set("user_id", data.optString("uid"));
                                Settings.set("user_access_token", data.optString("token"));
                                Settings.set("user_mobile", data.optString("mobile"));
                                Settings.set("user_expire", data.optString("expire"));
                                Settings.set("user_type", data.optInt("userType"));
                                Settings.set("user_nick", data.optString("nick"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MToastTool.normal("注册成功");
                            // The caller sees result code 512. The UserChangeEvent then tells
                            // subscribers that the stored user has changed.
                            setResult(512);
                            EventBus.getDefault().post(new UserChangeEvent());
                            finish();
                        }
                    }
                }
            };


            // The request runs on the io scheduler and its result is delivered on the main thread.
            // The body goes through flatStrResponse into the subscriber, and transport errors
            // reach it through newErrorAction.
            OkGo.<String>post(ApiUrlConfig.USER_REGISTER_REGISTER_URL)
                    .params(params)
                    .converter(new StringConvert())
                    .adapt(new ObservableResponse<String>())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<String>>() {
                        @Override
                        public void call(Response<String> stringResponse) {
                            RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                        }
                    }, RetrofitUtils.newErrorAction(subscriber));
        }
    }

    /**
     * Posts only the mobile number. Whether the send fails in transport or is refused by the
     * server, the result lands in onError.
     */
    private void getVerificationCode(String phoneNum) {
        OkGo.<String>post(ApiUrlConfig.USER_REGISTER_SMSCODE_URL)
                .params("mobile", phoneNum)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlocks the phone field and the button so the user can retry right away
                        // instead of waiting out the 60 s.
                        stopTimer();
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        // Only errno 0 means the code was sent. A refusal shows the server's errdesc
                        // (flatStrResponse) and goes to onError.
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
     * Shows a warning toast; the register checks use it for each rejected field.
     */
    private void error(String msg) {
        MToastTool.warning(msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            finish();
        } else if (id == R.id.btn_gain_smscode) {
            //点击获取验证码验证当前是否符合条件，并启动倒计时
            String phoneNum = regUserTxtNick.getText().toString().trim();
            // Empty number, no network and a number rejected by mobileMumVerify each warn and
            // return before any countdown starts.
            if (TextUtils.isEmpty(phoneNum)) {
                MToastTool.warning("请输入手机号码");
                return;
            }
            if (!MNetTool.isNetworkOnline()) {
                MToastTool.warning("请连接网络");
                return;
            }
            if (!MiscUtil.mobileMumVerify(phoneNum)) {
                MToastTool.warning("手机号码格式不正确");
                return;
            }
            // The countdown starts before the request so the button locks at once; a failed
            // request undoes this through stopTimer in onError.
            startTimer();
            getVerificationCode(phoneNum);
        } else if (id == R.id.registerUserBtn) {
            doRegUserEnter();
        } else if (id == R.id.privacy) {
            // The privacy and terms items both open a fixed page in a WebIntent screen; only the
            // page differs.
            WebIntent intent = new WebIntent(this);

            intent.setPageUrl("http://static.healthapp.example/privacy.html");

            startActivity(intent);
        } else if (id == R.id.lawterms) {

            WebIntent intent = new WebIntent(this);

            intent.setPageUrl("http://static.healthapp.example/agreement.html");

            startActivity(intent);

        }
    }
}
