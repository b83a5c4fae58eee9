/*
 * Draws progress as a line up to the current value, then the percentage text, then a grey line to
 * the right edge, all centred vertically inside the padding. Progress changes only through
 * setProgress, which clamps the value, redraws and notifies the listener only when the value
 * really changes. incrementProgressBy is setProgress with a positive step.
 */
package com.evvabex.healthy.views.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin progress line with the percentage drawn at its head: the reached part, the text, then the
 * unreached part. Progress stays between 0 and max; every change is reported to the
 * OnProgressBarListener.
 */
public class NumberProgressBar extends View {

  private static final int REACHED_COLOR = 0xFF3498DB;
  private static final int UNREACHED_COLOR = 0xFFCCCCCC;

  private final int max = 100;
  private int progress = 0;
  private OnProgressBarListener listener;

  private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float barHeight;
  private final float textOffset;

  public NumberProgressBar(Context context) {
    this(context, null);
  }

  public NumberProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    float density = getResources().getDisplayMetrics().density;
    // The line is 2dp thick, and a 3dp gap separates the text from the line on each side.
    barHeight = 2 * density;
    textOffset = 3 * density;
    reachedPaint.setColor(REACHED_COLOR);
    unreachedPaint.setColor(UNREACHED_COLOR);
    textPaint.setColor(REACHED_COLOR);
    textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height fits the taller of the line and the text, rounded up, plus the vertical padding.
    // The width is only the suggested minimum, resolved against what the parent allows.
    int height = (int) Math.ceil(Math.max(barHeight, textPaint.descent() - textPaint.ascent()))
        + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    String text = progress * 100 / max + "%";
    float textWidth = textPaint.measureText(text);
    float left = getPaddingLeft();
    float width = getWidth() - getPaddingLeft() - getPaddingRight();
    float centerY = getHeight() / 2f;
    // The text and its two gaps are taken out of the width before scaling. For example, with width
    // 300, text 30 and gap 6, progress 50 gives left + (300 - 30 - 12) * 50 / 100 = left + 129.
    float reachedEnd = left + (width - textWidth - 2 * textOffset) * progress / max;
    if (progress > 0) {
      canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2,
          reachedPaint);
    }
    // At progress 0 there is no reached line and no leading gap, so the text starts right at the
    // left padding.
    float textStart = reachedEnd + (progress > 0 ? textOffset : 0);
    // Subtracting half of descent plus ascent (ascent is negative) puts the text's visual middle
    // on centerY.
    canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2,
        textPaint);
    float unreachedStart = textStart + textWidth + textOffset;
    // At progress 100 the unreached part starts exactly at the right edge (258 + 6 + 30 + 6 = 300
    // in the example above), so nothing is drawn.
    if (unreachedStart < left + width) {
      canvas.drawRect(unreachedStart, centerY - barHeight / 2, left + width,
          centerY + barHeight / 2, unreachedPaint);
    }
  }

  /**
   * Sets the progress, kept between 0 and max; a change is reported to the listener.
   */
  public void setProgress(int progress) {
    // Out-of-range values are clamped; for example, -5 becomes 0 and 150 becomes 100.
    int value = Math.max(0, Math.min(max, progress));
    if (value != this.progress) {
      this.progress = value;
      invalidate();
      if (listener != null) {
        listener.onProgressChange(this.progress, max);
      }
    }
  }

  public void incrementProgressBy(int by) {
    // Zero or negative steps are ignored, so this never lowers progress.
    if (by > 0) {
      setProgress(progress + by);
    }
  }

  public void setOnProgressBarListener(OnProgressBarListener listener) {
    this.listener = listener;
  }
}
