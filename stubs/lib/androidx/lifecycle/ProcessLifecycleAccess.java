package androidx.lifecycle;

/** Stands in for ProcessLifecycleOwner's private delayedPauseRunnable: its internal pause and stop dispatch. */
public final class ProcessLifecycleAccess {
    private ProcessLifecycleAccess() {
    }

    public static void delayedPause(ProcessLifecycleOwner owner) {
        owner.dispatchPauseIfNeeded$lifecycle_process();
        owner.dispatchStopIfNeeded$lifecycle_process();
    }
}
