/*
 * Static helpers that turn dp and sp into pixels, read strings and inflate layouts through
 * YTAppApplication.getContext(), parse numbers with a fallback, join arrays and check mobile
 * numbers. They share no state except the compiled MOBILE pattern.
 */
package com.evvabex.libcore.utils;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvabex.libcore.ui.YTAppApplication;

import java.util.regex.Pattern;

/**
 * Small helpers that work on the application context.
 */
public class MiscUtil {
    /**
     * Anchored at both ends. "13812345678" matches, while "12812345678" fails at its second digit
     * and a 12-digit string fails at the end anchor.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static int dip2px(float dp) {
        // applyDimension multiplies by the screen density, and the cast truncates. At density 1.5,
        // 3dp gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                YTAppApplication.getContext().getResources().getDisplayMetrics());
    }

    public static int sp2px(float sp) {
        // Unlike dp, sp also follows the user's font scale setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                YTAppApplication.getContext().getResources().getDisplayMetrics());
    }

    public static String getStrValue(int resId) {
        return YTAppApplication.getContext().getString(resId);
    }

    public static View inflate(int layoutId) {
        // With no root, the layout_* attributes on the layout's root view are not applied.
        return LayoutInflater.from(YTAppApplication.getContext()).inflate(layoutId, null);
    }

    /**
     * The parent supplies the layout params; the view is not attached to it.
     */
    public static View inflate(int layoutId, ViewGroup parent) {
        // The parent's context keeps the theme of its screen; the application context is used only
        // when no parent is given.
        return LayoutInflater.from(parent != null ? parent.getContext() : YTAppApplication.getContext())
                .inflate(layoutId, parent, false);
    }

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // The trim lets " 42 " parse as 42. "4.2" or an out-of-range value such as
            // "9999999999" throws and returns def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getInt(String s, int def) {
        return parseInt(s, def);
    }

    public static long getLong(String s, long def) {
        return parseLong(s, def);
    }

    /**
     * {1, 2, 3} with "," gives "1,2,3". A null array gives "", and null elements append as "null".
     */
    public static String join(Object[] arr, String sep) {
        StringBuilder sb = new StringBuilder();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append(sep);
                }
                sb.append(arr[i]);
            }
        }
        return sb.toString();
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean mobileMumVerify(String mobile) {
        // The trim lets a number typed with surrounding spaces pass.
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }
}
