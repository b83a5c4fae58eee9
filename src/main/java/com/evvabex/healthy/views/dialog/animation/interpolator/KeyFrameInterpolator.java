/*
 * Turns one interpolator into a piecewise one: the fractions mark spans of the animation, and
 * inside each span the input is rescaled to 0..1, passed through the wrapped curve and mapped
 * back. With fewer than two fractions, or an input outside them, the curve applies to the whole
 * input.
 */
package com.evvabex.healthy.views.dialog.animation.interpolator;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Applies an interpolator separately within each span between neighbouring key-frame fractions,
 * so every key frame is reached on time and the motion between them follows the curve.
 */
public class KeyFrameInterpolator implements Interpolator {

  private final Interpolator interpolator;
  private final float[] fractions;

  public KeyFrameInterpolator(Interpolator interpolator, float... fractions) {
    this.interpolator = interpolator;
    this.fractions = fractions;
  }

  public static KeyFrameInterpolator easeInOut(float... fractions) {
    return new KeyFrameInterpolator(Ease.inOut(), fractions);
  }

  public static KeyFrameInterpolator pathInterpolator(float controlX1, float controlY1,
      float controlX2, float controlY2, float... fractions) {
    return new KeyFrameInterpolator(
        PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2), fractions);
  }

  @Override
  public float getInterpolation(float input) {
    if (fractions != null && fractions.length > 1) {
      for (int i = 0; i < fractions.length - 1; i++) {
        float start = fractions[i];
        float end = fractions[i + 1];
        // Only the first span holding the input is used; spans of zero or negative length are
        // skipped, which also avoids dividing by zero.
        if (input >= start && input <= end && end > start) {
          float local = (input - start) / (end - start);
          // With fractions {0, 0.5, 1} and a curve giving 0.8 for 0.5, input 0.25 has local 0.5
          // and becomes 0 + 0.8 * 0.5 = 0.4.
          return start + interpolator.getInterpolation(local) * (end - start);
        }
      }
    }
    // Reached when no span holds the input, such as input 0.9 with fractions {0, 0.5}.
    return interpolator.getInterpolation(input);
  }
}
