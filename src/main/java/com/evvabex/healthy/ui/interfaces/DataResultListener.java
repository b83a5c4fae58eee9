/*
 * Callback reporting a failed load, or success with one JSON array.
 */
package com.evvabex.healthy.ui.interfaces;

import org.json.JSONArray;

public interface DataResultListener {
    void onFail();

    void onSuccess(JSONArray data);
}
