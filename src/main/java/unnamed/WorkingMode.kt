package unnamed

/** How the app gets the rights to run its commands; stored by name in pref "working_mode". */
enum class WorkingMode {
    SHIZUKU,
    ROOT,
    LADB,
    VPN;

    companion object {
        /** Unknown or missing values read as SHIZUKU, the default mode. */
        @JvmStatic
        fun fromString(value: String?): WorkingMode = entries.firstOrNull { it.name == value } ?: SHIZUKU
    }
}
