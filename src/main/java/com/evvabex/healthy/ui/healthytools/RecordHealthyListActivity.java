/*
 * Shows the user's health records as a paged list with pull-down refresh and load-more, one row
 * per day, each day holding its recorded measurements. onCreate sets up the views and adapter.
 * loadData posts the lastId cursor, and parseData turns the JSON days into RecordBean rows for
 * NormalHListAdapter. isPullDown and lastId are shared state. A pull-down, a return from the add
 * screen or a healthyDelete event sets isPullDown to true and lastId to "0" before calling
 * loadData. Load-more keeps lastId and only clears isPullDown, so the new rows are appended.
 */
package com.evvabex.healthy.ui.healthytools;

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
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.NormalHListAdapter;
import com.evvabex.healthy.ui.healthytools.data.RecordBean;
import com.evvabex.healthy.ui.healthytools.data.RecordItemBean;
import com.evvabex.libcore.utils.MTimeTool;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecordHealthyListActivity extends Main implements View.OnClickListener {
    private NormalHListAdapter listAdapter;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;

    /**
     * True means the next parseData replaces the adapter's rows, and false means it appends to
     * them; each caller sets it just before loadData.
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor sent as the lastId parameter. "0" asks for the first page, and each successful
     * response overwrites it with the server's lastId so the next load-more continues from there.
     */
    String lastId = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = ((TextView) findViewById(R.id.titleTxt));
        textView.setText("健康记录");

        // initViews must run before loadData, because it creates listAdapter, which the response
        // callbacks write into.
        initViews();
        loadData();
    }

    @Override
    protected View initActivityView(View view) {
        // Inflated with this activity, not the application: the rows' delete dialog needs it.
        return super.initActivityView(View.inflate(this, R.layout.healthyrecordlistactivity, null));
    }

    private void loadData() {
        // A new Subscriber is built on each call, because an RxJava 1 Subscriber receives nothing
        // more once it has been unsubscribed after a terminal event.
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request hands null to the adapter, the same call parseData makes for an
                // empty page.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int code = jsonObject.optInt("errno");
                    // Any nonzero errno leaves both lastId and the list as they were.
                    if (code == 0) {
                        // Saved for the next load-more request.
                        lastId = jsonObject.optString("lastId");

                        parseData(jsonObject.optJSONArray("data"));
                    }
                }
            }
        };

        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.HEALTHY_DATA_RECORD_LIST_URL)
                .params("lastId", lastId)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());
        // The HTTP call runs on the io scheduler and the Action1 receives the response on the main
        // thread, where the nested subscribe below takes place.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        // flatStrResponse turns the raw body into a JSONObject stream. Errors from
                        // the request itself go to the error action built around the same
                        // subscriber.
                        Observable<JSONObject> observable = RetrofitUtils.flatStrResponse(stringResponse.body());
                        //在main线程进行
                        observable.subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    private void parseData(JSONArray data) {
        // The old rows are cleared before the empty check, so a refresh that returns no days still
        // removes them.
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        // For example, a refresh whose data array has zero entries clears the rows and then passes
        // null, while a load-more with zero entries only passes null and keeps the rows already
        // shown.
        if (data == null || data.length() == 0) {
            listAdapter.addAll(null);
        } else {
            List<BaseBean> list = new ArrayList<>();
            int len = data.length();
            JSONObject obj;
            for (int j = 0; j < len; j++) {
                obj = data.optJSONObject(j);
                RecordBean item = new RecordBean();
                // Every day row gets styleType 66. Its measurements are not list rows of their
                // own; they are nested in itemList.
                item.styleType = 66;
                String dateline = obj.optString("dateline");
                // dateline arrives as a compact yyyyMMdd string. It is parsed to milliseconds and
                // then reformatted with DEFAULT_SDF_YMD for display.
                long datetimes = MTimeTool.string2Milliseconds(dateline, "yyyyMMdd");
                item.datelineStr = MTimeTool.milliseconds2String(datetimes, MTimeTool.DEFAULT_SDF_YMD);

                JSONArray dataLists = obj.optJSONArray("dataList");
                int recordLen = dataLists.length();
                List<RecordItemBean> itemBeanList = new ArrayList<>();
                JSONObject recordItemObj;
                // One RecordItemBean per measurement: id and dataTypeId identify it, value keeps
                // the raw dataValue and displayValue the server's ready-made displayText.
                for (int i = 0; i < recordLen; i++) {
                    recordItemObj = dataLists.optJSONObject(i);
                    RecordItemBean itemBean = new RecordItemBean();
                    itemBean.title = recordItemObj.optString("dataTypeName");
                    itemBean.unit = recordItemObj.optString("dataTypeUnit");
                    itemBean.dataTypeId = recordItemObj.optInt("dataTypeId");
                    itemBean.id = recordItemObj.optInt("id");
                    itemBean.value = recordItemObj.optString("dataValue");
                    itemBean.displayValue = recordItemObj.optString("displayText");
                    itemBeanList.add(itemBean);
                }
                item.itemList = itemBeanList;
                list.add(item);
            }

            // The whole page of days is added in one call after the loop.
            listAdapter.addAll(list);
        }

    }

    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down starts over from the first page and replaces the current rows.
                isPullDown = true;
                lastId = "0";
                loadData();
            }
        });
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the current lastId, so the request continues after the last page
                // received and its rows are appended.
                isPullDown = false;
                loadData();
            }
        });
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);


        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
            }

            @Override
            public void configureEmptyMoreView(View view) {
                super.configureEmptyMoreView(view);
            }
        });

        // Taps do nothing, and returning true from the long-press handler marks that event as
        // consumed.
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object object, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object object, int position) {
                return true;
            }
        });
    }


    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.addContractBtn).setOnClickListener(this);

        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }


    /**
     * Reloads from the first page only when the add screen, started with request code 34, finishes
     * with result code 34; any other result leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //新增记录返回
        if (34 == requestCode &&
                34 == resultCode) {
            isPullDown = true;
            lastId = "0";
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goBackBtn) {
            finish();
        } else if (id == R.id.addContractBtn) {
            //添加记录按钮
            Intent intent = new Intent(this, RecordHealthyDataActivity.class);
            // Request code 34 is matched in onActivityResult, which reloads the list after a
            // record is added.
            startActivityForResult(intent, 34);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice(String eventTag) {

        // Only the healthyDelete tag triggers a reload; other String events are ignored.
        // ThreadMode.MAIN delivers them on the UI thread, where the adapter is touched.
        if (TextUtils.equals("healthyDelete", eventTag)) {
            isPullDown = true;
            lastId = "0";
            loadData();
        }

    }

    @Override
    protected boolean useEventBus() {
        // Returning true asks the base class Main to use the event bus, which onEventBusReveice
        // relies on to receive tags.
        return true;
    }


}
