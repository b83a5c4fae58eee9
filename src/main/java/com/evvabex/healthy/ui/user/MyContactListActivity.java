/*
 * Shows the current user's contacts in a pull-to-refresh list and deletes one by id after a
 * long-press confirmation. onCreate wires the views and adapter through initViews and
 * registerListAdapter, then calls loadData. loadData sends its response through
 * RetrofitUtils.flatStrResponse into a Subscriber, which stores the returned lastId and hands the
 * "contacts" array to parseData. isPullDown and lastId are shared paging state: load-more sets
 * isPullDown false so parseData appends rows. A tapped row or the add button opens
 * EditorUserInfoActivity with request code 48, and a matching result resets both fields and
 * reloads.
 */
package com.evvabex.healthy.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.evvabex.libcore.utils.MToastTool;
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
 * 我的资料
 */
public class MyContactListActivity extends Main implements View.OnClickListener {

    /**
     * Created in registerListAdapter; it must exist before loadData runs, since every response and
     * error callback writes to it.
     */
    private NormalHListAdapter listAdapter;

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected RecyclerView mRecyclerView;
    /**
     * When true, the next parseData clears the adapter before adding rows, so the page replaces
     * the list; the load-more listener sets it false to append, and onActivityResult sets it true
     * again.
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor sent as "lastId" on every request; starts at 0, goes back to 0 when the list
     * reloads after an edit, and is otherwise overwritten only by a successful response's "lastId".
     */
    private long lastId = 0;

    /**
     * initViews runs before loadData because the request callbacks use the adapter that
     * registerListAdapter creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = findViewById(R.id.titleTxt);
        textView.setText("我的资料");
        initViews();
        loadData();
    }

    /**
     * Posts the current lastId with the common headers, runs the request on the io scheduler and
     * handles it on the main thread; the body string reaches the subscriber as a JSONObject
     * through RetrofitUtils.flatStrResponse, while request failures reach the same subscriber
     * through RetrofitUtils.newErrorAction.
     */
    private void loadData() {
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Passes no items, the same call parseData makes for an empty page.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int resultCode = jsonObject.optInt("errno");
                    // Only errno 0 moves the cursor and parses; optInt yields 0 when errno is
                    // absent, so a reply without it also counts as success, while any other code
                    // leaves the list and cursor as they were.
                    if (resultCode == 0) {
                        // optLong yields 0 when lastId is missing, which makes the next request
                        // start from the first page again.
                        lastId = jsonObject.optLong("lastId");
                        parseData(jsonObject.optJSONArray("contacts"));
                    }
                }
            }
        };
        OkGo.<String>post(ApiUrlConfig.MY_CONTACT_INFO_LIST_URL)
                .params("lastId", String.valueOf(lastId))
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
     * Builds one UserInfoBean per element of the array and adds them all in one addAll call; in
     * replace mode the adapter is cleared first, so an empty reload ends with an empty list rather
     * than stale rows.
     */
    private void parseData(JSONArray dataArr) {
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        // A null or empty array adds null and stops here, after any clearing above.
        if (dataArr == null || dataArr.length() == 0) {
            listAdapter.addAll(null);
            return;
        }
        int len = dataArr.length();
        List<BaseBean> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            UserInfoBean item = new UserInfoBean();
            JSONObject contactObj = dataArr.optJSONObject(i);
            item.styleType = 10;
            item.id = contactObj.optLong("id");
            item.uid = contactObj.optLong("uid");
            item.userName = contactObj.optString("name");
            item.sex = contactObj.optInt("sex");
            // The editor reads the sex as text and the nick by name: 0 is 男, 1 is 女.
            item.userSex = item.sex == 0 ? "男" : "女";
            item.userNick = contactObj.optString("nick");
            item.userMobile = contactObj.optString("mobile");
            // userId holds the same uid value as text, beside the numeric uid.
            item.userId = contactObj.optString("uid");
            item.userIdentity = contactObj.optString("identity");
            item.userAddress = contactObj.optString("address");
            list.add(item);
        }
        listAdapter.addAll(list);
    }

    /**
     * Posts the contact id to the delete endpoint; on errno 0 it shows a toast and removes the row
     * at the position captured at long-press, without reloading the list; failures take the same
     * error path as loadData.
     */
    private void deleteContractById(long id, final int position) {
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
                    if (resultCode == 0) {
                        MToastTool.info("删除成功");
                        listAdapter.remove(position);
                    }
                }
            }
        };
        OkGo.<String>post(ApiUrlConfig.MY_CONTACT_INFO_DEL_URL)
                .params("id", String.valueOf(id))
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

    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Switches parseData to append mode before asking for the page after lastId.
                isPullDown = false;
                loadData();
            }
        });

        // Draws a 10dp divider between rows.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(10))
                .build());
        //设置适配器
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        //配置显示视图
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
                TextView textView = view.findViewById(R.id.list_empty_text);
                textView.setText("没有联系人，赶快去添加吧");
            }

            @Override
            public void configureEmptyMoreView(View view) {
                super.configureEmptyMoreView(view);
                TextView textView = view.findViewById(R.id.list_empty_text);
                textView.setText("没有联系人，赶快去添加吧");
            }

            // The load-more and no-more footers are both hidden, so paging runs with no visible
            // footer.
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
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                if (data != null) {
                    // The tapped bean travels under "userinfo", and request code 48 is the one
                    // onActivityResult checks.
                    Intent intent = new Intent(MyContactListActivity.this, EditorUserInfoActivity.class);
                    intent.putExtra("userinfo", (UserInfoBean) data);
                    startActivityForResult(intent, 48);
                }
            }

            // Shows a confirm dialog whose positive button deletes by the bean's id and row
            // position; it returns true, so the long press is consumed even when data is null.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, final int position) {
                if (data != null) {
                    final UserInfoBean item = (UserInfoBean) data;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyContactListActivity.this);
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteContractById(item.id, position);
                            dialog.dismiss();
                        }
                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setMessage("确定要从联系人列表中删除该人么？")
                            .setTitle("温馨提示")
                            .show();
                }
                return true;
            }
        });
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.addContractBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        // The inner RecyclerView is taken here because registerListAdapter adds the divider to it.
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.goBackBtn) {
            finish();
        } else if (vId == R.id.addContractBtn) {
            // Opens the editor with no "userinfo" extra but the same request code 48, so a result
            // of 48 from adding also reloads the list.
            Intent intent = new Intent(this, EditorUserInfoActivity.class);
            startActivityForResult(intent, 48);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, such as RESULT_CANCELED (0), leaves the list
        // unchanged.
        if (48 == requestCode &&
                48 == resultCode) {
            // A reload after editing replaces the list from its first page.
            isPullDown = true;
            lastId = 0;
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
