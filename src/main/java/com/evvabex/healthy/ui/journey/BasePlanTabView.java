/*
 * Base for order-list tabs: it inflates a pull-to-refresh list, and subclasses supply the actual
 * fetching through refreshData and loadMoreData. The constructors only find the views. The
 * adapter, listeners and divider are created when initData is called, so listAdapter stays null
 * until then. A pull-down gesture and a tap on the empty view both call refreshData, and reaching
 * the end of the list calls loadMoreData. Tapping an order opens either its product page or its
 * schedule detail, depending on planType.
 */
package com.evvabex.healthy.ui.journey;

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
import com.evvabex.healthy.domain.shopping.ReserveBean;
import com.evvabex.healthy.ui.adapters.OrderListAdapter;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.views.pulltorecyclerview.OnItemClickListener;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;
import com.evvabex.libcore.views.pulltorecyclerview.RefreshConfigureAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.divider.HorizontalDividerItemDecoration;

public abstract class BasePlanTabView extends LinearLayout {

    /**
     * Null until initData runs. It is public, so code outside this class can fill or read the
     * rows.
     */
    public OrderListAdapter listAdapter;
    protected RecyclerView mRecyclerView;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;

    public BasePlanTabView(Context context) {
        // Every constructor chains down to the three-argument one, which inflates the layout and
        // looks up the views.
        this(context, null);
    }

    public BasePlanTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePlanTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the inflated layout as a child of this view, which is why
        // findViewById on the next line can find the list.
        LayoutInflater.from(context).inflate(R.layout.refresh_recyclerview_layout, this, true);
        mPullToRefreshRecycleView = findViewById(R.id.pullToRefreshRecycleView);
        mRecyclerView = mPullToRefreshRecycleView.get();
    }

    public void initData() {
        registerListAdapter();
    }

    protected abstract void loadMoreData();

    protected abstract void refreshData();
    /**
     * Each call builds a new adapter and adds one more divider decoration to the same
     * RecyclerView.
     */
    private void registerListAdapter() {
        listAdapter = new OrderListAdapter(getContext());
        mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        // Orders are separated by 10dp light-grey gaps.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(0xfff1f1f1)
                .size(MiscUtil.dip2px(10))
                .build());
        mPullToRefreshRecycleView.setAdapterWithLoading(listAdapter);
        mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {

            @Override
            public void configureEmptyView(View view) {
                super.configureEmptyView(view);
                TextView emptyTextView = view.findViewById(R.id.list_empty_text);
                emptyTextView.setText("没有内容");
                // The whole empty view becomes a retry button that calls refreshData.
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
                TextView emptyTextView = view.findViewById(R.id.list_empty_text);
                emptyTextView.setText("没有内容");
            }

        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                if (data == null) return;
                ReserveBean bean = (ReserveBean) data;
                // Plan types 0 and 2 open productLink in a web page. Every other value opens the
                // schedule detail for that reservation.
                if (bean.planType == 0 || bean.planType == 2) {
                    WebIntent intent = new WebIntent(getContext());
                    intent.setPageUrl(bean.productLink);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ScheduleDetailActivity.class);
                    // The numeric id is sent as a String extra, so the receiving screen has to
                    // read it with getStringExtra.
                    intent.putExtra("reservationId", String.valueOf(bean.id));
                    getContext().startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

    }
}
