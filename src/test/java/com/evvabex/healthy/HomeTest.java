/*
 * Drives MainActivity and its four pages (home, mall, activities, mine) in Robolectric against the
 * server the base class started, and checks what each tap leads to. Each test calls start(), which
 * records the controller so closeMain can destroy it afterwards; the main field always points at
 * the newest one, and away, back and hrLogin act on it. Data arrives on network threads, so checks
 * on loaded rows go through waitUntil, while checks on clicks read the next started Intent at once
 * through webUrl or started, each of which takes one Intent off the activity's queue. Tests that
 * stop the server restart it in a finally block, so the next test finds it running.
 */
package com.evvabex.healthy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvabex.healthy.domain.home.ActiveBean;
import com.evvabex.healthy.domain.home.ProductModel;
import com.evvabex.healthy.ui.chatroom.ConsultingMessageActivity;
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
import com.evvabex.healthy.ui.user.UserInfoActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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

/** The home screens, each from the launcher activity against the API stand-in. */
public class HomeTest extends AppTest {
    /**
     * Every controller that start() built; closeMain destroys each one, so a test that destroys a
     * controller itself removes it here first to keep it from being torn down twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void loggedOut() {
        UserLogoutLogic.userLogout();
    }

    @After
    public void closeMain() {
        // MainActivity listens on the process-wide EventBus until it is destroyed.
        for (ActivityController<?> c : started) {
            // Pause, stop, destroy is the order the system would use for a resumed activity;
            // destroy alone would skip the callbacks in between.
            c.pause().stop().destroy();
        }
    }

    /**
     * Controller of the latest start(); once a test calls start() again, away, back and hrLogin
     * act on the new activity, not the old one.
     */
    private ActivityController<MainActivity> main;

