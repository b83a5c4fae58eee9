package com.evvabex.libcore.ui.smart;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * The activity (and, when started from one, the fragment) that starts activities for a result.
 */
public class MContextWrap {
    private final Activity activity;
    private final Fragment fragment;

    private MContextWrap(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static MContextWrap of(Activity activity) {
        return new MContextWrap(activity, null);
    }

    public static MContextWrap of(Fragment fragment) {
        return new MContextWrap(fragment.getActivity(), fragment);
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
