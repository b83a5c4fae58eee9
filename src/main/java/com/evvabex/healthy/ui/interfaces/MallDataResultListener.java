/*
 * Callback reporting failure, or success with separate banner and icon arrays.
 */
package com.evvabex.healthy.ui.interfaces;

import org.json.JSONArray;

public interface MallDataResultListener {
    void onFail();

    void onSuccess(JSONArray banners, JSONArray icons);
}
