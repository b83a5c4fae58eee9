package com.evvabex.libcore.views.pulltorecyclerview;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.ActiveBean;
import com.evvabex.healthy.ui.user.UserLogoutLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The list rules every list screen rests on, through the home screens: pages load when the end of
 * the list comes into view, once each; a later empty page ends in the no-more footer; an empty
 * first load shows the empty page, whose retry brings the rows.
 */
public class PullToRefreshRecycleViewTest extends AppTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void loggedOut() {
        UserLogoutLogic.userLogout();
    }

    @After
    public void close() {
        server.restart();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private PullToRefreshRecycleView listOfTab(int tab) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ViewPager pager = controller.get().findViewById(R.id.homevp);
        pager.setCurrentItem(tab, false);
        idle();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page.findViewById(R.id.pullToRefreshRecycleView);
    }

    private static int rows(PullToRefreshRecycleView list) {
        RecyclerView.Adapter adapter = list.get().getAdapter();
        return adapter == null ? -1 : ((MultiRecycleAdapter<?, ?>) adapter).getData().size();
    }

    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        View root = rv.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        idle();
    }

    @Test
    public void activitiesLoadPageByPageAtTheEnd_thenNoMoreFooter() throws Exception {
        final PullToRefreshRecycleView list = listOfTab(2);
        final RecyclerView rv = list.get();
        waitUntil(() -> rows(list) == 5);
        assertNull(find(rv, "没有更多了"));

        scrollToEnd(rv);
        waitUntil(() -> rows(list) == 6);
        scrollToEnd(rv);
        waitUntil(() -> {
            scrollToEnd(rv);
            return find(rv, "没有更多了") != null;
        });
        // Further scrolling asks for nothing more, and no page came twice.
        scrollToEnd(rv);
        Thread.sleep(300);
        idle();
        assertEquals(6, rows(list));
        Set<String> ids = new HashSet<>();
        for (Object row : ((MultiRecycleAdapter<?, ?>) rv.getAdapter()).getData()) {
            ids.add(((ActiveBean) row).id);
        }
        assertEquals(6, ids.size());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertNull(find(list, "没有内容"));
    }

    @Test
    public void failedFirstLoadShowsEmptyPage_retryShowsRows() {
        server.stop();
        final PullToRefreshRecycleView list = listOfTab(0);
        waitUntil(() -> find(list, "没有内容") != null);
        TextView emptyText = find(list, "没有内容");
        View emptyPage = (View) emptyText.getParent();
        assertEquals(View.VISIBLE, emptyPage.findViewById(R.id.empty_supplement_view).getVisibility());
        assertEquals(View.GONE, list.get().getVisibility());
        assertEquals(0, rows(list));

        server.restart();
        emptyPage.performClick();
        waitUntil(() -> rows(list) > 0 && list.get().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, emptyPage.getVisibility());
        assertNotNull(list.get().getAdapter());
    }
}
