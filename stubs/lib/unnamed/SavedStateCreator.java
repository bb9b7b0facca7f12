package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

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
        if (kind == 5) {
            SliderSavedState state = new SliderSavedState(source);
            state.valueFrom = source.readFloat();
            state.valueTo = source.readFloat();
            state.values = new ArrayList();
            source.readList(state.values, Float.class.getClassLoader());
            state.stepSize = source.readFloat();
            state.hasFocus = source.createBooleanArray()[0];
            return state;
        }
        FlowLayoutSavedState state = new FlowLayoutSavedState(source, loader);
        state.savedFirst = source.readInt();
        state.savedSecond = source.readInt();
        state.childState = source.readParcelable(loader);
        return state;
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 5 ? new SliderSavedState[size] : new FlowLayoutSavedState[size];
    }
}
