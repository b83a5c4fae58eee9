/*
 * Immutable chat text message. MessagesListAdapter puts it on the outgoing side when the user's id
 * equals its sender id, shows an empty time when createdAt is null, and containsMessage finds it
 * by id.
 */
package com.evvabex.healthy.ui.chatroom.chat.model;

import com.evvabex.healthy.ui.chatroom.chatview.models.IMessage;

import java.util.Date;

/**
 * A text message of the consulting chat.
 */
public class Message implements IMessage {
    private final String id;
    private final User user;
    private final String text;
    private final Date createdAt;

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return user;
    }
}
