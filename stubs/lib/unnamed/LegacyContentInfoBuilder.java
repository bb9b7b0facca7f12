package unnamed;

import android.content.ClipData;

import androidx.core.view.ContentInfoCompat;

/** Stands in for androidx.core ContentInfoCompat.BuilderCompatImpl (private). */
public final class LegacyContentInfoBuilder implements ContentInfoBuilder {
    public ClipData clip;
    public int source;

    @Override
    public ContentInfoCompat build() {
        // Builds from clip and source only, with no flags or extras.
        return new ContentInfoCompat.Builder(clip, source).build();
    }
}
