package com.evvabex.libcore.ui.smart.presenters;

import android.app.Activity;

import com.evvabex.libcore.ui.smart.view.ActivityLifeCycleDelegateProvider;
import com.evvabex.libcore.ui.smart.view.SmartActivity;

/**
 * Presenter of a view (the activity named in takeView). getView() is null once the view is
 * dropped, when the activity is destroyed.
 */
public class Presenter<V> {
    private V view;

    public void takeView(V view) {
        this.view = view;
    }

    public void dropView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    public Activity getActivity() {
        return view instanceof Activity ? (Activity) view : null;
    }

    /**
     * Lets the provider create a delegate for the view's activity and registers it there, so the
     * delegate receives the activity's results.
     */
    protected void onCreateActivityDelegate(ActivityLifeCycleDelegateProvider provider) {
        if (view instanceof SmartActivity) {
            SmartActivity activity = (SmartActivity) view;
            activity.addActivityLifeCycleDelegate(provider.createActivityLifeCycleDelegate(activity));
        }
    }
}
