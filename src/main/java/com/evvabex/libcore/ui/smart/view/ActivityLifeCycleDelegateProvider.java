/*
 * Creates the delegate that Presenter.onCreateActivityDelegate registers on a SmartActivity.
 */
package com.evvabex.libcore.ui.smart.view;

public interface ActivityLifeCycleDelegateProvider {
    ActivityLifeCycleDelegate createActivityLifeCycleDelegate(SmartActivity activity);
}
