/*
 * Builds a symmetric ease-in-out interpolator from a single cubic Bezier curve: slow start, fast
 * middle, slow end.
 */
package com.evvabex.healthy.views.dialog.animation.interpolator;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

public class Ease {

  public static Interpolator inOut() {
    return PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f);
  }
}
