/*
 * Signs the user out by deleting the Settings entries matched by the user_ pattern.
 */
package com.evvabex.healthy.ui.user;

import com.evvabex.libcore.database.Settings;

/**
 * 退出登录的操作
 *
 */

public class UserLogoutLogic {

    /**
     * 当用户退出以后清空Setting里关于当前用户的相关信息
     */
    public static void userLogout() {
        Settings.delAll("%user_%");
    }
}
