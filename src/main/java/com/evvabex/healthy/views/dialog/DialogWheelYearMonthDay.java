/*
 * Shows three WheelViews for year, month and day, each fed from a list of strings, and opens on
 * today's date. A changing listener on the year and month wheels refills the day list for the
 * chosen month and notifies the day adapter, which lets the day wheel clamp its position into the
 * new length. The getSelector methods read the chosen values straight from the wheel positions.
 */
package com.evvabex.healthy.views.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.views.dialog.dialogWheel.ArrayListWheelAdapter;
import com.evvabex.healthy.views.dialog.dialogWheel.OnWheelChangedListener;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date picker with year, month and day wheels, starting on today. Years run from YEAR_SPAN years
 * back up to the next year; the day wheel follows the chosen month's length. Month and day come
 * back as two-digit strings ("03"). Callers attach the sure button and check the date themselves.
 */
public class DialogWheelYearMonthDay extends BaseDialog {

  private static final int YEAR_SPAN = 100;

  private WheelView yearWheel;
  private WheelView monthWheel;
  private WheelView dayWheel;
  private TextView mTvSure;
  private TextView mTvCancel;

  private int firstYear;
  private final List<String> years = new ArrayList<>();
  private final List<String> months = new ArrayList<>();
  private final List<String> days = new ArrayList<>();

  public DialogWheelYearMonthDay(Context context) {
    super(context);
    build();
  }

  private void build() {
    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_wheel_year_month_day, null);
    yearWheel = dialogView.findViewById(R.id.wheelView_year);
    monthWheel = dialogView.findViewById(R.id.wheelView_month);
    dayWheel = dialogView.findViewById(R.id.wheelView_day);
    mTvSure = dialogView.findViewById(R.id.tv_sure);
    mTvCancel = dialogView.findViewById(R.id.tv_cancle);

    Calendar today = Calendar.getInstance();
    int year = today.get(Calendar.YEAR);
    // With the current year Y the list holds Y - 100 up to Y + 1, which is 102 entries, and year Y
    // sits at index 100.
    firstYear = year - YEAR_SPAN;
    for (int y = firstYear; y <= year + 1; y++) {
      years.add(String.valueOf(y));
    }
    for (int m = 1; m <= 12; m++) {
      months.add(twoDigits(m));
    }
    setUpWheel(yearWheel, years);
    setUpWheel(monthWheel, months);
    // The day list is filled before its adapter is made, so the day wheel starts with the current
    // month's length.
    fillDays(year, today.get(Calendar.MONTH) + 1);
    setUpWheel(dayWheel, days);

    // Wheel positions are 0-based indices into the lists: the year's index is its distance from
    // firstYear, Calendar.MONTH is already 0-based and the day of the month needs 1 taken off.
    yearWheel.setCurrentItem(year - firstYear);
    monthWheel.setCurrentItem(today.get(Calendar.MONTH));
    dayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

    OnWheelChangedListener monthLength = new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads both wheels' positions instead of newValue, so one listener serves either wheel;
        // the listener runs on every item change during a scroll, not only when it settles.
        fillDays(getSelectorYear(), monthWheel.getCurrentItem() + 1);
        ((ArrayListWheelAdapter) dayWheel.getViewAdapter()).notifyDataChangedEvent();
      }
    };
    yearWheel.addChangingListener(monthLength);
    monthWheel.addChangingListener(monthLength);

    mTvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    setContentView(dialogView);
  }

  private void setUpWheel(WheelView wheel, List<String> items) {
    wheel.setViewAdapter(new ArrayListWheelAdapter<>(mContext, items));
    wheel.setWheelBackground(R.drawable.transparent_bg);
    wheel.setWheelForeground(R.drawable.wheel_val_holo);
    wheel.setShadowColor(0xffdadcdb, 0x88dadcdb, 0x00dadcdb);
  }

  /**
   * clear() drops the time fields first; Calendar.MONTH is 0-based, hence month - 1. For month 4
   * the count is 30, and a leap-year February gives 29.
   */
  private void fillDays(int year, int month) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month - 1, 1);
    int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    days.clear();
    for (int d = 1; d <= count; d++) {
      days.add(twoDigits(d));
    }
  }

  private static String twoDigits(int n) {
    // 3 becomes "03", while 12 stays "12".
    return n > 9 ? String.valueOf(n) : "0" + n;
  }

  public int getSelectorYear() {
    return firstYear + yearWheel.getCurrentItem();
  }

  public String getSelectorMonth() {
    return months.get(monthWheel.getCurrentItem());
  }

  public String getSelectorDay() {
    // The day wheel can still point past a list that just got shorter, so the index is capped:
    // index 30 (day 31) after a switch to a 30-day month reads index 29, "30".
    return days.get(Math.min(dayWheel.getCurrentItem(), days.size() - 1));
  }

  public View getSureView() {
    return mTvSure;
  }
}
