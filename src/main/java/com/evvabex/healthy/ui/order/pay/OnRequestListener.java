/*
 * Callback pair that receives either a result string or an error string.
 */
package com.evvabex.healthy.ui.order.pay;

public interface OnRequestListener {
    void onSuccess(String result);
    void onError(String error);
}
