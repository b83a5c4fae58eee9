/*
 * Lists the user's favorite topics in a pull-to-refresh list and opens a topic's link in a web
 * page when it is tapped. onCreateView inflates the layout and reads the "categoryType" argument;
 * onFragmentFirstVisible then builds the adapter and calls refreshData. refreshData resets the
 * cursor and sets replace mode, while loadMoreData sets append mode. Both go through loadData,
 * whose "topics" array parseData turns into rows, taking the next cursor from the array's last
 * element.
 */
package com.evvabex.healthy.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.IndexArticleBean;
import com.evvabex.healthy.ui.adapters.HomeContentListAdapter;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.ui.fragment.BaseFragment;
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
 * 我的收藏
 */
public class MyFavoriteFragment extends BaseFragment {

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;

    HomeContentListAdapter listAdapter;
    /**
     * Read from the fragment arguments, which must therefore be set before onCreateView runs.
     */
    protected String categoryType;
    private boolean isPullDown = true;
    /**
     * Sent as lastId; starts at 0, goes back to 0 in refreshData, and is otherwise set from the id
     * of the last topic in each non-empty page.
     */
    private long lastTopicId = 0;


    /**
     * Only inflates and finds views; the adapter is not created until onFragmentFirstVisible.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(),
                R.layout.refresh_recyclerview_layout, null);
        mPullToRefreshRecycleView = view.findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        categoryType = getArguments().getString("categoryType");
        return view;
    }

    /**
     * The adapter is registered before refreshData because the request callbacks write to it.
     */
    @Override
    protected void onFragmentFirstVisible() {
        registerListAdapter();
        refreshData();
    }

    /**
     * Replace mode from the first page, used at first show and on a tap of the empty view.
     */
    protected void refreshData() {
        isPullDown = true;
        lastTopicId = 0;
        loadData();
    }

    /**
     * Append mode; lastTopicId keeps the cursor from the previous page.
     */
    protected void loadMoreData() {
        isPullDown = false;
        loadData();
    }

    /**
     * Posts lastTopicId as lastId with the common headers on the io scheduler and handles the
     * reply on the main thread; the JSONObject from RetrofitUtils.flatStrResponse goes to
     * parseData on errno 0, and failures add null to the adapter.
     */
    private void loadData() {
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {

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
                    int resultCode = jsonObject.optInt("errno");
                    // optInt gives 0 when errno is missing, so such a reply is handled as success.
                    if (resultCode == 0) {
                        parseData(jsonObject.optJSONArray("topics"));
                    }
                }
            }
        };
        OkGo.<String>post(ApiUrlConfig.TOPIC_LIST_FAV_MYFAV_URL)
                .params("lastId", String.valueOf(lastTopicId))
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> response) {
                        RetrofitUtils.flatStrResponse(response.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * For a page of three topics with ids 9, 7 and 5, three rows are added and lastTopicId becomes
     * 5, so the next load-more sends lastId=5. An empty array adds nothing and leaves the cursor
     * unchanged; in replace mode the list still ends up cleared.
     */
    private void parseData(JSONArray dataArr) {
        if (isPullDown) {
            listAdapter.removeAllData();
        }

        List<BaseBean> list = new ArrayList<BaseBean>();
        int len = dataArr.length();
        for (int i = 0; i < len; i++) {
            JSONObject topicObj = dataArr.optJSONObject(i);
            IndexArticleBean item = new IndexArticleBean();
            item.styleType = 1;
            item.iconPath = topicObj.optString("image");
            item.title = topicObj.optString("title");
            item.content = topicObj.optString("content");
            item.favNum = topicObj.optString("favNum");
            // The viewNum field is stored in browerNum; both counts are kept as strings.
            item.browerNum = topicObj.optString("viewNum");
            item.id = topicObj.optString("id");
            item.linkUrl = topicObj.optString("link");
            list.add(item);

            //设置需要加载的下一页最后一个内容的id
            if (i == len - 1) {
                lastTopicId = topicObj.optLong("id");
            }
        }
        listAdapter.addAll(list);
    }

    private void registerListAdapter() {
        listAdapter = new HomeContentListAdapter(getContext());
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(10))
                .build());
        //设置适配器
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        //配置显示视图
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            // Taps on the empty view call refreshData, so an empty or failed first load can be
            // retried from page one.
            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
                TextView textView = view.findViewById(R.id.list_empty_text);
                textView.setText("没有内容");
                view.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshData();
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View view) {
                super.configureEmptyMoreView(view);
                TextView textView = view.findViewById(R.id.list_empty_text);
                textView.setText("没有内容");
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            // optString gives "" for a missing link, so rows without one ignore taps.
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                if (data != null) {
                    IndexArticleBean item = (IndexArticleBean) data;
                    if (!TextUtils.isEmpty(item.linkUrl)) {
                        WebIntent webIntent = new WebIntent(view.getContext());
                        webIntent.setPageUrl(item.linkUrl);
                        startActivity(webIntent);
                    }
                }
            }

            // Returning false leaves long presses unconsumed.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });

    }

    public void update() {

    }
}
