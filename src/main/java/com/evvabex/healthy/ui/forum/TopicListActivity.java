/*
 * Shows a paged list of topics for the category named in the launching intent, and opens a topic's
 * link in the web page when its row is tapped. loadData posts the category id and the lastId
 * cursor, handles the JSON reply on the main thread and hands the "topics" array to
 * parseTopicData, which fills the shared adapter. Pull-to-refresh and a tap on the empty view
 * reset the cursor to 0 and set isPullDown, so old rows are cleared first. Load-more clears
 * isPullDown, so the next page is appended instead.
 */
package com.evvabex.healthy.ui.forum;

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
import com.evvabex.healthy.domain.home.IndexArticleBean;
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
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description:此类描述的是: 专题模块列表展示界面
 */
public class TopicListActivity extends Main implements View.OnClickListener{

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    /**
     * The inner list of the pull-to-refresh view; it is used only to add the row divider.
     */
    protected RecyclerView mRecyclerView;
    HomeContentListAdapter listAdapter;

    /**
     * Category id from the "categoryId" extra, sent with every request; it is null if the
     * launching intent lacks the extra.
     */
    private String typeId;

    /**
     * True when the next reply replaces the list (first load, refresh, empty-view tap); false when
     * load-more appends it.
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor. The first page is requested with 0, and each successful reply stores its own
     * "lastId" here for the next load-more. optLong gives 0 for a missing key, so a reply without
     * one makes the next load-more start over from the first page.
     */
    private long lastId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sourceTitle = getIntent().getStringExtra("categoryName");
        typeId = getIntent().getStringExtra("categoryId");
        TextView titleTxt= findViewById(R.id.titleTxt);
        // An empty or absent "categoryName" extra falls back to the fixed list title.
        titleTxt.setText(TextUtils.isEmpty(sourceTitle)?"文章列表":sourceTitle);
        // initViews creates listAdapter, which loadData's callbacks use, so it has to run first.
        initViews();
        loadData();
    }

    @Override
    protected View initActivityView(View view) {
        // Inflated with this activity, not the application: a row's picture starts the web page.
        return super.initActivityView(View.inflate(this, R.layout.healthyarchivesactivity, null));
    }

    /**
     * Sends one page request with the current lastId and typeId. A null reply or a nonzero errno
     * leaves the list unchanged. An error passes null to addAll, the same call used for an empty
     * page.
     */
    private void loadData(){
        HttpParams params = new HttpParams();
        params.put("lastId",String.valueOf(lastId));
        params.put("categoryId",typeId);
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonResult) {
                if(jsonResult != null){
                    int errno = jsonResult.optInt("errno");
                    if(errno == 0){
                        // The cursor is stored before parsing, even when the topics array is
                        // empty, so the next load-more continues from the server's value.
                        lastId = jsonResult.optLong("lastId");
                        parseTopicData(jsonResult.optJSONArray("topics"));
                    }
                }
            }
        };
        // The request runs on the io scheduler and its callback on the main thread. The string
        // body is turned into JSONObject events for subscriber, and transport failures go to the
        // error action built from the same subscriber.
        OkGo.<String>post(ApiUrlConfig.TOPIC_DATA_CATEGORY_TOPICLIST_URL)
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

    /**
     * When isPullDown is set, old rows are removed first, so a refresh replaces the list rather
     * than extending it. A null or empty array passes null to addAll and stops. Otherwise each
     * element becomes one IndexArticleBean, so 3 topics give 3 rows added in a single addAll call.
     */
    private void parseTopicData(JSONArray dataArr) {
        if(isPullDown){
            listAdapter.removeAllData();
        }
        if(dataArr==null||dataArr.length()==0){
            listAdapter.addAll(null);
            return;
        }
        int dataLength = dataArr.length();
        List<BaseBean> list=new ArrayList<>();
        for(int i=0;i<dataLength;i++){
            JSONObject json=dataArr.optJSONObject(i);
            IndexArticleBean newsData=new IndexArticleBean();
            newsData.styleType=1;//默认类型
            // optString returns an empty string for a missing key, so a topic without "link" gets
            // an empty linkUrl, and the click handler then ignores that row.
            newsData.iconPath = json.optString("image");
            newsData.title=json.optString("title");
            newsData.content=json.optString("content");
            newsData.favNum=json.optString("favNum");
            newsData.browerNum=json.optString("viewNum");
            newsData.id=json.optString("id");
            newsData.linkUrl=json.optString("link");
            newsData.position=999999;
            list.add(newsData);
        }
        listAdapter.addAll(list);
    }

    /**
     * Builds the adapter and wires the list's behaviour: load-more, divider, empty views, refresh
     * and row clicks.
     */
    private void registerListAdapter(){
        listAdapter=new HomeContentListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends: isPullDown goes false and lastId keeps the last reply's
                // value, which is sent as the cursor.
                isPullDown=false;
                loadData();
            }
        });
        // The divider has zero size.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff1f1f1).size(MiscUtil.dip2px(0.f))
                .build());

        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                TextView mEmptyText = emptyView.findViewById(R.id.list_empty_text);
                mEmptyText.setText("没有内容");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPullDown = true;
                        lastId = 0;
                        loadData();
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                TextView mEmptyText = emptyMoreView.findViewById(R.id.list_empty_text);
                mEmptyText.setText("没有内容");
            }
        });
        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPullDown = true;
                lastId = 0;
                loadData();
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int sourcePosition) {
                // Rows with an empty linkUrl do nothing; any other row opens its link through
                // WebIntent.
                if(item!=null){
                    IndexArticleBean tempBean = (IndexArticleBean) item;
                    if (!TextUtils.isEmpty(tempBean.linkUrl)) {
                        WebIntent intent = new WebIntent(TopicListActivity.this);
                        intent.setPageUrl(tempBean.linkUrl);
                        startActivity(intent);
                    }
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
     * Finds the list views and builds the adapter; this has to happen before any loadData call.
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
