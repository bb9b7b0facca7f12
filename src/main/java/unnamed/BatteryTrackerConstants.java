package unnamed;

public abstract class BatteryTrackerConstants {
    /**
     * Log tag for the battery charging tracker, built once with the shared prefix.
     */
    public static final String TAG = WorkManagerHolder.tagWithPrefix("BatteryChrgTracker");
}
