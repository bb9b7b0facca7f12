package unnamed

/** Whether turning the firewall on in this mode needs foreground detection. */
fun FirewallMode.needsForeground(): Boolean = isActive()

/** Whether the selected apps are the allowed ones and every other app is blocked. */
fun FirewallMode.isWhitelistMode(): Boolean = this == FirewallMode.WHITELIST
