/*
 * Builds the full HTTP endpoint addresses for the app's server API by joining one base URL to a
 * fixed path for each endpoint. The base URL comes from getDomainUrl, which reads the configOnline
 * string resource through the application context. It picks the test host, or its system-property
 * override, when that value is "0", and the production host otherwise. Every constant is computed
 * once while the class initializes, so the application context must already be available the first
 * time any constant or getDomainUrl is touched. A later change to the resource or property does
 * not alter constants already built.
 */
package com.evvabex.libcore.utils.netapi;

import com.evvabex.libcore.R;
import com.evvabex.libcore.ui.YTAppApplication;

/**
 * Holds only static members. Each URL constant calls getDomainUrl in its own initializer, so the
 * resource and the property are read again for every constant during class initialization; they
 * yield one consistent base only as long as neither changes in the meantime.
 */
public class ApiUrlConfig {
    /**
     * Test base URL, used only as the default on the "0" branch of getDomainUrl.
     */
    private static final String DOMAIN_OFFLINE_URL = "https://testapi.api-host.example/";
    /**
     * Production base URL, returned for every configOnline value other than "0".
     */
    private static final String DOMAIN_ONLINE_URL = "https://api.api-host.example/";

    /**
     * Returns the base that every endpoint path is appended to. For example, with configOnline set
     * to "1", USER_REGISTER_LOGIN_URL becomes the production base followed by user/login, with
     * exactly one slash between them because the base already ends in one.
     */
    public static String getDomainUrl(){
        // The check below is an exact string match, so only the text "0" selects the test host;
        // "1", or any other value such as "0 " with a trailing space, selects production.
        String configOnline = YTAppApplication.getContext().getString(R.string.configOnline);
        //0:线下
        //1:线上
        if("0".equals(configOnline)){
            // Both base URLs end with "/", so the paths below are appended without a leading
            // slash. The system property healthy.api.url points the test host elsewhere (the API
            // stand-in); it must end with "/" too.
            return System.getProperty("healthy.api.url", DOMAIN_OFFLINE_URL);
        } else {
            // Production has no override: the system property is read only on the test branch
            // above.
            return DOMAIN_ONLINE_URL;
        }
    }

    /**
     * 用户注册 - 验证码获取
     */
    public static final String USER_REGISTER_SMSCODE_URL = getDomainUrl() + "user/sendSmsCode";
    /**
     * 用户忘记密码 - 验证码获取
     */
    public static final String USER_FORGETPWD_SMSCODE_URL = getDomainUrl() + "user/sendSmsForForgotPwd";
    /**
     * 用户修改密码
     */
    public static final String USER_FORGETPWD_CHANGEPWD_URL = getDomainUrl() + "user/changePasswordWithSmsCode";
    /**
     * 用户注册 - 注册
     */
    public static final String USER_REGISTER_REGISTER_URL = getDomainUrl() + "user/register";
    /**
     * 用户登陆
     */
    public static final String USER_REGISTER_LOGIN_URL = getDomainUrl() + "user/login";
    /**
     * HR登陆
     */
    public static final String USER_REGISTER_HR_LOGIN_URL = getDomainUrl() + "user/hrLogin";
    /**
     * 活动列表
     */
    public static final String USER_ACTIVITY_LIST_URL = getDomainUrl() + "activity/list";
    /**
     * 活动参与
     */
    public static final String USER_ACTIVITY_JOIN_URL = getDomainUrl() + "activity/join";

    /**
     * 商城界面
     *
     */
    public static final String SHOPPING_PRODUCT_INDEX_URL = getDomainUrl() + "mall/index";

