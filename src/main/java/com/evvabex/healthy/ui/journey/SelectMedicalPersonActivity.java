/*
 * Lists the account holder and their saved contacts so the user can pick one person for a medical
 * examination, then returns that choice to the caller. onCreate sets the title, builds the list
 * through initViews and registerListAdapter, and then calls loadData. loadData posts lastId to the
 * contact-list endpoint on an io thread and hands the JSON to a Subscriber on the main thread.
 * That Subscriber calls parseData to rebuild the rows when errno is 0. Row clicks move a single
 * selection held in mSelectedPos, and the confirm button returns the chosen UserInfoBean. A 0x30
 * result from the contact editor resets paging and selection, then reloads.
 */
package com.evvabex.healthy.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.user.UserInfoBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.NormalHListAdapter;
import com.evvabex.healthy.ui.user.EditorUserInfoActivity;
import com.evvabex.healthy.ui.user.UserLogic;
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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectMedicalPersonActivity extends Main implements View.OnClickListener {

    private NormalHListAdapter listAdapter;
    /**
     * 是新增 还是获取下一页
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor sent to the server as "lastId". It starts at 0, is overwritten from each
     * successful response's "lastId", and is set back to 0 before a full reload.
     */
    private long lastId = 0;

    /**
     * -1 means nothing is chosen. Otherwise it is an index into listAdapter.getData(), read by the
     * confirm button and by the next row click.
     */
    private int mSelectedPos = -1;//记录当前选中的一项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleTxt = ((TextView) findViewById(R.id.titleTxt));
        titleTxt.setText("选择体检人");
        // initViews must run before loadData, because the Subscriber's onError and parseData both
        // use listAdapter, which registerListAdapter creates.
        initViews();
        loadData();
    }

    private void loadData() {
        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the adapter gets null instead of a list; parseData is not reached, so
                // this call adds no account-holder row.
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (null != jsonObject) {
                    // optInt yields 0 when "errno" is absent, so a reply without that field is
                    // treated as success.
                    int errno = jsonObject.optInt("errno");
                    // Any non-zero errno, or a null object, leaves lastId and the list untouched.
                    // A missing "contacts" array arrives as null, and parseData treats that as
                    // zero contacts.
                    if (0 == errno) {
                        lastId = jsonObject.optLong("lastId");
                        parseData(jsonObject.optJSONArray("contacts"));
                    }
                }
            }
        };

        PostRequest<String> postRequest = OkGo.<String>post(ApiUrlConfig.MY_CONTACT_INFO_LIST_URL);
        postRequest.params("lastId", String.valueOf(lastId));

        //添加header
        Observable<Response<String>> observable = postRequest.converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>());

        // Only the raw body string passes from the network observable.
        // RetrofitUtils.flatStrResponse turns it into the JSONObject stream for subscriber, and
        // transport errors reach the same subscriber through newErrorAction.
        observable.subscribeOn(Schedulers.io())//请求在io线程执行
                .observeOn(AndroidSchedulers.mainThread())//回调在主线程执行
                .subscribe(new Action1<Response<String>>() {

                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }


    private void parseData(JSONArray dataArr) {
        // With isPullDown true, existing rows are removed first, so the new result replaces the
        // list instead of appending to it.
        if (isPullDown) {
            listAdapter.removeAllData();
        }
        // The account holder's own row is added also when there are no contacts.
        int length = null == dataArr ? 0 : dataArr.length();
        List<BaseBean> list = new ArrayList<>();
        //将账户自身也添加到其中
        UserInfoBean selfItem = new UserInfoBean();
        // Every row here, the self row and each contact, gets styleType 11, so all rows share one
        // row type in the adapter.
        selfItem.styleType = 11;
        // A uid string that cannot be parsed falls back to 0.
        selfItem.uid = MiscUtil.parseInt(UserLogic.getUserUid(), 0);
        selfItem.userName = UserLogic.getUserNick();
        selfItem.userMobile = UserLogic.getUserMobile();
        selfItem.userIdentity = UserLogic.getUserIdentify();
        selfItem.userSex = UserLogic.getUserSex();
        list.add(selfItem);
        // The self row always sits at index 0. For example, 2 contacts give a list of 3, with the
        // contacts at positions 1 and 2.
        for (int i = 0; i < length; i++) {
            UserInfoBean item = new UserInfoBean();
            JSONObject obj = dataArr.optJSONObject(i);
            item.setSelected(false);
            item.styleType = 11;
            item.id = obj.optLong("id");
            item.uid = obj.optLong("uid");
            item.userName = obj.optString("name");
            // Contacts fill sex from the "sex" int, while the self row above fills userSex. The
            // contact uid is kept both as a number in uid and as text in userId.
            item.sex = obj.optInt("sex");
            item.userMobile = obj.optString("mobile");
            item.userId = obj.optString("uid");
            item.userIdentity = obj.optString("identity");
            item.userAddress = obj.optString("address");
            list.add(item);
        }
        listAdapter.addAll(list);
    }


    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    /**
     * The inner RecyclerView taken from mPullToRefreshRecycleView in initViews; only the divider
     * decoration is added to it directly.
     */
    protected RecyclerView mRecyclerView;

    /**
     * 设置Adapter监听
     */
    private void registerListAdapter() {
        listAdapter = new NormalHListAdapter(this);
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The load-more callback is empty, so reaching the end of the list sends no request.
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        // Rows are separated by a 10dp light-grey divider.
        mRecyclerView
                .addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                        .color(0xfff1f1f1)
                        .size(MiscUtil.dip2px(10))
                        .build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        // The empty, load-more and no-more footers are all hidden, so an empty result shows no
        // placeholder or footer.
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                emptyView.setVisibility(View.GONE);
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
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // Single selection. The old row is cleared and the new row marked, and both are
                // redrawn. For example, clicking row 0 then row 2 unmarks row 0 and marks row 2.
                // Clicking the same row twice leaves it selected, and a null data item is ignored.
                if (null != data) {

                    if (-1 != mSelectedPos) {
                        // This relies on mSelectedPos still pointing into the current data. That
                        // is why a reload sets it back to -1 before the rows are replaced.
                        BaseBean baseBean = listAdapter.getData().get(mSelectedPos);
                        baseBean.setSelected(false);
                        listAdapter.notifyItemChanged(mSelectedPos);
                    }
                    mSelectedPos = position;
                    BaseBean baseBean = listAdapter.getData().get(mSelectedPos);
                    baseBean.setSelected(true);
                    listAdapter.notifyItemChanged(mSelectedPos);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // Returning true consumes long presses, so they do nothing further.
                return true;
            }
        });
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        findViewById(R.id.addContractBtn).setOnClickListener(this);
        findViewById(R.id.choosePersonOkBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        // mRecyclerView must be set before registerListAdapter, which adds the divider to it.
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBackBtn:
                finish();
                break;
            case R.id.addContractBtn:
                Intent intent = new Intent(this, EditorUserInfoActivity.class);
                // Request code 0x30 is matched in onActivityResult to trigger a reload.
                startActivityForResult(intent, 0x30);
                break;
            case R.id.choosePersonOkBtn:

                // With no row chosen, the activity only shows a toast and stays open.
                if (-1 == mSelectedPos) {
                    MToastTool.info("请选择一位体检人");
                } else {
                    Intent data = new Intent();
                    data.putExtra("selectUserInfo", ((UserInfoBean) listAdapter.getData().get(mSelectedPos)));
                    // The caller receives result code 0x42, with the chosen bean under
                    // "selectUserInfo".
                    setResult(0x42, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must be 0x30. A cancelled or different result
        // leaves the current list and selection as they are.
        if (0x30 == requestCode) {
            if (0x30 == resultCode) {
                // A reload replaces the whole list from its first page, and clears the choice.
                isPullDown = true;
                lastId = 0;
                mSelectedPos = -1;
                loadData();
            }
        }
        // super is called for every request code, including 0x30.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
