/*
 * Shows a confirm-order screen for one product, lets the user set a quantity and choose an
 * electronic or physical card, then creates the order and opens CheckStandActivity. onCreate binds
 * the views first. It then either uses a ProductModel passed in the intent or fetches one by
 * productId through loadData and parseData; refreshUI copies the model into the views and sets
 * realProductPrice. The quantity buttons keep buyNumValue and the total text in step, while
 * cardType, kept by the two check boxes, decides which fields checkInfo demands and submitOrder
 * sends. The screen closes when the checkout screen it opened returns code 32.
 */
package com.evvabex.healthy.ui.order;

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
import com.evvabex.healthy.domain.home.ProductModel;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.textview.DeletableEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 确认订单
 */

public class SubmitOrderActivity extends Main implements View.OnClickListener {
    /**
     * Null until it is passed in the intent or parsed from the detail reply; buy taps do nothing
     * while it is null.
     */
    private ProductModel productModel;
    private String productId;
    private GlideImageView headerIcon;
    private TextView productTitleTxt;
    private TextView subTitle;
    private TextView priceTxt;
    private TextView buyNumTxt;
    private TextView totalMoneyTxt;
    /**
     * Quantity sent with the order. It is seeded from the layout text in initViews and then
     * changed only by the plus and minus buttons, which also rewrite buyNumTxt.
     */
    private int buyNumValue = 1;
    private DeletableEditText addressEditText,memoEditText;
    private EditText contactEdittext;
    private EditText phoneEdittext;
    private EditText postcodeEdittext;
    private CheckBox ecardCheckBoxView;
    private CheckBox entitycardCheckBoxView;
    private View addressView;
    /**
     * Set only by the two check box listeners; it decides whether the address fields are validated
     * and sent.
     */
    private int cardType = 0;  //0---电子卡   1----实体卡
    /**
     * Unit price used for totals, read with optDouble("salePrice", 0), so "30.5" stays 30.5; a
     * non-numeric value gives 0. Totals are worked out in BigDecimal so they carry no binary error.
     */
    private BigDecimal realProductPrice = BigDecimal.ZERO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = findViewById(R.id.titleTxt);
        textView.setText("确认订单");

        // Views must be bound first because refreshUI, reachable on either branch below, writes
        // into them.
        initViews();

