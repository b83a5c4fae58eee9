package com.evvabex.libcore.views.pulltorecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are drawn by delegates: each item goes to the first delegate
 * whose isForViewType accepts it. Positions given to delegates and listeners are indexes into
 * getData(); the only extra row is the state footer of the PullToRefreshRecycleView, after the
 * data.
 *
 * addAll(list) with items appends them and shows the list; addAll(null or empty) ends the
 * loading and shows the empty page when there is no data, or the no-more footer when earlier
 * pages are shown.
 */
public class MultiRecycleAdapter<T, VH extends RecycleViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_FOOTER = 100000;

    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    private final List<IRecycleItemView<T>> mDelegates = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private PullToRefreshRecycleView mRefreshView;

    public MultiRecycleAdapter(Context context) {
        mContext = context;
    }

    public MultiRecycleAdapter<T, VH> addItemViewDelegate(IRecycleItemView<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public List<T> getData() {
        return mDatas;
    }

    public void addAll(List<T> list) {
        if (list != null && !list.isEmpty()) {
            mDatas.addAll(list);
            notifyDataSetChanged();
            bridge(new Bridge.Content());
            bridge(new Bridge.ResumeLoadMore());
            bridge(new Bridge.SwipeConflicts(true));
            bridge(new Bridge.AutoLoadMore());
        } else {
            if (mDatas.isEmpty()) {
                // A list that was showing rows and is now empty (a reload with nothing) keeps
                // the list and shows the empty row; otherwise the empty page.
                if (mRefreshView != null && mRefreshView.getState() == PullToRefreshRecycleView.STATE_CONTENT
                        && mRefreshView.isLoadMoreEnabled()) {
                    bridge(new Bridge.EmptyMore());
                } else {
                    bridge(new Bridge.Empty());
                }
            } else {
                bridge(new Bridge.NoMore());
            }
            bridge(new Bridge.SwipeConflicts(true));
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the data only; callers follow it with addAll.
     */
    public void removeAllData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        mDatas.remove(position);
        // Rows after it are bound again, since their delegates keep the position they were bound with.
        notifyDataSetChanged();
        if (mDatas.isEmpty()) {
            bridge(new Bridge.Empty());
        }
    }

    void attachView(PullToRefreshRecycleView view) {
        mRefreshView = view;
    }

    private void bridge(Bridge bridge) {
        if (mRefreshView != null) {
            bridge.doSomething(mRefreshView);
        }
    }

    private View footer() {
        return mRefreshView == null ? null : mRefreshView.getFooterView();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + (footer() != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mDatas.size()) {
            return TYPE_FOOTER;
        }
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No IRecycleItemView for the item at position " + position + ": " + item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return (VH) new RecycleViewHolder(container);
        }
        IRecycleItemView<T> delegate = mDelegates.get(viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(delegate.getItemViewLayoutId(), parent, false);
        final RecycleViewHolder holder = new RecycleViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos >= 0 && pos < mDatas.size()) {
                    mOnItemClickListener.onItemClick(v, holder, mDatas.get(pos), pos);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos >= 0 && pos < mDatas.size()) {
                    return mOnItemClickListener.onItemLongClick(v, holder, mDatas.get(pos), pos);
                }
                return false;
            }
        });
        delegate.onCreateView(holder);
        return (VH) holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position >= mDatas.size()) {
            FrameLayout container = (FrameLayout) holder.itemView;
            container.removeAllViews();
            View footer = footer();
            if (footer != null) {
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                ViewGroup.LayoutParams lp = footer.getLayoutParams();
                int height = lp == null || lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
                container.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            return;
        }
        mDelegates.get(getItemViewType(position)).convert(holder, mDatas.get(position), position);
    }
}
