/*
 * A vertical picker that draws rows from a WheelViewAdapter with the current item in the middle.
 * Drags call doScroll directly, while flings, taps and animated moves start the Scroller and post
 * scrollStep on the main thread, which passes pixel deltas to doScroll frame by frame. doScroll
 * keeps currentItem and scrollingOffset in step, makes a row current as soon as it comes nearest
 * the centre and tells listeners each time; when motion ends, justify scrolls the leftover offset
 * away. Every measure and draw rebuilds the rows around currentItem in an unattached LinearLayout
 * and paints it shifted by the offset.
 */
package com.evvabex.healthy.views.dialog.dialogWheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It draws VISIBLE_ITEMS rows taken from its WheelViewAdapter with the
 * current item in the middle, scrolls by drag and fling, settles on the item nearest the centre,
 * scrolls to a tapped item and reports item changes to its listeners.
 * setCurrentItem clamps the index into the adapter's range.
 */
public class WheelView extends View {

  /**
   * Five rows fill the wheel's height, with the current one in the middle.
   */
  private static final int VISIBLE_ITEMS = 5;
  private static final int SCROLLING_DURATION = 400;
  /**
   * Scroll steps are posted 16 ms apart, roughly 60 per second.
   */
  private static final int FRAME_DELAY = 16;

  private int currentItem = 0;
  /**
   * Zero until a measure finds a row height; getItemHeight then falls back to a fifth of the view
   * height.
   */
  private int itemHeight = 0;

  private WheelViewAdapter viewAdapter;
  private final LinearLayout itemsLayout;
  private final List<View> itemViews = new ArrayList<>();
  /**
   * Adapter index of the top row built in itemsLayout, three above the current item.
   */
  private int firstItem;

  private Drawable wheelBackground;
  private Drawable centerDrawable;
  /**
   * Used until setShadowColor replaces it: dark at the edges, fading to clear.
   */
  private int[] shadowColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
  private GradientDrawable topShadow;
  private GradientDrawable bottomShadow;

