package unnamed

/** Builds and parses the device's per-package networking commands. */
object FirewallCommands {
    val pattern = Regex("cmd connectivity set-package-networking-enabled (true|false) (\\S+)")

    fun buildCommand(packageName: String, enable: Boolean): String =
        "cmd connectivity set-package-networking-enabled $enable $packageName"

    fun blockCommand(packageName: String): String = buildCommand(packageName, false)

    fun allowCommand(packageName: String): String = buildCommand(packageName, true)

    /** One command per package; enable = true allows the packages, false blocks them. */
    fun buildCommands(packages: List<String>, enable: Boolean): List<String> =
        packages.map { buildCommand(it, enable) }

    /** The packages of [apps] that [mode] blocks now (resolveTargetPackages). */
    fun build(mode: FirewallMode, apps: List<String>, isDeviceLocked: Boolean, appModes: Map<String, Any>): List<String> =
        resolveTargetPackages(mode, apps, isDeviceLocked, appModes)

    /** (package, networking enabled) of a networking command, or null for any other line. */
    fun parse(command: String): Pair<String, Boolean>? =
        pattern.matchEntire(command)?.let { it.groupValues[2] to it.groupValues[1].toBoolean() }
}
