/*
 * Read-only contract for a chat participant: its id, avatar string and display name.
 */
package com.evvabex.healthy.ui.chatroom.chatview.models;

public interface IUser
{

    String getId();

    String getAvatar();

    String getName();
}
