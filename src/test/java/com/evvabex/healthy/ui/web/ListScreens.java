package com.evvabex.healthy.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.libcore.views.pulltorecyclerview.MultiRecycleAdapter;
import com.evvabex.libcore.views.pulltorecyclerview.PullToRefreshRecycleView;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Looks at the pull-to-refresh lists of the health screens the way a user sees them. */
public final class ListScreens {
    private ListScreens() {
    }

    /** Lets layout passes run (they come with the display's frames). */
    public static void frames() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static PullToRefreshRecycleView refreshView(Activity a) {
        return (PullToRefreshRecycleView) a.findViewById(R.id.pullToRefreshRecycleView);
    }

    public static RecyclerView list(Activity a) {
        return refreshView(a).get();
    }

    /** The data rows of the screen's list. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(Activity a) {
        return ((MultiRecycleAdapter<T, ?>) list(a).getAdapter()).getData();
    }

    /** The row's view at a position, scrolled into sight. */
    public static View row(Activity a, int position) {
        RecyclerView list = list(a);
        list.scrollToPosition(position);
        frames();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        return holder.itemView;
    }

    public static void tapRow(Activity a, int position) {
        row(a, position).performClick();
        AppTest.idle();
    }

    public static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /** The text of the empty page or row on screen, or null. */
    public static String emptyText(Activity a) {
        frames();
        return shownText(refreshView(a));
    }

    private static String shownText(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == R.id.list_empty_text) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String text = shownText(((ViewGroup) v).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** A finger pulling the list down from its top, then the spinner's animation drawn to its end. */
    public static void pull(Activity a) {
        AppTest.pull(refreshView(a));
    }

    /** The intent the activity started last, still left for next(). */
    public static Intent peekStarted(Activity a) {
        return shadowOf(a).peekNextStartedActivity();
    }
}
