/*
 * Loads one product by the id passed in the intent, shows it, and lets the user go on to order it.
 * onCreate binds the views, then posts productId to the product-detail endpoint. On a successful
 * reply, the "product" object goes through parseData into productModel, and refreshUI copies its
 * fields into the views. productModel stays null until that succeeds, and the buy and favourite
 * branches return early while it is null. Once it is set, buy passes the whole model to
 * SubmitOrderActivity.
 */
package com.evvabex.healthy.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.ProductModel;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.order.SubmitOrderActivity;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProductDetailActivity extends Main implements View.OnClickListener {

    private String productId;

    private GlideImageView headerIcon;
    private TextView productTitleTxt;
    private TextView productPriceTxt;
    private TextView productNewPriceTxt;
    private TextView organizationTitleTxt;
    private TextView productDescTxt;
    private TextView productDetailTxt;

    private TextView favTxt;

    private ProductModel productModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("产品详情");

        // Null if the extra is absent; it is sent as-is.
        productId = getIntent().getStringExtra("productId");
        initViews();
        loadData();
    }

    private void loadData() {
        HttpParams params = new HttpParams();
        params.put("productId", productId);
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            // With both callbacks empty, a failed request leaves the views as laid out and
            // productModel null.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // A missing errno reads as 0 and counts as success.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        try {
                            // getJSONObject throws if "product" is absent; the catch then skips
                            // refreshUI and leaves any earlier model in place.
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

        // POST with productId only, read as a String and adapted to an RxJava Observable.
        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.SHOPPING_PRODUCT_DETAIL_URL).params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>());

        // The request runs on the io scheduler and results arrive on the main thread, so refreshUI
        // updates views on the UI thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<com.lzy.okgo.model.Response<String>>() {
                    @Override
                    public void call(com.lzy.okgo.model.Response<String> response) {
                        RetrofitUtils.flatStrResponse(response.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * Builds a fresh model and publishes it to the field only at the end, so refreshUI and the buy
     * handler never see a half-filled one. Here name becomes the title, description becomes
     * recommendTitle, and institutionName keeps its own field.
     */
    private void parseData(JSONObject dataJson) throws JSONException {
        ProductModel productModel = new ProductModel();
        productModel.id = dataJson.optString("id");
        productModel.styleType = 5;
        productModel.picPath = dataJson.optString("imageFile");
        productModel.institutionName = dataJson.optString("institutionName");
        // Display strings carry a "￥" prefix. For example, salePrice "59.9" shows as "￥59.9", and
        // a missing field shows as "￥" alone.
        productModel.productPrice = "￥" + dataJson.optString("price");
        productModel.productBand = dataJson.optString("productTypeName");
        productModel.title = dataJson.optString("name");
        productModel.recommendTitle = dataJson.optString("description");
        productModel.salePrice = "￥" + dataJson.optString("salePrice");
        productModel.productTypeId = dataJson.optString("productTypeId");
        // Numeric form of the same salePrice field, carried in the model passed to
        // SubmitOrderActivity, decimals included. optDouble gives 0 when the field is absent.
        productModel.realProductPrice = dataJson.optDouble("salePrice", 0);
        this.productModel = productModel;
    }

    private void refreshUI() {
        // Guards against a call before any successful parse.
        if (productModel != null) {
            headerIcon.loadImage(productModel.picPath, R.mipmap.comm_icon_pic_groupbanner);
            productTitleTxt.setText(productModel.title);
            productPriceTxt.setText(productModel.productPrice);
            productNewPriceTxt.setText(productModel.salePrice);
            productDescTxt.setText(productModel.recommendTitle);
            organizationTitleTxt.setText(productModel.institutionName);

        }
    }


    private void initViews() {
        headerIcon = findViewById(R.id.headerIconIV);
        // The image height is kept at a 440:720 ratio of the screen width. Multiplying first keeps
        // integer precision: a 1080 px width gives 1080*440/720 = 660 px.
        headerIcon.getLayoutParams().height = MDeviceTool.getScreenWidth(this) * 440 / 720;
        productTitleTxt = findViewById(R.id.productTitleTxt);
        productPriceTxt = findViewById(R.id.productPriceTxt);
        productNewPriceTxt = findViewById(R.id.productNewPriceTxt);
        productDescTxt = findViewById(R.id.productDescTxt);
        organizationTitleTxt = findViewById(R.id.organizationTitleTxt);
        productDetailTxt = findViewById(R.id.productDetailTxt);
        favTxt = findViewById(R.id.favTxt);

        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.customerServiceBtn).setOnClickListener(this);
        findViewById(R.id.favBtn).setOnClickListener(this);
        findViewById(R.id.buyBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.goBackBtn) {
            finish();
        } else if (viewId == R.id.customerServiceBtn) {

        } else if (viewId == R.id.favBtn) {
            if (productModel == null) return;
        } else if (viewId == R.id.buyBtn) {

            if (productModel == null) return;

            Intent intent = new Intent(this, SubmitOrderActivity.class);
            // Sending the model as an extra requires ProductModel to be Serializable or
            // Parcelable, which is what the Intent.putExtra overloads accept.
            intent.putExtra("productModel", productModel);
            startActivity(intent);
        }
    }


}
