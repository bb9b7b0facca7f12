package unnamed;

import android.content.Context;

import java.lang.reflect.Method;

/** Stands in for appcompat SearchView.onItemClicked(position, KEYCODE_UNKNOWN, null) (package-private). */
public class SearchView extends androidx.appcompat.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    public boolean onItemClicked(int position) {
        try {
            Method onItemClicked = androidx.appcompat.widget.SearchView.class
                    .getDeclaredMethod("onItemClicked", int.class, int.class, String.class);
            onItemClicked.setAccessible(true);
            return (Boolean) onItemClicked.invoke(this, position, 0, null);
        } catch (ReflectiveOperationException e) {
            // Errors thrown by the library method surface wrapped in IllegalStateException, not as
            // thrown.
            throw new IllegalStateException(e);
        }
    }
}
