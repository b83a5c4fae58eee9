/*
 * Callback that reports a progress bar's current value together with its maximum.
 */
package com.evvabex.healthy.views.progressbar;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
