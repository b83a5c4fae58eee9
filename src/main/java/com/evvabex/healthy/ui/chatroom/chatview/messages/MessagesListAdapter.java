/*
 * Keeps the chat's messages in items with the newest at index 0 and draws each with an outgoing or
 * incoming layout by comparing its user's id with senderId. New messages go in at the start, older
 * pages at the end; MessagesList calls onScrolledTo while scrolling so that reaching the oldest
 * row asks the OnLoadMoreListener for the next page. Selected messages live in selected, which
 * taps, long presses, deletion and copying change, each telling the SelectionListener the new
 * count.
 */
package com.evvabex.healthy.ui.chatroom.chatview.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.chatroom.chatview.commons.ChatViewHolder;
import com.evvabex.healthy.ui.chatroom.chatview.models.IMessage;
import com.evvabex.libcore.utils.images.GlideImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the chat. Index 0 is the newest message; a message is outgoing when its user's id is the sender id.
 * A long press starts selection (when a SelectionListener is set); then taps add or remove messages.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends android.support.v7.widget.RecyclerView.Adapter<ChatViewHolder<MESSAGE>> {

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }

    private static final int TYPE_OUTCOMING = 1;
    private static final int TYPE_INCOMING = 2;

    private final String senderId;
    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    private int page;
    /**
     * Size of items when the last page request went out; -1 lets the first request through.
     */
    private int countAtLoadMore = -1;

    public MessagesListAdapter(String senderId) {
        this.senderId = senderId;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Asks for the next older page once the oldest message is on screen, once per page. */
    void onScrolledTo(int lastVisiblePosition) {
        // E.g. 20 messages with row 19 visible asks for page 1 with 20; further scrolling asks
        // nothing until older messages raise the size, and an empty page leaves it at 20, so no
        // repeat.
        if (loadMoreListener != null && !items.isEmpty() && lastVisiblePosition >= items.size() - 1
                && countAtLoadMore != items.size()) {
            countAtLoadMore = items.size();
            page++;
            loadMoreListener.onLoadMore(page, items.size());
        }
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        // Index 0 is the bottom of the reversed layout, so scrolling there shows the new message.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        // Copied so reversing never changes the caller's list; reverse is for pages given oldest
        // first, so the page's newest lands next to the current oldest.
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    /** Whether a message with this id is in the list. */
    public boolean containsMessage(String id) {
        // Linear scan comparing ids with equals, so cost grows with the list.
        for (MESSAGE message : items) {
            if (message.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void deleteSelectedMessages() {
        // removeAll matches by equals; Message does not override it, so only the same objects are
        // removed.
        items.removeAll(selected);
        selected.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void unselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /** Puts the selected messages, formatted one a line, on the clipboard; reverse turns the list's newest-first order round. */
    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean reverse) {
        List<MESSAGE> chosen = new ArrayList<>();
        // Walking items rather than selected keeps list order (newest first) whatever the order of
        // selection; e.g. list [c, b, a] with a then c selected gives c, a, and reverse gives a,
        // c.
        for (MESSAGE message : items) {
            if (selected.contains(message)) {
                chosen.add(message);
            }
        }
        if (reverse) {
            Collections.reverse(chosen);
        }
        StringBuilder text = new StringBuilder();
        for (MESSAGE message : chosen) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(formatter != null ? formatter.format(message) : message.getText());
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("messages", text.toString()));
        // Copying ends the selection.
        unselectAllItems();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    private void toggleSelection(MESSAGE message) {
        // remove returns false when the message was not selected, so the call either removes or
        // adds it.
        if (!selected.remove(message)) {
            selected.add(message);
        }
        notifyItemChanged(items.indexOf(message));
        notifySelectionChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return senderId.equals(items.get(position).getUser().getId()) ? TYPE_OUTCOMING : TYPE_INCOMING;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChatViewHolder<MESSAGE> onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_OUTCOMING ? R.layout.item_outcoming_text_message : R.layout.item_incoming_text_message;
        // Both types share one holder; name and avatar views may be missing from a layout, which
        // onBind allows.
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder<MESSAGE> holder, int position) {
        holder.onBind(items.get(position));
    }

    private class MessageHolder extends ChatViewHolder<MESSAGE> implements View.OnClickListener, View.OnLongClickListener {
        private final TextView messageText;
        private final TextView messageTime;
        private final TextView messageUserName;
        private final GlideImageView messageUserAvatar;
        private MESSAGE message;

        MessageHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageText);
            messageTime = itemView.findViewById(R.id.messageTime);
            messageUserName = itemView.findViewById(R.id.messageUserName);
            messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onBind(MESSAGE model) {
            // Stored so the click handlers act on the message this recycled view currently shows.
            message = model;
            messageText.setText(model.getText());
            // A new month-day hour:minute formatter in the default locale per bind; a null date
            // shows nothing.
            messageTime.setText(model.getCreatedAt() == null ? ""
                    : new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(model.getCreatedAt()));
            if (messageUserName != null) {
                messageUserName.setText(model.getUser().getName());
            }
            if (messageUserAvatar != null) {
                messageUserAvatar.loadImage(model.getUser().getAvatar(), R.mipmap.im_user_avatar_icon);
            }
            // Selected state comes from the list, so a recycled view never keeps another row's
            // highlight.
            itemView.setSelected(selected.contains(model));
        }

        @Override
        public void onClick(View view) {
            // Plain taps only change the selection once one exists, so the first message has to be
            // chosen by a long press.
            if (selectionListener != null && !selected.isEmpty()) {
                toggleSelection(message);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (onMessageLongClickListener != null) {
                onMessageLongClickListener.onMessageLongClick(message);
            }
            if (selectionListener != null) {
                toggleSelection(message);
            }
            // Consumes the long press, so no click follows; a long press on a selected message
            // unselects it.
            return true;
        }
    }
}
