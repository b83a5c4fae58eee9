/*
 * Shows a pull-to-refresh list of home articles that are fetched page by page from the server, and
 * opens an article's link as a web page when it is tapped. The constructor inflates the layout and
 * sets up the adapter, divider, empty views and click handling. initData, updateData and the
 * load-more callback all lead into refreshData, which posts lastTopicId and passes the returned
 * topics to parseTopicData. lastTopicId is the paging cursor: zero asks for the first page, and
 * after each non-empty page it holds the id of that page's last item. isPullDown decides whether
 * the adapter is emptied before new items are added, and mDataResultListener is told only about
 * first-page results.
 */
package com.evvabex.healthy.ui.home;

import android.content.Context;
import android.support.annotation.Nullable;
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
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.IndexArticleBean;
import com.evvabex.healthy.ui.adapters.HomeContentListAdapter;
import com.evvabex.healthy.ui.interfaces.IndexResultListener;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.divider.HorizontalDividerItemDecoration;
import com.evvabex.libcore.views.scroll.HeaderScrollHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Exposes the inner RecyclerView through getScrollableView so that HeaderScrollHelper can
 * coordinate scrolling with a header.
 */
public class IndexContainerView extends LinearLayout implements HeaderScrollHelper.ScrollableContainer {

    protected RecyclerView mRecyclerView;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;

    HomeContentListAdapter homeListAdapter;

    /**
     * Receives the raw "data" object, or a failure, only for requests sent with lastTopicId equal
     * to 0.
     */
    IndexResultListener mDataResultListener;

    public void setmDataResultListener(IndexResultListener mDataResultListener) {
        this.mDataResultListener = mDataResultListener;
    }

    public IndexContainerView(Context context) {
        this(context,null);
    }

    public IndexContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.maintab_container_view_layout,this,true);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    /**
     * Does not reset lastTopicId or isPullDown, so it loads the first page only while the cursor
     * is still at its initial 0.
     */
    public void initData() {
        refreshData();
    }


    /**
     * Resets the cursor and marks the request as a pull-down, so that parseTopicData replaces the
     * list instead of appending to it.
     */
    public void updateData() {
        isPullDown = true;
        lastTopicId = 0;
        refreshData();
    }


    /**
     * Cursor sent as the "lastTopicId" request parameter; it is set from the last item's "id" in
     * parseTopicData.
     */
    private long lastTopicId = 0;
    /**
     * True when the next successful response should clear the adapter first; updateData sets it to
     * true and loadMoreData sets it to false.
     */
    private boolean isPullDown = false;

    /**
     * Runs once, from the constructor, after mRecyclerView has been taken from the pull-to-refresh
     * view.
     */
    private void registerListAdapter() {
        homeListAdapter = new HomeContentListAdapter(getContext());
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        // The divider is built with a size of dip2px(0) and the recycler_divider_background
        // drawable.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).drawable(R.drawable.recycler_divider_background).size(MiscUtil.dip2px(0)).build());
        mPullToRefreshRecycleView.setAdapterWithLoading(homeListAdapter);
        // The empty view can be tapped to retry with the current cursor and pull-down flag, and it
        // shows an extra supplement view; the empty-more view only gets its text set.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                TextView mListEmptyText = emptyView.findViewById(R.id.list_empty_text);
                mListEmptyText.setText("没有内容");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshData();
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                TextView mListEmptyText = emptyMoreView.findViewById(R.id.list_empty_text);
                mListEmptyText.setText("没有内容");
            }
        });

        // Items are cast to IndexArticleBean; a tap starts a WebIntent only when the item's
        // linkUrl is non-empty, and long clicks are not consumed.
        homeListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder vh, Object data, int position) {
                if(data!=null){
                    IndexArticleBean indexArticleBean = (IndexArticleBean)data;
                    if(!TextUtils.isEmpty(indexArticleBean.linkUrl)){
                        WebIntent webIntent = new WebIntent(getContext());
                        webIntent.setPageUrl(indexArticleBean.linkUrl);
                        getContext().startActivity(webIntent);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder vh, Object data, int position) {
                return false;
            }
        });
    }


    /**
     * The network call runs on the io scheduler and its response callback runs on the Android main
     * thread; the response body goes through RetrofitUtils.flatStrResponse into the subscriber
     * defined here.
     */
    private void refreshData() {
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

                // addAll is passed null on error, the same call parseTopicData makes when a page
                // has no topics.
                homeListAdapter.addAll(null);
                // lastTopicId is unchanged on failure, so a 0 here means the failed request was
                // for the first page.
                if (0 == lastTopicId && mDataResultListener != null) {
                    mDataResultListener.onFail();
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // Only an errno of 0 counts as success; a missing "errno" key also reads as 0
                    // through optInt.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {//请求成功
                        try {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // This check runs before parseTopicData moves the cursor, so it tests
                            // the value that was sent with this request.
                            if (0 == lastTopicId && mDataResultListener != null) {
                                mDataResultListener.onSuccess(dataJson);
                            }
                            JSONArray jsonArray = dataJson.optJSONArray("topics");
                            parseTopicData(jsonArray);
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        };

        // lastTopicId is sent as a decimal string, for example "0" on the first page or "1234"
        // after a page whose last topic had id 1234.
        OkGo.<String>post(ApiUrlConfig.MAINPAGE_TABLIST_LOAD_URL)
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .params("lastTopicId", String.valueOf(lastTopicId))
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        // Runs for each response and subscribes the shared subscriber to the
                        // stream built from the body string.
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }


    /**
     * Turns each topic JSON object into an IndexArticleBean with styleType 1, mapping "image",
     * "title", "content", "favNum", "viewNum", "id" and "link" through optString, so any missing
     * key becomes an empty string.
     */
    private void parseTopicData(JSONArray jsonArray) throws JSONException {
        // The adapter is cleared before the empty check, so a pull-down that returns no topics
        // also empties the list.
        if (isPullDown) {
            homeListAdapter.removeAllData();
        }
        if (jsonArray != null && jsonArray.length() != 0) {
            List<BaseBean> topicList = new ArrayList<BaseBean>();
            int length = jsonArray.length();
            IndexArticleBean bean;
            for (int i = 0; i < length; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                bean = new IndexArticleBean();
                bean.styleType = 1;
                bean.iconPath = item.optString("image");
                bean.title = item.optString("title");
                bean.content = item.optString("content");
                bean.favNum = item.optString("favNum");
                bean.browerNum = item.optString("viewNum");
                bean.id = item.optString("id");
                bean.linkUrl = item.optString("link");
                topicList.add(bean);
                // Only the last item sets the cursor; for a page whose ids are 40, 39 and 38, the
                // next load-more request sends 38.
                if (i == length - 1) {
                    lastTopicId = item.optLong("id");
                }
            }
            homeListAdapter.addAll(topicList);
        } else {
            // No cursor change here, so a further load-more would repeat the same request.
            homeListAdapter.addAll(null);
        }
    }

    /**
     * Keeps the current cursor so that the server returns the items after the last one already
     * shown, and these are appended.
     */
    private void loadMoreData() {
        isPullDown = false;
        refreshData();
    }


    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }
}
