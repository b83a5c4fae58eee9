/*
 * Base RecyclerView holder for chat rows; each subclass fills its held view from one model of type
 * D in onBind.
 */
package com.evvabex.healthy.ui.chatroom.chatview.commons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract public class ChatViewHolder<D extends Object> extends RecyclerView.ViewHolder{
    public ChatViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(D model);
}
