package com.evvabex.libcore.utils.netapi;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.user.MyContactListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** How a call through the HTTP client ends when the network fails. */
public class NetApiTest extends AppTest {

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