    /**
     * 商品列表
     */
    public static final String SHOPPING_PRODUCT_LIST_URL = getDomainUrl() + "mall/listProduct";
    /**
     * 商品详情
     */
    public static final String SHOPPING_PRODUCT_DETAIL_URL = getDomainUrl() + "mall/getProduct";
    /**
     * 首页标签列表
     */
    public static final String MAINPAGE_TABLIST_LOAD_URL = getDomainUrl() + "index/load";
    /**
     * 创建订单
     */
    public static final String ORDER_CREATE_URL = getDomainUrl() + "order/create";
    /**
     * 订单列表
     */
    public static final String ORDER_MY_LIST_URL = getDomainUrl() + "my/order/list";
    /**
     * 订单详情
     */
    public static final String ORDER_MY_DETAIL_URL = getDomainUrl() + "my/order/detail";
    /**
     * 订单删除 || 订单取消
     */
    public static final String ORDER_DELETE_CANCEL_URL = getDomainUrl() + "my/order/delete";
    /**
     * 预约 > 立即预约
     */
    public static final String ORDER_RESERVE_TORESERVE_URL = getDomainUrl() + "reserve/toReserve";
    /**
     * 预约 > 提交预约
     */
    public static final String ORDER_RESERVE_RESERVE_URL = getDomainUrl() + "reserve/reserve";
    /**
     * 预约 > 预约列表
     */
    public static final String ORDER_RESERVE_LIST_URL = getDomainUrl() + "reserve/list";
    /**
     * 预约 > 预约详情
     */
    public static final String ORDER_RESERVE_DETAIL_URL = getDomainUrl() + "reserve/detail";
    /**
     * 预约 > 预约列表 > 预约取消
     */
    public static final String ORDER_RESERVE_CANCEL_URL = getDomainUrl() + "reserve/cancel";
    /**
     * 预约 - 验证码验证
     */
    public static final String ORDER_RESERVE_VERIFY_URL = getDomainUrl() + "reserve/verify";
    /**
     * 订单支付
     */
    public static final String ORDER_MY_PAY_URL = getDomainUrl() + "pay/getPayParams";

    /**
     * 我的――个人信息 - Get信息
     */
    public static final String MY_PROFILE_GETINFO_URL = getDomainUrl() + "my/profile/get";
    /**
     * 我的――个人信息 - Update信息
     */
    public static final String MY_PROFILE_UPDATEINFO_URL = getDomainUrl() + "my/profile/update";

    /**
     * 我的――修改密码
     */
    public static final String MY_PROFILE_UPDATE_PASSWORD_URL = getDomainUrl() + "my/profile/updatePassword";
    /**
     * 我的――修改用户头像
     */
    public static final String MY_PROFILE_UPDATE_USERICON_URL = getDomainUrl() + "my/profile/uploadUserIcon";
    /**
     * 我的――联系人信息更新
     */
    public static final String MY_CONTACT_UPDATEINFO_URL = getDomainUrl() + "my/contact/update";
    /**
     * 我的――联系人列表
     */
    public static final String MY_CONTACT_INFO_LIST_URL = getDomainUrl() + "my/contact/list";
    /**
     * 我的――联系人删除
     */
    public static final String MY_CONTACT_INFO_DEL_URL = getDomainUrl() + "my/contact/delete";
    /**
     * 我的――我的收藏
     */
    public static final String TOPIC_LIST_FAV_MYFAV_URL = getDomainUrl() + "my/fav/myFav";
    /**
     * 个人健康数据录入类型列表
     */
    public static final String HEALTHY_DATA_RECORD_TYPELIST_URL = getDomainUrl() + "healthData/typeList";
    /**
     * 个人健康数据录入
     */
    public static final String HEALTHY_DATA_RECORD_SAVE_URL = getDomainUrl() + "healthData/save";
    /**
     * 个人健康数据列表
     */
    public static final String HEALTHY_DATA_RECORD_LIST_URL = getDomainUrl() + "healthData/dataList";
    /**
     * 个人健康数据删除
     */
    public static final String HEALTHY_DATA_RECORD_DELETE_URL = getDomainUrl() + "healthData/delete";
    /**
     * 专题
     */
    public static final String TOPIC_DATA_CATEGORY_TOPICLIST_URL = getDomainUrl() + "topic/listByCatId";
    /**
     * 菜单列表
     */
    public static final String MENU_DATA_SYNC_LIST_URL = getDomainUrl() + "menu/sync";
    /**
     * 报告上传
     */
    public static final String MY_REPORT_UPLoadREPORT_URL = getDomainUrl() + "my/report/uploadReport";
    /**
     * 报告保存
     */
    public static final String MY_REPORT_SAVE_URL = getDomainUrl() + "my/report/save";
    /**
     * 报告列表
     */
    public static final String MY_REPORT_LIST_URL = getDomainUrl() + "my/report/list";
    /**
     * 报告详情
     */
    public static final String MY_REPORT_DETAIL_URL = getDomainUrl() + "my/report/get";
    /**
     * 报告删除
     */
    public static final String MY_REPORT_DELETE_URL = getDomainUrl() + "my/report/delete";

    /**
     * 我的 ――消息 消息列表
     */
    public static final String MY_MESSAGE_LIST_URL = getDomainUrl() + "message/list";
    /**
     * 我的 ――消息 消息发送
     */
    public static final String MY_MESSAGE_SEND_URL = getDomainUrl() + "message/send";
    /**
     * 我的 ――消息 消息审核
     */
    public static final String MY_MESSAGE_CHECK_URL = getDomainUrl() + "message/check";

}
