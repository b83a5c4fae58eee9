/*
 * Shows a fixed list of five titled rows, but only when a request to the contact-info list returns
 * a non-empty "contacts" array. loadData posts the lastId cursor, stores the reply's lastId and
 * hands the array to parseData. parseData clears the adapter and adds the five titles without
 * reading the array's contents. One request runs per onCreate, and tapping a row does nothing.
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
 * Description:此类描述的是: 健康管理
 */
public class HealthyManagerActivity extends Main implements View.OnClickListener {
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;

    private NormalHListAdapter listAdapter;

    private boolean isPullDown = true;
    /**
     * Starts at 0 and is overwritten by each successful reply's "lastId", or by 0 if that key is
     * missing. loadData runs only once from onCreate, so this is always sent as 0.
     */
    private long lastId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.titleTxt)).setText("健康管理");
        // initViews creates listAdapter before loadData's callbacks can use it.
        initViews();
        loadData();
    }

    @Override
    protected View initActivityView(View view) {
        // Uses the healthyarchivesactivity layout, inflated through MiscUtil.inflate and passed to
        // Main in place of the given view.
        return super.initActivityView(MiscUtil.inflate(R.layout.healthyarchivesactivity));
    }

    /**
     * A null reply or a nonzero errno leaves the list unchanged. An error passes null to addAll,
     * the same call used for an empty contacts array.
     */
    private void loadData(){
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
                if(jsonObject != null){
                    int errno = jsonObject.optInt("errno");
                    if(errno == 0){
                        lastId = jsonObject.optLong("lastId");
                        parseData(jsonObject.optJSONArray("contacts"));
                    }
                }
            }
        };
        // The request runs on the io scheduler and its callback on the main thread. The body
        // becomes JSONObject events for subscriber, and transport failures go to the error action
        // built from it.
        OkGo.<String>post(ApiUrlConfig.MY_CONTACT_INFO_LIST_URL)
                .params("lastId",String.valueOf(lastId))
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
     * Only the array's emptiness matters here. Null or length 0 passes null to addAll. Any other
     * array, for example 12 contacts, gives exactly the five titles below, with no link or id set
     * on any row.
     */
    private void parseData(JSONArray dataArr){
        if(isPullDown){
            listAdapter.removeAllData();
        }
        if(dataArr==null||dataArr.length()==0){
            listAdapter.addAll(null);
            return;
        }
        int dataLength = dataArr.length();
        List<BaseBean> list=new ArrayList<>();
        // The titles appear in this order, one row each, so adding an entry here adds a row.
        String[] temp = new String[]{"我的运动","我的饮食","慢病管理","中医调理","口腔健康"};
        for(int i=0;i<temp.length;i++){
            HealthyToolBean healthyToolBean = new HealthyToolBean();
            healthyToolBean.title = temp[i];
            healthyToolBean.styleType=20;
            list.add(healthyToolBean);
        }
        listAdapter.addAll(list);
    }


    private void registerListAdapter(){
        listAdapter=new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // No load-more listener is set: each contacts page only decides whether the same five
        // fixed rows show, so a further page appended them again. isPullDown stays true.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff1f1f1).size(MiscUtil.dip2px(0.f))
                .build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        // The empty views keep their default setup.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
            }

            // The load-more and no-more footers are hidden.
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
        // Row taps have no action; long presses take no action and report true.
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int sourcePosition) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int sourcePosition) {
                return true;
            }
        });

    }

    /**
     * Finds the list views and builds the adapter; loadData relies on this having run.
     */
    private void initViews(){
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
