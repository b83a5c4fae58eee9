/*
 * Presenter for a web-view screen that routes link clicks, relays page events to the view and
 * hands picked files back to the page. DefaultWebViewClientClient sends tel: links to the dialer,
 * passes app-scheme links to parseUrl, and reloads whitelisted links with extra request headers.
 * BrowserClient forwards title, fullscreen-video and file-picker events to the view and stores the
 * pending WebView upload callback in a field. The chosen file reaches that callback only through
 * the activity-result delegate registered by createActivityDelegate. For whitelisted hosts the
 * presenter also returns user and device data, as JSON from getuserinfo or as headers from
 * getHeaderMap, which caches its map.
 */
package com.evvabex.healthy.ui.web;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.libcore.ui.YTAppApplication;
import com.evvabex.libcore.ui.smart.MContextWrap;
import com.evvabex.libcore.ui.smart.presenters.RxPresenter;
import com.evvabex.libcore.ui.smart.view.ActivityLifeCycleDelegate;
import com.evvabex.libcore.ui.smart.view.ActivityLifeCycleDelegateProvider;
import com.evvabex.libcore.ui.smart.view.SmartActivity;
import com.evvabex.libcore.utils.MAppTool;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.MNetTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicWebviewPrestener extends RxPresenter<PublicWebviewActivity> {
    /**
     * Created on the first chooseFile call and reused, so the result delegate can ask the same
     * instance which files were chosen.
     */
    private MagicFileChooser mMagicFileChooser;
    /**
     * Pending callback from the single-Uri openFileChooser path; while it is set, new requests on
     * that path are ignored.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; a newer request answers the old one with null
     * before replacing it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private View xprogressvideo;
    NotificationManager notificationManager = null;
    /**
     * Filled on the first getHeaderMap call and returned unchanged after that.
     */
    private Map<String, String> headerMap;

    /**
     * Registers a lifecycle delegate whose onActivityResult answers whichever upload callbacks are
     * pending.
     */
    public void createActivityDelegate() {
        onCreateActivityDelegate(new ActivityLifeCycleDelegateProvider() {
            @Override public ActivityLifeCycleDelegate createActivityLifeCycleDelegate(SmartActivity activity) {
                return new ActivityLifeCycleDelegate(MContextWrap.of(activity)) {
                    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (mMagicFileChooser != null) {
                            // True means the result belonged to the chooser and files were picked;
                            // otherwise both callbacks are cancelled.
                            boolean isok = mMagicFileChooser.onActivityResult(requestCode, resultCode, data);
                            if (isok) {
                                File[] flist = mMagicFileChooser.getChosenFiles();
                                if (flist != null) {
                                    int len = flist.length;
                                    // Each file is delivered separately, and each array callback
                                    // call carries a one-element array.
                                    for (int i = 0; i < len; i++) {
                                        if (mUploadMessage != null) {
                                            mUploadMessage.onReceiveValue(Uri.fromFile(flist[i]));
                                        }
                                        if (mFilePathCallback != null) {
                                            mFilePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(flist[i])});
                                        }
                                    }
                                }
                            } else {
                                // Null is the WebView convention for no selection, so the page
                                // sees the pick as cancelled.
                                if (mUploadMessage != null) {
                                    mUploadMessage.onReceiveValue(null);
                                }
                                if (mFilePathCallback != null) {
                                    mFilePathCallback.onReceiveValue(null);
                                }
                            }
                            // Clearing both lets the next picker request through, since
                            // openFileChooser ignores requests while mUploadMessage is set.
                            mUploadMessage = null;
                            mFilePathCallback = null;
                        }
                        // The base delegate still runs, so other result handling is not skipped.
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                };
            }
        });
    }

    public class DefaultWebViewClientClient extends WebViewClient {
        int pageCount = 0;

        /**
         * Returns true when the app handled the link itself; for example "tel:123" opens the
         * dialer, and a link accepted by parseUrl opens an in-app page.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            String rurl = url;
            Log.e("tag_web", "url = " + url);
            if (url.startsWith("tel:")) {
                Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getActivity().startActivity(myIntent);
            } else if (parseUrl(url, true)) {
                Log.e("tag_web", "parseUrl = " + url);
            } else {
                // Whitelisted links are loaded again through loadUrl so the getHeaderMap headers
                // go with the request, after getRealLinkUrl maps the link.
                boolean islegal = PageUrlLogic.getInstance().hasDomainWhiteList(url);
                if (islegal) {
                    rurl = PageUrlLogic.getInstance().getRealLinkUrl(url);
                    view.loadUrl(rurl, getHeaderMap());
                } else {
                    // Any other link gets the base WebViewClient decision.
                    result = super.shouldOverrideUrlLoading(view, rurl);
                }
            }
            return (result);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Counts every page start, including redirects and reloads.
            pageCount++;
            if (getView() != null) {
                getView().onPageStarted(url);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (getView() != null) {
                getView().onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            PublicWebviewActivity v = getView();
            if (v != null) {
                // After a load error the bar is set to 100 so it stops showing progress.
                v.getNumberProgressBar().setProgress(100);
            }
        }
    }

    public class BrowserClient extends WebChromeClient {

        @Override public void onReceivedTitle(WebView view, String title) {
            if (getView() != null) {
                // The title bar is shown for every title, but only a non-empty title replaces the
                // text.
                getView().setShowTitle();
                if (!TextUtils.isEmpty(title)) {
                    getView().setWebPageTitle(title);
                }
            }
            super.onReceivedTitle(view, title);
        }

        @Override public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (getView() != null) {
                getView().onShowCustomView(view, callback);
            }
        }

        @Override public void onHideCustomView() {
            super.onHideCustomView();
            if (getView() != null) {
                getView().onHideCustomView();
            }
        }

        @TargetApi(21)
        @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The old callback is answered before it is replaced, so it is not left waiting.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            chooseFile();
            // True tells WebView the app will answer filePathCallback itself.
            return true;
        }

        /**
         * Single-Uri picker path; acceptType is ignored because chooseFile always asks for images.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                chooseFile();
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    //通知栏
    private NotificationManager getNotificationManager() {
        // Fetched lazily from the application context, so a view must be attached on the first
        // call.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getView().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    //取消通知
    private void mute(int msgfrom) {
        // Cancels the notification whose id is msgfrom; any failure is printed and swallowed.
        try {
            NotificationManager nm = getNotificationManager();
            nm.cancel(msgfrom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void muteNotify(int msgfrom, long pushid) {
    }

    @SuppressWarnings("all")
    public boolean parseUrl(final String url, boolean isFromWebViewClnt) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("evvabex")) {
                try {
                    URI mUri = new URI(url);
                    // opaque URIs have no path
                    if (mUri.getPath() != null && mUri.getPath().startsWith("/new")) {
                        getView().gotoTargetPage(mUri, url, isFromWebViewClnt);
                        return (true);
                    }
                } catch (URISyntaxException e) {
                    // A URL that fails to parse falls through and returns false.
                    e.printStackTrace();
                }
            }
        }
        return (false);
    }

    public DefaultWebViewClientClient getDefaultWebViewClientClient() {
        return new DefaultWebViewClientClient();
    }

    public BrowserClient getBrowserClient() {
        return new BrowserClient();
    }

    private void chooseFile() {
        // The chooser is bound to the view current at its first use.
        if (mMagicFileChooser == null) {
            mMagicFileChooser = new MagicFileChooser(getView());
        }
        mMagicFileChooser.showFileChooser("image/*");
    }

    // user info as JSON for whitelisted domains, "0" otherwise
    @SuppressWarnings("all")
    public String getuserinfo(String current_url) {
        // A malformed URL leaves url null, so the method returns "0".
        URL url = null;
        try {
            url = new URL(current_url);
        } catch (MalformedURLException e) {
        }

        if (url != null) {
            String domain = url.getHost();
            // Only the host is checked against the whitelist, so any path on that host gets the
            // data.
            if (!TextUtils.isEmpty(domain) && PageUrlLogic.getInstance().hasDomainWhiteList(domain, false)) {
                JSONObject jobj = new JSONObject();
                PackageInfo pinfo = null;
                try {
                    pinfo = getView().getPackageManager().getPackageInfo(getView().getPackageName(), 0);
                    Context context = getActivity();
                    jobj.put("uid", UserLogic.getUserUid());
                    jobj.put("deviceid", MDeviceTool.getDeviceIdIMEI(context));
                    jobj.put("token", UserLogic.getToken());
                    jobj.put("platform", "android");
                    if (pinfo != null) {
                        // The version code is URL-encoded, as in the D-Ver header.
                        jobj.put("ver", "" + URLEncoder.encode(Integer.toString(pinfo.versionCode), "UTF-8"));
                    }
                    jobj.put("channel", MAppTool.getAppMeta(YTAppApplication.getContext(), "UMENG_CHANNEL"));
                    String nick = UserLogic.getUserNick();
                    // A null or empty nick becomes an empty string; others are URL-encoded so the
                    // JSON value stays URL-safe.
                    jobj.put("userNick", "" + URLEncoder.encode(TextUtils.isEmpty(nick) ? "" : nick, "UTF-8") + "");
                    // Every caught exception falls through to the "0" result, as a non-whitelisted
                    // host does.
                    return (jobj.toString());
                } catch (PackageManager.NameNotFoundException e) {
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return ("0");
    }

    public Map<String, String> getHeaderMap() {
        if (headerMap == null) {
            try {
                // The map is assigned before the fields are added, so if an exception stops the
                // build, the partly filled map is cached and returned from then on.
                headerMap = new HashMap<>();
                PackageInfo pinfo = getView().getPackageManager().getPackageInfo(getView().getPackageName(), 0);
                if (pinfo != null) {
                    headerMap.put("D-Ver", "" + URLEncoder.encode(Integer.toString(pinfo.versionCode), "UTF-8"));
                }
                headerMap.put("D-Platform", "android");
                headerMap.put("D-Uid", UserLogic.getUserUid());
                headerMap.put("D-Token", UserLogic.getToken());
                headerMap.put("D-Device", MDeviceTool.getDeviceIdIMEI(getActivity()));
                headerMap.put("D-Channel", MAppTool.getAppMeta(YTAppApplication.getContext(), "UMENG_CHANNEL"));
                String nick = UserLogic.getUserNick();
                headerMap.put("D-UserNick", "" + URLEncoder.encode(TextUtils.isEmpty(nick) ? "" : nick, "UTF-8") + "");
                // The network type is stored as its string form.
                headerMap.put("D-Reach", "" + MNetTool.getCurrentNetworkType());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return headerMap;
    }
}
