package unnamed

/** Which apps the firewall cuts off and when; stored by name in pref "firewall_mode". */
enum class FirewallMode {
    /** The selected apps are blocked (blacklist). */
    DEFAULT,
    /** The selected apps are allowed, every other app is blocked. */
    WHITELIST,
    /** The selected apps are blocked; the one in front keeps its network (foreground detection). */
    HYBRID,
    /** The selected apps are blocked on the networks their per-app mode names. */
    ADAPTIVE,
    /** The selected apps have network only while in front (foreground detection). */
    FOCUS_TRACKER,
    /** The selected apps are blocked only while the device is locked. */
    SCREEN_LOCK_MODE;

    /** Modes whose rules follow the foreground app: foreground detection must run for them. */
    fun isDynamic(): Boolean = this == HYBRID || this == FOCUS_TRACKER

    /** Modes where a change of the selection is applied to the device at once while the firewall is on. */
    fun appliesSelectionAtOnce(): Boolean = this == DEFAULT || this == WHITELIST

    /**
     * Modes whose rules change while the firewall is on (the app in front, the screen lock): the
     * firewall stays on with no app blocked.
     */
    fun followsDeviceState(): Boolean = isDynamic() || this == SCREEN_LOCK_MODE

    /** Whether the firewall may stay on with no app blocked. */
    fun allowsEmptySelection(): Boolean = this == WHITELIST || followsDeviceState()

    companion object {
        /** Unknown or missing values read as DEFAULT. */
        fun fromString(value: String?): FirewallMode = entries.firstOrNull { it.name == value } ?: DEFAULT
    }
}
