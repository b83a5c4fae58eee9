package com.evvabex.libcore.ui;

import android.os.Bundle;

import com.evvabex.libcore.ui.smart.presenters.Presenter;
import com.evvabex.libcore.ui.smart.view.SmartActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen. When useEventBus() is true the activity is registered with EventBus from
 * onCreate to onDestroy, so it also gets events posted while it is in the background.
 */
public class BaseActivity<P extends Presenter> extends SmartActivity<P> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (useEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected boolean useEventBus() {
        return false;
    }
}
