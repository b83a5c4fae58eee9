package com.evvabex.healthy.views.dialog.dialogWheel;

/**
 * Receives taps on wheel items, with the index of the tapped item.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
