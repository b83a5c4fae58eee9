/*
 * Lists the products that match the credentials handed over by the appointment screen, by
 * repeating the same verify request and turning each returned product into a ReserveBean row in a
 * pull-to-refresh list. onCreate reads the intent extras, wires the list and its adapter, then
 * loads once. refreshData and loadMoreData both rerun the same request and differ only in
 * isPullDown, which decides whether parseData clears the existing rows first. Tapping a row opens
 * its product link in a web page, and a "reserve" event bus message reloads the list.
 */
package com.evvabex.healthy.ui.journey;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.shopping.ReserveBean;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.OrderListAdapter;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.MTimeTool;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MedicalProductListActivity extends Main implements View.OnClickListener{

    /**
     * These credentials are kept for the activity's whole life, so every reload resends exactly
     * what the previous screen verified.
     */
    private String certificate;
    private String password;
    private String username;
    /**
     * 1 means card number and password, and any other value means identity number and name. A
     * missing extra defaults to 1.
     */
    private int reserveType;

    public OrderListAdapter listAdapter;

    protected RecyclerView mRecyclerView;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    /**
     * Starts true so the first load replaces the adapter contents instead of adding to them.
     */
    private boolean isPullDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("预约产品");

        reserveType = getIntent().getIntExtra("reserveType", 1);
        certificate = getIntent().getStringExtra("certificate");
        password = getIntent().getStringExtra("password");
        username = getIntent().getStringExtra("username");

        // The order matters: registerListAdapter uses the views that initViews looks up, and the
        // load's callbacks call listAdapter, which must already exist.
        initViews();
        initData();
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initViews(){

        findViewById(R.id.goBackBtn).setOnClickListener(this);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();

    }

    public void initData(){
        registerListAdapter();
    }


    /**
     * The request carries no page or offset parameter, so every call asks the server for the same
     * full product set.
     */
    private void loadData(){

        HttpParams httpParams = new HttpParams();
        if (1 == reserveType){
            httpParams.put("cardNo", certificate, new boolean[0]);
            httpParams.put("password", password, new boolean[0]);
        }else{
            httpParams.put("identify", certificate, new boolean[0]);
            httpParams.put("name", username, new boolean[0]);
        }
        httpParams.put("reserveType", String.valueOf(reserveType), new boolean[0]);

        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            // A failed request hands null to the adapter, the same call parseData makes for an
            // empty result, which lets the list leave its loading state.
            @Override
            public void onError(Throwable throwable) {
                listAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // A missing "errno" reads as 0 and counts as success. A nonzero code adds
                    // nothing to the list.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {  //没有错误
                        //解析数据
                        parseData(jsonObject.optJSONArray("products"));
                    }
                }
            }
        };
        OkGo.<String>post(ApiUrlConfig.ORDER_RESERVE_VERIFY_URL)
                .params(httpParams)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<com.lzy.okgo.model.Response<String>>() {
                    @Override
                    public void call(com.lzy.okgo.model.Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * When isPullDown is false, rows are appended after the existing ones instead of replacing
     * them. Example: three products in the reply become three ReserveBean rows added in array
     * order.
     */
    private void parseData(JSONArray jsonArray){
        if (isPullDown){
            listAdapter.removeAllData();
        }
        if(jsonArray == null || jsonArray.length() == 0){
            listAdapter.addAll(null);
            return;
        }

        int length = jsonArray.length();
        List<BaseBean> list = new ArrayList<BaseBean>();
        for (int i = 0; i < length; i++) {

            JSONObject product = jsonArray.optJSONObject(i);

            ReserveBean rb = new ReserveBean();
            rb.styleType = 15;
            rb.cardNo = product.optString("cardNo");
            rb.orderNo = product.optString("orderNo");
            rb.productName = product.optString("productName");
            // optInt yields 0 when productId is missing or is not numeric. optLong does the same
            // for endDate on the next lines.
            rb.productId = product.optInt("productId");
            rb.institutionName ="体检机构:"+product.optString("instituitonName");
            rb.picPath = product.optString("productImage");
            rb.extensionInfo = "卡号："+rb.cardNo;
            rb.leftDays = "截止时间："+MTimeTool.milliseconds2String(product.optLong("endDate"), MTimeTool.DEFAULT_SDF_YMD);
            // Every row gets planType 0, so every row passes the planType test in the click
            // handler, and only the link check decides whether a web page opens.
            rb.planType = 0;
            rb.reserveType=String.valueOf(reserveType);
            rb.productLink=product.optString("productLink");
            list.add(rb);
        }

        listAdapter.addAll(list);
    }

    private void registerListAdapter() {
        listAdapter = new OrderListAdapter(MedicalProductListActivity.this);

        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(MedicalProductListActivity.this));
        // The divider is 10dp converted to pixels, so the gap between rows stays the same size
        // across screen densities.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(10))
                .build());
        // The adapter is attached through the pull-to-refresh view rather than directly to
        // mRecyclerView, so the list starts out in its loading state.
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);

        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                ((TextView)emptyView.findViewById(R.id.list_empty_text)).setText("没有内容");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                // A tap on the empty view reruns the query as a refresh, which gives a way to
                // retry after a failed or empty load.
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
                ((TextView)emptyMoreView.findViewById(R.id.list_empty_text)).setText("没有内容");
            }

            @Override
            public void configureLoadMoreView(View loadMoreView) {
                super.configureLoadMoreView(loadMoreView);
                // Both footers are hidden because this list never pages; a load-more would only
                // fetch the same set again.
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
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {

                // The cast on the next line assumes every item in this adapter is a ReserveBean,
                // as parseData builds them.
                if (data == null){
                    return;
                }

                ReserveBean order = (ReserveBean) data;
                // Rows without a product link do nothing when tapped.
                if ((0 == order.planType) || (2 == order.planType)){
                    if (TextUtils.isEmpty(order.productLink)){
                        return;
                    }

                    WebIntent webIntent = new WebIntent(MedicalProductListActivity.this);
                    webIntent.setPageUrl(order.productLink);

                    startActivity(webIntent);
                }
            }
        });
    }

    /**
     * Sets the flag before loading, because parseData reads it when the reply arrives.
     */
    protected void refreshData() {
        isPullDown=true;
        loadData();
    }

    protected void loadMoreData() {
        isPullDown=false;
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.goBackBtn:
            {
                finish();
            }break;
        }

    }

    /**
     * The handler runs on the main thread and receives every posted object; it acts only on
     * objects whose toString() equals "reserve". A null object is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice(Object object){
        if (object != null){
            if (TextUtils.equals("reserve", object.toString())){
                refreshData();
            }
        }
    }

    //是否启用EventBus
    @Override
    protected boolean useEventBus() {
        return true;
    }
}
