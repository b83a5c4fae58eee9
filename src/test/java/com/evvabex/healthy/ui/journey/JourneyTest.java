package com.evvabex.healthy.ui.journey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelView;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the appointment tests: a user, the appointment form, the booking
 * calendar's rows, pickers and days, and reading lists. A tall screen keeps all calendar rows on it.
 */
@Config(qualifiers = "w360dp-h900dp")
public abstract class JourneyTest extends AppTest {

    /** A new user (password pw1234), logged in through the login screen. */
    static void loggedIn(String mobile) throws Exception {
        signUp(mobile, "pw1234");
        logIn(mobile, "pw1234");
    }

    /** Waits until {@code from} has started another activity, then starts it. */
    static <T extends Activity> T await(Activity from, Class<T> type) {
        waitUntil(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) {
                shadowOf(from).getNextStartedActivity(); // a system request (permissions), not a screen of the app
                return false;
            }
            return i != null;
        });
        return next(from, type);
    }

    /** The appointment form (as the home menu's link opens it), verified by card. */
    static MakeAppointmentActivity verifyCard(String cardNo, String password) {
        MakeAppointmentActivity make = Robolectric.buildActivity(MakeAppointmentActivity.class).setup().get();
        type(make, R.id.certificateTxt, cardNo);
        type(make, R.id.certificatePasswordTxt, password);
        click(make, R.id.okBtn);
        return make;
    }

    /** Card verified → booking calendar, loaded and shown (with the window focus it gets on screen). */
    static ScheduleCalendarActivity calendarOfCard(String cardNo, String password) {
        return shown(await(verifyCard(cardNo, password), ScheduleCalendarActivity.class));
    }

    static ScheduleCalendarActivity shown(ScheduleCalendarActivity cal) {
        waitUntil(() -> ((RecyclerView) cal.findViewById(R.id.list)).getAdapter() != null);
        cal.onWindowFocusChanged(true);
        idle();
        return cal;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps row {@code pos} of the booking form. */
    static void clickRow(ScheduleCalendarActivity cal, int pos) {
        RecyclerView rv = cal.findViewById(R.id.list);
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.itemRootView).performClick();
        idle();
    }

    /** The value shown on row {@code pos} of the booking form. */
    static String row(ScheduleCalendarActivity cal, int pos) {
        RecyclerView rv = cal.findViewById(R.id.list);
        rv.scrollToPosition(pos);
        idle();
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.eventResultTv)).getText().toString();
    }

    /** Turns the open wheel dialog to item {@code index} and confirms. */
    static void wheel(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelView_txt)).setCurrentItem(index);
        d.findViewById(R.id.tv_sure).performClick();
        idle();
    }

    /** Types into the open one-field dialog and confirms. */
    static void edit(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialogEditText)).setText(text);
        d.findViewById(R.id.tv_sure).performClick();
        idle();
    }

    /** Taps {@code date} on the calendar page shown. */
    static void tapDay(ScheduleCalendarActivity cal, CalendarDate date) {
        MonthPager pager = cal.findViewById(R.id.calendar_view);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Calendar page = (Calendar) pager.getChildAt(i);
            if (page.getPosition() != pager.getCurrentItem()) {
                continue;
            }
            for (int k = 0; k < page.getRows() * 7; k++) {
                if (page.getFirstCellDate().modifyDay(k).equals(date)) {
                    float x = (k % 7 + 0.5f) * (page.getWidth() / 7);
                    float y = (k / 7 + 0.5f) * pager.getCellHeight();
                    long t = SystemClock.uptimeMillis();
                    page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    idle();
                    return;
                }
            }
        }
        fail(date + " is not on the calendar page shown");
    }

    static String ymd(CalendarDate d) {
        return String.format("%04d-%02d-%02d", d.getYear(), d.getMonth(), d.getDay());
    }

    /** All texts shown under {@code view}, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The first shown view under {@code root} whose text is {@code text}. */
    static View withText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
                return root;
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View v = withText(((ViewGroup) root).getChildAt(i), text);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /** Waits until a view showing {@code text} is on {@code a}'s screen. */
    static View awaitText(Activity a, String text) {
        waitUntil(() -> withText(a.getWindow().getDecorView(), text) != null);
        return withText(a.getWindow().getDecorView(), text);
    }

    /** The page of tab {@code planType} ("0" not booked, "1" booked, "2" done) of my appointments. */
    static View tab(MyMedicalPlanActivity plans, String planType) {
        for (Fragment f : plans.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && planType.equals(f.getArguments().getString("planType"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + planType);
    }

    static void showTab(MyMedicalPlanActivity plans, int index) {
        ((ViewPager) plans.findViewById(R.id.viewPager)).setCurrentItem(index);
        idle();
    }

    static void assertShows(View view, String... parts) {
        String all = texts(view);
        for (String p : parts) {
            assertTrue("'" + p + "' not in:\n" + all, all.contains(p));
        }
    }

    /** Taps what a user would tap to hit {@code v}: its list item, or its nearest clickable view. */
    static void tap(View v) {
        View child = v;
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
            child = (View) p;
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                c.performClick();
                idle();
                return;
            }
        }
        fail("nothing to tap at " + v);
    }

    static Intent started(Activity a) {
        return shadowOf(a).peekNextStartedActivity();
    }
}
