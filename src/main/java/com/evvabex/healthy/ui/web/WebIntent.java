/*
 * Intent that opens PublicWebviewActivity and stores the page URL, banner id, source type and
 * search key under fixed extra keys.
 */
package com.evvabex.healthy.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

@SuppressLint("ParcelCreator")
public class WebIntent extends Intent {

    public WebIntent(Context packageContext) {
        super(packageContext, PublicWebviewActivity.class);
    }

    /**
     * Stored under "tag_url"; the extra page URL uses the separate key "extra_url".
     */
    public void setPageUrl(String url) {
        putExtra("tag_url", url);
    }

    public void setExtraPageUrl(String url) {
        putExtra("extra_url", url);
    }

    public void setBannerId(String id) {
        putExtra("banner_id", id);
    }

    public void setPageFromType(String fromType) {
        putExtra("from_type", fromType);
    }

    public void setSearchKey(String searchKey) {
        putExtra("from_search_hot", searchKey);
    }
}
