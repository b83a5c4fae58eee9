/*
 * Holds app-wide rules for web pages behind one lazily created instance. It maps page names to
 * numeric page indexes, checks whether a URL or host belongs to a fixed list of allowed domains,
 * and appends the logged-in user's parameters to a link. The page-index and domain tables are
 * built on first use and rebuilt if found empty. Domain checks either match a host exactly against
 * the table, or, for full URLs, match only the last two labels of the host against the same names
 * held as one |-separated string.
 */
package com.evvabex.healthy.ui.web;

import android.text.TextUtils;
import android.util.SparseArray;

import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.libcore.ui.YTAppApplication;
import com.evvabex.libcore.utils.MAppTool;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面地址相关逻辑：页面索引、域名白名单与链接参数
 */

public class PageUrlLogic {


    /* 所有的合法域名 */
    public final static String[] pubhosts = {"brand-us.example", "brand.example", "brand-cn.example", "brand-org.example",
            "brandmed.example", "brandmed-us.example", "brandmed-cn.example", "brandmed-org.example",
            "brandcare.example", "brandcare-cn.example", "brandcare-org.example", "brandcare.example"};

    // 页面名称与索引的映射
    private HashMap<String, Integer> pageIndexMap;

    // 所有的合法域名
    private SparseArray<String> domainMap;


    private PageUrlLogic() {
    }

    /**
     * The JVM initialises this holder class, and so INSTANCE, only on the first getInstance call,
     * which gives lazy creation without explicit locking.
     */
    private static class SingletonHolder {
        private static final PageUrlLogic INSTANCE = new PageUrlLogic();
    }

    public static final PageUrlLogic getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取目标页的索引
     *
     * @param pageName
     */
    public int getTargetPageIndex(String pageName) {
        // Only names listed in getPageIndexMap have an index; any other name gives 0.
        Integer index = getPageIndexMap().get(pageName);
        // For example, "hrManager" returns 5.
        return index == null ? 0 : index;
    }

    /**
     * 判断页面是否有域名白名单
     *
     * @param strUrl 需要校验的域名
     * @return true: 有
     * false: 没有
     */
    public boolean hasDomainWhiteList(String strUrl) {
        try {
            URL tmpUrl = new URL(strUrl);
            String host = tmpUrl.getHost();
            return hasDomainWhiteList(host, false);
        } catch (MalformedURLException e) {
        }
        return false;
    }

    /**
     * 判断页面是否有域名白名单
     *
     * @param strHost   需要校验的域名
     * @param isOnlyHost 是: 只有标准的hostname
     *                  否：有可能包含2级的域名，增加当前域名的支持度
     * @return true: 有
     * false: 没有
     */
    public boolean hasDomainWhiteList(String strHost, boolean isOnlyHost) {
        if (isOnlyHost) {
            // 判断是否有白名单 (indexOfValue compares by identity, so the values are compared by equals)
            SparseArray<String> map = getDomainMap();
            // The match is exact and case-sensitive, so a subdomain such as "m.brand.example"
            // fails here, and a null host never matches.
            for (int i = 0; i < map.size(); i++) {
                if (map.valueAt(i).equals(strHost)) {
                    return true;
                }
            }
            return false;
        } else {
            if (TextUtils.isEmpty(strHost)) {
                return false;
            }

            String endhost = null;
            // 支持二级的域名地址，截取后缀，增加当前域名的支持度
            String[] arr = strHost.split("\\.");
            int length = arr.length;
            // A host without a dot, such as "localhost", has only one label and is rejected.
            if (length < 2) {
                return false;
            }

            // Only the last two labels are kept, so "a.b.brandcare.example" becomes
            // "brandcare.example".
            endhost = arr[length - 2] + "." + arr[length - 1];
            int count = this.matchStringByRegularExpression("brand-us.example|brand.example|brand-cn.example|brand-org.example" +
                    "|brandmed.example|brandmed-us.example|brandmed-cn.example|brandmed-org.example" +
                    "|brandcare.example|brandcare-cn.example|brandcare-org.example|brandcare.example", endhost);
            // Any whole-entry match counts; the exact number of matches is not used.
            return count > 0;
        }
    }

