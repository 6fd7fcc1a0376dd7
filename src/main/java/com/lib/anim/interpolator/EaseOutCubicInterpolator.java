/*
 * Cubic ease-out curve 1 - (1 - t)^3, fast at first and flattening toward 1; t 0.5 gives 0.875.
 */
package com.lib.anim.interpolator;

import android.view.animation.Interpolator;

public class EaseOutCubicInterpolator implements Interpolator {
  @Override
  public float getInterpolation(float input) {
    return (float)(1 - Math.pow(1 -input, 3));
  }
}
