package com.evvabex.libcore.views.pulltorecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvabex.libcore.R;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with a loading, an empty and an error page and a
 * footer row (load more, no more, empty, load failed). Callers never switch the states: the
 * MultiRecycleAdapter given to setAdapterWithLoading does it through Bridge objects when data
 * arrives. Pull-down works only once a refresh listener is set; load-more starts when the last
 * row comes into view and a load-more listener is set.
 */
public class PullToRefreshRecycleView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static final int STATE_LOADING = 0;
    static final int STATE_CONTENT = 1;
    static final int STATE_EMPTY = 2;
    static final int STATE_ERROR = 3;

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;

    private View mLoadMoreView;
    private View mNoMoreView;
    private View mEmptyMoreView;
    private View mLoadMoreFailedView;
    /** The view the adapter shows as its last row, or null for no footer row. */
    private View mFooterView;

    private MultiRecycleAdapter mAdapter;
    private RefreshConfigureAdapter mConfigure = new RefreshConfigureAdapter();
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private int mState = STATE_CONTENT;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private boolean mSwipeAllowed = true;

    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            if (isAtEnd()) {
                manualLoadMoreIfEnabled();
            }
        }
    };

    public PullToRefreshRecycleView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        mSwipeLayout = new SwipeRefreshLayout(context);
        FrameLayout frame = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        frame.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadingView = inflater.inflate(R.layout.lib_core_views_loading, frame, false);
        mEmptyView = inflater.inflate(R.layout.lib_core_views_empty, frame, false);
        mErrorView = inflater.inflate(R.layout.lib_core_views_empty, frame, false);
        ((TextView) mErrorView.findViewById(R.id.list_empty_text)).setText(R.string.lib_core_views_error);
        mErrorView.findViewById(R.id.empty_supplement_view).setVisibility(VISIBLE);
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshListener != null) {
                    displayLoadingAndResetStatus();
                    mRefreshListener.onRefresh();
                }
            }
        });
        for (View v : new View[]{mLoadingView, mEmptyView, mErrorView}) {
            v.setVisibility(GONE);
            frame.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mSwipeLayout.addView(frame, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadMoreView = inflater.inflate(R.layout.lib_core_views_load_more, frame, false);
        mNoMoreView = inflater.inflate(R.layout.lib_core_views_footer_text, frame, false);
        ((TextView) mNoMoreView).setText(R.string.lib_core_views_no_more);
        mEmptyMoreView = inflater.inflate(R.layout.lib_core_views_empty, frame, false);
        mLoadMoreFailedView = inflater.inflate(R.layout.lib_core_views_footer_text, frame, false);
        ((TextView) mLoadMoreFailedView).setText(R.string.lib_core_views_load_more_failed);
        mLoadMoreFailedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                manualLoadMoreIfEnabled();
            }
        });

        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    // A reload replaces whatever page was still loading; no page loads until it ends.
                    mLoadingMore = false;
                    mRefreshListener.onRefresh();
                } else {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
        // The swipe layout's own child is the frame, which never scrolls: ask the list instead.
        mSwipeLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return mRecyclerView.getVisibility() == VISIBLE && mRecyclerView.canScrollVertically(-1);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called with 0,0 after a layout; the adapter may not be changed from here.
                autoLoadMoreIfEnabled();
            }
        });
    }

    public RecyclerView get() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        updateSwipeEnabled();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Shows the loading page until the adapter gets its first data.
     */
    public void setAdapterWithLoading(MultiRecycleAdapter adapter) {
        mAdapter = adapter;
        adapter.attachView(this);
        mRecyclerView.setAdapter(adapter);
        displayLoadingAndResetStatus();
    }

    public void configureView(RefreshConfigureAdapter configure) {
        mConfigure = configure == null ? new RefreshConfigureAdapter() : configure;
        // A state already on screen takes the new configuration at once.
        if (mState == STATE_EMPTY) {
            showConfigured(mEmptyView);
            mConfigure.configureEmptyView(mEmptyView);
        }
        if (mFooterView != null) {
            setFooter(mFooterView);
        }
    }

    // ---------------------------------------------------------------- read by the adapter

    int getState() {
        return mState;
    }

    boolean isLoadMoreEnabled() {
        return mLoadMoreListener != null;
    }

    View getFooterView() {
        return mFooterView;
    }

    // ---------------------------------------------------------------- called through Bridge

    void displayLoadingAndResetStatus() {
        showPage(STATE_LOADING);
    }

    void displayEmptyAndResetStatus() {
        showPage(STATE_EMPTY);
        showConfigured(mEmptyView);
        mConfigure.configureEmptyView(mEmptyView);
    }

    void displayContentAndResetStatus() {
        mState = STATE_CONTENT;
        mLoadingMore = false;
        mRecyclerView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mSwipeLayout.setRefreshing(false);
    }

    void displayErrorAndResetStatus() {
        showPage(STATE_ERROR);
    }

    void showNoMoreIfEnabled() {
        endLoading();
        mNoMore = true;
        if (isLoadMoreEnabled()) {
            setFooter(mNoMoreView);
        } else {
            setFooter(null);
        }
    }

    void showEmptyMoreIfEnabled() {
        endLoading();
        mNoMore = true;
        if (isLoadMoreEnabled()) {
            setFooter(mEmptyMoreView);
        } else {
            setFooter(null);
        }
    }

    void showLoadMoreFailedIfEnabled() {
        endLoading();
        if (isLoadMoreEnabled()) {
            setFooter(mLoadMoreFailedView);
        }
    }

    /**
     * Arms load-more again after a page arrived: the load-more row waits at the end of the list.
     */
    void resumeLoadMoreIfEnabled() {
        mLoadingMore = false;
        mNoMore = false;
        setFooter(isLoadMoreEnabled() ? mLoadMoreView : null);
    }

    /**
     * Starts loading the next page when the end of the list is in view (also right after a short
     * page that does not fill the screen). Posted, since it may be asked for during a layout.
     */
    void autoLoadMoreIfEnabled() {
        if (isLoadMoreEnabled()) {
            removeCallbacks(mCheckLoadMore);
            post(mCheckLoadMore);
        }
    }

    void manualLoadMoreIfEnabled() {
        if (!isLoadMoreEnabled() || mLoadingMore || mNoMore || mState != STATE_CONTENT
                || mSwipeLayout.isRefreshing() || mAdapter == null || mAdapter.getData().isEmpty()) {
            return;
        }
        mLoadingMore = true;
        setFooter(mLoadMoreView);
        mLoadMoreListener.onLoadMore();
    }

    /**
     * Allows or stops the pull-down (it never works without a refresh listener).
     */
    void resolveSwipeConflicts(boolean enabled) {
        mSwipeAllowed = enabled;
        updateSwipeEnabled();
    }

    // ---------------------------------------------------------------- helpers

    private void updateSwipeEnabled() {
        mSwipeLayout.setEnabled(mSwipeAllowed && mRefreshListener != null);
    }

    private void endLoading() {
        mLoadingMore = false;
        mSwipeLayout.setRefreshing(false);
    }

    private void showPage(int state) {
        mState = state;
        mLoadingMore = false;
        mNoMore = false;
        mSwipeLayout.setRefreshing(false);
        setFooter(null);
        mRecyclerView.setVisibility(state == STATE_CONTENT ? VISIBLE : GONE);
        mLoadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mEmptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        mErrorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
    }

    private static void showConfigured(View v) {
        v.setVisibility(VISIBLE);
    }

    private boolean isAtEnd() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (lm == null || adapter == null || lm.getChildCount() == 0 || mRecyclerView.getVisibility() != VISIBLE) {
            return false;
        }
        int last = -1;
        for (int i = 0; i < lm.getChildCount(); i++) {
            last = Math.max(last, lm.getPosition(lm.getChildAt(i)));
        }
        return last >= adapter.getItemCount() - 1;
    }

    /**
     * Puts a state row at the end of the list (configured each time it is shown) or removes it.
     */
    private void setFooter(View footer) {
        if (footer != null) {
            showConfigured(footer);
            if (footer == mLoadMoreView) {
                mConfigure.configureLoadMoreView(footer);
            } else if (footer == mNoMoreView) {
                mConfigure.configureNoMoreView(footer);
            } else if (footer == mEmptyMoreView) {
                mConfigure.configureEmptyMoreView(footer);
            }
        }
        if (mFooterView == footer && footer == null) {
            return;
        }
        mFooterView = footer;
        if (mAdapter != null) {
            if (mRecyclerView.isComputingLayout()) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
