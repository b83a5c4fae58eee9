/*
 * A circle that grows from zero to full size while fading from opaque to clear over 1000 ms, with
 * ease-in-out timing.
 */
package com.evvabex.healthy.views.dialog.style;

import android.animation.ValueAnimator;

import com.evvabex.healthy.views.dialog.animation.SpriteAnimatorBuilder;
import com.evvabex.healthy.views.dialog.sprite.CircleSprite;

public class Pulse extends CircleSprite {

  public Pulse() {
    // Stays invisible until it is animated.
    setScale(0.0f);
  }

  @Override
  public ValueAnimator onCreateAnimation() {
    float fractions[] = new float[]{0f, 1f};
    return new SpriteAnimatorBuilder(this).
        scale(fractions, 0f, 1f).
        alpha(fractions, 255, 0).
        duration(1000).
        easeInOut(fractions).
        build();
  }
}
