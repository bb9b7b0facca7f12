package unnamed;

import android.animation.ValueAnimator;

/** Stands in for dynamicanimation's duration-scale listener (a ValueAnimator.DurationScaleChangeListener). */
public interface ScaleChangeListener extends ValueAnimator.DurationScaleChangeListener {
}
