/*
 * Gathers one PropertyValuesHolder per call to scale or alpha, each built from key frames that
 * pair a fraction of the cycle with a value. build turns them into an ObjectAnimator on the
 * sprite, with the chosen duration and interpolator, repeating without end. The SCALE and ALPHA
 * properties go through the sprite's setters, which redraw it on every frame.
 */
package com.evvabex.healthy.views.dialog.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evvabex.healthy.views.dialog.animation.interpolator.KeyFrameInterpolator;
import com.evvabex.healthy.views.dialog.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a sprite's endlessly repeating animation from key frames: each property gets one value per
 * fraction of the cycle.
 */
public class SpriteAnimatorBuilder {

  /**
   * Animating through the setter, rather than a field, makes each frame call setScale and so
   * invalidateSelf.
   */
  private static final Property<Sprite, Float> SCALE = new Property<Sprite, Float>(Float.class, "scale") {
    @Override
    public Float get(Sprite sprite) {
      return sprite.getScale();
    }

    @Override
    public void set(Sprite sprite, Float value) {
      sprite.setScale(value);
    }
  };

  private static final Property<Sprite, Integer> ALPHA = new Property<Sprite, Integer>(Integer.class, "alpha") {
    @Override
    public Integer get(Sprite sprite) {
      return sprite.getAlpha();
    }

    @Override
    public void set(Sprite sprite, Integer value) {
      sprite.setAlpha(value);
    }
  };

  private final Sprite sprite;
  private final List<PropertyValuesHolder> holders = new ArrayList<>();
  /**
   * Unless changed, a cycle lasts 2000 ms at constant speed.
   */
  private Interpolator interpolator = new LinearInterpolator();
  private long duration = 2000;

  public SpriteAnimatorBuilder(Sprite sprite) {
    this.sprite = sprite;
  }

  public SpriteAnimatorBuilder scale(float[] fractions, Float... scale) {
    // Fractions and values pair by index, and any surplus in the longer array is ignored:
    // fractions {0, 0.4, 1} with scales 0, 1, 0 give three frames that shrink the sprite to
    // nothing, grow it to full size at 40% of the cycle and shrink it again.
    Keyframe[] frames = new Keyframe[Math.min(fractions.length, scale.length)];
    for (int i = 0; i < frames.length; i++) {
      frames[i] = Keyframe.ofFloat(fractions[i], scale[i]);
    }
    holders.add(PropertyValuesHolder.ofKeyframe(SCALE, frames));
    return this;
  }

  public SpriteAnimatorBuilder alpha(float[] fractions, Integer... alpha) {
    Keyframe[] frames = new Keyframe[Math.min(fractions.length, alpha.length)];
    for (int i = 0; i < frames.length; i++) {
      frames[i] = Keyframe.ofInt(fractions[i], alpha[i]);
    }
    holders.add(PropertyValuesHolder.ofKeyframe(ALPHA, frames));
    return this;
  }

  public SpriteAnimatorBuilder interpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
    return this;
  }

  /**
   * Eases in and out between each pair of neighbouring key frames.
   */
  public SpriteAnimatorBuilder easeInOut(float... fractions) {
    return interpolator(KeyFrameInterpolator.easeInOut(fractions));
  }

  public SpriteAnimatorBuilder duration(long duration) {
    this.duration = duration;
    return this;
  }

  /**
   * Each call makes a new animator from the holders gathered so far, all aimed at the same sprite.
   */
  public ValueAnimator build() {
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite,
        holders.toArray(new PropertyValuesHolder[holders.size()]));
    animator.setDuration(duration);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setInterpolator(interpolator);
    return animator;
  }
}
