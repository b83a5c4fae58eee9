/*
 * A ring that grows and fades over 1000 ms. At 70% of the cycle it reaches full size and alpha
 * 178, then holds that size while fading out.
 */
package com.evvabex.healthy.views.dialog.style;

import android.animation.ValueAnimator;

import com.evvabex.healthy.views.dialog.animation.SpriteAnimatorBuilder;
import com.evvabex.healthy.views.dialog.animation.interpolator.KeyFrameInterpolator;
import com.evvabex.healthy.views.dialog.sprite.RingSprite;

public class PulseRing extends RingSprite {

  public PulseRing() {
    // Starts at scale zero, so it is invisible until animated.
    setScale(0.0f);
  }

  @Override
  public ValueAnimator onCreateAnimation() {
    float fractions[] = new float[]{0f, 0.7f, 1f};
    return new SpriteAnimatorBuilder(this).
        scale(fractions, 0f, 1f, 1f).
        alpha(fractions, 255, 178, 0).
        duration(1000).
        interpolator(KeyFrameInterpolator.pathInterpolator(0.21f, 0.53f, 0.56f, 0.8f, fractions)).
        build();
  }

}
