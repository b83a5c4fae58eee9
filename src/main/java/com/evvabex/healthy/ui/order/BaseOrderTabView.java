/*
 * Base class for order list views. The constructor inflates a pull-to-refresh recycler layout and
 * sets up one OrderListAdapter, with a divider, empty views, item clicks and the pull and
 * load-more gestures. Subclasses fetch data in refreshData and loadMoreData and fill listAdapter,
 * and initData starts the first load through refreshData. Tapping the empty view also calls
 * refreshData, so an empty or failed first load can be retried.
 */
package com.evvabex.healthy.ui.order;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.shopping.OrderInfoBean;
import com.evvabex.healthy.ui.adapters.OrderListAdapter;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.divider.HorizontalDividerItemDecoration;

/**
 * 订单列表视图基类
 */
public abstract class BaseOrderTabView extends LinearLayout {

    protected PullToRefreshRecycleView mPullToRefreshRecycleView;

    protected RecyclerView mRecyclerView;

    /**
     * Created in the constructor, so it is never null once construction ends. Subclasses add and
     * clear rows through it.
     */
    public OrderListAdapter listAdapter;

    public BaseOrderTabView(Context context) {
        this(context, null);
    }

    public BaseOrderTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so every instance inflates the layout and registers the adapter
     * before any subclass constructor body runs.
     */
    public BaseOrderTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.refresh_recyclerview_layout, this, true);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        // The inner RecyclerView is kept separately because the divider is added to it directly.
        mRecyclerView = mPullToRefreshRecycleView.get();
        registerListAdapter();
    }

    public void initData(){
        refreshData();
    }

    private void registerListAdapter() {
        listAdapter = new OrderListAdapter(getContext());
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        // Adds a 2dp divider between rows, in the opaque ARGB colour 0xfff1f1f1.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(2))
                .build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText("没有内容");
                // 加载失败，点击该空view重试
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(VISIBLE);
                // Tapping the empty view reloads from the start.
                emptyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshData();
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                ((TextView) emptyMoreView.findViewById(R.id.list_empty_text)).setText("没有内容");
            }
        });


        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {

                // data is cast to OrderInfoBean, so every item placed in listAdapter must be one;
                // AllOrderTabListView adds only OrderInfoBean rows.
                if (null != data) {
                    OrderInfoBean bean = (OrderInfoBean) data;
                    // Status 1 opens details with the order number and status. Statuses 0, 2 and 3
                    // also pass orderStatus "undefined". Any other status, such as the -2
                    // fallback, ignores the tap.
                    if (bean.status == 1) {
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        intent.putExtra("orderNo", String.valueOf(bean.orderNo));
                        intent.putExtra("userorderstatus", String.valueOf(bean.status));
                        getContext().startActivity(intent);
                    }
                    else if (bean.status == 0 || bean.status == 2 || bean.status == 3) {
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        intent.putExtra("orderNo", String.valueOf(bean.orderNo));
                        intent.putExtra("orderStatus", "undefined");
                        intent.putExtra("userorderstatus", String.valueOf(bean.status));
                        getContext().startActivity(intent);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        // A pull-down calls refreshData, which in AllOrderTabListView resets the cursor to 0.
        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * 列表刷新模式
     */
    protected abstract void refreshData();

    /**
     * 列表加载更多
     */
    protected abstract void loadMoreData();
}
