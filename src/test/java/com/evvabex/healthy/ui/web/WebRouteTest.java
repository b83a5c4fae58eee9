package com.evvabex.healthy.ui.web;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.ui.user.UserLogic;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

/**
 * Base of the health, chat and web tests: a user signed up on the stand-in and logged in through the app's
 * login screen, and evvabex:// links opened the way the app opens every link (WebIntent → PublicWebviewActivity).
 */
public abstract class WebRouteTest extends AppTest {
    protected static final String MOBILE = "13800001111";
    protected static final String PASSWORD = "pass1234";

    /** A form POST straight to the stand-in, with the logged-in user's token (what another device would do). */
    protected static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (!TextUtils.isEmpty(UserLogic.getToken())) {
            c.setRequestProperty("D-Token", UserLogic.getToken());
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Signs a user up on the stand-in (the SMS step of the register screen, done directly). */
    protected static void signUp(String mobile) throws Exception {
        post("user/sendSmsCode", "mobile", mobile);
        JSONObject reply = post("user/register", "mobile", mobile, "password", PASSWORD,
                "smsCode", server.lastSmsCode(mobile), "userType", "1");
        assertEquals(reply.toString(), 0, reply.optInt("errno"));
    }

    /** Logs in through the app's login screen. */
    protected static void logIn(String mobileOrName, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserTxtNick)).setText(mobileOrName);
        ((EditText) login.findViewById(R.id.loginUserTxtPassword)).setText(password);
        click(login, R.id.loginUserBtn);
        waitUntil(() -> !UserLogic.isAnonymouse());
    }

    /** A new user, logged in. */
    protected static void signUpAndLogIn() throws Exception {
        signUp(MOBILE);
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
