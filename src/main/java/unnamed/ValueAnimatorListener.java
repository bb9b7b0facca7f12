/*
 * One update listener class serves five animations; each kind reads the animator's current value
 * and pushes it into its own target type.
 */
package unnamed;

import com.google.android.material.shape.MaterialShapeDrawable;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Animator update listener whose action is selected by {@code kind}
 * and applied to {@code target}.
 */
public final class ValueAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int kind;
    public final Object target;

    public ValueAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (kind) {
            case 0:
                // Kind 0 expects a Float animated value; a null shape drawable skips the update.
                float interpolation = ((Float) animator.getAnimatedValue()).floatValue();
                MaterialShapeDrawable shapeDrawable = ((BottomSheetShapeHolder) target).materialShapeDrawable;
                if (shapeDrawable != null) {
                    shapeDrawable.setInterpolation(interpolation);
                }
                break;
            case 1:
                // Calculate the new alpha value
                int percentage = (int) (((Float) animator.getAnimatedValue()) * 255.0f);
                // An animated value of 0.5 gives (int) 127.5 = 127 alpha, applied to thumb and
                // track alike.
                ScrollbarController holder = (ScrollbarController) target;

                holder.thumbDrawable.setAlpha(percentage);
                holder.trackDrawable.setAlpha(percentage);

                // Redraw the UI
                holder.hostView.invalidate();
                break;
            case 2:
                // Uses getAnimatedFraction, not the animated value, so the animator's value range
                // is ignored; setFraction runs only when the fraction changed.
                FractionTarget drawable = (FractionTarget) target;

                // Grab the primitive float fraction value
                float value = animator.getAnimatedFraction();

                if (drawable.fraction != value) {
                    drawable.setFraction(value);
                }
                break;
            // Kind 3 needs an Integer animated value, used as the horizontal scroll position.
            case 3:
                ((TabLayout) target).scrollTo(((Integer) animator.getAnimatedValue()).intValue(), 0);
                break;
            // Every kind from 4 up treats target as a TextInputLayoutHolder and its value as the
            // expansion fraction.
            default:
                ((TextInputLayoutHolder) target).collapsingTextHelper.setExpansionFraction((Float) animator.getAnimatedValue());
                break;
        }
    }
}
