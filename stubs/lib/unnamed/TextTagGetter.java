package unnamed;

import android.view.View;

/** Stands in for androidx.core ViewCompat.Api30Impl's state-description calls (package-private). */
public final class TextTagGetter {
    public static CharSequence get(View view) {
        return view.getStateDescription();
    }

    public static void set(View view, CharSequence value) {
        view.setStateDescription(value);
    }
}
