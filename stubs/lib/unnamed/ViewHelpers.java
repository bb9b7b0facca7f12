package unnamed;

import java.util.WeakHashMap;

/** Stands in for ViewCompat's private sViewPropertyAnimatorMap. */
public final class ViewHelpers {
    public static WeakHashMap animatorMap = null;

    private ViewHelpers() {
    }
}
