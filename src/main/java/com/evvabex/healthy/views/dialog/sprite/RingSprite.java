package com.evvabex.healthy.views.dialog.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A circle outline as large as its draw bounds allow; the stroke is a twelfth of its size.
 */
public class RingSprite extends Sprite {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RingSprite() {
    paint.setStyle(Paint.Style.STROKE);
  }

  @Override
  public android.animation.ValueAnimator onCreateAnimation() {
    return null;
  }

  @Override
  protected void drawSelf(Canvas canvas) {
    Rect bounds = getDrawBounds();
    float size = Math.min(bounds.width(), bounds.height());
    paint.setStrokeWidth(size / 12f);
    paint.setColor(getColor());
    paint.setAlpha(getAlpha() * (getColor() >>> 24) / 255);
    canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), (size - size / 12f) / 2f, paint);
  }
}
