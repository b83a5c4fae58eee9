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

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Base of the shopping and order tests: the app started from its launcher screen, a user signed up on the
 * stand-in and logged in through the login screen, and helpers to reach list rows.
 */
public abstract class OrderTestBase extends AppTest {
    protected static final String MOBILE = "13700002222";

    @Before
    public void loggedOut() {
        // Settings keep a static cache across tests in this JVM: start every test logged out.
        UserLogoutLogic.userLogout();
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

    /** A new user, logged in through the login screen. */
    protected static void logIn() throws Exception {
        signUp(MOBILE, "pw1234");
        logIn(MOBILE, "pw1234");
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
