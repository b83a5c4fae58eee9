package com.evvabex.healthy.ui.web;

import android.app.Activity;

import com.evvabex.healthy.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the health, chat and web tests: a user signed up on the stand-in and logged in through the app's
 * login screen, and evvabex:// links opened the way the app opens every link (WebIntent → PublicWebviewActivity).
 */
public abstract class WebRouteTest extends AppTest {
    protected static final String MOBILE = "13800001111";
    protected static final String PASSWORD = "pass1234";

    /** A new user, logged in. */
    protected static void signUpAndLogIn() throws Exception {
        signUp(MOBILE, PASSWORD);
        logIn(MOBILE, PASSWORD);
    }

    /** Opens a link the way the app does: a WebIntent to the web page screen. */
    protected static PublicWebviewActivity openLink(String url) {
        WebIntent intent = new WebIntent(RuntimeEnvironment.getApplication());
        intent.setPageUrl(url);
        return Robolectric.buildActivity(PublicWebviewActivity.class, intent).setup().get();
    }

    /** Opens an evvabex:// route and builds the native screen it starts. */
    protected static <T extends Activity> T route(String url, Class<T> screen) {
        return next(openLink(url), screen);
    }
}
