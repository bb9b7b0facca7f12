package unnamed

/**
 * One row of the main app list: an installed package of one user.
 *
 * Java reads the properties as fields. [badgeVisible] is the favourite flag (the badge on the
 * row's icon), and [mode] is the per-app hybrid mode: 0 always blocked, 1 blocked unless in the
 * foreground, 2 blocked only while the device is locked.
 */
data class AppInfo @JvmOverloads constructor(
    @JvmField val appName: String,
    @JvmField val packageName: String,
    @JvmField val isSelected: Boolean = false,
    @JvmField val isSystem: Boolean = false,
    @JvmField val badgeVisible: Boolean = false,
    @JvmField val installTime: Long = 0L,
    @JvmField val updateTime: Long = 0L,
    @JvmField val mode: Int = 0,
    @JvmField val userId: Int = 0,
    /** The app's uid, or -1 when unknown. */
    @JvmField val uid: Int = -1,
    @JvmField val hasInternet: Boolean = true,
) {
    /** The list and selection key: the bare package for user 0, else "userId:package". */
    fun key(): String = if (userId == 0) packageName else "$userId:$packageName"

    /**
     * Whether the firewall can act on the app: it asks for INTERNET, and its uid is unknown or an
     * application uid (app id 10000 and up within its user).
     */
    fun isSelectable(): Boolean = hasInternet && (uid == -1 || uid % PER_USER_RANGE >= FIRST_APPLICATION_UID)

    /** A copy with [isSelected] set; the Java form of `copy(isSelected = selected)`. */
    fun withSelected(selected: Boolean): AppInfo = copy(isSelected = selected)

    /** A copy with [mode] set; the Java form of `copy(mode = mode)`. */
    fun withMode(mode: Int): AppInfo = copy(mode = mode)

    private companion object {
        const val PER_USER_RANGE = 100000
        const val FIRST_APPLICATION_UID = 10000
    }
}
