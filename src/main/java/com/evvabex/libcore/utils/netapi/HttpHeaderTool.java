/*
 * getCommonHttpHeaders reads the stored login, the app version and channel, the device id and the
 * network type afresh on each call, so a login or logout shows in the next request. getUserAgent
 * gives the web view's user agent, optionally tagged with the app version.
 */
package com.evvabex.libcore.utils.netapi;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.ui.YTAppApplication;
import com.evvabex.libcore.utils.MAppTool;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.MNetTool;
import com.lzy.okgo.model.HttpHeaders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The headers of every API call, built from the stored login each time (no login: no D-Uid and
 * no D-Token), with the names the web view uses.
 */
public class HttpHeaderTool {

    public static HttpHeaders getCommonHttpHeaders() {
        Context context = YTAppApplication.getContext();
        HttpHeaders headers = new HttpHeaders();
        // An empty stored value is treated the same as a missing one.
        headers.put("D-Uid", emptyToNull(Settings.get("user_id", null)));
        headers.put("D-Token", emptyToNull(Settings.get("user_access_token", null)));
        headers.put("D-Ver", String.valueOf(MAppTool.getAppVersionCode(context)));
        headers.put("D-Platform", "android");
        headers.put("D-Device", MDeviceTool.getDeviceIdIMEI(context));
        headers.put("D-Channel", MAppTool.getAppMeta(context, "UMENG_CHANNEL"));
        // The nickname is URL-encoded as UTF-8 so the header value stays ASCII; a space becomes
        // "+".
        headers.put("D-UserNick", encode(Settings.get("user_nick", "")));
        headers.put("D-Reach", MNetTool.getCurrentNetworkType());
        return headers;
    }

    /**
     * The web view's user agent; with appInfo, the app's platform and version are appended.
     */
    public static String getUserAgent(boolean appInfo) {
        Context context = YTAppApplication.getContext();
        String agent;
        try {
            // This call can throw where the web view cannot start. The JVM's http.agent property
            // is used instead, or "" if it is unset.
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            agent = System.getProperty("http.agent", "");
        }
        if (appInfo) {
            // With version code 12, the agent ends with " Healthy/12 (android)".
            agent = agent + " Healthy/" + MAppTool.getAppVersionCode(context) + " (android)";
        }
        return agent;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