  /** Offset in pixels of the current item from the centre, kept within half an item. */
  private int scrollingOffset;
  private final Scroller scroller;
  private final GestureDetector gestureDetector;
  /**
   * Scroller position at the previous step, so each step passes only the change since then.
   */
  private int lastScrollY;
  /**
   * Bound to the main looper, so every scroll step runs on the UI thread that draws the view.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

  /**
   * Both notifications lead to the same clamp and relayout.
   */
  private final DataSetObserver dataObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      onDataChanged();
    }

    @Override
    public void onInvalidated() {
      onDataChanged();
    }
  };

  /**
   * One animation frame: it reads the Scroller's new position, passes the change to doScroll and
   * reposts itself until the scroller is done, then calls justify to centre whatever item ended
   * nearest.
   */
  private final Runnable scrollStep = new Runnable() {
    @Override
    public void run() {
      boolean more = scroller.computeScrollOffset();
      int currY = scroller.getCurrY();
      // The items move opposite to the scroller's position: a scroller going from 0 to 80 sends
      // deltas that add up to -80, which moves two 40 px rows forward.
      int delta = lastScrollY - currY;
      lastScrollY = currY;
      if (delta != 0) {
        doScroll(delta);
      }
      if (more && !scroller.isFinished()) {
        handler.postDelayed(this, FRAME_DELAY);
      } else {
        justify();
      }
    }
  };

  public WheelView(Context context) {
    this(context, null);
  }

  public WheelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WheelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    itemsLayout = new LinearLayout(context);
    itemsLayout.setOrientation(LinearLayout.VERTICAL);
    // The decelerating curve slows taps, settling and animated moves towards their end.
    scroller = new Scroller(context, new DecelerateInterpolator());
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // Claiming the down event makes onTouchEvent return true for it, so the view goes on to
        // receive the moves and the up event.
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the previous y minus the current one, so a finger moving down gives a
        // positive delta, which brings earlier items in.
        doScroll((int) -distanceY);
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        lastScrollY = 0;
        // The scroller starts at 0 and moves against the finger's velocity, so its deltas have the
        // same sign as a drag; the bounds are far beyond any list, which leaves doScroll to stop
        // the fling at either end.
        scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
        handler.post(scrollStep);
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        int h = getItemHeight();
        if (h > 0) {
          int distance = (int) e.getY() - getHeight() / 2;
          // Rows are drawn shifted by scrollingOffset, so it is removed before rounding: height
          // 200, rows 40, tap at y 150, offset 0 gives distance 50 and round(1.25) = 1, the item
          // below.
          int items = Math.round((float) (distance - scrollingOffset) / h);
          int index = currentItem + items;
          if (items != 0 && index >= 0 && index < getItemsCount()) {
            setCurrentItem(index, true);
          }
        }
        return true;
      }
    });
    // Without long-press detection, holding the finger still before dragging still delivers scroll
    // events.
    gestureDetector.setIsLongpressEnabled(false);
  }

  public WheelViewAdapter getViewAdapter() {
    return viewAdapter;
  }

  /**
   * The observer moves from the old adapter to the new one, and the old rows are dropped so none
   * is reused as a convert view for different data.
   */
  public void setViewAdapter(WheelViewAdapter adapter) {
    if (viewAdapter != null) {
      viewAdapter.unregisterDataSetObserver(dataObserver);
    }
    viewAdapter = adapter;
    if (viewAdapter != null) {
      viewAdapter.registerDataSetObserver(dataObserver);
    }
    itemViews.clear();
    itemsLayout.removeAllViews();
    onDataChanged();
  }

  private void onDataChanged() {
    int count = getItemsCount();
    // When the list shrinks under the current item, the item moves to the last one: the day wheel
    // on index 30 (day 31) moves to index 27 when February has 28 days, and listeners hear of it.
    if (count > 0 && currentItem >= count) {
      setCurrentItem(count - 1);
    }
    requestLayout();
    invalidate();
  }

  private int getItemsCount() {
    return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
  }

  public void addChangingListener(OnWheelChangedListener listener) {
    changingListeners.add(listener);
  }

  public int getCurrentItem() {
    return currentItem;
  }

  public void setCurrentItem(int index) {
    setCurrentItem(index, false);
  }

  /**
   * Moves to index (clamped into range), scrolling there when animated.
   * The change listeners hear of every change of the current item.
   */
  public void setCurrentItem(int index, boolean animated) {
    int count = getItemsCount();
    if (count == 0) {
      return;
    }
    // Out-of-range indices are clamped, so -3 becomes 0 and any index past the end becomes the
    // last item.
    index = Math.max(0, Math.min(count - 1, index));
    // Nothing to do only when the item is already current and centred; a non-zero offset still
    // needs clearing.
    if (index == currentItem && scrollingOffset == 0) {
      return;
    }
    if (animated && getItemHeight() > 0) {
      // The scroll walks through the items in between, so listeners hear of each one passed, not a
      // single jump.
      scroll(index - currentItem, SCROLLING_DURATION);
    } else {
      // A jump cancels any running scroll first, so no pending step can move the wheel off the new
      // item.
      scroller.forceFinished(true);
      handler.removeCallbacks(scrollStep);
      scrollingOffset = 0;
      int old = currentItem;
      currentItem = index;
      if (old != currentItem) {
        notifyChangingListeners(old, currentItem);
      }
      invalidate();
    }
  }

  public void setWheelBackground(int resource) {
    wheelBackground = ContextCompat.getDrawable(getContext(), resource);
    invalidate();
  }

  public void setWheelForeground(int resource) {
    centerDrawable = ContextCompat.getDrawable(getContext(), resource);
    invalidate();
  }

  /**
   * Colours of the fading shadows over the top and bottom rows: at the edge, halfway, at the centre.
   */
  public void setShadowColor(int start, int middle, int end) {
    shadowColors = new int[]{start, middle, end};
    topShadow = null;
    bottomShadow = null;
    invalidate();
  }

  /**
   * Scrolls by the given number of items over time ms.
   */
  private void scroll(int itemsToScroll, int time) {
    // The current offset is included so the scroll ends centred: two items forward at 40 px with
    // offset 10 makes 90 px of scroller travel, a total delta of -90, and doScroll ends with
    // offset 10 - 90 + 80 = 0.
    int distance = itemsToScroll * getItemHeight() + scrollingOffset;
    scroller.forceFinished(true);
    lastScrollY = 0;
    scroller.startScroll(0, 0, 0, distance, time);
    handler.removeCallbacks(scrollStep);
    handler.post(scrollStep);
  }

  protected void notifyChangingListeners(int oldValue, int newValue) {
    for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
      listener.onChanged(this, oldValue, newValue);
    }
  }

  /**
   * Brings the current item back to the centre once a drag or fling is over.
   */
  private void justify() {
    // A one-pixel offset is cleared directly, not by another animated scroll.
    if (scrollingOffset != 0 && Math.abs(scrollingOffset) > 1) {
      lastScrollY = 0;
      // Scrolling by the offset itself sends deltas that add up to minus the offset, bringing it
      // to zero; this scroll ends in justify again, which then finds nothing left.
      scroller.startScroll(0, 0, 0, scrollingOffset, SCROLLING_DURATION / 2);
      handler.post(scrollStep);
    } else if (scrollingOffset != 0) {
      scrollingOffset = 0;
      invalidate();
    }
  }

  /**
   * Moves the items by delta pixels (positive: downwards, towards the earlier items); the item
   * that comes nearest the centre becomes the current one.
   */
  private void doScroll(int delta) {
    int h = getItemHeight();
    int count = getItemsCount();
    if (h <= 0 || count == 0) {
      return;
    }
    int offset = scrollingOffset + delta;
    // Rows 40 px, current 5 of 10, offset 0, delta 50: offset 50 rounds to 1 step, item 4 becomes
    // current and the offset becomes 50 - 40 = 10. At an end the steps are cut so the position
    // stays within 0..count - 1.
    int steps = Math.round((float) offset / h);
    int pos = currentItem - steps;
    if (pos < 0) {
      steps = currentItem;
      pos = 0;
    } else if (pos >= count) {
      steps = currentItem - count + 1;
      pos = count - 1;
    }
    offset -= steps * h;
    // The offset stays within half a row either way, so past either end the wheel pulls at most
    // half a row beyond the first or last item.
    offset = Math.max(-h / 2, Math.min(h / 2, offset));
    // Reaching either end while pulled further outward stops a fling there.
    if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
      scroller.forceFinished(true);
    }
    scrollingOffset = offset;
    if (pos != currentItem) {
      int old = currentItem;
      currentItem = pos;
      notifyChangingListeners(old, currentItem);
    }
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || getItemsCount() == 0) {
      return false;
    }
    // A new touch stops any fling or settling, and asks the parent not to take over the gesture,
    // so a scrolling container cannot steal the drag.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      scroller.forceFinished(true);
      handler.removeCallbacks(scrollStep);
      if (getParent() != null) {
        getParent().requestDisallowInterceptTouchEvent(true);
      }
    }
    boolean handled = gestureDetector.onTouchEvent(event);
    int action = event.getAction();
    // A fling leaves the scroller running and settles through scrollStep; only a plain drag or tap
    // ends here and is centred at once.
    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        && scroller.isFinished()) {
      justify();
    }
    // The up event counts as handled even when the detector did not use it.
    return handled || action == MotionEvent.ACTION_UP;
  }

  /**
   * Rebuilds the item views for the rows around the current item.
   */
  private void buildItems() {
    // With five rows visible, three rows are built on each side of the current item, seven in all,
    // so the partial rows at the edges show real content during a scroll.
    int half = VISIBLE_ITEMS / 2 + 1;
    firstItem = currentItem - half;
    int rows = half * 2 + 1;
    List<View> old = new ArrayList<>(itemViews);
    itemViews.clear();
    itemsLayout.removeAllViews();
    int count = getItemsCount();
    for (int i = 0; i < rows && viewAdapter != null; i++) {
      int index = firstItem + i;
      // Old rows are offered back by position as convert views.
      View convert = i < old.size() ? old.get(i) : null;
      View view = null;
      // Rows before the first item or past the last get the adapter's empty item, which lets the
      // first and last items reach the centre; a plain View stands in if the adapter gives
      // nothing.
      if (index >= 0 && index < count) {
        view = viewAdapter.getItem(index, convert, itemsLayout);
      }
      if (view == null) {
        view = viewAdapter.getEmptyItem(convert, itemsLayout);
      }
      if (view == null) {
        view = new View(getContext());
      }
      // A view can have only one parent, so a reused view is detached before being added again.
      if (view.getParent() instanceof ViewGroup) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      itemViews.add(view);
      itemsLayout.addView(view, new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  private void measureItems(int width) {
    buildItems();
    // The width is exact when known, so rows span the wheel; heights are unconstrained so each row
    // takes its natural height. The layout is laid out by hand because it is never attached to a
    // window.
    itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY
            : MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    int maxHeight = 0;
    for (View view : itemViews) {
      maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
    }
    // The tallest row sets the row height for the whole wheel; with no rows measured, the previous
    // height is kept.
    if (maxHeight > 0) {
      itemHeight = maxHeight;
    }
  }

  private int getItemHeight() {
    if (itemHeight == 0 && getHeight() > 0) {
      return getHeight() / VISIBLE_ITEMS;
    }
    return itemHeight;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The adapter's list may have shrunk without notice: keep the current item inside it.
    int count = getItemsCount();
    if (count > 0 && currentItem >= count) {
      setCurrentItem(count - 1);
    }
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    measureItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize);
    int width = widthMode == MeasureSpec.EXACTLY ? widthSize
        : Math.max(getSuggestedMinimumWidth(), itemsLayout.getMeasuredWidth());
    if (widthMode == MeasureSpec.AT_MOST) {
      width = Math.min(width, widthSize);
    }
    // Five rows of 40 px make 200 px plus padding, which resolveSize may still cut to the parent's
    // limit.
    int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
    height = Math.max(height, getSuggestedMinimumHeight());
    setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getWidth();
    int height = getHeight();
    if (wheelBackground != null) {
      wheelBackground.setBounds(0, 0, width, height);
      wheelBackground.draw(canvas);
    }
    if (getItemsCount() > 0 && viewAdapter != null) {
      measureItems(width);
      int h = getItemHeight();
      // Places the current row's centre on the view's centre, shifted by the offset: height 200,
      // rows 40, offset 0 and three rows above give 100 - 20 - 120 = -40, so the top built row
      // lies just above the view and the current row spans 80 to 120.
      int top = height / 2 - h / 2 + scrollingOffset - (currentItem - firstItem) * h;
      canvas.save();
      canvas.clipRect(0, 0, width, height);
      canvas.translate(0, top);
      itemsLayout.draw(canvas);
      canvas.restore();
    }
    int h = getItemHeight();
    if (centerDrawable != null && h > 0) {
      centerDrawable.setBounds(0, height / 2 - h / 2, width, height / 2 + h / 2);
      centerDrawable.draw(canvas);
    }
    if (h > 0) {
      if (topShadow == null) {
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
      }
      // Each shadow covers the space between one edge and the centre row; the gradients are made
      // once, and made again after setShadowColor drops them.
      int shadowHeight = Math.max(0, height / 2 - h / 2);
      topShadow.setBounds(0, 0, width, shadowHeight);
      topShadow.draw(canvas);
      bottomShadow.setBounds(0, height - shadowHeight, width, height);
      bottomShadow.draw(canvas);
    }
  }
}
