/*
 * Shows the signed-in user's profile and keeps it current. On creation it posts to the profile
 * endpoint, copies the returned fields into Settings, and then fills the views from Settings
 * through UserLogic. If the request fails or the reply carries a nonzero errno, the views are
 * filled from whatever Settings already held. The edit button opens EditorUserInfoActivity with
 * request code 32, and a result code of 32 runs the same fetch-and-fill again. initViews must run
 * before any fill, because the fill writes to the view fields that initViews looks up.
 */
package com.evvabex.healthy.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 我的信息页面
 *
 */

public class UserInfoActivity extends Main implements View.OnClickListener {


    private GlideImageView headerIconIV;
    private TextView userPhoneEdittext;
    private TextView userNameEdittext;
    private TextView identityEdittext;
    private TextView userSexEdittext;
    private TextView userNickeEdittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("我的信息");
        initViews();
        // Every settled request ends in initUserInfo, whether it succeeds or fails, so the fields
        // keep their layout text until then.
        updateUserInfo();
    }

    private void initUserInfo() {
        // Both the name row and the nickname row are filled from the stored nick.
        userNameEdittext.setText(UserLogic.getUserNick());
        userNickeEdittext.setText(UserLogic.getUserNick());
        userPhoneEdittext.setText(UserLogic.getUserMobile());
        userSexEdittext.setText(UserLogic.getUserSex());
        identityEdittext.setText(UserLogic.getUserIdentify());
        headerIconIV.loadCircleImage(UserLogic.getUserIcon(), R.mipmap.im_user_avatar_icon);
    }

    private void updateUserInfo() {
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request still shows the values cached in Settings by an earlier login
                // or fetch.
                initUserInfo();
            }

            @Override
            public void onNext(JSONObject json) {
                // A null JSON object is ignored entirely and the views stay untouched.
                if (null != json) {
                    int errno = json.optInt("errno");
                    // Only errno 0 refreshes the cache; any other errno falls through to
                    // initUserInfo with the old values.
                    if (0 == errno) {
                        JSONObject dataObj = json.optJSONObject("data");
                        if (null != dataObj) {
                            // optString and optInt return a default instead of throwing, so a key
                            // missing from data overwrites the cached value with that default.
                            Settings.set("user_id", dataObj.optString("id"));
                            Settings.set("user_mobile", dataObj.optString("mobile"));
                            Settings.set("user_type", dataObj.optInt("userType"));
                            Settings.set("user_nick", dataObj.optString("nick"));
                            Settings.set("user_icon", dataObj.optString("userIcon"));
                            Settings.set("user_sex", dataObj.optString("sex"));
                            Settings.set("user_identify", dataObj.optString("identify"));
                        }
                    }
                    initUserInfo();
                }
            }
        };
        // Sends the shared HTTP headers and reads the body as a string on an IO thread, then
        // handles it on the main thread, so the subscriber can touch views.
        OkGo.<String>post(ApiUrlConfig.MY_PROFILE_GETINFO_URL)
                .headers(HttpHeaderTool.getCommonHttpHeaders())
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

    /**
     * 接收修改信息的返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes only when both the request code and the editor's result code are 32; any other
        // return leaves the shown data as it is.
        if (requestCode == 32 && 32 == resultCode) {
            updateUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {

        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.editInfoBtn).setOnClickListener(this);
        headerIconIV = findViewById(R.id.headerIconIV);
        userPhoneEdittext = findViewById(R.id.userPhoneEdittext);
        identityEdittext = findViewById(R.id.identityEdittext);
        userSexEdittext = findViewById(R.id.userSexEdittext);
        userNickeEdittext = findViewById(R.id.userNickeEdittext);
        userNameEdittext = findViewById(R.id.userNameEdittext);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            // 返回操作
            finish();
        }
        if (id == R.id.editInfoBtn) {
            // 进入用户的编辑信息界面
            // 同时注明 待返回数据的请求码
            Intent intent = new Intent(UserInfoActivity.this, EditorUserInfoActivity.class);
            intent.putExtra("wherefrom", "mine");
            // Request code 32 pairs with the check in onActivityResult.
            startActivityForResult(intent, 32);
        }
    }

}
