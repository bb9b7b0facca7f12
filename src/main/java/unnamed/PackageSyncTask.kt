/*
 * Under the shared sync lock, this runs allow commands for each tracked package whose rule is not
 * yet applied, turns chain3 off, and reports whether the firewall could be marked disabled. The
 * executor comes from the saved working mode, and the per-package results are saved before the
 * chain step runs.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun packageSyncTask(firewallPrefs: SharedPreferences, appContext: Context): Boolean {
    val firewallMode = FirewallController.firewallMode(firewallPrefs)
    return FirewallController.syncLock.withLock {
        val packages = FirewallController.activePackages(firewallPrefs).toMutableList()

        // Include the remembered smart foreground app as well
        val rememberedForeground = if (firewallMode.followsDeviceState()) {
            firewallPrefs.getString("smart_foreground_app", null)
        } else null

        if (!rememberedForeground.isNullOrEmpty() && !packages.contains(rememberedForeground)) {
            packages.add(rememberedForeground)
        }

        val prefs = appContext.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        // When no working mode has been saved, it defaults to SHIZUKU here.
        val mode = WorkingMode.fromString(prefs.getString("working_mode", "SHIZUKU"))
        val executor = when (mode) {
            WorkingMode.LADB -> CompositeShellExecutor(appContext, DirectShellExecutor(appContext))
            WorkingMode.ROOT -> CompositeShellExecutor(appContext, RootShellExecutor())
            WorkingMode.VPN -> ChainCommandExecutor(appContext)
            WorkingMode.SHIZUKU -> CompositeShellExecutor(appContext, ShizukuShellExecutor(appContext))
        }

        // For packages [a, b] where a's rule is already applied, only b gets a command.
        val missing = packages.filter { pkg -> !FirewallController.isRuleApplied(appContext, pkg) }
        val allowCommands = FirewallCommands.buildCommands(missing, enable = true)
        val allowResults = executor.checkAll(allowCommands)
        FirewallController.saveResults(appContext, missing, allowResults)

        // The chain is switched off even when some allow commands failed.
        val chainResult = executor.check("cmd connectivity set-chain3-enabled false")
        val chainIgnorable = chainResult.isIgnorable()

        // Smart-mode state is cleared before the outcome is known, so it is also reset when the
        // sync fails.
        if (firewallMode.followsDeviceState()) {
            firewallPrefs.edit()
                .putString("smart_foreground_app", "")
                .putStringSet("active_packages", emptySet())
                .apply()
        }

        // With nothing missing, all() on an empty list is true, so the result then depends only on
        // the chain command.
        val allAllowsSucceeded = if (chainIgnorable) allowResults.all { it.isIgnorable() } else false

        if (allAllowsSucceeded) {
            FirewallController.setFirewallEnabled(appContext, firewallPrefs, false)
            FirewallController.saveActivePackages(firewallPrefs, emptySet())
            true
        } else {
            // DisableFailedToast runs on the main thread, and the sync then returns false.
            withContext(Dispatchers.Main) {
                DisableFailedToast(appContext)
            }
            // This branch is reached only when the value is false.
            allAllowsSucceeded
        }
    }
}
