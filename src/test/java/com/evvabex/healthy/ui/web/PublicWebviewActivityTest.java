package com.evvabex.healthy.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvabex.healthy.R;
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
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.ui.user.UserLogic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublicWebviewActivityTest extends WebRouteTest {

    /**
     * The shadow records loadUrl calls, headers and the clients the activity installed, and the
     * assertions read these instead of a rendered page.
     */
    private static ShadowWebView web(PublicWebviewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /**
     * A page of an allowed domain: session in URL and headers (its links too), title, progress, user info,
     * back/close/reload, tel:; an empty link closes the page.
     */
    @Test
    public void webPage() throws Exception {
        signUpAndLogIn();
        String url = "http://m.brand.example/act/1.html?from=app";
        PublicWebviewActivity page = openLink(url);
        ShadowWebView webView = web(page);
        WebView view = (WebView) page.findViewById(R.id.webview);
        String loaded = webView.getLastLoadedUrl();
        // This link already has a query (?from=app), so the session parameters are joined with &;
        // the later link without a query gets ? instead.
        assertTrue(loaded, loaded.startsWith(url + "&uid=" + UserLogic.getUserUid() + "&token="));
        // userNick is expected last and equal to MOBILE, the number the user signed up with.
        assertTrue(loaded, loaded.contains("&platform=android&channel=official&")
                && loaded.endsWith("&userNick=" + MOBILE));
        Map<String, String> headers = webView.getLastAdditionalHttpHeaders();
        assertEquals("official", headers.get("D-Channel"));
        assertEquals(UserLogic.getToken(), headers.get("D-Token"));
        assertEquals(UserLogic.getUserUid(), headers.get("D-Uid"));
        assertEquals("no plain-HTTP parts in its secure pages", WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                view.getSettings().getMixedContentMode());

        WebViewClient client = webView.getWebViewClient();
        WebChromeClient chrome = webView.getWebChromeClient();
        // The progress bar is expected visible between onPageStarted and onPageFinished, and
        // onReceivedTitle copies the title into the top bar.
        client.onPageStarted(view, loaded, null);
        chrome.onReceivedTitle(view, "春季健步走");
        assertEquals("春季健步走", text(page, R.id.webTopBarTitle));
        View progress = page.findViewById(R.id.numberbar1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(view, loaded);
        assertEquals("hidden at its maximum", View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.right_top_btn).getVisibility());
        // After onPageFinished the last loaded URL is a javascript: URL passing the user info,
        // token included, to set_userinfo; it replaces the page URL in getLastLoadedUrl, which is
        // why that URL was saved in loaded.
        String script = webView.getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:var str = '{") && script.contains("set_userinfo(str)")
                && script.contains(UserLogic.getToken()));

        click(page, R.id.right_top_btn);
        assertEquals(1, webView.getReloadInvocations());

        // Returning true keeps the WebView from handling tel: itself; the activity starts an
        // ACTION_DIAL intent with the same URI instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4008001234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        String link = "http://m.brand.example/act/2.html";
        // The client reloads the link with uid and token added and D-Token sent again, so an
        // in-page link to an allowed domain keeps the session.
        assertTrue("the app loads the link itself", client.shouldOverrideUrlLoading(view, link));
        assertTrue(webView.getLastLoadedUrl().startsWith(link + "?uid=" + UserLogic.getUserUid() + "&token="));
        assertEquals(UserLogic.getToken(), webView.getLastAdditionalHttpHeaders().get("D-Token"));

        // The close button's visibility is checked again in onPageFinished, so the history flag
        // has to be set before that call.
        webView.setCanGoBack(true);
        client.onPageFinished(view, loaded);
        assertEquals(View.VISIBLE, page.findViewById(R.id.close_web_btn).getVisibility());
        // With history, back calls goBack once and the page stays open; only the close button
        // finishes it.
        click(page, R.id.goBackBtn);
        assertEquals("back goes through the page history", 1, webView.getGoBackInvocations());
        assertFalse(page.isFinishing());
        click(page, R.id.close_web_btn);
        assertTrue(page.isFinishing());

        // A host outside the allowed list is loaded exactly as given, and the headers are null
        // rather than an empty map.
        PublicWebviewActivity other = openLink("http://127.0.0.1:1/page.html");
        assertEquals("other sites get no session", "http://127.0.0.1:1/page.html", web(other).getLastLoadedUrl());
        assertNull(web(other).getLastAdditionalHttpHeaders());
        click(other, R.id.goBackBtn);
        assertTrue("back with no history closes", other.isFinishing());
        // An empty link makes the activity finish during setup.
        assertTrue("an empty link closes the page", openLink("").isFinishing());
    }

    /**
     * Stores page.isFinishing() in the started intent under a test-only extra, so assertRoute can
     * check the started screen and the page's state from one object.
     */
    private static Intent started(String link) {
        PublicWebviewActivity page = openLink(link);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertNotNull(link, intent);
        intent.putExtra("test.pageFinished", page.isFinishing());
        return intent;
    }

    /**
     * Extras come as name/value pairs compared through String.valueOf, so "appIconId","12" passes
     * whether the extra is an int 12 or the string "12"; an odd number of extras makes extras[i +
     * 1] throw ArrayIndexOutOfBoundsException.
     */
    private static void assertRoute(String link, Class<? extends Activity> screen, boolean pageFinishes, String... extras) {
        Intent intent = started(link);
        assertEquals(link, screen.getName(), intent.getComponent().getClassName());
        assertEquals(link, pageFinishes, intent.getBooleanExtra("test.pageFinished", false));
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(link + " " + extras[i], extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
        }
    }

    /** Every host of the route table opens its screen with the extras from the link. */
    @Test
    public void everyRouteOpensItsScreen() throws Exception {
        // Logged in, so none of these routes sends the user to the login screen.
        signUpAndLogIn();
        assertRoute("evvabex://makeappointment/new?id=1", MakeAppointmentActivity.class, true);
        // Query names are mapped to other extra names: id becomes appIconId and title becomes
        // categoryName, as do menuName, catId and catName on later hosts.
        assertRoute("evvabex://healthyArchives/new?id=12&title=健康档案", HealthyArchivesActivity.class, true,
                "appIconId", "12", "categoryName", "健康档案");
        assertRoute("evvabex://uploadNewReport/new", UpReportActivity.class, true);
        assertRoute("evvabex://healthyManager/new", HealthyManagerActivity.class, true);
        assertRoute("evvabex://hrManager/new?appIconId=19&menuName=HR管家", HRManagerActivity.class, true,
                "appIconId", "19", "categoryName", "HR管家");
        assertRoute("evvabex://myReportList/new", MyReportListActivity.class, true);
        assertRoute("evvabex://userDetailInfo/new", UserInfoActivity.class, true, "wherefrom", "mine");
        assertRoute("evvabex://userContactList/new", MyContactListActivity.class, true);
        // For these four hosts the page is expected to stay open under the new screen.
        assertRoute("evvabex://buyProductById/new?productId=5", SubmitOrderActivity.class, false, "productId", "5");
        assertRoute("evvabex://consultingMessage/new?productId=1", ConsultingMessageActivity.class, false, "productId", "1");
        assertRoute("evvabex://userOrderListPage/new", MyOrderListActivity.class, false);
        assertRoute("evvabex://userMedicalPlanListPage/new", MyMedicalPlanActivity.class, false);
        assertRoute("evvabex://categoryProductList/new?categoryId=2&categoryName=中老年体检", CategoryProductListActivity.class,
                true, "categoryId", "2", "categoryName", "中老年体检");
        assertRoute("evvabex://recordHealthyData/new", RecordHealthyListActivity.class, true);
        assertRoute("evvabex://topicCategoryList/new?catId=1&catName=健康知识", TopicListActivity.class, true,
                "categoryId", "1", "categoryName", "健康知识");

        // a link inside a loaded page: the appointment opens over the page, which stays
        PublicWebviewActivity page = openLink("http://m.brand.example/index.html");
        WebView view = (WebView) page.findViewById(R.id.webview);
        // The same route reached through shouldOverrideUrlLoading starts the screen but leaves the
        // page open, unlike opening the link directly.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "evvabex://makeappointment/new?id=1"));
        assertEquals(MakeAppointmentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.isFinishing());
    }

    /** Logged out, the hosts below 50 ask for a login first (HR login for hrManager); the others open directly. */
    @Test
    public void routesNeedingLoginOpenTheLoginScreen() {
        // No signUpAndLogIn here, so each protected host opens UserLoginActivity with its own
        // pageFlag (6, 10, 5) and the page finishes.
        assertRoute("evvabex://myReportList/new", UserLoginActivity.class, true, "pageFlag", "6");
        assertRoute("evvabex://consultingMessage/new?productId=1", UserLoginActivity.class, true, "pageFlag", "10");
        assertRoute("evvabex://hrManager/new?appIconId=19&menuName=HR管家", UserLoginActivity.class, true, "pageFlag", "5");
        assertRoute("evvabex://recordHealthyData/new", RecordHealthyListActivity.class, true);
        // No activity is started for an unknown host; the next test shows its page index is 0.
        PublicWebviewActivity unknown = openLink("evvabex://noSuchPage/new");
        assertNull("an unknown host opens nothing", shadowOf(unknown).getNextStartedActivity());
    }

    /** A host parsed from a link is found in the host list; an unknown page name has no index. */
    @Test
    public void hostListAndPageIndex() throws Exception {
        // The host is parsed by java.net.URL, so the list lookup gets a bare host name; the second
        // argument is passed as true.
        assertTrue(PageUrlLogic.getInstance().hasDomainWhiteList(new URL("http://brand.example/a").getHost(), true));
        assertEquals(0, PageUrlLogic.getInstance().getTargetPageIndex("noSuchPage"));
    }

    /** Closing a page ends the thread of its progress timer. */
    @Test
    public void closedPageEndsItsProgressTimer() throws Exception {
        // Snapshots the threads that exist before, so only a Timer- thread started by this page
        // counts; java.util.Timer names its threads Timer-N by default.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Callable<Boolean> timerRuns = () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t));
        WebIntent intent = new WebIntent(RuntimeEnvironment.getApplication());
        intent.setPageUrl("http://127.0.0.1:1/page.html");
        // setup runs create, start and resume, after which the timer thread is expected to be
        // running.
        ActivityController<PublicWebviewActivity> page = Robolectric.buildActivity(PublicWebviewActivity.class, intent).setup();
        assertTrue(timerRuns.call());
        page.pause().stop().destroy();
        // The thread ends some time after the timer is cancelled, so the check polls instead of
        // asserting at once.
        waitUntil(() -> !timerRuns.call());
    }

    /** A web form's file input: the chooser's result comes back to the page through SmartActivity's forwarding. */
    @Test
    public void fileInputGetsTheChosenFile() throws Exception {
        PublicWebviewActivity page = openLink("http://m.brand.example/upload.html");
        WebView view = (WebView) page.findViewById(R.id.webview);
        // One-element arrays hold the result and the call count, since the lambda can only capture
        // effectively final variables.
        final Uri[][] got = new Uri[1][];
        final int[] calls = new int[1];
        ValueCallback<Uri[]> callback = value -> {
            got[0] = value;
            calls[0]++;
        };
        // FileChooserParams is passed as null; true means the page will answer the callback later.
        assertTrue(web(page).getWebChromeClient().onShowFileChooser(view, callback, null));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A real file with three bytes is written to the cache dir, so its file: URI points to an
        // existing file.
        File photo = new File(page.getCacheDir(), "id-card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        // receiveResult goes through the activity's result handling, which calls the callback once
        // with an array holding the chosen URI.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, calls[0]);
        assertEquals(Uri.fromFile(photo), got[0][0]);

        // The same callback is used again, so the count reaches 2 and got[0] is overwritten by the
        // cancelled result.
        web(page).getWebChromeClient().onShowFileChooser(view, callback, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull("a cancelled chooser answers the page with nothing", got[0]);
    }
}
