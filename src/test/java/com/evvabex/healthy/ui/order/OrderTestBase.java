package com.evvabex.healthy.ui.order;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.user.UserLogoutLogic;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.database.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/**
 * Base of the shopping and order tests: the app started from its launcher screen, a user signed up on the
 * stand-in with the session keys the login screen writes, and helpers to reach list rows.
 */
public abstract class OrderTestBase extends AppTest {
    protected static final String MOBILE = "13700002222";

    @Before
    public void loggedOut() {
        // Settings keep a static cache across tests in this JVM: start every test logged out.
        UserLogoutLogic.userLogout();
    }

    protected static JSONObject post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("D-Token", Settings.get("user_access_token"));
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Runs the main looper for a while (for replies that leave nothing to wait for). */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The order screen as the web route buyProductById opens it, once the product has loaded. */
    protected static SubmitOrderActivity orderScreen(String productId) {
        WebIntent intent = new WebIntent(RuntimeEnvironment.getApplication());
        intent.setPageUrl("evvabex://buyProductById/new?productId=" + productId);
        PublicWebviewActivity web = Robolectric.buildActivity(PublicWebviewActivity.class, intent).setup().get();
        final SubmitOrderActivity submit = next(web, SubmitOrderActivity.class);
        waitUntil(() -> text(submit, R.id.productTitleTxt).length() > 0);
        return submit;
    }

    /** Taps the buy button of the order screen and builds the checkout screen it opens. */
    protected static CheckStandActivity checkout(final SubmitOrderActivity submit) {
        click(submit, R.id.buyBtn);
        waitUntil(() -> Shadows.shadowOf(submit).peekNextStartedActivity() != null);
        return next(submit, CheckStandActivity.class);
    }

    /** Orders count units of a product as an e-card through the app's screens; gives the order number. */
    protected static String placeOrder(String productId, int count) {
        SubmitOrderActivity submit = orderScreen(productId);
        for (int i = 1; i < count; i++) {
            click(submit, R.id.addNumBtn);
        }
        return checkout(submit).getIntent().getStringExtra("orderNo");
    }

    /** Signs a user up on the stand-in and stores the session keys the login screen stores. */
    protected static void logIn() throws Exception {
        post("user/sendSmsCode", "mobile", MOBILE);
        JSONObject reply = post("user/register", "mobile", MOBILE, "password", "pw1234", "smsCode",
                server.lastSmsCode(MOBILE), "userType", "1");
        assertEquals(reply.toString(), 0, reply.optInt("errno"));
        JSONObject d = reply.getJSONObject("data");
        Settings.set("user_id", d.optString("uid"));
        Settings.set("user_access_token", d.optString("token"));
        Settings.set("user_mobile", d.optString("mobile"));
        Settings.set("user_type", d.optInt("userType"));
        Settings.set("user_nick", d.optString("nick"));
    }

    /** The launcher screen with the given bottom tab (0 home, 1 mall, 2 activities, 3 mine) shown. */
    protected static MainActivity startApp(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.homevp)).setCurrentItem(tab, false);
        idle();
        return main;
    }

    /** The row at position of a list once it shows at least count rows. */
    protected static View row(final RecyclerView list, final int position, final int count) {
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= count
                    && list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