    /**
     * setup() runs create, start and resume, so the pages are attached and their first requests
     * are sent before this returns.
     */
    MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        // Runs work posted during setup first, so activity starts posted to the main looper are
        // queued before the drain loop empties the queue; afterwards getNextStartedActivity only
        // sees what a tap in the test started.
        idle();
        // The permission request shows the system's dialog activity first.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            idle();
        }
        return main.get();
    }

    /** MainActivity goes to the background while another screen is in front, and comes back. */
    void away() {
        // Pause and stop without destroy, as when another screen covers MainActivity; tests call
        // this before next() builds that other screen.
        main.pause().stop();
    }

    void back() {
        // Restart then resume is the path back to the front; the idle lets work posted during
        // resume run, which is how a login done on another screen reaches the home tab.
        main.restart().resume();
        idle();
    }

    /**
     * Positions 0 to 3 are the home, mall, activities and mine pages, in the order the first test
     * asserts; the tests read getView() of the result.
     */
    static Fragment page(MainActivity a, int i) {
        ViewPager vp = a.findViewById(R.id.homevp);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
    }

    static RecyclerView list(View root) {
        // The pull-to-refresh wrapper holds the RecyclerView that actually shows the rows; get()
        // returns it.
        return ((PullToRefreshRecycleView) root.findViewById(R.id.pullToRefreshRecycleView)).get();
    }

    static List<?> rows(RecyclerView rv) {
        // Returns the adapter's model list, so its size counts loaded items whether or not their
        // rows are laid out; a list whose adapter isn't a MultiRecycleAdapter fails with a
        // ClassCastException.
        return ((MultiRecycleAdapter<?, ?>) rv.getAdapter()).getData();
    }

    static void tab(MainActivity a, int itemId) {
        // Clicks the menu item's own view inside the bottom bar, so the bar's listener and the
        // pager switch run as for a finger, not through a call on the pager.
        a.findViewById(R.id.bnve).findViewById(itemId).performClick();
        idle();
    }

    /** A tap on a shown text reaches the nearest view that handles clicks. */
    static void press(View v) {
        // Climbs until a view has a click listener; if none is found, the cast or the call fails
        // when the top is passed, so the test errors instead of looping.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Taps the row of a ListView/GridView that shows the text, as a finger would. */
    static void tapItem(View root, String text) {
        // find only matches visible TextViews, so in the icon pager only items on shown pages can
        // be tapped.
        View row = find(root, text);
        assertNotNull("no item " + text, row);
        // Climbs to the direct child of the AbsListView, because getPositionForView expects one of
        // the list's own rows.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int pos = list.getPositionForView(row);
        // performItemClick calls the list's OnItemClickListener with the row, its position and its
        // id, just as a touch on the row would.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /** Scrolls a list to its end, which asks for the next page. */
    static void scrollToEnd(RecyclerView rv) {
        // The last adapter position is scrolled to; the layout that follows binds the last rows,
        // which is where the list asks for its next page, and the idle runs what that posts.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(rv);
        idle();
    }

    /** Runs the frames of a pager's scroll animation until it rests on its page. */
    static void settle(ViewPager vp) {
        // Each round moves the looper clock 16 ms and lets computeScroll advance the scroller, so
        // 60 rounds cover about 960 ms of animation, enough for the pager to rest and report its
        // page.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            vp.computeScroll();
        }
    }

    /**
     * Measures the whole window EXACTLY at its present size and lays it out in place, so layout
     * that scrolling or new data asked for is done at once and new positions get view holders.
     */
    static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        layout(rv);
        // findViewHolderForAdapterPosition returns null when the position wasn't laid out, so a
        // bad position ends in a NullPointerException rather than a quiet miss.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void tapRow(RecyclerView rv, int pos) {
        row(rv, pos).performClick();
        idle();
    }

    /**
     * Takes the next started Intent, requires it to open PublicWebviewActivity and returns its
     * tag_url extra; since the Intent is consumed, two taps need two calls in the same order.
     */
    static String webUrl(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(PublicWebviewActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("tag_url");
    }

    /**
     * Same check for any screen; the Intent is returned so the caller can read its extras.
     */
    static Intent started(Activity from, Class<?> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Logs in with the stand-in's HR account through the home header's HR login button. */
    void hrLogin(MainActivity a) {
        ((ViewPager) a.findViewById(R.id.homevp)).setCurrentItem(0, false);
        // The HR login button sits in the home page header, so the pager is first moved to page 0
        // without animation and the idle lets the page settle before the click.
        idle();
        click(a, R.id.hrLoginBtn);
        // MainActivity goes to the background before the login screen is built from its Intent, as
        // when the system shows that screen on top.
        away();
        UserLoginActivity login = next(a, UserLoginActivity.class);
        ((EditText) login.findViewById(R.id.loginUserTxtNick)).setText("张经理");
        ((EditText) login.findViewById(R.id.loginUserTxtPassword)).setText("hr123456");
        click(login, R.id.loginUserBtn);
        // The login reply comes on a network thread; the login screen finishes once it is handled,
        // and only then is MainActivity brought back.
        waitUntil(login::isFinishing);
        back();
    }

    /** A finger tap in the middle of the view. */
    static void tap(View v) {
        // A down and an up at the same point 50 ms apart, dispatched to the view itself, so the
        // child under the centre (for a banner, the page showing) handles the touch rather than
        // the view's own click listener.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Depth-first search returning the first ViewPager under v, or null; used for the banners,
     * whose pager is found by its place under the banner view instead of an id.
     */
    static ViewPager pagerIn(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = pagerIn(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void fourTabsSwitchByTapAndSwipe_permissionsAsked() {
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

        // The request code and the five permissions are compared in order, so reordering the app's
        // request list fails this test too.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CALL_PHONE"), Arrays.asList(asked.requestedPermissions));

        tab(a, R.id.i_shop);
        assertEquals(1, vp.getCurrentItem());
        // The mall page loads its rows on a network thread after the switch, so the check waits
        // for the first rows.
        waitUntil(() -> !rows(list(page(a, 1).getView())).isEmpty());

        // A swipe to the left moves on to the activities tab and marks it below.
        vp.beginFakeDrag();
        // The drag moves the content left by 60% of the pager's width; settle then runs the scroll
        // to rest.
        vp.fakeDragBy(-vp.getWidth() * 0.6f);
        vp.endFakeDrag();
        settle(vp);
        assertEquals(2, vp.getCurrentItem());
        // The bottom bar is checked separately from the pager, since a swipe reaches it only
        // through the pager's page change.
        assertEquals(2, bnve.getCurrentItem());
        waitUntil(() -> !rows(list(page(a, 2).getView())).isEmpty());

        tab(a, R.id.i_mine);
        assertEquals(3, vp.getCurrentItem());
        waitUntil(() -> find(page(a, 3).getView(), "登录") != null);
    }

    @Test
    public void homeTab_bannersMenuArticlesAndHeader() {
        MainActivity a = start();
        View home = page(a, 0).getView();
        // The city text shows the locating state, as no location has come in at this point.
        assertEquals("定位中", text(a, R.id.localcityTxt));
        RecyclerView articles = list(home);
        waitUntil(() -> rows(articles).size() == 5);

        // Three banners turn by themselves every 6 s; a tap opens the link of the one showing.
        ViewPager banner = pagerIn(home.findViewById(R.id.index_banner));
        assertEquals(3, banner.getAdapter().getCount());
        // Moves the looper clock 6.1 s, past one 6 s turn, so the banner starts its scroll to item
        // 1; settle then finishes the scroll.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        settle(banner);
        assertEquals(1, banner.getCurrentItem());
        // The tap is dispatched to the banner view and lands on the page showing, so the URL
        // checked is the link of banner 1.
        tap(home.findViewById(R.id.index_banner));
        assertEquals("evvabex://topicCategoryList/new?catId=1&catName=健康知识", webUrl(a));

        // Eight icons: a page of six and a page of two, with the page indicator.
        ViewPager menu = home.findViewById(R.id.indexMenuViewPager);
        assertEquals(2, menu.getAdapter().getCount());
        // The icon area's height is 220 dp in pixels: at density 2.0 that is 440 px, rounded as
        // the app rounds it.
        assertEquals(Math.round(220 * a.getResources().getDisplayMetrics().density),
                home.findViewById(R.id.mIndexMenuView).getLayoutParams().height);
        assertEquals(View.VISIBLE, home.findViewById(R.id.pageIndicatorView).getVisibility());
        tapItem(menu, "在线预约");
        assertEquals("evvabex://makeappointment/new?id=1", webUrl(a));
        tapItem(menu, "健康档案");
        // Unlike the other icons, this one opens the sub-menu screen with its category name and
        // icon id instead of a web page.
        Intent sub = started(a, SyncMenuActivity.class);
        assertEquals("健康档案", sub.getStringExtra("categoryName"));
        assertEquals("12", sub.getStringExtra("appIconId"));

        // Articles come newest first, five a page; the end of the list asks for the ones after the last.
        scrollToEnd(articles);
        waitUntil(() -> rows(articles).size() == 7);
        scrollToEnd(articles);
        assertEquals(7, rows(articles).size());
        assertEquals("睡眠与免疫力", ((com.evvabex.healthy.domain.home.IndexArticleBean) rows(articles).get(2)).title);
        assertEquals("体检前需要注意什么", ((com.evvabex.healthy.domain.home.IndexArticleBean) rows(articles).get(6)).title);
        // Row 1 is article 6, since row 0 is the newest (article 7); its page URL is built from
        // the server's address.
        tapRow(articles, 1);
        assertEquals(server.url() + "page/topic/6", webUrl(a));

        // Header of an anonymous user: the booking and HR login card.
        assertEquals(View.VISIBLE, a.findViewById(R.id.topCardView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.headIconView).getVisibility());
        click(a, R.id.onlineBtn);
        assertEquals("evvabex://makeappointment/new?id=1", webUrl(a));
        click(a, R.id.hrLoginBtn);
        // The HR login button opens the login screen with pageFlag 5; the default 0 in getIntExtra
        // makes a missing extra fail the check.
        assertEquals(5, started(a, UserLoginActivity.class).getIntExtra("pageFlag", 0));
    }

    @Test
    public void mallTab_bannersCategoriesProductsPagingAndRefresh() {
        MainActivity a = start();
        tab(a, R.id.i_shop);
        View mall = page(a, 1).getView();
        RecyclerView products = list(mall);
        waitUntil(() -> rows(products).size() == 5);
        assertEquals(2, pagerIn(mall.findViewById(R.id.my_banner)).getAdapter().getCount());

        RecyclerView categories = mall.findViewById(R.id.categoryRecyclerView);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(3, categories.getAdapter().getItemCount());
        // Lays out the category strip so the banner dots and the arc have real positions for the
        // check below.
        layout(categories);
        // The banner's two page dots show above the crest of the arc at its foot (halfway down the arc's view).
        ViewGroup dots = (ViewGroup) ((ViewGroup) mall.findViewById(R.id.my_banner)).getChildAt(1);
        View arc = mall.findViewById(R.id.channelTopCircle);
        assertEquals(2, dots.getChildCount());
        // With the arc's view at top 300 and height 40, the dots' bottom must be 320 or above.
        assertTrue(dots.getBottom() <= arc.getTop() + arc.getHeight() / 2);
        // The found text is a TextView inside the category row; press climbs to the row's
        // clickable view.
        press(find(categories, "中老年体检"));
        assertEquals("evvabex://categoryProductList/new?categoryId=2&categoryName=中老年体检", webUrl(a));

        // Newest first: product 7 has a link, product 6 has none and opens its detail screen.
        tapRow(products, 0);
        assertEquals("evvabex://buyProductById/new?productId=7", webUrl(a));
        tapRow(products, 1);
        assertEquals("6", started(a, ProductDetailActivity.class).getStringExtra("productId"));
        ProductModel six = (ProductModel) rows(products).get(1);
        // The row's price text is compared with the model's list price and must carry the
        // strike-through paint flag.
        TextView listPrice = row(products, 1).findViewById(R.id.productPriceTxt);
        assertEquals(six.productPrice, listPrice.getText().toString());
        assertTrue((listPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        scrollToEnd(products);
        waitUntil(() -> rows(products).size() == 7);

        // A pull from the top reloads the first page in place of the list and stops spinning.
        SwipeRefreshLayout swipe = mall.findViewById(R.id.mSwipeRefreshLayout);
        // SwipeRefreshLayout only starts a refresh while its child can't scroll up, so the list is
        // moved to the top and laid out before the pull.
        products.scrollToPosition(0);
        layout(products);
        pull(swipe);
        // Five rows after the pull means the first page replaced the seven rows rather than being
        // added to them.
        waitUntil(() -> rows(products).size() == 5 && !swipe.isRefreshing());
    }

    @Test
    public void activitiesTab_pagingJoinAndRefresh() {
        MainActivity a = start();
        // Logging in first makes the join below a request of the logged-in user, which the later
        // reload reflects in the row's join state.
        hrLogin(a);
        tab(a, R.id.i_active);
        View acts = page(a, 2).getView();
        RecyclerView rv = list(acts);
        waitUntil(() -> rows(rv).size() == 5);
        // Newest first: 6 秋季登山赛 (ended), 5, 4 瑜伽体验课 (open), 3, 2.
        assertEquals("已结束", ((TextView) row(rv, 0).findViewById(R.id.activeStatusTxt)).getText().toString());
        View yoga = row(rv, 2);
        assertEquals("瑜伽体验课", ((TextView) yoga.findViewById(R.id.activeTitleTxt)).getText().toString());
        assertEquals(View.VISIBLE, yoga.findViewById(R.id.joinActiveTxt).getVisibility());

        // The join button is clicked directly, not through the row, so the row's own click target
        // plays no part.
        yoga.findViewById(R.id.joinActiveTxt).performClick();
        waitUntil(() -> "报名成功".equals(lastToast()));
        // The row is fetched again after the reply, since the list may bind the changed item to
        // another view holder.
        View joined = row(rv, 2);
        assertEquals(View.GONE, joined.findViewById(R.id.joinActiveTxt).getVisibility());
        assertEquals("已报名", ((TextView) joined.findViewById(R.id.activeStatusTxt)).getText().toString());

        scrollToEnd(rv);
        waitUntil(() -> rows(rv).size() == 6);
        // The next, empty page ends the list in the no-more footer.
        waitUntil(() -> {
            scrollToEnd(rv);
            return find(rv, "没有更多了") != null;
        });
        assertEquals(6, rows(rv).size());

        // A pull reloads the first page from the server, which now counts the user in.
        rv.scrollToPosition(0);
        layout(rv);
        pull(acts.findViewById(R.id.pullToRefreshRecycleView));
        waitUntil(() -> rows(rv).size() == 5);
        ActiveBean yogaBean = (ActiveBean) rows(rv).get(2);
        // joined is checked as a number and userCount as text, matching the fields of ActiveBean.
        assertEquals(1, yogaBean.joined);
        assertEquals("10", yogaBean.userCount);
    }

    @Test
    public void mineTab_byLoginState() {
        MainActivity a = start();
        tab(a, R.id.i_mine);
        View mine = page(a, 3).getView();
        waitUntil(() -> find(mine, "我的体检报告") != null);
        // Anonymous state: the login card is shown and the user details are hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.unLoginView).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.userDescView).getVisibility());
        tapItem(mine, "我的资料");
        assertEquals("evvabex://userContactList/new", webUrl(a));
        tapItem(mine, "健康档案");
        Intent sub = started(a, SyncMenuActivity.class);
        assertEquals("12", sub.getStringExtra("appIconId"));
        click(a, R.id.loginBtn);
        started(a, UserLoginActivity.class);
        click(a, R.id.regBtn);
        started(a, UserRegisterActivity.class);
        click(a, R.id.user_settings_txt);
        started(a, SetEvvabexActivity.class);
        // While anonymous the orders button leads to login instead of the order list.
        click(a, R.id.myorderBtn);
        started(a, UserLoginActivity.class);

        hrLogin(a);
        // hrLogin left the pager on page 0, so the mine tab is chosen again; the same mine view is
        // then checked, so it changes in place after login.
        tab(a, R.id.i_mine);
        assertEquals(View.GONE, mine.findViewById(R.id.unLoginView).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.userDescView).getVisibility());
        assertEquals("张经理", text(a, R.id.nickTxt));
        click(a, R.id.myorderBtn);
        started(a, MyOrderListActivity.class);
        click(a, R.id.myappointmentBtn);
        started(a, MyMedicalPlanActivity.class);
        click(a, R.id.mycollectBtn);
        started(a, UserFavoriteActivity.class);
        click(a, R.id.user_alarms_txt);
        started(a, ConsultingMessageActivity.class);
    }

    @Test
    public void subMenuScreen_listsMenuOfItsIcon() {
        MainActivity a = start();
        View home = page(a, 0).getView();
        waitUntil(() -> find(home, "健康档案") != null);
        tapItem(home.findViewById(R.id.indexMenuViewPager), "健康档案");
        SyncMenuActivity sub = next(a, SyncMenuActivity.class);
        assertEquals("健康档案", text(sub, R.id.titleTxt));
        // The list is searched from the window's decor view because this screen isn't a page of
        // MainActivity.
        RecyclerView rv = list(sub.getWindow().getDecorView());
        waitUntil(() -> rows(rv).size() == 4);
        tapRow(rv, 1);
        assertEquals("evvabex://myReportList/new", webUrl(sub));
        // The back button finishes the sub-menu screen instead of starting another one.
        click(sub, R.id.goBackBtn);
        assertTrue(sub.isFinishing());
    }

    @Test
    public void backTwiceLeaves_loginRefreshesHome_logoutCloses() {
        MainActivity a = start();
        View home = page(a, 0).getView();
        waitUntil(() -> find(home, "健康档案") != null);

        // A login elsewhere reaches the home tab when the user comes back: avatar, and the HR icon.
        hrLogin(a);
        // The HR entry comes into the home menu only after a logged-in user returns, so the check
        // waits for it.
        waitUntil(() -> find(home, "HR管家") != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.headIconView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.topCardView).getVisibility());
        click(a, R.id.headIconView);
        assertEquals("mine", started(a, UserInfoActivity.class).getStringExtra("wherefrom"));

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press sends both down and up and only shows the toast; the second sends
        // only the down event, so leaving must happen on the down event.
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(a.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status, so the JVM running
        // the tests stays alive; checkPermission allows everything else, including putting the old
        // manager back in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            a.dispatchKeyEvent(down);
            fail("the second back press did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }

        // Logout in the settings screen brings MainActivity back with the exit flag; it closes.
        tab(a, R.id.i_mine);
        click(a, R.id.user_settings_txt);
        // MainActivity goes to the background before the settings screen is built, as it would
        // while that screen is in front.
        away();
        SetEvvabexActivity settings = next(a, SetEvvabexActivity.class);
        press(find(settings.getWindow().getDecorView(), "退出登录"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent exit = started(settings, MainActivity.class);
        // newIntent hands the Intent to the existing MainActivity, as the system does for an
        // activity already running, and the exit flag in it makes it finish.
        main.newIntent(exit);
        assertTrue(a.isFinishing());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi") // the start command's phone-sized screen
    public void homeWithoutServer_builtInMenuByLoginState_emptyViewRetries() {
        // Stopped before start() so every first load fails; the finally block restarts it for the
        // next tests even when an assertion fails.
        server.stop();
        try {
            MainActivity a = start();
            View home = page(a, 0).getView();
            waitUntil(() -> find(home, "没有内容") != null);
            // The retry shows whole within the page, not under the bottom bar.
            layout(home);
            Rect shown = new Rect();
            TextView retry = find(home, "点击重试");
            // The visible rect's height equals the view's height only when no part of the retry
            // text is clipped, here by the bottom bar.
            assertTrue(retry.getGlobalVisibleRect(shown) && shown.height() == retry.getHeight());
            ViewPager menu = home.findViewById(R.id.indexMenuViewPager);
            // Without a server the home menu is built in, fits on one page and lacks the booking
            // item for an anonymous user.
            assertEquals(1, menu.getAdapter().getCount());
            assertNotNull(find(menu, "体检管家"));
            assertNotNull(find(menu, "健康管理"));
            assertNotNull(find(menu, "健康档案"));
            assertNull(find(menu, "在线预约"));
            tapItem(menu, "健康管理");
            assertEquals("evvabex://healthyManager/new", webUrl(a));
            tapItem(menu, "体检管家");
            assertEquals("体检管家", started(a, SyncMenuActivity.class).getStringExtra("categoryName"));

            // The empty view retries: with the server back the articles (both pages on this screen) and its menu come.
            server.restart();
            press(find(home, "没有内容"));
            waitUntil(() -> rows(list(home)).size() == 7 && find(menu, "健康资讯") != null);
            server.stop();

            // A logged-in HR manager gets booking and the HR entry in front.
            away();
            // The first activity is destroyed and dropped from started so closeMain doesn't
            // destroy it a second time.
            main.destroy();
            started.remove(main);
            // Writes the stored nick and user type 2 before start(), so the new activity starts as
            // a logged-in HR manager though no request can reach the server.
            com.evvabex.libcore.database.Settings.set("user_nick", "张经理");
            com.evvabex.libcore.database.Settings.set("user_type", 2);
            MainActivity b = start();
            View home2 = page(b, 0).getView();
            waitUntil(() -> find(home2, "没有内容") != null);
            ViewPager menu2 = home2.findViewById(R.id.indexMenuViewPager);
            assertNotNull(find(menu2, "在线预约"));
            tapItem(menu2, "HR管家");
            assertEquals("evvabex://hrManager/new", webUrl(b));
        } finally {
            server.restart();
        }
    }

    @Test
    public void failedLoads_endTheirLoadingState() {
        server.stop();
        try {
            MainActivity a = start();
            // Mall: the category strip hides when nothing ever loaded.
            tab(a, R.id.i_shop);
            View mall = page(a, 1).getView();
            // Without a reply the category strip hides instead of staying empty.
            waitUntil(() -> mall.findViewById(R.id.categoryRecyclerView).getVisibility() == View.GONE);
            // Activities: the empty view instead of loading for ever; a tap retries.
            tab(a, R.id.i_active);
            View acts = page(a, 2).getView();
            waitUntil(() -> find(acts, "没有内容") != null);
            // Mine: the local rows.
            tab(a, R.id.i_mine);
            View mine = page(a, 3).getView();
            waitUntil(() -> find(mine, "我的信息") != null);
            assertNotNull(find(mine, "我的活动"));
            assertNotNull(find(mine, "我的资料"));
            tapItem(mine, "我的信息");
            // This row needs a login, so while anonymous it opens the login screen.
            started(a, UserLoginActivity.class);

            server.restart();
            // The activities page's empty view, shown since its failed load, retries once tapped.
            press(find(acts, "没有内容"));
            waitUntil(() -> rows(list(acts)).size() == 5);
            tab(a, R.id.i_shop);
            SwipeRefreshLayout swipe = mall.findViewById(R.id.mSwipeRefreshLayout);
            pull(swipe);
            waitUntil(() -> rows(list(mall)).size() == 5 && !swipe.isRefreshing());
            assertEquals(View.VISIBLE, mall.findViewById(R.id.categoryRecyclerView).getVisibility());
            // Both the strip and the arc return after a successful refresh.
            assertEquals(View.VISIBLE, mall.findViewById(R.id.channelTopCircle).getVisibility());

            // A refresh that fails keeps the list and stops spinning.
            server.stop();
            pull(swipe);
            waitUntil(() -> !swipe.isRefreshing());
            // The five rows loaded earlier stay after the failed refresh.
            assertEquals(5, rows(list(mall)).size());
        } finally {
            server.restart();
        }
    }

    @Test
    public void itemsWithoutLink_openTheirOtherTarget() {
        MainActivity a = start();
        View home = page(a, 0).getView();
        RecyclerView articles = list(home);
        waitUntil(() -> rows(articles).size() == 5);
        // Article 7 has no link: neither its row nor its image opens an empty page.
        tapRow(articles, 0);
        row(articles, 0).findViewById(R.id.rootImage).performClick();
        idle();
        // One check covers both taps: neither the row nor its image started anything, so the queue
        // is empty.
        assertNull(shadowOf(a).getNextStartedActivity());

        // A product image without link opens the product like its row does.
        tab(a, R.id.i_shop);
        RecyclerView products = list(page(a, 1).getView());
        waitUntil(() -> rows(products).size() == 5);
        row(products, 1).findViewById(R.id.rootImage).performClick();
        idle();
        assertEquals("6", started(a, ProductDetailActivity.class).getStringExtra("productId"));
        // The product whose row has a link opens the same link from its image; the Intent is read
        // at once, since the click starts it directly.
        row(products, 0).findViewById(R.id.rootImage).performClick();
        assertEquals("evvabex://buyProductById/new?productId=7", webUrl(a));

        // A sub-menu row without link opens its own sub-menu.
        Intent more = new Intent(a, SyncMenuActivity.class).putExtra("categoryName", "更多服务").putExtra("appIconId", "18");
        // The screen is built directly with the extras a menu tap would pass, here the
        // more-services category with icon 18.
        SyncMenuActivity sub = Robolectric.buildActivity(SyncMenuActivity.class, more).setup().get();
        RecyclerView rv = list(sub.getWindow().getDecorView());
        waitUntil(() -> rows(rv).size() == 4);
        // Row 3 has no link, so it opens the sub-menu screen for its own category, icon 12.
        tapRow(rv, 3);
        Intent archives = started(sub, SyncMenuActivity.class);
        assertEquals("健康档案", archives.getStringExtra("categoryName"));
        assertEquals("12", archives.getStringExtra("appIconId"));
    }

    @Test
    public void relaunchAfterRegisteringOnMineTab_startsCleanly() {
        MainActivity a = start();
        tab(a, R.id.i_mine);
        click(a, R.id.regBtn);
        away();
        UserRegisterActivity reg = next(a, UserRegisterActivity.class);
        ((EditText) reg.findViewById(R.id.regUserTxtNick)).setText("13900139000");
        click(reg, R.id.btn_gain_smscode);
        // The SMS code is sent through a network request, so the test waits until the server has
        // recorded one for this number.
        waitUntil(() -> server.lastSmsCode("13900139000") != null);
        ((EditText) reg.findViewById(R.id.regUserPassCode)).setText(server.lastSmsCode("13900139000"));
        ((EditText) reg.findViewById(R.id.regUserTxtNewPass)).setText("abc123");
        click(reg, R.id.registerUserBtn);
        waitUntil(reg::isFinishing);
        back();
        // After registering, MainActivity comes back still on the mine page, index 3.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.homevp)).getCurrentItem());
        // Logout closes MainActivity; the app is opened again in the same process.
        UserLogoutLogic.userLogout();
        // Delivers the exit Intent the settings screen would send after a logout, which makes
        // MainActivity finish.
        main.newIntent(new Intent(a, MainActivity.class).putExtra(MainActivity.TAG_EXIT, true));
        assertTrue(a.isFinishing());
        main.pause().stop().destroy();
        started.remove(main);

        // A new MainActivity in the same process, after the old one was destroyed; it has to load
        // the home list and show the anonymous card again.
        MainActivity b = start();
        View home = page(b, 0).getView();
        waitUntil(() -> rows(list(home)).size() == 5);
        assertEquals(View.VISIBLE, b.findViewById(R.id.topCardView).getVisibility());
    }
}
