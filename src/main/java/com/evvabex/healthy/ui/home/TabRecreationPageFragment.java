/*
 * Shows a paged list of activities fetched by POST, and opens an item's link in a web page when it
 * is tapped. Setup waits until the fragment first becomes visible, which builds the adapter and
 * the list callbacks before the first request. Pull-down refresh and load-more both go through
 * refreshData and differ only in the shared lastId cursor and the isPullDown flag: refresh resets
 * both, while load-more keeps the cursor and clears the flag. Each successful reply advances
 * lastId and is turned into ActiveBean rows by parseActivitiesData, which replaces the rows on a
 * refresh and appends them otherwise.
 */
package com.evvabex.healthy.ui.home;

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
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.home.ActiveBean;
import com.evvabex.healthy.ui.adapters.HomeContentListAdapter;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.ui.fragment.BaseFragment;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TabRecreationPageFragment extends BaseFragment implements View.OnClickListener {
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    HomeContentListAdapter homeListAdapter;
    /**
     * Paging cursor sent as the lastId parameter; "0" asks for the first page, and each errno-0
     * reply that has an activities array replaces it with the reply's lastId.
     */
    private String lastId = "0";
    /**
     * True for a refresh, so the next parsed page replaces the rows. loadMoreData sets it to false
     * and only the pull-down refresh listener sets it back, so it stays false across later
     * load-more requests.
     */
    private boolean isPullDown = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_maintab_recreative_layout, container, false);

        mPullToRefreshRecycleView = view.findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    @Override
    protected void onFragmentFirstVisible() {
        // Order matters: the adapter must exist before initData, since the response handlers write
        // into homeListAdapter.
        registerListAdapter();
        initData();
    }


    public void initData() {
        refreshData();
    }

    /**
     * 给list注册adapter对象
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

        mPullToRefreshRecycleView.setAdapterWithLoading(homeListAdapter);

        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
                ((TextView) view.findViewById(R.id.list_empty_text)).setText("没有内容");

                view.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                // Tapping the empty view requests again with whatever lastId and isPullDown
                // currently hold, unlike pull-down refresh, which resets both first.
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
                ((TextView) view.findViewById(R.id.list_empty_text)).setText("没有内容");
            }

            @Override
            public void configureNoMoreView(View view) {
                super.configureNoMoreView(view);
                // The end-of-list footer shows only once at least five rows are loaded: with 3
                // rows it is hidden, and with 5 or more it is visible.
                if (homeListAdapter.getData().size() < 5) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

            }
        });

        homeListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                // data is cast to ActiveBean, the only bean type parseActivitiesData puts into
                // this adapter; an item with an empty link does nothing when tapped.
                if (null != data) {
                    ActiveBean activeBean = (ActiveBean) data;
                    if(!TextUtils.isEmpty(activeBean.linkUrl)){
                        WebIntent intent = new WebIntent(getContext());
                        intent.setPageUrl(activeBean.linkUrl);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });

        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both before the call makes the request ask for the first page and
                // makes parseActivitiesData drop the old rows.
                isPullDown = true;
                lastId = "0";
                refreshData();
            }
        });

    }


    /**
     * Requests one page with the current lastId. Only errno 0 is handled; any other errno or a
     * thrown error leaves the list and cursor as they were and ends the loading state.
     */
    private void refreshData() {
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Ends the loading or refreshing state, as an empty page does.
                homeListAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (null != jsonObject) {
                    int errId = jsonObject.optInt("errno");
                    if (errId == 0) {
                        try {
                            // The cursor advances only after "activities" is read, so a reply
                            // without that array leaves lastId as it was. A missing lastId
                            // becomes "0".
                            JSONArray dataArr = jsonObject.getJSONArray("activities");
                            lastId = String.valueOf(jsonObject.optLong("lastId"));
                            parseActivitiesData(dataArr);
                        } catch (JSONException e) {
                            // Ends the loading or refreshing state, as a failed request does.
                            homeListAdapter.addAll(null);
                        }
                    }
                }
            }
        };

        // Builds a POST with the common headers and the current lastId, keeping the reply body as
        // a raw string.
        PostRequest<String> request = OkGo.<String>post(ApiUrlConfig.USER_ACTIVITY_LIST_URL)
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .params("lastId", lastId)
                .converter(new StringConvert());

        // The request runs on the io scheduler and its Response is delivered on the main thread.
        // There the body string goes to RetrofitUtils.flatStrResponse, whose output is fed to the
        // shared subscriber, while request errors go to the action built from that same
        // subscriber.
        request.adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }


    private void parseActivitiesData(JSONArray dataArr) throws JSONException {
        // Rows are cleared before the empty check, so a refresh that returns no activities leaves
        // the list empty instead of keeping stale rows.
        if (isPullDown) {
            homeListAdapter.removeAllData();
        }
        if (null == dataArr || dataArr.length() < 1) {
            // After a load-more, an empty page appends nothing, and the rows already shown stay.
            homeListAdapter.addAll(null);
        } else {
            List<BaseBean> activeList = new ArrayList<>();
            int length = dataArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = dataArr.getJSONObject(i);
                ActiveBean activeBean = new ActiveBean();
                // Every parsed row gets the same styleType.
                activeBean.styleType = 2;
                activeBean.title = jsonObject.optString("title");
                activeBean.picPath = jsonObject.optString("image");
                activeBean.status = jsonObject.optInt("status");
                activeBean.joined = jsonObject.optInt("joined");
                // userCount is stored as text; a missing field becomes "0".
                activeBean.userCount = String.valueOf(jsonObject.optInt("userCount"));
                activeBean.startDate = jsonObject.optLong("startDate");
                activeBean.endDate = jsonObject.optLong("endDate");
                activeBean.id = jsonObject.optString("id");
                // A missing link becomes an empty string, which the item click listener treats as
                // having no link.
                activeBean.linkUrl=jsonObject.optString("link");
                activeList.add(activeBean);
            }
            homeListAdapter.addAll(activeList);
        }
    }

    private void loadMoreData() {
        // Only the flag changes. lastId keeps the value from the last successful reply, so the
        // next page follows on from it.
        isPullDown = false;
        refreshData();
    }

    @Override
    public void onClick(View v) {
    }

    public void notifyByJoin(int position){
        // homeListAdapter exists only after the fragment was first visible, so calls made before
        // that do nothing.
        if(homeListAdapter!= null){
            homeListAdapter.notifyItemChanged(position);
        }
    }

}
