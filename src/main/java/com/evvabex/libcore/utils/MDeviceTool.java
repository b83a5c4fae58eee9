/*
 * Reads the screen width and a device identifier. The identifier falls back from the telephony
 * IMEI to ANDROID_ID, and finally to an empty string.
 */
package com.evvabex.libcore.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Screen and device facts.
 */
public class MDeviceTool {

    public static int getScreenWidth(Context context) {
        // Width in physical pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The IMEI when READ_PHONE_STATE is granted and the system gives it out; otherwise the
     * ANDROID_ID. Never throws.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIdIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        // Never returns null: the result is an empty string when both sources fail.
        return id == null ? "" : id;
    }
}
