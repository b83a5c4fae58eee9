/*
 * Subclass of Main that adds only the public FROM_NOTIFY constant, whose value is 8.
 */
package com.evvabex.healthy.ui.forum;

import com.evvabex.healthy.ui.Main;

public class MessageCenterActivity extends Main {

    public static final int FROM_NOTIFY = 8;
}
