/*
 * Shows the user's reports as a paged list with pull-to-refresh, and opens either a report's
 * detail screen or the upload screen. loadData posts the lastId cursor to the server, and
 * parseData turns each returned report into a list row. isPullDown decides whether those rows
 * replace the list or are appended to it. A refresh, or a child screen that returns result 0x30,
 * resets lastId to 0 and sets isPullDown before loading. A load-more keeps the cursor from the
 * last accepted answer. The loads counter discards answers from requests that are no longer the
 * newest.
 */
package com.evvabex.healthy.ui.healthytools;

import android.content.Intent;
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
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.NormalHListAdapter;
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

/**
 * 我的报告单
 */

public class MyReportListActivity extends Main implements View.OnClickListener{

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    private NormalHListAdapter listAdapter;
    /**
     * True when the next accepted answer should replace the list (first load, refresh, reload
     * after a child screen) and false for load-more, which appends.
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor sent with every request: 0 asks for the first page, and afterwards it holds
     * the lastId from the latest accepted answer.
     */
    private long lastId = 0l;
    /**
     * Counts loadData calls, so each request can tell whether a newer one has started since it was
     * sent.
     */
    private int loads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("我的报告");

        // initViews must run first, because the callbacks of loadData use listAdapter.
        initViews();
        loadData();
    }

    private void loadData() {
        // Only the answer to the latest request is shown: a next page still on its way when a
        // reload starts would otherwise replace the reload's rows.
        final int load = ++loads;
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request hands the adapter null, just as parseData does for an empty
                // page.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int errnoCode = jsonObject.optInt("errno");
                    // An answer counts only if errno is 0 and it comes from the newest request.
                    // For example, a load-more numbered 3 that answers after a refresh numbered 4
                    // is dropped, leaving lastId and the rows untouched.
                    if (errnoCode == 0 && load == loads) {
                        lastId = jsonObject.optLong("lastId");
                        JSONArray dataArr = jsonObject.optJSONArray("reports");
                        parseData(dataArr);
                    }
                }

            }
        };

        // lastId goes as a string form parameter, and the body is kept as a raw string for the
        // JSON step below.
        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.MY_REPORT_LIST_URL)
                .params("lastId", String.valueOf(lastId))
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());

        // The request runs on the io scheduler and its callbacks on the main thread, so the
        // adapter is only touched on the UI thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        // The body string is passed to RetrofitUtils.flatStrResponse, whose
                        // JSONObject output reaches the subscriber; transport failures go to the
                        // same subscriber through newErrorAction.
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void parseData(JSONArray dataArr) {
        // Clearing first means a refresh that returns an empty page still ends with an empty list.
        if (isPullDown) {
            listAdapter.removeAllData();
        }

        int length = dataArr != null ? dataArr.length():0;
        // A missing or empty reports array stops here after the optional clear, without building
        // any rows.
        if (length == 0) {
            listAdapter.addAll(null);
            return;
        }

        List<BaseBean> list = new ArrayList<>();
        for (int i=0;i<length;i++){
            UserInfoBean bean = new UserInfoBean();
            JSONObject reportjondata = dataArr.optJSONObject(i);
            // Each row gets style 10 and reuses UserInfoBean fields: userName carries the
            // institution and userMobile carries the report date.
            bean.styleType = 10;
            bean.id = reportjondata.optLong("id");
            bean.uid = reportjondata.optLong("uid");
            bean.userName = reportjondata.optString("institution");
            bean.userMobile = reportjondata.optString("reportDate");
            list.add(bean);
        }
        listAdapter.addAll(list);
    }

    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends and keeps the current lastId, so the server is asked for the
                // page after the last one received.
                isPullDown  = false;
                loadData();
            }
        });

        // The divider is added to the inner RecyclerView, taken from the pull view in initViews.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xFFF1F1F1)
                .size(MiscUtil.dip2px(5.0f))
                .build());

        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        // Both empty views get the same prompt, and the load-more and no-more footers are hidden.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter(){
            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
                ((TextView) view.findViewById(R.id.list_empty_text)).setText("没有内容，赶快去添加吧");
            }

            @Override
            public void configureEmptyMoreView(View view) {
                super.configureEmptyMoreView(view);
                ((TextView) view.findViewById(R.id.list_empty_text)).setText("没有内容，赶快去添加吧");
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
        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over from the first page and replaces all rows.
                isPullDown  = true;
                lastId = 0;
                loadData();
            }
        });

        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                if (data!=null){
                    Intent intent = new Intent(MyReportListActivity.this, ReportDetailActivity.class);
                    intent.putExtra("reportInfo", (UserInfoBean) data);
                    // Request code 0x30 is shared with the upload screen, so either screen
                    // returning result 0x30 triggers a reload in onActivityResult.
                    startActivityForResult(intent, 0x30);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // A long press is consumed and does nothing.
                return true;
            }
        });

    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.addNewReportBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            finish();

        }else if (id == R.id.addNewReportBtn){
            Intent intent = new Intent(this, UpReportActivity.class);
            startActivityForResult(intent, 0x30);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0x30 together with result 0x30 reloads from the first page; any other
        // result leaves the list as it is.
        if (0x30 == requestCode && 0x30 == resultCode) {
            // 刷新数据
            isPullDown = true;
            lastId = 0;
            loadData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
