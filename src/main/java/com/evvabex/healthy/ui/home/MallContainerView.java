/*
 * A header-scrollable product list that pages through the mall product endpoint. Callers register
 * a MallDataResultListener and then call initData to fetch the first page, and the pull-to-refresh
 * view's load-more callback fetches later pages. Each response passes first-page banners and icons
 * to the listener, stores the returned cursor in lastId and turns the "products" array into
 * ProductModel rows. The shared fields lastId and isPullDown, set by refreshData and loadMoreData,
 * decide whether the first-page callbacks fire and whether rows are replaced or appended.
 */
package com.evvabex.healthy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.ProductModel;
import com.evvabex.healthy.ui.adapters.HomeContentListAdapter;
import com.evvabex.healthy.ui.interfaces.MallDataResultListener;
import com.evvabex.healthy.ui.shopping.ProductDetailActivity;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;
import com.evvabex.libcore.views.scroll.HeaderScrollHelper;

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

/**
 * 展商城商品信息
 */
public class MallContainerView extends LinearLayout implements HeaderScrollHelper.ScrollableContainer {

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    HomeContentListAdapter homeListAdapter;
    /**
     * Paging cursor posted as "lastId". A value of 0 means the first page, and each successful
     * response overwrites it with the server's value for the next load-more request.
     */
    private long lastId;
    /**
     * True during a refresh, so parseData clears the old rows first; false during load-more, so
     * new rows are appended.
     */
    private boolean isPullDown = true;
    MallDataResultListener mDataResultListener;

    public void setmDataResultListener(MallDataResultListener mDataResultListener) {
        this.mDataResultListener = mDataResultListener;
    }

    public MallContainerView(Context context) {
        this(context, null);
    }

    public MallContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so
     * findViewById below finds the pull-to-refresh list. No data is requested here; initData must
     * be called.
     */
    public MallContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.maintab_container_view_layout, this, true);

        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    /**
     * Register the listener with setmDataResultListener before calling this, otherwise the first
     * page's banners and icons are dropped.
     */
    public void initData() {
        refreshData();
    }

    private void registerListAdapter() {
        homeListAdapter = new HomeContentListAdapter(getContext());
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reaching the end of the list fetches the next page, using the cursor kept from the
        // previous response.
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        mPullToRefreshRecycleView.setAdapterWithLoading(homeListAdapter);
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {


            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText("没有内容");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                // Tapping the empty placeholder retries from the first page.
                emptyView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        refreshData();
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                ((TextView) emptyMoreView.findViewById(R.id.list_empty_text)).setText("没有内容");
            }
        });
        homeListAdapter.setOnItemClickListener(new OnItemClickListener<ProductModel>() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, ProductModel item, int position) {
                // optString stores "" for a missing "link", so a product without a link falls
                // through to the detail screen, with its id as the "productId" extra.
                if (item != null) {
                    if (!TextUtils.isEmpty(item.linkUrl)) {
                        WebIntent intent = new WebIntent(getContext());
                        intent.setPageUrl(item.linkUrl);
                        getContext().startActivity(intent);
                    } else {
                        final Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                        intent.putExtra("productId", item.id);
                        getContext().startActivity(intent);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, ProductModel item, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    /**
     * Refresh and load-more share this method, and which page is fetched depends only on the
     * current lastId.
     */
    private void loadData() {
        HttpParams params = new HttpParams();
        params.put("lastId", String.valueOf(lastId));

        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Request and response failures both end here, and the adapter receives null
                // instead of a list. A first-page failure is reported to the listener's onFail.
                homeListAdapter.addAll(null);
                // lastId is 0 here only for a first-page request, so failures while loading more
                // pages are not reported to the listener.
                if (lastId == 0 && mDataResultListener != null) {
                    mDataResultListener.onFail();
                }
            }

            @Override
            public void onNext(JSONObject data) {
                if (data != null) {
                    int errno = data.optInt("errno");
                    // A nonzero errno is ignored, and both the list and the cursor stay as they
                    // were.
                    if (errno == 0) {

                        try {
                            final JSONObject dataJson = data.optJSONObject("data");
                            // The listener is called before lastId is overwritten, because lastId
                            // == 0 is what marks this response as the first page.
                            if (lastId == 0) {
                                if (mDataResultListener != null)
                                    mDataResultListener.onSuccess(dataJson.optJSONArray("banners"), dataJson.optJSONArray("icons"));
                            }
                            lastId = dataJson.optLong("lastId");
                            // If "products" is absent, getJSONArray throws and the catch below
                            // logs it. By then lastId has already advanced, and the rows are left
                            // unchanged.
                            final JSONArray dataArr = dataJson.getJSONArray("products");
                            parseData(dataArr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };
        PostRequest<String> postRequest = OkGo.<String>post(ApiUrlConfig.SHOPPING_PRODUCT_INDEX_URL)
                .params(params)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders());
        // The HTTP call runs on the io scheduler and results arrive on the main thread, so the
        // subscriber can touch the adapter directly. flatStrResponse turns the body string into
        // the JSON stream the subscriber consumes, and transport errors reach the same subscriber
        // through newErrorAction.
        Observable<Response<String>> responseObservable = postRequest.adapt(new ObservableResponse<String>());
        responseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * Builds the whole page before a single addAll. A non-object entry makes getJSONObject throw,
     * which drops the page and sends the exception to the caller's catch.
     */
    private void parseData(JSONArray data) throws JSONException {
        if (isPullDown)
            homeListAdapter.removeAllData();

        List<BaseBean> list = new ArrayList<>();
        final int length = data.length();
        for (int i = 0; i < length; i++) {
            final JSONObject obj = data.getJSONObject(i);
            ProductModel item = new ProductModel();
            item.id = obj.optString("id");
            item.styleType = 5;
            item.picPath = obj.optString("imageFile");
            item.title = obj.optString("institutionName");
            // Prices get a "￥" prefix, so a price of "128" becomes "￥128" and a missing price
            // yields just "￥".
            item.productPrice = "￥" + obj.optString("price");
            item.productBand = obj.optString("productTypeName");
            item.recommendTitle = obj.optString("name");
            item.salePrice = "￥" + obj.optString("salePrice");
            item.productTypeId = obj.optString("productTypeId");
            item.linkUrl = obj.optString("link");
            list.add(item);
        }
        homeListAdapter.addAll(list);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Both resets are needed: lastId 0 requests the first page and triggers the listener, and
        // isPullDown makes the result replace the current rows.
        isPullDown = true;
        lastId = 0;
        loadData();
    }

    private void loadMoreData() {
        // lastId is left as the last response set it, so the request continues from there.
        isPullDown = false;
        loadData();
    }

    @Override
    public View getScrollableView() {
        // Exposes the inner RecyclerView, not this layout, as the scrolling view for
        // HeaderScrollHelper.
        return mRecyclerView;
    }
}
