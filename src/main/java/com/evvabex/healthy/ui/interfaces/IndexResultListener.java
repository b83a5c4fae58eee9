/*
 * Callback reporting a failed load, or success with one JSON object.
 */
package com.evvabex.healthy.ui.interfaces;

import org.json.JSONObject;

public interface IndexResultListener {
    void onFail();

    void onSuccess(JSONObject data);
}
