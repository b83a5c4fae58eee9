/*
 * Message type with a nested Image variant that also supplies an image URL.
 */
package com.evvabex.healthy.ui.chatroom.chatview.models;

public interface MessageContentType extends IMessage
{
    interface Image extends IMessage
    {
        String getImageUrl();
    }
}
