/*
 * Shows one web page in a WebView, with a presenter that can take over a URL, supplies the chrome
 * and web clients and builds request headers. onCreate binds the presenter and finds the views,
 * then reads the URL extra. An empty URL ends the activity; otherwise a timer advances the
 * progress bar while dealWithPageUrl either leaves the URL to the presenter or configures and
 * loads the WebView. Pages whose domain passes PageUrlLogic's whitelist get the app user agent,
 * the presenter's headers, a rewritten link and, after loading, a user-info string passed to the
 * page's set_userinfo function. Back navigation leaves full-screen video first, then walks WebView
 * history, then closes the activity.
 */
package com.evvabex.healthy.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.chatroom.ConsultingMessageActivity;
import com.evvabex.healthy.ui.forum.TopicListActivity;
import com.evvabex.healthy.ui.healthytools.HealthyArchivesActivity;
import com.evvabex.healthy.ui.healthytools.HealthyManagerActivity;
import com.evvabex.healthy.ui.healthytools.MyReportListActivity;
import com.evvabex.healthy.ui.healthytools.RecordHealthyListActivity;
import com.evvabex.healthy.ui.healthytools.UpReportActivity;
import com.evvabex.healthy.ui.hr.HRManagerActivity;
import com.evvabex.healthy.ui.journey.MakeAppointmentActivity;
import com.evvabex.healthy.ui.journey.MyMedicalPlanActivity;
import com.evvabex.healthy.ui.order.MyOrderListActivity;
import com.evvabex.healthy.ui.order.SubmitOrderActivity;
import com.evvabex.healthy.ui.shopping.CategoryProductListActivity;
import com.evvabex.healthy.ui.user.MyContactListActivity;
import com.evvabex.healthy.ui.user.UserInfoActivity;
import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.views.progressbar.NumberProgressBar;
import com.evvabex.healthy.views.progressbar.OnProgressBarListener;
import com.evvabex.libcore.ui.smart.presenters.RequiresPresenter;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 公共的webview容器
 */
@RequiresPresenter(PublicWebviewPrestener.class)
public class PublicWebviewActivity extends Main<PublicWebviewPrestener> implements View.OnClickListener, OnProgressBarListener {
    /**
     * Key of the intent extra holding the URL; if it is absent or empty, initPage finishes the
     * activity.
     */
    public static final String TAG_URL = "tag_url";//页面地址url

    public static final String FROM_TYPE = "from_type";

    /**
     * While true, onPageFinished keeps the current title instead of using the page's title;
     * setShowTitle sets it and every back navigation clears it.
     */
    private boolean hasShowTitle = false; //是否显示标题

    protected TextView webTopBarTitle;

    private WebView mWebView;

    private View closeBtn;

    /**
     * Holds the full-screen view from onShowCustomView; it is visible only while such a view is
     * shown.
     */
    private FrameLayout video_fullView;// 全屏时视频加载view

    /**
     * Non-null exactly while a full-screen view is shown; onShowCustomView refuses a second one
     * while it is set.
     */
    private View customView;

    /**
     * Kept so onHideCustomView can tell the WebView the full-screen view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Kept as a field because hideCustomView delegates to it; it stays null until initWebViews
     * runs.
     */
    private PublicWebviewPrestener.BrowserClient browserClient;

    /**
     * Advanced by the timer from initPage, set to 100 in onPageFinished, and hidden by
     * onProgressChange once it is full.
     */
    private NumberProgressBar progressBar;

    private Timer timer;

    /**
     * When set, the next onResume reloads the WebView's current URL with headers chosen by the
     * whitelist, then clears the flag.
     */
    private boolean isReload = false;

    /**
     * When set, the next onResume may push user info into the page and then reloads it, then
     * clears the flag.
     */
    private boolean isRefesh = false;

    private View goBack;

    private View rightBtn;

    /**
     * Public flag that gates the user-info push in the isRefesh branch of onResume.
     */
    public boolean isUpdateRequestHader = false; // 保存是否更新Userinfoheader的值

    // 记录页面打开时的url
    private String pageUrl = "http://healthapp.example/";

