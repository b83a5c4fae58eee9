/*
 * Shows one unpaged list of menu entries for the appIconId in the launching intent, and each entry
 * opens its link in the web page when tapped. loadData posts appIconId, handles the JSON reply on
 * the main thread and passes its "menus" array to parseData. parseData turns each entry into a
 * HealthyToolBean row in the adapter. No refresh or load-more listener is set and both footers are
 * hidden, so the list is filled once per onCreate.
 */
package com.evvabex.healthy.ui.healthytools;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description:此类描述的是: 健康档案
 */
public class HealthyArchivesActivity extends Main implements View.OnClickListener {

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    private NormalHListAdapter listAdapter;

    /**
     * Read from the "appIconId" extra and sent as the only request parameter; it is null if the
     * extra is absent.
     */
    String appIconId;

    /**
     * Nothing here sets this false, so every parseData call clears the list before adding rows.
     */
    private boolean isPullDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appIconId = getIntent().getStringExtra("appIconId");
        TextView titleTxt = ((TextView) findViewById(R.id.titleTxt));
        titleTxt.setText("健康档案");
        // initViews creates listAdapter before loadData's callbacks can use it.
        initViews();
        loadData();
    }

    /**
     * A null reply or a nonzero errno leaves the list unchanged. An error passes null to addAll,
     * the same call used for an empty menu array.
     */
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
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        parseData(jsonObject.optJSONArray("menus"));
                    }
                }
            }
        };
        // The request runs on the io scheduler and its callback on the main thread. The body
        // becomes JSONObject events for subscriber, and transport failures go to the error action
        // built from it.
        OkGo.<String>post(ApiUrlConfig.MENU_DATA_SYNC_LIST_URL)
                .params("appIconId", appIconId)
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
     * A null or empty array clears the list and then passes null to addAll. Otherwise each element
     * gives one row, so 4 menus give 4 rows added in a single call.
     */
    private void parseData(JSONArray dataArr) {
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        if (dataArr == null || dataArr.length() == 0) {
            listAdapter.addAll(null);
            return;
        }
        int dataLength = dataArr.length();
        List<BaseBean> list = new ArrayList<>();
        for (int i = 0; i < dataLength; i++) {
            JSONObject json = dataArr.optJSONObject(i);
            HealthyToolBean healthyToolBean = new HealthyToolBean();
            healthyToolBean.title = json.optString("title");
            healthyToolBean.styleType = 20;
            healthyToolBean.linkUrl = json.optString("link");
            // The row id comes from each entry's own "appIconId" field, not from the id sent in
            // the request.
            healthyToolBean.id = json.optString("appIconId");
            list.add(healthyToolBean);
        }
        listAdapter.addAll(list);
    }

    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The divider has zero size.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff1f1f1).size(MiscUtil.dip2px(0.f))
                .build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        // The empty views keep their defaults, and the load-more and no-more footers are hidden
        // because the list has only one page.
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
                loadMoreView.setVisibility(View.GONE);
            }

            @Override
            public void configureNoMoreView(View noMoreView) {
                super.configureNoMoreView(noMoreView);
                noMoreView.setVisibility(View.GONE);
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int sourcePosition) {
                // Any non-null row opens its linkUrl through WebIntent.
                if(item!=null){
                    HealthyToolBean healthyToolBean = (HealthyToolBean) item;
                    WebIntent intent = new WebIntent(HealthyArchivesActivity.this);
                    intent.setPageUrl(healthyToolBean.linkUrl);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int sourcePosition) {
                // Long presses take no action and report true.
                return true;
            }
        });

    }

    /**
     * Finds the list views and builds the adapter; loadData relies on this having run.
     */
    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; it closes the activity.
        switch (view.getId()) {
            case R.id.goBackBtn:
                finish();
                break;
        }
    }
}
