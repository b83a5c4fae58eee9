/*
 * Stand-in for com.rd.PageIndicatorView (com.romandanylyk:pageindicatorview 0.2.0), which is not
 * served: a row (or column) of dots, one per page of the ViewPager given to setViewPager, the
 * current page's dot highlighted. It follows page changes and adapter changes; with auto
 * visibility it hides itself when there are fewer than two pages. Animation types are accepted
 * but the dots simply switch.
 */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

  private static final int SELECTED_COLOR = 0xFF3498DB;
  private static final int UNSELECTED_COLOR = 0xFFD8D8D8;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float radius;
  private final float padding;

  private ViewPager viewPager;
  private PagerAdapter adapter;
  private int count;
  private int selection;
  private Orientation orientation = Orientation.HORIZONTAL;
  private boolean autoVisibility = true;

  private final DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      updateCount();
    }
  };

  public PageIndicatorView(Context context) {
    this(context, null);
  }

  public PageIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    radius = 3 * density;
    padding = 6 * density;
  }

  public void setViewPager(ViewPager pager) {
    if (viewPager != null) {
      viewPager.removeOnPageChangeListener(this);
    }
    if (adapter != null) {
      adapter.unregisterDataSetObserver(observer);
    }
    viewPager = pager;
    adapter = pager == null ? null : pager.getAdapter();
    if (pager != null) {
      pager.addOnPageChangeListener(this);
      selection = pager.getCurrentItem();
    }
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
    updateCount();
  }

  private void updateCount() {
    count = adapter == null ? 0 : adapter.getCount();
    if (selection >= count) {
      selection = Math.max(0, count - 1);
    }
    if (autoVisibility) {
      setVisibility(count > 1 ? VISIBLE : INVISIBLE);
    }
    requestLayout();
    invalidate();
  }

  public void setAnimationType(AnimationType type) {
  }

  public void setOrientation(Orientation orientation) {
    this.orientation = orientation == null ? Orientation.HORIZONTAL : orientation;
    requestLayout();
  }

  public void setRtlMode(RtlMode mode) {
  }

  public void setInteractiveAnimation(boolean interactive) {
  }

  public void setAutoVisibility(boolean auto) {
    autoVisibility = auto;
    if (!auto) {
      setVisibility(VISIBLE);
    } else {
      updateCount();
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    selection = position;
    invalidate();
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int length = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * padding);
    int thickness = (int) Math.ceil(2 * radius);
    boolean horizontal = orientation == Orientation.HORIZONTAL;
    int w = (horizontal ? length : thickness) + getPaddingLeft() + getPaddingRight();
    int h = (horizontal ? thickness : length) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    boolean horizontal = orientation == Orientation.HORIZONTAL;
    float length = count * 2 * radius + Math.max(0, count - 1) * padding;
    float start = ((horizontal ? getWidth() : getHeight()) - length) / 2 + radius;
    float across = (horizontal ? getHeight() : getWidth()) / 2f;
    for (int i = 0; i < count; i++) {
      paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
      float along = start + i * (2 * radius + padding);
      if (horizontal) {
        canvas.drawCircle(along, across, radius, paint);
      } else {
        canvas.drawCircle(across, along, radius, paint);
      }
    }
  }
}
