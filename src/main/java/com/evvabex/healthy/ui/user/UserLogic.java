/*
 * Reads the current user's details from the Settings keys that the login and profile screens
 * write, and exposes each as a static getter plus two derived checks.
 */
package com.evvabex.healthy.ui.user;

import android.text.TextUtils;

import com.evvabex.libcore.database.Settings;

/**
 * 判断用户的相关信息
 *
 */

public class UserLogic {

    /**
     * 判断当前用户是不是未登陆状态
     *
     * @return true 是否为未登陆用户
     */
    public static boolean isAnonymouse() {
        // A user counts as signed out whenever no nick is stored, whatever the stored token holds.
        return TextUtils.isEmpty(Settings.get("user_nick"));
    }


    /**
     * 判断用户是否已经是管理员
     * 1：普通用户 其他：管理员
     *
     * @return true 是 false 否
     */
    public static boolean isAdministrator() {
        // A missing user_type falls back to 1, so a user with no stored type counts as ordinary; a
        // stored 0 or 2, for example, counts as administrator.
        return Settings.getInt("user_type", 1) != 1;
    }

    /**
     * 获取用户的Id
     *
     * @return 用户Id
     */
    public static String getUserUid() {
        return Settings.get("user_id");
    }

    /**
     * 获取用户的登录token
     *
     * @return
     */
    public static String getToken() {
        return Settings.get("user_access_token");
    }

    /**
     * 获取用户的头像
     *
     * @return
     */
    public static String getUserIcon() {
        return Settings.get("user_icon");
    }

    /**
     * 获取用户电话
     *
     * @return
     */
    public static String getUserMobile() {
        return Settings.get("user_mobile");
    }

    /**
     * 获取用户性别
     *
     * @return
     */
    public static String getUserSex() {
        return Settings.get("user_sex");
    }

    /**
     * 获取用户认证
     *
     * @return
     */
    public static String getUserIdentify() {
        return Settings.get("user_identify");
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public static String getUserNick() {
        return Settings.get("user_nick");
    }


}
