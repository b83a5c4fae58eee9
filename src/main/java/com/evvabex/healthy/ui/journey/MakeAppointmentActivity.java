/*
 * Collects either a card number with its password or an identity number with a name, posts them to
 * the reservation-verify endpoint, and routes on how many products come back. Two checkboxes form
 * an exclusive pair that decides which input row is shown and which hint the shared number field
 * carries. On confirm, the checked box picks reserveType 1 (card) or 2 (identity), and verify
 * checks the matching fields before sending the request on the io scheduler and handling the reply
 * on the main thread. One product opens the schedule calendar directly; several open the product
 * list, which repeats the query with the same inputs; either way this screen then finishes.
 */
package com.evvabex.healthy.ui.journey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MakeAppointmentActivity extends Main implements View.OnClickListener{

    private CheckBox identifyCheckBoxView;
    private CheckBox cardCheckBoxView;
    private EditText certificateTxt;
    private EditText identifyNameTxt;
    private EditText certificatePasswordTxt;
    private View username_ll, password_ll;
    private String formWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        formWhere = getIntent().getStringExtra("formWhere");

        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("在线预约");

        initPage();
    }

    private void initPage() {

        identifyCheckBoxView = findViewById(R.id.identifyCheckBoxView);
        cardCheckBoxView = findViewById(R.id.cardCheckBoxView);

        certificateTxt = findViewById(R.id.certificateTxt);
        identifyNameTxt = findViewById(R.id.identifyNameTxt);
        certificatePasswordTxt = findViewById(R.id.certificatePasswordTxt);
        password_ll = findViewById(R.id.password_ll);
        username_ll = findViewById(R.id.username_ll);

        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);

        // Changing the other box from inside a listener fires that box's listener synchronously,
        // but CompoundButton only calls back on a real state change, so the exchange stops after
        // one hop. Example: checking the identity box unchecks the card box; the card box's else
        // branch then re-checks the identity box, which is already checked, so nothing more fires.
        // Both listeners leave the number hint and the visible name row in the same state.
        identifyCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    cardCheckBoxView.setChecked(false);

                    password_ll.setVisibility(View.GONE);
                    username_ll.setVisibility(View.VISIBLE);

                    certificateTxt.setHint("请输入证件号");
                }else{
                    // Unchecking one box re-checks the other, so the pair never ends up with both
                    // boxes unchecked.
                    certificateTxt.setHint("请输入卡号");

                    cardCheckBoxView.setChecked(true);

                    password_ll.setVisibility(View.VISIBLE);
                    username_ll.setVisibility(View.GONE);
                }
            }
        });
        cardCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    identifyCheckBoxView.setChecked(false);

                    password_ll.setVisibility(View.VISIBLE);
                    username_ll.setVisibility(View.GONE);

                    certificateTxt.setHint("请输入卡号");

                }else{
                    certificateTxt.setHint("请输入证件号");

                    identifyCheckBoxView.setChecked(true);

                    password_ll.setVisibility(View.GONE);
                    username_ll.setVisibility(View.VISIBLE);

                }
            }
        });

        // This check runs only once, when the screen is created. Neither dialog button closes the
        // form, so a guest can still fill it in after dismissing the dialog.
        if (UserLogic.isAnonymouse()) {
            new AlertDialog.Builder(this)
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MakeAppointmentActivity.this, UserLoginActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setMessage("是否注册为会员?会员可以在线直接改约!").setTitle("温馨提示").show();
        }
    }

    /**
     * onClick only passes 1 (card) or 2 (identity). TextUtils.isEmpty treats a whitespace-only
     * entry as filled, so such input reaches the server. On the first empty field, a toast is
     * shown and the method returns before any request is sent.
     */
    private void verify(final int reserveType){

        final String certificate = certificateTxt.getText().toString();
        final String password = certificatePasswordTxt.getText().toString();
        final String username = identifyNameTxt.getText().toString();

        if (1 == reserveType){
            if (TextUtils.isEmpty(certificate)){
                MToastTool.error("请输入卡号");
                return;
            }

            if (TextUtils.isEmpty(password)){
                MToastTool.error("请输入卡号密码");
                return;
            }
        }else if(2 == reserveType){
            if (TextUtils.isEmpty(certificate)){
                MToastTool.error("请输入证件号");
                return;
            }

            if (TextUtils.isEmpty(username)){
                MToastTool.error("请输入用户名");
                return;
            }
        }

        // The field names depend on the type, and any value other than 1 gets the identity fields.
        // reserveType itself is sent as the string "1" or "2".
        HttpParams httpParams = new HttpParams();
        if (1 == reserveType){
            httpParams.put("cardNo", certificate, new boolean[0]);
            httpParams.put("password", password, new boolean[0]);
        }else{
            httpParams.put("identify", certificate, new boolean[0]);
            httpParams.put("name", username, new boolean[0]);
        }
        httpParams.put("reserveType", String.valueOf(reserveType), new boolean[0]);

        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                MToastTool.info("信息验证失败，请重试！");
            }

            // optInt returns 0 when "errno" is absent, so a reply without that key is treated as a
            // success. A null body or a nonzero errno ends silently, with no toast.
            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {  //没有错误
                        //解析数据
                        parseResult(jsonObject.optJSONArray("products"));
                    }
                }
            }
        };
        // The body is read as a raw String; RetrofitUtils.flatStrResponse turns it into the
        // JSONObject stream that feeds the subscriber. Failures of the HTTP call itself go to the
        // action built from that same subscriber.
        OkGo.<String>post(ApiUrlConfig.ORDER_RESERVE_VERIFY_URL)
                .params(httpParams)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<com.lzy.okgo.model.Response<String>>() {
                    @Override
                    public void call(com.lzy.okgo.model.Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * A null or empty product array returns without a message or any navigation, so the user stays
     * on the form.
     */
    private void parseResult(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0){
            return;
        }
        int length = jsonArray.length();
        // With exactly one product, the calendar gets that product's identifiers, planTypeValue
        // "0" and an empty reservationId. These extras are strings here, whereas the list screen
        // receives reserveType as an int.
        if (length == 1){
            JSONObject product = jsonArray.optJSONObject(0);

            Intent intent = new Intent(MakeAppointmentActivity.this, ScheduleCalendarActivity.class);
            intent.putExtra("orderNo", product.optString("orderNo"));
            intent.putExtra("cardNo", product.optString("cardNo"));
            intent.putExtra("productId", product.optString("productId"));
            intent.putExtra("productName", product.optString("productName"));
            intent.putExtra("planTypeValue", "0");
            intent.putExtra("reservationId", "");
            intent.putExtra("reserveType", "1");

            startActivity(intent);
            finish();
        }else{
            // The fields are read again, and the mode is taken from the checkbox rather than from
            // verify's argument, because the list screen resends these same values to the verify
            // endpoint.
            String certificate = certificateTxt.getText().toString();
            String password = certificatePasswordTxt.getText().toString();
            String username = identifyNameTxt.getText().toString();

            Intent intent = new Intent(MakeAppointmentActivity.this, MedicalProductListActivity.class);
            if (cardCheckBoxView.isChecked()){
                intent.putExtra("reserveType", 1);
            }else{
                intent.putExtra("reserveType", 2);
            }
            intent.putExtra("certificate", certificate);
            intent.putExtra("password", password);

            intent.putExtra("username", username);
            startActivity(intent);

            // finish() removes this form from the back stack, so going back from the next screen
            // skips it.
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.goBackBtn:
            {
                finish();
            }break;
            case R.id.okBtn:
            {
                // The card box being checked means card mode (1); otherwise, because of the
                // exclusive pairing, identity mode (2) is active.
                if(cardCheckBoxView.isChecked()){
                    verify(1);
                }else{
                    verify(2);
                }
            }break;
        }
    }

}
