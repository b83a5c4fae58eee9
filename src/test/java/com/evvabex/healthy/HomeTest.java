package com.evvabex.healthy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvabex.healthy.ui.home.SyncMenuActivity;
import com.evvabex.healthy.ui.home.TabIndexPageFragment;
import com.evvabex.healthy.ui.home.TabMinePageFragment;
import com.evvabex.healthy.ui.home.TabRecreationPageFragment;
import com.evvabex.healthy.ui.home.TabShopMallPageFragment;
import com.evvabex.healthy.ui.journey.MyMedicalPlanActivity;
import com.evvabex.healthy.ui.order.MyOrderListActivity;
import com.evvabex.healthy.ui.shopping.ProductDetailActivity;
import com.evvabex.healthy.ui.user.SetEvvabexActivity;
import com.evvabex.healthy.ui.user.UserFavoriteActivity;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.ui.user.UserLogoutLogic;
import com.evvabex.healthy.ui.user.UserRegisterActivity;
import com.evvabex.healthy.ui.web.PublicWebviewActivity;
import com.evvabex.libcore.views.BottomNavigationViewEx;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Home jobs J1-J7 (issue 4), each from the launcher activity against the API stand-in. */
public class HomeTest extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void loggedOut() {
        UserLogoutLogic.userLogout();
    }

    @After
    public void closeMain() {
        // MainActivity listens on the process-wide EventBus until it is destroyed.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        idle();
        return c.get();
    }

    static Fragment page(MainActivity a, int i) {
        ViewPager vp = a.findViewById(R.id.homevp);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
    }

    static RecyclerView list(View root) {
        return ((PullToRefreshRecycleView) root.findViewById(R.id.pullToRefreshRecycleView)).get();
    }

    static List<?> rows(RecyclerView rv) {
        return ((MultiRecycleAdapter<?, ?>) rv.getAdapter()).getData();
    }

    static void tab(MainActivity a, int itemId) {
        a.findViewById(R.id.bnve).findViewById(itemId).performClick();
        idle();
    }

    /** The visible TextView showing exactly this text, or null. */
    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the row of a ListView/GridView that shows the text, as a finger would. */
    static void tapItem(View root, String text) {
        View row = find(root, text);
        assertNotNull("no item " + text, row);
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /** Scrolls a list to its end, which asks for the next page. */
    static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(rv);
        idle();
    }

    /** Runs the frames of a pager's scroll animation until it rests on its page. */
    static void settle(ViewPager vp) {
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            vp.computeScroll();
        }
    }

    static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    static void tapRow(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        layout(rv);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    static String webUrl(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(PublicWebviewActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("tag_url");
    }

    static Intent started(Activity from, Class<?> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Logs in with the stand-in's HR account through the home header's HR login button. */
    static void hrLogin(MainActivity a) {
        ((ViewPager) a.findViewById(R.id.homevp)).setCurrentItem(0, false);
        idle();
        click(a, R.id.hrLoginBtn);
        UserLoginActivity login = next(a, UserLoginActivity.class);
        ((EditText) login.findViewById(R.id.loginUserTxtNick)).setText("张经理");
        ((EditText) login.findViewById(R.id.loginUserTxtPassword)).setText("hr123456");
        click(login, R.id.loginUserBtn);
        waitUntil(login::isFinishing);
    }

    @Test
    public void j1_fourTabsSwitchByTapAndSwipe_permissionsAsked() {
        MainActivity a = start();
        BottomNavigationViewEx bnve = a.findViewById(R.id.bnve);
        ViewPager vp = a.findViewById(R.id.homevp);
        Menu menu = bnve.getMenu();
        assertEquals(4, menu.size());
        int[] ids = {R.id.i_main, R.id.i_shop, R.id.i_active, R.id.i_mine};
        String[] titles = {"首页", "商城", "活动", "我的"};
        Class<?>[] pages = {TabIndexPageFragment.class, TabShopMallPageFragment.class,
                TabRecreationPageFragment.class, TabMinePageFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(ids[i], menu.getItem(i).getItemId());
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            assertTrue(pages[i].isInstance(page(a, i)));
        }
        assertEquals(0, vp.getCurrentItem());
        assertEquals(0, bnve.getCurrentItem());

        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CALL_PHONE"), Arrays.asList(asked.requestedPermissions));

        tab(a, R.id.i_shop);
        assertEquals(1, vp.getCurrentItem());
        waitUntil(() -> !rows(list(page(a, 1).getView())).isEmpty());

        // A swipe to the left moves on to the activities tab and marks it below.
        vp.beginFakeDrag();
        vp.fakeDragBy(-vp.getWidth() * 0.6f);
        vp.endFakeDrag();
        settle(vp);
        assertEquals(2, vp.getCurrentItem());
        assertEquals(2, bnve.getCurrentItem());
        waitUntil(() -> !rows(list(page(a, 2).getView())).isEmpty());

        tab(a, R.id.i_mine);
        assertEquals(3, vp.getCurrentItem());
        assertNotNull(find(page(a, 3).getView(), "登录"));
    }
}
