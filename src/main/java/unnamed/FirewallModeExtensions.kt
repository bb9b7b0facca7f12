package unnamed

/** Whether turning the firewall on in this mode needs foreground detection. */
fun FirewallMode.needsForeground(): Boolean = isActive()

/**
 * Whether the firewall may turn on with nothing to block (FirewallToggleJob's checks): whitelist
 * mode, and the modes whose blocking waits for the app in front or the screen lock.
 */
fun FirewallMode.isWhitelistMode(): Boolean = allowsEmptySelection()
