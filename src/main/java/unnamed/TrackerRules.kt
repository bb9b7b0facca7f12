package unnamed

import com.norlavik.shizuwall.ui.MainActivity

/**
 * The tracker rules of the bundled asset `trackers.json` as TrackerScanner reads them: loaded once
 * by ForegroundWatcher's getTrackers.
 */
object TrackerRules {
    /** Identifies the loaded rules in the scan cache, so a changed asset makes cached scans stale. */
    val rulesVersion: String get() = ForegroundWatcher.trackerLoadStatus

    /** The tracker rules; empty when the asset is missing or not valid. */
    fun loadRules(activity: MainActivity): List<TrackerRule> = ForegroundWatcher.VARIANT_1.getTrackers(activity)
}
