/*
 * Draws a circle in the sprite's colour, its alpha scaled by the sprite's alpha, filling the
 * smaller side of the draw bounds. It has no animation of its own.
 */
package com.evvabex.healthy.views.dialog.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A filled circle as large as its draw bounds allow.
 */
public class CircleSprite extends Sprite {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  @Override
  public android.animation.ValueAnimator onCreateAnimation() {
    return null;
  }

  @Override
  protected void drawSelf(Canvas canvas) {
    Rect bounds = getDrawBounds();
    paint.setColor(getColor());
    // setColor also sets the paint's alpha from the colour, so it is overridden here by the
    // product of both alphas: sprite alpha 128 with an opaque colour gives 128 * 255 / 255 = 128.
    paint.setAlpha(getAlpha() * (getColor() >>> 24) / 255);
    float radius = Math.min(bounds.width(), bounds.height()) / 2f;
    canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
  }
}
