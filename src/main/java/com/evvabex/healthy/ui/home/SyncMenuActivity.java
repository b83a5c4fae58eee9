/*
 * Shows the intent's "categoryName" as the title, falling back to "菜单", and fills a single-page
 * list from the menu sync endpoint using the intent's "appIconId". onCreate must run initViews
 * before loadData, because the response callbacks write to listAdapter. The request's Subscription
 * is kept so onDestroy can cancel it. A row with no link launches another SyncMenuActivity with
 * that row's title and appIconId, so screens stack one per menu level.
 */
package com.evvabex.healthy.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.healthy.HealthyToolBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.NormalHListAdapter;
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
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Lists the menu entries for the appIconId passed in the intent. Each entry opens its link in a
 * web page, or its own sub-menu when it has none.
 */
public class SyncMenuActivity extends Main implements View.OnClickListener {
    /**
     * Read once in onCreate and sent as the request's "appIconId" parameter.
     */
    String appIconId;
    private Subscription menuSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String categoryName = this.getIntent().getStringExtra("categoryName");
        appIconId = this.getIntent().getStringExtra("appIconId");

        final TextView titleTxt = this.findViewById(R.id.titleTxt);
        titleTxt.setText(TextUtils.isEmpty(categoryName) ? "菜单" : categoryName);
        initViews();
        loadData();
    }

    @Override
    protected View initActivityView(View customerView) {
        // Hands this screen's layout to Main; onCreate looks up its views after super.onCreate
        // returns.
        return super.initActivityView(MiscUtil.inflate(R.layout.healthyarchivesactivity));
    }

    @Override
    protected void onDestroy() {
        // A menu request still running when the screen closes no longer reaches its list.
        menuSubscription.unsubscribe();
        super.onDestroy();
    }

    private void loadData() {
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject data) {
                if (data != null) {
                    int errno = data.optInt("errno");
                    if (errno == 0) {
                        // A missing "menus" array gives null, which parseData treats the same as
                        // an empty one. A nonzero errno leaves the list untouched.
                        parseData(data.optJSONArray("menus"));
                    }
                }

            }
        };
        PostRequest<String> postRequest = OkGo.<String>post(ApiUrlConfig.MENU_DATA_SYNC_LIST_URL)
                .params("appIconId", appIconId)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders());
        Observable<Response<String>> responseObservable = postRequest.adapt(new ObservableResponse<String>());
        // The request runs on the io scheduler and results arrive on the main thread, where
        // parseData updates the adapter. The returned Subscription is what onDestroy unsubscribes.
        menuSubscription = responseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));

    }

    private void parseData(JSONArray dataArr) {
        // isPullDown is never set to false in this class, so every response replaces the current
        // rows.
        if (isPullDown)
            listAdapter.removeAllData();
        // An empty or absent array passes null to the adapter instead of an empty list.
        if (dataArr == null || dataArr.length() == 0) {
            listAdapter.addAll(null);
        } else {
            final int length = dataArr.length();
            List<BaseBean> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                final JSONObject obj = dataArr.optJSONObject(i);
                HealthyToolBean item = new HealthyToolBean();
                item.title = obj.optString("title");
                item.styleType = 20;
                item.linkUrl = obj.optString("link");
                // The row's appIconId becomes its id, which a click without a link passes on as
                // the sub-menu's "appIconId".
                item.id = obj.optString("appIconId");
                list.add(item);
            }
            listAdapter.addAll(list);
        }
    }

    /**
     * Assigned in initViews, which onCreate runs before any request starts.
     */
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    private NormalHListAdapter listAdapter;
    private boolean isPullDown = true;

    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(0xfff1f1f1).size(MiscUtil.dip2px(0.0F)).build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);

        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);

            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
            }


            // No load-more listener is registered, so the list is a single page. Hiding the
            // load-more and no-more footers keeps them from appearing under it.
            @Override
            public void configureLoadMoreView(View loadMoreView) {
                super.configureLoadMoreView(loadMoreView);
                loadMoreView.setVisibility(View.GONE);
            }

            @Override
            public void configureNoMoreView(View noMoreView) {
                super.configureNoMoreView(noMoreView);
                noMoreView.setVisibility(View.GONE);
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener<HealthyToolBean>() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, HealthyToolBean item, int position) {
                if (item != null) {
                    // An entry without a link opens its own sub-menu, as on the Mine tab.
                    if (TextUtils.isEmpty(item.linkUrl)) {
                        // The sub-menu takes its title from the tapped row, and the return keeps
                        // the web page from also opening.
                        Intent subMenu = new Intent(SyncMenuActivity.this, SyncMenuActivity.class);
                        subMenu.putExtra("categoryName", item.title);
                        subMenu.putExtra("appIconId", item.id);
                        startActivity(subMenu);
                        return;
                    }
                    final WebIntent intent = new WebIntent(SyncMenuActivity.this);
                    intent.setPageUrl(item.linkUrl);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, HealthyToolBean item, int position) {
                // Returning true consumes long presses without taking any action.
                return true;
            }
        });

    }

    private void initViews() {
        this.findViewById(R.id.goBackBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        // registerListAdapter adds the divider to mRecyclerView, so mRecyclerView must be assigned
        // before it is called.
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button uses this listener. finish closes this menu level alone,
            // leaving any parent SyncMenuActivity below it.
            case R.id.goBackBtn:
                finish();
                break;
        }
    }
}
