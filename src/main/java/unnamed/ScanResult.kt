package unnamed

/**
 * The result of a tracker scan of one app: [None] when nothing could be scanned, or a
 * [unnamed.TrackingSuccess] with the tracker rules found in its dex files (maybe none).
 */
abstract class ScanResult {
    /** Nothing scanned: no rules, the package or its APK files not found. */
    object None : ScanResult() {
        override fun toString(): String = "None"
    }

    companion object {
        /** The scan found [trackers] (tracker rules, [TrackerRule]). */
        @JvmStatic
        fun TrackingSuccess(trackers: List<TrackerRule>): ScanResult = unnamed.TrackingSuccess(trackers)
    }
}
