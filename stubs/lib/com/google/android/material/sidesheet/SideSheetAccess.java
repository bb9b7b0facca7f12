package com.google.android.material.sidesheet;

/** Stands in for SideSheetBehavior's package-private setStateInternal, which its settling runnable calls. */
public final class SideSheetAccess {
    private SideSheetAccess() {
    }

    public static void setStateInternal(SideSheetBehavior<?> behavior, int state) {
        behavior.setStateInternal(state);
    }
}
