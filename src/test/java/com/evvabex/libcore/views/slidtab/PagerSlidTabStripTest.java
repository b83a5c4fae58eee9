package com.evvabex.libcore.views.slidtab;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.order.MyOrderListActivity;
import com.evvabex.healthy.ui.user.UserLogoutLogic;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/**
 * The order screen's tabs (listener set after setViewPager): titles from the adapter, a tab tap
 * shows its page, and the page events reach the screen, which reloads the tab it is told is
 * shown and reloads a flagged tab when it is selected.
 */
public class PagerSlidTabStripTest extends AppTest {
    private ActivityController<MyOrderListActivity> controller;

    @Before
    public void loggedOut() {
        UserLogoutLogic.userLogout();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static JSONObject post(String path, String token, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("D-Token", token);
        }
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

    private static int rows(View page) {
        RecyclerView rv = ((PullToRefreshRecycleView) page.findViewById(R.id.pullToRefreshRecycleView)).get();
        return ((MultiRecycleAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    @Test
    public void tabsTitledByAdapter_tapSwitchesPage_pageEventsReachTheScreen() throws Exception {
        String mobile = "13700005555";
        post("user/sendSmsCode", null, "mobile", mobile);
        JSONObject d = post("user/register", null, "mobile", mobile, "password", "pw1234", "smsCode",
                server.lastSmsCode(mobile), "userType", "1").getJSONObject("data");
        String token = d.optString("token");
        Settings.set("user_id", d.optString("uid"));
        Settings.set("user_access_token", token);

        controller = Robolectric.buildActivity(MyOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderListActivity.class)).setup();
        idle();
        MyOrderListActivity activity = controller.get();
        PagerSlidTabStrip strip = activity.findViewById(R.id.pst_tabs);
        final ViewPager pager = activity.findViewById(R.id.viewPager);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("待付款", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("已付款", ((TextView) tabs.getChildAt(2)).getText().toString());

        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        final View all = adapter.getItem(0).getView();
        waitUntil(() -> all.findViewById(R.id.list_empty_text).isShown());

        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        final View unpaid = adapter.getItem(1).getView();
        waitUntil(() -> unpaid.findViewById(R.id.list_empty_text).isShown());

        // An order comes into being elsewhere; the screen is told (as after a deletion) and
        // reloads the tab the strip said is shown.
        JSONObject created = post("order/create", token, "products", "1,1", "orderType", "0");
        assertEquals(created.toString(), 0, created.optInt("errno"));
        EventBus.getDefault().post("deleteOrder");
        waitUntil(() -> rows(unpaid) == 1);
        assertEquals(0, rows(all));

        // Back on the first tab through the strip, the flagged tab reloads.
        tabs.getChildAt(0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        waitUntil(() -> rows(all) == 1);
    }
}
