/*
 * Implements the shared part of the loading sprites as a Drawable: draw scales the canvas by the
 * sprite's scale around the centre of its draw bounds and then lets drawSelf paint at full size.
 * start creates the subclass's animator once, listens to its updates and starts it after the
 * animation delay; every update and property change calls invalidateSelf so the host redraws.
 * Bounds set by the host become the draw bounds, which subclasses may narrow, for instance with
 * clipSquare.
 */
package com.evvabex.healthy.views.dialog.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * An animated drawable of the loading dialog. Subclasses draw themselves into getDrawBounds() and
 * give their looping animation in onCreateAnimation(); the sprite's scale (around the centre of
 * its draw bounds) and alpha are the animated properties.
 */
public abstract class Sprite extends Drawable implements ValueAnimator.AnimatorUpdateListener,
    Animatable, Drawable.Callback {

  private float scale = 1f;
  private int alpha = 255;
  private int color = 0xFFFFFFFF;
  private int animationDelay;
  private ValueAnimator animator;
  /**
   * The area drawSelf paints into; it follows the drawable's bounds unless set separately.
   */
  private Rect drawBounds = new Rect();

  public abstract ValueAnimator onCreateAnimation();

  /**
   * Draws the sprite at full size into getDrawBounds().
   */
  protected abstract void drawSelf(Canvas canvas);

  public float getScale() {
    return scale;
  }

  public void setScale(float scale) {
    this.scale = scale;
    invalidateSelf();
  }

  @Override
  public int getAlpha() {
    return alpha;
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
    invalidateSelf();
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
    invalidateSelf();
  }

  public void setAnimationDelay(int animationDelay) {
    this.animationDelay = animationDelay;
  }

  public Rect getDrawBounds() {
    return drawBounds;
  }

  public void setDrawBounds(Rect bounds) {
    setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }

  public void setDrawBounds(int left, int top, int right, int bottom) {
    // A new Rect is made, so the caller's rect is not kept or changed.
    drawBounds = new Rect(left, top, right, bottom);
    invalidateSelf();
  }

  /**
   * The largest square centred in rect.
   */
  public Rect clipSquare(Rect rect) {
    int size = Math.min(rect.width(), rect.height());
    int cx = rect.centerX();
    int cy = rect.centerY();
    // A 100 x 60 rect centred on (50, 30) gives (20, 0, 80, 60); an odd side loses a pixel, since
    // 61 halves to 30 and the square is 60 wide.
    return new Rect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Any change of the drawable's bounds resets the draw bounds to match them.
    setDrawBounds(bounds);
  }

  @Override
  public void draw(Canvas canvas) {
    // Nothing is drawn before bounds are set.
    if (drawBounds.isEmpty()) {
      return;
    }
    int count = canvas.save();
    // Scaling about the centre keeps the sprite centred while it grows or shrinks; the save and
    // restore keep the scale from reaching later drawing on the canvas.
    canvas.scale(scale, scale, drawBounds.centerX(), drawBounds.centerY());
    drawSelf(canvas);
    canvas.restoreToCount(count);
  }

  @Override
  public void start() {
    // The animator is made on the first start only; a subclass that returns none leaves start
    // doing nothing.
    if (animator == null) {
      animator = onCreateAnimation();
      if (animator == null) {
        return;
      }
      animator.addUpdateListener(this);
    }
    if (!animator.isStarted()) {
      // The delay is set again on each start, so a value set after the first start still applies
      // to the next one.
      animator.setStartDelay(animationDelay);
      animator.start();
    }
  }

  @Override
  public void stop() {
    if (animator != null) {
      // end() puts the animator at its final values; a later start() reuses the same animator.
      animator.end();
    }
  }

  @Override
  public boolean isRunning() {
    return animator != null && animator.isRunning();
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // Each animation frame asks the host to redraw the sprite.
    invalidateSelf();
  }

  @Override
  public void invalidateDrawable(Drawable who) {
    // Redraws this sprite when a drawable it is the callback of asks for it.
    invalidateSelf();
  }

  @Override
  public void scheduleDrawable(Drawable who, Runnable what, long when) {
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
