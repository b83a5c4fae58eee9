/*
 * Signs a user in with a phone number (or a name in the HR variant) and a password, and posts them
 * to one of two login endpoints. A successful reply is copied into Settings, a UserChangeEvent is
 * posted on EventBus, result 512 is set and the screen closes. The forgot-password and register
 * buttons open their screens with request code 48, and this screen closes when either returns 49
 * or 512. The HR variant is chosen once in onCreate from the pageFlag extra. It changes the
 * field's hint and input type, hides registration and switches the endpoint.
 */
package com.evvabex.healthy.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.UserChangeEvent;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户登陆界面
 *
 */

public class UserLoginActivity extends Main implements View.OnClickListener {

    private EditText loginUserTxtPassword;
    private EditText loginUserTxtNick;

    /**
     * Kept as a field so onCreate can hide it in the HR variant.
     */
    private View registerNewUserBtn;

    /**
     * 是否为hr登录
     * 0 为用户登录  1 为hr登录
     */
    private int isHr = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        /**
         * pageFlag为5时是hr登录，需要改变部分交互样式
         */
        if (5 == (getIntent().getIntExtra("pageFlag", 0))) {
            registerNewUserBtn.setVisibility(View.GONE);
            loginUserTxtNick.setHint("请输入姓名");
            // The field now takes a name, so it is switched to plain text input.
            loginUserTxtNick.setInputType(InputType.TYPE_CLASS_TEXT);
            // Read by doLoginEnter to pick the HR login endpoint.
            isHr = 1;
        }

    }

    /**
     * 用户的登陆判断
     * 与服务器进行交互
     */
    private void doLoginEnter() {
        String mobile = loginUserTxtNick.getText().toString();
        String userpass = loginUserTxtPassword.getText().toString();

        // Checks run in order and stop at the first empty field; only emptiness is checked here,
        // not the phone format.
        if (TextUtils.isEmpty(mobile)) {
            error(MiscUtil.getStrValue(R.string.user_register_error_non_phone));
        } else if (TextUtils.isEmpty(userpass)) {
            error("请输入密码!");
        } else {

            // 准备数据,进行数据发送
            HttpParams params = new HttpParams();
            // The mobile parameter carries whatever the first field holds, which in the HR variant
            // is the typed name.
            params.put("mobile", mobile);
            params.put("password", userpass);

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
                        // Any nonzero errno, or a null object, leaves the screen open and Settings
                        // unchanged.
                        if (0 == errno) {
                            // 返回成功，在Settings里修改数据
                            try {
                                // 更新用户的相关信息
                                JSONObject dataJson = json.getJSONObject("data");
                                // The login reply names the id uid, while the profile reply read
                                // in UserInfoActivity names it id; both end up under user_id.
                                Settings.set("user_id", dataJson.optString("uid"));
                                Settings.set("user_access_token", dataJson.optString("token"));
                                Settings.set("user_mobile", dataJson.optString("mobile"));
                                Settings.set("user_expire", dataJson.optString("expire"));
                                Settings.set("user_type", dataJson.optInt("userType"));
                                Settings.set("user_nick", dataJson.optString("nick"));
                                Settings.set("user_icon", dataJson.optString("userIcon"));
                            } catch (JSONException e) {
                                // If data is missing, getJSONObject throws and nothing is stored,
                                // yet the toast, the result and finish below still run.
                                e.printStackTrace();
                            }
                            // 弹窗提示
                            MToastTool.normal("登录成功");
                            // 给上一个页面返回一个成功的参数让主页面销毁
                            // 发送event，更新登录以后的界面
                            setResult(512);
                            // Settings is fully written before the event goes out, so any
                            // subscriber reading UserLogic sees the new user.
                            EventBus.getDefault().post(new UserChangeEvent());

                            finish();
                        }
                    }
                }
            };

            // 这里分别走两条登陆流程
            OkGo.<String>post(1 == isHr ? ApiUrlConfig.USER_REGISTER_HR_LOGIN_URL : ApiUrlConfig.USER_REGISTER_LOGIN_URL)
                    .params(params)
                    .converter(new StringConvert())
                    .adapt(new ObservableResponse<String>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<String>>() {
                        // The body string goes through RetrofitUtils.flatStrResponse to become the
                        // JSONObject the subscriber receives; failures of the request itself go to
                        // an error action built from that same subscriber.
                        @Override
                        public void call(Response<String> response) {
                            RetrofitUtils.flatStrResponse(response.body())
                                    .subscribe(subscriber);
                        }
                    }, RetrofitUtils.newErrorAction(subscriber));
        }
    }

    private void error(String err) {
        MToastTool.warning(err);
    }

    private void initViews() {
        //  密码
        loginUserTxtPassword = findViewById(R.id.loginUserTxtPassword);
        //  用户名
        loginUserTxtNick = findViewById(R.id.loginUserTxtNick);

        // 顶部点击
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        // 完成登陆点击
        findViewById(R.id.loginUserBtn).setOnClickListener(this);
        // 忘记密码
        findViewById(R.id.forgetPwdBtn).setOnClickListener(this);
        // 注册新用户
        registerNewUserBtn = findViewById(R.id.registerNewUserBtn);
        registerNewUserBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            // 返回操作
            finish();
        } else if (id == R.id.forgetPwdBtn) {
            /*
             * 点击忘记密码进行的操作
             */
            Intent it = new Intent(UserLoginActivity.this, UserRePasswordActivity.class);
            // Shares request code 48 with registration, so onActivityResult handles both returns
            // alike.
            startActivityForResult(it, 48);
        } else if (id == R.id.loginUserBtn) {
            /*
             * 点击登录进行的操作
             */
            doLoginEnter();
        } else if (id == R.id.registerNewUserBtn) {
            /*
             * 点击注册新用户的操作
             */
            Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
            startActivityForResult(intent, 48);
        }
    }

    /**
     * 注册成功以后返回到当前页面进行的操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从注册页面返回给登陆页面的数据进行的操作
        if ((requestCode == 48 && resultCode == 49) || requestCode == 48 && resultCode == 512) {
            // Result 49 or 512 for request 48 closes this screen; UserRePasswordActivity sets 512
            // after a successful reset and has by then opened a fresh login screen.
            finish();
        }
    }

}
