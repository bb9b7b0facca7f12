/*
 * Picks a shell executor from the stored working mode and runs the allow command for one package
 * through it. When the result is ignorable, it drops the package from the stored sets, and mode 0
 * also removes it from the selected apps and their count. The broadcast's pending result is
 * finished whatever happens.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context

/**
 * Runs the command built for a package and, depending on the result, removes the package
 * from the stored app lists before finishing the broadcast.
 */
class PackageRemovalCoroutine(private val mode: Int, private val context: Context, private val packageName: String, private val pendingResult: BroadcastReceiver.PendingResult) {
    suspend fun run() {
        try {
            // A missing preference falls back to SHIZUKU, and the exhaustive when maps each mode
            // to one executor.
            val selectedMode = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).getString("working_mode", "SHIZUKU")
            val executor = when (WorkingMode.fromString(selectedMode)) {
                WorkingMode.SHIZUKU -> CompositeShellExecutor(context, ShizukuShellExecutor(context))
                WorkingMode.ROOT -> CompositeShellExecutor(context, RootShellExecutor())
                WorkingMode.VPN -> ChainCommandExecutor(context)
                WorkingMode.LADB -> CompositeShellExecutor(context, DirectShellExecutor(context))
            }
            val command = FirewallCommands.allowCommand(packageName)
            val result = executor.check(command)
            if (result.isIgnorable()) {
                val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
                val fallback = emptySet<String>()
                if (mode == 0) {
                    // The set is copied because the one returned by getStringSet must not be
                    // modified in place; a null read gives an empty set.
                    val selectedApps: MutableSet<String> = prefs.getStringSet("selected_apps", fallback)?.let { LinkedHashSet(it) } ?: LinkedHashSet()
                    val activePackages: MutableSet<String> = prefs.getStringSet("active_packages", fallback)?.let { LinkedHashSet(it) } ?: LinkedHashSet()
                    selectedApps.remove(packageName)
                    activePackages.remove(packageName)
                    // selected_count is written from the pruned set, so four selected apps minus
                    // this one stores 3.
                    prefs.edit().putStringSet("selected_apps", selectedApps).putInt("selected_count", selectedApps.size).putStringSet("active_packages", activePackages).apply()
                } else {
                    val activePackages: MutableSet<String> = prefs.getStringSet("active_packages", fallback)?.let { LinkedHashSet(it) } ?: LinkedHashSet()
                    activePackages.remove(packageName)
                    prefs.edit().putStringSet("active_packages", activePackages).apply()
                }
            }
        } finally {
            // The async broadcast ends even if the command or a preference write throws.
            pendingResult.finish()
        }
    }
}
