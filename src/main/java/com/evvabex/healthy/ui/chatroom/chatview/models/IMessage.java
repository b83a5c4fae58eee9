/*
 * Read-only contract for a chat message: its id, text, creation time and sending user.
 */
package com.evvabex.healthy.ui.chatroom.chatview.models;

import java.util.Date;

public interface IMessage
{

    String getId();

    String getText();

    Date getCreatedAt();

    IUser getUser();
}
