package com.evvabex.healthy.views.dialog;

import android.app.Dialog;
import android.content.Intent;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.healthytools.RecordHealthyDataActivity;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DialogWheelTest extends AppTest {

    /** J37: the record date wheel refuses a future date and takes a past one, shown as y-MM-dd. */
    @Test
    public void recordDateWheelRefusesFutureDate() {
        RecordHealthyDataActivity activity = Robolectric.buildActivity(RecordHealthyDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordHealthyDataActivity.class)).setup().get();
        String today = text(activity, R.id.recordTimeTv);
        click(activity, R.id.recordTimeRl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WheelView year = dialog.findViewById(R.id.wheelView_year);
        WheelView month = dialog.findViewById(R.id.wheelView_month);
        WheelView day = dialog.findViewById(R.id.wheelView_day);

        // A future date: the wheels only offer years up to this one, so take the year's last day
        // (on 31 December nothing later can be picked).
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.DAY_OF_YEAR) < now.getActualMaximum(Calendar.DAY_OF_YEAR)) {
            month.setCurrentItem(11);
            day.setCurrentItem(30);
            dialog.findViewById(R.id.tv_sure).performClick();
            idle();
            assertEquals("不可以选择未来时间哦~", lastToast());
            assertTrue(dialog.isShowing());
            assertEquals(today, text(activity, R.id.recordTimeTv));
        }

        // Last year's February: the day wheel shortens to the month, the date is taken.
        int lastYear = now.get(Calendar.YEAR) - 1;
        year.setCurrentItem(year.getCurrentItem() - 1);
        day.setCurrentItem(30);
        month.setCurrentItem(1);
        day.setCurrentItem(30);
        Calendar feb = Calendar.getInstance();
        feb.clear();
        feb.set(lastYear, Calendar.FEBRUARY, 1);
        dialog.findViewById(R.id.tv_sure).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(lastYear + "-02-" + feb.getActualMaximum(Calendar.DAY_OF_MONTH),
                text(activity, R.id.recordTimeTv));
    }
}
