package unnamed;

import android.view.ViewGroup;

/** Stands in for androidx.transition's package-private ViewGroupUtils.suppressLayout. */
public final class TransitionUtils {
    public static void setSuppressLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
