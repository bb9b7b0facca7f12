/*
 * Holds a slider's range, chosen values, step size and focus across a save and restore of view
 * state, written to and read back from a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public final class SliderSavedState extends View.BaseSavedState 
{
    public static final Parcelable.Creator<SliderSavedState> CREATOR = new SavedStateCreator(5);
    public float valueFrom;
    public float valueTo;
    public ArrayList values;
    public float stepSize;
    public boolean hasFocus;

    @Override
    public final void writeToParcel(Parcel parcel, int i) 
    {
        super.writeToParcel(parcel, i);
        parcel.writeFloat(this.valueFrom);
        parcel.writeFloat(this.valueTo);
        parcel.writeList(this.values);
        parcel.writeFloat(this.stepSize);
        // The focus flag goes as a one-element boolean array, which the parcel constructor unpacks
        // with createBooleanArray()[0].
        parcel.writeBooleanArray(new boolean[]{this.hasFocus});
    }

    public SliderSavedState(Parcel parcel) 
    {
        super(parcel);
        // Fields are read in exactly the order writeToParcel wrote them, so changing one order
        // without the other corrupts the restored state.
        this.valueFrom = parcel.readFloat();
        this.valueTo = parcel.readFloat();
        this.values = new ArrayList();
        parcel.readList(this.values, Float.class.getClassLoader());
        this.stepSize = parcel.readFloat();
        this.hasFocus = parcel.createBooleanArray()[0];
    }

    public SliderSavedState(Parcelable parcelable) 
    {
        // Saving path: wraps the superclass state and leaves every field at its default.
        super(parcelable);
    }
}
