/*
 * Shows one menu category as a tappable list, fetched from the menu sync endpoint for the
 * appIconId passed in the starting intent. onCreate sets the title, builds the list and adapter in
 * initViews, then calls loadData. The order matters because the network callbacks write into
 * listAdapter. The response runs through RetrofitUtils.flatStrResponse into a subscriber, which
 * hands the "menus" array to parseData to replace the rows. Tapping a row opens its link in a web
 * page, or, when the row has no link, opens SyncMenuActivity for that row's appIconId.
 */
package com.evvabex.healthy.ui.hr;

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
import com.evvabex.healthy.ui.home.SyncMenuActivity;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HRManagerActivity extends Main implements  View.OnClickListener {
    protected RecyclerView mRecyclerView;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    private NormalHListAdapter listAdapter;
    String appIconId;
    /**
     * While true, parseData clears the list before adding rows. menu/sync has no pages, so no
     * load-more listener is set (it appended the same menus again and again) and this stays true.
     */
    private boolean isPullDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title view is looked up straight after super.onCreate, so the layout must already be
        // set by then or setText below would throw.
        TextView titleTxt = findViewById(R.id.titleTxt);
        String categoryName = getIntent().getStringExtra("categoryName");
        appIconId = getIntent().getStringExtra("appIconId");
        // isEmpty covers both a missing extra (null) and an empty string, and either one falls
        // back to the fixed default title.
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "HR管家";
        }
        titleTxt.setText(categoryName);
        // initViews must come first: loadData's callbacks call listAdapter, which only exists once
        // registerListAdapter has run.
        initViews();
        loadData();
    }

    @Override
    protected View initActivityView(View container) {
        // The container argument is ignored and the archives layout is inflated and passed up in
        // its place.
        return super.initActivityView(MiscUtil.inflate(R.layout.healthyarchivesactivity));
    }


    private void loadData() {
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures reach the adapter as addAll(null), the same call parseData makes for an
                // empty menu list, but here the current rows are not cleared first.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // optInt returns 0 when "errno" is missing, so a reply with no errno field is
                    // handled as a success. Any non-zero errno changes nothing in the list.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        // optJSONArray gives null when "menus" is absent or not an array, and
                        // parseData treats that null as an empty result.
                        JSONArray data = jsonObject.optJSONArray("menus");
                        parseData(data);
                    }
                }
            }
        };
        // The request posts appIconId with the common headers and reads the body as a String. It
        // runs on the io scheduler and delivers its result on the main thread, where the adapter
        // is touched.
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
                        // The raw body is turned into an observable of JSONObject that feeds the
                        // subscriber above. The error action built from the same subscriber
                        // handles failures of the request itself.
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * Turns each "menus" object into a HealthyToolBean with styleType 20. Example: three objects
     * give three rows, which replace the list.
     */
    private void parseData(JSONArray data) {
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        // Clearing happens before this check, so a load that returns no menus leaves the list
        // empty.
        if (data == null || data.length() == 0) {
            listAdapter.addAll(null);
            return;
        }
        int size = data.length();
        List<BaseBean> menuList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JSONObject obj = data.optJSONObject(i);
            HealthyToolBean item = new HealthyToolBean();
            item.title = obj.optString("title");
            item.styleType = 20;
            item.linkUrl = obj.optString("link");
            // optString yields "" for a missing key, so a row with no link gets an empty linkUrl
            // and is routed to SyncMenuActivity on click.
            item.id = obj.optString("appIconId");
            menuList.add(item);
        }
        listAdapter.addAll(menuList);
    }

    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // dip2px(0) gives the divider zero thickness, so rows sit flush against each other.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(0))
                .build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        // The load-more and no-more footers are hidden, since this screen never pages.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
            }

            @Override
            public void configureEmptyMoreView(View view) {
                super.configureEmptyMoreView(view);
            }

            @Override
            public void configureLoadMoreView(View view) {
                super.configureLoadMoreView(view);
                view.setVisibility(View.GONE);
            }

            @Override
            public void configureNoMoreView(View view) {
                super.configureNoMoreView(view);
                view.setVisibility(View.GONE);
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                if (data == null) {
                    return;
                }
                HealthyToolBean toolBean = (HealthyToolBean) data;
                // An empty link means the row is a submenu. Its title and appIconId are passed on,
                // and the new screen repeats this same lookup for the chosen id.
                if (TextUtils.isEmpty(toolBean.linkUrl)) {
                    Intent intent = new Intent(HRManagerActivity.this, SyncMenuActivity.class);
                    intent.putExtra("categoryName", toolBean.title);
                    intent.putExtra("appIconId", toolBean.id);
                    startActivity(intent);
                } else {
                    WebIntent intent = new WebIntent(HRManagerActivity.this);
                    intent.setPageUrl(toolBean.linkUrl);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                // Returning true consumes long presses, so they trigger nothing else.
                return true;
            }
        });
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        // get() exposes the inner RecyclerView, which is needed because the divider decoration is
        // added to it directly.
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goBackBtn) {
            finish();
        }

    }
}
