package com.evvabex.healthy.views.banner;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ScrollBannerViewTest extends AppTest {

    /** J2: a tap on the home banner's third page opens the third banner's link. */
    @Test
    public void tappedPageOpensItsOwnBannerLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        final ScrollBannerView banner = activity.findViewById(R.id.index_banner);
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2, false);
        idle();

        tap(banner);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(server.url() + "page/topic/1", intent.getStringExtra("tag_url"));
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