        productId = getIntent().getStringExtra("productId");
        productModel = (ProductModel) getIntent().getSerializableExtra("productModel");
        // A model passed by the caller is shown at once; otherwise the product is fetched by
        // productId and shown only when the reply arrives.
        if (productModel == null) {
            loadData();
        } else {
            refreshUI();
        }
    }

    private void loadData() {
        HttpParams params = new HttpParams();
        params.put("productId", productId);
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // optInt gives 0 when errno is absent, so such a reply is handled like
                    // success; any other code is dropped with no feedback.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        try {
                            // getJSONObject throws when "product" is missing; the catch below only
                            // prints the trace, so the views keep their layout defaults.
                            JSONObject dataJson = jsonObject.getJSONObject("product");
                            parseData(dataJson);
                            refreshUI();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // The body is fetched as a string on the io scheduler and delivered on the main thread,
        // then RetrofitUtils.flatStrResponse turns it into a JSONObject for the subscriber above;
        // failures go to the error action built from that same subscriber.
        OkGo.<String>post(ApiUrlConfig.SHOPPING_PRODUCT_DETAIL_URL)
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

    private void parseData(JSONObject obj) throws JSONException {
        ProductModel item = new ProductModel();
        item.id = obj.optString("id");
        item.styleType = 5;
        item.picPath = obj.optString("imageFile");
        item.institutionName = obj.optString("institutionName");
        // Display strings get a ￥ prefix, so a price of 30.5 becomes "￥30.5", while
        // realProductPrice keeps the bare number for arithmetic.
        item.productPrice = "￥" + obj.optString("price");
        item.productBand = obj.optString("productTypeName");
        item.title = obj.optString("name");
        item.recommendTitle = obj.optString("description");
        item.salePrice = "￥" + obj.optString("salePrice");
        item.productTypeId = obj.optString("productTypeId");
        item.realProductPrice = obj.optDouble("salePrice", 0);
        productModel = item;
    }


    private void refreshUI() {
        if (productModel != null) {
            ProductModel item = productModel;
            // BigDecimal.valueOf goes through the double's shortest decimal text, so 30.5 becomes
            // exactly 30.5 and not its binary expansion.
            realProductPrice = BigDecimal.valueOf(item.realProductPrice);
            headerIcon.loadImage(item.picPath, R.mipmap.comm_icon_pic_groupbanner);
            productTitleTxt.setText(item.title);
            priceTxt.setText(item.salePrice);
            subTitle.setText(item.institutionName);
            // The total starts at one unit's sale price; buyNumTxt is not changed here.
            totalMoneyTxt.setText(item.salePrice);
        }
    }

    private void initViews() {
        findViewById(R.id.focus).setFocusable(true);
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.reduceNumBtn).setOnClickListener(this);
        findViewById(R.id.addNumBtn).setOnClickListener(this);
        findViewById(R.id.buyBtn).setOnClickListener(this);


        headerIcon = findViewById(R.id.rootImage);
        productTitleTxt = findViewById(R.id.productTitleTxt);
        subTitle = findViewById(R.id.subTitle);
        priceTxt = findViewById(R.id.price_txt);
        buyNumTxt = findViewById(R.id.buyNumTxt);
        totalMoneyTxt = findViewById(R.id.totalMoneyTxt);
        addressEditText = findViewById(R.id.addressEditText);
        memoEditText = findViewById(R.id.memoEditText);
        contactEdittext = findViewById(R.id.contactEdittext);
        phoneEdittext = findViewById(R.id.phoneEdittext);
        postcodeEdittext = findViewById(R.id.postcodeEdittext);
        addressView = findViewById(R.id.addressView);
        addressView.setOnClickListener(this);

        // The starting quantity comes from the layout text, with 1 passed to MiscUtil.parseInt as
        // the fallback argument.
        buyNumValue = MiscUtil.parseInt(buyNumTxt.getText().toString(), 1);

        ecardCheckBoxView = findViewById(R.id.identifyCheckBoxView);
        entitycardCheckBoxView = findViewById(R.id.cardCheckBoxView);

        // The two check boxes work as a pair in which exactly one is checked: checking one
        // unchecks the other, and unchecking one checks the other. The nested listener call ends
        // because setChecked fires no callback when the state is unchanged. For example,
        // unchecking ecardCheckBoxView sets cardType 1 and checks the other box, whose listener
        // sets cardType 1 again and calls setChecked(false) on the already unchecked
        // ecardCheckBoxView.
        ecardCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cardType = 0;
                    entitycardCheckBoxView.setChecked(false);
                    addressView.setVisibility(View.GONE);
                } else {
                    cardType = 1;
                    entitycardCheckBoxView.setChecked(true);
                    addressView.setVisibility(View.VISIBLE);
                }
            }
        });

        entitycardCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cardType = 1;
                    ecardCheckBoxView.setChecked(false);
                    addressView.setVisibility(View.VISIBLE);
                } else {
                    cardType = 0;
                    ecardCheckBoxView.setChecked(true);
                    addressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean checkInfo() {
        // Address, contact and phone are required only for a physical card (cardType 1), and
        // postcode and memo are never checked. The first empty field shows its warning and stops
        // the check.
        if (cardType == 1) {
            String address = addressEditText.getText().toString();
            if (TextUtils.isEmpty(address)) {
                MToastTool.warning("请填写完整的收货地址!");
                return false;
            }
            String contact = contactEdittext.getText().toString();
            if (TextUtils.isEmpty(contact)) {
                MToastTool.warning("请填写收货人姓名!");
                return false;
            }
            String phone = phoneEdittext.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                MToastTool.warning("请填写收货人联系电话!");
                return false;
            }
        }
        return true;
    }

    private void submitOrder() {
        HttpParams params = new HttpParams();
        // The format is id then quantity, so id "12" with buyNumValue 2 sends "12,2".
        params.put("products", productModel.id + "," + buyNumValue);
        String comment = memoEditText.getText().toString();
        if(!TextUtils.isEmpty(comment)){
            params.put("comment",comment);
        }

        // Physical-card orders carry the delivery details; an empty postcode or memo is left out
        // of the request.
        if (cardType == 1) {
            params.put("orderType", "1");
            String address = addressEditText.getText().toString();
            String contact = contactEdittext.getText().toString();
            String phone = phoneEdittext.getText().toString();
            String postcode = postcodeEdittext.getText().toString();
            if (!TextUtils.isEmpty(postcode)) {
                params.put("postcode", postcode);
            }
            params.put("mobile", phone);
            params.put("buyUser", contact);
            params.put("address", address);
        } else {
            params.put("orderType", "0");
        }


        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        // On success the server's orderNo and amount are handed on, and request
                        // code 32 is the one matched in onActivityResult.
                        JSONObject dataJson = jsonObject.optJSONObject("order");
                        if (dataJson != null) {
                            Intent intent = new Intent(SubmitOrderActivity.this, CheckStandActivity.class);
                            intent.putExtra("orderNo", dataJson.optString("orderNo"));
                            intent.putExtra("orderTotalMoney", dataJson.optString("amount"));
                            startActivityForResult(intent, 32);
                        }
                    }
                }
            }
        };
        // Unlike the detail request in loadData, order creation sends the common headers from
        // HttpHeaderTool.
        OkGo.<String>post(ApiUrlConfig.ORDER_CREATE_URL)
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            finish();
        } else if (id == R.id.reduceNumBtn) {
            // The count is read back from buyNumTxt, not from buyNumValue, with 1 as the parse
            // fallback.
            int old = MiscUtil.parseInt(buyNumTxt.getText().toString(), 1);
            // The quantity never drops below 1. At 1 the number stays and the total is reset to
            // one unit, for example 30.0 shows as "￥30" because stripTrailingZeros with
            // toPlainString drops the ".0".
            if (old == 1) {
                String price = "￥" + realProductPrice.stripTrailingZeros().toPlainString();
                totalMoneyTxt.setText(price);
            } else {
                buyNumValue = old - 1;
                buyNumTxt.setText(String.valueOf(buyNumValue));
                // The total is unit price times quantity in BigDecimal, so 30.5 × 3 = 91.5 is
                // shown as "￥91.5".
                totalMoneyTxt.setText("￥" + realProductPrice.multiply(BigDecimal.valueOf(buyNumValue)).stripTrailingZeros().toPlainString());
            }
        } else if (id == R.id.addNumBtn) {
            int old = MiscUtil.parseInt(buyNumTxt.getText().toString(), 1);
            // There is no upper limit on the count.
            buyNumValue = old + 1;
            buyNumTxt.setText(String.valueOf(buyNumValue));
            totalMoneyTxt.setText("￥" + realProductPrice.multiply(BigDecimal.valueOf(buyNumValue)).stripTrailingZeros().toPlainString());
        } else if (id == R.id.addressView) {

        } else if (id == R.id.buyBtn) {
            // Taps while the product has not loaded are ignored.
            if (productModel != null && checkInfo()) {
                submitOrder();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This screen closes only when the CheckStandActivity opened with code 32 also returns
        // result code 32; any other result leaves it open.
        if (requestCode == 32 && resultCode == 32) {//跳转后的界面操作完毕
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
