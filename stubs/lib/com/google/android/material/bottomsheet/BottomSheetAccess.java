package com.google.android.material.bottomsheet;

/** Stands in for BottomSheetBehavior's package-private setStateInternal, which its settling runnable calls. */
public final class BottomSheetAccess {
    private BottomSheetAccess() {
    }

    public static void setStateInternal(BottomSheetBehavior<?> behavior, int state) {
        behavior.setStateInternal(state);
    }
}
