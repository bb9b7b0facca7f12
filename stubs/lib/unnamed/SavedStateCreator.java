package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for the R8-merged Parcelable.Creator of the saved states: kind 5 is material
 * BaseSlider.SliderState's, kind 8 ViewPager2.SavedState's.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        // Any kind but 5 falls through to FlowLayoutSavedState, unlike the library's separate
        // per-class creators.
        if (kind == 5) {
            return new SliderSavedState(source);
        }
        return new FlowLayoutSavedState(source, loader);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 5 ? new SliderSavedState[size] : new FlowLayoutSavedState[size];
    }
}