    /**
     * Keys start at 1 and follow the order of pubhosts; callers here read only the values.
     */
    private SparseArray<String> getDomainMap() {
        if (domainMap == null || domainMap.size() == 0) {
            domainMap = new SparseArray<>();
            for (int i = 0, length = pubhosts.length; i < length; i++) {
                domainMap.put(i + 1, pubhosts[i]);
            }
        }
        return domainMap;
    }

    /**
     * 获取所有的页面列表
     */
    private HashMap<String, Integer> getPageIndexMap() {
        // The indexes are fixed and not consecutive, jumping from 12 to 53.
        if (pageIndexMap == null || pageIndexMap.size() == 0) {
            pageIndexMap = new HashMap<>();
            pageIndexMap.put("makeappointment", 1);
            pageIndexMap.put("healthyArchives", 2);
            pageIndexMap.put("uploadNewReport", 3);
            pageIndexMap.put("healthyManager", 4);
            pageIndexMap.put("hrManager", 5);
            pageIndexMap.put("myReportList", 6);
            pageIndexMap.put("userDetailInfo", 7);
            pageIndexMap.put("userContactList", 8);
            pageIndexMap.put("buyProductById", 9);
            pageIndexMap.put("consultingMessage", 10);
            pageIndexMap.put("userOrderListPage", 11);
            pageIndexMap.put("userMedicalPlanListPage", 12);
            pageIndexMap.put("categoryProductList", 53);
            pageIndexMap.put("recordHealthyData", 54);
            pageIndexMap.put("topicCategoryList", 55);
        }

        return pageIndexMap;
    }


    /**
     * 统计child作为完整条目在parent（以|分隔）中出现的次数
     */
    private int matchStringByRegularExpression(String parent, String child) {
        int count = 0;
        // The lookarounds require child to sit between the string's start or end or a '|'.
        // Pattern.quote makes its dots literal. So "brand.example" matches that whole entry but
        // would not match inside "xbrand.example".
        Pattern p = Pattern.compile("(?<![^|])" + Pattern.quote(child) + "(?![^|])");
        Matcher m = p.matcher(parent);

        while (m.find()) {
            count++;
        }

        return count;
    }

    /**
     * 获取真实的网页地址（加载一些logic数据）
     *
     * @param oldurl
     */
    public String getRealLinkUrl(String oldurl) {
        // A null or empty input is returned unchanged.
        if (TextUtils.isEmpty(oldurl)) {
            return oldurl;
        }

        String user_uid = UserLogic.getUserUid();
        String user_token = UserLogic.getToken();

        if (TextUtils.isEmpty(user_uid) || TextUtils.isEmpty(user_token)) { //未登录或uid或token为null时以无参数url打开
            return oldurl;
        }

        try {
            // Only the token is URL-encoded; the uid is appended as is. If encoding fails, the raw
            // token is used.
            user_token = URLEncoder.encode(user_token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuilder url_sb = new StringBuilder();
        if (!TextUtils.isEmpty(oldurl)) {
            url_sb.append(oldurl);
            if (oldurl.contains("?")) {
                url_sb.append("&uid=");
            } else {
                url_sb.append("?uid=");
            }

            url_sb.append(user_uid);
            url_sb.append("&token=");
            url_sb.append(user_token);
            url_sb.append("&platform=android");
            url_sb.append("&channel=");
            // The channel comes from the app's UMENG_CHANNEL metadata entry, and ver comes from
            // the app version code.
            url_sb.append(MAppTool.getAppMeta(YTAppApplication.getContext(), "UMENG_CHANNEL"));
            url_sb.append("&ver=");
            url_sb.append(MAppTool.getAppVersionCode(YTAppApplication.getContext()));

            // 增加用户名称
            String nick = UserLogic.getUserNick();
            url_sb.append("&userNick=");
            try {
                // A missing nick still produces an empty userNick parameter, so the parameter list
                // always ends with that key.
                if (TextUtils.isEmpty(nick)) {
                    nick = "";
                }
                url_sb.append(URLEncoder.encode(nick, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return url_sb.toString();
        } else {
            return null;
        }
    }
}
