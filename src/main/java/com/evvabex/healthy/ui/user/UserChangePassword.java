/*
 * Lets a logged-in user change their password. onClick checks the three inputs and calls
 * changePassword, which posts the old and new password to the profile password endpoint. The
 * response string is turned into a JSONObject by RetrofitUtils.flatStrResponse and delivered to
 * one Subscriber, which also receives request errors through RetrofitUtils.newErrorAction. On
 * errno 0 the returned user fields are saved to Settings and the screen closes.
 */
package com.evvabex.healthy.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserChangePassword extends Main implements View.OnClickListener {


    EditText pwd;
    EditText pwdConfirm;
    EditText oldpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("修改密码");
        initViews();
    }

    private void changePassword(String strOldPwd, String strNewpwd) {
        // The server expects the fields newPwd and oldPwd; both values arrive from onClick already
        // trimmed.
        HttpParams params = new HttpParams();
        params.put("newPwd", strNewpwd);
        params.put("oldPwd", strOldPwd);

        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            // Only errno 0 is acted on. If data is present, its id, mobile, userType and nick are
            // written to Settings; then a toast is shown and the screen finishes. Any other errno,
            // a null object or an onError call leaves the screen open with no message.
            @Override
            public void onNext(JSONObject resultJObj) {
                if (resultJObj != null) {
                    int status = resultJObj.optInt("errno");
                    if (status == 0) {
                        JSONObject datajson = resultJObj.optJSONObject("data");
                        if (datajson != null) {
                            Settings.set("user_id", datajson.optString("id"));
                            Settings.set("user_mobile", datajson.optString("mobile"));
                            Settings.set("user_type", datajson.optInt("userType"));
                            Settings.set("user_nick", datajson.optString("nick"));
                        }
                        MToastTool.info("修改成功");
                        finish();
                    }
                }
            }


        };

        // The request runs on the io scheduler and its response action is observed on the main
        // thread, where the body goes to flatStrResponse and the resulting object goes to the
        // subscriber above.
        OkGo.<String>post(ApiUrlConfig.MY_PROFILE_UPDATE_PASSWORD_URL)
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));

    }


    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.changePswdBtn).setOnClickListener(this);
        pwd = findViewById(R.id.pwd);
        pwdConfirm = findViewById(R.id.confirm_pwd);
        oldpwd = findViewById(R.id.old_pwd);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            finish();
        } else if (id == R.id.changePswdBtn) {

            // All three inputs are trimmed, so a field holding only spaces counts as empty.
            String strPwd = pwd.getText().toString().trim();
            String strPwdConfirm = pwdConfirm.getText().toString().trim();
            String strOldPwd = oldpwd.getText().toString().trim();
            // The checks run in order. Any empty field gives one toast and stops. A new password
            // that differs from its confirmation gives another toast and stops. The old password
            // is never compared with the new one.
            if (!TextUtils.isEmpty(strPwd) && !TextUtils.isEmpty(strPwdConfirm) && !TextUtils.isEmpty(strOldPwd)) {

                if (!strPwd.equals(strPwdConfirm)) {
                    MToastTool.error("两次输入的密码不一样！");
                    return;
                }

                changePassword(strOldPwd, strPwd);


            } else {
                MToastTool.error("密码不能为空哦！");
                return;
            }
        }
    }
}
