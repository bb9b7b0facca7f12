package unnamed;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

/** Stands in for material BottomSheetBehavior's private materialShapeDrawable ({@code d}). */
public class BottomSheetShapeHolder extends BottomSheetBehavior {
    public MaterialShapeDrawable d;
}
