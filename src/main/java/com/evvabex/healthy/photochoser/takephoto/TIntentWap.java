package com.evvabex.healthy.photochoser.takephoto;

import android.content.Intent;

/**
 * An intent together with the request code its result comes back under.
 */
public class TIntentWap {
    private final Intent intent;
    private final int requestCode;

    public TIntentWap(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
