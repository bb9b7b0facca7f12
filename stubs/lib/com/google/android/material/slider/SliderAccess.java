package com.google.android.material.slider;

/** Stands in for BaseSlider's private resetActiveThumbIndex runnable: the protected setActiveThumbIndex it calls. */
public final class SliderAccess {
    private SliderAccess() {
    }

    public static void setActiveThumbIndex(BaseSlider<?, ?, ?> slider, int index) {
        slider.setActiveThumbIndex(index);
    }
}
