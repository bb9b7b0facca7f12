/*
 * Transition listener whose behaviour is chosen by kind; target holds a Window for kinds 0 and 1
 * or an Activity for kind 2. Kinds 0 and 1 give the window background a CLEAR blend filter when a
 * transition starts; kind 0 removes it at the end, and kind 1 leaves it. Kind 2 waits for the
 * transition to end, restores the shared view saved in ActivityTransitions, and finishes the
 * activity with no extra animation.
 */
package unnamed;

import android.app.Activity;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.view.View;
import android.view.Window;

import java.lang.ref.Reference;

public final class WindowTransitionListener extends BaseTransitionListener {
    public final int kind;
    /**
     * Cast to Window or Activity according to kind; a mismatch fails with ClassCastException when
     * the callback runs.
     */
    public final Object target;

    public WindowTransitionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                Drawable background = ((Window) obj).getDecorView().getBackground();
                if (background != null) {
                    // Undoes the filter set at start; mutate makes the change affect only this
                    // window's background drawable.
                    background.mutate().clearColorFilter();
                    return;
                }
                return;
            case 2:
                Activity activity = (Activity) obj;
                Reference sharedViewRef = ActivityTransitions.sharedViewRef;
                if (sharedViewRef != null) {
                    View view = (View) sharedViewRef.get();
                    if (view != null) {
                        // Makes the shared view visible again and clears the static reference, so
                        // a later listener finds nothing to restore.
                        view.setAlpha(1.0f);
                        ActivityTransitions.sharedViewRef = null;
                    }
                }
                activity.finish();
                // Zero for both animations suppresses the default exit animation, since the
                // transition has already played.
                activity.overridePendingTransition(0, 0);
                return;
            default:
                return;
        }
    }

    @Override
    public void onTransitionStart(Transition transition) {
        int i = this.kind;
        BlendModeColorFilter filter = null;
        Object obj = this.target;
        switch (i) {
            case 0:
                Drawable background = ((Window) obj).getDecorView().getBackground();
                if (background != null) {
                    Drawable mutate = background.mutate();
                    // CLEAR discards the drawn pixels whatever the color, so the background
                    // renders transparent during the transition.
                    BlendMode blendMode = BlendMode.CLEAR;
                    if (blendMode != null) {
                        filter = new BlendModeColorFilter(0, blendMode);
                    }
                    mutate.setColorFilter(filter);
                    return;
                }
                return;
            case 1:
                Drawable background2 = ((Window) obj).getDecorView().getBackground();
                if (background2 != null) {
                    Drawable mutate2 = background2.mutate();
                    BlendMode blendMode2 = BlendMode.CLEAR;
                    if (blendMode2 != null) {
                        filter = new BlendModeColorFilter(0, blendMode2);
                    }
                    mutate2.setColorFilter(filter);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
