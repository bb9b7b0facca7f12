/*
 * Holds one log tag, prefixed through WorkManager's Logger.tagWithPrefix.
 */
package unnamed;

import androidx.work.Logger;

public abstract class BatteryTrackerConstants {
    public static final String TAG = Logger.tagWithPrefix("BatteryChrgTracker");
}
