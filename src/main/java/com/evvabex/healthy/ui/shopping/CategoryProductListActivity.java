/*
 * Shows a paged list of the products in one category, fetched from the shopping product-list
 * endpoint. onCreate reads the category name and id from the intent, sets the title, sets up the
 * pull-to-refresh list and sends the first request. Each request sends the current lastId cursor
 * and the typeId. The response's lastId replaces the cursor, and parseData turns its products
 * array into ProductModel rows. The refresh and load-more listeners set isPullDown, which decides
 * whether parseData clears the adapter before adding rows. Tapping a row that has a link opens it
 * in a web page.
 */
package com.evvabex.healthy.ui.shopping;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.ProductModel;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.HomeContentListAdapter;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.divider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CategoryProductListActivity extends Main implements View.OnClickListener {

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    /**
     * When true, the next parsed page replaces the list; when false, it is appended. It starts
     * true, so the first load is handled like a refresh.
     */
    private boolean isPullDown = true;

    private HomeContentListAdapter listAdapter;
    /**
     * Paging cursor sent as the lastId parameter. 0 asks for the first page; refresh resets it to
     * 0, and each successful response overwrites it.
     */
    private long lastId = 0;

    /**
     * Taken from the "categoryId" extra and sent unchanged with every request; it is null if the
     * extra is absent.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String categoryName = getIntent().getStringExtra("categoryName");
        typeId = getIntent().getStringExtra("categoryId");

        TextView titleTxt = findViewById(R.id.titleTxt);
        // A null or empty name falls back to the fixed title text.
        if (TextUtils.isEmpty(categoryName)) {
            titleTxt.setText("产品");
        } else {
            titleTxt.setText(categoryName);
        }

        // initViews must run first, because loadData's callbacks use listAdapter, which
        // registerListAdapter creates.
        initViews();
        loadData();
    }

    private void loadData() {

        HttpParams params = new HttpParams();
        params.put("lastId", String.valueOf(lastId));
        params.put("typeId", typeId);

        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request hands the adapter a null list, the same call parseData makes
                // for an empty page.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // optInt returns 0 when errno is absent, so a reply without errno is treated
                    // as success.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        try {
                            // The cursor is updated before the products are read, so a reply
                            // missing "products" still moves it while leaving the list untouched.
                            // For example, a reply with lastId 40 makes the next load-more send
                            // "40"; optLong gives 0 if the field is absent.
                            lastId = jsonObject.optLong("lastId");
                            JSONArray dataArr = jsonObject.getJSONArray("products");
                            parseData(dataArr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // POST with the common headers and the paging params, read as a String and adapted to an
        // RxJava Observable of the OkGo Response.
        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.SHOPPING_PRODUCT_LIST_URL)
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>());

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // adapter is only touched on the UI thread. The body is passed through
        // RetrofitUtils.flatStrResponse into the subscriber above, and request errors are routed
        // to it by newErrorAction.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<com.lzy.okgo.model.Response<String>>() {
                    @Override
                    public void call(com.lzy.okgo.model.Response<String> response) {
                        RetrofitUtils.flatStrResponse(response.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void parseData(JSONArray dataArr) {
        // Clearing happens here, after a reply arrives, rather than when the refresh starts, so
        // old rows stay visible while the request is in flight.
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        if (dataArr != null && dataArr.length() != 0) {
            int length = dataArr.length();
            List<BaseBean> resultList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject productInfoJson = dataArr.optJSONObject(i);
                ProductModel productModel = new ProductModel();
                productModel.id = productInfoJson.optString("id");
                productModel.styleType = 5;
                productModel.picPath = productInfoJson.optString("imageFile");
                // This list shows institutionName as the title and name as recommendTitle; the
                // detail page maps these fields the other way round.
                productModel.title = productInfoJson.optString("institutionName");
                // optString returns "" for a missing key, so price "99.00" becomes "￥99.00" and a
                // missing price becomes just "￥".
                productModel.productPrice = "￥" + productInfoJson.optString("price");
                productModel.productBand = productInfoJson.optString("productTypeName");
                productModel.recommendTitle = productInfoJson.optString("name");
                productModel.salePrice = "￥" + productInfoJson.optString("salePrice");
                productModel.productTypeId = productInfoJson.optString("productTypeId");
                productModel.linkUrl = productInfoJson.optString("link");
                resultList.add(productModel);
            }

            listAdapter.addAll(resultList);
        } else {
            // A null or empty array reaches the adapter as null, the same as the error path.
            listAdapter.addAll(null);
        }
    }

    private void registerListAdapter() {
        listAdapter = new HomeContentListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh switches to replace mode and restarts paging from the first page.
                isPullDown = true;
                lastId = 0;
                loadData();
            }
        });
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the cursor from the last reply and appends.
                isPullDown = false;
                loadData();
            }
        });

        // Adds a 10dp gap in colour 0xfff1f1f1 between rows on the inner RecyclerView.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(0xfff1f1f1).size(MiscUtil.dip2px(10f)).build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        // Every override only delegates to the default configuration.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
            }

            @Override
            public void configureLoadMoreView(View loadMoreView) {
                super.configureLoadMoreView(loadMoreView);
            }

            @Override
            public void configureNoMoreView(View noMoreView) {
                super.configureNoMoreView(noMoreView);
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                if (item != null) {
                    // The cast holds because parseData only ever adds ProductModel items.
                    ProductModel productModel = (ProductModel) item;
                    // Rows without a link do nothing when tapped.
                    if (!TextUtils.isEmpty(productModel.linkUrl)) {
                        WebIntent webIntent = new WebIntent(CategoryProductListActivity.this);
                        webIntent.setPageUrl(productModel.linkUrl);
                        startActivity(webIntent);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                // Returning true consumes the long press, so it has no further effect.
                return true;
            }
        });
    }


    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        // The inner RecyclerView held by the pull-to-refresh wrapper, kept for adding item
        // decorations.
        mRecyclerView = mPullToRefreshRecycleView.get();

        registerListAdapter();

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.goBackBtn) {
            finish();
        }
    }
}
