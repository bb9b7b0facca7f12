/*
 * Saved view state that adds two ints and a nested child Parcelable on top of the base state.
 * writeToParcel and the parcel constructor must keep the same order: base state, savedFirst,
 * savedSecond, then childState.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class FlowLayoutSavedState extends View.BaseSavedState {
    
    public static final Creator<FlowLayoutSavedState> CREATOR = new SavedStateCreator(8);

    public Parcelable childState;
    public int savedFirst;
    public int savedSecond;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(savedFirst);
        out.writeInt(savedSecond);
        out.writeParcelable(childState, flags);
    }
    
    public FlowLayoutSavedState(Parcelable source) {
        super(source);
    }

    public FlowLayoutSavedState(Parcel source, ClassLoader fallback) {
        super(source, fallback);
        savedFirst = source.readInt();
        savedSecond = source.readInt();
        // The nested state is read with the class loader passed in, so its class can be resolved.
        childState = source.readParcelable(fallback);
    }
}
