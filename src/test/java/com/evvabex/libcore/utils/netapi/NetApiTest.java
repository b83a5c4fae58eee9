package com.evvabex.libcore.utils.netapi;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.user.MyContactListActivity;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.libcore.database.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** How a call through the HTTP client ends when the session or the network fails. */
public class NetApiTest extends AppTest {

    @Before
    public void staleLogin() {
        Settings.delAll("%user_%");
        Settings.set("user_id", "1001");
        Settings.set("user_access_token", "no-such-token");
        Settings.set("user_nick", "13800138000");
    }

    @Test
    public void staleTokenOpensTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MyContactListActivity.class).setup();
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && "com.evvabex.healthy.userlogin".equals(i.getAction())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        ResolveInfo target = app.getPackageManager().resolveActivity(started[0], 0);
        assertEquals(UserLoginActivity.class.getName(), target.activityInfo.name);
        assertFalse(lastToast() == null || lastToast().isEmpty());
    }

    @Test
    public void serverDownEndsInTheNetworkErrorToast() {
        String expected = RuntimeEnvironment.getApplication().getString(R.string.lib_core_ui_net_error_5);
        server.stop();
        try {
            Robolectric.buildActivity(MyContactListActivity.class).setup();
            waitUntil(() -> expected.equals(lastToast()));
        } finally {
            server.restart();
        }
    }
}
