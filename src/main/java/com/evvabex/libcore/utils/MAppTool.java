/*
 * Reads manifest meta-data and the version code of the running package through PackageManager.
 */
package com.evvabex.libcore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class MAppTool {

    /**
     * A &lt;meta-data&gt; value of the application element, or null when absent.
     */
    public static String getAppMeta(Context context, String key) {
        // Any value type is turned into text with String.valueOf; for example, integer meta-data 5
        // gives "5".
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, the trace is printed and the method falls through to
            // null.
            e.printStackTrace();
        }
        return null;
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Returns 0 when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
