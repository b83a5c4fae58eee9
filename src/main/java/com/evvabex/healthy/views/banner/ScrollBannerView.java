package com.evvabex.healthy.views.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvabex.healthy.views.banner.holder.BannerHolderCreator;
import com.evvabex.healthy.views.banner.holder.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged banner: one page per data item, built by its own holder from the creator, with dots
 * showing the current page. start() turns the pages every delayed time when there is more than one
 * page; a touch holds the turning until the finger lifts. A tapped page reports its data index.
 */
public class ScrollBannerView extends FrameLayout {

  /**
   * Hears taps on banner pages; position is the index of the page's item in the list given to
   * setPages.
   */
  public interface BannerPageClickListener {
    void onPageClick(View view, int position);
  }

  private final ViewPager mViewPager;
  private final LinearLayout mIndicatorContainer;
  private final List<View> mPages = new ArrayList<>();
  private final BannerAdapter mAdapter = new BannerAdapter();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private BannerPageClickListener mClickListener;
  private int mDelayedTime = 3000;
  private boolean mIsStarted;

  private final Runnable mLoopRunnable = new Runnable() {
    @Override
    public void run() {
      if (mIsStarted && mPages.size() > 1) {
        int next = (mViewPager.getCurrentItem() + 1) % mPages.size();
        mViewPager.setCurrentItem(next, next != 0);
        mHandler.postDelayed(this, mDelayedTime);
      }
    }
  };

  public ScrollBannerView(Context context) {
    this(context, null);
  }

  public ScrollBannerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrollBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mViewPager = new ViewPager(context);
    mViewPager.setAdapter(mAdapter);
    addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    mIndicatorContainer = new LinearLayout(context);
    mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    // 8dp above the crest of the mall banner's ChannelTopCircleView arc, which is 15dp up.
    lp.bottomMargin = dp(23);
    addView(mIndicatorContainer, lp);
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        updateIndicator(position);
      }
    });
  }

  /**
   * Replaces the pages: for each item a new holder from the creator makes the page's view and binds
   * the item to it.
   */
  @SuppressWarnings("unchecked")
  public void setPages(List<?> datas, BannerHolderCreator creator) {
    mPages.clear();
    if (datas != null && creator != null) {
      for (int i = 0; i < datas.size(); i++) {
        BannerViewHolder holder = creator.createViewHolder();
        View view = holder.createView(getContext());
        holder.onBind(getContext(), i, datas.get(i));
        final int position = i;
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mClickListener != null) {
              mClickListener.onPageClick(v, position);
            }
          }
        });
        mPages.add(view);
      }
    }
    mAdapter.notifyDataSetChanged();
    mViewPager.setCurrentItem(0, false);
    buildIndicator();
  }

  public void setBannerPageClickListener(BannerPageClickListener listener) {
    mClickListener = listener;
  }

  public void setIndicatorVisible(boolean visible) {
    mIndicatorContainer.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Time in ms that each page stays before the next one turns in.
   */
  public void setDelayedTime(int delayedTime) {
    mDelayedTime = delayedTime;
  }

  /**
   * Starts turning the pages; does nothing with fewer than two pages.
   */
  public void start() {
    mHandler.removeCallbacks(mLoopRunnable);
    mIsStarted = mPages.size() > 1;
    if (mIsStarted) {
      mHandler.postDelayed(mLoopRunnable, mDelayedTime);
    }
  }

  public void pause() {
    mIsStarted = false;
    mHandler.removeCallbacks(mLoopRunnable);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (mIsStarted) {
      int action = ev.getActionMasked();
      if (action == MotionEvent.ACTION_DOWN) {
        mHandler.removeCallbacks(mLoopRunnable);
      } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        mHandler.removeCallbacks(mLoopRunnable);
        mHandler.postDelayed(mLoopRunnable, mDelayedTime);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onDetachedFromWindow() {
    mHandler.removeCallbacks(mLoopRunnable);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mIsStarted) {
      start();
    }
  }

  private void buildIndicator() {
    mIndicatorContainer.removeAllViews();
    if (mPages.size() < 2) {
      return;
    }
    for (int i = 0; i < mPages.size(); i++) {
      View dot = new View(getContext());
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
      lp.leftMargin = dp(3);
      lp.rightMargin = dp(3);
      mIndicatorContainer.addView(dot, lp);
    }
    updateIndicator(mViewPager.getCurrentItem());
  }

  private void updateIndicator(int selected) {
    for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
      GradientDrawable dot = new GradientDrawable();
      dot.setShape(GradientDrawable.OVAL);
      dot.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
      mIndicatorContainer.getChildAt(i).setBackground(dot);
    }
  }

  private int dp(int value) {
    return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
  }

  private class BannerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = mPages.get(position);
      if (view.getParent() instanceof ViewGroup) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }
  }
}
