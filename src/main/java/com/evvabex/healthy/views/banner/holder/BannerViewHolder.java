package com.evvabex.healthy.views.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Creates a banner item's view, then binds data of type T to it by position.
 */
public interface BannerViewHolder<T> {
    /**
     * 创建View
     *
     * @param context context
     * @return return holder's view
     */
    View createView(Context context);

    /**
     * @param context  context
     * @param position item position
     * @param info     item data
     */
    void onBind(Context context, int position, T info);
}
