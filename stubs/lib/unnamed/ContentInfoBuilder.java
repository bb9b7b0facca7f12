package unnamed;

import androidx.core.view.ContentInfoCompat;

/** Stands in for androidx.core ContentInfoCompat.BuilderCompat (a private interface). */
public interface ContentInfoBuilder {
    ContentInfoCompat build();
}
