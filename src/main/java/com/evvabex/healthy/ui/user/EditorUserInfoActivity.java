/*
 * Edits either the signed-in user's own profile or a contact's details in one form. onCreate reads
 * the wherefrom extra: "mine" selects self mode, filled from UserLogic with the address row
 * hidden; any other value fills the form from a UserInfoBean in the userinfo extra. The save
 * button runs checkInfo, then posts the form to the profile update URL (saveInfo) or the contact
 * update URL (addNewUserToContact). On errno 0 each sets its own result code, shows a toast and
 * finishes. Tapping the avatar opens ModifyHeadPopMenu, and onActivityResult shows the image path
 * it returns.
 */
package com.evvabex.healthy.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.user.headericon.ModifyHeadPopMenu;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.textview.DeletableEditText;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户资料编辑及新增联系人
 */

public class EditorUserInfoActivity extends Main implements View.OnClickListener{

    private GlideImageView headerIconIV;

    private EditText userNameEdittext;

    private EditText userPhoneEdittext;

    private EditText identityEdittext;

    private EditText userNickeEdittext;

    private DeletableEditText addressEditText;

    private CheckBox sexBoyCheckBoxView;

    private CheckBox sexGirlCheckBoxView;

    /**
     * True only when opened with wherefrom "mine"; it picks the field source, hides the address
     * row and chooses which save request runs.
     */
    private boolean isSelf=false;

    /**
     * Path returned by ModifyHeadPopMenu in onActivityResult, or null until an image is picked.
     */
    private String userIconPath;

    /**
     * Set only outside self mode, and may be null if the extra is absent; its id, when present, is
     * sent with the contact request.
     */
    private UserInfoBean mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title= findViewById(R.id.titleTxt);

        // An absent extra gives null, which does not equal "mine", so the screen falls into
        // contact mode.
        String from=getIntent().getStringExtra("wherefrom");
        if(TextUtils.equals(from,"mine")){
            title.setText("我的信息");
            isSelf=true;
        }else{
            title.setText("编辑资料");
            mUserInfo= (UserInfoBean) getIntent().getSerializableExtra("userinfo");
        }

        // initViews must run before initUserOldData, because the latter writes into the fields it
        // looks up.
        initViews();

