/*
 * Immutable chat participant. Its id is what MessagesListAdapter compares with the sender id to
 * place a message; name and avatar are shown on rows whose layout has those views.
 */
package com.evvabex.healthy.ui.chatroom.chat.model;

import com.evvabex.healthy.ui.chatroom.chatview.models.IUser;

/**
 * A chat participant: the logged-in user ("0") or the consultant who replies ("1").
 */
public class User implements IUser {
    private final String id;
    private final String name;
    private final String avatar;

    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
