package com.evvabex.healthy.ui.chatroom.chatview.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The chat history: newest message at the bottom (index 0 of the adapter), older pages asked for when the
 * user scrolls up to the oldest end.
 */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        this(context, null);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
        setItemAnimator(null);
    }

    public <MESSAGE extends com.evvabex.healthy.ui.chatroom.chatview.models.IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        super.setAdapter(adapter);
        adapter.setLayoutManager((LinearLayoutManager) getLayoutManager());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                adapter.onScrolledTo(((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition());
            }
        });
    }
}
