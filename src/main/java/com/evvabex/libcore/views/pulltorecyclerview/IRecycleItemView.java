package com.evvabex.libcore.views.pulltorecyclerview;

/**
 * One row kind of a MultiRecycleAdapter: the adapter asks each delegate in turn whether it draws an
 * item (isForViewType), inflates its layout once per holder and binds items through convert.
 */
public interface IRecycleItemView<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(RecycleViewHolder holder, T t, int position);

    /**
     * Called once when a holder for this row kind has been created, before any convert.
     */
    void onCreateView(RecycleViewHolder holder);
}