    /**
     * URL of the most recent page start; the refresh button and the user-info push do nothing
     * while it is empty.
     */
    private String current_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is handed to the presenter before the delegate is created and before any
        // presenter method below is used.
        getPresenter().takeView(this);
        getPresenter().createActivityDelegate();
        // initViews must run before initPage, because the timer and the WebView setup use
        // progressBar and mWebView.
        initViews();
        initPage();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super, so a new intent for a running instance does not change the page;
        // getIntent keeps returning the first intent.
        super.onNewIntent(intent);
    }

    private void initPage() {
        Intent intent = getIntent();
        if(intent!=null){
            // Overwrites the default pageUrl; a missing extra gives null, which the check below
            // treats as empty.
            pageUrl = intent.getStringExtra(TAG_URL);
            intent.getStringExtra(FROM_TYPE);
        }

        if (TextUtils.isEmpty(pageUrl)) {
            // Finishing here means no timer is created, so onDestroy finds timer null.
            finish();
        } else {
            timer = new Timer();
            // First tick after 500 ms, then one every 100 ms, each adding 2; after 2 s there have
            // been 16 ticks, so progress is 32.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer's thread, so the view update is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.incrementProgressBy(2);
                        }
                    });
                }
            }, 500, 100);

            dealWithPageUrl(true);
        }
    }

    /**
     * 处理页面url
     */
    private void dealWithPageUrl(boolean init) {
        // A true result means the presenter has taken this URL, and the WebView is neither
        // configured nor loaded here.
        if (!getPresenter().parseUrl(pageUrl, false)) {
            // Normally already set by initViews; the lookup covers the case where it is still
            // null.
            if (mWebView == null) {
                mWebView = findViewById(R.id.webview);
            }
            initWebViews();
        }
    }

    /**
     * Applies WebView settings, installs the download listener and the presenter's clients, then
     * loads pageUrl.
     */
    private void initWebViews() {
        mWebView.requestFocus();
        WebSettings webSettings = mWebView.getSettings();
        if (webSettings != null) {
            webSettings.setPluginState(WebSettings.PluginState.ON);

            // 启用JavaScript
            webSettings.setJavaScriptEnabled(true);

            // 启用DOM存储与地理定位
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // 启用文件访问与缓存
            webSettings.setAllowFileAccess(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSaveFormData(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 宽度自适应屏幕
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            // From KitKat, images load at once; on older versions they stay off until
            // onPageFinished turns them on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLoadsImagesAutomatically(true);
            } else {
                webSettings.setLoadsImagesAutomatically(false);
            }

            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        mWebView.setDownloadListener(new DownloadListener() {

            // Downloads are handed to whatever app can view the URL; if none exists the exception
            // is swallowed and nothing happens.
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有可以打开该下载的应用
                }
            }

        });
        mWebView.setVisibility(View.VISIBLE);

        browserClient = getPresenter().getBrowserClient();
        mWebView.setWebChromeClient(browserClient);
        mWebView.setWebViewClient(getPresenter().getDefaultWebViewClientClient());

        // The whitelist result decides mixed-content mode, user agent, link rewrite and request
        // headers; other URLs load with the default user agent and no extra headers.
        boolean isLegal = PageUrlLogic.getInstance().hasDomainWhiteList(pageUrl);
        if (isLegal)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // 在5.0以上使用setMixedContentMode设置混合模式
                if (webSettings != null)
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            setUserAgent();

            // The rewrite is applied after the whitelist check on the original URL, and the
            // rewritten URL is what gets loaded and kept in pageUrl.
            pageUrl = PageUrlLogic.getInstance().getRealLinkUrl(pageUrl);
        }

        mWebView.loadUrl(pageUrl, isLegal ? getPresenter().getHeaderMap() : null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Calls WebView's onResume by reflection; any failure is ignored.
        callHiddenWebViewMethod(mWebView, "onResume");

        // resumeTimers acts on all WebViews in the process and undoes the pauseTimers call in
        // onPause.
        mWebView.resumeTimers();

        // Landscape is requested only by onShowCustomView, so returning during full-screen video
        // keeps landscape; any other orientation is forced to portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 不是横屏时,切换为竖屏
        }
        if (isReload) {
            // 当前页面
            pageUrl = mWebView.getUrl();

            boolean isLegal = PageUrlLogic.getInstance().hasDomainWhiteList(pageUrl);
            mWebView.loadUrl(pageUrl, isLegal ? getPresenter().getHeaderMap() : null);

            isReload = false;
        } else if (isRefesh) {
            if (isUpdateRequestHader && !TextUtils.isEmpty(current_url)
                    && PageUrlLogic.getInstance().hasDomainWhiteList(current_url)) {
                // Backslashes are doubled first so the escapes added for quotes are not doubled
                // again; a value a'b becomes a\'b and fits in the single-quoted JS string.
                String temp = getPresenter().getuserinfo(current_url).toString()
                        .replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
                // The try/catch swallows the error raised when the page defines no set_userinfo,
                // so pages without it load normally.
                mWebView.loadUrl("javascript:var str = \'"+temp+"\'; try{if(typeof(eval(set_userinfo))=='function'){set_userinfo(str);}}catch(e){}");
            }
            // Reload runs after the injection, in this order, for every refresh, whitelisted or
            // not.
            mWebView.reload();
            isRefesh = false;
        }

        try {
            mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // The close button is shown only when there is history to go back through, since back then
        // goes back rather than closing.
        if (mWebView != null && mWebView.canGoBack()) {
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress timer; timer is null when initPage finished early.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: WebView's onPause by reflection, then a pause of all WebView timers.
        callHiddenWebViewMethod(mWebView, "onPause");
        mWebView.pauseTimers();
        try {
            mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it on mWebView; any
     * exception is ignored, so a missing method does nothing.
     */
    private void callHiddenWebViewMethod(WebView view, String name) {
        if (mWebView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.setAccessible(true);
                method.invoke(mWebView);
            } catch (Exception e) {
            }
        }
    }

    public boolean inCustomView() {
        return (customView != null);
    }

    /**
     * Delegates to browserClient, which must be set by initWebViews before this is called.
     */
    public void hideCustomView() {
        browserClient.onHideCustomView();
    }

    /**
     * Shared by the back key and the back button: leaves full-screen video first, otherwise steps
     * back in history or finishes.
     */
    private void goBack() {
        hasShowTitle = false;
        if (inCustomView()) {
            hideCustomView();
        } else {
            if (mWebView != null) {
                dropStack();
            }
        }
    }

    /**
     * Steps back one history entry; with no history left the activity finishes.
     */
    private void dropStack() {
        if (mWebView != null && mWebView.canGoBack()) {
            hasShowTitle = false;
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean fReturn;
        // The back key is always consumed here, so the system default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            fReturn = true;
        } else {
            fReturn = super.onKeyDown(keyCode, event);
        }

        return fReturn;
    }

    /**
     * Replaces the whole user-agent string with the one from HttpHeaderTool; called only for
     * whitelisted pages.
     */
    public void setUserAgent() {
        if (mWebView != null) {
            String userAgent = HttpHeaderTool.getUserAgent(true);
            mWebView.getSettings().setUserAgentString(userAgent);
        }
    }

    private final int OPEN_IMG_REQUEST_CODE = 30583;

    /**
     * Maps the URI's host to a native screen index through PageUrlLogic and opens that screen; an
     * index of 0 or less does nothing. Unless a case clears isfinish, this activity finishes
     * afterwards. Example: an index of 9 with ?productId=7 opens SubmitOrderActivity with
     * productId "7" and the web page stays open. Any exception is printed and nothing finishes.
     */
    public void gotoTargetPage(URI mUri, String url, boolean overrideLoad) {
        try {
            int targetPage = PageUrlLogic.getInstance().getTargetPageIndex(mUri.getHost());
            if (targetPage > 0) {
                boolean finishAll = true;
                boolean isfinish = true;
                Uri endUri = Uri.parse(url);

                // Indexes below 50 need a logged-in user; indexes from 50 up skip the login check.
                if (targetPage < 50) {
                    // Anonymous users go to login with the index as pageFlag; this activity still
                    // finishes afterwards.
                    if (UserLogic.isAnonymouse()) {
                        Intent intent = new Intent(this, UserLoginActivity.class);
                        intent.putExtra("pageFlag", targetPage);
                        startActivity(intent);
                    } else {
                        // Index 1 opens the appointment screen only when the URL has a non-empty
                        // id; with overrideLoad set the page stays open. Without an id nothing
                        // opens, yet the activity still finishes.
                        if (1 == targetPage) {
                            String promoterId = endUri.getQueryParameter("id");
                            if (!TextUtils.isEmpty(promoterId)) {
                                if (overrideLoad) {
                                    finishAll = false;
                                    isfinish = false;
                                }
                                Intent intent = new Intent(this, MakeAppointmentActivity.class);
                                startActivity(intent);
                            }
                        } else if (2 == targetPage) {
                            Intent intent = new Intent(this, HealthyArchivesActivity.class);
                            // getQueryParameter gives null for a missing parameter, so the extra
                            // is then null.
                            intent.putExtra("categoryName", endUri.getQueryParameter("title"));
                            intent.putExtra("appIconId", endUri.getQueryParameter("id"));
                            startActivity(intent);
                        } else if (3 == targetPage) {
                            Intent intent = new Intent(this, UpReportActivity.class);
                            startActivity(intent);
                        } else if (4 == targetPage) {
                            Intent intent = new Intent(this, HealthyManagerActivity.class);
                            startActivity(intent);
                        } else if (5 == targetPage) {
                            Intent intent = new Intent(this, HRManagerActivity.class);
                            intent.putExtra("categoryName", endUri.getQueryParameter("menuName"));
                            intent.putExtra("appIconId", endUri.getQueryParameter("appIconId"));
                            startActivity(intent);
                        }else if(6 == targetPage){
                            Intent intent  = new Intent(this,MyReportListActivity.class);
                            startActivity(intent);
                        }else if(7 == targetPage){
                            Intent intent  = new Intent(this,UserInfoActivity.class);
                            intent.putExtra("wherefrom", "mine");
                            startActivity(intent);
                        }else if(8 == targetPage){
                            Intent intent  = new Intent(this,MyContactListActivity.class);
                            startActivity(intent);
                        }else if(9 == targetPage){
                            // Indexes 9 to 12 keep this web page open under the new screen.
                            isfinish = false;
                            Intent intent  = new Intent(this,SubmitOrderActivity.class);
                            intent.putExtra("productId", endUri.getQueryParameter("productId"));
                            startActivity(intent);
                        }else if(10 == targetPage){
                            isfinish = false;
                            Intent intent  = new Intent(this,ConsultingMessageActivity.class);
                            intent.putExtra("productId", endUri.getQueryParameter("productId"));
                            startActivity(intent);
                        }else if(11 == targetPage){
                            isfinish = false;
                            Intent intent  = new Intent(this,MyOrderListActivity.class);
                            startActivity(intent);
                        }else if(12 == targetPage){
                            isfinish = false;
                            Intent intent  = new Intent(this,MyMedicalPlanActivity.class);
                            startActivity(intent);
                        }

                    }
                } else {
                    // Only 53, 54 and 55 open screens in this range; other values from 50 up open
                    // nothing but still finish the activity.
                    if (53 == targetPage) {
                        Intent intent = new Intent(this, CategoryProductListActivity.class);
                        intent.putExtra("categoryName", endUri.getQueryParameter("categoryName"));
                        intent.putExtra("categoryId", endUri.getQueryParameter("categoryId"));
                        startActivity(intent);
                    }else if(54 == targetPage){
                        Intent intent = new Intent(this, RecordHealthyListActivity.class);
                        startActivity(intent);
                    }else if(55 == targetPage){
                        Intent intent = new Intent(this, TopicListActivity.class);
                        intent.putExtra("categoryName", endUri.getQueryParameter("catName"));
                        intent.putExtra("categoryId", endUri.getQueryParameter("catId"));
                        startActivity(intent);
                    }
                }

                if (isfinish) {
                    finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            goBack();
        } else if (id == R.id.close_web_btn) {
            finish();
        } else if (id == R.id.right_top_btn) {
            // 重新加载
            if (mWebView != null && !TextUtils.isEmpty(current_url)) {
                mWebView.reload();
            }
        }
    }

    @Override
    public void onProgressChange(int current, int max) {
        // The bar hides itself once it reaches its maximum, either from the timer or from
        // onPageFinished.
        if (current == max) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // The back button is looked up inside the left top-bar container rather than in the whole
        // layout.
        goBack = findViewById(R.id.pubweb_topbar_left_btn)
                .findViewById(R.id.goBackBtn);

        rightBtn = findViewById(R.id.right_top_btn);

        webTopBarTitle = findViewById(R.id.webTopBarTitle);
        // The title is display-only; it takes no focus or clicks.
        webTopBarTitle.setFocusable(false);
        webTopBarTitle.setEnabled(false);
        webTopBarTitle.setClickable(false);

        mWebView = findViewById(R.id.webview);
        video_fullView = findViewById(R.id.video_fullView);
        closeBtn = findViewById(R.id.close_web_btn);

        goBack.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        progressBar = findViewById(R.id.numberbar1);
        progressBar.setOnProgressBarListener(this);
        // The refresh button stays hidden until the first page finishes loading.
        rightBtn.setVisibility(View.GONE);
    }

    public NumberProgressBar getNumberProgressBar() {
        return progressBar;
    }

    public void setWebPageTitle(String str) {
        //设置webView的标题
        webTopBarTitle.setText(str);
    }

    /**
     * Keeps the current title for later pages until the next back navigation clears the flag.
     */
    public void setShowTitle() {
        hasShowTitle = true;
    }

    public void onPageStarted(String url) {
        // Recorded here so refresh and the user-info push use the page now loading; the refresh
        // button hides during the load.
        current_url = url;
        rightBtn.setVisibility(View.GONE);
    }

    public void onPageFinished(WebView view, String url) {
        // 加载完页面后才加载图片
        if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        }

        // A page title is used only if no caller has locked the title and the page has one.
        if (!hasShowTitle && !TextUtils.isEmpty(view.getTitle())) {
            setWebPageTitle(view.getTitle());
        }

        // Same escaping and injection as in onResume, but run after every whitelisted page
        // finishes, without checking isUpdateRequestHader.
        if (!TextUtils.isEmpty(current_url)
                && PageUrlLogic.getInstance().hasDomainWhiteList(current_url)) {
            String temp = getPresenter().getuserinfo(current_url).toString()
                    .replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
            mWebView.loadUrl("javascript:var str = \'"+temp+"\'; try{if(typeof(eval(set_userinfo))=='function'){set_userinfo(str);}}catch(e){}");
        }

        if (mWebView.canGoBack())
        {
            closeBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            closeBtn.setVisibility(View.GONE);
        }

        // Fills the bar whatever the timer reached, which hides it through onProgressChange.
        progressBar.setProgress(100);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Moves a full-screen view (such as video) over the page and switches to landscape; if one is
     * already shown, the new one is rejected by reporting it hidden at once.
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mWebView.setVisibility(View.INVISIBLE);

        video_fullView.addView(view);
        customView = view;
        customViewCallback = callback;
        video_fullView.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 切换为横屏
    }

    /**
     * Undoes onShowCustomView: portrait, removes the view, clears customView so inCustomView is
     * false, then tells the callback and shows the WebView again.
     */
    public void onHideCustomView() {
        if (customView == null)
            return;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 切换回竖屏

        customView.setVisibility(View.GONE);
        video_fullView.removeView(customView);
        customView = null;
        video_fullView.setVisibility(View.GONE);
        customViewCallback.onCustomViewHidden();
        // Show the content view.
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * With isFirst false, the URL loads directly with no whitelist check, headers or user agent
     * change. With isFirst true it replaces pageUrl and reruns the parse and setup path, or
     * finishes if empty. It does nothing while mWebView is null.
     */
    public void updatePageByUrl(StringBuilder url_sb,boolean isFirst) {
        if (mWebView != null) {
            if (!isFirst) {
                mWebView.loadUrl(url_sb.toString());
            } else {
                pageUrl = url_sb.toString();
                if(TextUtils.isEmpty(pageUrl)){
                    finish();
                }else{
                    dealWithPageUrl(true);
                }
            }
        }
    }

}
