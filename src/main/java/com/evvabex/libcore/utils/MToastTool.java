/*
 * Shows short toasts with a rounded, coloured label on the application context, and times back
 * presses for double-press exit. Every public toast method goes through show. show reposts itself
 * to the main thread when called from another thread, then builds a white-text label sized in
 * dips.
 */
package com.evvabex.libcore.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.evvabex.libcore.ui.YTAppApplication;

/**
 * Short toasts on the application context, coloured by kind: error red, info blue, warning
 * orange, normal grey.
 */
public class MToastTool {
    private static final long EXIT_INTERVAL = 2000;
    /**
     * Shared by all screens; 0 means no press is pending.
     */
    private static long lastBackPress;

    public static void error(String msg) {
        show(msg, 0xFFD50000);
    }

    public static void info(String msg) {
        show(msg, 0xFF3F51B5);
    }

    public static void warning(String msg) {
        show(msg, 0xFFFFA900);
    }

    public static void normal(String msg) {
        show(msg, 0xFF353A3E);
    }

    /**
     * The first back press shows a hint and returns false; a second one within two seconds
     * returns true.
     */
    public static boolean doubleClickExit() {
        long now = System.currentTimeMillis();
        // For example, a press at 1000 is stored; the next at 2500 is 1500 apart, so it returns
        // true. A press at 3100 instead is 2100 apart, so the hint shows again and 3100 is stored.
        if (lastBackPress != 0 && now - lastBackPress < EXIT_INTERVAL) {
            // Resetting makes a third quick press count as a first press again.
            lastBackPress = 0;
            return true;
        }
        lastBackPress = now;
        normal("再按一次退出程序");
        return false;
    }

    private static void show(final String msg, final int color) {
        // Calls from other threads repost the whole call to the main looper, so the toast is
        // always built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg, color);
                }
            });
            return;
        }
        Context context = YTAppApplication.getContext();
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Padding is 12dp at the sides and 6dp above and below.
        int pad = MiscUtil.dip2px(12);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(MiscUtil.dip2px(20));
        textView.setBackground(background);
        // The custom label replaces the toast's default view, so the text set through makeText is
        // not what shows.
        toast.setView(textView);
        toast.show();
    }
}
