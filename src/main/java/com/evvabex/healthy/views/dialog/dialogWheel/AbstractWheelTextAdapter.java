/*
 * Supplies the rows of a WheelView as single-line centred TextViews that share one colour, size
 * and padding. Subclasses answer only getItemsCount and getItemText; getItem and getEmptyItem
 * reuse a passed TextView when there is one. The adapter keeps its own list of data-set observers,
 * which notifyDataChangedEvent calls when the items change.
 */
package com.evvabex.healthy.views.dialog.dialogWheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are centred TextViews showing getItemText(index). Subclasses give the
 * count and the text; notifyDataChangedEvent() tells the wheels that the data changed.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

  public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
  public static final int DEFAULT_TEXT_SIZE = 18;

  protected Context context;

  private int textColor = DEFAULT_TEXT_COLOR;
  private int textSize = DEFAULT_TEXT_SIZE;

  private List<DataSetObserver> observers;

  protected AbstractWheelTextAdapter(Context context) {
    this.context = context;
  }

  /**
   * Text of the item at index, which lies between 0 and getItemsCount() - 1.
   */
  protected abstract CharSequence getItemText(int index);

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  /**
   * Text size in sp.
   */
  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  @Override
  public View getItem(int index, View convertView, ViewGroup parent) {
    // Returning null for an index outside the items lets the WheelView fall back to an empty row.
    if (index < 0 || index >= getItemsCount()) {
      return null;
    }
    TextView view = getTextView(convertView);
    CharSequence text = getItemText(index);
    view.setText(text == null ? "" : text);
    return view;
  }

  @Override
  public View getEmptyItem(View convertView, ViewGroup parent) {
    TextView view = getTextView(convertView);
    view.setText("");
    return view;
  }

  private TextView getTextView(View convertView) {
    // Any convert view that is not a TextView is replaced by a new one, and a reused view gets
    // every style setting again, so no leftover styling stays on it.
    TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
    view.setTextColor(textColor);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    view.setGravity(Gravity.CENTER);
    view.setMaxLines(1);
    // 8 dp on every side: at a density of 2 this is 16 px.
    int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
    view.setPadding(padding, padding, padding, padding);
    return view;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    // The list is made on first use, so an adapter with no wheel attached keeps none.
    if (observers == null) {
      observers = new ArrayList<>();
    }
    observers.add(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observers != null) {
      observers.remove(observer);
    }
  }

  /**
   * Tells the registered wheels that the items changed.
   */
  public void notifyDataChangedEvent() {
    if (observers != null) {
      // Iterates over a copy, so an observer may unregister itself during its own callback without
      // breaking the loop.
      for (DataSetObserver observer : new ArrayList<>(observers)) {
        observer.onChanged();
      }
    }
  }
}
