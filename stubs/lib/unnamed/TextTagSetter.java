package unnamed;

import android.view.View;

/** Stands in for androidx.core ViewCompat.Api28Impl's pane-title calls (package-private). */
public final class TextTagSetter {
    public static CharSequence get(View view) {
        return view.getAccessibilityPaneTitle();
    }

    public static void set(View view, CharSequence value) {
        view.setAccessibilityPaneTitle(value);
    }
}
