package unnamed;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

/** Stands in for material BottomSheetBehavior's private materialShapeDrawable. */
public class BottomSheetShapeHolder extends BottomSheetBehavior {
    public MaterialShapeDrawable materialShapeDrawable;
}
