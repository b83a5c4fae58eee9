package com.evvabex.libcore.utils.netapi;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.user.MyContactListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;

import rx.Observable;

import static org.junit.Assert.assertTrue;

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

    /** A network error given to newErrorAction reaches the subscriber's onError (not a completion first). */
    @Test
    public void errorActionPassesTheErrorOn() {
        Throwable[] got = new Throwable[1];
        Observable.create((Observable.OnSubscribe<Object>) s -> RetrofitUtils.newErrorAction(s).call(new ConnectException()))
                .subscribe(o -> { }, e -> got[0] = e);
        assertTrue(String.valueOf(got[0]), got[0] instanceof ConnectException);
    }
}