        initUserOldData();

    }


    private void initViews(){

        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.saveInfoBtn).setOnClickListener(this);

        headerIconIV= findViewById(R.id.headerIconIV);

        headerIconIV.setOnClickListener(this);

        userPhoneEdittext= findViewById(R.id.userPhoneEdittext);

        identityEdittext= findViewById(R.id.identityEdittext);

        userNickeEdittext= findViewById(R.id.userNickeEdittext);

        userNameEdittext= findViewById(R.id.userNameEdittext);

        sexBoyCheckBoxView= findViewById(R.id.sexBoyCheckBoxView);
        sexGirlCheckBoxView= findViewById(R.id.sexGirlCheckBoxView);

        addressEditText= findViewById(R.id.addressEditText);

        if(isSelf){
            findViewById(R.id.addressView).setVisibility(View.GONE);
        }else{
            findViewById(R.id.addressView).setVisibility(View.VISIBLE);
        }

        // Checking one box unchecks the other, and unchecking one checks the other. The nested
        // setChecked calls stop after one round: e.g., checking boy unchecks girl, girl's listener
        // then sets boy to true, which it already is, so no further change fires.
        sexBoyCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if(isChecked){
                    sexGirlCheckBoxView.setChecked(false);
                }else{
                    sexGirlCheckBoxView.setChecked(true);
                }

            }
        });

        sexGirlCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                if(isChecked){
                    sexBoyCheckBoxView.setChecked(false);
                }else{
                    sexBoyCheckBoxView.setChecked(true);
                }

            }
        });



    }

    private void initUserOldData(){


        if(isSelf){
            userNameEdittext.setText(UserLogic.getUserNick());
            userNickeEdittext.setText(UserLogic.getUserNick());
            userPhoneEdittext.setText(UserLogic.getUserMobile());

            String sex=UserLogic.getUserSex();

            // Both "男" and "0" count as male; any other value, including null, checks the female
            // box.
            if(TextUtils.equals("男",sex) || TextUtils.equals("0",sex)){
                sexBoyCheckBoxView.setChecked(true);
            }else{
                sexGirlCheckBoxView.setChecked(true);
            }

            identityEdittext.setText(UserLogic.getUserIdentify());

            headerIconIV.loadCircleImage(UserLogic.getUserIcon(),R.mipmap.im_user_avatar_icon);

        }else{
            // With no bean, the fields stay empty, and neither sex box is checked unless the
            // layout checks one.
            if(mUserInfo!=null){

                if(TextUtils.equals("男",mUserInfo.userSex) || TextUtils.equals("0",mUserInfo.userSex)){
                    sexBoyCheckBoxView.setChecked(true);
                }else{
                    sexGirlCheckBoxView.setChecked(true);
                }

                userNameEdittext.setText(mUserInfo.userName);
                userNickeEdittext.setText(mUserInfo.userNick);
                userPhoneEdittext.setText(mUserInfo.userMobile);
                addressEditText.setText(mUserInfo.userAddress);
                identityEdittext.setText(mUserInfo.userIdentity);

                headerIconIV.loadCircleImage(mUserInfo.userIcon,R.mipmap.im_user_avatar_icon);
            }


        }


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 34 matches the request code used when the avatar is tapped; other results fall through
        // to the superclass only.
        if(requestCode==34 && resultCode==ModifyHeadPopMenu.RESULT_SUCCESS){
            String path=data.getStringExtra("iocnPath");
            userIconPath=path;

            headerIconIV.loadLocalCircleImage(path,R.mipmap.im_user_avatar_icon);

        }


        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.goBackBtn){
            finish();
        }else if(id==R.id.headerIconIV){

            Intent intent=new Intent(this, ModifyHeadPopMenu.class);
            startActivityForResult(intent,34);

        }else if(id==R.id.saveInfoBtn){

            // Nothing is sent unless name, phone and identity are all non-empty.
            boolean isValite=checkInfo();
            if(isValite){
                if(isSelf){
                    saveInfo();
                }else{
                    addNewUserToContact();
                }

            }
        }
    }


    private void addNewUserToContact(){

        String name=userNameEdittext.getText().toString();
        String phone=userPhoneEdittext.getText().toString();
        String identity=identityEdittext.getText().toString();
        String nick=userNickeEdittext.getText().toString();
        String address=addressEditText.getText().toString();

        HttpParams params = new HttpParams();

        // Without a bean, no id is sent, so the request carries only the form fields.
        if(mUserInfo!=null){
            params.put("id",String.valueOf(mUserInfo.id));
        }

        params.put("nick", nick);

        params.put("identity", identity);

        params.put("mobile", phone);

        params.put("name", name);

        params.put("address",address);

        // If neither box is checked, "女" is sent, because only the boy box is tested.
        if(sexBoyCheckBoxView.isChecked()){
            params.put("sex", "男");
        }else{
            params.put("sex", "女");
        }

        Subscriber<JSONObject> subscriber=new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if(jsonObject!=null){
                    // optInt returns 0 when errno is missing or not a number, so such a reply also
                    // counts as success.
                    int stateCode=jsonObject.optInt("errno");

                    if(stateCode==0){

                        // 48 is the result code for a contact save, while a profile save returns
                        // 32.
                        setResult(48);

                        MToastTool.info("添加成功");

                        finish();
                    }
                }



            }
        };

        // The POST runs on the io scheduler and its response is observed on the main thread. The
        // body string goes through RetrofitUtils.flatStrResponse, which feeds the JSONObject
        // subscriber above. Request errors go to the action that RetrofitUtils.newErrorAction
        // builds from the same subscriber.
        OkGo.<String>post(ApiUrlConfig.MY_CONTACT_UPDATEINFO_URL)
                .params(params)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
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




    private void saveInfo(){

        String name=userNameEdittext.getText().toString();
        String phone=userPhoneEdittext.getText().toString();
        String identity=identityEdittext.getText().toString();

        HttpParams params = new HttpParams();

        // The name field fills both nick and realName. In self mode that field was pre-filled from
        // UserLogic.getUserNick, and the separate nick field and the address are not sent.
        params.put("nick", name);

        params.put("identity", identity);

        params.put("mobile", phone);

        params.put("realName", name);

        if(sexBoyCheckBoxView.isChecked()){
            params.put("sex", "男");
        }else{
            params.put("sex", "女");
        }

        Subscriber<JSONObject> subscriber=new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if(jsonObject!=null){
                    int stateCode=jsonObject.optInt("errno");

                    if(stateCode==0){


                        setResult(32);

                        MToastTool.info("更新成功");

                        finish();
                    }
                }



            }
        };

        // Same request chain as the contact save, but posted to the profile update URL.
        OkGo.<String>post(ApiUrlConfig.MY_PROFILE_UPDATEINFO_URL)
                .params(params)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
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


    /**
     * Checks name, then phone, then identity, and stops at the first empty one with its toast. For
     * example, a filled name with an empty phone shows the phone message and returns false without
     * looking at identity. Whitespace-only text counts as filled, since TextUtils.isEmpty checks
     * only length.
     */
    private boolean checkInfo(){
        boolean isValite=false;
        String name=userNameEdittext.getText().toString();
        if(TextUtils.isEmpty(name)){
            MToastTool.error("请填写真实姓名");
        }else{
            String phone=userPhoneEdittext.getText().toString();
            if(TextUtils.isEmpty(phone)){
                MToastTool.error("请填写手机号码");
            }else {
                String identity=identityEdittext.getText().toString();
                if(TextUtils.isEmpty(identity)){
                    MToastTool.error("请填写身份证号");
                }else{

                    isValite=true;
                }
            }
        }

        return isValite;

    }
}
