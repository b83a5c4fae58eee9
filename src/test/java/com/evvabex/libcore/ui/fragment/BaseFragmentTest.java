/*
 * Builds MainActivity after clearing the settings that match a key pattern, then moves its home
 * ViewPager between tabs. It checks that the neighbouring shop tab's views exist before it is
 * shown but its adapter is attached only once it is selected, and that tab 0's text is still there
 * after the pager moved away and back.
 */
package com.evvabex.libcore.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.libcore.database.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The home tabs set themselves up when first shown, and stay set up when the pager moves away. */
public class BaseFragmentTest extends AppTest {

    @Test
    public void tabsSetUpWhenShownAndStaySetUp() {
        Settings.delAll("%user_%");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.homevp);
        assertEquals("定位中", text(main, R.id.localcityTxt));
        // the shop tab is built next door but not set up until shown
        RecyclerView categories = main.findViewById(R.id.categoryRecyclerView);
        assertNotNull(categories);
        // The neighbouring page's views are already built by the ViewPager, but its list has no
        // adapter until the tab is selected.
        assertNull(categories.getAdapter());
        pager.setCurrentItem(1, false);
        idle();
        assertNotNull(categories.getAdapter());

        // Jumping between tabs 3 and 0 moves tab 0 out of the range of pages the pager keeps
        // around, and the last assertion checks its set-up text afterwards.
        pager.setCurrentItem(3, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        pager.setCurrentItem(3, false);
        idle();
        View login = main.findViewById(R.id.loginBtn);
        assertNotNull(login);
        // waitUntil polls because loginBtn may become shown only after further work on the main
        // thread.
        waitUntil(login::isShown);
        pager.setCurrentItem(0, false);
        idle();
        assertEquals("定位中", text(main, R.id.localcityTxt));
    }
}
