package unnamed;

import android.view.View;

/** Stands in for androidx.core ViewCompat.AccessibilityViewProperty (package-private). */
public abstract class BaseTagAccessor {
    public int key;
    public Class type;
    public int frameworkMinimumVersion;
    public int compatMinimumVersion;

    /**
     * Only key is set here; type and both minimum versions stay null and 0, unlike the library
     * constructor, which takes them.
     */
    public BaseTagAccessor(int key) {
        this.key = key;
    }

    public abstract Object readValue(View view);

    public abstract void writeValue(View view, Object value);

    public abstract boolean valuesDiffer(Object oldValue, Object newValue);
}
