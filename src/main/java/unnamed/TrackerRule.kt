package unnamed

/**
 * One tracker rule of the bundled tracker list: an id, a display name, its categories and
 * website, and the class-name prefixes whose presence in an app's dex files marks the tracker.
 */
class TrackerRule(
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val categories: List<String>,
    @JvmField val website: String,
    @JvmField val classPrefixes: List<String>,
)
