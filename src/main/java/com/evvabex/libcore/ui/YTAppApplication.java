package com.evvabex.libcore.ui;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context for the helpers that take no context
 * (ApiUrlConfig, MiscUtil, MToastTool, SettingDB); it is set before any of them can run.
 */
public class YTAppApplication extends Application {
    private static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
